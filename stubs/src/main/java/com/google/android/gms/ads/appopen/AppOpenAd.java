// Stand-in for the Google Mobile Ads SDK: only the members the plug-in calls. A load answers on the
// main looper after 100 ms, as a network would; showing reports the ad shown, then closed.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
  private FullScreenContentCallback callback;

  public abstract static class AppOpenAdLoadCallback {
    public abstract void onAdLoaded(AppOpenAd ad);

    public abstract void onAdFailedToLoad(LoadAdError error);
  }

  public static void load(Context context, final String adUnitId, AdRequest request,
      final AppOpenAdLoadCallback loadCallback) {
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        if (adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
          loadCallback.onAdLoaded(new AppOpenAd());
        } else {
          loadCallback.onAdFailedToLoad(new LoadAdError("Invalid ad unit id: " + adUnitId));
        }
      }
    }, 100);
  }

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    this.callback = callback;
  }

  /**
   * This stub draws nothing and ignores the activity; the real SDK shows the ad until it is
   * closed.
   */
  public void show(Activity activity) {
    Handler main = new Handler(Looper.getMainLooper());
    main.post(new Runnable() {
      @Override
      public void run() {
        callback.onAdShowedFullScreenContent();
      }
    });
    main.post(new Runnable() {
      @Override
      public void run() {
        callback.onAdDismissedFullScreenContent();
      }
    });
  }
}
