/*
 * Delayed task that calls notifyDataSetChanged on the adapter in DialogController's weak
 * adapterRef, then clears and drops that reference, so setAdapter must run again before the next
 * notification.
 */
package aa.com.summit.beam.controllers;

import android.widget.BaseAdapter;

import com.meldevo.utils.DelayedTask;

class AdapterNotifyTask extends DelayedTask {
    final DialogController dialogController;

    AdapterNotifyTask(DialogController dialogController) {
        this.dialogController = dialogController;
    }

    @Override
    public void doRun() {
        ((BaseAdapter) dialogController.adapterRef.get()).notifyDataSetChanged();
        // avoid memory leak
        dialogController.adapterRef.clear();
        dialogController.adapterRef = null;
    }
}
