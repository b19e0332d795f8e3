/*
 * Listener for the add button's scale-out animation. When it ends, it sets the button GONE so it
 * stays hidden and clears scrollAnimating for the next scroll.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class ContactScaleOutListener
	extends AnimationListenerAdapter
{
	final ContactPersonalFragment	owner;



	ContactScaleOutListener(final ContactPersonalFragment fragment)
	{
		owner = fragment;
	}



	@Override
	public void onAnimationEnd(final Animation animation)
	{
		owner.floatingButton.setVisibility(View.GONE);
		owner.scrollAnimating = false;
	}
}
