/*
 * Selects the store BadgeCounter uses: device log, custom store, or both.
 */
package oblafen.callhistory;

public enum CallHistorySource {
	NATIVE, CUSTOM, MERGED
}
