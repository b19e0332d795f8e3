package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store;

import java.io.Serializable;

/**
 * Delivery report of a sent message for one recipient: the address, its status
 * (e.g. "delivered", "read", "failed") and when.
 */
public class DeliveryStatus implements Serializable {
    /**
     * Kept at 1 so stored ChangedSinceMCR objects, which carry these reports, still deserialize.
     */
    private static final long serialVersionUID = 1L;

    private final String address;
    private final String status;
    /**
     * The time exactly as REPORTS gave it (e.g. 1400000000000). It is not converted here.
     */
    private final long time;

    public DeliveryStatus(String address, String status, long time) {
        this.address = address;
        this.status = status;
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public String getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "{" + address + " " + status + " " + time + "}";
    }
}
