/*
 * Computes the elapsed call time from a fixed start timestamp on each timer run, formats it into a
 * reused 8-character buffer, and passes that buffer to an in-call fragment held weakly. Once the
 * fragment has been collected, the task cancels itself so the timer stops running it.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.views.DialerInCallFragment;

public class CallTimerTask extends TimerTask {
    private final WeakReference viewRef;

    /**
     * A single buffer that AvatarUtils.formatElapsedTime fills in place; the same array goes to
     * the fragment on every tick and is returned by getDigits, so holders see it change.
     */
    private final char[] digits = new char[8];

    private final long startTime;

    private int elapsedSeconds;

    private boolean limitReached = false;

    public CallTimerTask(DialerInCallFragment view, long startTime) {
        super();
        this.startTime = startTime;
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void run() {
        DialerInCallFragment view = (DialerInCallFragment) viewRef.get();
        if(view != null) {
            updateElapsed();
            // checkLimitReached runs after updateElapsed, so it sees this tick's seconds; the
            // third argument is true on only one tick.
            view.onCallTimerTick(this, digits, checkLimitReached());
        } else {
            cancel();
        }
    }

    // true only once, the first time an hour has passed
    private boolean checkLimitReached() {
        boolean reached = elapsedSeconds >= 3600 && !limitReached;
        if(reached) {
            this.limitReached = true;
        }
        return reached;
    }

    private void updateElapsed() {
        this.elapsedSeconds = (int) (System.currentTimeMillis() - startTime) / 1000;
        AvatarUtils.formatElapsedTime(elapsedSeconds, digits);
    }

    /**
     * Returns 0 once an hour has passed and 3 before that; for example, 59 elapsed seconds gives
     * 3.
     */
    public int getStartIndex2() {
        int result = 0;
        if (elapsedSeconds >= 3600) {
            result = 0;

        } else {
            result = 3;
        }
        Log.log("DialerInCallFragment: getStartIndex() : ", result);
        return result;
    }

    /**
     * With the 8-character buffer, an offset of 3 gives 5.
     */
    public int getOffsetIndex(int offset) {
        int result = digits.length - offset;
        Log.log("DialerInCallFragment: getStartIndex() : ", result);
        return result;
    }

    /**
     * Recomputes from the clock first, so the buffer is current even between ticks.
     */
    public char[] getDigits() {
        updateElapsed();
        return digits;
    }
}
