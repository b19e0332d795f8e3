/*
 * Resizes the given container on each frame of an integer ValueAnimator by writing the animated
 * value into its layout height.
 */
package aa.com.summit.beam.controllers;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

class ContainerResizeUpdater implements ValueAnimator.AnimatorUpdateListener {
	final RelativeLayout container;

	final MessageController owner;

	ContainerResizeUpdater(MessageController owner, RelativeLayout container) {
		this.owner = owner;
		this.container = container;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		Integer value = (Integer) animation.getAnimatedValue();
		ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
		layoutParams.height = value.intValue();
		// Reassigning the params requests a layout pass; without it the new height would not take
		// effect.
		container.setLayoutParams(layoutParams);
	}
}
