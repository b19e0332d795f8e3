/*
 * Follows a timestamp fade in either direction, chosen by isFadeIn. Cancel jumps the view to that
 * direction's final alpha. End removes the holder from changeAnimations and runs the finish check.
 */
package aa.com.summit.beam.viewhelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meldevo.utils.Log;

class MessageContentItemAnimatorTimestampFadeListener
extends AnimatorListenerAdapter {
    final MessageContentItemAnimator animator;
    final RecyclerView.ViewHolder holder;
    final boolean isFadeIn;
    final View view;

    MessageContentItemAnimatorTimestampFadeListener(MessageContentItemAnimator messageContentItemAnimator, RecyclerView.ViewHolder viewHolder, View view, boolean isFadeIn) {
        this.animator = messageContentItemAnimator;
        this.holder = viewHolder;
        this.view = view;
        this.isFadeIn = isFadeIn;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Log.log("MessageContentItemAnimator", ": animateChangeTimestampFade: onAnimationStart: holder.adapterPosition=", this.holder.getAdapterPosition());
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        Log.log("MessageContentItemAnimator", ": animateChangeTimestampFade: canceled");
        // For example, a cancelled fade-in goes straight to alpha 1 and a cancelled fade-out goes
        // straight to alpha 0.
        this.view.setAlpha(this.isFadeIn ? 1.0f : 0.0f);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Removal comes before the finish check so this holder's change is no longer counted as
        // running.
        this.animator.changeAnimations.remove(this.holder);
        this.animator.dispatchFinishedIfAllAnimationsEnded(this.holder);
    }
}
