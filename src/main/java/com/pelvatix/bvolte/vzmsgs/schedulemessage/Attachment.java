/*
 * Models one scheduled-message attachment and moves it between a row in the sm_attachment table, a
 * JSON object whose data field carries the file content as Base64, and a file on disk referred to
 * by uriString. Reading JSON decodes the Base64 into a cache file named serverId_filename and
 * points uriString at it; writing JSON reads the content back through uriString. persist writes
 * the decoded data into the files directory and inserts the row, taking id from the returned URI.
 * The table and trigger SQL built here keeps schedule_message.attachment_count equal to the number
 * of attachment rows per message.
 */
package com.pelvatix.bvolte.vzmsgs.schedulemessage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Base64;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.util.JsonWriter;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.AppDatabaseHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Attachment implements BaseColumns, Serializable {

    private static final long serialVersionUID = 1L;

    private static final String JSON_KEY_FILENAME = "filename";
    private static final String JSON_KEY_MEDIATYPE = "mediaType";
    private static final String JSON_KEY_DATA = "data";
    private static final String JSON_KEY_ID = "id";
    /**
     * Appended to the app cache directory to form the folder that persistBase64toFile writes
     * decoded attachments into.
     */
    public static final String VZM_SCHEDULE_ATT_PATH = "/schedulemessage/sent";

    /**
     * Provider URI that persist inserts into.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://bvolte.vma/sm_attachment");

    public static final String _TABLE_NAME = "sm_attachment";

    public static final String _CONTENT_TYPE = "contenttype";

    public static final String _FILENAME = "filename";

    public static final String _PATH = "path";

    public static final String _SEQUENCE = "sequence";

    public static final String _MSG_ID = "msg_id";

    public static final String _THREAD_ID = "thread_id";

    public static final String _SERVER_ID = "server_id";

    public static final String _UPDATE_ATT_COUNT_ON_INSERT = "update_att_count_insert";

    public static final String _UPDATE_ATT_COUNT_ON_DELETE = "update_att_count_delete";

    /**
     * Maps each column key to itself, with _ID supplied by BaseColumns as "_id".
     */
    public static final HashMap DEFAULT_PROJECTION;
    static {
        DEFAULT_PROJECTION = new HashMap();
        DEFAULT_PROJECTION.put(_ID, "_id");
        DEFAULT_PROJECTION.put(_FILENAME, _FILENAME);
        DEFAULT_PROJECTION.put(_CONTENT_TYPE, _CONTENT_TYPE);
        DEFAULT_PROJECTION.put(_PATH, _PATH);
        DEFAULT_PROJECTION.put(_SEQUENCE, _SEQUENCE);
        DEFAULT_PROJECTION.put(_MSG_ID, _MSG_ID);
        DEFAULT_PROJECTION.put(_THREAD_ID, _THREAD_ID);
        DEFAULT_PROJECTION.put(_SERVER_ID, _SERVER_ID);
    }

    private long id;
    private String filename;
    private String contentType;
    /**
     * Holds a URI string stored in the path column; JSON output opens it through the content
     * resolver, so it must be a URI the resolver can read.
     */
    private String uriString;
    private int sequence;
    private long msgId;
    private int threadId;
    /**
     * Used as the JSON id and as the prefix of the cached file name; the URI constructor sets it
     * to the current time in milliseconds.
     */
    private String serverId;
    /**
     * Base64 text as received in JSON or set by setData; persist decodes it.
     */
    private String data;

    public Attachment() {

    }

    public Attachment(Cursor cursor) {
        fromCursor(cursor);
    }

    public Attachment(String filename, String contentType, Uri uri) {
        this.filename = filename;
        this.contentType = contentType;
        this.uriString = uri.toString();
        serverId = Long.toString(System.currentTimeMillis());
        Logger.debug(Attachment.class, "file path: "+uri.toString());
    }

    public Attachment(JSONObject json) throws JSONException {
        fromJSONString(json);
    }

    public String getUriString() {
        return uriString;
    }

    public String toJSONString() throws IOException, JSONException {
        return toJSONObject().toString();
    }

    public JSONObject toJSONObject() throws IOException, JSONException {
        JSONObject json = new JSONObject();
        // An empty or null serverId is replaced by the current time in milliseconds only in this
        // output; the field stays unset, so two calls can give different ids.
        if (TextUtils.isEmpty(serverId)) {
            json.put(JSON_KEY_ID, Long.toString(System.currentTimeMillis()));
        } else {
            json.put(JSON_KEY_ID, serverId);
        }
        json.put(JSON_KEY_FILENAME, filename);
        json.put(JSON_KEY_MEDIATYPE, contentType);
        // Builds the whole Base64 string in memory before it is put into the object.
        json.put(JSON_KEY_DATA, toBase64(Uri.parse(uriString)));
        return json;
    }
    /**
     * Streams the content into the writer by passing an InputStream to json.value instead of
     * building the Base64 string first; the stream is opened from the given context rather than
     * ApplicationSettings.
     */
    public JsonWriter toJSONWriter(JsonWriter json, Context context) throws IOException {
        json.beginObject();
        if (TextUtils.isEmpty(serverId)) {
            json.name(JSON_KEY_ID).value(Long.toString(System.currentTimeMillis()));
        } else {
            json.name(JSON_KEY_ID).value(serverId);
        }
        json.name(JSON_KEY_FILENAME).value(filename);
        json.name(JSON_KEY_MEDIATYPE).value(contentType);
        Uri uri = Uri.parse(uriString);
        json.name(JSON_KEY_DATA);
        InputStream data = context.getContentResolver().openInputStream(uri);
        json.value(data);
        json.endObject();
        return json;
    }

    /**
     * getString throws JSONException when any of the four keys is missing, leaving the fields read
     * before it set. serverId and filename must be read before persistBase64toFile because they
     * form the output file name.
     */
    public void fromJSONString(JSONObject json) throws JSONException {

        filename = json.getString(JSON_KEY_FILENAME);
        contentType = json.getString(JSON_KEY_MEDIATYPE);
        data = json.getString(JSON_KEY_DATA);
        serverId = json.getString(JSON_KEY_ID);
        // Null when the file could not be written.
        uriString = persistBase64toFile(data);
    }

    /**
     * Needs the cursor positioned on a row that has every column read here, as one queried with
     * DEFAULT_PROJECTION does.
     */
    private void fromCursor(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex(_ID));
        threadId = cursor.getInt(cursor.getColumnIndex(_THREAD_ID));
        msgId = cursor.getLong(cursor.getColumnIndex(_MSG_ID));
        serverId = cursor.getString(cursor.getColumnIndex(_SERVER_ID));
        filename = cursor.getString(cursor.getColumnIndex(_FILENAME));
        contentType = cursor.getString(cursor
                .getColumnIndex(_CONTENT_TYPE));
        uriString = cursor.getString(cursor.getColumnIndex(_PATH));
        sequence = cursor.getInt(cursor.getColumnIndex(_SEQUENCE));

    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(" id=" + id);
        sb.append("msgid=" + msgId);
        sb.append(",serverId=" + serverId);
        sb.append(",threadId=" + threadId);
        sb.append(",filename=" + filename);
        sb.append(",contentType=" + contentType);
        sb.append(",path=" + uriString.toString());
        sb.append(",sequence=" + sequence);
        return sb.toString();
    }

    /**
     * Reads the content URI in 1536-byte chunks and encodes each chunk on its own. A chunk of
     * exactly 1536 bytes, a multiple of 3, encodes to 2048 characters without '=' padding, so such
     * chunks join into one Base64 text; Base64.DEFAULT also inserts line breaks, which
     * Base64.decode skips.
     */
    private String toBase64(Uri path) throws IOException {
        String returnVal = null;
        Logger.debug(Attachment.class, " toBase64: path = "+path.toString());
        long startTime = System.currentTimeMillis();
        StringBuffer buffer = new StringBuffer();

        InputStream iStream = null;
        try {
            ContentResolver resolver = ApplicationSettings.getInstance().getContext()
                    .getContentResolver();
            iStream = resolver.openInputStream(path);
            int bytesRead = 0;

            byte[] buf = new byte[1536];

            while ((bytesRead = iStream.read(buf)) != -1) {
                buffer.append(Base64.encodeToString(buf, 0, bytesRead,
                        Base64.DEFAULT));

            }
            returnVal = buffer.toString();
        } finally {
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (Exception e) {
                    Logger.error(getClass(), "Failed to close the stream.");
                }
            }
        }

        long endTime = System.currentTimeMillis();
        Logger.debug(Attachment.class, "BASE64 Encoding took = "+ (endTime - startTime)+ " ms");   
        return returnVal;
    }

    private String persistBase64toFile(String base64String) {

        String filePath = null;
        FileOutputStream fos = null;
        ByteArrayInputStream streamIn = null;
        try {
            
            String storedIn = ApplicationSettings.getInstance().getContext()
                    .getCacheDir()
                    + VZM_SCHEDULE_ATT_PATH;
            File file = new File(storedIn);
            if (!file.exists()) {

                new File(storedIn).mkdirs();
            }
            // resolveInside throws for a name such as "../x" that would land outside the folder;
            // the catch below then leaves filePath null, so nothing is written and null is
            // returned.
            filePath = resolveInside(file, getServerId() + "_"
                    + getFilename()).getPath();
            byte data[] = Base64.decode(base64String, Base64.DEFAULT);
            fos = new FileOutputStream(new File(filePath));
            streamIn = new ByteArrayInputStream(data);
            byte[] buf = new byte[2048];

            int bytesRead = 0;

            while ((bytesRead = streamIn.read(buf)) != -1) {
                fos.write(buf, 0, bytesRead);
            }
            fos.flush();

        } catch (Exception exception) {
            Logger.error(getClass(),
                    "Exception occurred while saving the attachement",
                    exception);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception exception) {
                    Logger.error(getClass(), "Failed to close the stream.");
                }
            }
            if (streamIn != null) {
                try {
                    streamIn.close();
                } catch (Exception exception) {
                    Logger.error(getClass(), "Failed to close the stream.");

                }
            }
        }
        String path = null;
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                path = Uri.fromFile(file).toString();
                uriString = path;
                Logger.error(getClass(), "Attachment added !.added Uri: "
                        + path);
            }
        }
        return path;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * The appended separator stops a sibling such as "sent2" from passing as inside the base
     * "sent".
     */
    private static File resolveInside(File baseDir, String name) throws IOException {
        File file = new File(baseDir, name);
        String basePath = baseDir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Attachment file name points outside its folder: " + name);
        }
        return file;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getPath() {
        return uriString;
    }

    public void setPath(String uriString) {
        this.uriString = uriString;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCreateSQL() {
        StringBuffer sqlQuery = new StringBuffer();
        // _id is assigned by SQLite on insert; msg_id ties each row to the schedule_message row
        // whose count the triggers maintain.
        sqlQuery.append("CREATE TABLE IF NOT EXISTS   '" + _TABLE_NAME + "' (");
        sqlQuery.append("'" + _ID + "' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , ");
        sqlQuery.append("'" + _FILENAME + "' VARCHAR NOT NULL, ");
        sqlQuery.append("'" + _CONTENT_TYPE + "' VARCHAR NOT NULL, ");
        sqlQuery.append("'" + _PATH + "' VARCHAR NOT NULL, ");
        sqlQuery.append("'" + _SEQUENCE + "' INTEGER NOT NULL DEFAULT 0, ");
        sqlQuery.append("'" + _MSG_ID + "' INTEGER NOT NULL, ");
        sqlQuery.append("'" + _THREAD_ID + "' INTEGER, ");
        sqlQuery.append("'" + _SERVER_ID + "' VARCHAR ");
        sqlQuery.append(" ) ");
        Logger.debug(AppDatabaseHelper.class, " Creating:" + sqlQuery.toString());
        return sqlQuery.toString();
    }

    /**
     * Recounts instead of incrementing, so inserting the third attachment for message 7 sets its
     * attachment_count to 3 whatever value it held before.
     */
    public String getCreateSQLInsertTrigger() {
        StringBuffer sqlQuery = new StringBuffer();
        sqlQuery.append("CREATE TRIGGER   ");
        sqlQuery.append("'" + _UPDATE_ATT_COUNT_ON_INSERT + "' ");
        sqlQuery.append("AFTER INSERT ON '" + Attachment._TABLE_NAME + "' ");
        // The count is taken from the attachment rows themselves: the message row is written with
        // its attachment_count before its attachments are inserted.
        sqlQuery.append("BEGIN UPDATE 'schedule_message' ");
        sqlQuery.append("SET 'attachment_count' = ");
        sqlQuery.append("(SELECT COUNT(*) FROM '" + Attachment._TABLE_NAME + "' WHERE msg_id = NEW.msg_id) ");
        sqlQuery.append("WHERE _id = NEW.msg_id; ");
        sqlQuery.append("END");
        Logger.debug(AppDatabaseHelper.class, " Creating trigger " + _UPDATE_ATT_COUNT_ON_INSERT + ": "
                + sqlQuery.toString());
        return sqlQuery.toString();
    }

    /**
     * Same recount keyed on OLD.msg_id: deleting one of three rows sets the count to 2, and
     * deleting the last sets it to 0.
     */
    public String getCreateSQLDeleteTrigger() {
        StringBuffer sqlQuery = new StringBuffer();
        sqlQuery.append("CREATE TRIGGER   ");
        sqlQuery.append("'" + _UPDATE_ATT_COUNT_ON_DELETE + "' ");
        sqlQuery.append("AFTER DELETE ON '" + Attachment._TABLE_NAME + "' ");
        sqlQuery.append("BEGIN UPDATE 'schedule_message' ");
        sqlQuery.append("SET 'attachment_count' = ");
        sqlQuery.append("(SELECT COUNT(*) FROM '" + Attachment._TABLE_NAME + "' WHERE msg_id = OLD.msg_id) ");
        sqlQuery.append("WHERE _id = OLD.msg_id; ");
        sqlQuery.append("END");
        Logger.debug(AppDatabaseHelper.class, " Creating trigger " + _UPDATE_ATT_COUNT_ON_DELETE + ": "
                        + sqlQuery.toString());
        return sqlQuery.toString();
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
    
    /**
     * Leaves out _id so the provider assigns it, and leaves out data, so the row stores only the
     * path to the content.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Attachment._MSG_ID, msgId);
        values.put(Attachment._CONTENT_TYPE, contentType);
        values.put(Attachment._THREAD_ID, threadId);
        values.put(Attachment._SERVER_ID, serverId);
        values.put(Attachment._FILENAME, filename);
        values.put(Attachment._SEQUENCE, sequence);
        values.put(Attachment._PATH, uriString);
        return values;
    }

	/**
	 * Copy data to file system
	 * @param msgId
	 * @param threadId
	 * @param seq
	 * @return true if the data was written and the attachment row was inserted
	 */
	public boolean persist(long msgId, int threadId , int seq) {
		// Writes the decoded data to filesDir/filename, not the cache folder used by
		// fromJSONString, then records msgId, threadId and seq and inserts the row. The path
		// column receives the current uriString, not the location of the file written here.
		boolean writeStatus = false;
		FileOutputStream stream = null;
		try {
			byte[] decodedString = Base64.decode(data, Base64.DEFAULT);
			// A filename that resolves outside the files directory throws here; like any failure
			// in the write, the insert or the id parsing, it is caught and persist returns false.
			File file = resolveInside(ApplicationSettings.getInstance().getContext().getFilesDir().getAbsoluteFile(), filename);
			stream = new FileOutputStream(file);
			if(!file.exists()){
				file.createNewFile();
			}
			stream.write(decodedString);
			stream.flush();
			stream.close();
			this.msgId = msgId;
			this.threadId = threadId;
			this.sequence = seq;
			Uri attachmentUri = SqliteWrapper.insert(ApplicationSettings.getInstance().getContext(), CONTENT_URI, toContentValues());
			Logger.debug(getClass(), "create() attachment = "+ attachmentUri);
			// parseId takes the trailing number of the returned URI, so .../sm_attachment/12 gives
			// an id of 12.
			id = ContentUris.parseId(attachmentUri);
			writeStatus = true;
		} catch (Exception e) {
			Logger.error(Attachment.class, " writeToFile: error = "+e);
		} finally{
			try {
				if(stream!=null)
					stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return writeStatus;
	}
}
