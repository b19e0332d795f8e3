/*
 * Sorts call log entries by dateMillis, with larger timestamps first.
 */
package aa.com.summit.beam.controllers;

import java.util.Comparator;

import oblafen.calllog.CallLogEntry;

/**
 * Orders call history entries newest first.
 */
class CallEntryComparator implements Comparator<CallLogEntry> {

	@Override
	public int compare(CallLogEntry first, CallLogEntry second) {
		// Arguments swapped: with dates 2000 and 1000, the result is -1, so 2000 sorts ahead.
		return Long.compare(second.dateMillis, first.dateMillis);
	}
}
