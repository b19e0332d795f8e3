/*
 * Background job that uploads the bug report twice: first through the activity's ReportController,
 * then through HttpStatsPoster. It then reports the outcome on the UI thread.
 */
package aa.com.summit.beam.views.serviceui;

import com.meldevo.cap.HttpStatsPoster;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

class SubmitLogTask extends DelayedTask {
    final SubmitLogCatActivity activity;

    SubmitLogTask(SubmitLogCatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        boolean hasMantisFailed = false;
        boolean hasCapFailed = false;
        try {
            activity.reportService.postReport(activity.report);
            Log.logMessage(new Object[] { "SubmitLogCatActivity: uploaded to Mantis" });
        } catch (Throwable t) {
            t.printStackTrace();
            hasMantisFailed = true;
        }
        // Each upload has its own catch, so a failure in the first one does not skip the second.
        try {
            HttpStatsPoster.postDebugLog(activity, activity.report);
            Log.logMessage(new Object[] { "SubmitLogCatActivity: uploaded to CAP" });
        } catch (Throwable t) {
            t.printStackTrace();
            hasCapFailed = true;
        }
        Log.logMessage("SubmitLogCatActivity: uploaded: hasCapFailed=", Boolean.valueOf(hasCapFailed),
                ", hasMantisFailed=", Boolean.valueOf(hasMantisFailed));
        // Only the HttpStatsPoster result decides which dialog appears; the ReportController
        // outcome is logged but not shown.
        activity.runOnUiThread(new SubmitResultTask(this, hasCapFailed));
    }
}
