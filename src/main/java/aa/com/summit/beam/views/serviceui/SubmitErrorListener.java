/*
 * OK button of the submit failure dialog. It closes the dialog but leaves the form open for
 * another try.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;

class SubmitErrorListener implements DialogInterface.OnClickListener {
    final SubmitLogCatActivity activity;

    SubmitErrorListener(SubmitLogCatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
