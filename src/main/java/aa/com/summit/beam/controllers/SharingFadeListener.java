/*
 * Ties the opening of the file attachment screen to an animator. On start it fades a layout out
 * and, when a bundle is present, swaps the composer plus button for a fading-in close button. On
 * end it queues the attachment screen with that bundle. A null bundle skips both the button swap
 * and the queuing, leaving only the fade-out.
 */
package aa.com.summit.beam.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;

import com.pelvatix.v4b.R;

class SharingFadeListener extends AnimatorListenerAdapter {
	final RelativeLayout layout;
	/**
	 * Arguments for the attachment screen; null turns off the button swap and the screen.
	 */
	final Bundle bundle;
	final RelativeLayout layout1;

	final MessageController owner;

	SharingFadeListener(MessageController owner, RelativeLayout layout, Bundle bundle, RelativeLayout layout1) {

		this.owner = owner;
		this.layout = layout;
		this.bundle = bundle;
		this.layout1 = layout1;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		AlphaAnimation fadeOutAnimation = new AlphaAnimation(1f, 0f);
		fadeOutAnimation.setDuration(200);
		fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
		fadeOutAnimation.setAnimationListener(new SharingCloseListener(this));
		// SharingCloseListener hides the layout and calls the cross view when this 200 ms fade
		// completes.
		layout.startAnimation(fadeOutAnimation);

		// transform the plus button for closing
		if (bundle != null) {
			final View button = layout1.findViewById(R.id.composer_plus_button);
			final View closeButton = layout1.findViewById(R.id.sharing_close_button);
			button.setVisibility(View.INVISIBLE);
			closeButton.setVisibility(View.VISIBLE);
			AlphaAnimation fadeInAnimation = new AlphaAnimation(0f, 1f);
			fadeInAnimation.setDuration(200);
			fadeInAnimation.setInterpolator(new DecelerateInterpolator());
			closeButton.startAnimation(fadeInAnimation);
			// Clicking close hides the attachment screen and restores the plus button.
			closeButton.setOnClickListener(new SharingClickListener(this, closeButton, button));
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (bundle != null) {
			// The screen is queued only when the animator ends, after the close button has already
			// appeared at start.
			HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.FILE_ATTACHMENT.name(), bundle, true);
		}

	}
}
