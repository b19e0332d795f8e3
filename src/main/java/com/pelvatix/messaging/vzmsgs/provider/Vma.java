package com.pelvatix.messaging.vzmsgs.provider;

/**
 * What the message-store account holds besides messages.
 */
public class Vma {

    /**
     * A device linked to the account: its id, its name and its provisioning id (prid).
     */
    public static class LinkedVMADevices {
        /**
         * Every field may be null, and toString then prints "null" for it.
         */
        public String deviceId;
        public String deviceName;
        public String prid;

        @Override
        public String toString() {
            return "{deviceId = " + deviceId + ", deviceName = " + deviceName + ", prid = " + prid + "}";
        }
    }
}
