/*
 * Keeps one process-wide map from a send-message results UUID to the list of Message entries sent
 * under it, each built from its id, sender, recipient and the time it was added. addList must run
 * for a UUID before addToList or removeOfList, because both use the fetched list directly and a
 * missing key throws NullPointerException.
 */
package com.meldevo.oblafen.test.proberesult;

import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class MessageLists 
{
	public static MessageLists instance = new MessageLists();
	private HashMap messagesList;
	
	public static MessageLists getInstance()
	{
		return MessageLists.instance;
	}
	
	private MessageLists()
	{
		messagesList = new HashMap();
	}
	
	public void addList(UUID sendMessageResultsUUID)
	{
		messagesList.put(sendMessageResultsUUID, new ArrayList());
		Log.log("MessageLists: addList: "+"new Message list associated with key: "+sendMessageResultsUUID.toString());
	}
	
	public void addToList(UUID sendMessageResultsUUID, String msgId, String sendFrom, String sendTo)
	{
		ArrayList arrayList = (ArrayList) messagesList.get(sendMessageResultsUUID);
		Date date = Calendar.getInstance().getTime();
		Timestamp now = new Timestamp(date.getTime());
		Message newMessage = new Message(msgId, sendFrom, now, sendTo);
		arrayList.add(newMessage);	
		messagesList.put(sendMessageResultsUUID, arrayList);
		Log.log("MessageLists: addToList: "+"key: "+sendMessageResultsUUID.toString()+" messageListSize: "+arrayList.size());
	}
	
	public void removeOfList(UUID sendMessageResultsUUID, Message message)
	{
		ArrayList arrayList = (ArrayList) messagesList.get(sendMessageResultsUUID);
		arrayList.remove(message);	
		messagesList.put(sendMessageResultsUUID, arrayList);
		Log.log("MessageLists: removeOfList: "+"key: "+sendMessageResultsUUID.toString()+" messageListSize: "+arrayList.size());
	}
	
	/**
	 * Swaps in a new map instead of clearing the old one, so a map obtained earlier from getList
	 * keeps its entries.
	 */
	public void clearList()
	{
		messagesList = new HashMap();
		Log.log("FileLists: clearList");
	}
	
	public HashMap getList()
	{
		return messagesList;
		
	}
}
