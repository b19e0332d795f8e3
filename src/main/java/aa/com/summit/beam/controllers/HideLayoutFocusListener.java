/*
 * Hides the given layout when a view animation ends. If the soft keyboard is not showing, it then
 * opens the keyboard for the keypad controller's search field and has the controller recompute
 * keypad visibility. KeypadController.switchMode attaches it to the layout that slides out when
 * entering search mode.
 */
package aa.com.summit.beam.controllers;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

class HideLayoutFocusListener implements Animation.AnimationListener {

    final KeypadController owner;

    final RelativeLayout layout;

    HideLayoutFocusListener(KeypadController owner,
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
        // When the keyboard is already visible, only the layout is hidden and keypad visibility is
        // left as it was.
        if (!owner.keyboardHelper.isKeyboardVisible()) {
            owner.keyboardHelper.showKeyboard((Context) (owner.activity
                    .get()), (View) owner.searchField.get());
            owner.refreshKeyboardState();
        }
    }
}
