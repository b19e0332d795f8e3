/*
 * Makes the call history fragment's pressedView visible, reading that field when the task runs,
 * not when it is created.
 */
package com.meldevo.beam.views;

import android.view.View;

import com.meldevo.utils.DelayedTask;

class ShowViewRunnable extends DelayedTask {

    final CallHistoryFragment owner;

    ShowViewRunnable(CallHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void doRun() {
        owner.pressedView.setVisibility(View.VISIBLE);
    }
}
