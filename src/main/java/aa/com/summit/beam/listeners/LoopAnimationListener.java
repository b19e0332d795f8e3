package aa.com.summit.beam.listeners;

import android.view.View;
import android.view.animation.Animation;

/**
 * Restarts the animation each time it ends, as long as the view is still visible.
 */
public class LoopAnimationListener implements Animation.AnimationListener {
    /**
     * The view object to animate with this class.
     */
    private final View view;

    /**
     * Constructor method.
     *
     * @param view The view to animate
     */
    public LoopAnimationListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Restarts the animation only while the view is VISIBLE, so setting the view to INVISIBLE or
     * GONE stops the loop after the current pass.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
