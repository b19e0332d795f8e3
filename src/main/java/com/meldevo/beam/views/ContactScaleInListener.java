/*
 * Listener for the add button's scale-in animation that clears the fragment's scrollAnimating flag
 * when it ends, so onScroll can start the next animation.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.animation.Animation;

class ContactScaleInListener
	extends AnimationListenerAdapter
{
	final ContactPersonalFragment	owner;



	ContactScaleInListener(final ContactPersonalFragment fragment)
	{
		owner = fragment;
	}



	@Override
	public void onAnimationEnd(final Animation animation)
	{
		owner.scrollAnimating = false;
	}
}
