/*
 * Marks the shared controller as animating for the length of its animation. At the end it clears
 * the flag first, hides the full-screen dialog pane and asynchronously requests the DIALOG screen,
 * which SettingsManager places in the dialog container.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class DialogShowListener extends AnimationListenerAdapter {
    private final HomeFragmentsViewsController home;

    DialogShowListener(HomeFragmentsViewsController viewController) {
        this.home = viewController;
    }

    @Override public void onAnimationStart(Animation animation) {
        home.animating = true;
    }

    @Override public void onAnimationEnd(Animation animation) {
        home.animating = false;
        home.fullScreenDialogPane.setVisibility(View.GONE);

        home.fragmentStack.addFragmentAsync(ScreenType.DIALOG.name(), true);
    }
}
