/*
 * Static helpers that convert between the compose-screen WorkingMessage and the ScheduleMessage
 * handled by the scheduled-messaging manager. Create and update check their input and pass through
 * doScheduleMessageOperation, which renames the current thread and calls the manager's create or
 * update. Results are integer status codes, either from the manager or set here (9901, 9902,
 * 9908). getAttachments turns the working message's slideshow media into Attachments and copies
 * internal or oversized images into a timestamped folder under the cache's schedulemessage/sent
 * directory. copyScheduledMessageToWorkingMessage goes the other way through addAttachment, and
 * fetchAttachmentsForScheduledMessage loads attachments locally or from the server on the calling
 * thread.
 */
package com.pelvatix.bvolte.vzmsgs.scheduledmessages;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.shared.util.log.core.Logger;
import com.pelvatix.VMASDK;
import com.pelvatix.bvolte.mms.ContentType;
import com.pelvatix.bvolte.mms.MmsConfig;
import com.pelvatix.bvolte.mms.data.ContactList;
import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.bvolte.mms.data.WorkingMessage;
import com.pelvatix.bvolte.mms.model.ImageModel;
import com.pelvatix.bvolte.mms.model.MediaModel;
import com.pelvatix.bvolte.mms.model.SlideModel;
import com.pelvatix.bvolte.mms.ui.MessageUtils;
import com.pelvatix.bvolte.mms.ui.UriImage;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.mms.util.VZMimeUtils;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.Attachment;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.ScheduleMessage;
import com.pelvatix.bvolte.vzmsgs.vma.VMAServiceManager;
import com.pelvatix.bvolte.vzmsgs.vma.sm.ScheduledMessagingManager;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class ScheduleMessageHelper {
	/**
	 * Operation selectors for doScheduleMessageOperation, which rejects any other value with 9902.
	 */
	private static final int CREATE_SCHEDULED_MESSAGE = 0;
	private static final int UPDATE_SCHEDULED_MESSAGE = 1;
	private static final String motoralVcardUri = "content://com.android.contacts/contacts/as_partial_field_vcard";
	private static final String mVcardImportExportUri = "content://com.android.contacts/contacts/as_multi_vcard";

	/**
	 * Returns 9902 without calling the manager when the message is null, has no recipients, or the
	 * time in epoch milliseconds is not strictly after now; a time equal to the current
	 * millisecond is rejected.
	 */
	public static int createScheduledMessage(WorkingMessage workingMessage, long time) {
		int resultCode;
		
		if (workingMessage == null) {
			Logger.debug("Error creating scheduled message, workingMessage is null.");
			return 9902;
		}

		if (! workingMessage.hasWorkingRecipients()) {
			Logger.debug("Error creating scheduled message, no recipients in workingMessage.");
			return 9902;
		}
		
		long currentTime = System.currentTimeMillis();
		if (time <= currentTime) {
			Logger.debug("Error creating scheduled message, scheduleTime must be in the future.");
			return 9902;
		}
		
		ScheduleMessage scheduleMessage = new ScheduleMessage();
		// The creation millisecond is also used as the client transaction id, so two creates in
		// the same millisecond get the same id.
		scheduleMessage.setClientTransactionId(currentTime);
		
		List<String> recipientList = workingMessage.getWorkingRecipients();
		scheduleMessage.setRecipients(recipientList);
		// Two or more recipients mark the message as a group; a single recipient does not.
		scheduleMessage.setGroupMessage(recipientList.size() > 1);
		// The hash builder is given its own copy of the recipient list rather than the list stored
		// on the message.
		scheduleMessage.buildConversationIdHash(new ArrayList<String>(recipientList));
		
		if (workingMessage.hasSubject()) {
			scheduleMessage.setSubject(workingMessage.getSubject().toString());
		}
		if (workingMessage.hasText()) {
			scheduleMessage.setMessage(workingMessage.getText().toString());
		}
		if (workingMessage.hasAttachment()) {
			List<Attachment> vmaAttachments = getAttachments(workingMessage);
			// A null list from getAttachments, which it returns on any conversion error, leaves
			// the message without attachments, and scheduling still goes ahead.
			if (vmaAttachments != null && ! vmaAttachments.isEmpty()) {
				scheduleMessage.setAttachments(vmaAttachments);
			}
		}		

		scheduleMessage.setDatetime(time);
		resultCode = doScheduleMessageOperation(scheduleMessage, CREATE_SCHEDULED_MESSAGE);

		return resultCode;
	}

	public static int updateScheduledMessage(ScheduleMessage scheduleMessage) {
		int resultCode;
		
		if (scheduleMessage == null) {
			return 9902;
		}
		
		// An update whose message has no scheduled id reaches neither manager call and gets 9902.
		resultCode = doScheduleMessageOperation(scheduleMessage, UPDATE_SCHEDULED_MESSAGE);
		
		return resultCode;
	}
	
	public static int deleteScheduledMessages(List<String> scheduledMessageIds) {
		
		ScheduledMessagingManager scheduledMessagingManager = VMAServiceManager.getInstance().getScheduledMessagingManager();
		Thread.currentThread().setName("SM_DELETE");
		int status = scheduledMessagingManager.deleteScheduledMessages(scheduledMessageIds);
		
		return status;
	}

	private static int doScheduleMessageOperation(ScheduleMessage message, int operationType) {
		int resultCode = 9902;
		
		// Both checks repeat the callers' checks, so an internal call with a bad operation value
		// cannot reach the manager.
		if (message == null || !(operationType == CREATE_SCHEDULED_MESSAGE || UPDATE_SCHEDULED_MESSAGE == operationType)) {
			return 9902;
		}

		try {
			ScheduledMessagingManager scheduledMessagingManager = VMAServiceManager.getInstance().getScheduledMessagingManager();
			// Updating needs a non-empty server scheduled id; without one, neither branch runs and
			// the initial 9902 is returned.
			if (operationType == UPDATE_SCHEDULED_MESSAGE && (message.getScheduledId() != null && !message.getScheduledId().isEmpty())) {
				
				Thread.currentThread().setName("SM_UPDATE");
				resultCode = scheduledMessagingManager.update(message);
			} else if (operationType == CREATE_SCHEDULED_MESSAGE) {
				Thread.currentThread().setName("SM_CREATE");
				resultCode = scheduledMessagingManager.create(message);
				Logger.debug(ScheduleMessageHelper.class, "scheduling create status " + resultCode);
			}
		} catch (Throwable e) {
			throw e;
		}
		
		return resultCode;
	}

	/**
	 * Text, subject and recipients are overwritten only when the working message has them, so a
	 * field cleared in the composer keeps its old value. Attachments are always passed to
	 * updateAttachments, even when getAttachments returns null.
	 */
	public static void updateScheduledMessageObjectData(final ScheduleMessage message, WorkingMessage workingMessage) {
		if(workingMessage != null 
				&& message != null) {
			if (workingMessage.hasText()) {
				message.setMessage(workingMessage.getText().toString());
			}
			if (workingMessage.hasSubject()) {
				message.setSubject(workingMessage.getSubject().toString());
			}
			if (workingMessage.hasWorkingRecipients()) {
				message.setRecipients(workingMessage.getWorkingRecipients());
			}
			List<Attachment> attachments = getAttachments(workingMessage);
			message.updateAttachments(attachments);
		}
	}

	public static int copyScheduledMessageToWorkingMessage(ScheduleMessage scheduleMessage, WorkingMessage workingMessage) {
        // Returns 9908 for a missing argument; otherwise 9901 whatever happened to individual
        // recipients or attachments.
        if(workingMessage == null || scheduleMessage == null) { return 9908; }
        
        List<String> recipients = (ArrayList<String>)scheduleMessage.getRecipients();
        List<String> validRecipients = null;
        
        if(recipients != null && recipients.size() > 0) {
            validRecipients = new ArrayList<String>(recipients.size());
            for(int index = 0; index < recipients.size(); index++) {
                String address = recipients.get(index);
                // Drops everything up to and including the first semicolon, so "x;5551234" becomes
                // "5551234" before the MMS address check.
                if(address.contains(";")) {address = address.substring(address.indexOf(";") + 1);}
                if(MessageUtils.isValidMmsAddress(address)) { validRecipients.add(address);}
            }
        }
        
        // The conversation is replaced only when at least one address passed the check; otherwise
        // the working message keeps its current one.
        if(validRecipients != null && validRecipients.size() > 0) {
            
            workingMessage.setConversation(Conversation.get(VMASDK.getApplicationContext(), ContactList.getByNumbers(validRecipients, false), false));
        }

        if(scheduleMessage.getSubject() != null) {
            workingMessage.setSubject(scheduleMessage.getSubject(), false);
        }
        
        if(scheduleMessage.getMessage() != null) {
            workingMessage.setText(scheduleMessage.getMessage());
        }
        
        List<Attachment> attachments = scheduleMessage.getAttachments();
        if(attachments != null && ! attachments.isEmpty()) {
        	// Existing attachments are cleared only when the schedule has some to put in their
        	// place.
        	workingMessage.removeAllAttachments();
            // Attachments past VMASDK.MULTI_ATTACHMENT_MAX_LIMIT are dropped, keeping the earliest
            // in list order.
            int numberOfAttachments = Math.min(VMASDK.MULTI_ATTACHMENT_MAX_LIMIT, attachments.size());
            ContentResolver contentResolver = VMASDK.getApplicationContext().getContentResolver();
            for(int index = 0; index< numberOfAttachments; index++) {
                Uri uri  = Uri.parse( attachments.get(index).getPath());
                // When the stored content type is not handled, the resolver's type is tried
                // instead.
                if(!addAttachment(attachments.get(index).getContentType(), uri, workingMessage, true)) {
                    addAttachment(contentResolver.getType(uri), uri, workingMessage, true);
                }
            }
        }        
        
        return 9901;
    }	

    /**
     * Adds the media to the working message as the attachment kind matching its content type.
     * Returns true when the media was added, otherwise false.
     */
    private static boolean addAttachment(String type, Uri mediaUri, WorkingMessage workingMessage, boolean append) {
        // The checks run in order image, video, audio, vCard, so the first matching prefix wins.
        // For a vCard type, a null URI scheme would throw here; only SecurityException is caught.
        if (mediaUri == null) { return false; }

        try {
            // A generic type cannot name the media kind, so the URI is matched against the
            // external MediaStore collection prefixes instead.
            boolean hasWildCard = "*/*".equals(type) || "application/*".equals(type);
            if ((type != null && type.startsWith("image/")) || (hasWildCard && mediaUri.toString().startsWith(mImageUri))) {
                workingMessage.setAttachment(1, mediaUri, append);

            } else if ((type != null && type.startsWith("video/")) || (hasWildCard && mediaUri.toString().startsWith(mVideoUri))) {
                workingMessage.setAttachment(2, mediaUri, append);

            } else if ((type != null && type.startsWith("audio/")) || (hasWildCard && mediaUri.toString().startsWith(mAudioUir))) {
                workingMessage.setAttachment(3, mediaUri, true);

            } else if (type != null && ContentType.isVcardTextType(type) && (mediaUri.toString().startsWith(mVcardUri) || 
            		mediaUri.getScheme().equals("file"))) {
                workingMessage.setAttachment(6, mediaUri, append);
            } else {
                return false;
            }
            return true;
        }  catch (SecurityException e) {
            Logger.error("Could not handle the send intent due to security exception " + e);
        }

        return false;
    }
    
	/**
	 * Prefixes of the external-volume media collections, used only when the content type is a
	 * wildcard.
	 */
	private static final String mVideoUri = MediaStore.Video.Media.getContentUri("external").toString();
    private static final String mImageUri = MediaStore.Images.Media.getContentUri("external").toString();
    private static final String mAudioUir = MediaStore.Audio.Media.getContentUri("external").toString();
	private static final String mVcardUri = ContactsContract.Contacts.CONTENT_VCARD_URI.toString();
	private static final String mLookUpUri = ContactsContract.Contacts.CONTENT_LOOKUP_URI.toString();

	/**
	 * Returns null when the message is null, has no attachment, has no slideshow iterator, or when
	 * any exception occurs. Otherwise it returns one Attachment for each non-text media that has a
	 * URI, in slide order.
	 */
	private static List<Attachment> getAttachments(WorkingMessage message) {
		List<Attachment> list = null;

		if (message != null && message.hasAttachment()) {
			try {

			list  = new ArrayList<Attachment>();
			Iterator slideModelIterator = message.getSlideshow().iterator();
			if(slideModelIterator == null) { return null; }
			
			while(slideModelIterator.hasNext()) {
				SlideModel slideModel = (SlideModel) slideModelIterator.next();
				@SuppressWarnings("unchecked")
				List<MediaModel> mediaList = (List<MediaModel>)slideModel.getMedia();
				for(MediaModel  mediaModel : mediaList) {
					// Text parts and parts with no URI never become attachments.
					if(mediaModel.getUri() == null || mediaModel.isText()) {continue; }
					String uriString = mediaModel.getUri().toString();
					String filePath = Uri.parse(uriString).getPath();
					
					// The app's files directory counts as internal storage in the check below.
					String scrapspace = VMASDK.getApplicationContext().getFilesDir().getAbsolutePath();
					// Root for copied parts; each copy goes in a subfolder named by the current
					// millisecond.
					String scheduleMessageSentDirectory = ApplicationSettings.getInstance().getContext().getCacheDir() + "/" + "schedulemessage"
					+ "/" + "sent";
					Attachment attachment = null;
					// Media is treated as app-internal when it is a file under the scrapSpace path
					// or the files directory, or when it is an MMS part URI. Such media ends up as
					// a file under the sent directory.
					if((filePath != null && mediaModel.getUri().getScheme().equals("file") && 
							(filePath.startsWith("/sdcard/verizon/scrapSpace") || filePath.startsWith(scrapspace)))
							 || uriString.startsWith(VZUris.getMmsPartUri().toString())) {
						//this image is internal to app!
						Uri uri = Uri.parse(uriString);
						
						String fileName=null;
						// For an MMS part the name comes from its resolved file path; a part with
						// no resolvable path is skipped and gets no attachment.
						if(uriString.startsWith(VZUris.getMmsPartUri().toString())){
							
							String path=MessageUtils.getFilePathFromUri(VMASDK.getApplicationContext(), uri);
							if(path==null){
								continue;
							}
							fileName=new File(path).getName();
							// The extension is tried from the path's URL form, then from the name
							// after the last dot, then from the media content type through
							// MimeTypeMap and finally through VZMimeUtils.
							String ext = MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase();
							Logger.debug(ScheduleMessageHelper.class, " extension by getFileExtensionFromUrl = " + ext);
							 if(TextUtils.isEmpty(ext)) {							 
									int dotPos = fileName.lastIndexOf('.');
									if (0 <= dotPos) {
										ext = fileName.substring(dotPos + 1);
										Logger.debug(ScheduleMessageHelper.class, " extension by file name = " + ext);
									} else {
										ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mediaModel.getContentType());
										Logger.debug(ScheduleMessageHelper.class, " extension by MimeTypeMap getExtensionFromMimeType = " + ext + " , media ContentType =" +  mediaModel.getContentType());
										if(TextUtils.isEmpty(ext)) {
											ext = VZMimeUtils.getExtensionFromMimeType(mediaModel.getContentType());
										}	
										Logger.debug(ScheduleMessageHelper.class, " extension by VZMimeUtils getExtensionFromMimeType = " + ext);
										}
									}
							// Example: a part file named "part7" of type image/png has no URL
							// extension and no dot, so MimeTypeMap gives "png" and the name
							// becomes "part7.png".
							if(ext != null && !fileName.endsWith(ext)) {
											fileName = fileName + "." + ext;
										}
							
						}else{
							File file = new File(uri.getPath());
							 fileName=file.getName();
							
						}
												
						// A name with any character outside letters, digits and _ . - ( ) % is
						// replaced by the current milliseconds followed directly by the extension
						// with no dot: "my photo.jpg" becomes "<millis>jpg". A name with no dot is
						// kept unchanged.
						if(fileName!= null && !Pattern.matches("[a-zA-Z_0-9\\.\\-\\(\\)\\%]+",fileName)){
							int lastDot = fileName.lastIndexOf('.');
							if (0 <= lastDot) {
								String extension = fileName.substring(lastDot + 1);
								fileName = System.currentTimeMillis() + extension;
									
								}
						 }
						
								
						// Two attachments made in the same millisecond share a subfolder, so equal
						// file names would collide.
						String partPath = scheduleMessageSentDirectory + "/" + System.currentTimeMillis() + "/" + fileName;
	
						// Images larger than the MMS size limit are re-encoded to fit it and
						// written to partPath. A failure of the ImageModel cast or the resize
						// throws, and the catch below then nulls the whole list.
						if(mediaModel.isImage() && mediaModel.getMediaSize() > MmsConfig.getMaxMessageSize()) {
							UriImage image = new UriImage(VMASDK.getApplicationContext(), uri);
							ImageModel imageModel = (ImageModel) mediaModel;
							byte[] data = image.getResizedImageData(imageModel.getWidth(), imageModel.getHeight(), MmsConfig.getMaxMessageSize(), imageModel.getMediaSize(), 
									imageModel.getExifOrientation());
							                    String path = partPath;
							  boolean result=MessageUtils.writeToFile(path, data);
								if(result){
									File newfile = new File(path);
									if(newfile.exists()){
									attachment = new Attachment(newfile.getName(), mediaModel.getContentType(), Uri.fromFile(newfile));
									}
								}   	
		
						}
												
						// When the resize branch above set an attachment, this still runs: a
						// resizable video uses its source, anything not already resized is moved
						// to partPath.
						if(mediaModel.isVideo() && mediaModel.isImage()) {
							attachment = new Attachment(mediaModel.getSrc(), mediaModel.getContentType(), mediaModel.getUri());
						}else if(attachment == null){
							 // A file is moved only when no resized copy was made. The attachment
							 // points at partPath only if the move reports success and the file
							 // exists; otherwise the fallback below uses the original source.
							 boolean result=MessageUtils.moveFile(uri,partPath);
							if(result){
								File newfile = new File(partPath);
								if(newfile.exists()){
								attachment = new Attachment(newfile.getName(), mediaModel.getContentType(), Uri.fromFile(newfile));
								}
							}
						}
											
					} else {				
				
						// External media is rewritten only when it is an oversized image; anything
						// else keeps its own URI through the fallback below.
						if(mediaModel.isImage() && mediaModel.getMediaSize() > MmsConfig.getMaxMessageSize()) {
							Uri uri = Uri.parse(uriString);
							UriImage image = new UriImage(VMASDK.getApplicationContext(), uri);
							ImageModel imageModel = (ImageModel) mediaModel;
							byte[] data = image.getResizedImageData(imageModel.getWidth(), imageModel.getHeight(), MmsConfig.getMaxMessageSize(), imageModel.getMediaSize(), 
									imageModel.getExifOrientation());
							                    String path = null;
							                    // The name starts from the URI's last path segment
							                    // and is replaced by the resolved file's name when a
							                    // path can be resolved.
							                    String fileName = new File(uri.getPath()).getName();
							                    String filePath1=MessageUtils.getFilePathFromUri(VMASDK.getApplicationContext(), uri);
							                    if(filePath1!=null){
							                    	fileName = new File(filePath1).getName();
							                    	String ext = MimeTypeMap.getFileExtensionFromUrl(filePath1).toLowerCase();
													 // Same extension chain as for internal parts, except
													 // there is no VZMimeUtils fallback.
													 if(TextUtils.isEmpty(ext)) {
															int dotPos = fileName.lastIndexOf('.');
															if (0 <= dotPos) {
																ext = fileName.substring(dotPos + 1);

																} else {
																ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mediaModel.getContentType());
																}

															}

													if(ext != null && !fileName.endsWith(ext)) {

															fileName = fileName + "." + ext;

															}
							                    }
												if(fileName!= null && !Pattern.matches("[a-zA-Z_0-9\\.\\-\\(\\)\\%]+",fileName)){
													int lastDot = fileName.lastIndexOf('.');
													if (0 <= lastDot) {
														String extension = fileName.substring(lastDot + 1);
														fileName = System.currentTimeMillis() + extension;
															
														}
												 }
												
							                    path = scheduleMessageSentDirectory
							                                    + "/" + System.currentTimeMillis() + "/" + fileName;
							                    // If the write fails or the file is missing, no
							                    // attachment is set here and the fallback below uses
							                    // the original media.
							                    boolean result = MessageUtils.writeToFile(path, data);
							                    if(result) {
							                                   File newfile = new File(path);
							                                   if(newfile.exists()){
							                                                  attachment = new Attachment(newfile.getName(), mediaModel.getContentType(), Uri.fromFile(newfile));
							                                   }
							                    } 

		
						}
												
						if(mediaModel.isVideo() && mediaModel.isImage()) {
							attachment = new Attachment(mediaModel.getSrc(), mediaModel.getContentType(), mediaModel.getUri());
						}
				}
					
				// Fallback for every media not rewritten above: the source name, content type and
				// URI are used as they are.
				if(attachment == null) {
					attachment = new Attachment(mediaModel.getSrc(), mediaModel.getContentType(), mediaModel.getUri());
				}
					list.add(attachment);
									
				}
			}			
		
		} catch(Exception e) {
			// One failing media discards the whole list; callers receive null, not a partial list.
			Logger.debug(ScheduleMessageHelper.class, "scheduleMessage: error = " + e.getMessage(), e);
			list = null;
				}
			}
		
		return list;
			}
	
	/**
	 * Does the same local-then-server lookup as FetchScheduleMessageAttachments, but on the
	 * calling thread, and returns a status. Returns 9908 for null and 9902 for a message with
	 * local id 0, which has no stored rows to match. Otherwise it returns 9901 even when no
	 * attachments were found anywhere.
	 */
	public static int fetchAttachmentsForScheduledMessage(ScheduleMessage message) {
		int resultCode = 9901;
		
		if (message == null) {
			return 9908;
		}
		
		if (0 == message.getId()) {
			return 9902;
		}

		// The thread is renamed for logging and is not renamed back afterwards.
		Thread.currentThread().setName("SM_FETCH_ATT");
		String selectionClause = "msg_id = " + message.getId();
		Cursor cursor = SqliteWrapper.query(VMASDK.getApplicationContext(), VMASDK.getApplicationContext().getContentResolver(), 
				Attachment.CONTENT_URI, null, "" + selectionClause, null, null);

		Logger.debug(ScheduleMessageHelper.class, "read() attachment = " + (cursor == null ? "null" : String.valueOf(cursor
		.getCount())));
		List<Attachment> attachments = new ArrayList<Attachment>();
		
		// A null or empty cursor falls through to the server fetch.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				Logger.debug(ScheduleMessageHelper.class, "read() attachment = "
		+ cursor.getCount());
				Attachment value = new Attachment(cursor);

				Logger.debug(ScheduleMessageHelper.class, "read() attachment = "
				+ value.getFilename());
				attachments.add(value);
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			// fetch attachments from server
			// fetch attachments for scheduled messaged from server
			try {					
				List<Attachment> serverAttachments = 
						VMAServiceManager.getInstance().getScheduledMessagingManager().getScheduleMessage(message.getScheduledId()).getAttachments();
					
				if (serverAttachments != null && serverAttachments.size() > 0) {
					// Positions start at 1 and advance even when persisting fails, as in the
					// background task.
					int count = 1;
					for (Attachment attachment : serverAttachments) {
						if (attachment.persist(message.getId(), message.getThreadId(), count++)) {
							// line clears data
							attachment.setData(null);
							attachments.add(attachment);
						}
					}
				}
			} catch (Exception e) {
				Logger.debug(ScheduleMessageHelper.class, "download attachment from server error = " + e);
				// The method returns here before setAttachments, so attachments persisted before
				// the error are not put on the message.
				return 9902;
			}
		}

		// An empty result leaves the message's current attachments in place.
		if (attachments.size() > 0) {
			message.setAttachments(attachments);
		}
		
		return resultCode;
	}
}
