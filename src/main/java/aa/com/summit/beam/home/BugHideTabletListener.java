/*
 * Animation listener that marks the owner as animating while it runs, then hides the owner's
 * bargeRetrievePane and removes the CALL_BUG_INTERMEDIATE fragment when it ends.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class BugHideTabletListener extends AnimationListenerAdapter {

    final HomeFragmentsViewsController owner;

    BugHideTabletListener(HomeFragmentsViewsController owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        owner.animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.animating = false;
        owner.bargeRetrievePane.setVisibility(View.GONE);
        // Passing true also pops the back stack entries named with this tag, so going back does
        // not return to the removed screen.
        owner.fragmentStack.removeFragment(ScreenType.CALL_BUG_INTERMEDIATE.name(), true);
    }
}
