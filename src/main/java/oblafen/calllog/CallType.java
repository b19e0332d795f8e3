package oblafen.calllog;

/** This enum models the type of a call log entry. */
public enum CallType
{
    /** the call was a received call which was then missed */
    MISSED,
    /** the call was a received call and was answered */
    RECEIVED,
    /** the call was an outgoing call */
    CALLED,
}
