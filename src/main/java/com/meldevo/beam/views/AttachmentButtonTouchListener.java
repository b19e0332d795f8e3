/*
 * Gives the attachment button press feedback: on press it scales up to 110% over 100 ms, and on
 * release it scales back to normal size over 100 ms.
 */
package com.meldevo.beam.views;

import android.view.MotionEvent;
import android.view.View;

class AttachmentButtonTouchListener implements View.OnTouchListener {
    final ShareLocationAttachmentFragment fragment;

    AttachmentButtonTouchListener(ShareLocationAttachmentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fragment.attachmentButton.animate().scaleX(1.1f).scaleY(1.1f).setDuration(100).start();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            fragment.attachmentButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
        }
        // Returning false leaves the touch unconsumed, so the button's click listener still runs
        // after the scale animation starts.
        return false;
    }
}
