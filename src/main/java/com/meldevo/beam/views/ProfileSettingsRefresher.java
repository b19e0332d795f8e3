/*
 * Delayed task that notifies the fragment's pending result list that its data changed, then clears
 * the fragment's reference to that list.
 */
package com.meldevo.beam.views;

import android.widget.BaseAdapter;

import com.meldevo.utils.DelayedTask;

class ProfileSettingsRefresher extends DelayedTask {

    final ProfileSettingsFragment fragment;

    ProfileSettingsRefresher(final ProfileSettingsFragment profileSettingsFragment) {
        super();
        this.fragment = profileSettingsFragment;
    }

    @Override
    public void doRun() {
        ((BaseAdapter) this.fragment.resultListView.getAdapter()).notifyDataSetChanged();
        this.fragment.resultListView = null;
    }
}
