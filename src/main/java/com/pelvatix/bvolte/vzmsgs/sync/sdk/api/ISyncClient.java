/*
 * Declares the contract for a mailbox sync client: broadcast action and extra key strings, status
 * codes, and methods for push control, syncing, provisioning listener subscription, auto-reply,
 * typing events, sending, fetching and restore. Callers register ISyncListener instances through
 * addStatusListener and removeStatusListener to get progress and typing callbacks.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.api;

import com.pelvatix.messaging.vzmsgs.VMAProvision.ProvisionStatusListener;

import java.util.Date;

public interface ISyncClient {
	/**
	 * Broadcast action names for the mail box synchronization.
	 */
	public static final String ACTION_SYNC_STATUS = "vzm.sync.STATUS";
	public static final String ACTION_VMA_SYNC = "vzm.sync.START";
    public static final String ACTION_START_PROVISIONING="vzm.provisioning.START";
	//Xtype
	public static final String ACTION_SEND_XTYPE = "vzm.sync.XTYPE";
	public static final String ACTION_XTYPE_ABORT = "vzm.sync.XTYPE.CANCEL";
	public static final String ACTION_XTYPE_RECEIVED = "vzm.sync.XTYPE.RECEIVED";	
	
	public static final String EXTRA_ACTION ="x-action";
	public static final String EXTRA_GCM_REGISTRATION_ID ="x-gcm-regId";
	public static final String EXTRA_ERROR_CODE = "errorCode";
	
	//Xtype extras
	public static final String EXTRA_XTYPE_SENDER = "xtype_multiplereceiptions";
	public static final String EXTRA_XTYPE_RECEIPTIONS = "xtype_receiptions";
	public static final String EXTRA_XTYPING_OFF = "xtype_status";

	void disablePushNotification();
	void enablePushNotification();
	void pushGCMToken();
	void syncSettings();
	void doSync();

	void subscribe(ProvisionStatusListener listener);
	/**
	 * unsubscribe and disconnect return an int, unlike subscribe and reconnect; the implementation
	 * sets what the value means.
	 */
	int unsubscribe(ProvisionStatusListener listener);
	void onApplicationStatusChanged(boolean inForeground);
	int disconnect(ProvisionStatusListener listener);
	void reconnect(ProvisionStatusListener listener);
	void addStatusListener(ISyncListener l);
	void removeStatusListener(ISyncListener l);
	void stop();
	
	void enableAutoReply(String message, Date timeToDismiss);
	void disableAutoReply(long messageLuid);

	//Xtype
	void sendTypingEvent(TypingEvent typingEvent);
	
    void sendSMS(long parseLong);
    void sendMMS(long parseLong);
    void checkVolteUser();
	void checkGiftingAvail();

	boolean restoreOnline();
	public static final int NO_WIFI_CONNECTION = 108;
	public static final int NO_DATA_CONNECTION = 109;
    public static final int FULLSYNC_COMPELETED = 110;
	/**
	 * Written as 110+1, so it equals 111, one past FULLSYNC_COMPELETED; the codes 108 to 111 are
	 * all distinct.
	 */
	public static final int RESTORE_COMPELETED = 110+1;

    void fetchMMS(long uid);
	void getStarbuckCode(long uid);
}
