/*
 * Extends the standard SELECT parsing with four numeric OK response codes. The superclass reads
 * the standard mailbox data first. The constructor then scans every untagged OK response for a
 * bracketed code and stores the number of each known code, so codes the server did not send stay
 * 0.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store;

import com.sun.mail.iap.ParsingException;
import com.sun.mail.iap.Response;
import com.sun.mail.imap.protocol.MailboxInfo;

/**
 * The answer to SELECT: the standard mailbox data and the store's OK response codes
 * [HIGHESTXMCR n], [HIGHESTSMCR n], [AUTOREPLYCHANGECOUNT n] and [AUTOFWDCHANGECOUNT n].
 */
public class VmaSelectResponse extends MailboxInfo {
    private long primaryHighestMCR;
    private long secondaryHighestMCR;
    private long autoReplyChangeCount;
    private long autoForwardChangeCount;

    public VmaSelectResponse(Response[] responses) throws ParsingException {
        super(responses);
        for (Response r : responses) {
            // Entries may be null, and only untagged OK responses can carry these codes.
            if (r == null || !r.isUnTagged() || !r.isOK()) {
                continue;
            }
            r.reset(); // to the text after "* OK"
            r.skipSpaces();
            if (r.peekByte() != '[') {
                // An OK response with plain text and no bracketed code is skipped.
                continue;
            }
            r.readByte();
            String code = r.readAtom();
            // For [HIGHESTXMCR 120] the atom is HIGHESTXMCR and the value is 120. Unknown codes
            // are read and ignored, and a code without a number yields -1.
            long value = r.readLong();
            if ("HIGHESTXMCR".equalsIgnoreCase(code)) {
                primaryHighestMCR = value;
            } else if ("HIGHESTSMCR".equalsIgnoreCase(code)) {
                secondaryHighestMCR = value;
            } else if ("AUTOREPLYCHANGECOUNT".equalsIgnoreCase(code)) {
                autoReplyChangeCount = value;
            } else if ("AUTOFWDCHANGECOUNT".equalsIgnoreCase(code)) {
                autoForwardChangeCount = value;
            }
        }
    }

    public long getPrimaryHighestMCR() {
        return primaryHighestMCR;
    }

    public long getSecondaryHighestMCR() {
        return secondaryHighestMCR;
    }

    /**
     * The uid of the newest message: one less than the next uid.
     */
    public long getLastUid() {
        // With UIDNEXT 58 this gives 57. When UIDNEXT was not reported or is not positive, it
        // gives 0.
        return uidnext > 0 ? uidnext - 1 : 0;
    }

    public long getAutoReplyChangeCount() {
        return autoReplyChangeCount;
    }

    public long getAutoForwardChangeCount() {
        return autoForwardChangeCount;
    }

    @Override
    public String toString() {
        return "{total = " + total + ", lastUid = " + getLastUid() + ", pmcr = " + primaryHighestMCR + ", smcr = " +
                secondaryHighestMCR + ", autoReply = " + autoReplyChangeCount + ", autoFwd = " +
                autoForwardChangeCount + "}";
    }
}
