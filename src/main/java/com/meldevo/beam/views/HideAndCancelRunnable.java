/*
 * Runnable that hides the caller display on DialerInCallFragment and then refreshes its call
 * state.
 */
package com.meldevo.beam.views;

class HideAndCancelRunnable implements Runnable
{
    final DialerInCallFragment owner;

    HideAndCancelRunnable(DialerInCallFragment dialerincallfragment)
    {
        owner = dialerincallfragment;
    }

    @Override
    public void run()
    {
        owner.refreshDisplayCallerContent(false);
        owner.refreshCallState();
    }
}
