package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common;

import com.sun.mail.iap.Response;

import java.util.ArrayList;

/**
 * The outcome of one XIDLE: whether it ended because the server reported changes (XUPDATE).
 */
public class XIdle {
    /**
     * Told of what the server sends while idling.
     */
    public interface XIDLEStatusListener {
        void onUpdate(Response response);

        /**
         * action and the expire flag come from the XTYPE line. receptions holds the recipient
         * strings and is empty when none were sent.
         */
        void onXTypeEvent(String action, ArrayList receptions, boolean isExpire, Response response);
    }

    /**
     * False when XIDLE ended any other way, e.g. through abortIdle.
     */
    private boolean xUpdate;

    public boolean isXUpdate() {
        return xUpdate;
    }

    public void setXUpdate(boolean xUpdate) {
        this.xUpdate = xUpdate;
    }

    @Override
    public String toString() {
        return "{xUpdate = " + xUpdate + "}";
    }
}
