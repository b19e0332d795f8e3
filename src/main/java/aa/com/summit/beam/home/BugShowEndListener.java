/*
 * Does the same start and end work as BugHideListener, but for a view Animation rather than an
 * Animator, and without fading the background. At the start it marks the controller as animating
 * and slides the top banner in when the call status bar and full-screen pane are both visible. At
 * the end it clears the flag, raises the full-screen pane, hides the vertical detail pane and
 * requests the contact picker, then the keypad.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class BugShowEndListener extends AnimationListenerAdapter {
    private final HomeFragmentsViewsController home;

    BugShowEndListener(HomeFragmentsViewsController viewController) {
        this.home = viewController;
    }

    @Override public void onAnimationStart(Animation animation) {
        home.animating = true;
        if(home.callStatusBar.getVisibility() == View.VISIBLE && home.fullScreenPane.getVisibility() == View.VISIBLE){
            home.slideInFromTop.setAnimationListener(null);
            home.topBannerView.startAnimation(home.slideInFromTop);
        }
    }

    @Override public void onAnimationEnd(Animation animation) {
        home.animating = false;
        home.fullScreenPane.bringToFront();
        home.detailPaneVertical.setVisibility(View.GONE);

        home.fragmentStack.addFragmentAsync(ScreenType.CONTACT_PICKER.name(), true);
        home.fragmentStack.addFragmentAsync(ScreenType.KEYPAD.name(), true);
    }

}
