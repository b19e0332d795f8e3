/*
 * Per-frame listener that copies an integer animator's current value into the height of the
 * owner's attachment drawer and reapplies the layout params.
 */
package aa.com.summit.beam.controllers;

import android.view.View;
import android.animation.ValueAnimator;
import android.view.ViewGroup;

class ContainerResizeAnimatorAlt implements ValueAnimator.AnimatorUpdateListener {

	final MessageController owner;

	ContainerResizeAnimatorAlt(MessageController owner) {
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
