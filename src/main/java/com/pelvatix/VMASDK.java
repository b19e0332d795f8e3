/*
 * Static entry point for a messaging SDK. Init keeps the application context and settings, sets up
 * SMS receivers, device and MMS config, URIs, the message store and helper objects, then waits ten
 * seconds and starts a looper thread that launches the transaction service on non-tablet devices.
 * The other static methods read the fields that Init sets, so they depend on Init running first.
 * sendWorkingMessage hands a message to a sending channel, and restoreFromVMA runs a full sync or
 * an online restore in the background. SendingMessage and MessageState track one outgoing message
 * through its temporary id, real row id and display state.
 */
package com.pelvatix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.DeviceConfig;
import com.pelvatix.bvolte.mms.MmsConfig;
import com.pelvatix.bvolte.mms.data.Contact;
import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.bvolte.mms.data.WorkingMessage;
import com.pelvatix.bvolte.mms.db.MessageDb;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.MsgThreadQuery;
import com.pelvatix.bvolte.mms.layout.LayoutManager;
import com.pelvatix.bvolte.mms.model.SlideshowModel;
import com.pelvatix.bvolte.mms.transaction.PrivilegedSmsReceiver;
import com.pelvatix.bvolte.mms.transaction.ReceiverManager;
import com.pelvatix.bvolte.mms.transaction.TransactionService;
import com.pelvatix.bvolte.mms.ui.MessageDisplayItem;
import com.pelvatix.bvolte.mms.ui.MessageSendingChannel;
import com.pelvatix.bvolte.mms.ui.MessageUtils;
import com.pelvatix.bvolte.mms.util.DownloadManager;
import com.pelvatix.bvolte.mms.util.RateController;
import com.pelvatix.bvolte.mms.util.RecyclerScheduleReceiver;
import com.pelvatix.bvolte.vmasmscore.R;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.VMASyncMessageMapper;
import com.pelvatix.bvolte.vzmsgs.vma.VMAServiceManager;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.vzmsgs.AppInitComponent;
import com.pelvatix.messaging.vzmsgs.AppInitPhase;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.sync.SyncClient;

public class VMASDK {
	/**
	 * Set once by Init from context.getApplicationContext(); sendWorkingMessage and the delayed
	 * looper thread both read it.
	 */
	static Context _appContext;
	/**
	 * Null until Init runs; while null, setServerEnvironment returns false and
	 * isProductionServerEnvironment returns true.
	 */
	static ApplicationSettings _settings;

	public static final int PRODUCTION_SERVER_ENVIRONMENT_V4 = 0;
	public static final int QA_SERVER_ENVIRONMENT_V4 = 1;
	/**
	 * Seven attachments when the Honeycomb flag is set, five otherwise.
	 */
	public static final int MULTI_ATTACHMENT_MAX_LIMIT = DeviceConfig.OEM.isHoneycomb ? 7 : 5;

	/**
	 * Set the Server environment to be used for the application.
	 * 
	 * @param id
	 *            id could be any one of
	 *            <ul>
	 *            <li>VMASDK.PRODUCTION_SERVER_ENVIRONMENT_V4</li>
	 *            <li>VMASDK.QA_SERVER_ENVIRONMENT_V4</li>
	 *            </ul>
	 * @return true if success
	 */
	public static boolean setServerEnvironment(int id) {
		// The assert only fires when assertions are enabled; the null check below is what guards
		// release runs.
		assert (_settings != null);
		boolean success = false;
		
		if (_settings != null) {
			switch (id) {
			case VMASDK.PRODUCTION_SERVER_ENVIRONMENT_V4:
				// Settings are reset and the server switched only when the current environment
				// differs; if already on production, nothing changes but the call still reports
				// success.
				if(!_settings.isProductionBuild()) {
					_settings.resetVMASettings();
					_settings.switchServer(true);
				}
				
				success = true;
				break;
			case VMASDK.QA_SERVER_ENVIRONMENT_V4:
				if(_settings.isProductionBuild()) {
					_settings.resetVMASettings();
					_settings.switchServer(false);
				}
				
				success = true;
				break;
			// Any other id, for example 2, returns false and leaves the settings untouched.
			default:
				success = false;
				break;
			}
		}

		return success;

	}

	public static boolean isProductionServerEnvironment() {
		assert (_settings != null);
		// Falls back to reporting production when Init has not yet created the settings.
		return _settings == null ? true : _settings.isProductionBuild();
	}

	 /**
     * Gets the application context that is used by VMA.
     *
     * @return the application context
     */
    public static Context getApplicationContext() {
        return _appContext;
    }
	
    public static void Init(Context context, boolean ottmode) {

		Logger.debug("VMASDK:Init() called with ottMode=" + ottmode);
		
    	if (context == null ) {
			throw new IllegalArgumentException("VMASDK:Init(): context is null.");
    	} 
    	
    	// The application context lives as long as the process, so the static field holds that
    	// rather than the component passed in.
    	_appContext = context.getApplicationContext();
    	if (_appContext == null) {
			throw new IllegalArgumentException("VMASDK:Init(): context.getApplicationContext() returned null.");
    	}
    	
		_settings = ApplicationSettings.getInstance(VMASDK._appContext);
		if (_settings == null) {
			throw new ExceptionInInitializerError("VMASDK:Init(): Error allocating ApplicationSettings object.");
		}

		// Marks the terms as accepted when the account is already provisioned or the tablet is in
		// offline mode.
		if(_settings.isVmaProvisioned() || _settings.isTabletInOfflineMode()) {
			_settings.put("vz.accept_tnc2", true);
		}
		
		// Written on every Init, so a value from an earlier call is always replaced.
		if(ottmode) {
			_settings.put("force.tablet", true);
		} else {
			_settings.put("force.tablet", false);
		}
		
		// Order matters: initConfig must run before VZUris.init because that call reads
		// MmsConfig.isTabletDevice().
		updateTelephonyReceivers();
		initConfig();
		VZUris.init(MmsConfig.isTabletDevice());
		MessageUtils.init(_appContext);
		
		// create the Message Store (DB) object
		MessageStore msgStore = MessageDb.getInstance();
		
		// Allow location of message store to be globally accessible.  
		_settings.setMessageStore(msgStore);
		// The store is published in the settings and marked available before the sync listener is
		// attached and before VMA init is flagged as started.
		_settings.setInited(AppInitComponent.MDB, AppInitPhase.MDB_AVAILABLE);
		// place the VMA message store listener
		msgStore.addListener(VMASyncMessageMapper.getInstance().getMsgStoreListener());

		// VMA initialization is considered started now
		_settings.setInited(AppInitComponent.VMA, AppInitPhase.INIT_START);
		
		// Init objects
		Contact.init(_appContext);
		Conversation.init(_appContext);
		DownloadManager.init(_appContext);
		RateController.init(_appContext);
		LayoutManager.init(_appContext);
		VMAServiceManager.getInstance();
		
		// Handler on the calling thread; starts a separate looper thread after a delay
		_handler = new Handler();
		final Handler inner = _handler;
		
		// The runnable runs on the calling thread after 10 * 1000 ms, that is ten seconds, and
		// only spawns the worker thread; the startup work itself happens off that thread.
		inner.postDelayed(new Runnable() {

			public void run() {

				Thread t = new Thread(new Runnable() {

					public void run() {
						// prepare the looper
						Looper.prepare();
						
						// Tablets skip starting the transaction service and scheduling the launch
						// alarm.
						if(!MmsConfig.isTabletDevice()) {
							_appContext.startService(new Intent(_appContext, TransactionService.class));
							PreferenceManager.getDefaultSharedPreferences(_appContext);
							RecyclerScheduleReceiver.scheduleOnLaunchAlarm(_appContext);
						} else {
							Logger.info(this.getClass(), "Device is tablet : Ignoring the sending process. ");							
						}
						
						// Run the looper - current thread becomes a looper
						Looper.loop();
						
					};
					
				}, "VMASDK-Looper-Thread");
		
				t.start();
			}
		}, 10 * 1000);
		
	}
	
	
	
	
	
	/**
	 * The first OEM flag that matches picks the device XML; all branches share mms_config and the
	 * isTablet resource, and unknown makers use the generic file.
	 */
	private static void initConfig() {
		if (DeviceConfig.OEM.isHTC) {
			MmsConfig.init(_appContext, R.xml.htc_device_config, R.xml.mms_config, R.bool.isTablet);
		} else if (DeviceConfig.OEM.isSAMSUNG) {
			MmsConfig.init(_appContext, R.xml.samsung_device_config, R.xml.mms_config, R.bool.isTablet);
		} else if (DeviceConfig.OEM.isMOTOROLA) {
			MmsConfig.init(_appContext, R.xml.moto_device_config, R.xml.mms_config, R.bool.isTablet);
		} else if (DeviceConfig.OEM.isLG) {
			MmsConfig.init(_appContext, R.xml.lg_device_config, R.xml.mms_config, R.bool.isTablet);
		} else if (DeviceConfig.OEM.isZTE) {
			MmsConfig.init(_appContext, R.xml.zte_device_config, R.xml.mms_config, R.bool.isTablet);
		} else if (DeviceConfig.OEM.isSONY) {
			MmsConfig.init(_appContext, R.xml.sony_device_config, R.xml.mms_config, R.bool.isTablet);
		} else {
			MmsConfig.init(_appContext, R.xml.other_device_config, R.xml.mms_config, R.bool.isTablet);
		}
	}

	// if we are running on kitkat device, need to disable SmsReceiver
	private static void updateTelephonyReceivers() {
		
		// On KitKat the manifest receiver is turned off through the package manager with
		// DONT_KILL_APP so the running app is not stopped; other versions register priority
		// receivers instead.
		if (DeviceConfig.OEM.isKitKat) {
			// disable receiver
			Logger.debug(" sdk version is " + Build.VERSION.SDK_INT + " disabling smsreceiver ");

			_appContext.getPackageManager().setComponentEnabledSetting(
					new ComponentName(_appContext, PrivilegedSmsReceiver.class),
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		} else {
			// otherwise enable
			ReceiverManager.registerPriorityReceivers();
		}

	}

	// Sending part
	private static Handler _handler;
	
	// Sends the given message through a MessageSendingChannel
	public static void sendWorkingMessage(WorkingMessage msg,MessageSendingChannel.SendMessageHandler callback) {
		if( msg != null) {
			// A null message is ignored and the callback is never invoked.
			MessageSendingChannel channel = new MessageSendingChannel(msg,-1, _appContext, callback);
			channel.sendMessage();
		}
	}
	
	// Starts a full sync or an online restore in the background
	public static void restoreFromVMA(boolean enablefullsync) {
		// Each call creates and runs a new task; AsyncTask instances can execute only once.
		new RestoreOnlineTask(enablefullsync).execute();
	}

	final static class RestoreOnlineTask extends AsyncTask<Void, Boolean, Boolean> {

		private SyncClient syncClient;
		private boolean enablefullsync;
		public RestoreOnlineTask(boolean enablefullsync) {
			syncClient = SyncClient.getInstance();
			this.enablefullsync = enablefullsync;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			final String name = Thread.currentThread().getName();
			// The thread is renamed while the work runs, and the finally block restores the old
			// name even if the sync throws.
			Thread.currentThread().setName("DISCONNECT");
			try {
				
				if(this.enablefullsync) {
					if(_settings.isExistingVMASubscriber())
					{
						// A full sync is queued only for an existing subscriber who has messages;
						// every full-sync path still returns true.
						if(_settings.getMessageCount() > 0) { // don't perform fullsync if no messages are available
							_settings.getSyncItemDao().addEventFullSync();
							syncClient.getSyncManager().doSync();
						}
					} else {
						Logger.debug(this.getClass(), "New VMA User no need to start FULLSYNC.");
					}
					return true;
				} else {
					// A false result from restoreOnline is what onPostExecute logs as a restore
					// already in progress.
					return syncClient.restoreOnline();	
				}
			} finally {
				Thread.currentThread().setName(name);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Logger.debug(this.getClass(), "Restore online in progress, please try later");
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Sending-side state for one outgoing message, built on a temporary id until setIds supplies
	 * the real row and thread ids.
	 */
	public static class SendingMessage extends MessageState {

		/**
		 * Keeps the first temporary id after setIds replaces rowId.
		 */
		private long tempId; // temp Id across state transitions
		private MessageItem.GroupMode groupMode;
		private MessageDisplayItem msgItem;
		private int error;
		private SlideshowModel slides;

		public SendingMessage(String text, MessageType type) {
			// A temporary id from the message store stands in as rowId until the real row exists.
			super(MessageDb.getInstance().getTempMessageId(), type);
			// Text is trimmed; a null text is passed through as null.
			init((text != null) ? text.trim() : text, null, null, false);
		}

		public SendingMessage(Context context, String text, SlideshowModel slides, boolean shouldShowSlideCountForMMS, MessageType type) {
			super(MessageDb.getInstance().getTempMessageId(), type);
			String trimmedText = (text != null) ? text.trim() : text;
			this.slides = slides;
			init(trimmedText, null, slides, shouldShowSlideCountForMMS);
			// Media for the display item is loaded against a fixed 480 by 640 bounds rectangle.
			Rect constraint = new Rect(0,0,480,640 );
			msgItem.loadMedia(context, constraint);
		}

		private void init(String textToSend, String subject, SlideshowModel slides, boolean shouldShowSlideCountForMMS) {
			this.tempId = this.rowId;
			// Overrides the IN_CURSOR state that the MessageState constructor sets.
			state = State.INITIAL;
			// Slide count display selects GROUP mode; otherwise SENDER mode is used.
			groupMode = shouldShowSlideCountForMMS ? MessageItem.GroupMode.GROUP : MessageItem.GroupMode.SENDER;
			msgItem = MsgThreadQuery.getMessageItem(rowId, type, MessageStatus.SENDING, textToSend, subject, slides, groupMode);
		}

		public void setIds(long rowId, long threadId) {
			this.rowId = rowId;
			// Rebuilds the display item with the real ids, passing the current item and slides
			// along.
			msgItem = MsgThreadQuery.getMessageItem(rowId, type, threadId, slides, msgItem);
		}

		public void setError(int errCode) {
			error = errCode;
		}

		private void freeBitmapMemory() {
			if (msgItem != null && msgItem.hasMedia()) {
				msgItem.clearBitmaps();
			}
		}

		@Override
		public String toString() {
			return Integer.toHexString(hashCode()) + ": tempId = " + tempId + ", state = " + state + ", error = "
					+ error + ", sent = " + sent + ", msgItem = " + msgItem;
		}
	}

	/**
	 * Base state shared by messages shown in the list: row id, type, send flag and animation
	 * state.
	 */
	protected static class MessageState {

		protected static enum State {
			INITIAL, IN_CURSOR, ANIMATING, FINISHED, SENT
		};

		protected State state;
		protected MessageType type;
		protected long rowId;
		protected boolean sent;
		View view;

		public MessageState(long rowId, MessageType type) {
			this.rowId = rowId;
			this.type = type;
			// Defaults to IN_CURSOR; SendingMessage switches it to INITIAL.
			state = State.IN_CURSOR;
		}

		@Override
		public String toString() {
			// rowId is printed in hex here, while SendingMessage prints tempId in decimal.
			return Integer.toHexString(hashCode()) + ": type = " + type + ", rowId = " + Long.toHexString(rowId)
					+ ", state = " + state;
		}
	}
}
