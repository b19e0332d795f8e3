/*
 * Dialog button handler whose onClick cancels the dialog for any button; the activity it holds is
 * not read by onClick.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;

class AccessWarningListener implements DialogInterface.OnClickListener {
    final ServiceSettingsActivity activity;

    AccessWarningListener(final ServiceSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
