/*
 * Flips one call-forwarding type and, when that turned it on, turns the other enabled types off.
 * onPreExecute applies the change on the UI thread and records wasOn and succeeded; the background
 * step reads those fields, waits 2000 ms and disables the rest; onPostExecute closes the progress
 * dialog and refreshes the switches. A failed change only shows a toast, and the later steps do
 * nothing.
 */
package aa.com.summit.beam.settings;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

/**
 * Toggle Call Forwarding
 */
class ToggleCallForwardingTask extends AsyncTask
{
    final CallForwardingSettingsController controller;
    private boolean wasOn;
    private boolean succeeded;
    private String type;
    private ProgressDialog progressDialog;

    ToggleCallForwardingTask(CallForwardingSettingsController callForwardingSettingsController, String s)
    {
        super();
        controller = callForwardingSettingsController;
        type = s;
    }

    protected Void toggleInBackground(Void aobj[])
    {
        Log.log(new Object[] { "CallForwardingSettingsController", ": ToggleCallForwardingTask: success=", Boolean.valueOf(succeeded), ", isOn=", Boolean.valueOf(wasOn), ", type=", type }
        );
        // Example: forwardBusy was off and is now on; after the wait, forwardImmediate and
        // forwardNoAns are each turned off if enabled, keeping their numbers, and forwardBusy is
        // left alone.
        if (succeeded && !wasOn)
        {
            waitTwoSeconds();
            if (!type.equals("forwardImmediate") && controller.navigator.isCallForwardingTypeEnabled("forwardImmediate"))
            {
                controller.navigator.applyCallForward("forwardImmediate", false, controller.navigator.getCallForwardingNumber("forwardImmediate"));
            }
            if (!type.equals("forwardBusy") && controller.navigator.isCallForwardingTypeEnabled("forwardBusy"))
            {
                controller.navigator.applyCallForward("forwardBusy", false, controller.navigator.getCallForwardingNumber("forwardBusy"));
            }
            if (!type.equals("forwardNoAns") && controller.navigator.isCallForwardingTypeEnabled("forwardNoAns"))
            {
                controller.navigator.applyCallForward("forwardNoAns", false, controller.navigator.getCallForwardingNumber("forwardNoAns"));
            }
        }
        return null;
    }

    protected void finishToggle(Void void1)
    {
        super.onPostExecute(void1);
        // The dialog exists only when succeeded is true, so the same check guards the dismiss.
        if (controller.contentPanel != null && succeeded)
        {
            progressDialog.dismiss();
            controller.contentPanel.updateSettingsSwitches();
            controller.scheduleDelayed(0);
        }
    }

    private void waitTwoSeconds()
    {
        try
        {
            // An interruption is logged and the follow-up changes still run.
            Thread.sleep(2000L);
        }
        catch (InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
        // wasOn is read before the change, so the next line applies its opposite with the type's
        // current number.
        wasOn = controller.navigator.isCallForwardingTypeEnabled(type);
        succeeded = controller.navigator.applyCallForward(type, !wasOn, controller.navigator.getCallForwardingNumber(type));
        if (succeeded)
        {
            progressDialog = ProgressDialog.show(controller.activity, null, controller.activity.getString(R.string.main_menu_call_forwarding_progress_desc), true);
            progressDialog.setCancelable(false);
            return;
        } else
        {
            Toast.makeText(controller.activity, controller.activity.getString(R.string.main_menu_call_forwarding_toast), Toast.LENGTH_LONG).show();
            return;
        }
    }

    protected Object doInBackground(Object aobj[])
    {
        return toggleInBackground((Void[])aobj);
    }

    protected void onPostExecute(Object result)
    {
        finishToggle((Void)result);
    }
}
