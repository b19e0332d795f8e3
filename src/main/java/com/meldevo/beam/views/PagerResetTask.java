/*
 * Deferred task that moves the home activity's view pager back to its first page.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.DelayedTask;

class PagerResetTask extends DelayedTask
{
    final HomeActivity activity;

    PagerResetTask(final HomeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void doRun()
    {
        activity.viewPager.setCurrentItem(0);
    }
}
