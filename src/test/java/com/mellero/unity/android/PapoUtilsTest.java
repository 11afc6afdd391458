/*
 * Checks PapoUtils' UI helpers on a Robolectric activity that is set as PapoUtils' activity before
 * each test. It covers the loading overlay being added to and removed from the content view, the
 * alert's texts and the index passed to its listener, a toast's text and length, and the intent
 * that opens the market link.
 */
package com.mellero.unity.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PapoUtilsTest {
  private Activity activity;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Set again for each fresh activity, because the helpers act on the stored one.
    PapoUtils.setActivity(activity);
  }

  @Test
  public void loadingAddsThenRemovesASpinnerOverlay() {
    ViewGroup content = activity.findViewById(android.R.id.content);
    PapoUtils.showLoading();
    ViewGroup overlay = (ViewGroup) content.getChildAt(0);
    // The overlay fills the content's height.
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().height);
    assertTrue(overlay.getChildAt(0) instanceof ProgressBar);
    PapoUtils.hideLoading();
    assertEquals(0, content.getChildCount());
  }

  @Test
  public void alertCallsTheListenerWithThePressedButtonsIndex() {
    List<Integer> closed = new ArrayList<>();
    PapoUtils.showAlert(closed::add, "Title", "Text", new String[] {"Yes", "No"});
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals("Title", shadowOf(dialog).getTitle());
    assertEquals("Text", shadowOf(dialog).getMessage());
    assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    // The negative button is buttons[1], so the listener should receive index 1.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    // The dialog hands the click to the looper, so the listener runs only after idling.
    shadowOf(activity.getMainLooper()).idle();
    assertEquals(List.of(1), closed);
    // Pressing a button also closes the dialog.
    assertFalse(dialog.isShowing());
  }

  @Test
  public void toastShowsTheTextLongOrShort() {
    PapoUtils.showToast("long one", true);
    assertEquals("long one", ShadowToast.getTextOfLatestToast());
    assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    PapoUtils.showToast("short one", false);
    assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
  }

  @Test
  public void marketLinkOpensTheUriInTheHuaweiMarket() {
    String uri = "appmarket://details?id=com.mellero.apps.happyfestival";
    PapoUtils.gotoHuaweiMarket(uri);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(uri, intent.getDataString());
    // The intent targets that store's package, not any handler of the scheme.
    assertEquals("com.huawei.appmarket", intent.getPackage());
  }
}
