package com.mellero.unity.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * An alert with up to three buttons that tells its listener which one was pressed.
 */
public class PapoAlert {
  /**
   * The order maps a button's index in the buttons array to the dialog's positive, negative and
   * neutral slots.
   */
  private static final int[] BUTTONS = {
      AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};

  public interface OnCloseListener{
    void OnClose(int index);
  }

  /**
   * buttons[0] is the positive button, buttons[1] the negative and buttons[2] the neutral; a press
   * closes the dialog and calls the listener with that button's index in buttons.
   */
  public static void ShowAlert(final OnCloseListener listener, final Activity activity, final String title, final String content, final String[] buttons){
    // Runs the dialog work on the UI thread, so this can be called from any thread.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(content)
            .create();
        // Entries past the third are ignored, and fewer entries leave the other slots without a
        // button.
        for(int i = 0; i < buttons.length && i < BUTTONS.length; i++){
          final int index = i;
          dialog.setButton(BUTTONS[i], buttons[i],
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // index is copied per pass so that each button reports its own position.
                  listener.OnClose(index);
                }
              });
        }
        dialog.show();
      }
    });
  }
}
