package aa.com.summit.beam.service.bubble;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Puts the view in layout as its show animation starts, so the fade is seen, and drops the view's
 * showing tag once it ends so the next hide or show runs.
 */
class ShowAnimListener extends AnimatorListenerAdapter {

    final CallBugController manager;
    final View view;

    ShowAnimListener(CallBugController manager, View view) {
        this.manager = manager;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Animator also calls onAnimationEnd after a cancel, so the tag is cleared even when the
        // show is cut short.
        view.setTag(null);
    }
}
