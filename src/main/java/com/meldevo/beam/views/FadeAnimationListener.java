/*
 * Animation listener that marks DialerInCallFragment's speaker/handset popup as shown while its
 * animation runs, then hides that layout and clears the flag when it ends.
 */
package com.meldevo.beam.views;

import android.view.animation.Animation;

class FadeAnimationListener implements android.view.animation.Animation.AnimationListener
{
    final DialerInCallFragment owner;

    FadeAnimationListener(DialerInCallFragment dialerincallfragment)
    {
        owner = dialerincallfragment;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // 8 is View.GONE, so the hidden layout takes no space.
        owner.btSpeakerHandsetLayout.setVisibility(8);
        owner.popupShown = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        owner.popupShown = true;
    }
}
