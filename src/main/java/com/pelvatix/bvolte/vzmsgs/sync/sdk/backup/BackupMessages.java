/*
 * Collects local messages that still need backing up and queues them as backup sync items.
 * startBackup pages through mapping rows matching SMSBACKUP_SELECTION, newest luid first, making
 * SMS backup items. It then scans the MMS provider for rows with no type-2 mapping and makes MMS
 * backup items. Both lists go to addEventInBatch, and one backup event is recorded if anything was
 * added.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.backup;

import android.content.Context;
import android.database.Cursor;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.impl.SyncItemDaoImpl;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.common.AbstractAsyncThread;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;

import java.util.ArrayList;
import java.util.List;

public class BackupMessages extends AbstractAsyncThread {

	/**
	 * With a limit of 1, each page query fetches a single mapping row, so the SMS loop issues one
	 * query and one batch insert per row.
	 */
	private static final int MAX_SQL_BATCH_SIZE = 1;
	private static final String SMSBACKUP_SELECTION = "type=1 AND uid <= 0 AND source_created_from=3";
	
	private Context context;
	private AppSettings settings;
	private SyncItemDao loaclSyncItemDao;

	public BackupMessages(Context context) {
		super("RESTORE");
		this.context = context;
		settings	= ApplicationSettings.getInstance(context);
		loaclSyncItemDao = new SyncItemDaoImpl(context);
	}

	public boolean startBackup() {
		Logger.debug(getClass(),"startBackup()");
		int totalBackupCount = getBackupSmsCount();
		
		int currentOffset=0; 
		int readCount =0;
		// The loop ends when a page comes back empty or the inherited cancelled flag is set; the
		// offset grows by the rows read, e.g. 0, 1, 2 with a limit of 1.
		while(!cancelled){
			List<SyncItem> smsSyncItems = getBackupSmsSyncItem(currentOffset, MAX_SQL_BATCH_SIZE);
			
			int returnValue = 0;
			if(smsSyncItems.isEmpty()){
				break; 
			}else{
				returnValue = loaclSyncItemDao.addEventInBatch(smsSyncItems);
				readCount += returnValue;
			}
			
			currentOffset+= smsSyncItems.size();
		}
		
		// This step runs even when the SMS loop stopped because of cancellation.
		List<SyncItem> mmsSyncItems = findUnmappedMmsSyncItems();
		int mmsCount = mmsSyncItems.size();
		
		int returnValue = loaclSyncItemDao.addEventInBatch(mmsSyncItems);
		readCount += returnValue;
		
		// totalBackupCount appears only in this log line; readCount sums what addEventInBatch
		// reported, not the list sizes.
		Logger.debug("Backup message count="+readCount + " sms="+totalBackupCount+",mms="+mmsCount);
		if(readCount > 0){
			settings.getSyncItemDao().addBackupEvent();
		}
		return true;
	}

	private List<SyncItem> getBackupSmsSyncItem(int offset, int limit) {
		String[] PROJECTION = new String[] { 
				  "luid", 
			};
		int colIndex = 0;
		final int COLUMN_LUID =colIndex;
		
		// Paging works by appending a LIMIT clause to the sort order, e.g. offset 3 and limit 1
		// give luid DESC LIMIT 3,1.
		String sortOrder = "luid DESC LIMIT "+offset+","+limit;
		Cursor localCursor = SqliteWrapper.query(context, VMAMapping.CONTENT_URI , PROJECTION, SMSBACKUP_SELECTION, null, sortOrder);
        List<SyncItem> items = new ArrayList<SyncItem>(limit);
        if(localCursor != null){
        	SyncItem tmp = null;
        	while(localCursor.moveToNext()){
        		tmp = SyncItem.createSmsBackupItem(localCursor.getLong(COLUMN_LUID));
        		items.add(tmp);
        	}
        	localCursor.close();
        }
        Logger.debug("getBackupSmsSyncItem(): items="+items.size());
		return items;
	}

	private int getBackupSmsCount() {
		return SqliteWrapper.getCount(context, VMAMapping.CONTENT_URI,SMSBACKUP_SELECTION, null, null);
	}


	@Override
	protected void execute() {
		
	}

	@Override
	protected void destory() {
		
	}
	
	private List<SyncItem> findUnmappedMmsSyncItems() {
		String[] PROJECTION = new String[] { 
				"_id",
				"m_id"
			};
		final int COL_LUID =0;
		// send requests and notification indications
		String selection = "m_type=128 OR m_type=132";
		
		Cursor localCursor = SqliteWrapper.query(context, VZUris.getMmsUri(), PROJECTION, selection, null, null);
        List<SyncItem> items = new ArrayList<SyncItem>();
        if(localCursor != null){
        	SyncItem tmp = null;
        	long rowId = 0L;
        	while(localCursor.moveToNext()){
        		// Column 0 is the MMS _id, which becomes the item's luid; m_id is projected but
        		// never read.
        		rowId=localCursor.getLong(COL_LUID);
        		boolean isVMAMapped = isVMAMappedMms(rowId);
        		if(!isVMAMapped){
        			tmp = SyncItem.createMmsBackupItem(rowId);
            		items.add(tmp);
        		}
        	}
        	localCursor.close();
        }
        Logger.debug("findUnmappedMmsSyncItems() return="+items.size());
		return items;
	}
	
	
	/**
	 * Runs one query per MMS row; any mapping row with this luid and type 2 counts as mapped.
	 */
	private boolean isVMAMappedMms(long devLuid) {
		String selection = "luid= "+devLuid+" AND type=2";

		Cursor cursor = SqliteWrapper.query(context, VMAMapping.CONTENT_URI, null, selection, null, null);
		boolean flag=false;
		if(cursor != null){
			flag = cursor.getCount()>0;
			cursor.close();
		}
    	Logger.debug("isVMAMappedMms: return="+flag);
		return flag;
	}

}
