/*
 * Reacts to a property animation on the home screen. At its start it marks the shared controller
 * as animating and slides the top banner in when both the call status bar and the full-screen pane
 * show. It also fades out the background if it is visible. At its end it clears the flag, raises
 * the full-screen pane, hides the vertical detail pane and requests the contact picker and then
 * the keypad screen.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;

import android.animation.Animator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

class BugHideListener implements Animator.AnimatorListener {
    /**
     * Package-private so that HideAlphaListener can reach the controller through this listener.
     */
    final HomeFragmentsViewsController home;

    BugHideListener(HomeFragmentsViewsController viewController) {
        home = viewController;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        home.animating = true;
        if(home.callStatusBar.getVisibility() == View.VISIBLE && home.fullScreenPane.getVisibility() == View.VISIBLE){
            // The shared slideInFromTop animation may carry a listener set elsewhere, so it is
            // cleared here to keep those callbacks from firing for this banner slide.
            home.slideInFromTop.setAnimationListener(null);
            home.topBannerView.startAnimation(home.slideInFromTop);
        }
        if(home.backgroundView.getVisibility() == View.VISIBLE){
            AlphaAnimation backgroundAnimation = new AlphaAnimation(1.0f, 0.0f);
            backgroundAnimation.setDuration(500);
            backgroundAnimation.setInterpolator(new DecelerateInterpolator());
            // An alpha animation alone leaves the view's visibility unchanged, so
            // HideAlphaListener sets the background GONE when the fade ends; without it the view
            // would show fully opaque again afterwards.
            backgroundAnimation.setAnimationListener(new HideAlphaListener(this));
            home.backgroundView.startAnimation(backgroundAnimation);
        }
    }

    @Override public void onAnimationRepeat(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {
        home.animating = false;
        home.fullScreenPane.bringToFront();
        home.detailPaneVertical.setVisibility(View.GONE);

        home.fragmentStack.addFragmentAsync(ScreenType.CONTACT_PICKER.name(), true);
        home.fragmentStack.addFragmentAsync(ScreenType.KEYPAD.name(), true);
    }

    @Override public void onAnimationCancel(Animator animation) {}

}
