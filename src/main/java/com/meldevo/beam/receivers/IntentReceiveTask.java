/*
 * Holds a handler, context and intent fixed at construction so that
 * OblafenReceiverHandler.dispatchAction can run later as a DelayedTask.
 */
package com.meldevo.beam.receivers;

import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.DelayedTask;

class IntentReceiveTask extends DelayedTask
{
    final OblafenReceiverHandler receiver;

    final Context   context;
    final Intent    intent;

    IntentReceiveTask(OblafenReceiverHandler aReceiver, Context aContext, Intent aIntent)
    {
        receiver= aReceiver;
        context = aContext;
        intent  = aIntent;
    }

    @Override
    public void doRun()
    {
        receiver.dispatchAction(context, intent);
    }
}
