/*
 * Sets a header TextView to the post-layout text when the animator it listens to ends.
 */
package aa.com.summit.beam.viewhelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

class MessageContentItemAnimatorHeaderTextSwap
extends AnimatorListenerAdapter {
    final MessageContentItemAnimator animator;
    final MessageContentItemAnimator.MessageItemHolderInfo postInfo;
    final TextView textView;

    MessageContentItemAnimatorHeaderTextSwap(MessageContentItemAnimator messageContentItemAnimator, TextView textView, MessageContentItemAnimator.MessageItemHolderInfo messageItemHolderInfo) {
        this.animator = messageContentItemAnimator;
        this.textView = textView;
        this.postInfo = messageItemHolderInfo;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // This also runs after a cancel, because onAnimationEnd follows onAnimationCancel, so the
        // header always ends showing postInfo.text.
        this.textView.setText(this.postInfo.text);
    }
}
