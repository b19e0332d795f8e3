package com.pelvatix.bvolte.mms.pdu;

/**
 * The body of an MMS: its parts.
 */
public class PduBody {
    /**
     * Builds an empty body; this class holds no state.
     */
    public PduBody() {
    }
}
