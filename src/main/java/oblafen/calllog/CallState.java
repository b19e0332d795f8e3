package oblafen.calllog;

/** This enum models the state of a call log entry. */
public enum CallState
{
    /** the remote party is actively connected */
    ONGOING,
    /** issued call to the remote party is ringing */
    OUTGOING,
    /** call from remote party is waiting for answer */
    INCOMING,
    /** actively connected call is placed on hold */
    HOLD
}
