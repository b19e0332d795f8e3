/*
 * Scales the fragment's discard button to 110% on touch down and back to normal size on release,
 * each animation lasting 100 ms.
 */
package com.meldevo.beam.views;

import android.view.MotionEvent;
import android.view.View;

class DiscardTouchListener implements View.OnTouchListener {
    final ConfirmCaptureAttachmentFragment f;

    DiscardTouchListener(ConfirmCaptureAttachmentFragment f) {
        this.f = f;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
            f.discardButton.animate().scaleX(1.10f).scaleY(1.10f).setDuration(100).start();
        }else if(motionEvent.getAction()==MotionEvent.ACTION_UP){
            f.discardButton.animate().scaleX(1.00f).scaleY(1.00f).setDuration(100).start();

        }
        // Returning false lets the discard click listener still receive the tap.
        return false;
    }
}
