/*
 * Drives the plug-in under Robolectric the way Unity scripts would, and prints the results instead
 * of asserting them. It builds an activity and passes init a reflective proxy client that records
 * each callback's name and first argument. It then runs each job in turn, advancing the main
 * looper so the SDK's delayed loads and posted show events run.
 */
package com.mellero.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.MobileAds;
import com.mellero.unity.admobext.AdmobExt;
import com.mellero.unity.android.PapoUtils;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the Unity scripts' part, as Unity is not on these machines: calls each job of the plug-in
 * and prints what comes back. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
  /**
   * Its shape matches the ca-app-pub-digits/digits pattern that AppOpenAd.load accepts, so loads
   * with it succeed.
   */
  private static final String AD_ID = "ca-app-pub-3940256099942544/9257395921";
  /**
   * The proxy handler fills this on the main looper, and frames empties it after each print.
   */
  private final List<String> heard = new ArrayList<>();

  // Runs the main looper as Unity's frames would, then prints the callbacks heard.
  private void frames(String job, long millis) {
    // idleFor moves the fake clock forward and runs every task that falls due. 1000 ms covers the
    // 100 ms load delay.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    System.out.println(job + ": client heard " + heard);
    heard.clear();
  }

  private static AlertDialog dialog() {
    return (AlertDialog) ShadowAlertDialog.getLatestDialog();
  }

  private static String says(AlertDialog dialog, int button) {
    return "\"" + shadowOf(dialog).getTitle() + "\" / \"" + shadowOf(dialog).getMessage() + "\" with "
        + dialog.getButton(button).getText();
  }

  @Test
  public void play() {
    ActivityController<Activity> unity = Robolectric.buildActivity(Activity.class).setup();
    Activity activity = unity.get();
    PapoUtils.setActivity(activity);
    AdmobExt ads = new AdmobExt();
    // Unity's AndroidJavaProxy is a java.lang.reflect.Proxy of the callback interface.
    ads.init(activity, (AdmobExt.IAdsClient) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {AdmobExt.IAdsClient.class},
        (proxy, method, args) -> heard.add(method.getName() + (args == null ? "" : "(" + args[0] + ")"))));
    // Shows which looper init built the handler on, here the test's main looper.
    System.out.println("init: handler on " + AdmobExt.adsHandler.getLooper());

    // Sets the test device list; the next line prints it.
    ads.addTestDevice("333422B3F7088CEC57E7E9C24342C760");
    System.out.println("addTestDevice: " + MobileAds.getRequestConfiguration().getTestDeviceIds());
    // A count of 2 starts two loads. Both answer after 100 ms, so frames should print two
    // OnOpenAdLoaded.
    ads.cacheOpenAds(AD_ID, 2);
    frames("cacheOpenAds", 1000);
    // Showing posts the shown event and then the dismissed event, so one frame hears both.
    ads.showOpenAd();
    frames("showOpenAd", 1000);
    ads.initSplash(AD_ID);
    // The 3 s timeout outlasts the 100 ms load, so the ad shows and the splash should report
    // completion, not a timeout.
    ads.showSplash(3);
    frames("splash", 3000);

    // Pause and stop, then restart and resume, mimic leaving the app and coming back.
    // isFromBackground should answer true once and then false.
    unity.pause().stop().restart().resume();
    System.out.println("isFromBackground: " + ads.isFromBackground() + ", then " + ads.isFromBackground()
        + "; isAppBackground: " + ads.isAppBackground());

    ads.showAlert();
    System.out.println("AdmobExt.showAlert: " + says(dialog(), AlertDialog.BUTTON_POSITIVE));

    ViewGroup content = activity.findViewById(android.R.id.content);
    PapoUtils.showLoading();
    // Read before hideLoading, which removes the overlay.
    String added = content.getChildAt(0) + " holding " + ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    PapoUtils.hideLoading();
    System.out.println("loading: added " + added + "; after hide " + content.getChildCount() + " views");

    PapoUtils.showAlert(index -> System.out.println("PapoUtils.showAlert: OnClose(" + index + ")"),
        "Quit?", "Progress is saved.", new String[] {"Stay", "Quit"});
    System.out.println("PapoUtils.showAlert: " + says(dialog(), AlertDialog.BUTTON_NEGATIVE) + " pressed");
    // The negative button is buttons[1], so the listener prints OnClose(1). The idle call runs the
    // click that the dialog hands to its looper.
    dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    PapoUtils.showToast("Saved", true);
    System.out.println("showToast: \"" + ShadowToast.getTextOfLatestToast() + "\", duration "
        + ShadowToast.getLatestToast().getDuration() + " (1 long, 0 short)");

    PapoUtils.gotoHuaweiMarket("appmarket://details?id=com.mellero.apps.happyfestival");
    // Pops the intent that the shadow activity recorded.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    System.out.println("gotoHuaweiMarket: " + intent.getAction() + " " + intent.getData() + " in " + intent.getPackage());
  }
}
