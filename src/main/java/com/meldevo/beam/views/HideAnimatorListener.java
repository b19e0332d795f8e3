/*
 * Finishes hiding the activity's overlay once an animation ends without being cancelled. It takes
 * the overlay out of layout and, on Lollipop or later, sets the floating button's elevation to 5
 * dp when the button exists.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.utils.DisplayUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

class HideAnimatorListener extends AnimatorListenerAdapter
{
    /**
     * Set by onAnimationCancel. Android calls onAnimationEnd after a cancel too, and this flag
     * stops that call from hiding the overlay. It is never reset, so each instance serves one
     * animation.
     */
    boolean cancelled = false;
    final HomeActivity activity;

    HideAnimatorListener(final HomeActivity activity)
    {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void onAnimationEnd(final Animator animation)
    {
        if (!cancelled)
        {
            activity.overlayView.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity.floatingButton != null)
                activity.floatingButton.setElevation(DisplayUtils.dpToPx(activity, 5.0F));
        }
    }

    @Override
    public void onAnimationCancel(final Animator animation)
    {
        cancelled = true;
    }
}
