/*
 * One-shot layout listener that plays a circular reveal of the activity's root layout from a given
 * center. On the first global layout it unregisters itself, reads the screen size, makes the root
 * visible, and animates a circle from radius 0 up to the screen diagonal over 750 ms.
 * RevealAnimatorListener then paints the window black.
 */
package com.meldevo.beam.views;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;

import com.meldevo.portal.controllers.UIController;

class RevealLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final HomeActivity activity;
    /**
     * center[0] is x and center[1] is y, truncated to int when they are used.
     */
    final double[] center;

    RevealLayoutListener(final HomeActivity activity, final double[] center)
    {
        this.activity = activity;
        this.center = center;
    }

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout()
    {
        // The listener is removed first so that later layout passes do not start the reveal again.
        activity.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        final int centerX = (int) center[0];
        final int centerY = (int) center[1];

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        // The metrics come from UIController's current activity rather than from this activity's
        // own window.
        UIController.getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        final int height = displayMetrics.heightPixels;
        final int width = displayMetrics.widthPixels;

        // Using the diagonal as the end radius lets the circle reach every corner from any center
        // on screen. For example, 1080x1920 gives sqrt(1166400 + 3686400) = sqrt(4852800), which
        // truncates to 2202.
        final int hypotenuse = (int) Math.sqrt(height * height + width * width);

        final Animator anim =
            ViewAnimationUtils.createCircularReveal(activity.rootLayout, centerX, centerY, 0, hypotenuse);

        anim.addListener(new RevealAnimatorListener(this));
        anim.setDuration(750);
        activity.rootLayout.setVisibility(View.VISIBLE);
        anim.start();
    }
}
