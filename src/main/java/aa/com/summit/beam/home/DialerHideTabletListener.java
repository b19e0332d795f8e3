/*
 * Animation listener that starts the owner's background fade-out when it begins, then hides the
 * topPane and removes the DIALER_INCALL fragment when it ends.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class DialerHideTabletListener extends AnimationListenerAdapter {
    final HomeFragmentsViewsController owner;

    DialerHideTabletListener(HomeFragmentsViewsController owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        owner.animating = true;
        // The background fade starts together with this animation rather than after it, so the two
        // run side by side.
        owner.backgroundView.startAnimation(owner.fadeOut);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.animating = false;
        owner.topPane.setVisibility(View.GONE);
        owner.fragmentStack.removeFragment(ScreenType.DIALER_INCALL.name(), true);
    }
}
