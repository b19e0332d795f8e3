/*
 * Ends the hide animation of the pre-add-to-contact pane: while it runs the home controller is
 * marked as animating, and at its end the pane leaves the layout and that screen's fragment is
 * removed along with its back-stack entry.
 */
package aa.com.summit.beam.home;

import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;
import com.meldevo.beam.utils.ScreenType;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the pre-add-to-contact pane once its exit animation finishes, then hides that screen.
 */
class PreAddHideListener extends AnimationListenerAdapter {
    final HomeFragmentsViewsController owner;

    PreAddHideListener(HomeFragmentsViewsController owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        owner.animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.animating = false;
        owner.preAddContactPane.setVisibility(View.GONE);
        owner.fragmentStack.removeFragment(ScreenType.PRE_ADD_TO_CONTACT.name(), true);
    }
}
