package aa.com.summit.beam.observers;

import aa.com.summit.beam.listeners.EndlessCallHistoryScrollListener;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.CallLog;

import com.meldevo.utils.Log;

/**
 * Watches the device call log while the call history screen exists, and reloads the pages shown
 * when it changes.
 */
public class CallLogObserver extends ContentObserver {

    private final EndlessCallHistoryScrollListener scrollListener;

    public CallLogObserver(Activity activity, Handler handler, EndlessCallHistoryScrollListener scrollListener) {
        super(handler);
        this.scrollListener = scrollListener;
        activity.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.log("CallLogObserver: onChange");
        scrollListener.loadPage(scrollListener.getPage());
    }
}
