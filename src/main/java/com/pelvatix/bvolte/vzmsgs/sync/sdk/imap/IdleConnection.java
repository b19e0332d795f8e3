/*
 * Keeps a long-lived IMAP idle session that mirrors server-side mailbox changes into local sync
 * state. execute compares the stored primary and secondary MCR high-water marks with the mailbox's
 * highest values and fetches anything newer. It hands the fetched changes to a ChangesHandler
 * running on its own HandlerThread, then pushes pending read and delete events in batches and
 * blocks in XIDLE until an update or the refresh timer aborts it. The handler persists its queue
 * of unprocessed changes to a private file, so items that are not yet applied are reloaded when a
 * new handler is created. The marks live both in the settings and in the ourPMcr and ourSMcr
 * fields, and fetchChanges2 advances both together.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.shared.util.log.core.Logger;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.iap.Response;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.AbstractVMAMessagePersister;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager$IMAPConnectionManger;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.ChangedSinceMCR;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAChangedSinceResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.XIdle;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.XIdle.XIDLEStatusListener;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class IdleConnection extends AbstractIMAPConnection  implements XIDLEStatusListener{

	AbstractVMAMessagePersister persister;
	/**
	 * Orders responses by descending primary MCR: it returns 1 when lhs is lower, so the highest
	 * MCR sorts first.
	 */
	private	Comparator comparator = new Comparator<VMAChangedSinceResponse>() {

		@Override
		public int compare(VMAChangedSinceResponse lhs, VMAChangedSinceResponse rhs) {
			if (lhs.getPrimaryMCR() == rhs.getPrimaryMCR()) {
				return 0;
			} else if (lhs.getPrimaryMCR() < rhs.getPrimaryMCR()) {
				return 1;
			}
			return -1;
		}

	};
	private boolean isAbortFromRefresh;
	private HandlerThread handlerThread;

	private ChangesHandler changesHandler;
	/**
	 * Static counter appended to each handler thread name, so every thread created by any instance
	 * gets a distinct suffix.
	 */
	private static int handlerCount;
	public IdleConnection(AppSettings settings, SyncManager$IMAPConnectionManger manger
			, IMAPConnectionListener statusListener, AbstractVMAMessagePersister persister) {
		super(IMAPConnectionType.IDLE, settings, statusListener, false,manger);

		this.persister = persister;
	}

	private long ourPMcr,ourSMcr;
	/**
	 * Loops until cancelled: fetches the changes newer than the stored MCRs, sends the
	 * pending read and delete events, then idles on the server until an update arrives.
	 */
	@Override
	public int execute() throws IOException {
		Logger.debug(getClass(),"executing Idle connection.");
		// A value of -1 means no mark has been stored yet.
		ourPMcr = settings.getLongSetting("vma.ourmax.xmcr", -1);
		ourSMcr = settings.getLongSetting("vma.ourmax.smcr", -1);
		// Runs only when neither mark is stored. Taking the mailbox's current highest MCRs as the
		// baseline means messages already on the server are not treated as changes, and the last
		// UID is recorded alongside them.
		if (ourPMcr < 0  && ourSMcr < 0) {
			ourPMcr = mailbox.getPrimaryHighestMCR();
			ourSMcr = mailbox.getSecondaryHighestMCR();
			long lastUid =  mailbox.getLastUid();
			settings.put("vma.ourmax.xmcr", ourPMcr);
			settings.put("vma.ourmax.smcr", ourSMcr);
			settings.put("vma.fullsync.last.uid", lastUid);
			if (settings.isTablet()) {
				Logger.debug(getClass()," TABLET. ENABLING RESTORE ONLINE.");
				syncItemDao.addEventRestoreOnline();
			}
			Logger.debug(getClass(),"Intial start of Idle connection.ourPMcr="+ourPMcr+",ourSMcr="+ourSMcr+",Max UID="+lastUid);
		}
		try {
			// The thread and handler are created once per execute run and torn down in the outer
			// finally, so a later run starts a fresh thread that reloads the saved queue.
			if (handlerThread == null) {

				handlerThread = new HandlerThread(threadName+"-HANDLER-"+(++handlerCount));
				handlerThread.start();
				changesHandler = new ChangesHandler(handlerThread.getLooper());
			}
			while (!isCancelled()) {
				try{
					long mboxPMcr = mailbox.getPrimaryHighestMCR();
					long mboxSMcr = mailbox.getSecondaryHighestMCR();
					Logger.debug(getClass(),"MCR: "+"mboxPMcr="+mboxPMcr+",ourPMcr="+ourPMcr+",mboxSMcr="+mboxSMcr+",ourSMcr="+ourSMcr);

					// Fetches only when the mailbox is ahead on either counter. For example,
					// mailbox P=15,S=4 against ours P=15,S=3 still fetches.
					if (mboxPMcr > ourPMcr || mboxSMcr > ourSMcr) {
						fetchChanges();
					}else{
						Logger.debug(getClass(),"NO CHANGES FOUND, OUR stored MCR and mailbox MCR are same.");
					}
					
					//send the pending read and Delete events to server
					sendPendingReadEvents();
					sendPendingDeleteEvents();
					
					boolean loop  = false;
					while (!loop && !isCancelled()) {
						// For example, a 30000 ms idle timeout schedules the refresh at 25000 ms.
						// When it fires, refreshConnection aborts the idle and sets
						// isAbortFromRefresh, so this inner loop re-enters XIDLE without
						// refetching or resending pending events.
						enableRefreshTimer(store.getIdleTimeout() - 5*1000);//refersh the idle connection for every 5 seconds less to idle timeout
						Logger.debug(getClass(),"In Idle state.waiting for server respone.");
						XIdle xIdle = store.startXIDLE(this.ourPMcr, this.ourSMcr,true, this);
						Logger.debug(getClass(),"Returning from Idle state.isAbortFromRefresh="+isAbortFromRefresh+"xIdle="+xIdle);
						if (isAbortFromRefresh) {
							Logger.debug(getClass(),"IDLE Abort from idle timer. continue idle");
							isAbortFromRefresh = false;
							loop = false;
						}else{
							Logger.debug(getClass(),"IDLE Abort from XUPDATE/UIEVENTS");
							cancelRefreshTimer();
							if (xIdle.isXUpdate()) {
								fetchChanges();
							}
							loop = true;
						}
					}
				} catch (ProtocolException pe) {
					// Protocol errors are passed to the base class handler, and the outer loop
					// keeps going unless the connection is cancelled.
					handelProtocolError(pe);
				}finally{
					// Clears the refresh state so a flag left over from a failed pass cannot make
					// the next abort look like a timer refresh.
					isAbortFromRefresh = false;
					cancelRefreshTimer();
				}
			}
		}finally{
			// Quitting the looper stops processing, but unprocessed changes remain in the saved
			// file.
			if (changesHandler != null) {
				changesHandler.getLooper().quit();
				handlerThread.quit();
				handlerThread = null;
				changesHandler = null;
			}
			Logger.debug(getClass(),"return from Idle. background="+settings.isApplicationInBackground()+",cancel="+isCancelled()+",handlerThread="+handlerThread+",changesHandler="+changesHandler);
		}
		return 0;
	}
	/**
	 * method will be called in which pending delete events will be sent to server
	 * @throws IOException
	 */
	private void sendPendingDeleteEvents() throws IOException, ProtocolException {
		// Sends deleted-message events in batches of up to 5 UIDs. Events are removed locally only
		// after the store returns a non-null result; a null result stops the loop and leaves the
		// rest for the next pass.
		if (!syncItemDao.hasPendingDeleteItems()) {
			Logger.debug(getClass(),"PENDING DELETE ITEMS NOT FOUND.");
			return;
		}
		try{
			
			// Registers this connection in the sync queue for the duration of the work; the
			// finally removes it even if the store throws.
			connectionManger.addSyncConnectionQueue(connectionType);
			statusListener.onConnectionStatusChanged(connectionType, 16);
			List<Long> uids = new ArrayList<>();
			List<Long> eventIds = new ArrayList<>();
			while(true){
				List<SyncItem> pendingReadItems  = syncItemDao.getPendingDeletedMessages(5);
				if (pendingReadItems.size() <=0) {
					break;
				}
				for (SyncItem syncItem : pendingReadItems) {
					uids.add(syncItem.itemId);
					eventIds.add(syncItem.id);
				}
				
				Long result  = store.markMessageDeleted(uids);
				if (result != null) {
					syncItemDao.deleteEventsWithIds(eventIds);
				} else {
					break;
				}
				// The lists are reused across batches and must be cleared so each request carries
				// only the current batch.
				uids.clear();
				eventIds.clear();
			}
		}finally{
			connectionManger.removeSyncConnectionQueue(connectionType);
			statusListener.onConnectionStatusChanged(connectionType, 17);
		}
		
	}
	/**
	 * method will be called in which pending read events will be sent to server
	 * @throws IOException
	 */
	private void sendPendingReadEvents() throws IOException, ProtocolException {
		// Same batching as sendPendingDeleteEvents, but marks messages read. Up to 5 events go per
		// request, and they are removed only when the store returns a non-null result.
		if (!syncItemDao.hasPendingReadItems()) {
			Logger.debug(getClass(),"PENDING READ ITEMS NOT FOUND.");
			return;
		}
		try{
			connectionManger.addSyncConnectionQueue(connectionType);
			statusListener.onConnectionStatusChanged(connectionType, 16);
			List<Long> uids = new ArrayList<>();
			List<Long> eventIds = new ArrayList<>();
			while(true){
				List<SyncItem> pendingReadItems  = syncItemDao.getPendingReadMessages(5);
				if (pendingReadItems.size() <=0) {
					break;
				}
				for (SyncItem syncItem : pendingReadItems) {
					uids.add(syncItem.itemId);
					eventIds.add(syncItem.id);
				}
				
				Long result  = store.markMessageRead(uids);
				if (result != null) {
					syncItemDao.deleteEventsWithIds(eventIds);
				} else {
					break;
				}
				uids.clear();
				eventIds.clear();
			}
		}finally{
			connectionManger.removeSyncConnectionQueue(connectionType);
			statusListener.onConnectionStatusChanged(connectionType, 17);
		}
	}

	private void fetchChanges() throws ProtocolException {
		fetchChanges2();
	}

	/**
	 * Runs on the handler thread's looper, so applying changes happens off the idle thread. The
	 * queue is replaced in the constructor by the saved copy, and writelock serialises writes and
	 * reads of the backing file.
	 */
	private class ChangesHandler extends Handler{
		protected static final int PROCESS_CHANGES = 0;
		private Queue<ChangedSinceMCR> changesQueue = new LinkedBlockingQueue<>();

		private Object writelock = new Object();

		public ChangesHandler(Looper looper) {
			super(looper);
			changesQueue = getSavedChanges();

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logger.debug(getClass(),"handleMessage()"+" "+" msg="+msg.what);
			if (msg.what == PROCESS_CHANGES) {
				Logger.debug(getClass(),"Changes queue size="+changesQueue.size());
				List<ChangedSinceMCR> changes = (List<ChangedSinceMCR>) msg.obj;
				// The new batch is appended behind whatever was left from earlier runs and saved
				// before processing starts, so a crash mid-process keeps both.
				changesQueue.addAll(changes);
				save(changesQueue);
				Logger.debug(getClass(),"After update queue size="+changesQueue.size());
				process();
			}
		}

		@SuppressWarnings("unchecked")
		private void save(Queue<ChangedSinceMCR> changesQueue) {

			ObjectOutputStream oos = null;
			FileOutputStream fop = null ;
			try {
				synchronized (writelock) {
					// The whole queue is serialised each time, overwriting the previous file
					// contents.
					fop = context.openFileOutput("changes.txt", Context.MODE_PRIVATE);
					oos = new ObjectOutputStream(fop);
					oos.writeObject(changesQueue);
				}
			} catch (Exception e1) {
				Logger.error(getClass(), "save() faield to persist", e1);
			} finally {
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException e) {
						Logger.error(getClass(), "save() faield to persist", e);
					}
				}
				if (fop != null) {
					try {
						fop.close();
					} catch (IOException e) {

					}
				}
			}
		}

		/**
		 * Any failure, including a missing file on first use, yields an empty queue that is
		 * written back so later reads find a valid file.
		 */
		private Queue<ChangedSinceMCR> getSavedChanges() {

			ObjectInputStream ois = null;
			FileInputStream fip = null;
			Queue<ChangedSinceMCR> queue;
			try {
				synchronized (writelock) {
					fip = context.openFileInput("changes.txt");
					ois = new ObjectInputStream(fip);
					Object obj = ois.readObject();
					if (obj != null) {
						queue = (Queue<ChangedSinceMCR>) obj;
					} else {
						queue = new LinkedBlockingQueue<ChangedSinceMCR>();
						save(queue);
					}
				}
			} catch (Exception e1) {
				Logger.error(getClass(), "getChanegs() faield to persist", e1);
				queue = new LinkedBlockingQueue<ChangedSinceMCR>();
				save(queue);
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {

					}
				}
				if (fip != null) {
					try {
						fip.close();
					} catch (IOException e) {

					}
				}
			}

			return queue;
		}

		@SuppressWarnings("unchecked")
		private void process() {
			Logger.debug(getClass(),"process(): changesQueue size ="+ changesQueue.size());
			while (!changesQueue.isEmpty()) {
				try {
					ChangedSinceMCR changedSinceResponses = changesQueue.peek();
					Logger.debug(getClass(),"Processing change:"+changedSinceResponses.toString());
					if (isCancelled()) {
						Logger.debug(getClass(),"process(): Cancel fired , breaking out from loop.");
						break;
					}
					try {
						long uid = changedSinceResponses.getUID();
						String messageId = changedSinceResponses.getMessageId();
						changedSinceResponses.isSent();
						try {
							// The mapping write lock is held across the lookup and the insert or
							// apply, so the decision and the action on the mapping happen under
							// one lock. It is released in the finally.
							mapper.acquireWriteLock();
							VMAMapping mappedItem = mapper.findMappingByUid(uid);
							// With no local mapping, a fetch event is queued. For a received
							// message on a handset with WiFi messaging enabled and not already
							// queued, the action becomes FETCH_MESSAGE_WIFI; on a non-handset it
							// is FETCH_MESSAGE.
							if (mappedItem == null) {
								SyncItem syncItem = new SyncItem();
								syncItem.type = SyncItem.ItemType.VMA_MSG;
								syncItem.itemId = uid;
								syncItem.priority = SyncItem.ItemPriority.ONDEMAND_CRITICAL;
								if (changedSinceResponses.isSent()) {
									//check weather already queued or not.
									if (syncItemDao.isQueuedForHeaderFetch(uid)) {
										Logger.debug(getClass(), "process(): Already Queued. Ignoring updated :(.");
										updateProcessedItem();
										continue;
									}
									syncItem.action = SyncItem.ItemAction.FETCH_MESSAGE_HEADERS;
								} else {
									if (syncItemDao.isQueuedForFetch(uid)) //if already queued for fetch
										syncItem.action = SyncItem.ItemAction.FETCH_MESSAGE_HEADERS;
									else if (settings.isHandset()) {
										if (settings.isWiFiMessagingEnabled()) {
											syncItem.action = SyncItem.ItemAction.FETCH_MESSAGE_WIFI;
										} else {
											syncItem.action = SyncItem.ItemAction.FETCH_MESSAGE_HEADERS;
										}
									} else {
										syncItem.action = SyncItem.ItemAction.FETCH_MESSAGE;
									}
								}
								syncItemDao.addEvent(syncItem);
								Logger.debug(getClass(), "process(): MAPPING NOT FOUND. uid=" + uid + ",msgid=" + messageId + ",item=" + syncItem);
							} else {
								Logger.debug(getClass(), "process(): MAPPING FOUND applying the changes.");
								persister.applyChanges(mappedItem, changedSinceResponses);
							}
						} finally {
							mapper.releaseWriteLock();
						}
						updateProcessedItem();
					} catch (Exception e) {
						Logger.error(getClass(), "Failed to process Item removed from Queue" + changesQueue.peek(), e);
						updateProcessedItem();
					}
				}catch (Exception ex){
					Logger.debug(getClass(),"process()",ex);
					break;
				}
			}
		}

		/**
		 * Each removal rewrites the file, so the saved queue tracks progress item by item.
		 */
		private void updateProcessedItem(){
			changesQueue.poll();
			save(changesQueue);
		}
	}
	private void fetchChanges2() throws ProtocolException {

		Logger.debug(getClass(),"FETCHCHANGES2(): our PMCR="+this.ourPMcr+",SMCR"+this.ourSMcr);
		try {
			connectionManger.addSyncConnectionQueue(connectionType);
			statusListener.onConnectionStatusChanged(connectionType, 16);
			// Requests everything changed since the current marks. A non-empty list is passed
			// whole to the handler thread as the message object.
			List<ChangedSinceMCR> changedSinceResponses = store.getChangedSinceMCR(this.ourPMcr, this.ourSMcr);
			long iPMcr = ourPMcr;
			long iSMcr = ourSMcr;
			int length  = changedSinceResponses.size();
			if (length > 0) {

				Message message = Message.obtain();
				message.what = ChangesHandler.PROCESS_CHANGES;
				message.obj = changedSinceResponses;
				changesHandler.sendMessage(message);
			}
			// Takes the maximum of each counter over all responses independently. For example,
			// ours P=10,S=4 with responses (12,3) and (11,7) gives P=12,S=7.
			for (int i=length-1;i>=0;i--) {
				ChangedSinceMCR changedSinceResponse = changedSinceResponses.get(i);
				long primaryMCR = changedSinceResponse.getPrimaryMCR();
				long secondaryMCR = changedSinceResponse.getSecondaryMCR();
				if (primaryMCR > iPMcr) {
					iPMcr = primaryMCR;
				}
				if (secondaryMCR > iSMcr) {
					iSMcr = secondaryMCR;
				}
			}
			// The new marks are persisted before the fields are updated, so the next XIDLE and the
			// next start both use them.
			settings.put("vma.ourmax.xmcr", iPMcr);
			settings.put("vma.ourmax.smcr", iSMcr);
			ourPMcr = iPMcr;
			ourSMcr = iSMcr;
			Logger.debug(getClass(),"FETCHCHANGES2(): Changes found."+length+",New PMCR="+this.ourPMcr+",SMCR"+ourSMcr);
		}finally{
			connectionManger.removeSyncConnectionQueue(connectionType);
			statusListener.onConnectionStatusChanged(connectionType, 17);
		}
	}

	@Override
	public void onUpdate(Response response) {
	}

	@Override
	public void refreshConnection() {
		Logger.debug(getClass(),"refreshConnection(): our PMCR="+this.ourPMcr+",SMCR"+this.ourSMcr+",idling="+isIdling());
		// Aborts only when the store is idling. The flag is set after the abort so that execute's
		// inner loop treats the return as a refresh and idles again.
		if (isIdling()) {
			abortIdle();
			isAbortFromRefresh = true;
		}else{
			Logger.debug(getClass(),"Auto Refresh Faield. store="+store+",idling="+isIdling());
		}
	}

	@Override
	public boolean hasPendingTask() {
		// Always reports pending work.
		return true;
	}

	@Override
	protected void markPendingItemsAsFailed() {

	}

	@Override
	public void onXTypeEvent(String action, ArrayList receptions, boolean isExpire, Response response) {
		Logger.debug(getClass(),"onXTYPEEvent:"+action+",receptions="+receptions.toString() +"typing ="+isExpire);
		statusListener.onTyping(action, receptions, isExpire);
	}
	@Override
	protected void shutdown() {
		Logger.debug(getClass(),"shutdown() idling="+isIdling());
		// Aborting an active XIDLE lets the blocked startXIDLE call in execute return, so the loop
		// can observe cancellation.
		synchronized (this) {
			if (isIdling()) {
				abortIdle();
			}
		}
		
	}
	public boolean isIdling() {
		// Without a store, the connection counts as not idling.
		if (store != null) {
			return store.isIdling();
		}
		return false;
	}
	public void abortIdle() {
		synchronized (this) {
			if (store != null) {
				// Cancels the timer first so it cannot trigger a refresh on an idle that is
				// already being aborted.
				cancelRefreshTimer();
				store.abortIdle();
			}else{
				Logger.debug(getClass(),"abortIdle(): not Idling");
			}
		}

	}

}
