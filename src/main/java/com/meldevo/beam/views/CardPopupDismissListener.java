/*
 * Fades the card fragment's dimming background to transparent over 300 ms when the favorite popup
 * closes. Any fade still running is cancelled first. Afterwards the fragment's popup reference is
 * cleared, so onPause has nothing left to dismiss.
 */
package com.meldevo.beam.views;

import android.animation.ObjectAnimator;
import android.widget.PopupWindow;

class CardPopupDismissListener implements PopupWindow.OnDismissListener {
    final ContactCardFragment fragment;

    CardPopupDismissListener(ContactCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        if (fragment.alphaAnimator != null && fragment.alphaAnimator.isRunning()) {
            fragment.alphaAnimator.cancel();
        }

        fragment.alphaAnimator = ObjectAnimator
                .ofFloat(fragment.background, "alpha", 0);
        fragment.alphaAnimator.setDuration(300);
        fragment.alphaAnimator.start();
        fragment.alphaAnimator.addListener(new CardAnimationEndListener(this));

        fragment.popupWindow = null;
    }
}
