/*
 * Sets a status TextView to the post-layout text when the animator it listens to ends.
 */
package aa.com.summit.beam.viewhelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

class MessageContentItemAnimatorStatusTextSwap
extends AnimatorListenerAdapter {
    final MessageContentItemAnimator animator;
    final MessageContentItemAnimator.MessageItemHolderInfo postInfo;
    final TextView view;

    MessageContentItemAnimatorStatusTextSwap(MessageContentItemAnimator messageContentItemAnimator, TextView textView, MessageContentItemAnimator.MessageItemHolderInfo messageItemHolderInfo) {
        this.animator = messageContentItemAnimator;
        this.view = textView;
        this.postInfo = messageItemHolderInfo;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // This also runs after a cancel, so the status text always ends as postInfo.text.
        this.view.setText(this.postInfo.text);
    }
}
