package aa.com.summit.beam.controllers;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import java.lang.ref.WeakReference;

/**
 * Checks current state of call forwarding and sets up the UI
 *
 *
 */
public class ForwardingStateTask extends AsyncTask {


    /**
     * Checks current state of call forwarding and sets up the UI
     *
     * @param settingsController Parent controller
     * @param forwardSwitch Switch component
     * @param numberText Text field to show destination number of forwarding
     * @param currentText Text field to show type of forwarding
     */
    public ForwardingStateTask(ProfileSettingsController settingsController, SwitchCompat forwardSwitch, TextView numberText, TextView currentText) {
        // Views are held weakly so a finished background step does not keep a destroyed screen
        // alive; each one is checked before use.
        super();
        this.owner = settingsController;
        switchRef = new WeakReference(forwardSwitch);
        numberViewRef = new WeakReference(numberText);
        labelViewRef = new WeakReference(currentText);
    }

    /**
     * @see AsyncTask#doInBackground(Object)
     *
     * @param aobj
     * @return
     */
    protected Void computeForwardingState(Void... aobj) {
        // If the activity is gone, enabled stays false and both texts stay null, so the post step
        // clears the labels.
        if (owner.activityRef.get() != null) {
            // Always null; getCallForwardingNumber ignores its argument anyway.
            String type = null;
            // These calls may also write the last activated type preference, and this happens from
            // the background thread.
            boolean busyEnabled = owner.isCallForwardingTypeEnabled("forwardBusy");
            boolean noAnswerEnabled = owner.isCallForwardingTypeEnabled("forwardNoAns");
            boolean immediateEnabled = owner.isCallForwardingTypeEnabled("forwardImmediate");

            enabled = busyEnabled || noAnswerEnabled || immediateEnabled;
            numberText = owner.getCallForwardingNumber(type);
            // The label uses immediate-first priority, matching the number lookup but not the
            // toggle's busy-first choice.
            if (immediateEnabled) {
                labelText = ((Activity)owner.activityRef.get()).getString(R.string.main_menu_always_forward);
            } else if (busyEnabled) {
                labelText = ((Activity)owner.activityRef.get()).getString(R.string.main_menu_busy_forward);
            } else if (noAnswerEnabled) {
                labelText = ((Activity)owner.activityRef.get()).getString(R.string.main_menu_no_answer_forward);
            } else {
                labelText = ((Activity)owner.activityRef.get()).getString(R.string.main_menu_call_forward_disabled);
            }

        }

        return null;

    }

    @Override
    protected Object doInBackground(Object[] aobj) {
        // AsyncTask's raw generic form needs this bridge; the array passed to execute is a Void[],
        // so the cast holds.
        return computeForwardingState((Void[]) aobj);
    }

    /**
     * @see AsyncTask#onPostExecute(Object)
     *
     * @param avoid
     */
    protected void applyForwardingState(Void avoid) {
        // Runs on the UI thread after the work is done; views detached in the meantime are skipped
        // one by one.
        if (switchRef.get() != null) {
            // Set silently to avoid calling listener. This method is triggered
            // from the listener.
            // Remove it
            ((SwitchCompat)switchRef.get()).setOnCheckedChangeListener(null);
            // Set the state
            ((SwitchCompat)switchRef.get()).setChecked(enabled);
            // Add listener back
            ((SwitchCompat)switchRef.get()).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)owner.listenerRef.get());

        }
        if (numberViewRef.get() != null) {
            // Show number
            ((TextView)numberViewRef.get()).setText(numberText);
        }
        if (labelViewRef.get() != null) {
            // Show current forwarding setup
            ((TextView)labelViewRef.get()).setText(labelText);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        applyForwardingState((Void) result);
    }

    final ProfileSettingsController owner;
    private final WeakReference switchRef;
    private final WeakReference numberViewRef;
    private final WeakReference labelViewRef;
    private boolean enabled;
    private String numberText;
    private String labelText;

}
