/*
 * OK button of the submit success dialog. It closes the dialog and finishes the report activity.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;

class SubmitSuccessListener implements DialogInterface.OnClickListener {
    final SubmitLogCatActivity activity;

    SubmitSuccessListener(SubmitLogCatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.finish();
    }
}
