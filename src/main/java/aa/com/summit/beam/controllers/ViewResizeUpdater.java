/*
 * Resizes the given view on each frame of an integer ValueAnimator by writing the animated value
 * into its layout height.
 */
package aa.com.summit.beam.controllers;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

class ViewResizeUpdater implements ValueAnimator.AnimatorUpdateListener {
	final RelativeLayout view;

	final MessageController owner;

	ViewResizeUpdater(MessageController owner, RelativeLayout view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		Integer value = (Integer) animation.getAnimatedValue();
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = value.intValue();
		// setLayoutParams requests the relayout that makes the new height visible.
		view.setLayoutParams(layoutParams);

	}
}
