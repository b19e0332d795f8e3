/*
 * Runnable that checks the foreground session on DialerInCallFragment and then refreshes its call
 * state.
 */
package com.meldevo.beam.views;

class ShowAndCancelRunnable implements Runnable
{
    final DialerInCallFragment owner;

    ShowAndCancelRunnable(DialerInCallFragment dialerincallfragment)
    {
        owner = dialerincallfragment;
    }

    @Override
    public void run()
    {
        owner.checkForegroundSession();
        owner.refreshCallState();
    }
}
