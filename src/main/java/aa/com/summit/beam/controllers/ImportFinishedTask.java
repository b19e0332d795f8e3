package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.ImportContactsFragment;
import android.widget.Toast;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;

import com.pelvatix.v4b.R;

class ImportFinishedTask implements Runnable {
    final ImportContactListTask task;

    ImportFinishedTask(ImportContactListTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The dialog is dismissed first in both outcomes; the screen is hidden only when imported
        // is set and failed is not.
        ((ImportContactsFragment) task.controller.viewRef.get()).dismissProgressDialog();
        // failed takes precedence, so a run that set both flags reports an error.
        if (task.failed) {
            Toast.makeText(task.controller.activityRef.get(),
                    task.controller.activityRef.get().getString(R.string.import_contacts_progress_dialog_msg_error),
                    Toast.LENGTH_LONG).show();
        } else if (task.imported) {
            HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.IMPORT_CONTACTS.name(), true);
        }
    }
}
