/*
 * Serves chat history from a SQLCipher database through the Android ContentProvider API, using one
 * static UriMatcher to route each URI to one of four tables: history entries, group sessions,
 * group participants and thumbnails. Every operation gets its database from the single
 * DatabaseHelper built in onCreate, so onCreate must run before any other call. Inserting a
 * history entry also trims older messages of that conversation, as stored preferences allow. In
 * query, three fixed contract URIs are checked before the matcher and return one newest row per
 * conversation or group. Inserts, updates and deletes notify the content resolver, so cursors
 * registered on those URIs can reload.
 */
package com.meldevo.oblafen.history;

import com.meldevo.beam.app.BeamApp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteQueryBuilder;

import oblafen.history.HistoryEntry;
import oblafen.history.GroupChatParticipantContract;
import oblafen.history.GroupChatContract;
import oblafen.history.ChatHistoryContract;
import oblafen.history.ThumbnailsContract;

/**
 * Each public entry point resolves the URI, runs one SQL statement on the shared helper's database
 * and returns a count, a row URI or a cursor. Unmatched URIs end in IllegalArgumentException.
 */
public class ChatHistoryContentProvider extends ContentProvider 
{
	/**
	 * Preference key read by isDeleteOldMessage from the PREF_NAME preferences file; when the key
	 * is absent, trimming is on.
	 */
	public static String SETTING_CHAT_FILE_SHARE_OLD_CHAT_MESSAGE_KEY = "SETTING_CHAT_FILE_SHARE_OLD_CHAT_MESSAGE_KEY";

	//////////////////////////////////////////////////////////////
	//
	//  API definitions
	//
	//////////////////////////////////////////////////////////////

    public static final int HISTORY_ENTRIES               = 1;
    /**
     * Codes returned by sUriMatcher; each switch in this class branches on them, and -1 (NO_MATCH)
     * falls to the throwing default.
     */
    public static final int HISTORY_ENTRY_ID              = 2;
    public static final int HISTORY_GROUP_SESSIONS        = 3;
    public static final int HISTORY_GROUP_PARTICIPANTS    = 4;
    public static final int HISTORY_THUMBNAILS            = 5;
    public static final int HISTORY_CHAT_SEARCH            = 6;
    public static final int HISTORY_DELETE_CONVERSATION   = 7;
    /**
     * Name of the SharedPreferences file holding the auto-delete switch.
     */
    private static final String PREF_NAME = "ChatHistoryContentProvider";

	/**
	 * Built once in the static block and shared by every instance, so the URI table must be
	 * complete before any call.
	 */
	private static final UriMatcher sUriMatcher;
	/**
	 * Assigned in onCreate; every method goes through getWritableDatabaseInternal on it.
	 */
	private DatabaseHelper mOpenHelper;

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files, which must then
	 * handle the new step.
	 */
	private static final int DATABASE_VERSION = 4;
	/**
	 * Base file name; getEncryptedDatabaseName may prefix it with "TL_".
	 */
	private static final String DATABASE_NAME = "com.meldevo.oblafen.history.encrypted.db";
	private static final String DATABASE_NAME_PLAIN_TEXT = "com.meldevo.oblafen.history.db";
	//////////////////////////////////////////////////////////////
	//
	//  Static initialiser
	//
	//////////////////////////////////////////////////////////////

	static {
		// Unmatched URIs yield NO_MATCH (-1), which no case handles.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI("oblafen.history.content", "history", HISTORY_ENTRIES);
		sUriMatcher.addURI("oblafen.history.content", "history/#", HISTORY_ENTRY_ID);
		sUriMatcher.addURI("oblafen.history.content", "groupchat_sessions", HISTORY_GROUP_SESSIONS);
		sUriMatcher.addURI("oblafen.history.content", "groupchat_participants", HISTORY_GROUP_PARTICIPANTS);
		sUriMatcher.addURI("oblafen.history.content", "thumbnails", HISTORY_THUMBNAILS);
		// "*" matches any single text segment, which the search and conversation-delete paths read
		// as getPathSegments().get(1).
		sUriMatcher.addURI("oblafen.history.content", "history_preview_search/*", HISTORY_CHAT_SEARCH);
		sUriMatcher.addURI("oblafen.history.content", "delete_conversation" + "/*", HISTORY_DELETE_CONVERSATION);
	}

	//////////////////////////////////////////////////////////////
	//
	//  Method implementations
	//
	//////////////////////////////////////////////////////////////

    @Override
    public int delete(Uri uri, String where, String[] whereArgs)
    {
		SQLiteDatabase db = mOpenHelper.getWritableDatabaseInternal();
		int count;

		// Each case deletes from one table; HISTORY_ENTRY_ID joins the numeric path segment with
		// the caller's where clause.
		switch (sUriMatcher.match(uri))
        {
		case HISTORY_ENTRIES:
			count = db.delete("HISTORY_TABLE", where, whereArgs);
			break;

		case HISTORY_ENTRY_ID:
			String taskID = uri.getPathSegments().get(1);
			// For history/42 with where "read=1" this becomes "_id=42 AND (read=1)"; with an empty
			// where only "_id=42" is used.
			count = db.delete("HISTORY_TABLE", "_id=" + taskID + (!TextUtils.isEmpty(where) ? " AND ("	+ where + ')' : ""), whereArgs);
			break;

		case HISTORY_GROUP_SESSIONS:
			count = db.delete("GROUP_SESSIONS_TABLE", where, whereArgs);
			break;

		case HISTORY_GROUP_PARTICIPANTS:
			count = db.delete("GROUP_PARTICIPANTS_TABLE", where, whereArgs);
			break;

		case HISTORY_THUMBNAILS:
			count = db.delete("THUMBNAILS_TABLE", where, whereArgs);
			break;
		case HISTORY_DELETE_CONVERSATION:
			count = deleteConversation(uri, where, whereArgs, db);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}

		// Runs only when a case matched, since the default throws first; observers on the request
		// URI are told even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Ignores where and whereArgs and deletes every history row whose msgid starts with the
	 * conversation id and a dash. For conversation "abc" the pattern is "abc-%", which matches
	 * "abc-1" and "abc-77" but not "abcd-1".
	 */
	private int deleteConversation(Uri uri, String where, String[] whereArgs, SQLiteDatabase db) {
		String conversationId = uri.getPathSegments().get(1);
		int count = db.delete("HISTORY_TABLE", "msgid LIKE ?", new String[] {conversationId + "-%"});
		Log.logMessage("ChatHistoryContentProvider: deleteConversation: conv=", conversationId, ", count=", count);
		return count;
	}

	@Override
	public String getType(Uri uri)
    {
        // Only the five table codes have MIME types; search and delete_conversation URIs throw
        // here.
        switch (sUriMatcher.match(uri))
        {
        case HISTORY_ENTRIES:
       		return "vnd.android.cursor.dir/oblafen.history.content";

        case HISTORY_ENTRY_ID:
       		return "vnd.android.cursor.item/oblafen.history.content";

        case HISTORY_GROUP_SESSIONS:
       		return "vnd.android.cursor.dir/oblafen.groupchat.content";

        case HISTORY_GROUP_PARTICIPANTS:
       		return "vnd.android.cursor.dir/oblafen.groupparticipants.content";

        case HISTORY_THUMBNAILS:
       		return "vnd.android.cursor.dir/oblafen.thumbnails.content";

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
	}

	/**
	 * Deletes the owner's chat, media, location and file-transfer rows for one remote_uri that
	 * carry no content2, keeping the newest `limit` rows by _id. The inner select picks those rows
	 * by remote_uri and empty content2 alone, without the owner or type filter. With limit 3 and
	 * matching _ids 1 to 5, rows 1 and 2 are deleted. It does not notify observers.
	 */
	public int deleteOldChatMessages(String owner,String remoteUri,int limit)
	{
		SQLiteDatabase db = mOpenHelper.getWritableDatabaseInternal();
		int result = db.delete("HISTORY_TABLE", "owner=? AND remote_uri=? AND (type=? OR type=? OR type=? OR type=?) AND ( content2 is NULL OR content2 = '') "
				+ "AND _id NOT IN ( SELECT _id FROM HISTORY_TABLE WHERE remote_uri=? AND ( content2 is NULL OR content2 = '') ORDER BY _id DESC "
				+ "LIMIT ? ) ", new String[]{owner,remoteUri,String.valueOf(HistoryEntry.TYPE_CHAT),String.valueOf(HistoryEntry.TYPE_MEDIA),String.valueOf(HistoryEntry.TYPE_LOCATION),String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),remoteUri,String.valueOf(limit)});

		Log.log("ChatHistoryContentProvider: deleteOldChatMessages: result =",result," limit =",limit," remoteUri =",remoteUri);
		return result;
	}

	/**
	 * Same trimming for one group, keyed by content2 equal to contributionId over six entry types;
	 * the newest `limit` rows with that content2, of any type or owner, are kept. With limit 2 and
	 * _ids 10, 11 and 12, only 10 is deleted.
	 */
	public int deleteOldGroupChatMessages(String owner,String contributionId,int limit)
	{
		SQLiteDatabase db = mOpenHelper.getWritableDatabaseInternal();
		int result = db.delete("HISTORY_TABLE", "owner=? AND  content2=? AND (type=? OR type=? OR type=? OR type=? OR type=? OR type=?) "
				+ "AND _id NOT IN ( SELECT _id FROM HISTORY_TABLE WHERE content2=?  ORDER BY _id DESC "
				+ "LIMIT ? ) ", new String[]{owner,contributionId,String.valueOf(HistoryEntry.TYPE_GROUP_CHAT),String.valueOf(HistoryEntry.TYPE_GROUP_EVENT),String.valueOf(HistoryEntry.TYPE_MEDIA),String.valueOf(HistoryEntry.TYPE_LOCATION),String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),String.valueOf(HistoryEntry.TYPE_FILE_REQUEST),contributionId,String.valueOf(limit)});

		Log.log("ChatHistoryContentProvider: deleteOldGroupChatMessages: result =",result," limit =",limit," contributionId=",contributionId);
		return result;

	}

	@Override
    public Uri insert(Uri uri, ContentValues initialValues)
    {
        Uri result = null;

        // Each insert helper notifies its own new row URI; nothing is notified for the request URI
        // itself.
        switch (sUriMatcher .match(uri))
        {
        case HISTORY_ENTRIES:
            // insertHistoryEntries throws when the row cannot be written, so trimming runs only
            // after a successful insert.
            result = insertHistoryEntries(uri, initialValues);
            autoDeleteOldMessages(initialValues);
            break;

        case HISTORY_GROUP_SESSIONS:
            result = insertGroupChatSession(uri, initialValues);
            break;

        case HISTORY_GROUP_PARTICIPANTS:
            result = insertGroupChatParticipant(uri, initialValues);
            break;

        case HISTORY_THUMBNAILS:
            result = insertThumbnails(uri, initialValues);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

		return result;
	}

	/**
	 * Reads the new row's remote_uri, owner and content2 and the limit from PreferencesController,
	 * then runs both trims. Each trim has its own try block, so a failure in the one-to-one trim
	 * still lets the group trim run, and nothing here reaches the caller.
	 */
	private void autoDeleteOldMessages(ContentValues initialValues)
	{
		try
		{
			String remoteUri = initialValues.getAsString("remote_uri");
			String owner = initialValues.getAsString("owner");
			String contributionId = initialValues.getAsString("content2");
			int limit = PreferencesController.getChatMessagesLimit(getContext());

			try
			{
				// The one-to-one trim is gated by this class's preference, the group trim by
				// PreferencesController's.
				if (isDeleteOldMessage(getContext()))
				{
					deleteOldChatMessages(owner, remoteUri, limit);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				if (PreferencesController.isDeleteOldMessage(getContext()))
				{
					deleteOldGroupChatMessages(owner, contributionId, limit);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Uri insertGroupChatParticipant( Uri uri, ContentValues initialValues )
    {
        // Both keys are required; a null ContentValues is rejected before the copy.
        if ((initialValues == null) || (initialValues.containsKey( "group_session_id" ) == false) || (initialValues.containsKey( "participant_uri" ) == false))
        {
            throw new IllegalArgumentException( "Missing value of group_session_id or participant_uri" );
        }

        // The insert runs on a copy, so the caller's ContentValues are not passed to the database.
        ContentValues values = new ContentValues( initialValues );

        SQLiteDatabase db = mOpenHelper.getWritableDatabaseInternal();

        long rowId = db.insert( "GROUP_PARTICIPANTS_TABLE", null, values );

        // SQLiteDatabase.insert returns -1 on failure, so any positive id is a written row.
        if (rowId > 0)
        {
            // The returned URI is built from the contract's CONTENT_URI, not the request URI.
            Uri result = ContentUris.withAppendedId( GroupChatParticipantContract.CONTENT_URI, rowId );
            getContext().getContentResolver().notifyChange( result, null );
            return result;
        }

        throw new SQLException( "Failed to insert row into " + uri );
    }

    private Uri insertThumbnails( Uri uri, ContentValues initialValues )
    {
        if ((initialValues == null) || (initialValues.containsKey( "session_id" ) == false) || (initialValues.containsKey( "data" ) == false))
        {
            throw new IllegalArgumentException( "Missing value of session_id or data" );
        }

        ContentValues values = new ContentValues( initialValues );

        SQLiteDatabase db = mOpenHelper.getWritableDatabaseInternal();

        long rowId = db.insert( "THUMBNAILS_TABLE", null, values );

        if (rowId > 0)
        {
            Uri result = ContentUris.withAppendedId( ThumbnailsContract.CONTENT_URI, rowId );
            getContext().getContentResolver().notifyChange( result, null );
            return result;
        }

        throw new SQLException( "Failed to insert row into " + uri );

    }

    private Uri insertGroupChatSession( Uri uri, ContentValues initialValues )
    {
        // Only group_session_id is checked, though the message names 'subject'.
        if ((initialValues == null) || (initialValues.containsKey( "group_session_id" ) == false))
        {
            throw new IllegalArgumentException( "A value of 'subject' must be specified" );
        }

        ContentValues values = new ContentValues( initialValues );

        SQLiteDatabase db = mOpenHelper.getWritableDatabaseInternal();

        long rowId = db.insert( "GROUP_SESSIONS_TABLE", null, values );

        if (rowId > 0)
        {
            Uri noteUri = ContentUris.withAppendedId( GroupChatContract.CONTENT_URI, rowId );
            getContext().getContentResolver().notifyChange( noteUri, null );
            return noteUri;
        }

        throw new SQLException( "Failed to insert row into " + uri );
    }

    private Uri insertHistoryEntries(Uri uri, ContentValues initialValues)
    {
    	// msgid is required; deleteConversation later matches rows by its prefix.
    	if ((initialValues == null) || (initialValues.containsKey("msgid") == false))
		{
    		throw new IllegalArgumentException("A value of TASK_ID must be specified");
		}

		ContentValues values = new ContentValues(initialValues);

		SQLiteDatabase db  = mOpenHelper.getWritableDatabaseInternal();

		long rowId = db.insert("HISTORY_TABLE", null, values);

		if (rowId > 0)
		{
			// For new row id 15 this is ChatHistoryContract.CONTENT_URI with "/15" appended.
			Uri noteUri = ContentUris.withAppendedId(ChatHistoryContract.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(noteUri, null);
			return noteUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() 
	{
		// Loads the SQLCipher native library before the helper is built, so the database classes
		// can be used.
		BeamApp.loadLibrarySafely("sqlcipher");
		 // Building the helper does not open the file; the first getWritableDatabaseInternal call
		 // opens, creates or upgrades it.
		 mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * Returns one row per remote_uri: the inner select groups the owner's rows of the listed types
	 * by remote_uri, and SQLite takes the _ID from the row holding MAX(DATE), which the join then
	 * fetches in full. Rows are then ordered newest first.
	 */
	private Cursor performChatHistoryQuery(boolean f, String selectionArgs[])
    {
    	
    	// Fixed value, so the "date" branch below is the one built.
    	String useSort = "date DESC";
    	
		
		SQLiteDatabase db = mOpenHelper.getWritableDatabaseInternal();

        String queryString;

        // The flag picks rows whose extra has bit 1024 set (true) or clear (false); query passes
        // true only for FLAGGED_CHAT_HISTORY_URI.
        String fVal = f?"1024":"0";


		String owner = null;
		if (selectionArgs != null && selectionArgs.length > 0) {
			owner = selectionArgs[0];
		}

        if (useSort.startsWith("date"))
        {
			queryString = "SELECT _ID, direction, read, sns, remote_name, remote_uri, msgid, content, content2, content3, content4, content5, content6, date, type, extra FROM HISTORY_TABLE JOIN (SELECT MAX(DATE) AS d, _ID as m, remote_uri AS r FROM HISTORY_TABLE WHERE (owner=? AND (type=13 OR (type=11 AND content2 IS NULL) OR type=0 OR (type=8 AND (content2 IS NULL OR content2 = '')))) AND ((extra & 1024)=" + fVal + ") GROUP BY r) ON _ID=m ORDER BY date DESC";
        }
        else
        {
			queryString = "SELECT _ID, direction, read, sns, remote_name, remote_uri, msgid, content, content2, content3, content4, content5, content6, date, type, extra FROM HISTORY_TABLE JOIN (SELECT MAX(_ID) AS m, remote_uri AS r FROM HISTORY_TABLE WHERE (owner=? AND (type=13 OR (type=11 AND content2 IS NULL) OR type=0 OR (type=8 AND content2 IS NULL OR content2 = ''))) AND ((extra & 1024)=" + fVal + ") GROUP BY r) ON _ID=m";
		}


		// a missing owner is bound as the text "null"
    	return db.rawQuery(queryString, new String[]{String.valueOf(owner)});
    }

	/**
	 * Wraps the search path segment in "%", so history_preview_search/ann matches any content or
	 * remote_uri containing "ann". Among the matching rows it takes the highest _ID per
	 * remote_uri, then orders the results by date, newest first. query always calls it with the
	 * flag false.
	 */
	private Cursor performChatHistorySearchQuery(boolean f, String selectionArgs[], Uri uri)
	{
		String constraint = "%"+uri.getPathSegments().get(1)+"%";
		Log.log("ChatHistoryContentProvider: performChatHistorySearchQuery: constraint = ",constraint);

		SQLiteDatabase db  = mOpenHelper.getWritableDatabaseInternal();
		String fVal = f? "1024":"0";

		final String queryString = "SELECT _ID, direction, read, sns, remote_name, remote_uri, msgid, content, content2, content3, content4, content5, content6, date, type, extra FROM HISTORY_TABLE JOIN (SELECT MAX(_ID) AS m, remote_uri AS r FROM HISTORY_TABLE WHERE (owner=? AND (type=13 OR type=11 OR type=0 OR (type=8 AND content2 IS NULL OR content2 = ''))) AND ((extra & 1024)="+ fVal +") AND (content LIKE ? OR remote_uri LIKE ?) GROUP BY r) ON _ID=m ORDER BY date DESC";

		String owner = (selectionArgs != null && selectionArgs.length > 0) ? selectionArgs[0] : null;
		// The same constraint is bound twice, once for each LIKE.
		return db.rawQuery(queryString, new String[]{String.valueOf(owner), constraint, constraint});

	}
	
	/**
	 * Groups by content2, which holds the group's contribution id, and returns the row with the
	 * highest _ID for each group of this owner. The SQL has no ORDER BY, so row order is left to
	 * SQLite.
	 */
	private Cursor performGroupChatHistoryQuery( String selectionArgs[] )
    {
    	SQLiteDatabase db  = mOpenHelper.getWritableDatabaseInternal();
    	
		String queryString = "SELECT _ID, direction, read, sns, remote_name, remote_uri, msgid, content, content2, content3, content4, content5, content6, date, type, extra FROM HISTORY_TABLE JOIN (SELECT MAX(_ID) AS m, content2 AS r FROM HISTORY_TABLE WHERE (owner=? AND (type=13 OR type=9 OR type=10 OR type=11 OR type=12 OR (type=8 AND not content2 IS NULL AND not content2 = ''))) GROUP BY r) ON _ID=m";
    	
		String owner = (selectionArgs != null && selectionArgs.length > 0) ? selectionArgs[0] : null;
    	return db.rawQuery(queryString, new String[]{String.valueOf(owner)});
    }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
	{
		Cursor cursor;
		
		// These three URIs are compared exactly before the matcher runs, so they never reach the
		// switch below.
		if (ChatHistoryContract.CHAT_HISTORY_URI.equals(uri))
		{
			cursor = performChatHistoryQuery( false, selectionArgs );
		}
		else if (ChatHistoryContract.FLAGGED_CHAT_HISTORY_URI.equals(uri))
		{
			cursor = performChatHistoryQuery( true, selectionArgs );
		}
		else if (ChatHistoryContract.GROUP_CHAT_HISTORY_URI.equals(uri))
		{
			cursor = performGroupChatHistoryQuery( selectionArgs );
		}
		else
		{
			switch(sUriMatcher.match(uri))
			{
				case HISTORY_ENTRIES:
				// Both the list and single-row forms go to one method, which adds the id filter
				// itself.
				case HISTORY_ENTRY_ID:
					cursor = queryHistoryEntries(uri, projection, selection, selectionArgs, sortOrder);
					break;

				// Only the unflagged history is searched.
				case HISTORY_CHAT_SEARCH:

					cursor = performChatHistorySearchQuery(false, selectionArgs, uri);
					break;

				case HISTORY_GROUP_SESSIONS:
					cursor = queryGroupSessions(uri, projection, selection, selectionArgs, sortOrder);
					break;

				case HISTORY_GROUP_PARTICIPANTS:
					cursor = queryGroupParticipants(uri, projection, selection, selectionArgs, sortOrder);
					break;

				case HISTORY_THUMBNAILS:
					cursor = queryThumbnails(uri, projection, selection, selectionArgs, sortOrder);
					break;

				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}
		return cursor;
	}

    /**
     * Reads GROUP_PARTICIPANTS_TABLE with the caller's projection and selection. sortOrder
     * "remote_uri|date ASC" gives groupBy "remote_uri" and order "date ASC"; "remote_uri|" groups
     * and falls back to "_id DESC"; "date ASC" only sorts.
     */
    private Cursor queryGroupParticipants(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("GROUP_PARTICIPANTS_TABLE");

        // sortOrder may carry a group-by clause in the form "groupBy|sortOrder"
        int pos = sortOrder == null ? -1 : sortOrder.indexOf("|");

        String groupBy;
        String useSort;

		if (TextUtils.isEmpty(sortOrder))
		{
			// No sort or group.
			groupBy = null;
			useSort = "_id DESC";
		} else if (pos > -1)
		{
			groupBy = sortOrder.substring(0, pos);
			// Guards the substring when the bar is the last character, leaving useSort null for
			// the default below.
			if (pos + 1 < sortOrder.length())
			{
				useSort = sortOrder.substring(pos + 1);
			}
			else
			{
				useSort = null;
			}
		}
		else
		{
			useSort = sortOrder;
			groupBy = null;
		}

		if (useSort == null)
		{
			useSort = "_id DESC";
		}

        SQLiteDatabase db = mOpenHelper.getWritableDatabaseInternal();

        Cursor c = qb.query(db, projection, selection, selectionArgs,groupBy, null, useSort);

        // Registers the cursor on the request URI, so notifyChange on that URI from update or
        // delete tells its observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Same sort and group parsing as queryGroupParticipants, over THUMBNAILS_TABLE with "_id DESC"
     * as the default order.
     */
    private Cursor queryThumbnails(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("THUMBNAILS_TABLE");

        // sortOrder may carry a group-by clause in the form "groupBy|sortOrder"
        int pos = sortOrder == null ? -1 : sortOrder.indexOf("|");

		String groupBy;
		String useSort;

		if (TextUtils.isEmpty(sortOrder))
		{
			// No sort or group.
			groupBy = null;
			useSort = "_id DESC";
		}
		else if (pos > -1)
		{
			groupBy = sortOrder.substring(0, pos);
			if (pos + 1 < sortOrder.length())
			{
				useSort = sortOrder.substring(pos + 1);
			}
			else
			{
				useSort = null;
			}
		}
        else
        {
            useSort = sortOrder;
            groupBy = null;
        }
        
        if ( useSort == null )
        {
            useSort = "_id DESC";
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabaseInternal();

        Cursor c = qb.query(db, projection, selection, selectionArgs,groupBy, null, useSort);

        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Same parsing again for GROUP_SESSIONS_TABLE, ordered by "_id DESC" unless the caller names
     * an order.
     */
    private Cursor queryGroupSessions(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("GROUP_SESSIONS_TABLE");

        // sortOrder may carry a group-by clause in the form "groupBy|sortOrder"
        int pos = sortOrder == null ? -1 : sortOrder.indexOf("|");

        String groupBy;
        String useSort;

		if (TextUtils.isEmpty(sortOrder))
		{
			// No sort or group.
			groupBy = null;
			useSort = "_id DESC";
		}
		else if (pos > -1)
		{
			groupBy = sortOrder.substring(0, pos);
			if (pos + 1 < sortOrder.length())
			{
				useSort = sortOrder.substring(pos + 1);
			}
			else
			{
				useSort = null;
			}
		}
        else
        {
            useSort = sortOrder;
            groupBy = null;
        }
        
        if ( useSort == null )
        {
            useSort = "_id DESC";
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabaseInternal();

        Cursor c = qb.query(db, projection, selection, selectionArgs,groupBy, null, useSort);

        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Reads HISTORY_TABLE. Unlike the other table readers, the default order is "date DESC", not
     * "_id DESC".
     */
    private Cursor queryHistoryEntries(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("HISTORY_TABLE");
        if (sUriMatcher.match(uri) == HISTORY_ENTRY_ID)
        {
            // The id is bound as an extra argument after the caller's: selection "read=0" with
            // ["0"] becomes "(read=0) AND (_id=?)" with ["0", "42"] for history/42.
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) });
        }

        // sortOrder may carry a group-by clause in the form "groupBy|sortOrder"
        int pos = sortOrder == null ? -1 : sortOrder.indexOf("|");

        String groupBy;
        String useSort;

		if (TextUtils.isEmpty(sortOrder))
		{
			// No sort or group.
			groupBy = null;
			useSort = "date DESC";
		} else if (pos > -1)
		{
			groupBy = sortOrder.substring(0, pos);

			if (pos + 1 < sortOrder.length())
			{
				useSort = sortOrder.substring(pos + 1);
			}
			else
			{
				useSort = null;
			}
		}
		else
		{
			useSort = sortOrder;
			groupBy = null;
		}

		if (useSort == null)
		{
			useSort = "date DESC";
		}
        
		SQLiteDatabase db = mOpenHelper.getWritableDatabaseInternal();

        Cursor c = qb.query(db, projection, selection, selectionArgs,groupBy, null, useSort);

        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

	/**
	 * Mirrors delete: one table per code, with the id from the path joined to the caller's
	 * selection for HISTORY_ENTRY_ID.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
	{
		SQLiteDatabase db  = mOpenHelper.getWritableDatabaseInternal();
		int count;
		switch (sUriMatcher.match(uri)) 
		{
    		case HISTORY_ENTRIES:
    			count = db.update("HISTORY_TABLE", values, selection, selectionArgs);
    			break;
    			
    		case HISTORY_ENTRY_ID:
    			String taskID = uri.getPathSegments().get(1);
    			// Builds the same "_id=42 AND (…)" form as delete; selectionArgs are bound only to
    			// the caller's part.
    			count = db.update("HISTORY_TABLE", values, "_id=" + taskID + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
    			break;

    		case HISTORY_GROUP_SESSIONS:
    			count = db.update("GROUP_SESSIONS_TABLE", values, selection, selectionArgs);
    			break;

    		case HISTORY_GROUP_PARTICIPANTS:
    			count = db.update("GROUP_PARTICIPANTS_TABLE", values, selection, selectionArgs);
    			break;

    		case HISTORY_THUMBNAILS:
    			count = db.update("THUMBNAILS_TABLE", values, selection, selectionArgs);
    			break;

    		default:
    			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Reached only after a matched case; observers on the request URI are told even when no
		// row changed.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;

	}

	/////////////////////////////////////////////////
	//
	//  Inner classes
	//
	/////////////////////////////////////////////////

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
    {
		/**
		 * Passed to UIController.getAndroidId to get the password on each open.
		 */
		private final Context context;

		public DatabaseHelper(Context context)
        {
			// The file name is fixed here for the helper's lifetime, so the quick-start check runs
			// once per helper.
			super(context, getEncryptedDatabaseName(), null, DATABASE_VERSION);
			this.context = context;
		}

		// Opens with the device key first and falls back to an unencrypted database, as the
		// contacts and call history databases do.
		SQLiteDatabase getWritableDatabaseInternal()
        {
			SQLiteDatabase db;
			try {
				// Uses the value from UIController.getAndroidId as the SQLCipher password.
				db = getWritableDatabase(UIController.getAndroidId(context));
			} catch (Exception e) {
				e.printStackTrace();
				Log.logMessage("ChatHistoryContentProvider: getWritableDatabaseInternal: retry plain text");
				// A second failure is not caught and reaches the provider method that called this.
				db = getWritableDatabase("");
			}
			return db;
		}

		private static String getEncryptedDatabaseName(){

            // Quick-start mode keeps its own file, so its history is stored apart from the normal
            // database.
            if (BeamApp.isTLQuickStart())
            {
                return "TL_" + DATABASE_NAME;
            }
            return DATABASE_NAME;
		}
		@Override
		public void onCreate(SQLiteDatabase db)
        {
			// Builds all four tables on a new file; each table's SQL comes from its contract
			// class.
			db.execSQL(HistoryEntry.SQL_CREATE_HISTORY_ENTRIES_TABLE);
			db.execSQL( GroupChatContract.SQL_CREATE_GROUP_CHAT_SESSIONS_TABLE);
			db.execSQL( GroupChatParticipantContract.SQL_CREATE_GROUP_CHAT_PARTICIPANTS_TABLE);
			db.execSQL( ThumbnailsContract.SQL_CREATE_THUMBNAILS_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			android.util.Log.w(ChatHistoryContentProvider.class.getSimpleName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			
			// Steps run in order and fall through: starting from version 2, both the column and
			// the index are added; from version 3, only the index.
			if  (oldVersion < 3)
			{
				db.execSQL("ALTER TABLE " + HistoryEntry.CONTENT_TYPE_TAG + " ADD COLUMN " + HistoryEntry.EXTRA + " INTEGER");
				// Moves the version forward so the next check applies to the updated schema.
				oldVersion = 3;
			}
			if ( oldVersion < 4 )
			{
				db.execSQL(HistoryEntry.SQL_INDEX_MSG_ID);
			}
		}
	}


	/**
	 * Returns true unless the key has been saved as false.
	 */
	public static  boolean isDeleteOldMessage(Context context)
	{
		// MODE_PRIVATE limits the preferences file to this app.
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
		return prefs.getBoolean(SETTING_CHAT_FILE_SHARE_OLD_CHAT_MESSAGE_KEY, true);
	}
}
