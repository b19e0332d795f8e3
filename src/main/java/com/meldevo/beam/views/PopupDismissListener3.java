/*
 * Removes the parent ContactMainFragment's overlay when the business list's favorite popup closes,
 * and forgets the popup so onPause won't dismiss it again.
 */
package com.meldevo.beam.views;

import android.widget.PopupWindow;

class PopupDismissListener3 implements PopupWindow.OnDismissListener {
    final ContactBusinessFragment fragment;

    PopupDismissListener3(ContactBusinessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        ((ContactMainFragment) fragment.getParentFragment()).hideOverlay();
        fragment.popupWindow = null;
    }
}
