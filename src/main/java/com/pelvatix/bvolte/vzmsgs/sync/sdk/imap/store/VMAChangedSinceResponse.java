/*
 * Reads the values of one XCHANGEDSINCE FETCH response on demand. When the FETCH parser is given
 * ITEMS, it stores the store's own items by name in the response's extension-item map. The getters
 * read them back from that map, or from the standard UID and FLAGS items. A missing number reads
 * as 0 and missing reports read as an empty list.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store;

import com.sun.mail.iap.ParsingException;
import com.sun.mail.imap.protocol.FLAGS;
import com.sun.mail.imap.protocol.FetchItem;
import com.sun.mail.imap.protocol.FetchResponse;
import com.sun.mail.imap.protocol.UID;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Flags;

/**
 * One message of XCHANGEDSINCE, a FETCH response parsed with ITEMS:
 * {@code * 7 FETCH (UID 42 FLAGS (\Seen $Sent) XMCR 120 SMCR 4 MESSAGE-ID "id"
 * REPORTS (("5550100" "delivered" 1400000000000)))}.
 */
public class VMAChangedSinceResponse {
    /** The flag of a message sent by the user. */
    public static final String FLAG_SENT = "$Sent";

    /** The store's own FETCH items, for parsing its FETCH responses. */
    public static final FetchItem[] ITEMS = new FetchItem[] {
            new NumberItem("XMCR"),
            new NumberItem("SMCR"),
            new FetchItem("MESSAGE-ID", null) {
                // MESSAGE-ID is read as an atom or quoted string and stored in the map as a
                // String.
                @Override
                public Object parseItem(FetchResponse r) {
                    return r.readAtomString();
                }
            },
            new FetchItem("REPORTS", null) {
                @Override
                public Object parseItem(FetchResponse r) throws ParsingException {
                    return readReports(r);
                }
            }
    };

    private final FetchResponse response;

    public VMAChangedSinceResponse(FetchResponse response) {
        this.response = response;
    }

    /**
     * A response without a UID item gives 0 rather than failing.
     */
    public long getUID() {
        UID uid = response.getItem(UID.class);
        return uid == null ? 0L : uid.uid;
    }

    public long getPrimaryMCR() {
        // NumberItem stores XMCR as a Long, so the cast holds. When the server sent no XMCR, the
        // map has no entry and the result is 0.
        Long mcr = (Long) response.getExtensionItems().get("XMCR");
        return mcr == null ? 0L : mcr;
    }

    public long getSecondaryMCR() {
        Long mcr = (Long) response.getExtensionItems().get("SMCR");
        return mcr == null ? 0L : mcr;
    }

    public String getMessageId() {
        return (String) response.getExtensionItems().get("MESSAGE-ID");
    }

    public List<DeliveryStatus> getReports() {
        // The cast relies on readReports having stored the REPORTS value. When that value is
        // absent, each call returns a new empty list.
        List<DeliveryStatus> reports = (List<DeliveryStatus>) response.getExtensionItems().get("REPORTS");
        return reports == null ? new ArrayList<DeliveryStatus>() : reports;
    }

    private boolean hasFlag(Flags.Flag flag) {
        FLAGS flags = response.getItem(FLAGS.class);
        return flags != null && flags.contains(flag);
    }

    public boolean isSeen() {
        return hasFlag(Flags.Flag.SEEN);
    }

    public boolean isDeleted() {
        return hasFlag(Flags.Flag.DELETED);
    }

    /**
     * $Sent is a user flag, so it is looked up by name rather than as a system flag.
     */
    public boolean isSent() {
        FLAGS flags = response.getItem(FLAGS.class);
        return flags != null && flags.contains(FLAG_SENT);
    }

    /**
     * Parses a parenthesized list of (address status time) triples. For (("5550100" "delivered"
     * 1400000000000)) the outer ( is read, the loop reads one triple and its closing ), and the
     * final ) ends the list, giving one DeliveryStatus. For () the loop never runs and the list is
     * empty.
     */
    private static List<DeliveryStatus> readReports(FetchResponse r) throws ParsingException {
        ArrayList<DeliveryStatus> reports = new ArrayList<DeliveryStatus>();
        r.skipSpaces();
        if (r.readByte() != '(') {
            throw new ParsingException("REPORTS: ( expected");
        }
        r.skipSpaces();
        // Each further entry must begin with (. Any other byte ends the loop, and that byte must
        // then be the closing ).
        while (r.peekByte() == '(') {
            r.readByte();
            String address = r.readAtomString();
            String status = r.readAtomString();
            long time = r.readLong();
            r.skipSpaces();
            if (r.readByte() != ')') {
                throw new ParsingException("REPORTS: ) expected");
            }
            reports.add(new DeliveryStatus(address, status, time));
            r.skipSpaces();
        }
        if (r.readByte() != ')') {
            throw new ParsingException("REPORTS: ) expected");
        }
        return reports;
    }

    private static class NumberItem extends FetchItem {
        NumberItem(String name) {
            super(name, null);
        }

        @Override
        public Object parseItem(FetchResponse r) throws ParsingException {
            // readLong gives -1 when no digits follow, so a negative value means the number is
            // missing.
            long value = r.readLong();
            if (value < 0) {
                throw new ParsingException(getName() + ": number expected");
            }
            return value;
        }
    }
}
