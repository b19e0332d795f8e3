package aa.com.summit.beam.fragment.task;

import aa.com.summit.beam.home.FragmentSwitcher;

/**
 * Queued by FragmentSwitcher.addFragmentAsync: shows the fragment for the tag once the changes
 * queued before it are done.
 */
public class HideFragmentTask extends FragmentTask {

    private final String tag;
    private final boolean addToBackStack;

    public HideFragmentTask(FragmentSwitcher switcher, String tag, boolean addToBackStack) {
        super(switcher);
        this.tag = tag;
        this.addToBackStack = addToBackStack;
    }

    @Override
    protected void runOnMainThread() {
        switcher.showFragment(tag, null, addToBackStack);
    }
}
