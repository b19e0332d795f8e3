/*
 * Listener for the overlay fade-out that sets the main fragment's overlay view GONE once the
 * animation ends.
 */
package com.meldevo.beam.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ContactOverlayHideListener
	extends AnimatorListenerAdapter
{
	final ContactMainFragment	owner;



	ContactOverlayHideListener(final ContactMainFragment fragment)
	{
		owner = fragment;
	}



	@Override
	public void onAnimationEnd(final Animator animation)
	{
		owner.overlayView.setVisibility(View.GONE);
	}
}
