/*
 * Timer task that reports onInitTimeout to one listener and swallows any throwable; connect
 * schedules it for 10000 ms and onOblafenImsSDKConnected cancels it.
 */
package com.meldevo.beam.app;

import java.util.TimerTask;

class TimeoutTask extends TimerTask
{
    private final ServiceInitListener listener;

    TimeoutTask(ServiceInitListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        try
        {
            this.listener.onInitTimeout();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
    }
}
