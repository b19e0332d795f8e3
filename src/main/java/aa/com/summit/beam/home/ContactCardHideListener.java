/*
 * While its animation runs, the shared animating flag is set and the contact card backdrop, if
 * visible, fades with the shared fadeOut animation. At the end the contact card pane is hidden and
 * the CONTACT_CARD screen is requested. Only after that request is the flag cleared.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class ContactCardHideListener extends AnimationListenerAdapter {
    private final HomeFragmentsViewsController home;

    ContactCardHideListener(HomeFragmentsViewsController viewController) {
        this.home = viewController;
    }

    @Override public void onAnimationStart(Animation animation) {
        home.animating = true;
        if(home.backgroundViewContactCard.getVisibility() == View.VISIBLE){
            home.backgroundViewContactCard.startAnimation(home.fadeOut);
        }
    }

    @Override public void onAnimationEnd(Animation animation) {
        home.contactCardPane.setVisibility(View.GONE);

        home.fragmentStack.addFragmentAsync(ScreenType.CONTACT_CARD.name(), true);
        home.animating = false;
    }
}
