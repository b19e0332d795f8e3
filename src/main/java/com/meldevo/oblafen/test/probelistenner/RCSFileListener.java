/*
 * Tracks the sending side of a file test through instant-messaging callbacks. Files awaiting
 * confirmation are kept in FileLists under the test's UUID. onMessageStored treats a matching
 * message id as a successful send, and onDispositionNotification with state 2 treats it as a
 * failed one. Either way the matched file is taken out of the list and, when the test is not
 * parallel, the test object is notified so that a thread waiting on it can continue.
 * onMessageStored also records the file's start time as timeSent, which
 * FileTransferServiceListener later reads for end-to-end time.
 */
package com.meldevo.oblafen.test.probelistenner;

import com.meldevo.oblafen.test.proberesult.File;
import com.meldevo.oblafen.test.proberesult.FileLists;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.SendFileResults;
import com.meldevo.oblafen.test.proberunnable.SendFileRunnable;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import oblafen.im.IMListener;

public class RCSFileListener implements IMListener{

	private final SendFileRunnable test;

	public RCSFileListener(SendFileRunnable test) {
		
		Log.log("RCSFileListener: Constructor: testUUID: " + test.getTestUUID().toString());

		this.test = test;

	}

	@Override
	public void onPendingVoicemailIndicator(int newMessages, String muid) {
		
	}

	@Override
	public void onInstantMessageSentConfirmation(String messageId, boolean isPublicChat, int status, String sipErrorDescription) {
		
		Log.log("RCSFileListener: onInstantMessageSentConfirmation: testUUID: " + test.getTestUUID().toString());
		
	}

	@Override
	public void onInstantMessageReceived(String id, String type, String from, byte[] content, String datetime, Map list) {
		
		Log.log("RCSFileListener: onInstantMessageReceived: testUUID: " + test.getTestUUID().toString());
		
	}

	@Override
	public void onMessageStored(String group, String msgId, String size) {
		
		Log.log("RCSFileListener: onMessageStored: testUUID: " + test.getTestUUID().toString() + " localMsgId: " + msgId);
		
		SendFileResults sendFileResult = (SendFileResults)Results.getInstance().getTestResultsByUUID(test.getTestUUID());
		// The list can be missing for this UUID. Then nothing is counted, but the notify for a
		// non-parallel test below still happens.
		ArrayList<File> filesLists = (ArrayList<File>)FileLists.getInstance().getList().get(test.getTestUUID());
		File fileToRemove = null;
		if( filesLists != null ){
		
			Log.log("RCSFileListener: onMessageStored: testUUID: " + test.getTestUUID().toString() + " : filesList size: " + filesLists.size());
			
			for(File file : filesLists){

				// Files are matched on message id; the first match is used and the loop stops
				// there.
				if(file.getMsgId().equals(msgId)){

					Log.log("RCSFileListener: onMessageStored: testUUID: " + test.getTestUUID().toString() + " : fileSent");
					
					double countSucess = sendFileResult.getCountSuccess()+1;
					sendFileResult.setCountSuccess(countSucess);
					sendFileResult.setSendSuccessRate();

					Calendar calendar = Calendar.getInstance();
					Date endTime = calendar.getTime();
					Timestamp ts = new Timestamp(endTime.getTime());

					// Time to send runs in milliseconds from the file's init timestamp to now. 0.0
					// marks no earlier sample; otherwise the new value is averaged with the stored
					// one, so 600 ms and 200 ms give 400 ms.
					double averageTimeToSend = sendFileResult.getAverageTimeToSend();

					if(averageTimeToSend == 0.0){

						sendFileResult.setAverageTimeToSend(ts.getTime() - file.getInitTimeStamp().getTime());
						

					}else{

						sendFileResult.setAverageTimeToSend((((ts.getTime() - file.getInitTimeStamp().getTime()) + averageTimeToSend)/2));
						

					}
					
					// Each confirmed send overwrites timeSent, so end-to-end timing on receipt is
					// measured from the most recently confirmed file's start.
					sendFileResult.setTimeSent(file.getInitTimeStamp());
					
					fileToRemove = file;
					break;
				}

			}
		}else{

			Log.log("RCSFileListener: onMessageStored: testUUID: " + test.getTestUUID().toString() + " : filesList is null");
		}

		// Removal waits until after the loop, so the list is not changed while the for-each is
		// iterating over it.
		if(fileToRemove != null){
			
			FileLists.getInstance().removeOfList(test.getTestUUID(), fileToRemove);
			Log.log("RCSFileListener: onMessageStored: testUUID: " + test.getTestUUID().toString() + " : file deleted");

		}

		// Only a sequential test is notified. The notify runs whether or not a file matched, and
		// calling it needs the test's monitor to be held.
		if(!test.isParallel()){
			
			synchronized(test){

				test.notify();
				Log.log("RCSFileListener: onMessageStored: testUUID: " + test.getTestUUID().toString() + " : notify Wait");

			}
			
		}
		
	}

	@Override
	public void onDispositionNotification(String dispId, String from, String to, int state) {
		
		// only disposition state 2 is handled
		if(state == 2){

			Log.log("RCSFileListener: onDispositionNotification: testUUID: " + test.getTestUUID().toString() + " msgId: " + dispId);

			// A state 2 notification for a tracked file counts as a failed send; no timing is
			// recorded on this path.
			SendFileResults sendFileResult = (SendFileResults)Results.getInstance().getTestResultsByUUID(test.getTestUUID());
			ArrayList<File> filesLists = (ArrayList<File>)FileLists.getInstance().getList().get(test.getTestUUID());
			File fileToRemove = null;
			if( filesLists != null ){

				Log.log("RCSFileListener: onDispositionNotification: testUUID: " + test.getTestUUID().toString() + " : filesList size: " + filesLists.size());


				for(File file : filesLists){

					if(file.getMsgId().equals(dispId)){

						Log.log("RCSFileListener: onDispositionNotification: testUUID: " + test.getTestUUID().toString() + " : file failed");
						
						double countFailed = sendFileResult.getCountFailed()+1;
						sendFileResult.setCountFailed(countFailed);
						sendFileResult.setSendSuccessRate();

						fileToRemove = file;
						break;
					}
				}

			}else{
				Log.log("RCSFileListener: onDispositionNotification: testUUID: " + test.getTestUUID().toString() + " : filesList is null");
				
			}

			if(fileToRemove != null){

				FileLists.getInstance().removeOfList(test.getTestUUID(), fileToRemove);
				Log.log("RCSFileListener: onDispositionNotification: testUUID: " + test.getTestUUID().toString() + " : file deleted");
				
			}
			if(!test.isParallel()){
				
				synchronized(test){

					test.notify();
					Log.log("RCSFileListener: onDispositionNotification: testUUID: " + test.getTestUUID().toString() + " : notify Wait");

				}
				
			}

		}
	}
}
