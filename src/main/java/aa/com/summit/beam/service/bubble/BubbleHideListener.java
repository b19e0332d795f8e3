/*
 * Hides a view when its animation finishes: onAnimationEnd sets the view GONE and clears its tag.
 * Animator.cancel also calls onAnimationEnd, so a cancelled hide still leaves the view hidden. The
 * other callbacks do nothing.
 */
package aa.com.summit.beam.service.bubble;

import android.animation.Animator;
import android.view.View;

class BubbleHideListener implements Animator.AnimatorListener {

    final CallBugController manager;
    final View view;

    BubbleHideListener(CallBugController floatingbubblemanager, View view)
    {
        manager = floatingbubblemanager;
        this.view = view;
    }

    public void onAnimationCancel(Animator animator)
    {
    }

    public void onAnimationEnd(Animator animator)
    {
        view.setVisibility(View.GONE);
        view.setTag(null);
    }

    public void onAnimationRepeat(Animator animator)
    {
    }

    public void onAnimationStart(Animator animator)
    {
    }
}
