/*
 * Static UI helpers that all act on the activity set by setActivity, which must be called first
 * because every helper dereferences that weak reference. One loading view is created lazily and
 * reused.
 */
package com.mellero.unity.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class PapoUtils {
  private static WeakReference<Activity> activityWeakReference;
  private static PapoLoadingView loadingView;
  public static void setActivity(Activity activity){
    activityWeakReference = new WeakReference<>(activity);
  }
  public static void showLoading(){
    if(loadingView == null){
      loadingView = new PapoLoadingView(activityWeakReference.get());
    }
    loadingView.show();
  }
  /**
   * Relies on an earlier showLoading having created loadingView.
   */
  public static void hideLoading(){
    loadingView.hide();
  }
  public static void showAlert(PapoAlert.OnCloseListener listener, String title, String content, String[] buttons){
    PapoAlert.ShowAlert(listener, activityWeakReference.get(), title, content, buttons);
  }
  public static void showToast(final String content, final boolean isLong){
    activityWeakReference.get().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(activityWeakReference.get(), content, isLong? Toast.LENGTH_LONG: Toast.LENGTH_SHORT).show();
        }
    });
  }

  /**
   * appId is parsed as a full URI, and setPackage limits resolution to that store package. Any
   * exception from building or starting the intent, such as no matching activity, is swallowed, so
   * the call fails silently.
   */
  public static void gotoHuaweiMarket(final String appId){
    activityWeakReference.get().runOnUiThread(new Runnable(){
      @Override
      public void run() {
        try{
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(appId));
          intent.setPackage("com.huawei.appmarket");
          activityWeakReference.get().startActivity(intent);
        }catch (Exception e){

        }
      }
    });
  }
}
