package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.ImportContactsFragment;
import com.pelvatix.v4b.R;

/**
 * Runs on the UI thread to show the first progress message; assumes the fragment and activity are
 * still referenced.
 */
class ShowImportStep1Task implements Runnable {
    final ImportContactListTask task;

    ShowImportStep1Task(ImportContactListTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ((ImportContactsFragment) task.controller.viewRef.get()).setProgressMessage(task.controller.activityRef.get()
                .getString(
                        R.string.import_contacts_progress_dialog_msg_1));
    }
}
