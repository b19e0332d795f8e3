package aa.com.summit.beam.observers;

import aa.com.summit.beam.controllers.AvatarLoader;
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

    private final Activity activity;
    private final EndlessCallHistoryScrollListener scrollListener;

    public CallLogObserver(Activity activity, Handler handler, EndlessCallHistoryScrollListener scrollListener) {
        super(handler);
        this.activity = activity;
        this.scrollListener = scrollListener;
        activity.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.log("CallLogObserver: onChange");
        // as CallHistoryFragment.reloadCalls: the pages shown, from the newest call, with the
        // current filter and search
        AvatarLoader controller = AvatarLoader.getInstance();
        controller.resetCalls();
        controller.fillCallHistoryList(activity, controller.getSearchText(), controller.getFilter(), scrollListener.getPage(), false);
    }
}
