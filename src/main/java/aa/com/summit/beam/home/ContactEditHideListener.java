/*
 * Sets the shared animating flag when its animation starts. When it ends, it hides the contact
 * edit pane and requests the CONTACT_EDIT screen asynchronously. It then clears the flag, so the
 * flag is still set while the request is made.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class ContactEditHideListener extends AnimationListenerAdapter {
    private final HomeFragmentsViewsController home;

    ContactEditHideListener(HomeFragmentsViewsController viewController) {
        this.home = viewController;
    }

    @Override public void onAnimationStart(Animation animation) {
        home.animating = true;
    }

    @Override public void onAnimationEnd(Animation animation) {
        home.contactEditPane.setVisibility(View.GONE);

        home.fragmentStack.addFragmentAsync(ScreenType.CONTACT_EDIT.name(), true);
        home.animating = false;
    }
}
