/*
 * Sets the pivot for a scale-in add animation on a message bubble, so the bubble grows out of its
 * triangle. End removes the holder from addAnimations and runs the finish check. Cancel snaps the
 * view to full scale.
 */
package aa.com.summit.beam.viewhelper;

import aa.com.summit.beam.adapter.BaseMessageViewHolder;
import aa.com.summit.beam.adapter.ImageVideoLeftViewHolder;
import aa.com.summit.beam.adapter.TextLeftViewHolder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.meldevo.utils.Log;

class MessageContentItemAnimatorScaleInListener
extends AnimatorListenerAdapter {
    final MessageContentItemAnimator animator;
    final BaseMessageViewHolder holder;
    final View view;

    MessageContentItemAnimatorScaleInListener(MessageContentItemAnimator messageContentItemAnimator, BaseMessageViewHolder vh, View view) {
        this.animator = messageContentItemAnimator;
        this.holder = vh;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Log.log("MessageContentItemAnimator", ": animateAddScaleIn: onAnimationStart: holder.adapterPosition=", this.holder.getAdapterPosition());
        // The pivot is read at start, not when the listener is built, so it uses the triangle's
        // current layout. Left holder types take the triangle's left edge and all others its right
        // edge. For example, a triangle spanning x 10 to 30 gives pivot 10 on a left holder and 30
        // otherwise.
        if (this.holder instanceof TextLeftViewHolder || this.holder instanceof ImageVideoLeftViewHolder) {
            this.view.setPivotX((float)this.holder.bubbleTriangle.getLeft());
        } else {
            this.view.setPivotX((float)this.holder.bubbleTriangle.getRight());
        }
        // The vertical pivot is always the triangle's bottom edge, whatever the side.
        this.view.setPivotY((float)this.holder.bubbleTriangle.getBottom());
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        Log.log("MessageContentItemAnimator", ": animateAddScaleIn: canceled");
        // A cancelled scale-in is forced to scale 1 so the bubble is not left partly grown.
        this.view.setScaleX(1.0f);
        this.view.setScaleY(1.0f);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.animator.addAnimations.remove(this.holder);
        this.animator.dispatchFinishedIfAllAnimationsEnded(this.holder);
    }
}
