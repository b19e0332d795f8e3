/*
 * Shows the AlertDialog stored in its dialog field when the task runs; assign it first.
 */
package com.meldevo.portal.controllers;

import android.app.AlertDialog;

import com.meldevo.utils.DelayedTask;

final class AlertDialogTask extends DelayedTask
{
    AlertDialog dialog;

    @Override
    public void doRun()
    {
        this.dialog.show();
    }
}
