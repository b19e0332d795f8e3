/*
 * Shows a toast built from its fields when run, using UIController's application context: long or
 * short by longDuration, and centred on screen when centered is set.
 */
package com.meldevo.portal.controllers;

import android.widget.Toast;

import com.meldevo.utils.DelayedTask;

final class ToastTask extends DelayedTask
{
    String text;
    boolean longDuration;
    boolean centered;

    @Override
    public void doRun()
    {
        final int duration = this.longDuration ? 1 : 0;
        final Toast toast = Toast.makeText(UIController.getAppContext(), this.text, duration);
        if (this.centered)
        {
            toast.setGravity(17, 0, 0);
        }
        toast.show();
    }
}
