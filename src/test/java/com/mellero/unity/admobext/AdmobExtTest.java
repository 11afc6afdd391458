/*
 * Checks AdmobExt's jobs under Robolectric. Each test builds a fresh activity, gives init a proxy
 * client that logs "method firstArg" into heard, advances the main looper through run(), and
 * compares the logged callback order. AppOpenAd.load answers after 100 ms and accepts only ids
 * shaped ca-app-pub-digits/digits. Showing reports shown and then dismissed, which fixes the
 * expected orders.
 */
package com.mellero.unity.admobext;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdmobExtTest {
  private static final String GOOD_ID = "ca-app-pub-3940256099942544/9257395921";
  /**
   * Built from the load error's "Invalid ad unit id: " prefix plus the id "bad".
   */
  private static final String BAD_ID_FAILED = "OnOpenAdFailed Invalid ad unit id: bad";
  private final List<String> heard = new ArrayList<>();
  private ActivityController<Activity> unity;
  /**
   * JUnit makes a new instance per test, but adsHandler is static and is replaced by each init.
   */
  private AdmobExt ext = new AdmobExt();

  @Before
  public void setUp() {
    unity = Robolectric.buildActivity(Activity.class).setup();
    // Unity hands in its AndroidJavaProxy, a java.lang.reflect.Proxy, as the client.
    ext.init(unity.get(), (AdmobExt.IAdsClient) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {AdmobExt.IAdsClient.class},
        (proxy, method, args) -> heard.add(method.getName() + (args == null ? "" : " " + args[0]))));
  }

  /**
   * Returns the live list, so callers clear it between phases.
   */
  private List<String> run(Duration time) {
    shadowOf(Looper.getMainLooper()).idleFor(time);
    return heard;
  }

  @Test
  public void initHearsTheUnityActivityStopAndBackgroundIsReportedOnce() {
    // init builds the handler on the calling thread's looper, here the main one.
    assertSame(Looper.myLooper(), AdmobExt.adsHandler.getLooper());
    assertFalse(ext.isFromBackground());
    unity.pause().stop();
    assertTrue(ext.isFromBackground());
    // The flag is used up by the first read.
    assertFalse(ext.isFromBackground());
    assertFalse(ext.isAppBackground());
    ActivityManager.RunningAppProcessInfo info =
        new ActivityManager.RunningAppProcessInfo(unity.get().getPackageName(), 1, null);
    info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
    shadowOf(unity.get().getSystemService(ActivityManager.class)).setProcesses(asList(info));
    // A cached importance for this package counts as background.
    assertTrue(ext.isAppBackground());
  }

  @Test
  public void addTestDeviceLeavesExactlyThatId() {
    ext.addTestDevice("first");
    ext.addTestDevice("second");
    assertEquals(asList("second"), MobileAds.getRequestConfiguration().getTestDeviceIds());
  }

  @Test
  public void cacheOpenAdsLoadsCountAdsOrReportsTheFailure() {
    ext.cacheOpenAds(GOOD_ID, 2);
    ext.cacheOpenAds("", 1);
    ext.cacheOpenAds("bad", 1);
    // The empty id adds no callback at all, while "bad" reports one failure.
    assertEquals(asList("OnOpenAdLoaded", "OnOpenAdLoaded", BAD_ID_FAILED), run(Duration.ofSeconds(1)));
  }

  @Test
  public void showOpenAdShowsALoadedAdOnceUntilItCloses() {
    ext.cacheOpenAds(GOOD_ID, 1);
    run(Duration.ofSeconds(1)).clear();
    ext.showOpenAd();
    assertEquals(asList("OnOpenAdShowed", "OnOpenAdComplete"), run(Duration.ofSeconds(1)));
    heard.clear();
    ext.showOpenAd();
    // With no ad left, the Complete arrives on the zero-length idle, so no load or show delay is
    // involved.
    assertEquals("none left", asList("OnOpenAdComplete"), run(Duration.ZERO));
  }

  @Test
  public void showOpenAdReloadsFailedAndExpiredAds() {
    ext.cacheOpenAds("bad", 1);
    ext.cacheOpenAds(GOOD_ID, 1);
    // 5 hours passes the 4-hour lifetime, so the good ad has expired and the bad one never loaded.
    run(Duration.ofHours(5)).clear();
    ext.showOpenAd();
    // Complete comes first because nothing valid can be shown. Both reloads then answer at 100 ms
    // in cache order.
    assertEquals(asList("OnOpenAdComplete", BAD_ID_FAILED, "OnOpenAdLoaded"), run(Duration.ofSeconds(1)));
  }

  @Test
  public void splashShowsAnAdThatLoadsInTime() {
    ext.initSplash(GOOD_ID);
    ext.showSplash(3);
    // onLoaded removes the timeout, so no OnSplashFailed follows the completion.
    assertEquals(asList("OnSplashComplete"), run(Duration.ofSeconds(5)));
  }

  @Test
  public void splashFailsOnAFailedLoadOrATimeout() {
    ext.initSplash("bad");
    ext.showSplash(3);
    assertEquals(asList("OnSplashFailed Invalid ad unit id: bad"), run(Duration.ofSeconds(5)));
    heard.clear();
    ext.initSplash(GOOD_ID);
    // A 50 ms timeout fires before the 100 ms load. The ad that loads later is not shown, so no
    // OnSplashComplete appears.
    ext.showSplash(0.05f);
    assertEquals("no ad shows after it", asList("OnSplashFailed timeout"), run(Duration.ofSeconds(5)));
  }

  @Test
  public void showAlertShowsTheTestDialog() {
    ext.showAlert();
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals("hello", shadowOf(dialog).getTitle());
    assertEquals("This is Test", shadowOf(dialog).getMessage());
    assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
  }
}
