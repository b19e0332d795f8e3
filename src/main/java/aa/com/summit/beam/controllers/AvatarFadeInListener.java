/*
 * Fades an avatar image in once layout has given it a width: ProfileAvatarTask attaches it after
 * setting a freshly loaded photo, and it animates the view's alpha from 0 to 1 over 500 ms with
 * deceleration, then unregisters itself so the fade plays once.
 */
package aa.com.summit.beam.controllers;

import android.animation.ObjectAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

class AvatarFadeInListener
        implements ViewTreeObserver.OnGlobalLayoutListener {

    AvatarFadeInListener(ProfileAvatarTask profileAvatarTask) {
        task = profileAvatarTask;
    }

    @Override
    public void onGlobalLayout() {
        if (task.imageRef.get() != null && ((ImageView)task.imageRef.get()).getMeasuredWidth() > 0) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(task.imageRef.get(), "alpha", new float[] {
                    0.0F, 1.0F
            });
            animator.setDuration(500L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
            ((ImageView)task.imageRef.get()).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    final ProfileAvatarTask task;
}
