/*
 * Follows a status-text change animation on a message holder. Cancel jumps the status TextView to
 * the post-layout text at full opacity. End removes the holder from changeAnimations and runs the
 * finish check.
 */
package aa.com.summit.beam.viewhelper;

import aa.com.summit.beam.adapter.BaseMessageViewHolder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

import com.meldevo.utils.Log;

class MessageContentItemAnimatorStatusChangeListener
extends AnimatorListenerAdapter {
    final MessageContentItemAnimator animator;
    final BaseMessageViewHolder holder;
    final MessageContentItemAnimator.MessageItemHolderInfo postInfo;
    final TextView view;

    MessageContentItemAnimatorStatusChangeListener(MessageContentItemAnimator messageContentItemAnimator, BaseMessageViewHolder vh, TextView textView, MessageContentItemAnimator.MessageItemHolderInfo messageItemHolderInfo) {
        this.animator = messageContentItemAnimator;
        this.holder = vh;
        this.view = textView;
        this.postInfo = messageItemHolderInfo;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Log.log("MessageContentItemAnimator", ": animateChangeStatus: onAnimationStart: holder.adapterPosition=", this.holder.getAdapterPosition());
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        Log.log("MessageContentItemAnimator", ": animateChangeStatus: canceled");
        // After a cancel, the status must still show the final text and be fully visible, since
        // the fade that would have done this did not finish.
        this.view.setText(this.postInfo.text);
        this.view.setAlpha(1.0f);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Removal comes first so the finish check no longer counts this holder's change.
        this.animator.changeAnimations.remove(this.holder);
        this.animator.dispatchFinishedIfAllAnimationsEnded(this.holder);
    }
}
