/*
 * Chains two animations: when the return move from LineMergeRunnable ends, it starts the stored
 * body fade-in and raises that body above its siblings. The start callback does nothing.
 */
package aa.com.summit.beam.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

class SetStartListener extends AnimatorListenerAdapter{
    final AnimatorSet set;
    final View targetView;
    final LineMergeRunnable parent;


    SetStartListener(LineMergeRunnable parent, AnimatorSet set, View view) {
        this.parent = parent;
        this.set = set;
        this.targetView = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        set.start();
        targetView.bringToFront();
    }
}
