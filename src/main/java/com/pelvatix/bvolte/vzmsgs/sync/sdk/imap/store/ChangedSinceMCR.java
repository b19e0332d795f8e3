/*
 * Holds a fixed copy of one message change read from an XCHANGEDSINCE FETCH response, so the
 * change can be serialized and applied later without keeping the parsed response. Every value is
 * copied once in the constructor and only read afterwards.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A change of a message on the server, taken from XCHANGEDSINCE; kept (serialized) until it is
 * applied locally.
 */
public class ChangedSinceMCR implements Serializable {
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private final long uid;
    private final String messageId;
    private final long primaryMCR;
    private final long secondaryMCR;
    private final boolean seen;
    private final boolean deleted;
    private final boolean sent;
    /**
     * Typed as ArrayList rather than List so the field itself is Serializable, whatever list type
     * the response hands over.
     */
    private final ArrayList<DeliveryStatus> reports;

    public ChangedSinceMCR(VMAChangedSinceResponse r) {
        uid = r.getUID();
        messageId = r.getMessageId();
        primaryMCR = r.getPrimaryMCR();
        secondaryMCR = r.getSecondaryMCR();
        seen = r.isSeen();
        deleted = r.isDeleted();
        sent = r.isSent();
        // The reports are copied into a new ArrayList. A response without REPORTS already yields
        // an empty list, so this field is never null.
        reports = new ArrayList<DeliveryStatus>(r.getReports());
    }

    public long getUID() {
        return uid;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getPrimaryMCR() {
        return primaryMCR;
    }

    public long getSecondaryMCR() {
        return secondaryMCR;
    }

    public boolean isSeen() {
        return seen;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isSent() {
        return sent;
    }

    public List<DeliveryStatus> getReports() {
        return reports;
    }

    @Override
    public String toString() {
        return "{uid = " + uid + ", messageId = " + messageId + ", pmcr = " + primaryMCR + ", smcr = " + secondaryMCR +
                ", seen = " + seen + ", deleted = " + deleted + ", sent = " + sent + ", reports = " + reports + "}";
    }
}
