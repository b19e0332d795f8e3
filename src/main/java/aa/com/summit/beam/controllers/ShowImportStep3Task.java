package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.ImportContactsFragment;
import com.pelvatix.v4b.R;

/**
 * Runs on the UI thread to show the third progress message; assumes fragment and activity are
 * still referenced.
 */
class ShowImportStep3Task implements Runnable {
    final ImportContactListTask task;

    ShowImportStep3Task(ImportContactListTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ((ImportContactsFragment) task.controller.viewRef.get()).setProgressMessage(task.controller.activityRef.get().getString(
                R.string.import_contacts_progress_dialog_msg_3));
    }
}
