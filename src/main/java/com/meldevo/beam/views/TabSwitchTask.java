package com.meldevo.beam.views;

import aa.com.summit.beam.controllers.HomeTab;

import com.meldevo.utils.DelayedTask;

/**
 * The search posted by HomeActivity.afterTextChanged: on the call history tab it reloads the call
 * history from page 0 with the current search text and filter; on any other tab it reloads the
 * conversations.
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
        if (activity.homeController.getCurrentNavTab() == HomeTab.TAB_CALL_HISTORY)
            activity.callHistoryLoader.fillCallHistoryList(activity, activity.callHistoryLoader.getSearchText(),
                activity.callHistoryLoader.getFilter(), 0, true);
        else
            activity.messageHistoryController.reload(true);
    }
}
