/*
 * Retry button handler that asks both the device-level client and the service connector's SDK to
 * redo provisioning, then dismisses the dialog.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.QuickServiceInitializer;
import com.meldevo.portal.controllers.DeviceController;

import android.content.DialogInterface;

import oblafen.OblafenClient;

class RetryProvisioningListener implements DialogInterface.OnClickListener {

    final ErrorDialog dialog;

    RetryProvisioningListener(ErrorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogIf, int id) {
        try
        {
            OblafenClient nn = DeviceController.getOblafenClient();
            // Null checks skip an absent side; an exception from the first call skips the second
            // but still reaches the dismiss below.
            if(nn!=null)
                nn.reProvisioning();

            QuickServiceInitializer qs = BeamApp.getInstance().getServiceConnector();
            if(qs!=null)
                qs.getImsSdk().retryProvisioning(null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally {
            // The dismiss has its own try, so a failure there is only printed.
            try
            {
                dialogIf.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
