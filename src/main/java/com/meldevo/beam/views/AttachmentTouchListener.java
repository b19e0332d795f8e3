/*
 * Scales the fragment's attachment button up to 110% on touch down and back to 100% on release,
 * each over 100 ms, as press feedback.
 */
package com.meldevo.beam.views;

import android.view.MotionEvent;
import android.view.View;

class AttachmentTouchListener implements View.OnTouchListener {
    final ConfirmCaptureAttachmentFragment f;

    AttachmentTouchListener(ConfirmCaptureAttachmentFragment f) {
        this.f = f;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
            f.attachmentButton.animate().scaleX(1.10f).scaleY(1.10f).setDuration(100).start();
        }else if(motionEvent.getAction()==MotionEvent.ACTION_UP){
            f.attachmentButton.animate().scaleX(1.00f).scaleY(1.00f).setDuration(100).start();

        }
        // Returning false leaves the event unconsumed, so the button's click listener still runs.
        return false;
    }
}
