/*
 * Layout listener that records the centre of a floating action button as the owner's reveal point
 * once the button has been placed, then unregisters itself.
 */
package aa.com.summit.beam.home;

import android.support.design.widget.FloatingActionButton;
import android.view.ViewTreeObserver;

class FabLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final HomeFragmentsViewsController owner;
    final FloatingActionButton fab;

    FabLayoutListener(HomeFragmentsViewsController owner, FloatingActionButton fab) {
        this.owner = owner;
        this.fab = fab;
    }

    @Override
    public void onGlobalLayout() {
        // A coordinate of zero on either axis is treated as not laid out yet, so the listener
        // stays registered and retries on the next layout pass.
        if (fab.getX() != 0f && fab.getY() != 0f) {
            // Only the X position is cast before the integer half width is added; for example, x =
            // 100.7 and width 56 give 100 + 28 = 128.
            owner.revealCenterX = (int) fab.getX() + fab.getWidth() / 2;
            owner.revealCenterY = (int) fab.getY() + fab.getHeight() / 2;
            fab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
