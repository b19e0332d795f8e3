/*
 * Keeps the item animator's bookkeeping in step with a header-change animation on a
 * HeaderViewHolder2. Start only logs the adapter position. Cancel snaps the header to the
 * post-layout text at full opacity. End drops the holder from the shared changeAnimations map and
 * then runs the animator's finish check for that holder.
 */
package aa.com.summit.beam.viewhelper;

import aa.com.summit.beam.adapter.HeaderViewHolder2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

import com.meldevo.utils.Log;

class MessageContentItemAnimatorHeaderChangeListener
extends AnimatorListenerAdapter {
    final MessageContentItemAnimator animator;
    final HeaderViewHolder2 holder;
    final MessageContentItemAnimator.MessageItemHolderInfo postInfo;
    final TextView textView;

    MessageContentItemAnimatorHeaderChangeListener(MessageContentItemAnimator messageContentItemAnimator, HeaderViewHolder2 vh, TextView textView, MessageContentItemAnimator.MessageItemHolderInfo messageItemHolderInfo) {
        this.animator = messageContentItemAnimator;
        this.holder = vh;
        this.textView = textView;
        this.postInfo = messageItemHolderInfo;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Log.log("MessageContentItemAnimator", ": animateChangeHeader: onAnimationStart: holder.adapterPosition=", this.holder.getAdapterPosition());
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        Log.log("MessageContentItemAnimator", ": animateChangeHeader: canceled");
        // Android animators call onAnimationEnd after onAnimationCancel, so the map cleanup below
        // still runs after a cancel; this step only fixes what is shown.
        this.textView.setText(this.postInfo.text);
        this.textView.setAlpha(1.0f);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The entry is removed before the finish check runs, so the check sees the map without
        // this animation.
        this.animator.changeAnimations.remove(this.holder);
        this.animator.dispatchFinishedIfAllAnimationsEnded(this.holder);
    }
}
