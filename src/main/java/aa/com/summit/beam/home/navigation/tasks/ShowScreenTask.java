/*
 * Queued on a FragmentSwitcher's pool; when its turn comes it asks the screen, on the main thread,
 * to show the fragment tagged screenTag with args, passing showAfterAttach through unchanged.
 */
package aa.com.summit.beam.home.navigation.tasks;

import aa.com.summit.beam.fragment.task.FragmentTask;
import aa.com.summit.beam.home.AnimatedScreen;
import aa.com.summit.beam.home.FragmentSwitcher;

import android.os.Bundle;

/**
 * Shows a screen of an activity once the screen changes queued before it are done.
 */
public class ShowScreenTask extends FragmentTask {

    private final AnimatedScreen screen;
    private final String screenTag;
    private final Bundle args;
    private final boolean showAfterAttach;

    public ShowScreenTask(AnimatedScreen screen, FragmentSwitcher switcher, String screenTag, Bundle args, boolean showAfterAttach) {
        super(switcher);
        this.screen = screen;
        this.screenTag = screenTag;
        this.args = args;
        this.showAfterAttach = showAfterAttach;
    }

    @Override
    protected void runOnMainThread() {
        // The switcher resumes its queue after this returns, even if it throws.
        screen.showScreen(screenTag, args, showAfterAttach);
    }
}
