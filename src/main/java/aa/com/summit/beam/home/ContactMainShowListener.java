/*
 * Sets the shared background view GONE when its animation ends; the animating flag is left alone.
 */
package aa.com.summit.beam.home;

import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class ContactMainShowListener   extends AnimationListenerAdapter {
    private final HomeFragmentsViewsController home;

    ContactMainShowListener(HomeFragmentsViewsController viewController) {
        this.home = viewController;
    }

    @Override public void onAnimationEnd(Animation animation) {
        home.backgroundView.setVisibility(View.GONE);
    }
}
