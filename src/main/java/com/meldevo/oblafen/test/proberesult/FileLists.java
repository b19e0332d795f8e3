/*
 * Keeps one process-wide map from a send-file results UUID to the list of File entries sent under
 * it, each stamped with the time it was added. addList must run for a UUID before addToList or
 * removeOfList, because both use the fetched list directly and a missing key throws
 * NullPointerException.
 */
package com.meldevo.oblafen.test.proberesult;

import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class FileLists 
{
	public static final FileLists instance = new FileLists();
	private HashMap fileList;

	public static FileLists getInstance()
	{
		return FileLists.instance;
	}
	
	private FileLists()
	{
		fileList = new HashMap();
	}
	
	/**
	 * Replaces any existing list for the same UUID with an empty one.
	 */
	public void addList(UUID sendFileResultsUUID)
	{
		fileList.put(sendFileResultsUUID, new ArrayList());
		Log.log("FileLists: addList: "+"new File list associated with key: "+sendFileResultsUUID.toString());
	}
	
	public void addToList(UUID sendFileResultsUUID, String msgId)
	{
		ArrayList arrayList = (ArrayList) fileList.get(sendFileResultsUUID);
		Date date = Calendar.getInstance().getTime();
		Timestamp now = new Timestamp(date.getTime());
		File newFile = new File(msgId, now);
		arrayList.add(newFile);	
		fileList.put(sendFileResultsUUID, arrayList);
		Log.log("FileLists: addToList: "+"key: "+sendFileResultsUUID.toString()+" fileListSize: "+arrayList.size());
	}
	
	/**
	 * ArrayList.remove uses equals, which File does not override, so only the same File instance
	 * is removed.
	 */
	public void removeOfList(UUID sendFileResultsUUID, File file)
	{
		ArrayList arrayList = (ArrayList) fileList.get(sendFileResultsUUID);
		arrayList.remove(file);	
		fileList.put(sendFileResultsUUID, arrayList);
		Log.log("FileLists: removeOfList: "+"key: "+sendFileResultsUUID.toString()+" fileListSize: "+arrayList.size());
	}
	
	public void clearList()
	{
		fileList = new HashMap();
		Log.log("FileLists: clearList");
	}
	
	public HashMap getList()
	{
		return fileList;
		
	}
}
