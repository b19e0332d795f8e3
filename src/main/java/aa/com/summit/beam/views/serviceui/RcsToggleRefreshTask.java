/*
 * Delayed task posted by RestartPositiveListener. It signs the user out, and it reaches the
 * activity through the listener it was built with.
 */
package aa.com.summit.beam.views.serviceui;

import com.meldevo.utils.DelayedTask;

class RcsToggleRefreshTask extends DelayedTask {

    final RestartPositiveListener listener;

    RcsToggleRefreshTask(RestartPositiveListener restartPositiveListener) {
        listener = restartPositiveListener;
    }

    @Override
    public void doRun() {
        listener.activity.signOut();
    }
}
