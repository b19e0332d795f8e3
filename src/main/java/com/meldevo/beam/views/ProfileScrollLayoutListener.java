/*
 * Scrolls the settings scroll view horizontally by the container's full width after layout, then
 * removes itself so the jump happens once.
 */
package com.meldevo.beam.views;

import android.view.ViewTreeObserver;

class ProfileScrollLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ProfileSettingsFragment fragment;

    ProfileScrollLayoutListener(final ProfileSettingsFragment profileSettingsFragment) {
        this.fragment = profileSettingsFragment;
    }

    @Override
    public void onGlobalLayout() {

        // Layout passes with zero measured width keep the listener registered and it retries on
        // the next one.
        if (this.fragment.settingsViewContainer.getMeasuredWidth() > 0) {
            this.fragment.settingsScrollView.scrollTo(this.fragment.settingsViewContainer.getWidth(), 0);
            this.fragment.settingsViewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
