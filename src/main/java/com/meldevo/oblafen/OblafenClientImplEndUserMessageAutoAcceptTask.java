/*
 * Delayed task that accepts a pending end-user message by its id through the client's native call,
 * passing null as the second argument.
 */
package com.meldevo.oblafen;

import com.meldevo.utils.DelayedTask;

class OblafenClientImplEndUserMessageAutoAcceptTask extends DelayedTask
{
	@Override
	public void doRun()
	{
		
		client.nativeAcceptEndUserMessage(msgId, null);
	}

	final OblafenClientImpl client;
	final String msgId;
	
	OblafenClientImplEndUserMessageAutoAcceptTask(OblafenClientImpl impl, String id)
	{
		super();
		this.client = impl;
		this.msgId = id;
	}
}
