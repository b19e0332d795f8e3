package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the barge pane and then requests the call bug screen.
 */
class BugShowListener extends AnimationListenerAdapter {
    private final HomeFragmentsViewsController home;

    BugShowListener(HomeFragmentsViewsController viewController) {
        this.home = viewController;
    }

    @Override public void onAnimationStart(Animation animation) {
        home.animating = true;
        // The background fade starts with this animation, so the two run together.
        home.backgroundView.startAnimation(home.fadeOut);
    }

    @Override public void onAnimationEnd(Animation animation) {
        home.animating = false;

        home.bargeRetrievePane.setVisibility(View.GONE);

        // Requested only after the barge pane is GONE.
        home.fragmentStack.addFragmentAsync(ScreenType.CALL_BUG_INTERMEDIATE.name(), true);
    }

}
