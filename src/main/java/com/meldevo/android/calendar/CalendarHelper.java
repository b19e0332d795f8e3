/*
 * Reads events from the Android calendar content provider and turns each row into a CalendarEvent.
 * getNextEvent and getOngoingEvents each build a selection against the current time and hand it to
 * queryEvents. queryEvents picks a projection by SDK level, walks the cursor, maps rows through
 * readEvent and closes the cursor. The static initializer fixes the provider URI, column names and
 * availability codes once at class load, and the methods only read them.
 */
package com.meldevo.android.calendar;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarHelper {
    public static boolean enabled = false;
	private static android.net.Uri eventsUri;
	
	private static String idColumn;
	private static String titleColumn;
	private static String descriptionColumn;
	private static String startColumn;
	private static String endColumn;
	private static String locationColumn;
	private static String timezoneColumn;
	private static String availabilityColumn;
	
	private static int availabilityBusy;
    private static int availabilityFree;
	private static int availabilityTentative;

	
	static {

	    eventsUri = Uri.parse("content://com.android.calendar/events");
		idColumn = "_id";
		titleColumn = "title";
		descriptionColumn = "description";
		startColumn = "dtstart";
		endColumn = "dtend";
		locationColumn = "eventLocation"; 
		timezoneColumn = "eventTimezone";
		availabilityColumn = "availability";
		
		// These codes are matched against each event's stored integer; isBusy and readEvent's
		// fallback both use the busy code.
		availabilityBusy = 0;
		availabilityFree = 1;
		availabilityTentative = 2;
	}
	
	/**
	 * True only when the stored code equals the busy code, so events read without the availability
	 * column, which readEvent marks busy, always count as busy.
	 */
	public static boolean isBusy(CalendarEvent evt) {
	    
	    return evt.availability == availabilityBusy;
	}
	
	/**
	 * Takes the earliest event starting at or after now: the provider sorts by start ascending and
	 * element 0 is returned, or null when nothing matches. For now = 1000 and starts 900, 1500 and
	 * 1200, the 900 event is excluded and the 1200 one is returned.
	 */
	public static CalendarEvent getNextEvent(ContentResolver cr) {
	    long currentTimeInMillis = System.currentTimeMillis();
	    
	    String selection = startColumn + " >=? ";
	    String[] selectionArgs = new String[] {
	        String.valueOf(currentTimeInMillis)
	    };
	    String sortOrder = startColumn + " ASC"; 
	    
	    List events = queryEvents(cr, selection, selectionArgs, sortOrder);
	    
	    if (events != null && events.size() > 0) {
	        return (CalendarEvent) events.get(0);
	    } else {
	        
	        return null;
	    }
	}
	
	/**
	 * Returns events spanning now, with both bounds inclusive, so an event from 1000 to 1000
	 * matches at now = 1000. Order is left to the provider, and the result is an empty list, not
	 * null, when nothing matches.
	 */
	public static List getOngoingEvents(ContentResolver cr) {
	    long currentTimeInMillis = System.currentTimeMillis();
	    
	    String selection = startColumn + " <=?  AND " 
	       + endColumn + " >=? ";
	    
	    String[] selectionArgs = new String[] {
	            String.valueOf(currentTimeInMillis),
	            String.valueOf(currentTimeInMillis)
	    };
	    String sortOrder = null; 
	    
	    List events =  queryEvents(cr, selection, selectionArgs, sortOrder);
	    
	    return events;
	}

	/**
	 * Always returns a non-null list, possibly empty; selection, arguments and sort order go to
	 * the provider unchanged.
	 */
	public static List queryEvents(ContentResolver cr, String selection, String[] selectionArgs, String sortOrder) {

        String[] projection;
        // The availability column is requested only from API 14 on; without it readEvent finds
        // index -1 and falls back to busy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            projection = new String[] {idColumn, titleColumn, descriptionColumn,
                startColumn, endColumn, locationColumn, timezoneColumn, availabilityColumn};
        } else {
            projection = new String[] {idColumn, titleColumn, descriptionColumn,
                startColumn, endColumn, locationColumn, timezoneColumn};
        }

        Cursor cur = cr.query(eventsUri, projection, selection, selectionArgs, sortOrder);
	    
	    List events = new ArrayList();
	    
	    if (cur == null) {
	        return events;
	    }
	    
	    try {
	    
	        // moveToFirst is false on an empty result, which leaves the list empty; the column
	        // dump logs the first row only.
	        if (cur.moveToFirst()) {
	            for (int i = 0; i < cur.getColumnCount(); i++) {
	                Log.log("CalendarHelper: getCalendarEvent: ", cur.getColumnName(i), " = ", cur.getString(i));
	            }
	            
	            do {
	                CalendarEvent ce = readEvent(cur);
	            
	                Log.log("CalendarHelper: getCalendarEvent: id = ", ce.id,
	                        " title = ", ce.title, " desc = ", ce.description,
	                        " start = ", new Date(ce.startMillis).toLocaleString(), " end = ", new Date(ce.endMillis).toLocaleString(),
	                        " location = ", ce.location, " timezone = ", ce.timezone);
	                
	                events.add(ce);
	                
	            } while(cur.moveToNext());
	        }
	    
	    } finally {
	        // Runs even if reading or logging a row throws, so the cursor is never left open.
	        cur.close();
	    }
	    
	    return events;
	}
	
	/**
	 * Maps the cursor's current row and looks up each column index by name on every call; every
	 * column but availability is expected in the projection.
	 */
	private static CalendarEvent readEvent(Cursor cur) {
	    
	    CalendarEvent ce = new CalendarEvent();
    
	    int idIdx = cur.getColumnIndex(idColumn);
	    int titleIdx = cur.getColumnIndex(titleColumn);
	    int descIdx = cur.getColumnIndex(descriptionColumn);
	    int startIdx = cur.getColumnIndex(startColumn);
	    int endIdx = cur.getColumnIndex(endColumn);
	    int locationIdx = cur.getColumnIndex(locationColumn);
	    int tzIdx = cur.getColumnIndex(timezoneColumn);
	    int availIdx = cur.getColumnIndex(availabilityColumn);
	    
	    ce.id = cur.getInt(idIdx);
	    ce.title = cur.getString(titleIdx);
	    ce.description = cur.getString(descIdx);
	    ce.startMillis = cur.getLong(startIdx);
	    ce.endMillis = cur.getLong(endIdx);
	    ce.location = cur.getString(locationIdx);
	    ce.timezone = cur.getString(tzIdx);
	    
	    // availability column is only queried from API 14 on; treat missing column as busy
	    if (availIdx == -1) {
	        ce.availability = availabilityBusy;
	    } else {
	        ce.availability = cur.getInt(availIdx);
	    }
	    
	    return ce;
	    
	}
}
