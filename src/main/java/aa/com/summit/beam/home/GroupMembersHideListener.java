/*
 * When its animation starts, it sets the shared animating flag and, only if the background is
 * visible, fades it with the shared fadeOut. When it ends, it hides the group members pane,
 * requests GROUP_MESSAGE_MEMBERS and then clears the flag.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class GroupMembersHideListener extends AnimationListenerAdapter {
    private final HomeFragmentsViewsController home;

    GroupMembersHideListener(HomeFragmentsViewsController viewController) {
        this.home = viewController;
    }

    @Override public void onAnimationStart(Animation animation) {
        home.animating = true;
        if(home.backgroundView.getVisibility() == View.VISIBLE){
            home.backgroundView.startAnimation(home.fadeOut);
        }
    }

    @Override public void onAnimationEnd(Animation animation) {
        home.groupMembersPane.setVisibility(View.GONE);

        home.fragmentStack.addFragmentAsync(ScreenType.GROUP_MESSAGE_MEMBERS.name(), true);
        home.animating = false;
    }
}
