/*
 * Animation listener for the splash screen's entry: when the background animation ends, it makes
 * the panel visible and starts its slide-in from the top.
 */
package aa.com.summit.beam.home;

import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class ShowPanelAnimListener extends AnimationListenerAdapter {

    final SplashScreen owner;

    ShowPanelAnimListener(SplashScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.panelView.setVisibility(View.VISIBLE);
        owner.panelView.startAnimation(owner.slideInFromTop);
    }
}
