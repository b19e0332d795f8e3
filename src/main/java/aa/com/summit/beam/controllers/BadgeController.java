package aa.com.summit.beam.controllers;

import aa.com.summit.beam.models.BadgeModel;

import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

/**
 * Keeps the launcher icon badge at the count of new missed calls: the call log observer asks for
 * a refresh, the count is read in the background and sent to the launcher.
 */
public class BadgeController {

    private static BadgeController instance;

    Context context;
    int count;
    private BadgeModel badge;

    /**
     * Created lazily on the first call and kept for the life of the process.
     */
    public static BadgeController getInstance() {
        if (instance == null) {
            instance = new BadgeController();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        refreshBadges();
    }

    public void refreshBadges() {
        // Before init there is no context, so refresh requests are ignored until then.
        if (context != null) {
            // A delay of 0 moves the count onto the scheduler instead of the caller's thread.
            TaskScheduler.schedule(new UpdateBadgeTask(this), 0);
        }
    }

    /** A badge needs a launcher activity to stand on. */
    boolean isBadgeSupported() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()) != null;
    }

    BadgeModel getBadge() {
        return badge;
    }

    void createBadge(BadgeModel model) {
        this.badge = model;
        updateBadge(model);
    }

    /** Sends the count to the launcher. */
    void updateBadge(BadgeModel model) {
        Log.log("BadgeController: updateBadge: count=", model.count);
        // The action and extra keys must match what launchers listening for this broadcast read.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", model.count);
        intent.putExtra("badge_count_package_name", model.packageName);
        intent.putExtra("badge_count_class_name", model.className);
        context.sendBroadcast(intent);
    }
}
