/*
 * Positive-button handler for MessageDialogTask dialogs: it cancels the dialog, then finishes the
 * task's activity only when that task was built with cancelable true and an activity.
 */
package com.meldevo.portal.controllers;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener
{
    final MessageDialogTask task;

    DialogClickListener(final MessageDialogTask task)
    {
        this.task = task;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        dialog.cancel();
        if (this.task.cancelable && this.task.activity != null)
        {
            this.task.activity.finish();
        }
    }
}
