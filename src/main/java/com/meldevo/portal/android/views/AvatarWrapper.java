/*
 * Sortable wrapper ordered by ascending timestamp; sortOrder takes no part in the ordering.
 */
package com.meldevo.portal.android.views;

public class AvatarWrapper implements Comparable {
	public long timestamp;
	public int sortOrder = 0;

	public AvatarWrapper() {
		super();

	}

	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException if compared with anything other than an AvatarWrapper.
		AvatarWrapper other = (AvatarWrapper) o;
		return compareByTimestamp(other);
	}

	public int compareByTimestamp(AvatarWrapper other) {
		if (timestamp < other.timestamp) {
			return -1;
		}
		// Explicit comparisons rather than subtracting longs avoid overflow in the int result,
		// which is always -1, 0 or 1.
		return timestamp == other.timestamp ? 0 : 1;
	}

}
