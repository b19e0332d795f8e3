/*
 * Moves the left bubble vertically, clamping leftParams.y to the edge band shifted down by a third
 * of sideBubbleSize.
 */
package aa.com.summit.beam.service.bubble;

import android.animation.ValueAnimator;
import android.view.View;

class ParamYClamperW implements ValueAnimator.AnimatorUpdateListener
{

    final CallBugController manager;
    final View view;

    ParamYClamperW(CallBugController manager, View view)
    {
        this.manager = manager;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        float animatedY = ((Float)animation.getAnimatedValue()).floatValue();
        // Example: topEdgeY 100, bottomEdgeY 900 and sideBubbleSize 150 give a band of 150 to 950,
        // so 120 becomes 150, 990 becomes 950 and 400.9 becomes 400.
        if(animatedY < manager.topEdgeY + manager.sideBubbleSize / 3F)
        {
            // The shifted edge is computed in float and truncated only when it is stored.
            manager.leftParams.y = (int)(manager.topEdgeY + manager.sideBubbleSize / 3F);
            manager.windowManager.updateViewLayout(view, manager.leftParams);
            return;
        }
        if(animatedY > manager.bottomEdgeY + manager.sideBubbleSize / 3F)
        {
            manager.leftParams.y = (int)(manager.bottomEdgeY + manager.sideBubbleSize / 3F);
            manager.windowManager.updateViewLayout(view, manager.leftParams);
            return;
        } else
        {
            manager.leftParams.y = (int)animatedY;
            manager.windowManager.updateViewLayout(view, manager.leftParams);
            return;
        }
    }
}
