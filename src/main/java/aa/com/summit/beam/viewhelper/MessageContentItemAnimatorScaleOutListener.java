/*
 * Scales a removed message bubble out toward a corner. At start it picks the pivot from the
 * holder's side and from whether the bubble triangle is visible. End removes the holder from
 * removeAnimations, resets scale to 1 and runs the finish check. Cancel also resets scale, and end
 * follows it, so the view always ends at normal size.
 */
package aa.com.summit.beam.viewhelper;

import aa.com.summit.beam.adapter.BaseMessageViewHolder;
import aa.com.summit.beam.adapter.ImageVideoLeftViewHolder;
import aa.com.summit.beam.adapter.TextLeftViewHolder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.meldevo.utils.Log;

class MessageContentItemAnimatorScaleOutListener
extends AnimatorListenerAdapter {
    final MessageContentItemAnimator animator;
    final BaseMessageViewHolder holder;
    final View view;

    MessageContentItemAnimatorScaleOutListener(MessageContentItemAnimator messageContentItemAnimator, BaseMessageViewHolder vh, View view) {
        this.animator = messageContentItemAnimator;
        this.holder = vh;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Log.log("MessageContentItemAnimator", ": animateRemoveScaleOut: onAnimationStart: holder.adapterPosition=", this.holder.getAdapterPosition());
        // A visible triangle means the tail corner is used as the pivot.
        boolean leftSide = this.holder.bubbleTriangle.getVisibility() == View.VISIBLE;
        // The side picks the left or right edge; leftSide picks the triangle or the whole bubble
        // layout. For example, a right holder with a hidden triangle and a bubbleLayout right edge
        // of 200 gets pivot x 200.
        if (this.holder instanceof TextLeftViewHolder || this.holder instanceof ImageVideoLeftViewHolder) {
            this.view.setPivotX((float)(leftSide ? this.holder.bubbleTriangle.getLeft() : this.holder.bubbleLayout.getLeft()));
        } else {
            this.view.setPivotX((float)(leftSide ? this.holder.bubbleTriangle.getRight() : this.holder.bubbleLayout.getRight()));
        }
        // The vertical pivot follows the same choice: the triangle's bottom edge when it is
        // visible, otherwise the bubble layout's bottom edge.
        this.view.setPivotY((float)(leftSide ? this.holder.bubbleTriangle.getBottom() : this.holder.bubbleLayout.getBottom()));
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        Log.log("MessageContentItemAnimator", ": animateRemoveScaleOut: canceled");
        this.view.setScaleX(1.0f);
        this.view.setScaleY(1.0f);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.animator.removeAnimations.remove(this.holder);
        // The scale is reset after removal but before the finish check, so the holder's view is
        // not left shrunk once it is reported done.
        this.view.setScaleX(1.0f);
        this.view.setScaleY(1.0f);
        this.animator.dispatchFinishedIfAllAnimationsEnded(this.holder);
    }
}
