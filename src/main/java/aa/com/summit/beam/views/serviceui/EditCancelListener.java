/*
 * Dialog button handler whose onClick does nothing, so the button has only the dialog's own
 * effect.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;

class EditCancelListener implements DialogInterface.OnClickListener {
    final ServiceSettingsActivity activity;

    EditCancelListener(final ServiceSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
