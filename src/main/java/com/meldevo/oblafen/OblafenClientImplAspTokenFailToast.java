/*
 * Delayed task that shows a long Toast on the client's Context reporting a provisioning failure
 * with its error code, title and message.
 */
package com.meldevo.oblafen;

import android.widget.Toast;

import com.meldevo.utils.DelayedTask;

class OblafenClientImplAspTokenFailToast extends DelayedTask
{
	@Override
	public void doRun()
	{
		// The text joins the three fields, and null values show up as "null".
		Toast.makeText(client.context, (new StringBuilder()).append("VMA SDK prov: errorCode=").append(errorCode).append(", title=").append(title).append(", message=").append(message).toString(), Toast.LENGTH_LONG).show();
	}

	final OblafenClientImpl client;
	final String errorCode;
	final String title;
	final String message;
	
	/**
	 * Only stores the values; nothing is shown until doRun runs.
	 */
	OblafenClientImplAspTokenFailToast(OblafenClientImpl impl, String errorCode, String title, String message)
	{
		super();
		this.client = impl;
		this.errorCode = errorCode;
		this.title = title;
		this.message = message;
	}
}
