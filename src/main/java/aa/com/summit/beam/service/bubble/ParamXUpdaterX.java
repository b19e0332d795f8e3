/*
 * Does the same frame-by-frame horizontal move for the right bubble: the animated Float is
 * truncated into the controller's rightParams.x, then pushed to the window manager for the view.
 */
package aa.com.summit.beam.service.bubble;

import android.animation.ValueAnimator;
import android.view.View;

class ParamXUpdaterX
        implements ValueAnimator.AnimatorUpdateListener
{

    final CallBugController manager;
    final View view;

    ParamXUpdaterX(CallBugController cbManager, View view)
    {
        manager = cbManager;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        float animatedX = ((Float)animation.getAnimatedValue()).floatValue();
        manager.rightParams.x = (int)animatedX;
        manager.windowManager.updateViewLayout(view, manager.rightParams);
    }
}
