/*
 * Grows the parent fragment's add-contact button to 110% on press and shrinks it back to normal
 * size on release, each over 100 ms.
 */
package com.meldevo.beam.views;

import android.view.MotionEvent;
import android.view.View;

class ContactAddButtonTouchListener
	implements View.OnTouchListener
{
	final ContactMainFragment	owner;



	ContactAddButtonTouchListener(final ContactMainFragment fragment)
	{
		owner = fragment;
	}



	@Override
	public boolean onTouch(View v, MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			owner.addContactButton.animate().scaleX(1.1f).scaleY(1.1f).setDuration(100).start();
		}
		else if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			owner.addContactButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
		}
		// Returns false so the touch is not consumed and the button's click listener still gets
		// the tap.
		return false;
	};
}
