package com.meldevo.beam.views;

import aa.com.summit.beam.controllers.HomeTab;

import com.meldevo.utils.DelayedTask;

/**
 * On the call history tab this shows the current screen again; on any other tab it shows the
 * keypad.
 */
class TabSwitchTask extends DelayedTask
{
    final HomeActivity activity;

    TabSwitchTask(final HomeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void doRun()
    {
        if (activity.tabState.getCurrentTab() == HomeTab.TAB_CALL_HISTORY)
            activity.screenManager.showScreen(activity.getCurrentScreen(), activity.screenManager.getCurrentArgs(),
                activity.forceFlag, 0, true);
        else
            activity.fragments.setKeypadVisibility(true);
    }
}
