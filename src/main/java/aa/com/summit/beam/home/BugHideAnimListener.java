/*
 * Animation listener that hides the owning controller's background view once the animation it is
 * attached to ends, and changes no other owner state.
 */
package aa.com.summit.beam.home;

import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class BugHideAnimListener extends AnimationListenerAdapter {

    final HomeFragmentsViewsController owner;

    BugHideAnimListener(HomeFragmentsViewsController owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.backgroundView.setVisibility(View.GONE);
    }
}
