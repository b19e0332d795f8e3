/*
 * Wraps one XCONV FETCH reply and keeps only the message UID from its FETCH response.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store;

import com.sun.mail.iap.ParsingException;
import com.sun.mail.imap.protocol.FetchResponse;
import com.sun.mail.imap.protocol.UID;

/**
 * One message of XCONV FETCH, answered as a FETCH response with its UID.
 */
public class VMAXconvFetchResponse {
    private final long uid;

    /**
     * A reply without a UID is rejected, so every instance holds the UID the server sent.
     */
    public VMAXconvFetchResponse(FetchResponse r) throws ParsingException {
        UID item = r.getItem(UID.class);
        if (item == null) {
            throw new ParsingException("no UID in " + r);
        }
        uid = item.uid;
    }

    public long getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "{uid = " + uid + "}";
    }
}
