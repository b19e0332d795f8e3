package aa.com.summit.beam.controllers;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * Makes the target layout visible as its slide-in begins, so it is on screen for the whole
 * animation.
 */
class ShowLayoutListener implements Animation.AnimationListener {

    final KeypadController owner;
    final RelativeLayout layout;

    ShowLayoutListener(KeypadController owner,
                       RelativeLayout layout) {
        this.owner = owner;
        this.layout = layout;
    }

    // Called when the animation starts
    @Override
    public void onAnimationStart(Animation animation) {

        layout.setVisibility(View.VISIBLE);
    }

    // Called when the animation is repeating
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    // Called when the Animation reaches the end
    @Override
    public void onAnimationEnd(Animation animation) {
    }

}
