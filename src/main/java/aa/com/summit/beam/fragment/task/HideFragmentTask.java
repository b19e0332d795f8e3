package aa.com.summit.beam.fragment.task;

import aa.com.summit.beam.home.FragmentSwitcher;

/**
 * Queued by FragmentSwitcher.addFragmentAsync once a screen's hide animation has ended: removes
 * the screen's fragment (and, when asked, its back-stack entry) after the changes queued before
 * it are done.
 */
public class HideFragmentTask extends FragmentTask {

    private final String tag;
    private final boolean removeFromBackStack;

    public HideFragmentTask(FragmentSwitcher switcher, String tag, boolean removeFromBackStack) {
        super(switcher);
        this.tag = tag;
        this.removeFromBackStack = removeFromBackStack;
    }

    @Override
    protected void runOnMainThread() {
        // Runs on the main thread with the pool paused, so no other queued screen change
        // interleaves with the removal.
        switcher.removeFragment(tag, removeFromBackStack);
    }
}
