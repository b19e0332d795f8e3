package aa.com.summit.beam.service.bubble;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Once a show animation ends, drops the view's showing tag so the next hide or show runs.
 */
class ShowAnimListener extends AnimatorListenerAdapter {

    final CallBugController manager;
    final View view;

    ShowAnimListener(CallBugController manager, View view) {
        this.manager = manager;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        view.setTag(null);
    }
}
