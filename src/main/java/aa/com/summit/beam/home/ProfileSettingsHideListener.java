/*
 * At the start it sets the animating flag and fades the background with the shared fadeOut,
 * whether or not the background is visible. At the end it hides the profile settings pane,
 * requests PROFILE_SETTINGS and clears the flag last.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class ProfileSettingsHideListener extends AnimationListenerAdapter {
    private final HomeFragmentsViewsController home;

    ProfileSettingsHideListener(HomeFragmentsViewsController viewController) {
        this.home = viewController;
    }

    @Override public void onAnimationStart(Animation animation) {
        home.animating = true;
        home.backgroundView.startAnimation(home.fadeOut);
    }

    @Override public void onAnimationEnd(Animation animation) {
        home.profileSettingsPane.setVisibility(View.GONE);
        home.fragmentStack.addFragmentAsync(ScreenType.PROFILE_SETTINGS.name(), true);
        home.animating = false;
    }
}
