/*
 * Logs sync-progress callbacks. When the IMAP connection is reported lost and the device is
 * provisioned, it starts a new sync through the SyncClient given at construction.
 */
package aa.com.summit.beam.service.listener;

import aa.com.summit.beam.controllers.ProvisioningController;

import com.meldevo.utils.Log;
import com.pelvatix.sync.SyncClient;
import com.pelvatix.sync.SyncProgressListener;

public class SyncProgressServiceListener implements SyncProgressListener{
	
	/**
	 * Used only to reach the sync manager when the IMAP connection drops.
	 */
	private SyncClient syncClient;
	
	public SyncProgressServiceListener(SyncClient syncClient){
		this.syncClient = syncClient;
	}
	
    @Override
    public void onSyncStarted(int syncId){
    	Log.logMessage("V4BSyncProgressServiceListener", ": onSyncStarted: status= ",syncId);
    }
    @Override
    public void onSyncFailure(int errorCode){
    	Log.logMessage("V4BSyncProgressServiceListener", ": onSyncFailure: errorCode=" + errorCode);
    	
    }
    @Override
    public void onSyncCompleted(int syncId){
    	Log.logMessage("V4BSyncProgressServiceListener", ": onSyncCompleted: responseCode=", syncId);
    	
    }
    @Override
    public void onIMAPConnectionStatusChanged(boolean connected){
    	Log.logMessage("V4BSyncProgressServiceListener", ": onIMAPConnectionStatusChanged: connected=", connected);
    	// Reports of connected=true are only logged, and when not provisioned a disconnect is only
    	// logged too; each qualifying disconnect report calls doSync once.
    	if (!connected) {
			// IMAP was disconnected: trigger a sync if provisioned
			if (ProvisioningController.getInstance().isProvisioned()) {
				syncClient.getSyncManager().doSync();
			}
		}
    }
    @Override
    public void onSyncProgressUpdate(int progressType, int itemCount, int progress){
    	Log.logMessage("V4BSyncProgressServiceListener", ": onSyncProgressUpdate: status:" + progressType + " progress:" + itemCount + " count:" + progress);
    }

}
