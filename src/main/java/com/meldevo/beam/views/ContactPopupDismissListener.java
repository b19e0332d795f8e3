/*
 * Runs when the favorite popup closes: fades out the parent's overlay and clears the fragment's
 * popup reference, so onPause does not dismiss it again.
 */
package com.meldevo.beam.views;

import android.widget.PopupWindow;

class ContactPopupDismissListener
	implements PopupWindow.OnDismissListener
{
	final ContactPersonalFragment	owner;



	ContactPopupDismissListener(final ContactPersonalFragment fragment)
	{
		owner = fragment;
	}



	@Override
	public void onDismiss()
	{
		((ContactMainFragment) (owner.getParentFragment())).hideOverlay();
		owner.favoritePopup = null;
	}
}
