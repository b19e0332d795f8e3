package aa.com.summit.beam.fragment.task;

import aa.com.summit.beam.home.FragmentSwitcher;

import android.os.Handler;
import android.os.Looper;

/**
 * A screen change queued on a FragmentSwitcher's pool. The change itself runs on the main
 * thread; the pool holds back the next change until this one is done, so changes never overlap.
 */
public abstract class FragmentTask implements Runnable {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final FragmentSwitcher switcher;

    protected FragmentTask(FragmentSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public void run() {
        // The pool is paused before the hand-off, so the next queued change waits until this one
        // has run on the main thread.
        switcher.pauseTasks();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runOnMainThread();
                } finally {
                    // In finally, so a change that throws still lets the queue go on.
                    switcher.resumeTasks();
                }
            }
        });
    }

    protected abstract void runOnMainThread();
}
