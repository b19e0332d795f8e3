/*
 * Brackets the shrink from animateShrink. On start it sets isUnmergeAnimating, which stops another
 * shrink from starting, and raises the primary row. On end it restores the status text saved at
 * touch-down unless a merge enlarge is running, then clears the flag. If merging is enabled, it
 * also fades the hint's parent back in with the drag prompt.
 */
package aa.com.summit.beam.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.LinearLayout;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

class ShrinkAnimationListener extends AnimatorListenerAdapter {
    final LineDragListener owner;

    ShrinkAnimationListener(LineDragListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Log.log("LineDragListener: toggleViewIntersect: false:");

        owner.isUnmergeAnimating = true;
        owner.primaryRow.bringToFront();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (! owner.isMergeAnimating) {
            owner.statusText.setText(owner.originalText);
        }
        owner.isUnmergeAnimating = false;
        if (owner.isMergeEnabled) {
            owner.hintText.setText(R.string.dialer_incall_drag_to_merge);
            LinearLayout parentView = (LinearLayout) owner.hintText.getParent();
            owner.fadeIn(parentView);
        }
    }
}
