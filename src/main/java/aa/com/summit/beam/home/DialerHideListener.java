/*
 * Animation listener that marks the owner as animating while it runs, then hides a view chosen by
 * the caller and removes the DIALER_INCALL fragment when it ends.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class DialerHideListener extends AnimationListenerAdapter {

    final HomeFragmentsViewsController owner;
    final View target;

    DialerHideListener(HomeFragmentsViewsController owner, View target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        owner.animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.animating = false;
        target.setVisibility(View.GONE);
        // The true flag pops back stack entries named DIALER_INCALL as well, so back navigation
        // cannot return to the in-call dialer.
        owner.fragmentStack.removeFragment(ScreenType.DIALER_INCALL.name(), true);
    }
}
