package com.meldevo.beam.views;

import aa.com.summit.beam.controllers.KeyboardController;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;

/**
 * When the composer gains focus while the app is not the default SMS app, the keyboard is hidden
 * and the messaging-disabled dialog is shown instead.
 */
class DefaultAppCheckTask implements Runnable {
    final MessageFragment fragment;
    final boolean hasFocus;

    DefaultAppCheckTask(MessageFragment fragment, boolean hasFocus) {
        this.fragment = fragment;
        this.hasFocus = hasFocus;
    }

    @Override
    public void run() {
        // Losing focus does nothing; the context is null once the fragment is detached, so it is
        // checked before use.
        if (hasFocus && fragment.getContext() != null && AvatarUtils.isNotDefaultSmsApp(fragment.getContext())) {
            KeyboardController.getInstance().hideKeyboardIfVisible(fragment.getContext());
            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), DialogFragment.messagingDisabledArgs(), true);
        }
    }
}
