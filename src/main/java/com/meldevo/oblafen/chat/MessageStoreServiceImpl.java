/*
 * Mirrors a remote message store into local chat history. Sign-in schedules a first sync attempt
 * five seconds later. startSync drops requests unless the connection state is 2 and throttles them
 * by a configured minimum interval, keeping at most one delayed sync pending. syncNow resets the
 * counters, stamps lastSyncTimestamp and starts the native sync. The sync, message, file and
 * delete handlers turn store data into HistoryEntry rows through HistoryHandler and notify
 * registered listeners. A partial wake lock is held from sync start until completion or failure,
 * or until a five-minute timer finds no newer sync.
 */
package com.meldevo.oblafen.chat;

import android.content.ContentResolver;
import android.content.Context;
import android.os.PowerManager;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.ft2.FileTransferSerializedServiceImpl;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;
import com.meldevo.utils.TaskScheduler;

import java.io.File;
import java.util.TimerTask;
import java.util.Vector;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.chat.MessageStoreListener;
import oblafen.chat.MessageStoreService;
import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

public class MessageStoreServiceImpl extends InternalService implements MessageStoreService {
	
	private static final int INITIAL_SYNC_DELAY = 5 * 1000;
	/**
	 * Five minutes. The auto-release timer runs this long after a sync starts and releases the
	 * lock only if no newer sync has started since.
	 */
	private static final long AUTO_LOCK_RELEASE_DELAY = 5 * 60 * 1000;
	
	/**
	 * Shared by reference through getStats. It is reset at every syncNow, so its counts cover only
	 * the latest sync run.
	 */
	private final MessageStoreStats stats = new MessageStoreStats();
	/**
	 * Holds MessageStoreListener objects. Event handlers loop over an array copy from
	 * getListeners, so a listener that removes itself during a callback does not shift the loop.
	 */
	private final Vector listeners = new Vector(3);
	
	private long peer;
	/**
	 * Non-null only while a throttled sync is scheduled. The task clears it when it runs, which
	 * lets startSync schedule another.
	 */
	private DelayedSyncTimerTask delayedSyncTask;
	/**
	 * Null means no lock is held. acquireLock and releasePowerLock test it so that repeated calls
	 * neither acquire twice nor release twice.
	 */
	private PowerManager.WakeLock powerWakeLock;
	/**
	 * Set in onInit. onNewFile uses it for notifications, and any failure there is caught and
	 * printed.
	 */
	private FileTransferSerializedServiceImpl ftService;
	
	/**
	 * Epoch millis of the last syncNow. It is package-private so the timer tasks can read it for
	 * throttling and lock auto-release.
	 */
	long lastSyncTimestamp;
	
	public MessageStoreServiceImpl(OblafenClientImpl oblafenClient) {
		super(oblafenClient);
		// Registers this instance with the native layer; terminate undoes this with nativeDetach.
		nativeAttach(this, oblafenClient);
	}
	
	@Override
	public void onProvisioned() {
	}
	
	@Override
	public void onInit(OblafenClient oblafenClient) throws OblafenException {
		// The cast requires the "ft2" service to be a FileTransferSerializedServiceImpl; any other
		// type throws ClassCastException here.
		ftService = (FileTransferSerializedServiceImpl)oblafenClient.getService("ft2");
	}
	
	@Override
	public void onSignIn() {
        DelayedTask task = new DelayedTask() {
            @Override
            public void doRun() {
                // The deferred attempt goes through startSync, so the connection-state and
                // throttle checks still apply after the delay.
                startSync();
            }
        };
        TaskScheduler.schedule(task, 0, INITIAL_SYNC_DELAY);
	}
	
	@Override
	public void onSignOut() {
	}
	
	@Override
	public void terminate() {
		// Listeners are cleared first, so any event handled after this point notifies nobody.
		listeners.clear();
		nativeDetach(this);
	}
	
	@Override
	public void onConnectionStateChanged(int i) {
	}
	
	public void addListener(MessageStoreListener messagestorelistener) {
		// Duplicates (by equals) are skipped, so a listener added twice is still notified once per
		// event.
		if(!listeners.contains(messagestorelistener)) listeners.add(messagestorelistener);
	}
	
	public void removeListener(MessageStoreListener messagestorelistener) {
		listeners.remove(messagestorelistener);
	}
	
	/**
	 * Example: with ImapMinDelay "30" the throttle is 30000 ms. A call 10 s after the last sync
	 * schedules a delayed task, a further call while it is pending is ignored, and a call 40 s
	 * after the last sync syncs at once.
	 */
	public void startSync() {
		int minDelayMillis = getMinDelayMillis();
		long now = System.currentTimeMillis();
		int connectionState = oblafenClient.getConnectionState();
		Log.logMessage("MessageStoreServiceVerizon: startSync: minDelay=", minDelayMillis, ", connectionState=", connectionState);
		
		// Any other connection state drops the request; nothing here queues it for later.
		if(connectionState == 2) {
			// A delay of 0 or less, from missing or unparsable config, disables throttling.
			// lastSyncTimestamp starts at 0, so the first check also passes for any realistic
			// delay.
			if(minDelayMillis <= 0 || (now - lastSyncTimestamp) >= minDelayMillis) {
				syncNow();
			} else if(delayedSyncTask == null) {
				Log.logMessage("MessageStoreServiceVerizon: startSync: too soon, schedule delayed sync");
				delayedSyncTask = new DelayedSyncTimerTask(this);
				TaskScheduler.schedule(delayedSyncTask, 0, minDelayMillis);
			} else {
				Log.logMessage("MessageStoreServiceVerizon: startSync: too soon, delayed sync pending, ignore");
			}
		}
	}
	
	/**
	 * Skips the connection-state and throttle checks and can wipe the native database before
	 * syncing.
	 */
	public void startSync_TESTONLY(boolean clearDatabase) {
		if(clearDatabase) {
			boolean clearDatabaseSuccess = nativeClearDatabase();
			Log.logMessage("MessageStoreServiceVerizon: nativeClearDatabase: success=", clearDatabaseSuccess);
		}
		syncNow();
	}
	
	final void syncNow() {
		Log.logMessage("MessageStoreServiceVerizon: syncNow");
		// The timestamp is set before the native call, so the throttle window and the lock
		// auto-release both count from sync start.
		lastSyncTimestamp = System.currentTimeMillis();
		Log.logMessage("MessageStoreServiceVerizon: nativeStartSync: enter");
		if(stats != null) stats.reset();
		nativeStartSync();
		Log.logMessage("MessageStoreServiceVerizon: nativeStartSync: exit");
	}
	
	public MessageStoreStats getStats() {
		return stats;
	}
	
	/**
	 * Config is in seconds and is returned in millis: "45" gives 45000. A missing or non-numeric
	 * value gives 0. Values above about 2147483 seconds wrap negative in the int multiply and so
	 * also fall through to the no-throttle branch of startSync.
	 */
	private int getMinDelayMillis() {
		int minDelay = 0;
		try {
			String minDelayStr = oblafenClient.getConfig("MessageStore.ImapMinDelay");
			if(minDelayStr != null) minDelay = 1000 * Integer.parseInt(minDelayStr);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return minDelay;
	}
	
	/**
	 * Copy taken so listener callbacks iterate a fixed array rather than the live Vector.
	 */
	private MessageStoreListener[] getListeners() {
		MessageStoreListener[] listenerArray = new MessageStoreListener[listeners.size()];
		return (MessageStoreListener[])listeners.toArray(listenerArray);
	}
	
	@Override
	public String getName() {
		return "message_store";
	}
	
	private boolean isNewMessage(String messageId) {
		boolean isNewMessage = true;
		try {
			ContentResolver resolver = oblafenClient.getContentResolver();
			String ownUri = oblafenClient.getLocalUserUri();
			HistoryEntry historyEntry = HistoryHandler.getEntryByMsgId(resolver, messageId, ownUri);
			if(historyEntry != null) isNewMessage = false;
		} catch(Throwable t) {
			t.printStackTrace();
			isNewMessage = false;
		}
		try {
			Log.logMessage("MessageStoreServiceVerizon: isNewMessage: messageId=", messageId, ", isNew=", isNewMessage);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return isNewMessage;
	}
	
	/**
	 * Body, from and to must all be non-empty, and either from or to must match the local user URI
	 * via Uri.equalsUsername. Anything else is logged and rejected.
	 */
	private boolean isMessageStoreDataValid(String from, String to, String body) {
		boolean valid = false;
		if(body != null && body.length() != 0) {
			if(from != null && from.length() != 0) {
				if(to != null && to.length() != 0) {
					String myUri = oblafenClient.getLocalUserUri();
					Uri fromUri = new Uri(from);
					Uri toUri = new Uri(to);
					if(fromUri.equalsUsername((Object) myUri) || toUri.equalsUsername((Object) myUri)) {
						valid = true;
					} else {
						Log.logMessage("MessageStoreServiceVerizon: isMessageStoreDataValid: ignore, myself URI is not found: ", myUri);
					}
				} else {
					Log.logMessage("MessageStoreServiceVerizon: isMessageStoreDataValid: ignore, invalid URI from");
				}
			} else {
				Log.logMessage("MessageStoreServiceVerizon: isMessageStoreDataValid: ignore, invalid URI from");
			}
		} else {
			Log.logMessage("MessageStoreServiceVerizon: isMessageStoreDataValid: ignore, body is empty");
		}
		return valid;
	}
	
	private void onNewMessage(String messageId, String from, String to, long date, String body) {
		try {
			Log.logMessage("MessageStoreServiceVerizon: onNewMessage: messageId=", messageId, ", from=", from, ", to=", to, ", body=", body, ", date=", date);
			// Counted before validation, so rejected messages are included in newMessageCount.
			if(stats != null) stats.newMessageCount++;
			
			// Both addresses are reformatted before validation and direction checks, so those
			// comparisons use the reformatted forms.
			from = oblafenClient.reformatUriIfNeeded(from);
			to = oblafenClient.reformatUriIfNeeded(to);
			
			boolean isValid = isMessageStoreDataValid(from, to, body);
			if(isValid) {
				
				HistoryEntry historyEntry;
				boolean isOutgoing;
				String remoteUri;
				
				String myUri = oblafenClient.getLocalUserUri();
				Uri fromUri = new Uri(from);
				// Example: from matching the local user with to "bob" gives an outgoing entry with
				// remoteUri "bob". Otherwise the entry is incoming and remoteUri is the sender.
				if(fromUri.equalsUsername((Object) myUri)) {
					isOutgoing = true;
					remoteUri = to;
				} else {
					isOutgoing = false;
					remoteUri = from;
				}
				
				historyEntry = new HistoryEntry();
				historyEntry.type = HistoryEntry.TYPE_CHAT;
				historyEntry.outgoing = isOutgoing;
				historyEntry.remoteUri = remoteUri;
				historyEntry.msgId = messageId;
				historyEntry.content = body;
				historyEntry.timestamp = date;
				
				ContentResolver resolver = oblafenClient.getContentResolver();
				HistoryHandler.addEntry(resolver, myUri, remoteUri, historyEntry);
				Log.logMessage("MessageStoreServiceVerizon: onNewMessage: remoteUri=", remoteUri, ", isOutgoing=", isOutgoing);
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	private void onNewFile(String messageId, String from, String to, long date, String filepath) {
		try {
			Log.logMessage("MessageStoreServiceVerizon: onNewFile: messageId=", messageId, ", from=", from, ", to=", to, ", filepath=", filepath, ", date=", date);
			if(stats != null) stats.newFileCount++;
			
			from = oblafenClient.reformatUriIfNeeded(from);
			to = oblafenClient.reformatUriIfNeeded(to);
			
			// The file path stands in for the body, so an empty or null path is rejected like an
			// empty message.
			boolean isValid = isMessageStoreDataValid(from, to, filepath);
			if (isValid) {
				
				HistoryEntry historyEntry;
				boolean isOutgoing;
				String remoteUri;
				
				String myUri = oblafenClient.getLocalUserUri();
				Uri fromUri = new Uri(from);
				if(fromUri.equalsUsername((Object) myUri)) {
					isOutgoing = true;
					remoteUri = to;
				} else {
					isOutgoing = false;
					remoteUri = from;
				}
				
				historyEntry = new HistoryEntry();
				historyEntry.type = HistoryEntry.TYPE_FILE_TRANSFER;
				historyEntry.extra = 4;
				historyEntry.outgoing = isOutgoing;
				historyEntry.remoteUri = remoteUri;
				historyEntry.msgId = messageId;
				historyEntry.content = filepath;
				// File.length returns 0 for a missing file, so a nonexistent path is stored with
				// size "0".
				historyEntry.content3 = String.valueOf(getFileSize(filepath));
				historyEntry.timestamp = date;
				
				ContentResolver resolver = oblafenClient.getContentResolver();
				HistoryHandler.addEntry(resolver, myUri, remoteUri, historyEntry);
				Log.logMessage("MessageStoreServiceVerizon: onNewFile: remoteUri=", remoteUri, ", isOutgoing=", isOutgoing);
				
				// Only incoming, recent files notify. With NotificationDelay "60", a file dated 30
				// s ago triggers the event and one dated 90 s ago does not. With no config the
				// delay is 0 and nothing fires. The date must be epoch millis for this subtraction
				// to hold.
				if(!historyEntry.outgoing) {
					int notificationDelay = getNotificationDelayMillis();
					long now = System.currentTimeMillis();
					if (notificationDelay > 0 && (now - historyEntry.timestamp) < notificationDelay) {
						Log.logMessage("MessageStoreServiceVerizon: onNewFile: trigger notification");
						FileTransferInfo ftInfo = FileTransferInfo.fromHistoryEntry(historyEntry);
						// The transfer info is registered before the completed event fires, so
						// handlers of that event can look the transfer up.
						ftService.addFakeFileTransferInfo(ftInfo);
						ftService.triggerFileTransferCompletedEvent(ftInfo);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private long getFileSize(String filepath) {
		long size = 0L;
		try {
			File file = new File(filepath);
			size = file.length();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	
	/**
	 * Same seconds-to-millis rule as getMinDelayMillis, but here getConfig is called outside the
	 * try.
	 */
	private int getNotificationDelayMillis() {
		int delayMillis = 0;
		String delaySeconds = oblafenClient.getConfig("MessageStore.NotificationDelay");
		if(delaySeconds != null) {
			try {
				delayMillis = 1000 * Integer.parseInt(delaySeconds);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return delayMillis;
	}
	
	private void onSyncStarted(int info) {
		try {
			Log.logMessage("MessageStoreServiceVerizon: onSyncStarted: info=", info);
			// Taking the lock before notifying keeps the device awake for the listeners and for
			// the rest of the sync.
			acquireLock();
			// Safety net if neither completion nor failure arrives. The task releases only when
			// more than five minutes have passed since lastSyncTimestamp.
			SharedTimer.getTimer().schedule(new AutoReleaseLockTimerTask(this), AUTO_LOCK_RELEASE_DELAY);
			MessageStoreListener[] listenerArray = getListeners();
			for(int i = 0; i < listenerArray.length; ++i) {
				try {
					// Each listener is isolated, so one throwing does not stop the others.
					listenerArray[i].onSyncStarted();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void onSyncCompleted() {
		try {
			Log.logMessage("MessageStoreServiceVerizon: onSyncCompleted");
			// Runs before listeners are told, so they see history after duplicate entries are
			// removed.
			deleteDuplicates();
			MessageStoreListener[] listenerArray = getListeners();
			for(int i = 0; i < listenerArray.length; ++i) {
				try {
					listenerArray[i].onSyncCompleted();
				} catch(Throwable e) {
					e.printStackTrace();
				}
			}
		} catch(Throwable e) {
			e.printStackTrace();
		} finally {
			// Placed in finally so the lock is released even if cleanup or listener notification
			// throws.
			releasePowerLock();
		}
	}
	
	private void deleteDuplicates() {
		try {
			int deletedCount = HistoryHandler.deleteMsrpDoneEntries(oblafenClient.getContentResolver(), oblafenClient.getLocalUserUri());
			Log.logMessage("MessageStoreImpl: deleteDuplicates: deletedCount=", deletedCount);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void onSyncFailed(int errorCode, String debugInfo) {
		try {
			Log.logMessage("MessageStoreServiceVerizon: onSyncFailed: errorCode=", errorCode, ", debugInfo=", debugInfo);
			// The lock is released before notifying listeners, so a slow listener does not keep
			// the device awake.
			releasePowerLock();
			MessageStoreListener[] listenerArray = getListeners();
			for(int i = 0; i < listenerArray.length; ++i) {
				try {
					listenerArray[i].onSyncFailed(errorCode, debugInfo);
				} catch(Throwable e) {
					e.printStackTrace();
				}
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing if a lock is already held. If creating or acquiring the lock throws, the
	 * failure is only logged.
	 */
	private void acquireLock() {
        try {
            if (powerWakeLock == null) {
            	Log.logMessage("MessageStoreServiceVerizon: acquireLock");
                PowerManager pm = (PowerManager) oblafenClient.getContext().getSystemService(Context.POWER_SERVICE);
                powerWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OblafenClient");
                powerWakeLock.acquire();
            }
        } catch (Throwable e) {
            Log.logException(e, "PowerLockManager: acquirePowerLock: EXCEPTION");
        }
    }

	/**
	 * Package-private and final so AutoReleaseLockTimerTask can call it. The field is nulled after
	 * release, so later calls do nothing unless a new lock was acquired.
	 */
	final void releasePowerLock() {
        try {
            if (powerWakeLock != null) {
            	Log.logMessage("MessageStoreServiceVerizon: releasePowerLock");
                powerWakeLock.release();
                powerWakeLock = null;
            }
        } catch (Throwable e) {
            Log.logException(e, "PowerLockManager: releasePowerLock: EXCEPTION");
        }
    }
	
	/**
	 * Deletes every entry of the conversation with the found entry's remote URI, not just that
	 * message. An unknown id is only logged.
	 */
	private void onDeleteMessage(String messageId) {
		try {
			Log.logMessage("MessageStoreServiceVerizon: onDeleteMessage: messageId=", messageId);
			String ownUri = oblafenClient.getLocalUserUri();
			ContentResolver resolver = oblafenClient.getContentResolver();
			HistoryEntry he = HistoryHandler.getEntryByMsgId(resolver, messageId, ownUri);
			if(he == null) {
				Log.logMessage("MessageStoreServiceVerizon: onDeleteMessage: entry not found, messageId=", messageId);
			} else {
				int deletedCount = HistoryHandler.deleteConversationEntries(oblafenClient.getContentResolver(), he.remoteUri, ownUri);
				Log.logMessage("MessageStoreServiceVerizon: onDeleteMessage: entry found, deletedCount=", deletedCount);
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	private void onDeleteConversation(String conversationId) {
		try {
			Log.log("MessageStoreServiceVerizon: onDeleteConversation: conversationId=", conversationId);
			// conversationId is passed as the URI to deleteHistoryForUri; null or empty ids are
			// ignored.
			if(conversationId != null && conversationId.length() > 0) {
				int deleted = HistoryHandler.deleteHistoryForUri(oblafenClient.getContentResolver(), conversationId);
				Log.log("MessageStoreServiceVerizon: onDeleteConversation: deleted=", deleted);
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void deleteMessage(String messageId) {
		Log.log("MessageStoreServiceVerizon: deleteMessage: messageId=", messageId);
		// Only forwards to the native layer; local history is not changed by this method.
		nativeDeleteMessage(messageId);
    }
	
	public void deleteConversation(String conversationId) {
		Log.log("MessageStoreServiceVerizon: deleteConversation: conversation=", conversationId);
		nativeDeleteConversation(conversationId);
	}
	
	// Native methods
	
	static {
		// Runs once at class load, before any constructor reaches nativeAttach.
		nativeInit();
	}
	
	private static native boolean nativeInit();
	private native boolean nativeClearDatabase();
	private static native void nativeAttach(Object obj, Object obj1);
	private static native void nativeDetach(Object obj);
	private native void nativeStartSync();
	private native void nativeDeleteMessage(String s);
	private native void nativeDeleteConversation(String s);
	
	/**
	 * Plain public counters. They are incremented by the new-message and new-file handlers and
	 * cleared by syncNow through reset.
	 */
	public static class MessageStoreStats {

		public int newMessageCount;
		public int newFileCount;
		
		void reset() {
			newMessageCount = 0;
			newFileCount = 0;
		}
		
	}
	
	/**
	 * Runs a throttled sync once its delay has elapsed. It calls syncNow directly, so the
	 * connection state is not checked again.
	 */
	static class DelayedSyncTimerTask extends DelayedTask {

		final MessageStoreServiceImpl messageStoreService;
		
		DelayedSyncTimerTask(MessageStoreServiceImpl service) {
			super();
			messageStoreService = service;
		}

		@Override
		public void doRun() {
			// Allow a new delayed sync to be scheduled once this one has run
			messageStoreService.delayedSyncTask = null;
			// Clearing delayedSyncTask before syncNow lets later startSync calls schedule a new
			// delayed sync.
			messageStoreService.syncNow();
		}
	}
	
	/**
	 * Scheduled on the shared timer by onSyncStarted for each sync start, so several instances can
	 * be pending at once.
	 */
	static class AutoReleaseLockTimerTask extends TimerTask {

		final MessageStoreServiceImpl messageStoreService;
		
		AutoReleaseLockTimerTask(MessageStoreServiceImpl service) {
			super();
			messageStoreService = service;
		}
		
		@Override
		public void run() {
			try {
				long now = System.currentTimeMillis();
				// The test is strict, so a sync that started exactly five minutes earlier keeps
				// its lock. If a newer sync reset lastSyncTimestamp, this run does nothing and
				// that sync's own timer decides.
				if((now - messageStoreService.lastSyncTimestamp) > AUTO_LOCK_RELEASE_DELAY) {
					messageStoreService.releasePowerLock();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
