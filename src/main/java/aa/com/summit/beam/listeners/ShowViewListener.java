/*
 * Makes its view VISIBLE as a fade-in starts, so a view left GONE by HideViewListener is laid out
 * and seen while its alpha rises from 0.
 */
package aa.com.summit.beam.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ShowViewListener extends AnimatorListenerAdapter {
    final View view;
    final LineDragListener owner;

    ShowViewListener(LineDragListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }
    @Override
    public void onAnimationStart(Animator animation) {
        view.setVisibility(View.VISIBLE);
    }
}
