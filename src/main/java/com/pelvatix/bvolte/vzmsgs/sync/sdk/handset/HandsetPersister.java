/*
 * Handset-side persister that turns synced VMA messages into local SMS and MMS rows. findMapping
 * looks for a local mapping by uid or message id, then, for SMS only, by checksum. shouldPersist
 * uses that mapping to decide whether to create a message, which createMessage writes through
 * pduDao. For received messages, cancelMessageDelivery stores a cancel event and schedules the
 * SyncManager's CancelEventHandler a minute later. moveFailedItemtoTelephony hands repeatedly
 * failed fallback MMS back for a normal download.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.handset;

import android.text.TextUtils;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.AbstractVMAMessagePersister;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemType;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.util.Arrays;

public class HandsetPersister extends AbstractVMAMessagePersister{

	public static final int STATE_UNSTARTED = 0x80;
	private final long priorUID;
	private final SyncManager syncManager;

	public HandsetPersister(AppSettings settings, IMAPConnectionListener callback, final SyncManager syncManager) {
		super(settings, callback);
		// priorUID is read once at construction, with 0 when the setting is absent; later changes
		// to the setting are not seen by this instance.
		priorUID = settings.getLongSetting("vma.fullsync.last.uid", 0L);
		this.syncManager = syncManager;
	}
	
	@Override
	public VMAMapping findMapping(VMAMessage message){
		
		long uid = message.getUid();
		String messageId =message.getMessageId();
		// Type 1 marks sent messages and 2 received ones, the same codes used by the mapping
		// lookups.
		int type = message.isFlagSent() ? 1 : 2;
		VMAMapping mapping = mapper.findBy(uid, messageId, type);
		Logger.debug(getClass(), "VMAMapping: SEARCHED BY UID OR MESSAGE ID. mappign="+mapping);
		
		if(mapping == null && message.isSMS()){
			
			type = message.isFlagSent() ? 1 : 2;
			long createdDate = message.getMessageTime().getTime();
			
			// The message id's suffix serves as the checksum when present; otherwise, or when it
			// is negative, the checksum is computed from the message.
			long checksum = getChecksumFromMsgId(message.getMessageId());
			if(checksum <0){
				checksum = mapper.computeChecksum(message);
			}
			
			mapping = mapper.findSmsMappingForVMA(type, message.getUid(), message.getMessageId(), checksum, createdDate); 
			Logger.debug(getClass(), "VMAMapping: SEARCHED BY checksum="+mapping);
		}
		
		return mapping;
	}
	
	/**
	 * Splits at the first dash and parses the rest. For example, abc-12345 gives 12345, abc-1-2
	 * throws NumberFormatException because 1-2 is not a number, and an id with no dash gives -1.
	 */
	private long getChecksumFromMsgId(String msgId){
		long checksum = -1;
		if(msgId.contains("-")){
			String[] array = msgId.split("-", 2);
			Logger.verbose(getClass(), "msgid checksum="+Arrays.toString(array));
			checksum = Long.valueOf(array[1]);
		}
		Logger.debug(getClass(), "RETURNING CHECKSUM = "+checksum +" from msgid="+msgId);
		return checksum;
	}
	
	@Override
	protected boolean shouldPersist(SyncItem item, VMAMapping mapping, VMAMessage message) {
		boolean shouldPersist =false;
		// A mapping whose luid is 0 counts as no mapping; a nonzero luid means the message already
		// exists locally, so nothing is persisted.
		if(mapping == null 
				|| (mapping != null && mapping.getLuid() == 0)) {
			
			if(item.isRestore()){
				Logger.debug(getClass(), "RESTORE Item. shouldPersist=true");
				shouldPersist = true;
			}else if( item.isWiFiMessagingItem()){
				Logger.debug(getClass(), "WiFi Messaging Item shouldPersist=true.");
				shouldPersist = true;
			}else if(item.isWifiFetchingFallbackItem()){
				Logger.debug(getClass(), "FALLBACK Item shouldPersist=true.");
				shouldPersist = true;
			}else if(message.isSMS()){
				Logger.debug(getClass(), "NO MAPPING. SMS Arrived before Telephony. shouldPersist=true");
				shouldPersist = true;
			}else if(message.isSentFromSecondaryDevice() && (message.getUid()>priorUID)){
				Logger.debug(getClass(), "Messabe sent from secondary device and mapping is null");
				shouldPersist = true;
			}else{
				shouldPersist = false;
			}
			
		}else {
			Logger.debug(getClass(), "Default else mapping="+mapping);
			shouldPersist = false;
		}
		Logger.debug(getClass(), "shouldPersist return="+shouldPersist);
		return shouldPersist;
	}
	
	@Override
	public void moveFailedItemtoTelephony(VMAMessage message, SyncItem item) {
		// Only MMS fallback items retried at least 3 times are handed back.
		if(message.isMMS() && item.isWifiFetchingFallbackItem() &&
				item.retryCount >= 3){
			MessageItem msgItem = msgStore.getMessage(message.getMessageId()+"%",false,true);
			
			Logger.debug(getClass(), "moveFailedItemtoTelephony:and msg:"+message.toString()+" and msgItem:"+msgItem);
			if(msgItem!= null){
				long rowId = msgItem.rowId;
				long result = msgStore.addPendingMessage(rowId);
				
				// Hand the MMS back to telephony as an unstarted download
				msgStore.setMessageStatus(rowId, MessageType.MMS, null, MessageStatus.AVAILABLE, true, 
						STATE_UNSTARTED, 0, null, false, true, null, null);
				Logger.debug(getClass(), "moveFailedItemtoTelephony: pending entry is:"+result);
			}											
		}										
	}
	
	@Override
	protected long createMessage(SyncItem item, VMAMessage vmaMsg, boolean showNotification) {
		long newLUID=0L;
		
		if(item.isWiFiMessagingItem()){
			// The transport type is set before the message is written, so the stored SMS or MMS
			// carries transport type 1.
			if(vmaMsg.getTransportType() 
					!= 1){
				// Force transport type
				vmaMsg.setTransportType(1); 
			}
		}
		
		if(vmaMsg.isSMS()){
			newLUID = pduDao.createNewSms(vmaMsg, showNotification);
			
			Logger.debug(getClass(), "Added New SMS luid=."+newLUID+",showNotification="+showNotification);
		}else{
			newLUID = pduDao.createNewMms(vmaMsg, settings.getMDN(), showNotification);
			
			Logger.debug(getClass(), "Added New MMS luid=."+newLUID+",showNotification="+showNotification);
		}
		
		return newLUID;
	}
	
	@Override
	protected boolean cancelMessageDelivery(SyncItem item, VMAMessage message) {
		boolean cancelled = false;
		if(!message.isFlagSent()){		
			
			cancelled = sendCancelFlag(item,message);			
			
			// The pending download notification is cleared for every received MMS, even when no
			// cancel event could be queued.
			if(message.isMMS()){
				Logger.debug(getClass(), "Clearing pending NotificationInd."+ message.getMessageId());
				pduDao.clearPendingDownloadNotification(message.getMessageId());
			}
		}
		return cancelled;
	}

	private boolean sendCancelFlag(SyncItem item,VMAMessage message){
		boolean isCancelled = false;
		if(!message.isFlagSent() 
				){
			Logger.debug(getClass(), "RECEIVED OVER WI-FI.sending cancel. MT="+message.getMTMessageId());
			
			// Without an MT message id, no cancel event is stored and false is returned; the
			// sender used is the first entry of the from list.
			if( !TextUtils.isEmpty(message.getMTMessageId())){
				cancelGatewayDelivery(
						message.getFromList().get(0), 
						message.getMTMessageId(), 
						message.isSMS(), 
						message.getUid());
				isCancelled = true;
			}else{
				Logger.error(getClass(), "RECEIVED OVER WI-FI.SENDING CANCEL FAILED " +
						" MT Msg id is null : msg"+message);
			}
		}		
		 return isCancelled;
	}


private void cancelGatewayDelivery(String from, String msgId, boolean isSms, long uid) {
	
	Logger.debug(getClass(), "cancelGatewayDelivery() enqueued .msgId="+msgId+",uid="+uid);
	ItemType type = isSms ?  ItemType.SMS :  ItemType.MMS;
	syncItemDao.addCancelFlagEvent(from,  msgId, type, uid);
	
	if(syncManager.getCancelEventHandler()!= null){
		// The uid is cast to int for message.what, which the handler only logs; the delay of 60000
		// ms is one minute. With no handler, the event is only stored.
		syncManager.getCancelEventHandler().sendEmptyMessageDelayed((int)uid, 60000L);
	}
	else
		Logger.debug(getClass(), "syncManager.getCancelEventHandler() is null");
}
}
