/*
 * Holds one call's record for PhoneCallListener, created when an off-hook call is taken up: start
 * time, direction, the contact Uri, flags for pending caps and uncertainty, and the file-transfer
 * session ids running at creation.
 */
package com.meldevo.beam.app;

import com.meldevo.portal.controllers.DeviceController;

import java.io.Serializable;
import java.util.ArrayList;

import oblafen.Uri;

public class CallSession implements Serializable
{
	public long startTime;

	public boolean outgoing;

	public Uri uri;

	public boolean capsPending;

	private final ArrayList fileTransfers=new ArrayList(3);

	public boolean uncertain;

	public CallSession(boolean outgoing)
	{
		// mark start time
		this.outgoing = outgoing;
		this.startTime = System.currentTimeMillis();
		// record ongoing file transfers
		String[] sessionIds = DeviceController.getInstance().getFt2Service().getOngoingFileTransferList();
		for(int i = 0, n = sessionIds.length; i < n; i++)
			fileTransfers.add(sessionIds[i]);
	}
}
