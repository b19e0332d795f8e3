/*
 * Parses one untagged XCONV LIST reply into a conversation id and its highest UID. Replies that
 * are not XCONV, or that lack either value, are rejected.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store;

import com.sun.mail.iap.ParsingException;
import com.sun.mail.imap.protocol.IMAPResponse;

/**
 * One conversation of XCONV LIST: {@code * XCONV LIST "conversation-id" highest-uid}.
 */
public class VMAXconvListResponse {
    private final String conversationThreadId;
    private final long highestUid;

    public VMAXconvListResponse(IMAPResponse r) throws ParsingException {
        if (!r.keyEquals("XCONV")) {
            throw new ParsingException("not an XCONV response: " + r);
        }
        // The second word is skipped without checking that it is LIST.
        r.readAtom(); // LIST
        conversationThreadId = r.readAtomString();
        highestUid = r.readLong();
        // readLong gives -1 when no number follows, so a reply such as * XCONV LIST "c1" with no
        // UID fails here.
        if (conversationThreadId == null || highestUid < 0) {
            throw new ParsingException("bad XCONV LIST response: " + r);
        }
    }

    public String getConversationThreadId() {
        return conversationThreadId;
    }

    public long getHighestUid() {
        return highestUid;
    }

    @Override
    public String toString() {
        return "{cid = " + conversationThreadId + ", highestUid = " + highestUid + "}";
    }
}
