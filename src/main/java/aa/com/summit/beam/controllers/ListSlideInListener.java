/*
 * Slides a settings list down into place once it has been laid out; SettingsRowsTask attaches it
 * after setting the list's adapter.
 */
package aa.com.summit.beam.controllers;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

/**
 * Listens to View state to slide the List to proper view with animation
 */
class ListSlideInListener
        implements ViewTreeObserver.OnGlobalLayoutListener {

    ListSlideInListener(SettingsRowsTask settingsRowsTask) {
        task = settingsRowsTask;
    }

    @Override
    public void onGlobalLayout() {
        // Layout can fire before the list has a height, so the listener stays registered until a
        // non-zero height lets the animation start. For example, a 600 px list starts at -600 and
        // moves to 0 over 200 ms.
        if (task.listView.getMeasuredHeight() != 0) {
            ObjectAnimator animator =
                    ObjectAnimator.ofFloat(task.listView, "translationY", new float[] {
                    -task.listView.getMeasuredHeight(), 0.0F
            });

            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(200L);
            animator.start();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                task.listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                task.listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }

    final SettingsRowsTask task;
}
