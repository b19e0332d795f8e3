/*
 * Runnable wrapper that creates and shows the prepared AlertDialog; ErrorDialog posts it with
 * runOnUiThread so the show happens on the UI thread.
 */
package aa.com.summit.beam.controllers;

import android.app.AlertDialog;

import com.meldevo.utils.DelayedTask;

class ShowDialogTask3 extends DelayedTask {

    final ErrorDialog dialog;
    final AlertDialog.Builder builder;

    ShowDialogTask3(ErrorDialog dialog, AlertDialog.Builder builder) {
        this.dialog = dialog;
        this.builder = builder;
    }

    @Override
    public void doRun() {
        builder.show();
    }
}
