/*
 * Routes call-history reads and writes to the device call log, to the custom history store, or to
 * both, with the choice fixed once in the constructor. Each public method switches on the chosen
 * CallHistorySource and forwards to NativeCallLogDb, CustomCallHistoryDb, or both. The list
 * queries return HashMaps keyed by row id. In merged mode the custom map is laid over the native
 * one, and inserts may write to both stores while editing the caller's ContentValues.
 */
package oblafen.callhistory;

import com.meldevo.beam.app.BeamApp;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class BadgeCounter {
    private final Context context;
	/**
	 * Starts as NATIVE and stays so only when the constructor gets a null context, in which case
	 * both store fields below also stay null.
	 */
	private CallHistorySource source = CallHistorySource.NATIVE;
	private NativeCallLogDb nativeDb = null;
	private CustomCallHistoryDb customDb = null;

	public BadgeCounter(Context context) {
		this.context = context;
		if (context != null) {
			String sourceName = getSourceName();
			if ("custom".equals(sourceName)) {
				source = CallHistorySource.CUSTOM;
			} else if ("merged".equals(sourceName)) {
				source = CallHistorySource.MERGED;
			} else {
				source = CallHistorySource.NATIVE;
			}
			customDb = CustomCallHistoryDb.getInstance(context);
			nativeDb = new NativeCallLogDb(context);
		}
    }
    
	/**
	 * With a non-null context the answer is custom when BeamApp.isOttMode is true and merged
	 * otherwise; since the constructor calls this only with a non-null context, native is never
	 * picked from here.
	 */
	private String getSourceName() {
		return context != null ? BeamApp.isOttMode(context) ? "custom" : "merged"
				: "native";
	}
    
    /**
     * Lists the content URIs behind the chosen source: one for CUSTOM or NATIVE, and for MERGED
     * the call log URI followed by the custom URI.
     */
    public Uri[] getContentUris() {
    	if (source == CallHistorySource.CUSTOM) {
    		return new Uri[] { CustomCallHistoryDb.CONTENT_URI };
    	} else if (source == CallHistorySource.NATIVE) {
    		return new Uri[] { NativeCallLogDb.CALL_LOG_URI };
    	} else if (source == CallHistorySource.MERGED) {
    		return new Uri[] { NativeCallLogDb.CALL_LOG_URI, CustomCallHistoryDb.CONTENT_URI };
    	}
    	return null;
    }

	/**
	 * In MERGED mode both stores are queried with the same maxLoad and lastLoad, so the result can
	 * hold up to twice maxLoad entries, and as a HashMap it keeps no date order.
	 */
	public HashMap getCallLogs(int maxLoad, long lastLoad) {
		if (source == CallHistorySource.CUSTOM) {
			return customDb.getCustomCallLogs(maxLoad, lastLoad);
		} else if (source == CallHistorySource.NATIVE) {
			return nativeDb.getCallLogs(maxLoad, lastLoad);
		} else if (source == CallHistorySource.MERGED) {
			HashMap nativeLogs = nativeDb.getCallLogs(maxLoad, lastLoad);
			HashMap customLogs = customDb.getCustomCallLogs(maxLoad, lastLoad);
			// Custom entries overwrite native ones that share a row id: native keys 10 and 11 plus
			// custom keys 11 and 12 give 10 from native, and 11 and 12 from custom. The search and
			// type variants below merge the same way.
			for (Long key : (Set<Long>) customLogs.keySet()) {
				nativeLogs.put(key, customLogs.get(key));
			}
			return nativeLogs;
		}
		return null;
	}

    public HashMap getCallLogsBySearch(int maxLoad, long lastLoad, String search) {
		if (source == CallHistorySource.CUSTOM) {
			return customDb.searchCustomCallLogs(maxLoad, lastLoad, search);
		} else if (source == CallHistorySource.NATIVE) {
			return nativeDb.getCallLogsBySearch(maxLoad, lastLoad, search);
		} else if (source == CallHistorySource.MERGED) {
			HashMap nativeLogs = nativeDb.getCallLogsBySearch(maxLoad, lastLoad, search);
			HashMap customLogs = customDb.searchCustomCallLogs(maxLoad, lastLoad, search);
			for (Long key : (Set<Long>) customLogs.keySet()) {
				nativeLogs.put(key, customLogs.get(key));
			}
			return nativeLogs;
		}
		return null;
	}

	public HashMap getCallLogsByType(int maxLoad, long lastLoad, int filter) {
		if (source == CallHistorySource.CUSTOM) {
			return customDb.filterCustomCallLogs(maxLoad, lastLoad, filter);
		} else if (source == CallHistorySource.NATIVE) {
			return nativeDb.getCallLogsByType(maxLoad, lastLoad, filter);
		} else if (source == CallHistorySource.MERGED) {
			HashMap nativeLogs = nativeDb.getCallLogsByType(maxLoad, lastLoad, filter);
			HashMap customLogs = customDb.filterCustomCallLogs(maxLoad, lastLoad, filter);
			for (Long key : (Set<Long>) customLogs.keySet()) {
				nativeLogs.put(key, customLogs.get(key));
			}
			return nativeLogs;
		}
		return null;
	}

	public HashMap getCallLogsBySearchAndType(int maxLoad, long lastLoad, String search, int filter) { // filter: 1=incoming, 2=outgoing, 3=missed
		if (source == CallHistorySource.CUSTOM) {
			return customDb.searchAndFilterCustomCallLogs(maxLoad, lastLoad, search, filter);
		} else if (source == CallHistorySource.NATIVE) {
			return nativeDb.getCallLogsBySearchAndType(maxLoad, lastLoad, search, filter);
		} else if (source == CallHistorySource.MERGED) {
			HashMap nativeLogs = nativeDb.getCallLogsBySearchAndType(maxLoad, lastLoad, search, filter);
			HashMap customLogs = customDb.searchAndFilterCustomCallLogs(maxLoad, lastLoad, search, filter);
			for (Long key : (Set<Long>) customLogs.keySet()) {
				nativeLogs.put(key, customLogs.get(key));
			}
			return nativeLogs;
		}
		return null;
	}

	/**
	 * CUSTOM searches by normalizedNumber alone and ignores localNumber; MERGED returns only
	 * native rows, so custom entries never appear in this list.
	 */
	public ArrayList getCallLogsForMessaging(long fromTimeStamp, long toTimestamp, String normalizedNumber, String localNumber) {
		if (source == CallHistorySource.CUSTOM) {
			return customDb.getCustomCallLogsForMessaging(fromTimeStamp, toTimestamp, normalizedNumber);
		} else if (source == CallHistorySource.NATIVE) {
			return nativeDb.getCallLogsForMessaging(fromTimeStamp, toTimestamp, normalizedNumber, localNumber);
		} else if (source == CallHistorySource.MERGED) {
			return nativeDb.getCallLogsForMessaging(fromTimeStamp, toTimestamp, normalizedNumber, localNumber);
		}
		return null;
	}

	public boolean deleteCallLog(long rowId) {
		if (source == CallHistorySource.CUSTOM) {
			return customDb.deleteCustomCallLog(rowId);
		} else if (source == CallHistorySource.NATIVE) {
			return nativeDb.deleteCallLog(rowId);
		} else if (source == CallHistorySource.MERGED) {
			// Both deletes run before the results are combined, so the id is removed from
			// whichever store holds it, and the call succeeds if either store matched.
			boolean nativeDeleted = nativeDb.deleteCallLog(rowId);
			boolean customDeleted = customDb.deleteCustomCallLog(rowId);
			return nativeDeleted || customDeleted;
		}
		return false;
	}

	public boolean deleteAllCallLogs() {
		if (source == CallHistorySource.CUSTOM) {
			return customDb.deleteAllCustomCallLogs();
		} else if (source == CallHistorySource.NATIVE) {
			return nativeDb.deleteAllCallLogs();
		} else if (source == CallHistorySource.MERGED) {
			boolean nativeDeleted = nativeDb.deleteAllCallLogs();
			// Both stores are cleared before the results are combined.
			boolean customDeleted = customDb.deleteAllCustomCallLogs();
			return nativeDeleted || customDeleted;
		}
		return false;
	}

	public boolean markCallLogAsRead(long rowId) {
		if (source == CallHistorySource.CUSTOM) {
			return customDb.markCustomCallLogRead(rowId);
		} else if (source == CallHistorySource.NATIVE) {
			return nativeDb.markCallLogAsRead(rowId);
		} else if (source == CallHistorySource.MERGED) {
			boolean nativeMarked = nativeDb.markCallLogAsRead(rowId);
			// The custom row is marked read only if the native update matched a row.
			return nativeMarked && customDb.markCustomCallLogRead(rowId);
		}
		return false;
	}

	/**
	 * MERGED counts only the native log's unread entries, the same as NATIVE; custom unread
	 * entries are counted only in CUSTOM mode.
	 */
	public int getUnreadCount() {
		if (source == CallHistorySource.CUSTOM) {
			return customDb.getUnreadCustomCallLogCount();
		} else if (source == CallHistorySource.NATIVE) {
			return nativeDb.getUnreadCount();
		} else if (source == CallHistorySource.MERGED) {
			return nativeDb.getUnreadCount();
		}
		return 0;
	}
	
    /**
     * Returns the new row id from the store written last, or -1 if no branch matched. The caller's
     * ContentValues is edited in place: extra_is_custom_contact is removed before every native
     * insert, and extra_content is removed too in MERGED mode.
     */
    public long addCallLog(ContentValues values) {
		if (source == CallHistorySource.CUSTOM) {
	    		return customDb.addCustomCallLog(values);
		} else if (source == CallHistorySource.NATIVE) {
			values.remove("extra_is_custom_contact");
			return nativeDb.addCallLog(values);
		} else if (source == CallHistorySource.MERGED) {
	    		if (values.containsKey("extra_content")) {
	    			// The custom insert must come first, while values still holds extra_content
	    			// and extra_is_custom_contact; its returned id is discarded and the native id
	    			// is returned.
	    			customDb.addCustomCallLog(values);
	    			values.remove("extra_content");
	    			values.remove("extra_is_custom_contact");
	    			return nativeDb.addCallLog(values);
	    		}
			values.remove("extra_is_custom_contact");
			return nativeDb.addCallLog(values);
	    }
		return -1;
	}

    /**
     * Passes values to customDb.assignRowId in CUSTOM mode, and in MERGED mode when extra_content
     * is present, which are the same cases in which addCallLog writes to the custom store;
     * otherwise the same object comes back unchanged.
     */
    public ContentValues prepareValues(ContentValues values) {
		if (source == CallHistorySource.CUSTOM) {
	    		return customDb.assignRowId(values);
		} else if (source == CallHistorySource.NATIVE) {
			return values;
		} else if (source == CallHistorySource.MERGED) {
	    		if (values.containsKey("extra_content")) {
	    			return customDb.assignRowId(values);
	    		}
			return values;
	    }
		return null;
	}
}
