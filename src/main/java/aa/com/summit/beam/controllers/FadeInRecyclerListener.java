/*
 * Fades the message controller's attachment list in when an Animator ends. It makes the list
 * visible, then runs a 200 ms alpha animation from transparent to opaque on a decelerating curve.
 * The list is read from attachmentListRef at that moment, so it must still be set.
 */
package aa.com.summit.beam.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

class FadeInRecyclerListener extends AnimatorListenerAdapter {

    final MessageController owner;

    FadeInRecyclerListener(MessageController owner) {

        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        ( (RecyclerView) owner.attachmentListRef.get()).setVisibility(View.VISIBLE);

        // Visibility is set first because a view that is not visible would not draw the fade.
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);

        fadeInAnimation.setDuration(200);

        fadeInAnimation.setInterpolator(new DecelerateInterpolator());

        ((RecyclerView) owner.attachmentListRef.get()).startAnimation(fadeInAnimation);
    }
}
