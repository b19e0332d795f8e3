/*
 * Performs the same per-frame height update on the attachment drawer as ResizeHeightListener. Each
 * animated Integer value is written to the drawer's layout params, which are then reassigned so
 * the new height takes effect.
 */
package aa.com.summit.beam.controllers;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class ResizeHeightListener2 implements ValueAnimator.AnimatorUpdateListener {

    final MessageController owner;

    ResizeHeightListener2(MessageController owner) {

        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {

        int val = (Integer) valueAnimator.getAnimatedValue();

        ViewGroup.LayoutParams layoutParams = ( (ViewGroup) owner.attachmentDrawerRef
                .get()).getLayoutParams();

        layoutParams.height = val;

        ( (ViewGroup) owner.attachmentDrawerRef
                .get()).setLayoutParams(layoutParams);
    }
}
