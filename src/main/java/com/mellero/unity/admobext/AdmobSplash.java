package com.mellero.unity.admobext;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A splash ad that shows if it loads within the timeout. Built on the UI thread, where its timeout
 * handler runs. The outcome goes to the client through AdmobExt.adsHandler.
 */
public class AdmobSplash implements IAdDelegate {
  private Activity activity;
  private String splashId;
  /**
   * The handler binds to the looper of the thread that builds this object, so the timeout runs on
   * that thread.
   */
  private Handler handler = new Handler(Looper.myLooper());
  private AdmobOpenAd ad;
  private boolean timedOut;
  private Runnable onTimeout = new Runnable() {
    @Override
    public void run() {
      timedOut = true;
      AdmobExt.adsHandler.handleActionWithMsg("onSplashFailed", "timeout");
    }
  };

  public AdmobSplash(Activity activity, String splashId){
    this.activity = activity;
    this.splashId = splashId;
  }

  public void show(float timeout){
    // autoShow is false so that onLoaded can check the timeout before showing.
    ad = new AdmobOpenAd(activity, splashId, "splash", this, false);
    // The timeout is in seconds: 3 gives 3000 ms, and 0.05 gives 50 ms. The cast truncates.
    handler.postDelayed(onTimeout, (long) (timeout * 1000));
  }

  @Override
  public void onLoaded(String id) {
    // An ad that loads after the timeout is not shown.
    if(!timedOut){
      handler.removeCallbacks(onTimeout);
      ad.show();
    }
  }

  @Override
  public void onFailed(String id, String msg) {
    // A failure after the timeout is dropped, as onSplashFailed has already been sent.
    if(!timedOut){
      handler.removeCallbacks(onTimeout);
      AdmobExt.adsHandler.handleActionWithMsg("onSplashFailed", msg);
    }
  }

  /**
   * A shown splash sends nothing to the client.
   */
  @Override
  public void onShowed(String id) {
  }

  @Override
  public void onComplete(String id) {
    AdmobExt.adsHandler.handleAction("onSplashComplete");
  }
}
