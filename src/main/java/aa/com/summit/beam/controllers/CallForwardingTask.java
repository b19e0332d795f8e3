/*
 * Re-sends the current call forwarding type with a new destination number off the UI thread,
 * keeping whatever enabled state that type already had. onPreExecute shows a non-cancelable
 * progress dialog. The background step then reads forwarding state through
 * ProfileSettingsController and issues the command. Finally onPostExecute dismisses the dialog and
 * either refreshes the fragment's switches or shows a failure toast. The owner's activity and
 * fragment are reached through its weak references, so setActivity and setHostView must have been
 * called on the owner first.
 */
package aa.com.summit.beam.controllers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.meldevo.beam.views.ProfileSettingsFragment;
import com.meldevo.oblafen.settings.PreferencesController;
import com.pelvatix.v4b.R;

/**
 * Updates forwarding number.
 *
 *
 */
public class CallForwardingTask extends AsyncTask {


    /**
     * Updates forwarding number.
     *
     * @param profileControllerl
     * @param forwardingNumber
     */
    public CallForwardingTask(ProfileSettingsController profileControllerl, String forwardingNumber) {
        super();
        this.owner = profileControllerl;
        this.forwardNumber = forwardingNumber;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Start progress indicator activity to wait for command process
        this.progressDialog = ProgressDialog.show((Context) owner.activityRef.get(), null,
                ((Activity) owner.activityRef.get()).getString(R.string.main_menu_call_forwarding_progress_desc), true);
        // Non-cancelable so the dialog stays up until finishForwarding dismisses it.
        this.progressDialog.setCancelable(false);
    }

    /**
     * Applies changes to call forwarding. Uses current selected type of call forwarding
     *
     * @return ignore
     */
    protected Void applyForwarding(Void... aobj) {
        if (owner.activityRef.get() != null) {
            // Get readable call forwarding state
            boolean busyEnabled = owner.isCallForwardingTypeEnabled("forwardBusy");
            boolean noAnswerEnabled = owner.isCallForwardingTypeEnabled("forwardNoAns");
            boolean immediateEnabled = owner.isCallForwardingTypeEnabled("forwardImmediate");
            anyEnabled = busyEnabled || noAnswerEnabled || immediateEnabled;

            // Resolve the target forwarding type
            String commandType = PreferencesController.getPreference((Context) owner.activityRef.get(), "CALL_FORWARDING_LAST_ACTIVATED_TYPE", "forwardImmediate");
            // Busy takes priority over no-answer, then immediate; the stored last-activated type
            // (default forwardImmediate) is used only when none is enabled. Example: with only
            // no-answer enabled the result is forwardNoAns.
            if (busyEnabled) {
                commandType = "forwardBusy";
            } else if (noAnswerEnabled) {
                commandType = "forwardNoAns";
            } else if (immediateEnabled) {
                commandType = "forwardImmediate";
            }

            // Apply the number, keeping the current enabled state
            if (anyEnabled) {
                // Passing anyEnabled as the flag keeps forwarding on or off as it was, so only the
                // destination number changes.
                commandSucceeded = owner.applyCallForward(commandType, true, forwardNumber);
            } else {
                commandSucceeded = owner.applyCallForward(commandType, false, forwardNumber);
            }

            // Holds the background thread for 2 seconds before onPostExecute runs, which keeps the
            // progress dialog visible that long.
            delay();
        }

        return null;
    }

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return applyForwarding((Void[]) aobj);
    }

    /**
     * @see AsyncTask#onPostExecute(Object)
     *
     * @param avoid
     */
    protected void finishForwarding(Void avoid) {
        // If the fragment has been collected, the switches are not refreshed.
        progressDialog.dismiss();
        // commandSucceeded stays false when the activity was gone during the background step, so
        // that case takes the toast branch.
        if (commandSucceeded) {
            if (owner.listenerRef.get() != null) {
                ((ProfileSettingsFragment) owner.listenerRef.get()).updateSettingsSwitches();
            }
        } else {
            Toast.makeText((Context) owner.activityRef.get(), ((Activity) owner.activityRef.get()).getString(R.string.main_menu_call_forwarding_toast), Toast.LENGTH_LONG).show();

        }
    }

    @Override
    protected void onPostExecute(Object result)
    {
        finishForwarding((Void) result);
    }

    /**
     * Sleeps on the calling thread; an interrupt is printed and ends the wait early.
     */
    private void delay() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    final ProfileSettingsController owner;
    private ProgressDialog progressDialog;
    private boolean anyEnabled;
    private boolean commandSucceeded = false;
    private String forwardNumber;
}
