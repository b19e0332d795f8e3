package com.meldevo.oblafen.test.proberunnable;

import com.oblafen.service.listeners.ClientSession;
import com.meldevo.oblafen.chat.MessageStoreServiceImpl;
import com.meldevo.oblafen.test.proberesult.ImapSyncResults;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import oblafen.history.HistoryHandler;

/**
 * Imap Sync Runnable performs one Imap Sync with a time interval of "interval" until the number of iterations are 
 * completed. If numberOfRepetitions = -1 then it is run infinitely until the test is aborted
 *
 */

public class ImapSyncRunnable extends Test {
		
	/**
	 * The wait ends early on notify, so this one-hour cap only matters when no completion signal
	 * arrives.
	 */
	private static final long MAX_WAIT = 3600000; 	// Max wait for a sync is one hour
	private final boolean fetchAll;					// Imap Sync will fetch all the messages from the server
	private ImapSyncResults testResults;
	private MessageStoreServiceImpl serviceImap;
	private volatile boolean syncEnded;				// set by onSyncEnded, so an end before the wait is not missed

	public ImapSyncRunnable(int numberOfRepetitions, long interval, boolean fetchAll) {
		super(numberOfRepetitions, interval,UUID.randomUUID(), "ImapSync");
		this.fetchAll = fetchAll;
		serviceImap  = (MessageStoreServiceImpl) ClientSession.getInstance().getMessageStoreService();
		Log.log("ImapSyncRunnable: Constructor: test UUID: "+uuid.toString());
	}

	@Override
	public void doRun() {
		try{
			Log.log("ImapSyncRunnable: doRun: Start: test UUID: "+uuid.toString());	  
			TestCase.getInstance().setCurrentTestRunning(this);						//Set the value of the current test currently being run
			testResults = (ImapSyncResults)Results.getInstance().getTestResultsByUUID(getTestUUID()); //get the correct test results by passing the UUID of the current test
			if(numberOfRepetitions == -1){
				Log.log("ImapSyncRunnable: doRun: infinite: test UUID: "+uuid.toString());	  
				// The abort check runs before each sync, so a sync already started finishes its
				// wait and interval before the loop exits.
				while(!TestCase.getInstance().isTestAborted()){		  
					imapSync();									//perform the sync until the test is aborted
					sleepInterval();							//sleep for interval
				}
				Log.log("ImapSyncRunnable: doRun: Test Aborted: test UUID: "+uuid.toString());	  
			}
			else {
				Log.log("ImapSyncRunnable: doRun: not infinite: test UUID: "+uuid.toString());	 
				for(int i = 0; i<numberOfRepetitions; i++){
					if(TestCase.getInstance().isTestAborted()){
						Log.log("ImapSyncRunnable: doRun: Test Aborted: test UUID: "+uuid.toString());	  
						return;
					}
					imapSync();
					sleepInterval();	//interval sampling
				}
			}
		}catch (Exception e){
			Log.log("ImapSyncRunnable: doRun: ERROR: test UUID: "+uuid.toString());	
			e.printStackTrace();
		}
	}

	/**
	 * Perform the Imap Sync and set the results
	 */
	private void imapSync() {
		try{
			Log.log("ImapSyncRunnable: imapSync: numberOfRepetitions: "+numberOfRepetitions+ " test UUID: "+uuid.toString());
			//Start the clock
			Calendar calendar = Calendar.getInstance();
			Date now = calendar.getTime();	  
			testResults.setStartSyncTime(new Timestamp(now.getTime()));
			if(fetchAll){
				// Clearing the local history first makes the sync fetch every message again
				// instead of only new ones.
				HistoryHandler.deleteAll(TestCase.getInstance().getContext().getContentResolver());	//Delete the local history so everything is fetched again
				Log.log("ImapSyncRunnable: imapSync: HistoryHandler delete everything: test UUID: "+uuid.toString());	  
			}
			Log.log("ImapSyncRunnable: imapSync: SYNC STARTED: test UUID: "+uuid.toString());	 	
			syncEnded = false;
			serviceImap.startSync_TESTONLY(fetchAll);
			// The count rises as soon as startSync_TESTONLY returns, before the sync is known to
			// have finished.
			testResults.setSyncCount(testResults.getSyncCount()+1);
			testResults.setSuccessRate();

			// Whatever reports sync completion must call onSyncEnded on this same instance to
			// release the wait; an end reported before the wait skips it.
			synchronized (this) {
				try {
					Log.log("ImapSyncRunnable: imapSync: WAIT: test UUID: "+uuid.toString());
					if (!syncEnded)
						wait(MAX_WAIT);
					Log.log("ImapSyncRunnable: imapSync: WAIT NOTIFY or OVER: test UUID: "+uuid.toString());
				} catch (InterruptedException e) {
					Log.log("ImapSyncRunnable: imapSync: INTERRUPTED: test UUID: "+uuid.toString());
				}
			}
		} catch (Exception e) {
			Log.log("ImapSyncRunnable: imapSync: ERROR: test UUID: "+uuid.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Marks the running sync as ended and wakes the wait in imapSync.
	 */
	public synchronized void onSyncEnded() {
		syncEnded = true;
		notify();
	}

	/**
	 * An interrupt during the pause is logged and swallowed, so the loop goes on with the next
	 * sync.
	 */
	private void sleepInterval(){
		try {
			Thread.sleep(interval);
		} catch (InterruptedException e) {
			Log.log("ImapSyncRunnable: sleepInterval: INTERRUPTED: test UUID: "+uuid.toString());
		}
	}
}
