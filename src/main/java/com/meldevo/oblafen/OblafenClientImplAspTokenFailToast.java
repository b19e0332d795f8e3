package com.meldevo.oblafen;

import android.widget.Toast;

import com.meldevo.utils.DelayedTask;

class OblafenClientImplAspTokenFailToast extends DelayedTask
{
	@Override
	public void doRun()
	{
		// Passing 1 here is Toast.LENGTH_LONG. The text joins the three fields, and null values
		// show up as "null".
		Toast.makeText(client.context, (new StringBuilder()).append("VMA SDK prov: errorCode=").append(errorCode).append(", title=").append(title).append(", message=").append(message).toString(), 1).show();
	}

	final OblafenClientImpl client;
	final String errorCode;
	final String title;
	final String message;
	
	OblafenClientImplAspTokenFailToast(OblafenClientImpl impl, String s, String s1, String s2)
	{
		super();
		this.client = impl;
		this.errorCode = s;
		this.title = s1;
		this.message = s2;
	}
}
