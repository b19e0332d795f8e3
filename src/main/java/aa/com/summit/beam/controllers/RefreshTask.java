/*
 * A delayed job that asks the controller's in-call fragment, if it is still held, to refresh its
 * call state, printing and swallowing any exception from that refresh.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;

import com.meldevo.beam.views.DialerInCallFragment;

class RefreshTask extends
    DelayedTask {
    final DialerInCallController controller;

    RefreshTask(DialerInCallController controller){
        this.controller = controller;
    }

    @Override
    public void doRun() {
        try {
            DialerInCallFragment fragment = (DialerInCallFragment) controller.transferViewRef.get();
            if(fragment != null) {
                fragment.refreshCallState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
