/*
 * Models one scheduled message and converts it between a SQLite row, server JSON and a SHA-1
 * conversation hash. Rows are read through the Cursor constructor and written through
 * toContentValues, and getCreateSQL and the index builders define that table. Server JSON is
 * parsed by fromJson or createFromJson; create payloads are built by toJsonString or toFile and
 * update payloads by toUpdateJsonString or toJsonFileUpdate. Recipients are kept as a list in
 * memory but as one ";"-joined string in the row. updateAttachments must run before
 * toUpdateJsonString for the deletion fields in that payload to be filled.
 */
package com.pelvatix.bvolte.vzmsgs.schedulemessage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.util.JsonWriter;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.AppDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing BaseColumns supplies the _ID column name used as the table's autoincrement primary
 * key and in DEFAULT_PROJECTION.
 */
public class ScheduleMessage implements BaseColumns, Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public static final String  _TABLE_NAME = "schedule_message";
	
	public static final String  _THREAD_ID = "thread_id";
	
	/**
	 * Holds all recipients in one string joined with RECIPIENT_DELIMETER, which fromCursor splits
	 * back into a list.
	 */
	public static final String  _RECIPIENTS = "recipients";
	
	public static final String  _ATTACHMENT_COUNT ="attachment_count";
	
	public static final String  _ATTACHMENT ="attachment";
	
	/**
	 * Declared NOT NULL in getCreateSQL, so a row can only be inserted once convIdHash has been
	 * built or parsed.
	 */
	public static final String  _CONVIDHASH ="conv_id_hash";
	
	public static final String  _SCHEDULEDID ="scheduled_id";
	
	public static final String  _MESSAGE ="message";
	
	public static final String  _SUBJECT ="subject";
	
	public static final String  _SEND_NOW ="send_now";
	
	public static final String  _MSG_TYPE ="msgtype";
	
	public static final String  _DATETIME = "datetime";
	
	/**
	 * Filled from scheduleStatus, not from jsonStatus; the two status fields are never copied into
	 * each other here.
	 */
	public static final String  _SCHEDULE_STATUS = "status";
	
	public static final String _GROUP_MESSAGE = "groupMessage";
	
	public static final String _EXTRA_INFO = "extra_info";
	

	// JSON string constants

	private static final String JSON_ID = "id";
	/**
	 * Keys of the create payload, also read by fromJson; createFromJson reads recipients under the
	 * column name "recipients" instead of this key.
	 */
	private static final String JSON_RECIPIENTS = "recipient";
	private static final String JSON_MESSAGE = "message";
	/**
	 * Written only when datetime is positive; fromJson falls back to "createTime" when this key is
	 * absent.
	 */
	private static final String JSON_DATETIME = "sendTime";
	private static final String JSON_ATTACHMENTS = "attachments";
	private static final String JSON_SUBJECT = "subject";
	private static final String JSON_ATTACHMENT = "attachment";
	private static final String JSON_CONV_ID_HASH = "convIdHash";
	private static final String JSON_SEND_NOW = "sendNow";
	private static final String JSON_STATUS = "status";
	private static final String JSON_GROUP_MESSAGE = "groupMessage";
	
	/**
	 * Keys of the update payloads; each mirrors a create key with an "update" prefix or is an
	 * attachment add or delete entry.
	 */
	private static final String JSON_UPDATE_CONV_ID_HASH = "updateConvIdHash";
	private static final String JSON_UPDATE_SEND_NOW = "updateSendNow";
	private static final String JSON_UPDATE_SUBJECT = "updateSubject";
	private static final String JSON_UPDATE_TIME = "updateSendTime";
	private static final String JSON_UPDATE_RECIPIENT = "updateRecipient";
	private static final String JSON_UPDATE_MESSAGE = "updateMessage";
	private static final String JSON_UPDATE_STATUS = "updateStatus";
	private static final String JSON_ADD_ATTACHMENTS = "addAttachments";
	/**
	 * toUpdateJsonString writes the delAttachments field under this key, while toJsonFileUpdate
	 * always writes true.
	 */
	private static final String JSON_DEL_ATTACHMENTS = "delAttachments";
	private static final String JSON_UPDATE_GROUP_MESSAGE = "updateGroupMessage";
	/**
	 * Written by toUpdateJsonString as an array of objects, each carrying one removed server id
	 * under JSON_ID.
	 */
	private static final String JSON_DEL_ATTACHMENT_IDS = "delAttachmentIds";
	
	/**
	 * Read by both JSON parsers as the required source of scheduledId; never written by any
	 * serializer here.
	 */
	private static final String JSON_SCHEDULE_ID = "scheduleId";
	
	/**
	 * Local row id, set only by fromCursor; toContentValues leaves it out so the database assigns
	 * it on insert.
	 */
	private long id;
	
	private int threadId;
	
	/**
	 * Raw list of String recipients; the create serializers and toContentValues iterate it without
	 * a null check, so it must be set before they run.
	 */
	private List recipients;
	
	/**
	 * Kept equal to the attachment list size by setAttachments and updateAttachments; the JSON
	 * parsers set it to the array length, and fromCursor reads the stored column.
	 */
	private int attachmentCount;
	
	/**
	 * Send time; a value of zero or less makes every serializer emit a send-now flag instead of a
	 * time.
	 */
	private long datetime;
	
	private String convIdHash;
	
	/**
	 * Server identifier; its column is UNIQUE, and since SQLite treats NULLs as distinct, rows
	 * without one do not collide.
	 */
	private String scheduledId;
	
	private String subject;
	
	private String message;
	
	private int messageType;
	
	private boolean attachment;
	
	private List attachments;
	
	private boolean sendNow;
	
	/**
	 * Local status stored in the status column, typically one of PROCESSING, CANCELLED, FINISHED
	 * or FAILED.
	 */
	private String scheduleStatus;
	
	/**
	 * Status as parsed from server JSON and sent back in update payloads; toString prints this one
	 * as "status".
	 */
	private String jsonStatus;
	
	private boolean groupMessage;
	
	private String extraInfo;
	
	/**
	 * Set to true by updateAttachments when the new list is null or empty, and sent by
	 * toUpdateJsonString.
	 */
	private boolean delAttachments;
	
	/**
	 * Server ids of attachments dropped by the last updateAttachments diff; rebuilt from scratch
	 * on each diff.
	 */
	private List delAttachmentIds;
	
	/**
	 * Only stored and returned here; no serializer or row mapping uses it.
	 */
	private long clientTransactionId;

	/**
	 * fromCursor splits on this, so ["a","b"] is stored as "a;b" and read back as ["a","b"].
	 */
	public static final String RECIPIENT_DELIMETER = ";";

	public static final Uri CONTENT_URI = Uri.parse("content://bvolte.vma/schedule_message");
	
	public static final Uri SEARCH_URI = Uri.parse("content://bvolte.vma/schedule_message/search");

	public static final String SEARCH = "search";
	
	public static final String PROCESSING = "PROCESSING";
	
	public static final String CANCELLED = "CANCELLED";
	
	public static final String FINISHED = "FINISHED";
	
	public static final String FAILED = "FAILED";

	public static final String _SEARCH_RECIPIENTS_INDEX = "recipients_index";
	
	public static final String _SEARCH_SUBJECT_INDEX = "subject_index";

	public static final String _SEARCH_MESSAGE_INDEX = "message_index";

	/**
	 * Maps each of the fifteen columns created by getCreateSQL to itself, so every column of the
	 * table is listed.
	 */
	public static final  HashMap DEFAULT_PROJECTION;
	static {
		DEFAULT_PROJECTION = new HashMap();
		DEFAULT_PROJECTION.put(ScheduleMessage._ID, ScheduleMessage._ID);
		DEFAULT_PROJECTION.put(ScheduleMessage._RECIPIENTS, ScheduleMessage._RECIPIENTS);
		DEFAULT_PROJECTION.put(ScheduleMessage._SUBJECT, ScheduleMessage._SUBJECT);
		DEFAULT_PROJECTION.put(ScheduleMessage._MESSAGE, ScheduleMessage._MESSAGE);
		DEFAULT_PROJECTION.put(ScheduleMessage._DATETIME, ScheduleMessage._DATETIME);
		DEFAULT_PROJECTION.put(ScheduleMessage._MSG_TYPE, ScheduleMessage._MSG_TYPE);
		DEFAULT_PROJECTION.put(ScheduleMessage._CONVIDHASH, ScheduleMessage._CONVIDHASH);
		DEFAULT_PROJECTION.put(ScheduleMessage._SCHEDULEDID, ScheduleMessage._SCHEDULEDID);
		DEFAULT_PROJECTION.put(ScheduleMessage._THREAD_ID, ScheduleMessage._THREAD_ID);
		DEFAULT_PROJECTION.put(ScheduleMessage._ATTACHMENT_COUNT, ScheduleMessage._ATTACHMENT_COUNT);
		DEFAULT_PROJECTION.put(ScheduleMessage._ATTACHMENT, ScheduleMessage._ATTACHMENT);
		DEFAULT_PROJECTION.put(ScheduleMessage._SEND_NOW, ScheduleMessage._SEND_NOW);
		DEFAULT_PROJECTION.put(ScheduleMessage._SCHEDULE_STATUS, ScheduleMessage._SCHEDULE_STATUS);
		DEFAULT_PROJECTION.put(ScheduleMessage._GROUP_MESSAGE, ScheduleMessage._GROUP_MESSAGE);
		DEFAULT_PROJECTION.put(ScheduleMessage._EXTRA_INFO, ScheduleMessage._EXTRA_INFO);
		
	}

	/**
	 * The three text columns that getCreateSQLCreat*Index build ascending indexes on.
	 */
	public static final String[] SEARCH_PROJECTION = new String[] { ScheduleMessage._RECIPIENTS,
		ScheduleMessage._SUBJECT, ScheduleMessage._MESSAGE,};

	
	public String getScheduleStatus() {
		return scheduleStatus;
	}

	public void setScheduleStatus(String scheduledStatus) {
		this.scheduleStatus = scheduledStatus;
	}

	public ScheduleMessage() {
	}
	
	/**
	 * Throws JSONException when scheduleId or convIdHash is missing, or when neither sendTime nor
	 * createTime is present.
	 */
	public ScheduleMessage(JSONObject json) throws JSONException {
		fromJson(json);
	}
	
	/**
	 * The cursor must already be positioned on a row; a null or closed cursor leaves every field
	 * at its default.
	 */
	public ScheduleMessage(Cursor cursor) {
		fromCursor(cursor);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public List getRecipients() {
		return recipients;
	}

	public void setRecipients(List recipients) {
		this.recipients = recipients;
	}
	
	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}
	
	/**
	 * There is no setter; convIdHash is filled only by buildConversationIdHash, the JSON parsers
	 * or fromCursor.
	 */
	public String getConvIdHash() {
		return convIdHash;
	}

	public String getScheduledId() {
		return scheduledId;
	}

	public void setScheduledId(String scheduledId) {
		this.scheduledId = scheduledId;
	}

	public String getSubject() {
		return subject;
	}

	/**
	 * Sorts the caller's list in place so recipient order does not change the hash, then joins the
	 * entries with no separator; ["b","a"] becomes the source "ab". A null list, or a missing SHA1
	 * provider (which is only logged), leaves convIdHash unchanged.
	 */
	public void buildConversationIdHash(ArrayList recipients) {
		if(recipients != null){
			Collections.sort(recipients);
			Iterator localIterator = recipients.iterator();
			String source = "";
			while (localIterator.hasNext()) {
				source += (String) localIterator.next();
			}
			try {
				convIdHash = makeSHA1Hash(source);
				Logger.debug(getClass(), " Conversation hash = " + convIdHash + ", source=" + source);
			} catch (NoSuchAlgorithmException e) {
				Logger.error(e);
			}
		}
	}
	
	/**
	 * Hex-encodes the digest two characters per byte, so the result is always 40 lowercase
	 * characters. The input is encoded with the platform default charset before hashing.
	 */
	public String makeSHA1Hash( String convId) throws NoSuchAlgorithmException{
		String hash = "";
		MessageDigest sha1Digest = MessageDigest.getInstance("SHA1");
		sha1Digest.reset();
		sha1Digest.update(convId.getBytes());
		byte[] convidHashBytes = sha1Digest.digest();    		
		for( int i =0; i < convidHashBytes.length; i++) {
			// Adding 0x100 forces a three-digit hex value whose leading 1 is dropped, keeping zero
			// padding: byte 0x0a gives 266, "10a", then "0a"; byte -1 masks to 255, giving 511,
			// "1ff", then "ff".
			hash += Integer.toString((convidHashBytes[i] & 0xff) + 0x100, 16).substring(1);
		}
		Logger.debug(getClass(), " Conversation hash = " + hash + ", source=" + convId);
		return hash.toLowerCase();
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getAttachmentCount() {
		return attachmentCount;
	}

	public void setAttachmentCount(int attachmentCount) {
		this.attachmentCount = attachmentCount;
	}

	public List getAttachments() {
		return attachments;
	}

	/**
	 * A null or empty list is ignored, leaving the previous list, count and flag as they were;
	 * otherwise the given list object itself is kept, not a copy.
	 */
	public void setAttachments(List attachments) {
		if (attachments != null && attachments.size() > 0) {
			this.attachments = attachments;
			attachmentCount = this.attachments.size();
			this.attachment = true;
			Logger.debug(getClass(), "attachments size: " + this.attachments.size());
		}
	}

	/**
	 * Reconciles the current attachments with a new list by comparing getId values. With current
	 * ids {1,2} and new ids {2,3}, attachment 1's server id goes to delAttachmentIds, 3 is
	 * appended, and the list becomes [2,3] with count 2. A null or empty new list instead sets
	 * delAttachments and empties the current list. When there is no current list, it falls through
	 * to setAttachments.
	 */
	public void updateAttachments(List attachments) {
		if (attachments == null || attachments.size() == 0) {
			delAttachments = true;
			if(this.attachments != null) {
				this.attachments.clear();
			}
		} else if(this.attachments != null && this.attachments.size() > 0) {
			Iterator<Attachment> origIt = this.attachments.iterator();
			boolean isUnique = true;
			List<Attachment> addAtts = new ArrayList<Attachment>();
			List<Attachment> delAtts = new ArrayList<Attachment>();
			if (attachments != null && attachments.size() > 0) {
				// Replaced on every diff, so only the ids removed by the latest call are reported.
				delAttachmentIds = new ArrayList();
				// existing attachments missing from the new list are removed
				while (origIt.hasNext()) {
					Attachment origAtt = origIt.next();
					isUnique = true;
					Iterator<Attachment> newIt = attachments.iterator();
					while (newIt.hasNext()) {
						Attachment newAtt = newIt.next();
						if (origAtt.getId() == newAtt.getId()) {
							isUnique = false;
							break;
						}
					}
					if (isUnique) {
						// The server id is recorded here, while the attachment object is still
						// reachable, so the update payload can name what to delete.
						delAttachmentIds.add(origAtt.getServerId());
						delAtts.add(origAtt);
					}
				}
				// new attachments not yet present are added
				Iterator<Attachment> newIt = attachments.iterator();
				while (newIt.hasNext()) {
					isUnique = true;
					Attachment newAtt = newIt.next();
					origIt = this.attachments.iterator();
					while (origIt.hasNext()) {
						Attachment origAtt = origIt.next();
						if (origAtt.getId() == newAtt.getId()) {
							isUnique = false;
							break;
						}
					}
					if (isUnique) {
						addAtts.add(newAtt);
					}
				}
			} else {
				delAttachments = true;
			}
			// Removal and addition happen only after both loops finish, because changing
			// this.attachments while origIt walks it would fail with
			// ConcurrentModificationException.
			if(delAtts != null && delAtts.size() > 0) {
				this.attachments.removeAll(delAtts);
			}
			if(addAtts != null && addAtts.size() > 0) {
				this.attachments.addAll(addAtts);
			}
			// Recomputed after the merge so the count and flag match the list; an update that
			// removes every entry turns the flag off.
			this.attachmentCount = this.attachments.size();
			this.attachment = (this.attachmentCount > 0);
		} else {
			setAttachments(attachments);
		}
	}
	
	public boolean isAttachment() {
		return attachment;
	}

	public void setAttachment(boolean attachment) {
		this.attachment = attachment;
	}

	public boolean isSendNow() {
		return sendNow;
	}

	public void setSendNow(boolean sendNow) {
		this.sendNow = sendNow;
	}

	public String getJsonStatus() {
		return jsonStatus;
	}

	public void setJsonStatus(String jsonStatus) {
		this.jsonStatus = jsonStatus;
	}
	
	public boolean isGroupMessage() {
		return groupMessage;
	}

	public void setGroupMessage(boolean groupMessage) {
		this.groupMessage = groupMessage;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(" id=" + id);
		buffer.append(",threadId=" + threadId);
		buffer.append(",scheduledId=" + scheduledId);
		buffer.append(",convIdHash=" + convIdHash);
		buffer.append(",datetime=" + datetime);
		buffer.append(",recipients=" + recipients);
		buffer.append(",messageType count=" + messageType);
		buffer.append(",message=" + message);
		buffer.append(",subject=" + subject);
		buffer.append(",attachments count=" + (attachments != null ? attachments.size() : 0));
		buffer.append(",attachment=" + attachment);
		buffer.append(",sendNow=" + sendNow);
		buffer.append(",status=" + jsonStatus);
		buffer.append(",groupMessage=" + groupMessage);
		return buffer.toString(); 
	}
	
	/**
	 * Builds the table DDL with single-quoted column names. NOT NULL on recipients, datetime and
	 * conv_id_hash means an insert from toContentValues fails if any of them is null.
	 */
	public String getCreateSQL() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS "+_TABLE_NAME+" ( ");
		sql.append("'"+_ID+"'"+"INTEGER PRIMARY KEY " +" AUTOINCREMENT " +" NOT NULL "+" UNIQUE,");
		sql.append("'"+_THREAD_ID+"' INTEGER " +" DEFAULT 0" +",");
		sql.append("'"+_RECIPIENTS+"' VARCHAR "+ "NOT NULL"+",");
		sql.append("'"+_DATETIME+"' INTEGER "+"NOT NULL"+",");
		sql.append("'"+_CONVIDHASH+"' VARCHAR "+"NOT NULL"+",");
		sql.append("'"+_SCHEDULEDID	+"' VARCHAR"+" UNIQUE"+",");
		sql.append("'"+_SUBJECT+"' TEXT,");
		sql.append("'"+_MESSAGE+"' TEXT,");
		sql.append("'"+_MSG_TYPE+"' INTEGER" +" NOT NULL"+ " DEFAULT 0,");
		sql.append("'"+_ATTACHMENT_COUNT+"' INTEGER" +" NOT NULL"+ " DEFAULT 0,");
		sql.append("'"+_ATTACHMENT	+"' INTEGER"+" DEFAULT 0"+",");
		sql.append("'"+_SEND_NOW+"' INTEGER"+" DEFAULT 0"+",");
		sql.append("'"+_SCHEDULE_STATUS+"' TEXT,");
		sql.append("'"+_GROUP_MESSAGE+"' INTEGER "+"DEFAULT 0,");
		sql.append("'"+_EXTRA_INFO+"' VARCHAR ");
		sql.append(" )");
		Logger.debug(AppDatabaseHelper.class, " Creating:" + sql.toString());
		return sql.toString();
	}

	/**
	 * Uses IF NOT EXISTS, so running it again on an existing database is a no-op; the subject and
	 * message builders below follow the same pattern.
	 */
	public String getCreateSQLCreatRecipientsIndex() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE INDEX" + "\tIF NOT EXISTS "+"'"+_SEARCH_RECIPIENTS_INDEX+"' ");
		sql.append("ON "+"'"+_TABLE_NAME+"' ");
		sql.append("("+" '"+_RECIPIENTS+"'"+" ASC"+")");
		Logger.debug(AppDatabaseHelper.class, " Creating index recipients_index: " + sql.toString());
		return sql.toString();
	}
	
	public String getCreateSQLCreatSubjectIndex() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE INDEX" + "\tIF NOT EXISTS "+"'"+_SEARCH_SUBJECT_INDEX+"' ");
		sql.append("ON "+"'"+_TABLE_NAME+"' ");
		sql.append("("+" '"+_SUBJECT+"'"+" ASC"+")");
		Logger.debug(AppDatabaseHelper.class, " Creating index subject_index: " + sql.toString());
		return sql.toString();
	}
	
	public String getCreateSQLCreatMessageIndex() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE INDEX" + "\tIF NOT EXISTS "+"'"+_SEARCH_MESSAGE_INDEX+"' ");
		sql.append("ON "+"'"+_TABLE_NAME+"' ");
		sql.append("("+" '"+_MESSAGE+"'"+" ASC"+")");
		Logger.debug(AppDatabaseHelper.class, " Creating index message_index: " + sql.toString());
		return sql.toString();
	}

	/**
	 * Builds the create payload in memory. Each recipient is standardized before it is added, and
	 * recipients must be non-null. With datetime 0 and sendNow true the object holds
	 * "sendNow":true and no "sendTime". An empty message or subject is left out, while a non-null
	 * attachment list is always written, even when empty. groupMessage is always included.
	 */
	public String toJsonString() throws IOException, JSONException {

		JSONObject json = new JSONObject();

		JSONArray recipArray = new JSONArray();
		Iterator iterator = recipients.iterator();
		while (iterator.hasNext()) {
			String phoneNumNorm = (String) iterator.next();
			String phoneNumNormVS = ApplicationSettings.standardizePhoneNumber(phoneNumNorm);
			Logger.debug(AppDatabaseHelper.class, " standardized MDN : " + phoneNumNormVS);
			recipArray.put(phoneNumNormVS);
		}
		json.put(JSON_RECIPIENTS, recipArray);

		if (datetime <= 0) {
			json.put(JSON_SEND_NOW, sendNow);
		} else {
			json.put(JSON_DATETIME, datetime);
		}
		
		json.put(JSON_CONV_ID_HASH, convIdHash);
		
		if (!TextUtils.isEmpty(message)) {
			json.put(JSON_MESSAGE, message);
		}

		if (!TextUtils.isEmpty(subject)) {
			json.put(JSON_SUBJECT, subject);
		}

		if (attachments != null) {
			JSONArray attachObjs = new JSONArray();
			Iterator<Attachment> it = attachments.iterator();
			while(it.hasNext()) {
				Attachment att = it.next();
				attachObjs.put(att.toJSONObject());
			}

			json.put(JSON_ATTACHMENTS, attachObjs);
		}
		
		json.put(JSON_GROUP_MESSAGE, groupMessage);
				
		return json.toString();
	}
	
	/**
	 * Streams the same structure as toJsonString to a file in the external cache directory, named
	 * with the current time in milliseconds. Attachments are written through toJSONWriter with the
	 * context rather than toJSONObject. The caller owns the returned file.
	 */
	public File toFile(Context context) throws IOException, JSONException {
		File file = new File(context.getExternalCacheDir() + "/" + System.currentTimeMillis());
		file.createNewFile();
		JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(file)));
		writer.setIndent("  ");
		writer.beginObject();

		writer.name(JSON_RECIPIENTS);
		writer.beginArray();
		JSONObject json = new JSONObject();
		Iterator iterator = recipients.iterator();
		while (iterator.hasNext()) {
			String phoneNumNorm = (String) iterator.next();
			String phoneNumNormVS = ApplicationSettings.standardizePhoneNumber(phoneNumNorm);
			Logger.debug(AppDatabaseHelper.class, " standardized MDN : " + phoneNumNormVS);
			writer.value(phoneNumNormVS);
		}
		writer.endArray();

		if (datetime <= 0) {
			json.put(JSON_SEND_NOW, sendNow);
			writer.name(JSON_SEND_NOW).value(sendNow);
		} else {
			writer.name(JSON_DATETIME).value(datetime);
		}
		
		writer.name(JSON_CONV_ID_HASH).value(convIdHash);
		
		if (!TextUtils.isEmpty(message)) {
			writer.name(JSON_MESSAGE).value(message);
		}

		if (!TextUtils.isEmpty(subject)) {
			writer.name(JSON_SUBJECT).value(subject);
		}

		if (attachments != null) {
			writer.name(JSON_ATTACHMENTS);
			writer.beginArray();
			Iterator<Attachment> it = attachments.iterator();
			while(it.hasNext()) {
				Attachment att = it.next();
				att.toJSONWriter(writer, context);
			}
			writer.endArray();
		}
		
		writer.name(JSON_GROUP_MESSAGE).value(groupMessage);
		
		writer.endObject();
		writer.close();
		return file;
	}

	/**
	 * File form of the update payload. Recipients are included only when present, and every
	 * current attachment is listed under addAttachments. The delete flag is always written as
	 * true, and no delAttachmentIds entry is written, unlike toUpdateJsonString.
	 */
	public File toJsonFileUpdate(Context context) throws IOException {
		File file = new File(context.getExternalCacheDir() + "/" + System.currentTimeMillis());
		file.createNewFile();
		JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(file)));
		writer.setIndent("  ");
		writer.beginObject();
		
		if(recipients != null && !recipients.isEmpty()) {
			writer.name(JSON_UPDATE_RECIPIENT);
			writer.beginArray();
			Iterator iterator = recipients.iterator();
			while (iterator.hasNext()) {
				String phoneNumNorm = (String) iterator.next();
				String phoneNumNormVS = ApplicationSettings.standardizePhoneNumber(phoneNumNorm);
				Logger.debug(AppDatabaseHelper.class, " standardized MDN : " + phoneNumNormVS);
				writer.value(phoneNumNormVS);
			}
			writer.endArray();
		}
		
		writer.name(JSON_UPDATE_CONV_ID_HASH).value(convIdHash);
		
		if (datetime <= 0) {
			writer.name(JSON_UPDATE_SEND_NOW).value(sendNow);
		} else {
			writer.name(JSON_UPDATE_TIME).value(datetime);
		}
		if (!TextUtils.isEmpty(message)) {
			writer.name(JSON_UPDATE_MESSAGE).value(message);
		}

		if (!TextUtils.isEmpty(subject)) {
			writer.name(JSON_UPDATE_SUBJECT).value(subject);
		}
		
		if (!TextUtils.isEmpty(jsonStatus)) {
			writer.name(JSON_UPDATE_STATUS).value(jsonStatus);
		}
		
		if (attachments != null && attachments.size() > 0) {
			writer.name(JSON_ADD_ATTACHMENTS);
			writer.beginArray();
			Iterator<Attachment> it = attachments.iterator();
			while(it.hasNext()) {
				Attachment att = it.next();
				att.toJSONWriter(writer, context);
			}
			writer.endArray();
		}
		writer.name(JSON_DEL_ATTACHMENTS).value(true);
		writer.name(JSON_UPDATE_GROUP_MESSAGE).value(groupMessage);
		writer.endObject();
		writer.close();
		return file;
	}

	public long getClientTransactionId() {
		return clientTransactionId;
	}

	public void setClientTransactionId(long clientTransactionId) {
		this.clientTransactionId = clientTransactionId;
	}

	/**
	 * Fills this object from server JSON. The getString and getLong calls throw when a required
	 * key is absent. An empty attachments array leaves attachments null. A non-empty one sets the
	 * flag and count, overriding any "attachment" boolean read earlier.
	 */
	private void fromJson(JSONObject json) throws JSONException {
		scheduledId = json.getString(JSON_SCHEDULE_ID);
		convIdHash = json.getString(JSON_CONV_ID_HASH);
		if(json.has(JSON_DATETIME)) {
			datetime = json.getLong(JSON_DATETIME);
		} else {
			datetime = json.getLong("createTime");
		}
			
		if(json.has(JSON_RECIPIENTS)) {
			JSONArray recip = json.getJSONArray(JSON_RECIPIENTS);
			int dataCount = recip.length();
			recipients = new ArrayList();
			for(int i =0; i < dataCount; i++) {
				recipients.add(recip.getString(i));
			}
		}

		if(json.has(JSON_MESSAGE)) {
			message = json.getString(JSON_MESSAGE);
		}

		if(json.has(JSON_SUBJECT)) {
			subject = json.getString(JSON_SUBJECT);
		}

		if(json.has(JSON_ATTACHMENT)) {
			attachment = json.getBoolean(JSON_ATTACHMENT);
		}

		if(json.has(JSON_ATTACHMENTS)) {
			JSONArray attac = json.getJSONArray(JSON_ATTACHMENTS);
			if (attac != null && attac.length() > 0) {
				attachments = new ArrayList<Attachment>();
				attachment = true;
				// The count is the array length even if an entry later fails to parse and is
				// skipped by the catch below, so it can exceed the list size.
				attachmentCount = attac.length();
				for (int i = 0; i < attac.length(); i++) {
					JSONObject jObj = attac.getJSONObject(i);
					try {
						Attachment att = new Attachment(jObj);
						attachments.add(att);
					} catch (Exception e) {
						Logger.debug(getClass(), "fromJson error = " + e);
					}
				}
			}
		}
		
		if(json.has(JSON_SEND_NOW)) {
			sendNow = json.getBoolean(JSON_SEND_NOW);
		}
		
		if(json.has(JSON_STATUS)) {
			jsonStatus = json.getString(JSON_STATUS);
		}
		
		if(json.has(JSON_GROUP_MESSAGE)) {
			groupMessage = json.getBoolean(JSON_GROUP_MESSAGE);
		}

	}	
	
	/**
	 * Static variant of fromJson that writes the private fields directly. It treats sendTime as
	 * optional, leaving datetime at 0 without a createTime fallback. It reads no sendNow or
	 * attachment flag, and it takes recipients from the "recipients" key.
	 */
	public static ScheduleMessage createFromJson(JSONObject json) throws JSONException {
		ScheduleMessage incomingScheduleMsg = new ScheduleMessage();

		incomingScheduleMsg.scheduledId = json.getString(JSON_SCHEDULE_ID);

		if (json.has(JSON_DATETIME)) {
			incomingScheduleMsg.datetime = json.getLong(JSON_DATETIME);
		}

		incomingScheduleMsg.convIdHash = json.getString(JSON_CONV_ID_HASH);

		if (json.has(JSON_SUBJECT)) {
			incomingScheduleMsg.subject = json.getString(JSON_SUBJECT);
		}

		if (json.has(JSON_STATUS)) {
			incomingScheduleMsg.jsonStatus = json.getString(JSON_STATUS);
		}

		if (json.has(JSON_MESSAGE)) {
			incomingScheduleMsg.message = json.getString(JSON_MESSAGE);
		}
		
		if (json.has(JSON_GROUP_MESSAGE)) {
			incomingScheduleMsg.groupMessage = json.getBoolean(JSON_GROUP_MESSAGE);
		}

		if (json.has(_RECIPIENTS)) {
			JSONArray recip = json.getJSONArray(_RECIPIENTS);
			int dataCount = recip.length();
			incomingScheduleMsg.recipients = new ArrayList();
			for (int i = 0; i < dataCount; i++) {
				incomingScheduleMsg.recipients.add(recip.getString(i));
			}
		}

		if (json.has(JSON_ATTACHMENTS)) {
			JSONArray attac = json.getJSONArray(JSON_ATTACHMENTS);
			if (attac != null && attac.length() > 0) {
				incomingScheduleMsg.attachments = new ArrayList<Attachment>();
				incomingScheduleMsg.attachment = true;
				incomingScheduleMsg.attachmentCount = attac.length();
				for (int i = 0; i < attac.length(); i++) {
					JSONObject jObj = attac.getJSONObject(i);
					try {
						Attachment att = new Attachment(jObj);
						incomingScheduleMsg.attachments.add(att);
					} catch (Exception e) {
						Logger.debug("ScheduleMessage", "fromJson error = " + e);
					}
				}
			}
		}

		return incomingScheduleMsg;
	}

	/**
	 * Maps the fields to table columns for insert or update. _ID is omitted, and recipients are
	 * joined with ";", so ["a","b"] is stored as "a;b". The boolean fields are stored as 1 or 0,
	 * which fromCursor compares against 1. scheduleStatus, not jsonStatus, goes into the status
	 * column.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(_THREAD_ID, (Integer)threadId);
		values.put(_RECIPIENTS, TextUtils.join(RECIPIENT_DELIMETER, recipients));
		values.put(_DATETIME, (Long)datetime);
		values.put(_CONVIDHASH, convIdHash);
		values.put(_SUBJECT, subject);
		values.put(_MESSAGE, message);
		values.put(_MSG_TYPE, (Integer)messageType);
		values.put(_ATTACHMENT_COUNT, (Integer)attachmentCount);
		values.put(_SCHEDULEDID, scheduledId);
		values.put(_ATTACHMENT, attachment);
		values.put(_SEND_NOW, sendNow);
		values.put(_SCHEDULE_STATUS, scheduleStatus);
		values.put(_GROUP_MESSAGE, groupMessage);
		values.put(_EXTRA_INFO, extraInfo);
		return values;
	}

	/**
	 * In-memory update payload that relies on updateAttachments having filled delAttachmentIds and
	 * delAttachments. Message, subject and status are put even when null; org.json removes a key
	 * whose value is null, so those keys are then absent rather than null.
	 */
	public String toUpdateJsonString() throws IOException, JSONException{
		JSONObject json = new JSONObject();
		JSONArray recipArray = new JSONArray();
		
		if(recipients != null && !recipients.isEmpty()) {
			Iterator iterator = recipients.iterator();
			while (iterator.hasNext()) {
				String phoneNumNorm = (String) iterator.next();
				String phoneNumNormVS = ApplicationSettings.standardizePhoneNumber(phoneNumNorm);
				Logger.debug(AppDatabaseHelper.class, " standardized MDN : " + phoneNumNormVS);
				recipArray.put(phoneNumNormVS);
			}
			json.put(JSON_UPDATE_RECIPIENT, recipArray);
		}
		
		json.put(JSON_UPDATE_CONV_ID_HASH, convIdHash);
		
		// A zero or negative datetime selects updateSendNow instead of updateSendTime.
		if (datetime <= 0) {
			json.put(JSON_UPDATE_SEND_NOW, sendNow);
		} else {
			json.put(JSON_UPDATE_TIME, datetime);
		}
		
		json.put(JSON_UPDATE_MESSAGE, message);
		json.put(JSON_UPDATE_SUBJECT, subject);
		json.put(JSON_UPDATE_STATUS, jsonStatus);

		if (attachments != null && attachments.size() > 0) {
			JSONArray attachObjs = new JSONArray();
			Iterator<Attachment> it = attachments.iterator();
			while(it.hasNext()) {
				Attachment att = it.next();
				attachObjs.put(att.toJSONObject());
			}
			json.put(JSON_ADD_ATTACHMENTS, attachObjs);
		}
		
		// Each removed id becomes its own object, so ids ["s1","s2"] are written as
		// [{"id":"s1"},{"id":"s2"}].
		if (delAttachmentIds != null && delAttachmentIds.size() > 0) {
			JSONArray delAttachObjs = new JSONArray();
			Iterator<String> it = delAttachmentIds.iterator();
			while(it.hasNext()) {
				String id = it.next();
				JSONObject delAtt = new JSONObject();
				delAtt.put(JSON_ID, id);
				delAttachObjs.put(delAtt);
			}
			json.put(JSON_DEL_ATTACHMENT_IDS, delAttachObjs);
		}
		// Written on every call, so the payload carries false unless updateAttachments set the
		// flag.
		json.put(JSON_DEL_ATTACHMENTS, delAttachments);
		json.put(JSON_UPDATE_GROUP_MESSAGE, groupMessage);
		return json.toString();
	}
	
	/**
	 * Every column read here must be in the cursor's projection, as in DEFAULT_PROJECTION; a
	 * missing one gives getColumnIndex -1, which the getters do not accept. An empty recipients
	 * string splits into a single empty entry.
	 */
	private void fromCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			id = cursor.getLong(cursor.getColumnIndex(_ID));
			threadId = cursor.getInt(cursor.getColumnIndex(_THREAD_ID));
			messageType = cursor.getInt(cursor.getColumnIndex(_MSG_TYPE));
			scheduledId = cursor.getString(cursor.getColumnIndex(_SCHEDULEDID));
			convIdHash = cursor.getString(cursor.getColumnIndex(_CONVIDHASH));
			datetime = cursor.getLong(cursor.getColumnIndex(_DATETIME));
			String recipStr = cursor.getString(cursor.getColumnIndex(_RECIPIENTS));
			String[] recipArr = recipStr.split(RECIPIENT_DELIMETER);
			int dataCount = recipArr.length;
			recipients = new ArrayList();
			for(int i =0; i < dataCount; i++) {
				recipients.add(recipArr[i]);
			}
			message = cursor.getString(cursor.getColumnIndex(_MESSAGE));
			subject = cursor.getString(cursor.getColumnIndex(_SUBJECT));
			// Only a stored 1 counts as true; 0 and any other value read as false. The same rule
			// applies to sendNow and groupMessage below.
			attachment = cursor.getInt(cursor.getColumnIndex(_ATTACHMENT)) == 1 ? true : false;
			attachmentCount = cursor.getInt(cursor.getColumnIndex(_ATTACHMENT_COUNT));
			sendNow = cursor.getInt(cursor.getColumnIndex(_SEND_NOW)) == 1 ? true : false;
			scheduleStatus = cursor.getString(cursor.getColumnIndex(_SCHEDULE_STATUS));
			groupMessage = cursor.getInt(cursor.getColumnIndex(_GROUP_MESSAGE)) == 1 ? true : false;
			extraInfo = cursor.getString(cursor.getColumnIndex(_EXTRA_INFO));
		}
	}

	/**
	 * Stays null until updateAttachments takes its diff branch; the live list is returned, not a
	 * copy.
	 */
	public List getDelAttachmentIds() {
		return delAttachmentIds;
	}

}
