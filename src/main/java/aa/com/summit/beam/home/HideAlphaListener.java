/*
 * Finishes the background fade started by BugHideListener by setting the background GONE, reaching
 * the controller through that listener's package-private home field.
 */
package aa.com.summit.beam.home;

import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class HideAlphaListener extends AnimationListenerAdapter {
    private final BugHideListener alphaHost;

    HideAlphaListener(BugHideListener alphaHost) {
        this.alphaHost = alphaHost;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        alphaHost.home.backgroundView.setVisibility(View.GONE);
    }
}
