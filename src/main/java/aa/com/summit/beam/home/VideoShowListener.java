/*
 * Sets the animating flag while its animation runs. At the end it clears the flag, hides the
 * full-screen pane and asynchronously requests VIDEO_INCALL, which SettingsManager places in the
 * dialer container.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class VideoShowListener  extends AnimationListenerAdapter {
    private final HomeFragmentsViewsController home;

    VideoShowListener(HomeFragmentsViewsController viewController) {
        this.home = viewController;
    }

    @Override public void onAnimationStart(Animation animation) {
        home.animating = true;
    }

    @Override public void onAnimationEnd(Animation animation) {
        home.animating = false;
        home.fullScreenPane.setVisibility(View.GONE);

        home.fragmentStack.addFragmentAsync(ScreenType.VIDEO_INCALL.name(), true);
    }
}
