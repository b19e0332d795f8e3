/*
 * Drives the attachment drawer's height from an integer ValueAnimator. On each frame it writes the
 * animated value into the drawer's layout params and reassigns them, so the view is laid out
 * again. Values must be Integers or the cast fails.
 */
package aa.com.summit.beam.controllers;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class ResizeHeightListener implements ValueAnimator.AnimatorUpdateListener {

    final MessageController owner;

    ResizeHeightListener(MessageController owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {

        int val = (Integer) valueAnimator.getAnimatedValue();

        ViewGroup.LayoutParams layoutParams = (
                (ViewGroup) owner.attachmentDrawerRef
                        .get()).getLayoutParams();

        layoutParams.height = val;

        (
                (ViewGroup) owner.attachmentDrawerRef
                        .get()).setLayoutParams(layoutParams);
    }
}
