/*
 * Hides the contact card backdrop once its animation ends; the shared animating flag is not
 * touched here.
 */
package aa.com.summit.beam.home;

import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class ContactCardShowListener extends AnimationListenerAdapter {
    private final HomeFragmentsViewsController home;

    ContactCardShowListener(HomeFragmentsViewsController viewController) {
        this.home = viewController;
    }

    @Override public void onAnimationEnd(Animation animation) {
        home.backgroundViewContactCard.setVisibility(View.GONE);
    }
}
