/*
 * Swaps the avatar's background just as its fade back in starts, while the avatar is still fully
 * transparent. A nonzero resource id sets that drawable; zero restores the background saved at
 * touch-down.
 */
package aa.com.summit.beam.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class BackgroundRestoreListener extends AnimatorListenerAdapter {
    final int resourceId;
    final LineDragListener owner;

    BackgroundRestoreListener(LineDragListener owner, int resourceId) {
        this.owner = owner;
        this.resourceId = resourceId;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (resourceId != 0)
            owner.avatarImage.setBackgroundResource(resourceId);
        else // restore original background
            owner.avatarImage.setBackground(owner.originalBackground);
    }
}
