/*
 * Reads and writes the device call log through the platform call log content provider. Four paged
 * queries return HashMaps of CallInfo2 keyed by row id, and one range query returns an ordered
 * list. All five build each CallInfo2 with the same column mapping and the same fallbacks for
 * label, normalized number and formatted number. Paged queries take only rows dated strictly
 * before lastLoad, newest first, at most maxLoad of them. Every method catches its own exceptions,
 * prints them, and returns an empty or partly filled collection, false, 0 or -1.
 */
package oblafen.callhistory;

import aa.com.summit.beam.utils.AvatarUtils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import com.meldevo.utils.Log;

import oblafen.calllog.CallInfo2;

import java.util.ArrayList;
import java.util.HashMap;

public class NativeCallLogDb {
	private final ContentResolver contentResolver;
	private final String[] contactProjection = { "_id", "name", "number" };
	public final static Uri CALL_LOG_URI = CallLog.Calls.CONTENT_URI;
	/**
	 * Columns read for every row. photo_id, normalized_number and formatted_number are named as
	 * plain strings, and they are read back from the cursor only on Lollipop or later, where the
	 * fullColumns checks below allow it.
	 */
	private final String[] projection = new String[] { 	CallLog.Calls._ID, 
															CallLog.Calls.TYPE,
															CallLog.Calls.NUMBER,
															CallLog.Calls.DURATION, 
															CallLog.Calls.DATE, 
															CallLog.Calls.CACHED_NAME,
															CallLog.Calls.CACHED_NUMBER_TYPE,
															CallLog.Calls.CACHED_NUMBER_LABEL,
															"photo_id",
															"normalized_number",
															"formatted_number",
															CallLog.Calls.NEW
														};

	public NativeCallLogDb(Context context) {
		contentResolver = context.getContentResolver();
	}

	/**
	 * Paging works by date: passing the oldest date of one page as the next lastLoad yields the
	 * following page. With rows dated 500, 400, 300 and 200, maxLoad 2 and lastLoad 450 return 400
	 * and 300, and a second call with lastLoad 300 returns 200. A row dated exactly at the cutoff
	 * is left out.
	 */
	public HashMap getCallLogs(int maxLoad, long lastLoad){
		// retrieve native call log records into a hash table keyed by row id
		Log.log("CallHistoryNativeDB: getNativeCallLogsHashTable: maxLoad=", maxLoad, " lastLoad=", lastLoad);
		HashMap callLogs = new HashMap();
		try {
			// Decides once per query whether the three extra columns are read from the cursor; on
			// earlier releases those fields are derived from the raw number instead.
			boolean fullColumns = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
			String where = Calls.DATE + "<" + lastLoad;
			// The call has no separate limit argument, so LIMIT is appended to the sort order,
			// giving ORDER BY date DESC LIMIT maxLoad. Both lastLoad and maxLoad are numbers
			// written straight into the SQL.
			Cursor readCursor = contentResolver.query(CALL_LOG_URI, projection, where, null, Calls.DATE + " DESC LIMIT " + maxLoad);
			// A null cursor skips the loop, and an empty map is returned.
			if (readCursor != null){
				try {
					if (readCursor.moveToFirst()){
						do {
							CallInfo2 callInfo = new CallInfo2();
							callInfo.rowId = readCursor.getLong(readCursor.getColumnIndex(Calls._ID));
							callInfo.type = readCursor.getInt(readCursor.getColumnIndex(Calls.TYPE));
							callInfo.dateMillis = readCursor.getLong(readCursor.getColumnIndex(Calls.DATE));
							callInfo.durationSeconds = readCursor.getInt(readCursor.getColumnIndex(Calls.DURATION));
							callInfo.number = readCursor.getString(readCursor.getColumnIndex(Calls.NUMBER));
							callInfo.displayName = readCursor.getString(readCursor.getColumnIndex(Calls.CACHED_NAME));
							callInfo.numberType = readCursor.getInt(readCursor.getColumnIndex(Calls.CACHED_NUMBER_TYPE));
							callInfo.isNew = readCursor.getInt(readCursor.getColumnIndex(Calls.NEW));
							// A stored number of -2 is shown as Anonymous. A null number makes
							// equals throw; the finally block closes the cursor, and the outer
							// catch returns the rows collected so far.
							if (callInfo.number.equals("-2")){
								callInfo.number = "Anonymous";
							}
							// Only type 0 rows take their label from the cached label column. Any
							// other type, or a type 0 row with no cached label, gets its text from
							// PhoneNumberTypes, so type 2 becomes Mobile.
							if (callInfo.numberType == 0){
								callInfo.numberLabel = readCursor.getString(readCursor.getColumnIndex(Calls.CACHED_NUMBER_LABEL));
							}
							if (callInfo.numberLabel == null) {
								callInfo.numberLabel = PhoneNumberTypes.getPhoneTypeLabel(callInfo.numberType);
							}
							if (fullColumns) {
								callInfo.photoId = readCursor.getInt(readCursor.getColumnIndex("photo_id"));
								callInfo.normalizedNumber = readCursor.getString(readCursor.getColumnIndex("normalized_number"));
								callInfo.formattedNumber = readCursor.getString(readCursor.getColumnIndex("formatted_number"));
							}
							// Filled from the raw number when the column was not read or came back
							// null.
							if (callInfo.normalizedNumber == null) {
								callInfo.normalizedNumber = AvatarUtils.normalizeNumber(callInfo.number);
							}
							if (callInfo.formattedNumber == null) {
								callInfo.formattedNumber = AvatarUtils.formatNumber(callInfo.number);
							}
							callLogs.put(callInfo.rowId, callInfo);
						} while (readCursor.moveToNext());
					}
				}
				finally{
					readCursor.close();
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return callLogs;
	}
	
	/**
	 * Uses the same paging and row mapping as getCallLogs, narrowed to rows whose number or cached
	 * name contains searchName anywhere. searchName goes in through bound arguments, but any % or
	 * _ inside it still acts as a LIKE wildcard, and a null searchName becomes the text null
	 * inside the pattern.
	 */
	public HashMap getCallLogsBySearch(int maxLoad, long lastLoad, String searchName){
		// retrieve native call log records into a hash table keyed by row id
		Log.log("CallHistoryNativeDB: getNativeCallLogsHashTableWithSearch: maxLoad=", maxLoad, " lastLoad=", lastLoad, " search=", searchName);
		HashMap callLogs = new HashMap();
		try {
			boolean fullColumns = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
			String where = Calls.DATE + "<" + lastLoad + " AND (" + Calls.NUMBER + " LIKE ? OR " + Calls.CACHED_NAME + " LIKE ?)";
			// One argument per LIKE placeholder, in the order number then cached name.
			String[] whereArgs = { "%" + searchName + "%", "%" + searchName + "%" };
			Cursor readCursor = contentResolver.query(CALL_LOG_URI, projection, where, whereArgs, Calls.DATE + " DESC LIMIT " + maxLoad);
			if (readCursor != null){
				try {
					if (readCursor.moveToFirst()){
						do {
							CallInfo2 callInfo = new CallInfo2();
							callInfo.rowId = readCursor.getLong(readCursor.getColumnIndex(Calls._ID));
							callInfo.type = readCursor.getInt(readCursor.getColumnIndex(Calls.TYPE));
							callInfo.dateMillis = readCursor.getLong(readCursor.getColumnIndex(Calls.DATE));
							callInfo.durationSeconds = readCursor.getInt(readCursor.getColumnIndex(Calls.DURATION));
							callInfo.number = readCursor.getString(readCursor.getColumnIndex(Calls.NUMBER));
							callInfo.displayName = readCursor.getString(readCursor.getColumnIndex(Calls.CACHED_NAME));
							callInfo.numberType = readCursor.getInt(readCursor.getColumnIndex(Calls.CACHED_NUMBER_TYPE));
							callInfo.isNew = readCursor.getInt(readCursor.getColumnIndex(Calls.NEW));
							if (callInfo.number.equals("-2")){
								callInfo.number = "Anonymous";
							}
							if (callInfo.numberType == 0){
								callInfo.numberLabel = readCursor.getString(readCursor.getColumnIndex(Calls.CACHED_NUMBER_LABEL));
							}
							if (callInfo.numberLabel == null) {
								callInfo.numberLabel = PhoneNumberTypes.getPhoneTypeLabel(callInfo.numberType);
							}
							if (fullColumns) {
								callInfo.photoId = readCursor.getInt(readCursor.getColumnIndex("photo_id"));
								callInfo.normalizedNumber = readCursor.getString(readCursor.getColumnIndex("normalized_number"));
								callInfo.formattedNumber = readCursor.getString(readCursor.getColumnIndex("formatted_number"));
							}
							if (callInfo.normalizedNumber == null) {
								callInfo.normalizedNumber = AvatarUtils.normalizeNumber(callInfo.number);
							}
							if (callInfo.formattedNumber == null) {
								callInfo.formattedNumber = AvatarUtils.formatNumber(callInfo.number);
							}
							callLogs.put(callInfo.rowId, callInfo);
						} while (readCursor.moveToNext());
					}
				}
				finally{
					readCursor.close();
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return callLogs;
	}

	/**
	 * Uses the same paging and row mapping, keeping only rows whose type equals searchType; the
	 * int is written straight into the SQL.
	 */
	public HashMap getCallLogsByType(int maxLoad, long lastLoad, int searchType){ // filter: 1=incoming, 2=outgoing, 3=missed
		// retrieve native call log records into a hash table keyed by row id
		Log.log("CallHistoryNativeDB: getNativeCallLogsHashTableWithFilter: maxLoad=", maxLoad, " lastLoad=", lastLoad, " filter=", searchType);
		HashMap callLogs = new HashMap();
		try {
			boolean fullColumns = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
			String where = Calls.DATE + "<" + lastLoad + " AND (" + Calls.TYPE + " = " + searchType + ")";
			Cursor readCursor = contentResolver.query(CALL_LOG_URI, projection, where, null, Calls.DATE + " DESC LIMIT " + maxLoad);
			if (readCursor != null){
				try {
					if (readCursor.moveToFirst()){
						do {
							CallInfo2 callInfo = new CallInfo2();
							callInfo.rowId = readCursor.getLong(readCursor.getColumnIndex(Calls._ID));
							callInfo.type = readCursor.getInt(readCursor.getColumnIndex(Calls.TYPE));
							callInfo.dateMillis = readCursor.getLong(readCursor.getColumnIndex(Calls.DATE));
							callInfo.durationSeconds = readCursor.getInt(readCursor.getColumnIndex(Calls.DURATION));
							callInfo.number = readCursor.getString(readCursor.getColumnIndex(Calls.NUMBER));
							callInfo.displayName = readCursor.getString(readCursor.getColumnIndex(Calls.CACHED_NAME));
							callInfo.numberType = readCursor.getInt(readCursor.getColumnIndex(Calls.CACHED_NUMBER_TYPE));
							callInfo.isNew = readCursor.getInt(readCursor.getColumnIndex(Calls.NEW));
							if (callInfo.number.equals("-2")){
								callInfo.number = "Anonymous";
							}
							if (callInfo.numberType == 0){
								callInfo.numberLabel = readCursor.getString(readCursor.getColumnIndex(Calls.CACHED_NUMBER_LABEL));
							}
							if (callInfo.numberLabel == null) {
								callInfo.numberLabel = PhoneNumberTypes.getPhoneTypeLabel(callInfo.numberType);
							}
							if (fullColumns) {
								callInfo.photoId = readCursor.getInt(readCursor.getColumnIndex("photo_id"));
								callInfo.normalizedNumber = readCursor.getString(readCursor.getColumnIndex("normalized_number"));
								callInfo.formattedNumber = readCursor.getString(readCursor.getColumnIndex("formatted_number"));
							}
							if (callInfo.normalizedNumber == null) {
								callInfo.normalizedNumber = AvatarUtils.normalizeNumber(callInfo.number);
							}
							if (callInfo.formattedNumber == null) {
								callInfo.formattedNumber = AvatarUtils.formatNumber(callInfo.number);
							}
							callLogs.put(callInfo.rowId, callInfo);
						} while (readCursor.moveToNext());
					}
				}
				finally{
					readCursor.close();
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return callLogs;
	}
	
	/**
	 * Combines both narrowings: the text match on number or cached name and the type match must
	 * hold together.
	 */
	public HashMap getCallLogsBySearchAndType(int maxLoad, long lastLoad, String searchName, int searchType){ // filter: 1=incoming, 2=outgoing, 3=missed
		// retrieve native call log records into a hash table keyed by row id
		Log.log("CallHistoryNativeDB: getNativeCallLogsHashTableWithSearchFilter: maxLoad=", maxLoad, " lastLoad=", lastLoad, " search=", searchName, " filter=", searchType);
		HashMap callLogs = new HashMap();
		try {
			boolean fullColumns = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
			String where = Calls.DATE + "<" + lastLoad + " AND (" + Calls.NUMBER + " LIKE ? OR " + Calls.CACHED_NAME + " LIKE ?) AND (" + Calls.TYPE + " = " + searchType + ")";
			String[] whereArgs = { "%" + searchName + "%", "%" + searchName + "%" };
			Cursor readCursor = contentResolver.query(CALL_LOG_URI, projection, where, whereArgs, Calls.DATE + " DESC LIMIT " + maxLoad);
			if (readCursor != null){
				try {
					if (readCursor.moveToFirst()){
						do {
							CallInfo2 callInfo = new CallInfo2();
							callInfo.rowId = readCursor.getLong(readCursor.getColumnIndex(Calls._ID));
							callInfo.type = readCursor.getInt(readCursor.getColumnIndex(Calls.TYPE));
							callInfo.dateMillis = readCursor.getLong(readCursor.getColumnIndex(Calls.DATE));
							callInfo.durationSeconds = readCursor.getInt(readCursor.getColumnIndex(Calls.DURATION));
							callInfo.number = readCursor.getString(readCursor.getColumnIndex(Calls.NUMBER));
							callInfo.displayName = readCursor.getString(readCursor.getColumnIndex(Calls.CACHED_NAME));
							callInfo.numberType = readCursor.getInt(readCursor.getColumnIndex(Calls.CACHED_NUMBER_TYPE));
							callInfo.isNew = readCursor.getInt(readCursor.getColumnIndex(Calls.NEW));
							if (callInfo.number.equals("-2")){
								callInfo.number = "Anonymous";
							}
							if (callInfo.numberType == 0){
								callInfo.numberLabel = readCursor.getString(readCursor.getColumnIndex(Calls.CACHED_NUMBER_LABEL));
							}
							if (callInfo.numberLabel == null) {
								callInfo.numberLabel = PhoneNumberTypes.getPhoneTypeLabel(callInfo.numberType);
							}
							if (fullColumns) {
								callInfo.photoId = readCursor.getInt(readCursor.getColumnIndex("photo_id"));
								callInfo.normalizedNumber = readCursor.getString(readCursor.getColumnIndex("normalized_number"));
								callInfo.formattedNumber = readCursor.getString(readCursor.getColumnIndex("formatted_number"));
							}
							if (callInfo.normalizedNumber == null) {
								callInfo.normalizedNumber = AvatarUtils.normalizeNumber(callInfo.number);
							}
							if (callInfo.formattedNumber == null) {
								callInfo.formattedNumber = AvatarUtils.formatNumber(callInfo.number);
							}
							callLogs.put(callInfo.rowId, callInfo);
						} while (readCursor.moveToNext());
					}
				}
				finally{
					readCursor.close();
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return callLogs;
	}
	
	/**
	 * Returns every matching row between the two timestamps, newest first, with no maxLoad cap;
	 * the ArrayList keeps the cursor's date order, unlike the maps above. fromTimeStamp is the
	 * inclusive upper bound and toTimestamp the inclusive lower one, so from 2000 and to 1000
	 * match dates 1000 through 2000, and a from value below the to value matches nothing.
	 */
	public ArrayList getCallLogsForMessaging(long fromTimeStamp, long toTimestamp, String number, String numberWithoutCode){
		// retrieve native call log records in the given time range into a list
		Log.log("CallHistoryNativeDB: getNativeCallLogsHashTableForMessaging: fromTimeStamp=", fromTimeStamp, " toTimestamp=", toTimestamp, " normalizedNumber=", number, " localNumber = ", numberWithoutCode);
		ArrayList callLogs = new ArrayList();
		try {
			boolean fullColumns = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
			String where;
			String[] whereArgs;
			// On Lollipop or later the match is against normalized_number, using number with every
			// +1 removed, so +1234 searches for %234%; earlier releases match the raw number
			// column against numberWithoutCode. A null number throws at replace, and the catch
			// returns an empty list.
			if (fullColumns) {
				where = Calls.DATE + "<=" + fromTimeStamp + " AND " + Calls.DATE + ">=" + toTimestamp + " AND normalized_number LIKE ?";
				whereArgs = new String[] { "%" + number.replace("+1", "") + "%" };
			} else {
				where = Calls.DATE + "<=" + fromTimeStamp + " AND " + Calls.DATE + ">=" + toTimestamp + " AND number LIKE ?";
				whereArgs = new String[] { "%" + numberWithoutCode + "%" };
			}
			Cursor readCursor = contentResolver.query(CALL_LOG_URI, projection, where, whereArgs, Calls.DATE + " DESC");
			if (readCursor != null){
				try {
					if (readCursor.moveToFirst()){
						do {
							CallInfo2 callInfo = new CallInfo2();
							callInfo.rowId = readCursor.getLong(readCursor.getColumnIndex(Calls._ID));
							callInfo.type = readCursor.getInt(readCursor.getColumnIndex(Calls.TYPE));
							callInfo.dateMillis = readCursor.getLong(readCursor.getColumnIndex(Calls.DATE));
							callInfo.durationSeconds = readCursor.getInt(readCursor.getColumnIndex(Calls.DURATION));
							callInfo.number = readCursor.getString(readCursor.getColumnIndex(Calls.NUMBER));
							callInfo.displayName = readCursor.getString(readCursor.getColumnIndex(Calls.CACHED_NAME));
							callInfo.numberType = readCursor.getInt(readCursor.getColumnIndex(Calls.CACHED_NUMBER_TYPE));
							callInfo.isNew = readCursor.getInt(readCursor.getColumnIndex(Calls.NEW));
							if (callInfo.number.equals("-2")){
								callInfo.number = "Anonymous";
							}
							if (callInfo.numberType == 0){
								callInfo.numberLabel = readCursor.getString(readCursor.getColumnIndex(Calls.CACHED_NUMBER_LABEL));
							}
							if (callInfo.numberLabel == null) {
								callInfo.numberLabel = PhoneNumberTypes.getPhoneTypeLabel(callInfo.numberType);
							}
							if (fullColumns) {
								callInfo.photoId = readCursor.getInt(readCursor.getColumnIndex("photo_id"));
								callInfo.normalizedNumber = readCursor.getString(readCursor.getColumnIndex("normalized_number"));
								callInfo.formattedNumber = readCursor.getString(readCursor.getColumnIndex("formatted_number"));
							}
							if (callInfo.normalizedNumber == null) {
								callInfo.normalizedNumber = AvatarUtils.normalizeNumber(callInfo.number);
							}
							if (callInfo.formattedNumber == null) {
								callInfo.formattedNumber = AvatarUtils.formatNumber(callInfo.number);
							}
							callLogs.add(callInfo);
						} while (readCursor.moveToNext());
					}
				}
				finally{
					readCursor.close();
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return callLogs;
	}
	
	/**
	 * Deletes the row with this _ID and returns true only if at least one row was removed; a
	 * missing id or any exception gives false.
	 */
	public boolean deleteCallLog(long sqliteRowId){
		Log.log("CallHistoryNativeDB: deleteSingleNativeCallLogFromRowId: rowId=", sqliteRowId);
		try {
			if (contentResolver.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " = ? ", new String[] { String.valueOf(sqliteRowId) }) > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns false for an already empty log, because zero rows are deleted.
	 */
	public boolean deleteAllCallLogs(){
		Log.log("CallHistoryNativeDB: deleteAllNativeCallLog");
		try {
			// A null selection with null arguments removes every row of the call log; an exception
			// also returns false.
			if (contentResolver.delete(CallLog.Calls.CONTENT_URI, null, null) > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Clears the new flag by setting it to 0 on the matching row, and returns true only when the
	 * update matched a row.
	 */
	public boolean markCallLogAsRead(long sqliteRowId){
		Log.log("CallHistoryNativeDB: readNativeCallLogFromRowId: rowId=", sqliteRowId);
		try {
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.NEW, 0);
			if (contentResolver.update(CallLog.Calls.CONTENT_URI, values, CallLog.Calls._ID + " = ? ", new String[] { String.valueOf(sqliteRowId) }) > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public int getUnreadCount(){
		Log.log("CallHistoryNativeDB: getAllUnreadNativeCallLogCount");
		int countInt = 0;
		Cursor readCursor;
		try {
			// Counts rows that are both still flagged new and of missed type, so unseen incoming
			// or outgoing calls are not counted. The count comes from the cursor size without
			// reading any row.
			String where = Calls.NEW + "=1 AND " + Calls.TYPE + "=" + Calls.MISSED_TYPE;
			readCursor = contentResolver.query(CallLog.Calls.CONTENT_URI, projection, where, null, null);
			if (readCursor != null){
				try {
					countInt = readCursor.getCount();
				}
				finally{
					readCursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return countInt;
	}
	
	public long addCallLog(ContentValues values) {
		Log.log("CallHistoryNativeDB: addNativeCallLogToDB");
		try {
			Uri uri = contentResolver.insert(CALL_LOG_URI, values);
			// The returned Uri ends in the new row id, which parseId reads; if insert returns
			// null, parseId throws and the catch returns -1.
			return ContentUris.parseId(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
}
