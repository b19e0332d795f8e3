/*
 * Clears isTranslating on the owning LineDragListener when the catch-up move from moveView ends or
 * is cancelled, so updateIntersection can resume moving the view.
 */
package aa.com.summit.beam.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class DragEndListener extends AnimatorListenerAdapter {
    final LineDragListener owner;

    DragEndListener(LineDragListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.isTranslating = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        owner.isTranslating = false;
    }
}
