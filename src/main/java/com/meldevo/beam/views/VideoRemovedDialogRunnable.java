/*
 * Runnable that queues the dismissible info dialog with the video-removed text and the orange
 * alert icon through the navigation singleton.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;

import com.pelvatix.v4b.R;

class VideoRemovedDialogRunnable implements Runnable
{
    final DialerInCallFragment owner;

    VideoRemovedDialogRunnable(DialerInCallFragment dialerincallfragment)
    {
        owner = dialerincallfragment;
    }

    @Override
    public void run()
    {
        HomeFragmentsViewsController.getInstance()
                .queueFragment(ScreenType.DIALOG.name(), DialogFragment.dismissInfoArgs(R.string.dialer_incall_video_removed_info_dialog_text, R.drawable.aa_alert_orange_icon), true);
    }
}
