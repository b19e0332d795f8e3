/*
 * Follows a move animation that shifts a holder's view by translation. End removes the holder from
 * the shared moveAnimations map and runs the finish check. Cancel zeroes both translations so the
 * view sits at its laid-out position.
 */
package aa.com.summit.beam.viewhelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meldevo.utils.Log;

class MessageContentItemAnimatorMoveListener
extends AnimatorListenerAdapter {
    final MessageContentItemAnimator animator;
    final RecyclerView.ViewHolder holder;
    final View view;

    MessageContentItemAnimatorMoveListener(MessageContentItemAnimator messageContentItemAnimator, RecyclerView.ViewHolder viewHolder, View view) {
        this.animator = messageContentItemAnimator;
        this.holder = viewHolder;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Log.log("MessageContentItemAnimator", ": animateMove: onAnimationStart: holder.adapterPosition=", this.holder.getAdapterPosition());
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        Log.log("MessageContentItemAnimator", ": animateMove: canceled");
        // Both axes go back to 0 because a move may use either one; the view then shows at its new
        // layout spot with no offset left over.
        this.view.setTranslationX(0.0f);
        this.view.setTranslationY(0.0f);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Removal comes before the finish check so the check no longer counts this holder's move.
        this.animator.moveAnimations.remove(this.holder);
        this.animator.dispatchFinishedIfAllAnimationsEnded(this.holder);
    }
}
