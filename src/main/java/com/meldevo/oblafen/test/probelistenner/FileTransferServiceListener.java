/*
 * Listens for file-transfer events and updates the receive statistics of the send-file test it was
 * built with, but only for each successful incoming transfer. It finds the shared SendFileResults
 * through the Results singleton by the test's UUID. It measures end-to-end time from the timeSent
 * value that RCSFileListener.onMessageStored stores when the outgoing file is confirmed. Every
 * other callback here has an empty body.
 */
package com.meldevo.oblafen.test.probelistenner;

import com.oblafen.service.listeners.ClientSession;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.SendFileResults;
import com.meldevo.oblafen.test.proberunnable.SendFileRunnable;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.LocationShareInfo;

public class FileTransferServiceListener implements FileTransferListener {
	
	/**
	 * Supplies the UUID used to look up the shared results and the recipient count passed to the
	 * receive-rate update.
	 */
	private SendFileRunnable test;

	public FileTransferServiceListener(SendFileRunnable test) {
		
		Log.log("FileTransferServiceListener: Constructor: testUUID: " + test.getTestUUID().toString());
		
		this.test = test;

	}

	@Override
	public void onFileTransferStateChanged(String transferId) {
		
		
	}

	@Override
	public void onFileTransferFailed(String transferId) {
		
		
	}

	@Override
	public void onFileTransferProgress(String transferId, double progress) {
		
		
	}

	@Override
	public void onFileTransferComplete(String transferId, boolean isSuccessful, int errorCode) {
		
		try{
			
			// The transfer details are fetched only to tell incoming transfers from outgoing ones.
			FileTransferInfo transferInfo = ClientSession.getInstance().getFt2Service().getFileTransferInfo(transferId);
		
			// Only successful incoming transfers count as received, so completions of this
			// client's own outgoing transfers change nothing.
			if(isSuccessful && !transferInfo.isOutgoing){
				
				Log.log("FileTransferServiceListener: onFileTransferComplete: isSuccessful: " + "true" + ":  testResultsUUID: " + test.getTestUUID());
				
				SendFileResults sendFileResult = (SendFileResults)Results.getInstance().getTestResultsByUUID(test.getTestUUID());
				
				double countReceived = sendFileResult.getCountReceived()+1;
				
				sendFileResult.setCountReceived(countReceived);
				
				sendFileResult.setReceiveSuccessRate(test.getNumberOfRecipients());
				
				Calendar calendar = Calendar.getInstance();
		        Date endTime = calendar.getTime();
		        Timestamp ts = new Timestamp(endTime.getTime());
		        
		        double averageTimeEndToEnd = sendFileResult.getAverageTimeEndToEnd();
		        
		        // An average of exactly 0.0 is read as no sample yet, so the first duration is
		        // stored as it is. Each later duration is averaged with the stored value: a stored
		        // 400 ms and a new 200 ms give 300 ms, so recent samples weigh more than in a
		        // plain mean.
		        if(averageTimeEndToEnd == 0.0){
		        	
		        	sendFileResult.setAverageTimeEndToEnd(ts.getTime() - sendFileResult.getTimeSent().getTime());
		   
		        }else{
		        	
		        	sendFileResult.setAverageTimeEndToEnd((((ts.getTime() - sendFileResult.getTimeSent().getTime()) + averageTimeEndToEnd)/2));
		        	
		        }
		        
		        sendFileResult.setAverageTimeToReceive();
		        
		        Log.log("FileTransferServiceListener: onFileTransferComplete: testResultsUUID: " + sendFileResult.getTestResultsUUID() + " averageTimeToReceive: " + sendFileResult.getAverageTimeToReceive());
				
			}
			
			
		}catch(Exception ex){

			// Any exception in the lookup, cast or update lands here, and the message says false
			// whatever isSuccessful was.
			Log.log("FileTransferServiceListener: onFileTransferComplete: isSuccessful: " + "false:  testResultsUUID: " + test.getTestUUID());

		}
		
		
	}

	@Override
	public void onIncomingFileTransfer(String transferId) {
		
		
	}
	

	@Override
	public void onLocationShareReceived(LocationShareInfo info) {
		
	}

	@Override
	public void onLocationPullReceived(String contact, String requestId) {
		
	}

	
	
}
