/*
 * Fades the message controller's attachment list out when an Animator starts. It runs a 200 ms
 * alpha animation from opaque to transparent on a decelerating curve. HideRecyclerOnFadeListener
 * then sets the list GONE once the fade ends.
 */
package aa.com.summit.beam.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

class FadeOutRecyclerListener extends AnimatorListenerAdapter {

    final MessageController owner;

    FadeOutRecyclerListener(MessageController owner) {

        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {

        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);

        fadeOutAnimation.setDuration(200);

        fadeOutAnimation.setInterpolator(new DecelerateInterpolator());

        // An AlphaAnimation leaves visibility unchanged and the view reverts when it ends, so this
        // listener hides the list to keep it gone.
        fadeOutAnimation.setAnimationListener(new HideRecyclerOnFadeListener(this));

        ((RecyclerView) owner.attachmentListRef.get()).startAnimation(fadeOutAnimation);
    }
}
