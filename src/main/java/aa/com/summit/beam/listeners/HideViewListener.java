/*
 * Sets its view to GONE when a fade-out ends, so the transparent view no longer takes layout space
 * or receives touches.
 */
package aa.com.summit.beam.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class  HideViewListener extends AnimatorListenerAdapter {
    final View view;
    final LineDragListener owner;

    HideViewListener(LineDragListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
    }
}
