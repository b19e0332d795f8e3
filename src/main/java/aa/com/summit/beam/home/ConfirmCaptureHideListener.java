/*
 * Keeps the shared animating flag set while its animation runs, then hides the capture attachment
 * pane and asynchronously requests the confirm-capture screen, whose tag SettingsManager places in
 * the confirm capture container.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class ConfirmCaptureHideListener  extends AnimationListenerAdapter {
    private final HomeFragmentsViewsController home;

    ConfirmCaptureHideListener(HomeFragmentsViewsController viewController) {
        this.home = viewController;
    }

    @Override public void onAnimationStart(Animation animation) {
        home.animating = true;
    }

    @Override public void onAnimationEnd(Animation animation) {
        home.animating = false;
        home.captureAttachmentPane.setVisibility(View.GONE);

        home.fragmentStack.addFragmentAsync(ScreenType.CONFIRM_CAPTURE_ATTACHMENT.name(), true);
    }
}
