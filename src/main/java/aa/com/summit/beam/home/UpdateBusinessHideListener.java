/*
 * Animation listener that marks the owner as animating while it runs, then hides the owner's
 * updateBusinessPane and removes the UPDATE_BUSINESS_CONTACT fragment when it ends.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class UpdateBusinessHideListener extends AnimationListenerAdapter {

    final HomeFragmentsViewsController owner;

    UpdateBusinessHideListener(HomeFragmentsViewsController owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        owner.animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.animating = false;
        owner.updateBusinessPane.setVisibility(View.GONE);
        // The true flag also pops that tag's back stack entries, so back navigation does not
        // return to the closed screen.
        owner.fragmentStack.removeFragment(ScreenType.UPDATE_BUSINESS_CONTACT.name(), true);
    }
}
