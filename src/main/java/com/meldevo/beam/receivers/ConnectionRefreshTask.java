/*
 * Runs a ConnectionStateReceiver's connection refresh when executed, so the receiver can hand that
 * work to the activity's UI thread.
 */
package com.meldevo.beam.receivers;

import com.meldevo.utils.DelayedTask;

class ConnectionRefreshTask extends DelayedTask
{
    final ConnectionStateReceiver receiver;

    ConnectionRefreshTask(ConnectionStateReceiver aReceiver)
    {
        receiver = aReceiver;
    }

    @Override
    public void doRun()
    {
        receiver.refreshConnectionState();
    }
}
