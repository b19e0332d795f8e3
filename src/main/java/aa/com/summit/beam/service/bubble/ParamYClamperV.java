/*
 * Moves the top bubble vertically while keeping topParams.y between the controller's topEdgeY and
 * bottomEdgeY, and applies the result each frame.
 */
package aa.com.summit.beam.service.bubble;

import android.animation.ValueAnimator;
import android.view.View;

class ParamYClamperV implements ValueAnimator.AnimatorUpdateListener
{

    final CallBugController manager;
    final View view;

    ParamYClamperV(CallBugController cbManager, View view)
    {
        manager = cbManager;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        float animatedY = ((Float)animation.getAnimatedValue()).floatValue();
        // Example with topEdgeY 0 and bottomEdgeY 1000: -40 gives 0, 1200 gives 1000, and 500.7 is
        // truncated to 500.
        if(animatedY < manager.topEdgeY)
        {
            manager.topParams.y = (int)manager.topEdgeY;
            manager.windowManager.updateViewLayout(view, manager.topParams);
            return;
        }
        // A value exactly on an edge falls through to the last branch and gets the same result.
        if(animatedY > manager.bottomEdgeY)
        {
            manager.topParams.y = (int)manager.bottomEdgeY;
            manager.windowManager.updateViewLayout(view, manager.topParams);
            return;
        } else
        {
            manager.topParams.y = (int)animatedY;
            manager.windowManager.updateViewLayout(view, manager.topParams);
            return;
        }
    }
}
