/*
 * Animation listener that marks the owner as animating while it runs, then hides a view chosen by
 * the caller and removes the CALL_BUG_INTERMEDIATE fragment when it ends.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class BugHideViewListener extends AnimationListenerAdapter {

    final HomeFragmentsViewsController owner;
    final View target;

    BugHideViewListener(HomeFragmentsViewsController owner, View target) {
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
        // removeFragment does nothing when no fragment holds this tag; otherwise it removes the
        // fragment and pops its back stack entries.
        owner.fragmentStack.removeFragment(ScreenType.CALL_BUG_INTERMEDIATE.name(), true);
    }
}
