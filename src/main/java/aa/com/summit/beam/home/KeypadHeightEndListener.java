/*
 * Animator listener for the keypad height change on the owner's detail pane. At start it zeroes
 * the shared layout params' height so the weight decides the size. At the end it fades the owner's
 * anchor view back in and starts the contact grid fade.
 */
package aa.com.summit.beam.home;

import aa.com.summit.beam.controllers.ContactPickerController;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

class KeypadHeightEndListener implements Animator.AnimatorListener {

    final HomeFragmentsViewsController owner;
    final LinearLayout.LayoutParams layoutParams;

    KeypadHeightEndListener(HomeFragmentsViewsController owner, LinearLayout.LayoutParams params) {
        this.owner = owner;
        this.layoutParams = params;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // A zero height leaves the view's LinearLayout weight to set its size along the layout
        // axis.
        layoutParams.height = 0;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // When anchorView yields null, the end of the animation does nothing.
        if (owner.anchorView.get() != null) {
            Context localActivity = (Context) owner.activityRef.get();
            Animation inAnimation = AnimationUtils.loadAnimation(localActivity, android.R.anim.fade_in);
            // The anchor fades in over 200 ms while ContactPickerController fades its grid with
            // the argument 100.
            inAnimation.setDuration(200);
            ((View) owner.anchorView.get()).setVisibility(View.VISIBLE);
            ((View) owner.anchorView.get()).startAnimation(inAnimation);
            ContactPickerController.getInstance().fadeInGrid(100);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
