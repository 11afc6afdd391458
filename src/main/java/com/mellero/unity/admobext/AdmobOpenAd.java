/*
 * Wraps one AdMob app open ad. The constructor starts a load. A successful load stores the ad and
 * its load time, tells the delegate under this id, and shows the ad at once when autoShow is set.
 * show() attaches a full-screen callback that passes shown, dismissed and show-failure events to
 * the same delegate. An owner uses isValid() and reload() to drop an ad that never loaded or has
 * outlived VALID_MILLIS, then load again.
 */
package com.mellero.unity.admobext;

import android.app.Activity;
import android.os.SystemClock;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * One app open ad, made on the UI thread. It starts loading at once and reports to its delegate
 * under its id; it loads no new ad by itself.
 */
public class AdmobOpenAd {
  // AdMob's lifetime for an app open ad.
  private static final long VALID_MILLIS = 4 * 60 * 60 * 1000L;
  private Activity activity;
  private String adUnitId;
  private String id;
  private IAdDelegate delegate;
  private boolean autoShow;
  private AppOpenAd appOpenAd;
  private long loadTime;

  public AdmobOpenAd(Activity activity, String adUnitId, String id, IAdDelegate delegate, boolean autoShow){
    this.activity = activity;
    this.adUnitId = adUnitId;
    this.id = id;
    this.delegate = delegate;
    this.autoShow = autoShow;
    load();
  }

  private void load(){
    AppOpenAd.load(activity, adUnitId, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
      @Override
      public void onAdLoaded(AppOpenAd ad) {
        appOpenAd = ad;
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so the
        // age check in isValid stays right.
        loadTime = SystemClock.elapsedRealtime();
        delegate.onLoaded(id);
        if(autoShow){
          show();
        }
      }

      @Override
      public void onAdFailedToLoad(LoadAdError error) {
        delegate.onFailed(id, error.getMessage());
      }
    });
  }

  public boolean isValid(){
    // Example: an ad loaded 5 hours ago gives 18,000,000 ms, which is not below 14,400,000, so it
    // is invalid.
    return appOpenAd != null && SystemClock.elapsedRealtime() - loadTime < VALID_MILLIS;
  }

  public void reload(){
    // Cleared first so isValid is false until the new load answers.
    appOpenAd = null;
    load();
  }

  /**
   * Needs a loaded ad: before onAdLoaded, or after reload(), appOpenAd is null and this throws.
   */
  public void show(){
    appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
      @Override
      public void onAdShowedFullScreenContent() {
        delegate.onShowed(id);
      }

      @Override
      public void onAdDismissedFullScreenContent() {
        delegate.onComplete(id);
      }

      @Override
      public void onAdFailedToShowFullScreenContent(AdError error) {
        delegate.onFailed(id, error.getMessage());
      }
    });
    appOpenAd.show(activity);
  }
}
