/*
 * Tracks an animator that changes a message's indicator and status views. Cancel sets both views
 * to zero alpha. End removes the holder from changeAnimations, runs the finish check, then hides
 * both views. Since onAnimationEnd also follows a cancel, a cancelled run still ends with both
 * views transparent and gone.
 */
package aa.com.summit.beam.viewhelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meldevo.utils.Log;

class MessageContentItemAnimatorIndicatorChangeListener
extends AnimatorListenerAdapter {
    final MessageContentItemAnimator animator;
    final RecyclerView.ViewHolder holder;
    final View indicatorView;
    final View statusView;

    MessageContentItemAnimatorIndicatorChangeListener(MessageContentItemAnimator messageContentItemAnimator, RecyclerView.ViewHolder viewHolder, View indicatorView, View statusView) {
        this.animator = messageContentItemAnimator;
        this.holder = viewHolder;
        this.indicatorView = indicatorView;
        this.statusView = statusView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Log.log("MessageContentItemAnimator", ": animateChangeIndicator: onAnimationStart: holder.adapterPosition=", this.holder.getAdapterPosition());
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        Log.log("MessageContentItemAnimator", ": animateChangeIndicator: canceled");
        // Zero alpha matches the hidden state that onAnimationEnd sets right after, so a cancel
        // leaves neither view half-faded.
        this.indicatorView.setAlpha(0.0f);
        this.statusView.setAlpha(0.0f);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The holder is removed first so the finish check on the next line sees this change
        // animation as done; the views are hidden only after that check.
        this.animator.changeAnimations.remove(this.holder);
        this.animator.dispatchFinishedIfAllAnimationsEnded(this.holder);
        // GONE: the views also stop taking layout space, not just stop being drawn.
        this.indicatorView.setVisibility(View.GONE);
        this.statusView.setVisibility(View.GONE);
    }
}
