/*
 * Slides the top bubble sideways. Each frame's animated Float is truncated to int, stored in the
 * shared topParams.x and applied to the view; a non-Float animator would fail the cast.
 */
package aa.com.summit.beam.service.bubble;

import android.animation.ValueAnimator;
import android.view.View;

class ParamXUpdaterV implements ValueAnimator.AnimatorUpdateListener
{

    final CallBugController manager;
    final View view;

    ParamXUpdaterV(CallBugController cbManager, View view)
    {
        manager = cbManager;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        float animatedX = ((Float)animation.getAnimatedValue()).floatValue();
        manager.topParams.x = (int)animatedX;
        manager.windowManager.updateViewLayout(view, manager.topParams);
    }
}
