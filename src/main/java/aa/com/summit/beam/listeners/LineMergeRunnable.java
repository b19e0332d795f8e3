/*
 * Runs after animateDropScale's delay to return the dragged zone to its layout position and reveal
 * the touched line's body. It first cancels any running activeAnimator. It then records
 * targetLayout as lastTarget, so touching that zone again can cancel this return, and starts a 500
 * ms overshooting move. SetStartListener waits for the move to end before fading the body in over
 * 200 ms.
 */
package aa.com.summit.beam.listeners;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

class LineMergeRunnable implements Runnable {
    final View targetView;

    final LineDragListener owner;

    LineMergeRunnable(LineDragListener owner, View targetView) {
        this.owner = owner;
        this.targetView = targetView;
    }

    @Override
    public void run() {
        // Setting X and Y to the layout left and top brings the translation from the drag back to
        // zero.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(targetView, View.X, targetView.getLeft());
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(targetView, View.Y , targetView.getTop());
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(owner.alphaTarget, View.ALPHA, 1.0f);

        final AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(animatorAlpha);

        if (owner.activeAnimator != null) {
            owner.activeAnimator.cancel();
        }
        owner.lastTarget = owner.targetLayout;
        owner.activeAnimator = new AnimatorSet();
        owner.activeAnimator.setDuration(500);
        owner.activeAnimator.setInterpolator(new OvershootInterpolator(1.0f));
        owner.activeAnimator.playTogether(animatorX, animatorY);
        // Captured now so the listener raises the same body the fade targets, even if a new touch
        // changes alphaTarget first.
        final View alphaView = owner.alphaTarget;
        owner.activeAnimator.addListener(new SetStartListener(this,set,alphaView));
        owner.activeAnimator.start();
    }
}
