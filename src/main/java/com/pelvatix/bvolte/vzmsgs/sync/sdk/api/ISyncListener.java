/*
 * Merges typing and sync-progress callbacks into one listener and defines sync states: unknown 0,
 * start 1, stop 2.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.api;

import com.pelvatix.sync.SyncProgressListener;

public interface ISyncListener  extends XtypeListener, SyncProgressListener {
	
	public static final int SYNC_STATE_START =1;
	public static final int SYNC_STATE_STOP =2;
	public static final int SYNC_STATE_UNKNOWN =0;
}
