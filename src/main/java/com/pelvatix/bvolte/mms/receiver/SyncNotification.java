/*
 * Runs broadcast work on a background thread, chosen by the int extra "x-status". Status 8549
 * stores a received SMS with body "ERROR" in the telephony thread for address "5555". Statuses
 * 8550 and 8551 cancel notification 32, and 8550 also logs the "x-addrs" value. Status 8553 asks
 * SyncClient to check gifting availability.
 */
package com.pelvatix.bvolte.mms.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.ThreadType;
import com.pelvatix.messaging.vzmsgs.AppUtils;
import com.pelvatix.bvolte.vmasmscore.R;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.sync.SyncClient;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InlinedApi")
public class SyncNotification extends BroadcastReceiver {
	private static Notification alert = null;
	NotificationManager manager;
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The thread is started and never joined, so onReceive returns at once and the broadcast
		// can end before this work finishes.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
						// Lowers this thread's priority so the database and network work gives way
						// to foreground threads.
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
						if (null == manager) {
							manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						}
						Logger.debug("SyncNotification : onReceive "
								+ AppUtils.dumpIntent(intent, null));
						// If the "x-status" extra is missing, its value is 0, which matches no
						// case, so only the log line above runs.
						switch (intent.getIntExtra("x-status", 0)) {
						case 8549:
						{
							int errorCode = intent.getIntExtra("errorCode",0);	
						
								MessageData msgData;
								String body;
								MessageStore messageStore = ApplicationSettings
										.getInstance().getMessageStore();
								List<String> toList = new ArrayList<String>(1);
								
								toList.add("5555");
								// Looks up the telephony thread for the single recipient "5555".
								// Its id goes into thread_id so the inserted row joins that
								// conversation.
								long threadId = messageStore.getThreadId(
									ThreadType.TELEPHONY,
									null,
									toList,
									true);
									// The capacity of 5 matches the five columns put below: date,
									// address, thread_id, body and type.
									ContentValues values = new ContentValues(5);
									 values.put("date", System.currentTimeMillis());
									 values.put("address", "5555");
									 values.put("thread_id", threadId);
									 body = "ERROR";
									 values.put("body", body);
								
								// 1 = received (inbox) message
								values.put("type", 1);
				
								// errorCode only reaches the log below; the stored body is always
								// the fixed text "ERROR".
								msgData = messageStore.addMessage(MessageType.SMS,
										values, true, null, null, null, true, null, null);
							
								Logger
								.debug(getClass(), "onReceive: added message: "
										+ msgData + ", response: " + errorCode +", msg"+ body);
							break;
						}
						
						case 8550:
							String appname = context.getString(R.string.app_name);
							clearSyncNotification(context, 32);
							// If "x-addrs" is absent, the value is -1; it is only logged.
							int networktype = intent.getIntExtra(
									"x-addrs", -1);
							Logger.debug(getClass(),
									"SHOW_WIFIMESSAGING_NOTIFICATION , networktype: "
											+ networktype);
							break;

						case 8551:
							clearSyncNotification(context, 32);
							break;
						case 8553:
							Logger.debug(getClass(),
									"perfomed the scheduled gifting call to server");
							SyncClient syncClient = SyncClient.getInstance();
							// Status 8553 carries no data of its own; the check runs entirely
							// inside SyncClient.
							syncClient.checkGiftingAvailability();
							break;
						}
					}
				}, "SYNC_NOTIFCATION");
				t.start();

	}

	/**
	 * Fetches NotificationManager on each call rather than reading the field, so it works even
	 * before run() has set manager.
	 */
	final void clearSyncNotification(Context context, int id) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

}
