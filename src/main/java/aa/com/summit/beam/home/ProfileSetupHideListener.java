/*
 * Sets the animating flag at the start of its animation. At the end it hides the full-screen pane,
 * requests PROFILE_SETUP (which SettingsManager puts in the dialer container) and clears the flag
 * last.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class ProfileSetupHideListener extends AnimationListenerAdapter {
    private final HomeFragmentsViewsController home;

    ProfileSetupHideListener(HomeFragmentsViewsController viewController) {
        this.home = viewController;
    }

    @Override public void onAnimationStart(Animation animation) {
        home.animating = true;
    }

    @Override public void onAnimationEnd(Animation animation) {
        home.fullScreenPane.setVisibility(View.GONE);
        home.fragmentStack.addFragmentAsync(ScreenType.PROFILE_SETUP.name(), true);
        home.animating = false;
    }
}
