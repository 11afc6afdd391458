package com.mellero.unity.admobext;

/**
 * Hears what happens to an ad, each callback with the id the ad was made with.
 */
public interface IAdDelegate {
  void onLoaded(String id);
  /**
   * msg is the error message of a failed load or a failed show.
   */
  void onFailed(String id, String msg);
  void onShowed(String id);
  void onComplete(String id);
}
