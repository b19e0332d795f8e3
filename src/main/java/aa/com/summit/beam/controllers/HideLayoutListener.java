package aa.com.summit.beam.controllers;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * Hides the layout only after its slide-out finishes, then lets the keypad track the current
 * keyboard visibility.
 */
class HideLayoutListener implements Animation.AnimationListener {

    final KeypadController owner;

    final RelativeLayout layout;

    HideLayoutListener(KeypadController owner,
                       RelativeLayout layout) {
        this.owner = owner;
        this.layout = layout;
    }

    // Called when the animation starts
    @Override
    public void onAnimationStart(Animation animation) {

    }

    // Called when the animation is repeating
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    // Called when the Animation reaches the end
    @Override
    public void onAnimationEnd(Animation animation) {
        layout.setVisibility(View.GONE);
        owner.refreshKeyboardState();
    }
}
