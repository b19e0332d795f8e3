/*
 * Runs once the progress delay ends: it dismisses the dialog, shows a short done toast through the
 * controller's activity, then calls the controller's goBack.
 */
package aa.com.summit.beam.settings;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.pelvatix.v4b.R;

class AnonymousCallRejectDismisser implements Runnable {
    final AnonymousCallRejectController controller;
    final ProgressDialog dialog;

    AnonymousCallRejectDismisser(AnonymousCallRejectController controller, ProgressDialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        this.dialog.dismiss();
        Toast.makeText(this.controller.activity, controller.activity.getString(R.string.done), Toast.LENGTH_SHORT).show();
        this.controller.goBack();
    }

}
