/*
 * Builds and shows an alert for registration errors, shaped by fields set before it runs. doRun
 * takes the current activity and fills an AlertDialog.Builder with the title and either plain text
 * or a linkified TextView. It picks the positive label from the showExitButton and showRetryButton
 * flags and adds a negative button chosen by negativeMode. The positive button is always wired to
 * DialogExitListener. Showing is passed to ShowDialogTask3 through runOnUiThread, so the builder
 * is shown on the UI thread whichever thread doRun runs on.
 */
package aa.com.summit.beam.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.oblafen.service.ClientInfo;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

class ErrorDialog extends DelayedTask {

    final RegistrationController controller;
    /**
     * Selects the negative button: 1 is settings that only cancels, 3 is retry provisioning, 4 is
     * settings that opens serviceInfo's activity; 0, 2 and other values add none.
     */
    int negativeMode = 0;
    boolean clearSession = false;
    boolean showExitButton = true;
    /**
     * Read only when showExitButton is false.
     */
    boolean showRetryButton = false;
    public boolean richTextEnabled;

    /**
     * Label for the positive button while showExitButton is true; defaults to the exit string.
     */
    private int positiveLabelRes = R.string.dialog_exit;
    /**
     * Read by SettingsClickListener when the settings button is clicked; the negativeMode 4
     * constructor sets it.
     */
    ClientInfo serviceInfo;

    String title;
    private final String message;

    ErrorDialog(RegistrationController controller, String message) {
        this.controller = controller;
        this.title = controller.getString(R.string.dialog_info);
        this.message = message;
    }

    private ErrorDialog(RegistrationController controller, String message, String title, int positiveLabelId) {
        this.controller = controller;
        this.title = title;
        this.message = message;
        this.negativeMode = 0;
        this.positiveLabelRes = positiveLabelId;
    }

    private ErrorDialog(RegistrationController controller, String title, String message) {
        this.controller = controller;
        this.title = title;
        this.message = message;
    }

    private ErrorDialog(RegistrationController controller, String message, int negativeMode) {
        this.controller = controller;
        this.title = controller.getString(R.string.dialog_info);
        this.message = message;
        this.negativeMode = negativeMode;
    }

    /**
     * Pairs the settings button with the service info whose settings activity it will launch.
     */
    private ErrorDialog(RegistrationController controller, String message, ClientInfo serviceInfo) {
        this.controller = controller;
        this.title = controller.getString(R.string.dialog_info);
        this.message = message;
        this.negativeMode = 4;
        this.serviceInfo = serviceInfo;
    }

    @Override
    public void doRun() {
        Activity activity = UIController.getCurrentActivity();

        Log.log("RegistrationController", ": doRun: showExitButton=",showExitButton);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        // Rich text puts the message in a padded black TextView with web URLs linkified and link
        // clicks enabled, plus an icon; otherwise the message is set as plain text.
        if (richTextEnabled)
        {
            builder.setTitle(title); // Setting the title for dialog box
            builder.setCancelable(false);
            builder.setIcon(R.drawable.aa_alert_orange_icon);

            TextView tv =new TextView(activity);

            SpannableString ss=  new SpannableString(message);
            Linkify.addLinks(ss, Linkify.WEB_URLS);

            tv.setText(ss);
            tv.setMovementMethod(LinkMovementMethod.getInstance());

            tv.setPadding(10, 10, 10, 10);
            tv.setTextColor(activity.getResources().getColor(R.color.black));

            builder.setView(tv);
        }else{
            builder.setMessage(message);
        }
        builder.setCancelable(false);

        // Example: showExitButton false and showRetryButton true gives the retry label; both false
        // gives OK; showExitButton true uses positiveLabelRes whatever the retry flag is.
        int posLabelId = showExitButton ? positiveLabelRes : showRetryButton ? R.string.dialog_retry: R.string.dialog_ok;
        builder.setPositiveButton(
            controller.getString(posLabelId),
            new DialogExitListener(this, activity)
        );
        // Mode 2 only logs and adds no negative button.
        if (negativeMode == 2) {
            Log.log("RegistrationController", " : isServiceUiEnabled=", false);

        } else if (negativeMode == 1) {
            builder.setNegativeButton(
                controller.getString(R.string.dialog_settings),
                new DialogCancelListener(this)
            );
        }
        else if (negativeMode == 3) {
            builder.setNegativeButton(
                controller.getString(R.string.dialog_retry),
                 new RetryProvisioningListener(this));
        }
        else if (negativeMode == 4)
        {
            builder.setNegativeButton(
                controller.getString(R.string.dialog_settings),
                new SettingsClickListener(this, activity)
            );
        }
        activity.runOnUiThread(new ShowDialogTask3(this, builder));
    }
}
