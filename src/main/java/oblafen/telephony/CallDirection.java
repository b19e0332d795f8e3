package oblafen.telephony;

/** Enumerator values for the call direction. */
enum CallDirection
{
	/**
	 * Call records leave direction null, not UNKNOWN, until state 3 or 4 is seen.
	 */
	UNKNOWN, OUTGOING, INCOMING;
}
