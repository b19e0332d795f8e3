/*
 * Holds isMovingToTop and isTranslating true while the snap from animateSnapToLayout runs. No
 * second snap can start, and updateIntersection stops moving the view by hand until the snap ends.
 */
package aa.com.summit.beam.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ViewOnTopListener extends AnimatorListenerAdapter {
    final LineDragListener owner;

    ViewOnTopListener(LineDragListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.isMovingToTop = true;
        owner.isTranslating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.isMovingToTop = false;
        owner.isTranslating = false;
    }
}
