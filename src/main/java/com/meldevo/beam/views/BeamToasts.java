/*
 * Shows user-facing messages as toasts. The codec and sign-in methods build a long Toast from
 * string resources and center it on screen. The feature-unavailable and service-offline methods
 * pass their text to UIController.showToast instead.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.portal.controllers.UIController;
import com.pelvatix.v4b.R;

/**
 * Beam Toasts utility.
 *
 */
public class BeamToasts {

  /**
   * The format resource gets two arguments: the error code as text and the full name of the video
   * call term. For example, code 7 fills in "7".
   */
  public static void showCodecError(Context context, int mediaSyncErrorCode) {
    Toast toast = Toast.makeText(context,
        String.format(context.getString(R.string.beamdialog_video_call_codec_error),
            String.valueOf(mediaSyncErrorCode),
            context.getString(R.string.hd_video_call_term_full_name)),
        Toast.LENGTH_LONG);
    // Gravity.CENTER with zero x and y offsets puts the toast in the middle of the screen rather
    // than in the default bottom position.
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  /**
   * Uses the same format as showCodecError, but the first argument is the code, then a newline,
   * then the detail, so the detail sits on its own line. A null detail is concatenated as the text
   * "null".
   */
  public static void showCodecErrorDetail(Context context, int mediaSyncErrorCode, String mediaSyncErrorDetail) {
    Toast toast = Toast.makeText(context,
            String.format(context.getString(R.string.beamdialog_video_call_codec_error),
                    String.valueOf(mediaSyncErrorCode) + '\n' + mediaSyncErrorDetail,
                    context.getString(R.string.hd_video_call_term_full_name)),
            Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  public static void showSignInDelayToast(Context context) {
    Toast toast = Toast.makeText(context,context.getString(R.string.signin_timeout_delay),
        Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  public static void showSignInTimeoutToast(Context context) {
    Toast toast = Toast.makeText(context,context.getString(R.string.service_signin_timeout),
        Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  /**
   * Both boolean flags go straight to UIController.showToast, which decides what they do.
   */
  public static void showFeatureUnavailable(Context context) {
    UIController.showToast(context.getString(R.string.beam_dialog_feature_not_available), true,
        true);
  }

  public static void showServiceOffline(Context context) {
    UIController.showToast(context.getString(R.string.beam_dialog_service_offline), true,
        true);
  }
}
