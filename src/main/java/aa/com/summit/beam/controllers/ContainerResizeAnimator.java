/*
 * Drives the owner's attachment drawer height from an integer ValueAnimator: each frame's animated
 * value becomes the drawer's layout height.
 */
package aa.com.summit.beam.controllers;

import android.view.View;
import android.animation.ValueAnimator;
import android.view.ViewGroup;

class ContainerResizeAnimator implements ValueAnimator.AnimatorUpdateListener {

	final MessageController owner;

	ContainerResizeAnimator(MessageController owner) {
		this.owner = owner;
	}

	@Override
    public void onAnimationUpdate(ValueAnimator animation) {
		Integer value = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = ((View) owner.attachmentDrawerRef.get()).getLayoutParams();
        layoutParams.height = value.intValue();
        ((View) owner.attachmentDrawerRef.get()).setLayoutParams(layoutParams);
    }
}
