/*
 * Bridges app-open ads and a splash ad to a client on the Unity side. init stores the activity and
 * client, resets the ad pools, creates a Handler on the calling thread's looper, and registers for
 * activity lifecycle callbacks; it must run before any other method, since they all read that
 * state. cacheOpenAds creates ads keyed by generated ids, and their delegate callbacks (onLoaded,
 * onFailed and the rest) sort them into loaded or failed lists and post an action through
 * AdsHandler, which calls IAdsClient on the looper thread. showOpenAd reloads failed or invalid
 * ads and shows the oldest loaded one. onActivityStopped sets a background flag that
 * isFromBackground reads and clears.
 */
package com.mellero.unity.admobext;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdmobExt implements IAdDelegate, Application.ActivityLifecycleCallbacks{
  private static final String TAG = "AdmobExt";
  public static Activity unityActivity;
  public static AdmobExt instance;
  public static AdsHandler adsHandler;
  public interface IAdsClient{
    void OnOpenAdLoaded();
    void OnOpenAdFailed(String message);
    void OnOpenAdShowed();
    void OnOpenAdComplete();
    void OnSplashComplete();
    void OnSplashFailed(String message);
  }
  private IAdsClient adClient;
  private boolean inBackground = false;
  /**
   * Returns true when the process list is unavailable or when no process with this package name
   * has foreground importance; it returns false at the first matching foreground entry.
   */
  public boolean isAppBackground() {
    ActivityManager am = (ActivityManager) unityActivity.getSystemService(Context.ACTIVITY_SERVICE);
    @SuppressWarnings("deprecation")
    List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
    if (runningProcesses == null){
      return true;
    }
    for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses) {
      if (runningProcess.processName.equals(unityActivity.getPackageName())
          && runningProcess.importance ==
            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        return false;
      }
    }
    return true;
  }

  /**
   * One-shot check: returns true only on the first call after the Unity activity stopped, then
   * clears the flag so later calls return false until the activity stops again.
   */
  public boolean isFromBackground(){
    if(inBackground){
      inBackground = false;
      Log.d(TAG, "yes, it is from background");
      return true;
    }
    return false;
  }
  /**
   * Builds a configuration listing only this id and sets it globally, so a later call with another
   * id sets a configuration without the earlier id.
   */
  public void addTestDevice(String id){
    List<String> testDeviceIds =  new ArrayList<String>();
    testDeviceIds.add(id);
    RequestConfiguration config = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
    MobileAds.setRequestConfiguration(config);
  }
  /**
   * Carries ad events as Bundle messages (an "action" key plus an optional "message") to the
   * looper given at construction, so IAdsClient callbacks run on that thread whichever thread
   * reported the event.
   */
  public static class AdsHandler extends Handler {
    private IAdsClient client;
    public AdsHandler(IAdsClient client, Looper looper){
      super(looper);
      this.client = client;
    }
    @Override
    public void handleMessage(Message msg){
      super.handleMessage(msg);
      Bundle bundle = msg.getData();
      String action = bundle.getString("action");
      // Actions that match no case are ignored.
      switch (action){
        case "AdLoaded": client.OnOpenAdLoaded(); break;
        case "AdFailed": client.OnOpenAdFailed(bundle.getString("message")); break;
        case "AdShowed": client.OnOpenAdShowed(); break;
        case "AdComplete": client.OnOpenAdComplete(); break;
        case "onSplashFailed": client.OnSplashFailed(bundle.getString("message"));break;
        case "onSplashComplete": client.OnSplashComplete();break;
      }
    }

    public void handleAction(String action){
      Message msg = Message.obtain();
      Bundle bundle = new Bundle();
      bundle.putString("action", action);
      msg.setData(bundle);
      this.sendMessage(msg);
    }
    public void handleActionWithMsg(String action, String message){
      Message msg = Message.obtain();
      Bundle bundle = new Bundle();
      bundle.putString("action", action);
      bundle.putString("message", message);
      msg.setData(bundle);
      this.sendMessage(msg);
    }
  }
  /**
   * Binds the handler to Looper.myLooper(), so the calling thread needs a looper. Calling init
   * again empties the pools and restarts the id counter at zero.
   */
  public void init(Activity activity, IAdsClient client){
    unityActivity = activity;
    adClient = client;
    instance = this;
    loaded = new ArrayList<AdmobOpenAd>();
    failed = new ArrayList<AdmobOpenAd>();
    refs = new HashMap<String, AdmobOpenAd>();
    adCount = 0;
    adsHandler = new AdsHandler(client, Looper.myLooper());
    activity.getApplication().registerActivityLifecycleCallbacks(this);
  }

  private AdmobSplash splashAd;
  /**
   * Both splash methods post to the UI queue, so an initSplash posted before showSplash creates
   * splashAd before show runs.
   */
  public void initSplash(final String splashId){
    unityActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        splashAd = new AdmobSplash(unityActivity, splashId);
      }
    });
  }
  public void showSplash(final float timeout){
    unityActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        splashAd.show(timeout);
      }
    });
  }
  /**
   * adCount makes ids such as "openad0" and "openad1". refs maps each id back to its ad because
   * the delegate callbacks receive only the id.
   */
  private int adCount;
  private Map<String, AdmobOpenAd> refs;
  private List<AdmobOpenAd> loaded;
  private List<AdmobOpenAd> failed;

  /**
   * Notifies the client, then parks the ad in loaded for showOpenAd to take.
   */
  @Override
  public void onLoaded(String id) {
    adsHandler.handleAction("AdLoaded");
    loaded.add(refs.get(id));
  }

  @Override
  public void onFailed(String id, String msg) {
    adsHandler.handleActionWithMsg("AdFailed", msg);
    // Failed ads wait here until the next showOpenAd reloads them.
    failed.add(refs.get(id));
  }

  @Override
  public void onShowed(String id) {
    adsHandler.handleAction("AdShowed");
  }

  @Override
  public void onComplete(String id) {
    adsHandler.handleAction("AdComplete");
  }

  public void cacheOpenAds(final String adId, final int count){
    // A null or empty adId creates nothing.
    if(TextUtils.isEmpty(adId)){
      return;
    }
    unityActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // adCount persists across calls. For example, count 3 on the first call makes openad0 to
        // openad2, and a later call with count 2 continues with openad3 and openad4.
        for(int i = 0; i < count; i++){
          String id = "openad" + (adCount++);
          AdmobOpenAd ad =
              new AdmobOpenAd(unityActivity, adId, id, instance, false);
          refs.put(id, ad);
        }
      }
    });
  }

  public void showAlert(){
    AlertDialog dialog = new AlertDialog.Builder(unityActivity)
        .setTitle("hello")
        .setMessage("This is Test")
        .create();
    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        });
    dialog.show();
  }

  /**
   * Reloads every failed ad and every loaded ad whose isValid is false, then shows the oldest
   * remaining loaded ad. When none is left, it sends AdComplete at once so the client still gets a
   * completion event.
   */
  public void showOpenAd(){
    unityActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        List<AdmobOpenAd> adList = new ArrayList<AdmobOpenAd>();
        adList.addAll(failed);
        failed.clear();
        // Walking backwards lets remove(i) run without skipping elements. For example, with loaded
        // [A, B, C] and B invalid, the loop visits C, B, A and removes B; B is reloaded, A is
        // shown, and [C] remains.
        for(int i = loaded.size()-1; i >= 0; i--){
          AdmobOpenAd ad = loaded.get(i);
          if(!ad.isValid()){
            adList.add(ad);
            loaded.remove(i);
          }
        }
        for(AdmobOpenAd ad : adList){
          ad.reload();
        }
        if(loaded.size() > 0){
          AdmobOpenAd ad = loaded.get(0);
          loaded.remove(0);
          ad.show();
        }else{
          adsHandler.handleAction("AdComplete");
        }
      }
    });
  }


  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {

  }

  @Override
  public void onActivityStarted(Activity activity) {

  }

  @Override
  public void onActivityResumed(Activity activity) {
    Log.d(TAG, "resumed "+ activity);
  }

  @Override
  public void onActivityPaused(Activity activity) {
    Log.d(TAG, "paused "+ activity.getLocalClassName());
  }

  @Override
  public void onActivityStopped(Activity activity) {
    Log.d(TAG, "stopped "+ activity.getLocalClassName());
    // Only stopping the activity passed to init counts; other activities of the app leave the flag
    // unchanged.
    if(activity == unityActivity){
      inBackground = true;
    }

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {

  }

}
