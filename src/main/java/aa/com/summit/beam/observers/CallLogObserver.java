/*
 * Reloads the call history fragment whenever the device call log changes. The observer registers
 * itself in its constructor, so creating it is enough, and each change reloads as many pages as
 * the scroll listener has reached.
 */
package aa.com.summit.beam.observers;

import aa.com.summit.beam.listeners.EndlessCallHistoryScrollListener;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.CallLog;

import com.meldevo.beam.views.CallHistoryFragment;
import com.meldevo.utils.Log;

/**
 * Watches the device call log while the call history screen exists, and reloads the pages shown
 * when it changes.
 */
public class CallLogObserver extends ContentObserver {

    private final CallHistoryFragment fragment;
    private final EndlessCallHistoryScrollListener scrollListener;

    public CallLogObserver(CallHistoryFragment fragment, Handler handler, EndlessCallHistoryScrollListener scrollListener) {
        super(handler);
        this.fragment = fragment;
        this.scrollListener = scrollListener;
        // Descendant uris count too, so a change to a single call row is also reported.
        fragment.getActivity().getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.log("CallLogObserver: onChange");
        fragment.reloadCalls(scrollListener.getPage());
    }
}
