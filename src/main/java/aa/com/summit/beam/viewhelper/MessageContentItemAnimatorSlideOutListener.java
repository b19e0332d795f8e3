/*
 * Follows a horizontal slide-out remove animation. End removes the holder from removeAnimations,
 * zeroes the X translation and runs the finish check. Cancel zeroes the translation as well, so a
 * slid view never stays offset.
 */
package aa.com.summit.beam.viewhelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meldevo.utils.Log;

class MessageContentItemAnimatorSlideOutListener
extends AnimatorListenerAdapter {
    final MessageContentItemAnimator animator;
    final RecyclerView.ViewHolder holder;
    final View view;

    MessageContentItemAnimatorSlideOutListener(MessageContentItemAnimator messageContentItemAnimator, RecyclerView.ViewHolder viewHolder, View view) {
        this.animator = messageContentItemAnimator;
        this.holder = viewHolder;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Log.log("MessageContentItemAnimator", ": animateRemoveSlideOut: onAnimationStart: holder.adapterPosition=", this.holder.getAdapterPosition());
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        Log.log("MessageContentItemAnimator", ": animateRemoveSlideOut: canceled");
        // Only X is reset because the slide moves only along X; onAnimationEnd then runs the map
        // cleanup.
        this.view.setTranslationX(0.0f);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.animator.removeAnimations.remove(this.holder);
        // The offset is cleared before the finish check so the view is back in place when the
        // holder is reported done.
        this.view.setTranslationX(0.0f);
        this.animator.dispatchFinishedIfAllAnimationsEnded(this.holder);
    }
}
