/*
 * Delayed step posted by ContactCardRefreshTask when the names are unchanged. It shows the avatar
 * through the presenter using the task's image and phone views, either of which may already be
 * null.
 */
package aa.com.summit.beam.controllers;

import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.utils.DelayedTask;

class ContactCardUpdateRunnable extends DelayedTask
{
    final ContactCardRefreshTask task;

    ContactCardUpdateRunnable(ContactCardRefreshTask task)
    {
        this.task = task;
    }

    @Override
    public void doRun()
    {
        task.controller.showAvatar((ImageView) task.avatarRef.get(), (TextView) task.phoneRef.get());
    }
}
