/*
 * Handles message-store callbacks for the messaging service. When a message is added, it decides
 * whether to refresh the notification bar, play a sound or vibrate, then deletes the local media
 * files that message points to and asks the history view to reload. Marking a thread read also
 * refreshes notifications and reloads history, while every other callback only logs its arguments.
 * The MessagingService given to the constructor supplies the context, the system services and the
 * currently opened thread id that these decisions read; controllers are reached through their
 * getInstance singletons.
 */
package aa.com.summit.beam.service.listener;

import aa.com.summit.beam.controllers.MessageHistoryController;
import aa.com.summit.beam.controllers.NotificationBarController;
import com.meldevo.beam.service.MessagingService;
import aa.com.summit.beam.utils.AvatarUtils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.pelvatix.bvolte.mms.db.DeleteMessageResults;
import com.pelvatix.bvolte.mms.db.Media;
import com.pelvatix.bvolte.mms.db.MessageAddress;
import com.pelvatix.bvolte.mms.db.MessageContent;
import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageMedia;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStoreListenerStub;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.ThreadType;
import com.pelvatix.bvolte.mms.db.UpdateThreadResults;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class MessageStoreServiceListener extends MessageStoreListenerStub {
	
	/**
	 * The only field. It is set once in the constructor and supplies the application context, the
	 * power service and the id of the thread currently open in the UI.
	 */
	private MessagingService service = null;
	
	public MessageStoreServiceListener(MessagingService service){
		this.service = service;
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test. A separator is forced onto the base so that /data/media2/x is not accepted as inside
	 * /data/media. An IOException from resolving either path goes to onAddMessage's catch.
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String base = directory.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	@Override
	public void onAddMessage(MessageData messageData, Object token) {
		Log.logMessage("V4BMessageStoreServiceListener", ": onAddMessage: messageData=", messageData, ", token=", token);
		try {
			// When this check holds, the method returns before any notification, sound, media
			// deletion or history reload.
			if (AvatarUtils.isEnhancedNotDefaultSms(service)){
				Log.logMessage("V4BMessageStoreServiceListener",": onAddMessage: isEnhancedNotDefaultSms IGNORE");
				return;
			}
			
			if (messageData != null && messageData.messages != null) {
				// Only the first item of the converted list is examined; any further items
				// delivered in the same callback are ignored.
				List<MessageItem> messages = AvatarUtils.getMessageItems(messageData.messages);
				// only react to messages from the last three minutes
				if (messages.size() > 0 && messages.get(0).time > System.currentTimeMillis() - 180000) {
					MessageItem message = messages.get(0);
					if (message != null) {
						// The notification_enabled preference (default true) gates only the
						// notify, sound and vibrate block; media deletion and the history reload
						// below still run when it is off.
						if(PreferencesController.getBooleanPreference(service.getApplicationContext(), "notification_enabled", true)){
							boolean processed = false;
							// during a call, notify only if allowed by the settings
							if(VoiceCallHandler.getInstance().isInCall())
							{
								if(PreferencesController.getBooleanPreference(service.getApplicationContext(), "notification_during_call", true))
								{
									processed = true;
								}
								
							}
							else{
								processed = true;
							}	
							if(processed){
								// Inbound messages refresh the bar unless the user is already
								// viewing that thread with the screen on and the app in front. For
								// example, a message for the open thread that arrives while the
								// screen is off still triggers a refresh.
								if (service.getCurrentOpenedThreadId() != messageData.threadId || !((PowerManager) service.getSystemService(Context.POWER_SERVICE)).isScreenOn() || UIController.isAppForeground() == false) {
									if (message.isInbound()){
										// isAppForeground is read again here, so the flag passed
										// is true only when the app is in the background at this
										// moment.
										if(UIController.isAppForeground()){
												NotificationBarController.getInstance().refreshMessageNotifications(service.getApplicationContext(), false);
										}else{
												NotificationBarController.getInstance().refreshMessageNotifications(service.getApplicationContext(), true);
										}
									}
								}
								
								// The sound depends on whether the message belongs to the open
								// thread. Vibration is added only for threads that are not open,
								// and only when vibrate_enabled (default false) is on.
								if (service.getCurrentOpenedThreadId() != messageData.threadId) {
									if (message.isOutbound()) {
										SoundEffectController.getInstance().playIMSound(3);
									} else {
										SoundEffectController.getInstance().playIncomingIMSound(3);
									}
									if(PreferencesController.getBooleanPreference(service.getApplicationContext(), "vibrate_enabled", false)){
										SoundEffectController.getInstance().vibrate(500);
									}
								}
								else{
									if (message.isOutbound()) {
										SoundEffectController.getInstance().playIMSound(17);
									}
									else{
										SoundEffectController.getInstance().playIncomingIMSound(3);
									}
								}
							}
						}
						
						// delete the local copies of the message media
						File mediaDirectory = AvatarUtils.getMediaDirectory(service);
						if (message.hasMedia()) {
							for (Media mediaItem : message.media.getMedia()) {
								Log.logMessage("V4BMessageStoreServiceListener", ": onAddMessage: media.source=", mediaItem.source);
								// The media source is appended to the directory path as it stands,
								// so it can contain separators or ".."; the isInsideDirectory test
								// below is what limits deletion to that directory.
								File fileToDelete = new File(mediaDirectory.getAbsolutePath() + File.separator + mediaItem.source);
								Log.logMessage("V4BMessageStoreServiceListener", ": onAddMessage: fileToDelete=", fileToDelete.getAbsolutePath());
								if (fileToDelete.exists() && isInsideDirectory(mediaDirectory, fileToDelete)) {
									Log.logMessage("V4BMessageStoreServiceListener", ": onAddMessage: fileToDelete DELETED");
									fileToDelete.delete();
								}
							}
						}
						// Runs for every recent message that reaches this point, whatever the
						// notification preferences are.
						MessageHistoryController.getInstance().scheduleReload(false);
					}
				}
			}
		} catch (Exception ex) {
			// Any exception, including an IOException from path resolution, ends handling of this
			// message: the remaining media files are left and the reload is skipped.
			ex.printStackTrace();
		}
	}

	@Override
	public void onSetMessageStatus(long rowId, MessageType type, boolean success,
			MessageStatus oldStatus, MessageStatus newStatus, MessageAddress updatedRecip,
			MessageAddress[] recips, Object token) {
		Log.logMessage("V4BMessageStoreServiceListener", ": onSetMessageStatus: rowId=", rowId, ", type=", type, ", success=", success, ", oldStatus=", oldStatus, ", newStatus=", newStatus,
				", updatedRecip=", updatedRecip, ", recips=", Arrays.toString(recips), ", token=", token);
	}

	@Override
	public void onUpdateThread(UpdateThreadResults results, Object token) {
		Log.logMessage("V4BMessageStoreServiceListener", ": onUpdateThread: results=", results, ", token=", token);
	}
	
	@Override
	public void onUpdateMessage(long rowId, int updated, ContentValues msgValues,
			ContentValues textValues, Object token) {
		Log.logMessage("V4BMessageStoreServiceListener", ": onUpdateMessage: rowId=", rowId, ", updated=", updated, ", msgValues=", msgValues, ", textValues=", textValues, ", token=", token);
		
	}
	
	@Override
	public void onDeleteMessages(DeleteMessageResults results, Object token) {
		Log.logMessage("V4BMessageStoreServiceListener", ": onDeleteMessages: results=", results, ", token=", token);
	}
	
	@Override
	public void onDeleteThreads(Collection results, boolean allThreads, Object token) {
		Log.logMessage("V4BMessageStoreServiceListener", ": onDeleteThreads: results=", results, ", allThreads=", allThreads, ", token=", token);
		// Only an Integer token equal to 1003 adds the extra log line; this callback performs no
		// other action.
		if (token != null && token instanceof Integer) {
			// token used when a single thread is deleted
			if (1003 == (Integer)token) {
				Log.logMessage("V4BMessageStoreServiceListener", ": onDeleteThreadsSingle");
			}
		}
	}
	@Override
	public void onMarkMessageRead(long rowId, MessageType type, boolean success,
			Object token) {
		Log.logMessage("V4BMessageStoreServiceListener", ": onMarkMessageRead: rowId=", rowId, ", type=", type, ", success=", success, ", token=", token);
		
	}

	@Override
	public void onMarkThreadRead(long threadId, ThreadType type, long[] updatedMsgs, boolean success, Object token) {
		Log.logMessage("V4BMessageStoreServiceListener", ": onMarkThreadRead: threadId=", threadId, ", type=", type, 
				", updatedMsgs=", Arrays.toString(updatedMsgs), ", success=", success, ", token=", token);
		// Both the notification refresh and the history reload are skipped when the listener was
		// built with a null service.
		if (service != null) {
			NotificationBarController.getInstance().refreshMessageNotifications(service.getApplicationContext(), false);
			MessageHistoryController.getInstance().scheduleReload(false);
		}
	}
	@Override
	public void onMarkThreadSeen(long threadId, ThreadType type, boolean success, Object token) {
		Log.logMessage("V4BMessageStoreServiceListener", ": onMarkThreadSeen: threadId=", threadId, ", type=", type, ", success=", success, ", token=", token);
	}
	
	@Override
	public void onSetThreadMuted(long threadId, ThreadType type, boolean muted, boolean success, Object token) {
		Log.logMessage("V4BMessageStoreServiceListener", ": onSetThreadMuted: threadId=", threadId, ", type=", type, ", muted=", muted, ", success=", success, ", token=", token);
	}
	
	@Override
	public void onChangeThreadRecipients(long threadId, ThreadType type, 
			Collection addrs, boolean success, Object token) {
		Log.logMessage("V4BMessageStoreServiceListener", ": onChangeThreadRecipients: threadId=", threadId, ", type=", type, ", addrs=", addrs, ", token=", token);
	}
	
	@Override
	public void onSetMessagesStatus(boolean success, Object token) {
		Log.logMessage("V4BMessageStoreServiceListener", ": onSetMessagesStatus: success=", success, ", token=", token);
	}
	
	@Override
	public void onUpdateMedia(long rowId, MessageType messageType, 
		MessageContent messageContent, String contentId, 
		Uri oldPartUri, Uri newPartUri, MessageMedia messageMedia, 
		Object token ){
		Log.logMessage("V4BMessageStoreServiceListener", ": onUpdateMedia: "
				+ " rowId=", rowId, ", messageType=", messageType, 
				", messageContent=", messageContent, ", " + 
				" contentId=", contentId, ", oldPartUri=", oldPartUri, 
				", newPartUri=", newPartUri, 
				" messageMedia=", messageMedia, ", token=", token);
	}
}
