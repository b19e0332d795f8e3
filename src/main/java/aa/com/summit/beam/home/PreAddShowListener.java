/*
 * Animation listener that marks the owner as animating while it runs, then hides the owner's
 * fullScreenPane and removes the DIALER_INCALL fragment when it ends.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class PreAddShowListener extends AnimationListenerAdapter {
    final HomeFragmentsViewsController owner;

    PreAddShowListener(HomeFragmentsViewsController owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        owner.animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.animating = false;
        owner.fullScreenPane.setVisibility(View.GONE);
        // The true flag also pops the DIALER_INCALL back stack entries, so back navigation cannot
        // reach the removed dialer.
        owner.fragmentStack.removeFragment(ScreenType.DIALER_INCALL.name(), true);
    }
}
