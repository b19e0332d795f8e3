/*
 * Scales the fragment's capture button up to 110% when a touch goes down and back to 100% when it
 * lifts, each over 100 ms.
 */
package com.meldevo.beam.views;

import android.view.MotionEvent;
import android.view.View;

class CaptureTouchListener implements View.OnTouchListener {
    final ConfirmCaptureAttachmentFragment f;

    CaptureTouchListener(ConfirmCaptureAttachmentFragment f) {
        this.f = f;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
            f.captureButton.animate().scaleX(1.10f).scaleY(1.10f).setDuration(100).start();
        }else if(motionEvent.getAction()==MotionEvent.ACTION_UP){
            f.captureButton.animate().scaleX(1.00f).scaleY(1.00f).setDuration(100).start();

        }
        // Returning false leaves the event unconsumed, so the capture click handler still runs.
        return false;
    }
}
