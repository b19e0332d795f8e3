/*
 * Re-applies stored layout params to the LEFT and RIGHT bubble windows in one run, through the
 * controller's shared windowManager and bubbleViews map.
 */
package aa.com.summit.beam.service.bubble;

import android.view.WindowManager;

class BubbleLayoutRunnable implements Runnable {

    private final WindowManager.LayoutParams rightParams;
    private final WindowManager.LayoutParams leftParams;
    final CallBugController manager;

    BubbleLayoutRunnable(CallBugController floatingbubblemanager, WindowManager.LayoutParams leftParams, WindowManager.LayoutParams rightParams) {
        this.manager = floatingbubblemanager;
        this.leftParams = leftParams;
        this.rightParams = rightParams;
    }

    public void run()
    {
        // Both views must already be added to the window manager, or updateViewLayout throws
        // IllegalArgumentException.
        manager.windowManager.updateViewLayout(((BubbleViews) manager.bubbleViews.get(BubblePosition.LEFT)).getView(), leftParams);
        manager.windowManager.updateViewLayout(((BubbleViews) manager.bubbleViews.get(BubblePosition.RIGHT)).getView(), rightParams);
    }
}
