/*
 * Keeps a local content-provider copy of scheduled messages in step with a remote scheduling REST
 * service. create and update post a message's JSON to the server; once the reply carries a
 * schedule id, they write the message row and its attachment rows locally. remove posts a batch of
 * server ids and deletes the local rows for the ids the server reports as succeeded. sync pages
 * through server-side changes from a stored anchor, inserting, updating or deleting local rows,
 * and it only ever moves that anchor forward. Most operations return integer codes that are chosen
 * from the HTTP status and from which keys appear in the JSON reply.
 */
package com.pelvatix.bvolte.vzmsgs.vma.sm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.Attachment;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.ScheduleMessage;
import com.pelvatix.common.json.JSONRestClient;
import com.pelvatix.common.json.RestResponse;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.sync.VMASDKErrorCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledMessagingManager implements ScheduledMessagingApi, VMASDKErrorCodes {
	
	/**
	 * Supplies the host, the MDN and login token for authorization, and the persisted sync anchor.
	 */
	private AppSettings settings;
	private Context context;
	private JSONRestClient restClient;
	/**
	 * Ids of scheduled messages currently being handled; this list lives only in memory for this
	 * manager instance.
	 */
	ArrayList InProcessSchedMsgIds;
	/**
	 * Settings key for the last sync anchor; sync writes it, and getUpdatedMessages and
	 * isUpdatedOnServer read it.
	 */
	private static final String SYNC_ANCHOR			= "vma.sm.syncanchor";
	/**
	 * Page size appended to every sync request.
	 */
	private static final int DEFAULT_LIMIT 			= 10;
	// Base URI for scheduled messaging
	private static final String BASEURI				= "/as/schedule/v1";

	// URIs for scheduled messaging
	private static final String URI_ADD				= "/as/schedule/v1/add/";		//:clientTransactionId
	private static final String URI_LIST			= "/as/schedule/v1/list/";		//:convIdHash
	private static final String URI_GET				= "/as/schedule/v1/get/";		//:scheduleId
	private static final String URI_UPDATE			= "/as/schedule/v1/update/";	//:scheduleId
	/**
	 * No path parameter is appended here; remove sends the ids in the request body instead.
	 */
	private static final String URI_REMOVE			= "/as/schedule/v1/remove/";
	private static final String URI_UPDATED			= "/as/schedule/v1/updated";	//:syncAnchor
	private static final String URI_SYNC			= "/as/schedule/v1/sync/";		//:syncAnchor/:limit
	private static final String URI_IS_UPDATED		= "/as/schedule/v1/is_updated/";
	
	// Keys for JSON elements
	private static final String JSON_STATUS			= "status";
	private static final String JSON_VALUE			= "value";
	private static final String JSON_SUCCESS		= "success";
	private static final String JSON_ADDED 			= "added";
	private static final String JSON_UPDATED		= "updated";
	private static final String JSON_DELETED		= "deleted";
	private static final String JSON_CONVID_HASH 	= "convIdHash";
	private static final String JSON_SCHEDULEID 	= "scheduleId";
	private static final String JSON_SCHEDULE_IDS	= "scheduleIds";
	private static final String JSON_FAIL			= "fail";
	private static final String JSON_ERROR			= "error";
	private static final String JSON_STATUS_INFO	= "statusInfo";
	private static final String JSON_SYNC_ANCHOR	= "syncanchor";
	private static final String JSON_PENDING		= "pending";
	
	/**
	 * The shared client is built once here, so its Authorization header holds the MDN and token
	 * current at construction time.
	 */
	public ScheduledMessagingManager(AppSettings settings) {
		this.settings = settings;
		this.context = settings.getContext();
		this.restClient = getRestClient(settings);
		InProcessSchedMsgIds = new ArrayList();
	}

	/**
	 * Creates a client for the scheduled messaging host that sends HTTP Basic authorization built
	 * from "MDN:token". For example, MDN 5551234567 and token abc give "Basic " followed by the
	 * Base64 of "5551234567:abc".
	 */
	private JSONRestClient getRestClient(AppSettings settings) {
		JSONRestClient restClient = new JSONRestClient(settings.getScheduledMessagingHost());
		HashMap requestHeaders = new HashMap();
		// Build the authorization string
		// ( MDN<:>LoginToken base64 encode)
		String mdn = settings.getMDN();
		String credentials = mdn + ":" + settings.getDecryptedLoginToken();
		// NO_WRAP keeps the encoded value on one line; a trailing newline from wrapping cannot
		// appear inside a header value.
		byte[] byteArray = Base64.encode(credentials.getBytes(), Base64.NO_WRAP);
		String credentialEncoded = new String(byteArray);
		requestHeaders.put("Authorization", "Basic " + credentialEncoded);
		restClient.setRequestHeaders(requestHeaders);

		return restClient;
	}
	
	/**
	 * Defaults to sending the request body from a file.
	 */
	@Override
	public int create(ScheduleMessage msg) {
		return this.create(msg, true);
	}
	
	/**
	 * Posts the new message to the add endpoint, keyed by its client transaction id. A 200 reply
	 * with scheduleId stores that id on msg, writes the row and its attachments, and returns 9901.
	 * A reply with only status gives 9902, and any other 200 body gives 9903. A non-200 reply
	 * returns the HTTP code itself, and an exception returns the initial 9904.
	 */
	public int create(ScheduleMessage msg, boolean useFile) {
		int rc = 9904;
		// Declared outside the try so that finally can delete the request file on every path.
		File jsonFile = null;
		long startTime = System.currentTimeMillis();
		
		try {
			RestResponse response;
			String uri = URI_ADD + msg.getClientTransactionId();

			if (useFile) {
				jsonFile = msg.toFile(context);
				response = restClient.post(uri, jsonFile);
			} else {
				String jsonString = msg.toJsonString();
				File jsonFile1 = new File(context.getExternalCacheDir() + "/"+ SystemClock.uptimeMillis());
				jsonFile1.createNewFile();
				
				OutputStream os = new FileOutputStream(jsonFile1);				
				os.write(jsonString.getBytes());
				os.flush();
				os.close();
				
				response = restClient.post(uri, jsonString);
			}
			
			if (response.getCode() == HttpStatus.SC_OK) {
				JSONObject jsonResponse = response.getJsonResponse();
				if( jsonResponse.has(JSON_SCHEDULEID)) {
					msg.setScheduledId(jsonResponse.getString(JSON_SCHEDULEID));
					msg.setScheduleStatus("");
					//after getting success clear the status.
					//persist in our DB
					if(msg.getId() > 0){
						//update case
						String whereClause = "_id=" + msg.getId();
						SqliteWrapper.update(context,
								ScheduleMessage.CONTENT_URI, msg.toContentValues(),
								whereClause, null);
					} else {
						Uri uri1 = SqliteWrapper.insert(context, ScheduleMessage.CONTENT_URI, msg.toContentValues());
						// The new row id must be on msg before insertAttachments runs, because
						// each attachment row uses it as msg_id.
						msg.setId(ContentUris.parseId(uri1));
						Logger.debug(getClass(),"create() msg= " + uri1);
					}
					
					// insert attachment
					insertAttachments(msg);
					rc = 9901;
					return rc;
				} else if( jsonResponse.has(JSON_STATUS)) {
					rc = 9902;
					return rc;
				}
				rc = 9903;
				return rc;
			} else {
				// Statuses such as 401 or 500 are returned unchanged, so callers receive HTTP
				// statuses and SDK codes in the same int.
				rc = response.getCode();
				return rc;
			}
		} catch (Exception ex) {
			Logger.error(getClass(), "create() failed", ex);
			return rc;
		} finally {
			// Removes only the file produced by toFile; this runs after every return and after a
			// caught exception.
			if (jsonFile != null && jsonFile.exists()) {
				jsonFile.delete();
			}
			long endTime = System.currentTimeMillis();
			Logger.debug(getClass(),"create() took " + (endTime - startTime) + " ms.");
		}
	}
	
	@Override
	public int update(ScheduleMessage msg) {
		return this.update(msg, true);
	}
	
	/**
	 * Posts the update JSON to the update endpoint, keyed by the server schedule id. A 200 reply
	 * with scheduleId rewrites the row by local id, deletes the files of attachments marked as
	 * removed, replaces all attachment rows, and returns 9901. A status-only body gives 9902, and
	 * a null or other body gives 9903. Non-200 replies map 401 to 9906, 500 to 9903 and others to
	 * 9904.
	 */
	public int update(ScheduleMessage msg, boolean useFile) {
		int rc = 9903;
		File jsonFile = null;
		Logger.debug(getClass(),"update() msg= " + msg);

		try {
			RestResponse response;
			String uri = URI_UPDATE + msg.getScheduledId();

			if (useFile) {
				jsonFile = msg.toJsonFileUpdate(context);
				response = restClient.post(uri, jsonFile);
			} else {
				String jsonString = msg.toUpdateJsonString();
				File jsonFile1 = new File(context.getExternalCacheDir() + "/"+ SystemClock.uptimeMillis());
				jsonFile1.createNewFile();
				
				OutputStream os = new FileOutputStream(jsonFile1);				
				os.write(jsonString.getBytes());
				os.flush();
				os.close();
				
				response = restClient.post(uri, jsonString);
			}

			if (response.getCode() == HttpStatus.SC_OK) {
				JSONObject jsonResponse = response.getJsonResponse();
				if (jsonResponse == null) {
					return rc;
				}
				
				if (jsonResponse.has(JSON_SCHEDULEID)) {				
					jsonResponse.getString(JSON_SCHEDULEID);
					msg.setScheduleStatus("");
					// The local row is matched by msg's local _id, so msg must already carry it.
					String whereClause = "_id=" + msg.getId();
					SqliteWrapper.update(context,
							ScheduleMessage.CONTENT_URI, msg.toContentValues(),
							whereClause, null);
					
					//delete files of removed attachments.
					if (msg.getDelAttachmentIds() != null
							&& msg.getDelAttachmentIds().size() > 0) {
						// Runs before the attachment rows are deleted below, because the file
						// paths are read from those rows by server id.
						deleteAttachmentFilebyServerId((ArrayList) msg.getDelAttachmentIds());
					}
					
					// Every attachment row of the message is removed, so insertAttachments can
					// write the current list with fresh sequence numbers starting at 1.
					String whereClauseAttachment = "msg_id=" + msg.getId();
					SqliteWrapper.delete(context,Attachment.CONTENT_URI, whereClauseAttachment, null);
					//insert attachment.
					insertAttachments(msg);
					rc = 9901;
					return rc;
				} else if( jsonResponse.has(JSON_STATUS)) {
					jsonResponse.has(JSON_STATUS_INFO);
					rc = 9902;
					return rc;					
				} else {
					rc = 9903;
					return rc;
				}
			} else {
				if (response.getCode() == HttpStatus.SC_OK) {
					rc = 9909;
					return rc;
				} else if (response.getCode() == HttpStatus.SC_UNAUTHORIZED) {
					rc = 9906;//Un authorized
					return rc;
				} else if (response.getCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
					rc = 9903;//internal server error
					return rc;
				} else {
					rc = 9904;
					return rc;
				}
			}
		} catch (Exception ex) {
			Logger.error(getClass(), "update() failed", ex);
		} finally {
			if (jsonFile != null && jsonFile.exists()) {
				jsonFile.delete();
			}
		}
		
		// Reached only after a caught exception, since every branch inside the try returns.
		return 9904;
	}

	/**
	 * Removes the batch on the server first, then deletes local rows by _id, but only when remove
	 * returned 9901. A null or empty list returns 9908 without sending any request.
	 */
	public int deleteScheduledMessages(List scheduledMessagelist) {
		int rc;
		if (scheduledMessagelist != null && !scheduledMessagelist.isEmpty()) {
			List items = new ArrayList();
			List scheduledlist = new ArrayList();

			// Builds two parallel lists: server schedule ids for the request, and local ids as
			// strings for the database delete.
			for (ScheduleMessage msg : (List<ScheduleMessage>) scheduledMessagelist) {
				items.add(msg.getScheduledId());
				scheduledlist.add(Long.toString(msg.getId()));
			}

			rc = remove((String[]) items.toArray(new String[0]));
			if (9901 == rc) {
				deleteScheduleMessagesFromDB((String[]) scheduledlist
						.toArray(new String[0]));
				rc = 9901;
			}
			return rc;
		}
		rc = 9908;
		return rc;
	}

	@Override
	public int remove(String[] IDs) {
		int rc = 9903;
		try {
			JSONObject req = new JSONObject();
			JSONArray scheduleIds = new JSONArray();
			for (String scheduleId: IDs) {
				scheduleIds.put(scheduleId);
			}
			req.put(JSON_SCHEDULE_IDS, scheduleIds);

			RestResponse response = restClient.post(URI_REMOVE, req.toString());
			JSONObject jsonResponse = response.getJsonResponse();
			if (jsonResponse == null) {
				rc = 9903;
				return rc;
			}

			if (jsonResponse.has(JSON_SUCCESS)
					|| jsonResponse.has(JSON_ERROR)) {
				JSONArray jsonSuccess = jsonResponse
						.getJSONArray(JSON_SUCCESS);
				if (jsonSuccess != null) {
					for (int j = 0; j < jsonSuccess.length(); j++) {
						deleteScheduleMessage(jsonSuccess.getString(j));
					}
				}
				JSONArray jsonError = jsonResponse.getJSONArray(JSON_ERROR);
				if (jsonError != null && jsonError.length() != 0) {
					rc = 9905;
					return rc;
				}
				rc = 9901;
				return rc;
			} else if (jsonResponse.has(JSON_STATUS)) {
				rc = 9902;
				return rc;
			}
			rc = 9903;
			return rc;
		} catch (Exception ex) {
			Logger.error(getClass(), "remove() failed", ex);
			rc = 9904;
			return rc;
		}
	}

	/**
	 * Deletes one local message by its server id. When the matched row reports a positive
	 * attachment_count, its cached files and attachment rows go first, looked up by local _id. The
	 * message delete runs even when no row matched, in which case it removes nothing.
	 */
	private void deleteScheduleMessage(String serverId) {
		String[] MSG_PROJECTION = { "_id",
									"attachment_count" };
		
		String whereClause = "scheduled_id=?";
		String[] whereArgs = new String[] { serverId };
		Cursor msgCursor = SqliteWrapper.query(context, ScheduleMessage.CONTENT_URI,
				MSG_PROJECTION, whereClause, whereArgs, null);
		if (msgCursor != null) {
			try {
				// Only the first row is read; one local row per server id is assumed.
				if (msgCursor.moveToNext()) {
					long primaryId = msgCursor.getLong(0);
					int count = msgCursor.getInt(1);
					if(count > 0){
						deleteAttachmentFile(primaryId);
						SqliteWrapper.delete(context,Attachment.CONTENT_URI, "msg_id="
								+ primaryId, null);
					}
				}
			} finally {
				msgCursor.close();
			}			
		}
		
		SqliteWrapper.delete(context,ScheduleMessage.CONTENT_URI, whereClause, whereArgs);
		Logger.debug(getClass(),"deleted the schedule msg!  Id= " + serverId);
	}

	/**
	 * Reads the first attachment path stored for the local message id. The file is deleted only
	 * when that path contains the app cache's schedulemessage/sent directory, so attachment files
	 * elsewhere, such as user media, are left in place.
	 */
	private void deleteAttachmentFile(long id) {
		String[] MSG_PROJECTION = { "path" };
		String whereClause = "msg_id=\'" + id + "\'";
		Cursor attachmentCursor = SqliteWrapper.query(context, Attachment.CONTENT_URI,
				MSG_PROJECTION, whereClause, null, null);
		if (attachmentCursor != null) {
			try {
				if (attachmentCursor.moveToNext()) {
					String location = attachmentCursor.getString(0);
					if (location.contains(ApplicationSettings.getInstance()
							.getContext().getCacheDir()
							+ "/schedulemessage/sent")) {
						Uri contentUri = Uri.parse(location);
						Logger.debug(getClass(),"deleted the schedule msg attachment file: " + contentUri.getPath());
						File file = new File(contentUri.getPath());

						file.delete();
					}
				}
			} finally {
				attachmentCursor.close();
			}
		}
	}

	/**
	 * For each server attachment id, reads the stored path and deletes the file when it is under
	 * cache/schedulemessage/sent. A file is also deleted when its path is anywhere in the cache
	 * directory and contains "transcoded_video". Paths that match neither rule keep their files.
	 */
	private void deleteAttachmentFilebyServerId(ArrayList serverIdList) {
		String[] MSG_PROJECTION = { "path" };
		Cursor attachmentCursor = null;
		for (Object serverId : serverIdList) {
			String whereClause = "server_id=?";
			attachmentCursor = SqliteWrapper.query(context,Attachment.CONTENT_URI,
					MSG_PROJECTION, whereClause, new String[] { (String) serverId }, null);
			if (attachmentCursor != null) {
				try {
					if (attachmentCursor.moveToNext()) {
						String location = attachmentCursor.getString(0);
						
						String cachedir = ApplicationSettings.getInstance().getContext()
								.getCacheDir()
								+ "/schedulemessage/sent";						
						String cacheDirPath = ApplicationSettings.getInstance()
								.getContext().getCacheDir().getAbsolutePath();

						if (location.contains(cachedir)) {
							Uri contentUri = Uri.parse(location);
							Logger.debug(getClass(),"deleted the schedule msg attachment file: " + contentUri.getPath());
							File file = new File(contentUri.getPath());
							file.delete();
						} else if (location.contains(cacheDirPath)
								&& location.contains("transcoded_video")) {
							Uri contentUri = Uri.parse(location);
							Logger.debug(getClass(),"deleted the schedule msg attachment file: " + contentUri.getPath());
							File file = new File(contentUri.getPath());
							file.delete();
						}
					}
				} finally {
					attachmentCursor.close();
				}
			}
		}
	}

	/**
	 * Deletes message rows one _id at a time and returns the count from the final delete. For
	 * example, ids {"3","7"} that each match one row return 1.
	 */
	public int deleteScheduleMessagesFromDB(String[] IDs) {
		int rows = 0;
		for (String id : IDs) {
			String whereClause = "_id=?";
			rows = SqliteWrapper.delete(context,ScheduleMessage.CONTENT_URI, whereClause, new String[] { id });
			Logger.debug(getClass(),"deleted the schedule msg from DB!  Id= " + id);
		}
		return rows;		
	}

	@Override
	public int remove(String ID) {
		return remove(new String[] {ID});
	}
	
	@Override
	public ScheduleMessage getScheduleMessage(String ID) {
		ScheduleMessage sm = null;
		Logger.debug(getClass(),"getScheduleMessage() scheduleMsgId=" + ID);
		
		try {

			String uri = URI_GET + ID;
			RestResponse response = restClient.get(uri);
			if (response.getCode() == HttpStatus.SC_OK) {
				JSONObject jsonResponse = response.getJsonResponse();
				if (jsonResponse.has(JSON_STATUS)) {
					String status = jsonResponse.getString(JSON_STATUS);
					if (JSON_SUCCESS.equalsIgnoreCase(status)) {
						JSONObject jsonMsg = jsonResponse.getJSONObject(JSON_VALUE);
						sm = ScheduleMessage.createFromJson(jsonMsg);
					} else if (JSON_FAIL.equalsIgnoreCase(status)) {
							Logger.error(
											getClass(),
											"getScheduleMessage failed! Status: "
													+ status
													+ "Status Info: "
													+ jsonResponse
															.getString(JSON_STATUS_INFO));
					} 
				}
			}
		} catch (Exception ex) {
			Logger.error(getClass(), "getAllScheduledMessges() failed", ex);
		}

		return sm;
	}
	
	@Override
	public List getScheduleMessages(String convIdHash) {
		List scheduleMessages = null;
		try {
			Logger.debug(getClass(),"getScheduleMessages() convIdHash=" + convIdHash);

			String uri = URI_LIST + (convIdHash == null ? "null": convIdHash);
			RestResponse response = restClient.get(uri);
			JSONObject jsonResponse = response.getJsonResponse();
			if (jsonResponse.has(JSON_STATUS)) {
				String status = jsonResponse.getString(JSON_STATUS);
				if (JSON_SUCCESS.equalsIgnoreCase(status)) {
					JSONArray jsonItems = jsonResponse.getJSONArray(JSON_VALUE);
					scheduleMessages = new ArrayList();
					for (int i = 0; i < jsonItems.length(); i++) {
						JSONObject jsonScheduleMessage = jsonItems.getJSONObject(i);
						ScheduleMessage msg = new ScheduleMessage(jsonScheduleMessage);
						scheduleMessages.add(msg);
					}
				} else {
					scheduleMessages = null;
				}
			}
		} catch (Exception ex) {
			Logger.error(getClass(), "getAllScheduledMessges() failed", ex);
		}

		return scheduleMessages;
	}
	
	@Override
	public List getUpdatedMessages(String syncAnchor) {
		List<ChangedItem> changedItems = null;
		try {
			
			long syncAnchorVal = this.settings.getLongSetting(SYNC_ANCHOR);
			String uri = URI_UPDATED + "/" + syncAnchorVal;
			RestResponse response = restClient.get(uri);
			JSONObject jsonResponse = response.getJsonResponse();
			if (jsonResponse.has(JSON_STATUS)) {				
				String status = jsonResponse.getString(JSON_STATUS);
				if (JSON_SUCCESS.equalsIgnoreCase(status)) {
					changedItems = new ArrayList<ChangedItem>();
					// change types: 0 = added, 1 = updated, 2 = deleted
					if (jsonResponse.has(JSON_ADDED)) {						
						populate(changedItems,jsonResponse.getJSONArray(JSON_ADDED),0);
					}
					if (jsonResponse.has(JSON_UPDATED)) {						
						populate(changedItems,jsonResponse.getJSONArray(JSON_UPDATED),1);
					}
					if (jsonResponse.has(JSON_DELETED)) {						
						populate(changedItems,jsonResponse.getJSONArray(JSON_DELETED),2);
					}
				} else {
					changedItems = null;
				}
			}
		} catch (Exception ex) {
			Logger.error(getClass(), "getUpdatedMessages() failed", ex);
		}
		return changedItems;
	}
	/**
	 * Builds a full ScheduleMessage from each array element, in array order.
	 */
	private void populate(List list, JSONArray array) throws JSONException {
		for (int i = 0, n = array.length(); i < n; i++) {
			JSONObject schedMsg = array.getJSONObject(i);
			list.add(new ScheduleMessage(schedMsg));
		}
	}
	
	/**
	 * Builds ChangedItem records holding only the id, the hash and the change type. An element
	 * missing scheduleId or convIdHash throws JSONException, which stops the rest of the array.
	 */
	private void populate(List list, JSONArray array, int changedType) throws JSONException {
		for (int i = 0, n = array.length(); i < n; i++) {
			JSONObject schedMsg = array.getJSONObject(i);
			String 	scheduleId = schedMsg.getString(JSON_SCHEDULEID);
			String 	convIdhash = schedMsg.getString(JSON_CONVID_HASH);
			list.add(new ChangedItem(scheduleId, convIdhash, changedType));
		}
	}
	
	@Override
	public int sync() {
		int rc = 9901;
		
		try  {
			
			Logger.debug(getClass(),"Sync() ");
			long syncAnchor = this.settings.getLongSetting(SYNC_ANCHOR, 1L);
			// A fresh client picks up the current MDN and token instead of the ones captured at
			// construction.
			JSONRestClient restApi = getRestClient(settings);

			while (true) {
				String uri = URI_SYNC + syncAnchor +"/" + DEFAULT_LIMIT;
				RestResponse response = restApi.get(uri);
				JSONObject jsonResponse = null;
				if(response.getCode() == HttpStatus.SC_OK) {
					jsonResponse = response.getJsonResponse();
				} else if(response.getCode() == HttpStatus.SC_NO_CONTENT) {
					Logger.debug(getClass(),"Sync2 No changes found.");
					rc = 9904;
					return rc;
				} else if (response.getCode() == HttpStatus.SC_UNAUTHORIZED) {
					rc = 9906;
					return rc;
				} else {
					rc = 9902;
					return rc;
				}				
		
				long prev = syncAnchor;
				// The next page's anchor comes from this reply; prev is kept for the forward-only
				// check below.
				syncAnchor = jsonResponse.getLong(JSON_SYNC_ANCHOR);
			
			// Read before the items are applied; a missing key throws, and sync then ends with
			// 9902.
			long pendingItems = jsonResponse.getInt(JSON_PENDING);
			
				if (jsonResponse.has(JSON_ADDED)) {
					JSONArray jsonAddedItems = jsonResponse.getJSONArray(JSON_ADDED);
					for (int i = 0, n = jsonAddedItems.length(); i < n; i++) {
						JSONObject jsonAdded = jsonAddedItems.getJSONObject(i);
						ScheduleMessage schedMsg = new ScheduleMessage(jsonAdded);
						
						// Added items whose schedule id already exists locally are skipped. Items
						// flagged with attachments are fetched in full with getScheduleMessage and
						// stored from that reply.
						if (!checkIfMessageExist(schedMsg)) {
							if (schedMsg.isAttachment()) {
								fetchAttachmentsAndPersist(schedMsg.getScheduledId());
							} else {
								if (!checkIfMessageExist(schedMsg)) {
									persistmessage(schedMsg);
								} else {
									updateMsg(schedMsg);
								}
							}
						}
					}
				}
				// Set when any updated item's status contains "error", so at most one notification
				// fires per page.
				boolean show = false;
				if (jsonResponse.has(JSON_UPDATED)) {
					JSONArray jsonUpdatedItems = jsonResponse.getJSONArray(JSON_UPDATED);
					for (int i = 0, n = jsonUpdatedItems.length(); i < n; i++) {
						JSONObject jsonUpdated = jsonUpdatedItems.getJSONObject(i);
						ScheduleMessage schedMsg = new ScheduleMessage(jsonUpdated);
						if (schedMsg.isAttachment()) {
							fetchAttachmentsAndPersist(schedMsg.getScheduledId());
						} else {
							updateMsg(schedMsg);
						}
						
						// This is a substring check: both "error" and "send_error" match.
						if ( schedMsg.getJsonStatus()!=null && schedMsg.getJsonStatus().contains(JSON_ERROR)) {
							show = true;
						}
					}
					if (show) {
						showNotification();
					}
				}

				// Deleted entries without a scheduleId are logged and skipped, and the rest of the
				// array is still applied.
				if (jsonResponse.has(JSON_DELETED)) {
					JSONArray jsonDeletedItems = jsonResponse.getJSONArray(JSON_DELETED);
					for (int i = 0, n = jsonDeletedItems.length(); i < n; i++) {
						JSONObject jsonDeleted = jsonDeletedItems.getJSONObject(i);
						if (jsonDeleted.has(JSON_SCHEDULEID)) {
							deleteScheduleMessage(jsonDeleted.getString(JSON_SCHEDULEID));
						} else {
							Logger.debug(new Object[] {getClass(), "sync() JSON response for "
									+ " deleted[] has an invalid item: ", jsonDeleted.toString()});
						}
					}
				}
			// Only a larger anchor is saved. For example, with prev 40 and a reply of 35, the next
			// request uses 40 again and settings keep 40.
			if (prev < syncAnchor) {
				this.settings.put(SYNC_ANCHOR, syncAnchor);
			} else {
				// never move the anchor backwards
				syncAnchor = prev;
			}
			if (pendingItems == 0L) {
				// We have processed all the items, let's get out
				rc = 9901;
				Logger.debug(getClass(),"Sync Processed all the items.");
				return rc;
			}
			}
		} catch(Exception ex) {
			Logger.debug(getClass(),"sync() error="+ ex);
			ex.printStackTrace();
			rc = 9902;
		}
		return rc;
	}

	/**
	 * Fetches the full message by server id, then inserts it or updates the existing row. A null
	 * fetch result leaves local data unchanged.
	 */
	private void fetchAttachmentsAndPersist(String scheduledId) {
		ScheduleMessage schedMsg = getScheduleMessage(scheduledId);
		if( schedMsg!=null ) {
			if (!checkIfMessageExist(schedMsg)) {
				persistmessage(schedMsg);
			} else {
				updateMsg(schedMsg);
			}
		}		
	}

	/**
	 * Overwrites the row matching the server id, and inserts the message when no row matched.
	 * After an update it looks up the local _id so the attachment rows are replaced under the
	 * correct msg_id.
	 */
	private void updateMsg(ScheduleMessage msg) {
		String whereClause = "scheduled_id= ?";
		int count = SqliteWrapper.update(context, ScheduleMessage.CONTENT_URI, msg.toContentValues(), whereClause,
				new String[] { msg.getScheduledId() });
		Logger.debug(getClass(),"updateMsg count ="+ count);
		if (count == 0) {
			// Updated msg is not present in our DB, insert it instead.
			Logger.debug(getClass(),"Updated msg in server is not present in our DB!!, Persisted the msg");
			persistmessage(msg);
		} else {
			Cursor idCursor = SqliteWrapper.query(context, ScheduleMessage.CONTENT_URI, new String[] { "_id" },
					whereClause, new String[] { msg.getScheduledId() }, null);
			if (idCursor != null) {
				try {
					if (idCursor.moveToFirst()) {
						// Gives msg the row's _id, which the attachment delete and insert below
						// rely on.
						msg.setId(idCursor.getLong(0));
					}
				} finally {
					idCursor.close();
				}
			}
			String whereClause1 = "msg_id=" + msg.getId();
			SqliteWrapper.delete(context,Attachment.CONTENT_URI, whereClause1, null);
			insertAttachments(msg);
		}
	}

	/**
	 * Inserts the row and records its new _id on msg. Attachments are written only when the
	 * message is flagged as having them, and insertAttachments also needs a positive count and a
	 * non-null list.
	 */
	private void persistmessage(ScheduleMessage msg) {
		//insert in DB
		Uri uri = SqliteWrapper.insert(context, ScheduleMessage.CONTENT_URI, msg.toContentValues());
		Logger.debug(getClass(),"Added New message." + uri);		
		msg.setId(ContentUris.parseId(uri));
		
		if(msg.isAttachment()){
		insertAttachments(msg);
		}
	}
	
	@Override
	public boolean isUpdatedOnServer() {
		Logger.debug(getClass(),"isUpdatedOnServer() ");
		long syncAnchorVal = this.settings.getLongSetting(SYNC_ANCHOR,0L);
		try {
			String uri = URI_IS_UPDATED+"/" + syncAnchorVal;
			RestResponse response = restClient.get(uri);
			if (response.getCode() == HttpStatus.SC_OK) {
				Logger.debug(getClass(),"isUpdatedOnServer() RESPONSE 200 ");
				return true;
			}
			if (response.getCode() == HttpStatus.SC_NO_CONTENT) {
				return false;
			}
		} catch (ClientProtocolException e) {
			Logger.error(getClass(), "isUpdatedOnServer():" + e.getMessage(), e);
		} catch (IOException e) {
			Logger.error(getClass(), "isUpdatedOnServer():" + e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Writes one row per attachment, setting each item's msg_id to the message's local id and
	 * giving it a 1-based sequence in list order; three attachments get 1, 2 and 3. Nothing is
	 * written when the count is 0 or the list is null.
	 */
	private void insertAttachments(ScheduleMessage msg) {
		if (msg.getAttachmentCount() > 0 && msg.getAttachments() != null) {
			int order = 1;
			for (Attachment item : (List<Attachment>) msg.getAttachments()) {
				item.setMsgId(msg.getId());
				item.setSequence(order);
				Uri uri = SqliteWrapper.insert(context, Attachment.CONTENT_URI, item.toContentValues());
				Logger.debug(getClass(),"create() attachment = " + uri);
				++order;
			}
		}
	}
	
	/**
	 * Returns true when at least one local row has this server schedule id; the cursor is closed
	 * on every path.
	 */
	private boolean checkIfMessageExist(ScheduleMessage sMsg) {
		boolean msgexist = false;
		
		String whereClause = "scheduled_id= ?";
		Cursor msgCursor = SqliteWrapper.query(context, ScheduleMessage.CONTENT_URI,null, whereClause,
				new String[] { sMsg.getScheduledId() }, null);
		if (msgCursor != null) {
			try {
				if (msgCursor.getCount() > 0) {
					msgexist = true;
				}
			} finally {
				msgCursor.close();
			}
		}
		return msgexist;
		
	}

	
	/**
	 * Sends the "vzm.sync.STATUS" broadcast through an RTC_WAKEUP alarm set to the current time,
	 * so it is delivered at once even if the device is asleep. Request code 0 with an identical
	 * intent means repeated calls target the same PendingIntent.
	 */
	private void showNotification() {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("vzm.sync.STATUS");
		intent.putExtra("x-status", 8554);
		PendingIntent pendingIntent =PendingIntent.getBroadcast(context, 0, intent, 0);
		long firstTime = System.currentTimeMillis(); // alarm is set right away
		alarmManager.set(AlarmManager.RTC_WAKEUP, firstTime, pendingIntent);
		Logger.debug(getClass(),"schedule the failed sched msg notification at :" + new Date(firstTime));
	}
	
	/**
	 * Counts rows that are FAILED or PROCESSING, or whose datetime in milliseconds is later than
	 * now.
	 */
	public int getAllScheduledMsgCount(Context context) {
		String selection = "status= 'FAILED' OR " 
				 		+ "status= 'PROCESSING' " 
				 		+ "OR " + "datetime>" + System.currentTimeMillis();
		return SqliteWrapper.getCount(context, ScheduleMessage.CONTENT_URI, selection, null, null);
	}
	
	public int getRecipientScheduledMsgCount(Context context, String recipient) {
		// sqlEscapeString wraps the pattern in quotes and escapes quotes inside it. It is a
		// substring match, so "555" matches any recipients value containing 555, and % or _ inside
		// the recipient still act as LIKE wildcards.
		String selection = "(recipients LIKE " + DatabaseUtils.sqlEscapeString("%" + recipient + "%") + ") "
							 + "AND ((datetime>" + System.currentTimeMillis() + ")" 
							 + "OR (status= 'FAILED')"
							 + "OR (status= 'PROCESSING'))";
		return SqliteWrapper.getCount(context, ScheduleMessage.CONTENT_URI, selection, null, null);
	}

	/**
	 * True when at least one row is PROCESSING with a datetime still in the future; the query puts
	 * no condition on the attachment type.
	 */
	public boolean isVideoScheduleInProgress(Context context) {
		String selection = "status= 'PROCESSING' " +  
						   "AND " + "datetime>" + System.currentTimeMillis();
		int rowCount = SqliteWrapper.getCount(context, ScheduleMessage.CONTENT_URI, selection, null, null);
		return rowCount > 0;
	}
	/**
	 * Boxed as Long so that later removal and lookup compare by value.
	 */
	public void addInProcessSchedMsgIds(long id) {
		InProcessSchedMsgIds.add(Long.valueOf(id));
	}

	/**
	 * Passing a Long selects ArrayList.remove(Object); a raw long would select remove(int) and
	 * treat the id as a list index.
	 */
	public void removeInProcessSchedMsgIds(long id) {
		InProcessSchedMsgIds.remove(Long.valueOf(id));
	}

	/**
	 * contains uses equals, so any Long with the same value matches.
	 */
	public boolean isScheduleMsgInProgress(Long id) {
		return InProcessSchedMsgIds.contains(id);
	}
	
	/**
	 * Writes all of msg's content values to the row with its local _id; this only changes the
	 * local row and makes no server call.
	 */
	public void updateScheduleMsgStatus(Context context, ScheduleMessage msg) {
		String whereClause = "_id=" + msg.getId();
		SqliteWrapper.update(context, ScheduleMessage.CONTENT_URI, 
							 msg.toContentValues(), whereClause, null);
	}
}
