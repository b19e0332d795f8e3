/*
 * Touch feedback for the floating button: pressing scales it to 110% and lifting scales it back to
 * 100%, each over 100 ms.
 */
package com.meldevo.beam.views;

import android.view.MotionEvent;
import android.view.View;

class ScaleTouchListener implements View.OnTouchListener
{
    final HomeActivity activity;

    ScaleTouchListener(final HomeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            activity.floatingButton.animate().scaleX(1.1F).scaleY(1.1F).setDuration(100).start();
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            activity.floatingButton.animate().scaleX(1F).scaleY(1F).setDuration(100).start();
        }
        // Returning false leaves the event unconsumed, so click handling still runs.
        return false;
    }
}
