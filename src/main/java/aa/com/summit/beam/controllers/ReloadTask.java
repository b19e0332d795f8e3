package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;

/**
 * Task that runs the reload of its parent monitor.
 */
class ReloadTask extends DelayedTask {

    /** Parent monitor posting this task */
    final RegistrationController monitor;


    /**
     * Simple constructor.
     *
     * @param monitor    our owning monitor.
     */
    ReloadTask(RegistrationController monitor) {
        this.monitor = monitor;
    }

    /**
     * Run the reload.
     */
    @Override
    public void doRun() {
        // Adds no work of its own; the monitor's reload runs on whichever thread runs this task.
        monitor.reload();
    }
}
