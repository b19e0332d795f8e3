/*
 * Brackets the merge-preview enlarge from updateIntersection. On start it sets isMergeAnimating,
 * which blocks a repeat enlarge and stops ShrinkAnimationListener from restoring the status text,
 * and it raises the primary row. On end it clears the flag and may fade in the drop prompt.
 */
package aa.com.summit.beam.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.LinearLayout;

import com.pelvatix.v4b.R;

class MergeAnimationListener extends AnimatorListenerAdapter {
    final LineDragListener owner;

    MergeAnimationListener(LineDragListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.isMergeAnimating = true;
        owner.primaryRow.bringToFront();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.isMergeAnimating = false;
        if (owner.isMergeEnabled) {
            owner.hintText.setText(R.string.dialer_incall_drop_to_merge);
            // The cast requires hintText's parent to be a LinearLayout.
            LinearLayout parentView = (LinearLayout) owner.hintText.getParent();
            owner.fadeIn(parentView);
        }
    }
}
