/*
 * Overlays an activity's content with a full-screen container holding a centered indeterminate
 * spinner. The views are built once in the constructor and reused. show attaches the container to
 * the activity's content, and hide detaches it from its current parent; both run on the UI thread.
 */
package com.mellero.unity.android;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

public class PapoLoadingView {
  private WeakReference<Activity> activityWeakReference;
  private FrameLayout container;
  private ProgressBar progressBar;
  private FrameLayout.LayoutParams layoutParams;
  public PapoLoadingView(Activity activity){
    activityWeakReference = new WeakReference<>(activity);
    container = new FrameLayout(activity);
    layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    progressBar = new ProgressBar(activity);
    progressBar.setIndeterminate(true);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    container.addView(progressBar, params);
  }

  /**
   * Each show needs a hide before the next show, because the one container instance can have only
   * one parent.
   */
  public void show(){
    activityWeakReference.get().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        activityWeakReference.get().addContentView(container, layoutParams);
      }
    });
  }

  public void hide(){
    activityWeakReference.get().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Looks up the parent at run time rather than keeping it, so hide works wherever
        // addContentView placed the container.
        ViewGroup group = (ViewGroup)container.getParent();
        group.removeView(container);
      }
    });
  }

}
