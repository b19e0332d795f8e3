package aa.com.summit.beam.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Makes the caller highlight visible when its delayed fade-in starts, so it fades in from
 * transparent instead of staying hidden.
 */
class HighlightFadeListener extends AnimatorListenerAdapter {

    final DialerInCallController controller;
    final RelativeLayout highlightLayout;

    HighlightFadeListener(DialerInCallController controller, RelativeLayout highlightLayout) {
        this.controller = controller;
        this.highlightLayout = highlightLayout;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Made visible at the start of the fade rather than before it, so the view only appears
        // once the delayed fade-in begins.
        highlightLayout.setVisibility(View.VISIBLE);
    }
}
