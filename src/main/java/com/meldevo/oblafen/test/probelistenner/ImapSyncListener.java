/*
 * Records the outcome of message-store synchronisation runs for one sync test and then hands
 * control back to that test. Each callback first checks that the runnable TestCase reports as
 * currently running is this listener's test, and drops the event otherwise. A completed sync
 * raises the success count and updates running averages of new messages, new files and sync
 * duration. A failed sync with any code but 3 raises the failure count, records the code and
 * updates the duration average. Both counted paths end by calling test.onSyncEnded inside a block
 * synchronized on the test.
 */
package com.meldevo.oblafen.test.probelistenner;

import com.oblafen.service.listeners.ClientSession;
import com.meldevo.oblafen.chat.MessageStoreServiceImpl;
import com.meldevo.oblafen.test.proberesult.ImapSyncResults;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberunnable.ImapSyncRunnable;
import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import oblafen.chat.MessageStoreListener;

public class ImapSyncListener implements MessageStoreListener{
	
	private final ImapSyncRunnable test;
	/**
	 * Holds the time of the latest completion or failure; each callback overwrites it and reads it
	 * only within that same call.
	 */
	private Timestamp endTimestamp;

	public ImapSyncListener(ImapSyncRunnable test) {
		
		Log.log("ImapSyncListener: Constructor: testUUID: " + test.getTestUUID().toString());
		
		this.test = test;
		
	}

	@Override
	public void onSyncStarted() {
		
		// This is an identity comparison, so only this exact runnable instance counts as the
		// running test.
		if(TestCase.getInstance().getCurrentTestRunning() == test)
			Log.log("ImapSyncListener: onSyncStarted: testUUID: " + test.getTestUUID().toString());
		
	}

	@Override
	public void onSyncCompleted() {
		
		if(TestCase.getInstance().getCurrentTestRunning() == test){
			
			Log.log("ImapSyncListener: onSyncCompleted: testUUID: " + test.getTestUUID().toString());
			
			ImapSyncResults imapSyncResults = (ImapSyncResults)Results.getInstance().getTestResultsByUUID(test.getTestUUID());
			
			double countSuccess = imapSyncResults.getCountSuccess()+1;
			
			imapSyncResults.setCountSuccess(countSuccess);
			
			imapSyncResults.setSuccessRate();
			
			// The cast requires the session's message-store service to be a
			// MessageStoreServiceImpl, whose stats give the counts for the sync that has just
			// finished.
			MessageStoreServiceImpl messageStoreImpl = (MessageStoreServiceImpl)ClientSession.getInstance().getMessageStoreService();

	    	Calendar calendar = Calendar.getInstance();
	        Date startTime = calendar.getTime();
	        endTimestamp = new Timestamp(startTime.getTime());
	        
	        double messageCount = 0;
	        
	        double averageNewMessageCount = imapSyncResults.getAverageNewMessageCount();
	        
	        // 0.0 means no average yet, so the first count is taken as it is. Each later count is
	        // averaged with the stored one: a stored 10 and a new 4 give 7.
	        if(averageNewMessageCount == 0.0){
	        	
	        	messageCount = messageStoreImpl.getStats().newMessageCount;
	        	
	        	imapSyncResults.setAverageNewMessageCount(messageCount);
	        	
	        }else{
	        	
	        	messageCount = (messageStoreImpl.getStats().newMessageCount + averageNewMessageCount)/2;
		        imapSyncResults.setAverageNewMessageCount(messageCount);
		        
	        }
	        
	        
	        double fileCount = 0;
	        
	        double averageNewFileCount = imapSyncResults.getAverageNewFileCount();
	        
	        if(averageNewFileCount == 0.0){
	        	
	        	fileCount= messageStoreImpl.getStats().newFileCount;
	        	imapSyncResults.setAverageNewFileCount(fileCount);
	        	
	        }else{
	        	
	        	fileCount = (messageStoreImpl.getStats().newFileCount + averageNewFileCount)/2;
		        imapSyncResults.setAverageNewFileCount(fileCount);
	        	
	        }
	       
	        
	        double syncDuration = 0;
	        double averageSyncDuration = imapSyncResults.getAverageSyncDuration();
	        
	        if(averageSyncDuration == 0.0){
	        	
	        	// The duration is in milliseconds, measured from the start time held in the
	        	// results to the end time taken above.
	        	syncDuration = endTimestamp.getTime() - imapSyncResults.getStartSyncTime().getTime();
	        
	        	imapSyncResults.setAverageSyncDuration(syncDuration);
	       
	        }else{
	        	
	        	syncDuration= (endTimestamp.getTime() - imapSyncResults.getStartSyncTime().getTime() + averageSyncDuration)/2;
		        imapSyncResults.setAverageSyncDuration(syncDuration);
	        	
	        }
	     
	        Log.log("ImapSyncListener: onSyncCompleted: testResultsUUID: " + imapSyncResults.getTestResultsUUID().toString() + " averageSyncDuration: " + imapSyncResults.getAverageSyncDuration());
	        
	        
	     // onSyncEnded runs while holding the test's monitor, so it may wait on or notify the test
	     // object without an IllegalMonitorStateException.
	     synchronized(test){
		        
		        test.onSyncEnded();
		        Log.log("ImapSyncListener: onSyncCompleted: notifyWait");
		        
		   }

		}
		
	}

	@Override
	public void onSyncFailed(int errorCode, String reason) {
		
		if(TestCase.getInstance().getCurrentTestRunning() == test){
			
			Log.log("ImapSyncListener: onSyncFailed: testUUID: " + test.getTestUUID().toString() + " errorCode: " + errorCode);
			
			// error code 3 is not counted as a failure
			if(errorCode != 3){
				
				// This branch runs only for codes other than 3. For code 3 nothing is counted and
				// this listener does not call onSyncEnded.
				Log.log("ImapSyncListener: onSyncFailed: FailedCount: testUUID: " + test.getTestUUID().toString() + " errorCode: " + errorCode);

				ImapSyncResults imapSyncResults = (ImapSyncResults)Results.getInstance().getTestResultsByUUID(test.getTestUUID());
			
				double countFailed = imapSyncResults.getCountFailed()+1;
			
				imapSyncResults.setCountFailed(countFailed);
				
				imapSyncResults.setSuccessRate();
				
				imapSyncResults.setErrorCodes(errorCode);
		        
				Calendar calendar = Calendar.getInstance();
				Date startTime = calendar.getTime();
				endTimestamp = new Timestamp(startTime.getTime());
			        
				// Unlike the completion path there is no 0.0 check here. When no average exists
				// yet, the first failure's duration is halved: 800 ms is stored as 400 ms.
				double syncDuration = imapSyncResults.getAverageSyncDuration();
			        
				syncDuration= (endTimestamp.getTime() - imapSyncResults.getStartSyncTime().getTime() + syncDuration)/2;
				imapSyncResults.setAverageSyncDuration(syncDuration);
			     
				Log.log("ImapSyncListener: onSyncFailed: testResultsUUID: " + imapSyncResults.getTestResultsUUID() + " averageSyncDuration: " + imapSyncResults.getAverageSyncDuration());
			    
			    synchronized(test){
			    	
			    	test.onSyncEnded();
			    	Log.log("ImapSyncListener: onSyncFailed: notifyWait");
			    	
			    }
			}
		}
	}
}
