/*
 * Listener for the reveal animation started by RevealLayoutListener. Only the end callback acts,
 * painting the activity window's decor view black; start, repeat and cancel do nothing.
 */
package com.meldevo.beam.views;

import android.animation.Animator;

import com.pelvatix.v4b.R;

class RevealAnimatorListener implements Animator.AnimatorListener
{
    final RevealLayoutListener owner;

    RevealAnimatorListener(final RevealLayoutListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(final Animator animation)
    {
    }

    @Override
    public void onAnimationRepeat(final Animator animation)
    {
    }

    /**
     * Android also calls this after a cancel, so the background turns black in either case.
     */
    @Override
    public void onAnimationEnd(final Animator animation)
    {
        owner.activity.getWindow().getDecorView().setBackgroundColor(owner.activity.getResources().getColor(R.color.black));
    }

    @Override
    public void onAnimationCancel(final Animator animation)
    {
    }
}
