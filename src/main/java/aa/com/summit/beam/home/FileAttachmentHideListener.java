/*
 * Sets the animating flag at the start of its animation. At the end it clears the flag, hides the
 * file attachment pane and requests FILE_ATTACHMENT, for which SettingsManager builds a fragment
 * chosen by an attachment type argument.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class FileAttachmentHideListener  extends AnimationListenerAdapter {
    private final HomeFragmentsViewsController home;

    FileAttachmentHideListener(HomeFragmentsViewsController viewController) {
        this.home = viewController;
    }

    @Override public void onAnimationStart(Animation animation) {
        home.animating = true;
    }

    @Override public void onAnimationEnd(Animation animation) {
        home.animating = false;
        home.fileAttachmentPane.setVisibility(View.GONE);

        home.fragmentStack.addFragmentAsync(ScreenType.FILE_ATTACHMENT.name(), true);
    }
}
