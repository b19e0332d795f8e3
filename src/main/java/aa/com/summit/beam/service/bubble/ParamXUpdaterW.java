/*
 * Moves the left bubble horizontally by writing each frame's animated Float, truncated to int,
 * into the controller's leftParams.x and laying out the view again. Because leftParams is shared,
 * other updaters see the change.
 */
package aa.com.summit.beam.service.bubble;

import android.animation.ValueAnimator;
import android.view.View;

class ParamXUpdaterW implements ValueAnimator.AnimatorUpdateListener
{

    final CallBugController manager;
    final View view;

    ParamXUpdaterW(CallBugController floatingbubblemanager, View view)
    {
        manager = floatingbubblemanager;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        float animatedX = ((Float)animation.getAnimatedValue()).floatValue();
        manager.leftParams.x = (int)animatedX;
        manager.windowManager.updateViewLayout(view, manager.leftParams);
    }
}
