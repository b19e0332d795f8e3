/*
 * Global-layout callback that fades an avatar image in once the view has been measured, using the
 * image reference held by its AvatarLoadTask.
 */
package aa.com.summit.beam.controllers;

import android.animation.ObjectAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

class AvatarFadeListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final AvatarLoadTask task;

    AvatarFadeListener(AvatarLoadTask task)
    {
        this.task = task;
    }

    @Override
    public void onGlobalLayout()
    {
        if (task.imageRef.get() != null)
        {
            // Layout passes before measurement report a width of 0. Waiting for a positive width
            // keeps the fade from running on an unsized view.
            if (((ImageView) task.imageRef.get()).getMeasuredWidth() > 0)
            {
                ObjectAnimator fadeImageIn = ObjectAnimator.ofFloat(task.imageRef.get(), "alpha", 0f, 1f);
                fadeImageIn.setDuration(500);
                fadeImageIn.setInterpolator(new DecelerateInterpolator());
                // The listener removes itself right after starting the fade, so later layout
                // passes do not restart it.
                fadeImageIn.start();
                ((ImageView) task.imageRef.get()).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }
}
