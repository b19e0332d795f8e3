/*
 * Tracks a message test on both the sending and the receiving side, using the messages that
 * MessageLists holds under the test's UUID. onMessageStored matches by message id and counts a
 * successful send together with its time to send. onDispositionNotification with state 2 counts a
 * failed send. onInstantMessageReceived matches the incoming text against stored contents and
 * counts a reception with its end-to-end time. Matched messages are removed from the list, except
 * sent messages whose URI is SELF, which stay so that the receive callback can still find them.
 * The two send-side callbacks notify the waiting test when it is not parallel; the receive
 * callback never does.
 */
package com.meldevo.oblafen.test.probelistenner;

import com.meldevo.oblafen.test.proberesult.Message;
import com.meldevo.oblafen.test.proberesult.MessageLists;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.SendMessageResults;
import com.meldevo.oblafen.test.proberunnable.SendMessageRunnable;
import com.meldevo.utils.Log;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import oblafen.im.IMListener;

public class RCSMessageListener implements IMListener {

	
	private final SendMessageRunnable test;

	public RCSMessageListener(SendMessageRunnable test) {
		
		Log.log("RCSMessageListener: Constructor: testUUID: " + test.getTestUUID().toString());
		
		this.test = test;

	}

	@Override
	public void onPendingVoicemailIndicator(int newMessages, String muid) {
		
		
	}

	@Override
	public void onInstantMessageSentConfirmation(String messageId, boolean isPublicChat, int status, String sipErrorDescription) {
		
		Log.log("RCSMessageListener: onInstantMessageSentConfirmation: testUUID: " + test.getTestUUID().toString());
		
	}

	@Override
	public void onInstantMessageReceived(String id, String type, String from, byte[] content, String datetime, Map list) {
		
		Log.log("RCSMessageListener: onInstantMessageReceived: testUUID: " + test.getTestUUID().toString() + " msgId: " + id);
		
		
		SendMessageResults sendMessageResults = (SendMessageResults)Results.getInstance().getTestResultsByUUID(test.getTestUUID());
		String messageContent = "";
		
		try {
		
			// Every Java platform must support UTF-8, so the catch is not expected to run. If it
			// did, the empty content would match only a stored message whose trimmed content is
			// empty.
			messageContent = new String(content, "UTF-8");
		
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		
		}
		
		ArrayList<Message> messageLists = (ArrayList<Message>)MessageLists.getInstance().getList().get(test.getTestUUID());
		Message messageToRemove = null;
		
		if( messageLists != null ){
		
			Log.log("RCSMessageListener: onInstantMessageReceived: testUUID: " + test.getTestUUID().toString() + " : messageList size: " + messageLists.size());
			
			for(Message msg : messageLists){

				// Incoming messages are matched on trimmed text, not on id. When two pending
				// messages share the same text, the earlier one in the list is taken.
				if(msg.getContent().trim().equals(messageContent.trim())){
					
					Log.log("RCSMessageListener: onInstantMessageReceived: testUUID: " + test.getTestUUID().toString() + " : message received");
					double countReceived = sendMessageResults.getCountReceived()+1;
					sendMessageResults.setCountReceived(countReceived);
					sendMessageResults.setReceiveSuccessRate(test.getNumberOfRecipients());
					
					Calendar calendar = Calendar.getInstance();
			        Date endTime = calendar.getTime();
			        Timestamp ts = new Timestamp(endTime.getTime());
			        
			        double averageTimeEndToEnd = sendMessageResults.getAverageTimeEndToEnd();
			        
			        // 0.0 marks no earlier sample. Each later end-to-end time is averaged with the
			        // stored value: a stored 900 ms and a new 300 ms give 600 ms.
			        if(averageTimeEndToEnd == 0.0){
			        	
			        	sendMessageResults.setAverageTimeEndToEnd(ts.getTime() - msg.getInitTimeStamp().getTime());
			   
			        }else{
			        	
			        	sendMessageResults.setAverageTimeEndToEnd((((ts.getTime() - msg.getInitTimeStamp().getTime()) + averageTimeEndToEnd)/2));
			        	
			        }
			        sendMessageResults.setAverageTimeToReceive();
					messageToRemove = msg;
					break;
				}
			}
			
		}else{
			
			Log.log("RCSMessageListener: onInstantMessageReceived: testUUID: " + test.getTestUUID().toString() + " : messageList is null");
			
		}
		
		// Removal waits until after the loop so the list is not changed during iteration. No
		// notify follows on this receive path.
		if(messageToRemove != null){
			
			MessageLists.getInstance().removeOfList(test.getTestUUID(), messageToRemove);
			Log.log("RCSMessageListener: onInstantMessageReceived: testUUID: " + test.getTestUUID().toString() + " : message deleted ");
			
		}
		
		
	}

	@Override
	public void onMessageStored(String group, String msgId, String size) {
		
		Log.log("RCSMessageListener: onMessageStored: testUUID: " + test.getTestUUID().toString() + " localMsgId: " + msgId);
		
		
		SendMessageResults sendMessageResults = (SendMessageResults)Results.getInstance().getTestResultsByUUID(test.getTestUUID());
		ArrayList<Message> messageLists = (ArrayList<Message>)MessageLists.getInstance().getList().get(test.getTestUUID());
		Message messageToRemove = null;
		String messageUri = "";
		
		if( messageLists != null ){
		
			Log.log("RCSMessageListener: onMessageStored: testUUID: " + test.getTestUUID().toString() + " : messageList size: " + messageLists.size());
			
			for(Message msg: messageLists){

				// Send confirmations are matched on message id, and only the first match is used.
				if(msg.getMsgId().equals(msgId)){

					Log.log("RCSMessageListener: onMessageStored: testUUID: " + test.getTestUUID().toString() + " : message sent");
					double countSucess = sendMessageResults.getCountSuccess()+1;
					sendMessageResults.setCountSuccess(countSucess);
					sendMessageResults.setSendSuccessRate();

					Calendar calendar = Calendar.getInstance();
					Date endTime = calendar.getTime();
					Timestamp ts = new Timestamp(endTime.getTime());

					double averageTimeToSend = sendMessageResults.getAverageTimeToSend();

					if(averageTimeToSend == 0.0){

						sendMessageResults.setAverageTimeToSend(ts.getTime() - msg.getInitTimeStamp().getTime());
						

					}else{

						// This uses the same pairwise averaging as the receive path, with 0.0
						// meaning no sample yet.
						sendMessageResults.setAverageTimeToSend(((ts.getTime() - msg.getInitTimeStamp().getTime() + averageTimeToSend)/2));
						

					}
					messageToRemove = msg;
					// The URI is kept so the check below can decide whether the message may be
					// removed.
					messageUri = msg.getUri();
					break;
				}
			}
			
		}else{
			
			Log.log("RCSMessageListener: onMessageStored: testUUID: " + test.getTestUUID().toString() + " : messageList is null");
			
		}
		
		// messages addressed to SELF stay in the list
		if(messageToRemove != null && !messageUri.equalsIgnoreCase("SELF")){
			
			MessageLists.getInstance().removeOfList(test.getTestUUID(), messageToRemove);
			Log.log("RCSMessageListener: onMessageStored: testUUID: " + test.getTestUUID().toString() + " : message deleted ");
			
		}
		
		// Notifies a sequential test waiting on its own monitor, even when no message matched or
		// the list was missing.
		if(!test.isParallel()){
			
			synchronized(test){

				test.notify();
				Log.log("RCSMessageListener: onMessageStored: testUUID: " + test.getTestUUID().toString() + " : notify Wait");

			}
			
		}
		
		
	}

	@Override
	public void onDispositionNotification(String dispId, String from, String to, int state) {

		// only disposition state 2 is handled
		if(state == 2){

			Log.log("RCSMessageListener: onDispositionNotification: testUUID: " + test.getTestUUID().toString() + " msgId: " + dispId);
			
			// A state 2 notification for a tracked message counts as a failed send. It removes the
			// message from the list whether or not its URI is SELF.
			SendMessageResults sendMessageResults = (SendMessageResults)Results.getInstance().getTestResultsByUUID(test.getTestUUID());
			ArrayList<Message> messageLists = (ArrayList<Message>)MessageLists.getInstance().getList().get(test.getTestUUID());
			Message messageToRemove = null;
			
			if( messageLists != null ){
			
				Log.log("RCSMessageListener: onDispositionNotification: testUUID: " + test.getTestUUID().toString() + " : messageList size: " + messageLists.size());
				
				for(Message msg: messageLists){

					if(msg.getMsgId().equals(dispId)){

						Log.log("RCSMessageListener: onDispositionNotification: testUUID: " + test.getTestUUID().toString() + " : message failed");
						
						double countFailed = sendMessageResults.getCountFailed()+1;
						sendMessageResults.setCountFailed(countFailed);
						sendMessageResults.setSendSuccessRate();

						messageToRemove = msg;
						break;
					}
				}
			}

			if(messageToRemove != null){

				MessageLists.getInstance().removeOfList(test.getTestUUID(), messageToRemove);
				Log.log("RCSMessageListener: onDispositionNotification: testUUID: " + test.getTestUUID().toString() + " : message deleted");

			}

			if(!test.isParallel()){
				
				synchronized(test){

					test.notify();
					Log.log("RCSMessageListener: onDispositionNotification: testUUID: " + test.getTestUUID().toString() + " : notify Wait");
					
				}
				
			}

		}
	}
}
