/*
 * Reads and writes named string settings, kept as name/value rows behind
 * PreferenceContract.CONTENT_URI, and each call goes through the content resolver. The typed
 * getters all call getSetting and convert the string it returns. When no value is found, they fall
 * back to the caller's default. setPreference first counts matching rows with settingExists, then
 * either updates the row or inserts a new one.
 */
package oblafen.netconfig;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meldevo.utils.Log;

public class UserPreferences {

	/**
	 * Only the exact stored string "1" gives true. Any other stored value, such as "true" or "0",
	 * gives false, and the default is used only when no value is found.
	 */
	public static boolean getBooleanSetting(Context context, String nameString,
			boolean defaultValue) {
		String valueString = getSetting(context, nameString, null);
		if (null != valueString)
			return "1".equals(valueString);
		else
			return defaultValue;
	}

	/**
	 * If Integer.parseInt rejects the stored value, such as "abc" or "3000000000", the stack trace
	 * is printed and defaultValue is returned; "42" returns 42.
	 */
	public static int getIntSetting(Context context, String nameString,
			int defaultValue) {
		String valueString = getSetting(context, nameString, null);
		int value;
		if (null != valueString) {
			try {
				value = Integer.parseInt(valueString);
			} catch (Exception e) {
				e.printStackTrace();
				value = defaultValue;
			}
		} else {
			value = defaultValue;
		}

		return value;
	}

	/**
	 * Uses the same fallback as getIntSetting but parses with Long.parseLong, so "3000000000"
	 * parses here while "1.5" still falls back to defaultValue.
	 */
	public static long getLongSetting(Context context, String nameString,
			long defaultValue) {
		String valueString = getSetting(context, nameString, null);
		long value;
		if (null != valueString) {
			try {
				value = Long.parseLong(valueString);
			} catch (Exception e) {
				e.printStackTrace();
				value = defaultValue;
			}
		} else {
			value = defaultValue;
		}

		return value;
	}

	public static String getSetting(Context context, String nameString,
			String defaultValue) {
		String value = null;
		
		// Asks only for the value column, and passes the name as a selection argument rather than
		// building it into the clause.
		Cursor cursor = context.getContentResolver().query(PreferenceContract.CONTENT_URI, 
				new String[]{"value"}, "name=?", new String[]{nameString}, null);
		if (null != cursor) {
			try {
				// Only the first matching row is read. If no row matches or the cursor is null,
				// value stays null and defaultValue is returned.
				if (cursor.moveToFirst()) {
					value = cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		Log.logMessage("UserPreferencesHandler: getSetting: name=", nameString,
				", existingValue=", value);
		// A row whose stored value is null is treated the same as a missing row.
		if (null != value)
			return value;
		else
			return defaultValue;
	}
	
	public static void deleteSetting(Context context, String nameString) {
		// Removes every row with this name and does not report how many were deleted.
		context.getContentResolver().delete(PreferenceContract.CONTENT_URI, "name=?", new String[]{nameString});
	}

	/**
	 * Only changes rows that already exist, so it returns false and creates nothing when no row
	 * has this name.
	 */
	public static boolean updateSetting(ContentResolver contentResolver, String nameString, String value) {
		int count = 0;

		ContentValues values = new ContentValues();
		values.put("value", value);
		count = contentResolver.update(PreferenceContract.CONTENT_URI, 
				values, "name=?", new String[]{nameString});
		return (count > 0);
	}

	public static boolean insertSetting(Context context, String nameString, String value) {
		boolean result = false;

		ContentValues values = new ContentValues();
		values.put("name", nameString);
		values.put("value", value);
		Uri uri = context.getContentResolver().insert(PreferenceContract.CONTENT_URI, 
				values);
		
		// A null URI from the provider is reported as a failed insert.
		result = (uri != null);

		return result;
	}

	public static boolean setPreference(Context context, String nameString, String value) {
		boolean result;
		// The existence check and the write are separate provider calls, so the choice between
		// update and insert rests on the row count seen at the check.
		boolean exists = settingExists(context.getContentResolver(), nameString);

		if (exists) {
			result = updateSetting(context.getContentResolver(), nameString, value);
		} else {
			result = insertSetting(context, nameString, value);
		}
		
		Log.logMessage("UserPreferencesHandler: setPreference: name=",
				nameString, ", exists=", Boolean.valueOf(exists), ", success=",
				Boolean.valueOf(result));

		return result;
	}
	
	public static boolean settingExists(ContentResolver contentResolver, String name) {
		boolean result = false;
		int count = 0;

		// A null projection asks for all columns, but only the row count is used.
		Cursor cursor = contentResolver.query(PreferenceContract.CONTENT_URI, null, "name=?", new String[]{name}, null);
		if (cursor != null) {
			try {
				count = cursor.getCount();
				result = (count > 0);
			} finally {
				cursor.close();
			}
		}

		return result;
	}
}
