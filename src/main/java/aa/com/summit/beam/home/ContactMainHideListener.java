/*
 * At the start of its animation it sets the shared animating flag and fades the background with
 * the shared fadeOut, without the visibility check GroupMembersHideListener makes. At the end it
 * hides the contact main pane, requests CONTACT_MAIN and then clears the flag.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class ContactMainHideListener extends AnimationListenerAdapter {
    private final HomeFragmentsViewsController home;

    ContactMainHideListener(HomeFragmentsViewsController viewController) {
        this.home = viewController;
    }

    @Override public void onAnimationStart(Animation animation) {
        home.animating = true;

        home.backgroundView.startAnimation(home.fadeOut);

    }

    @Override public void onAnimationEnd(Animation animation) {
        home.contactMainPane.setVisibility(View.GONE);

        home.fragmentStack.addFragmentAsync(ScreenType.CONTACT_MAIN.name(), true);
        home.animating = false;
    }
}
