/*
 * Builds and shows an alert dialog with a fixed title, message, icon and one OK button, and does
 * so only when the posted task runs. With cancelable true, the back key cannot cancel the dialog
 * and OK also finishes the activity through DialogClickListener; with false, back cancels it. The
 * OK label needs UIController's app context to be set.
 */
package com.meldevo.portal.controllers;

import android.app.Activity;
import android.app.AlertDialog;

import com.meldevo.utils.DelayedTask;
import com.pelvatix.v4b.R;

final class MessageDialogTask extends DelayedTask
{
    final Activity activity;
    final String title;
    final String message;
    final boolean cancelable;

    MessageDialogTask(final Activity activity, final String title, final String message, final boolean cancelable)
    {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.cancelable = cancelable;
    }

    @Override
    public void doRun()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(this.title);
        builder.setMessage(this.message);
        builder.setCancelable(!this.cancelable);
        builder.setIcon(R.drawable.aa_alert_banner_icon);
        builder.setPositiveButton(UIController.getAppContext().getString(R.string.dialog_ok), new DialogClickListener(this));
        builder.create().show();
    }
}
