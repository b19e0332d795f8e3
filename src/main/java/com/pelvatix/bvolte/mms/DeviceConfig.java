package com.pelvatix.bvolte.mms;

import android.os.Build;

/**
 * What the messaging side needs to know about the device it runs on.
 */
public class DeviceConfig {

    /**
     * The maker and the Android version, from android.os.Build.
     */
    public static class OEM {
        /**
         * Build fields are read once when the class loads and may be null; lowercasing lets the
         * checks below match any casing.
         */
        private static final String MANUFACTURER = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();

        public static final boolean isHTC = MANUFACTURER.contains("htc");
        public static final boolean isSAMSUNG = MANUFACTURER.contains("samsung");
        public static final boolean isMOTOROLA = MANUFACTURER.contains("motorola");
        /**
         * Unlike the other makers, this is a prefix test, so only a maker name that begins with
         * "lg" counts.
         */
        public static final boolean isLG = MANUFACTURER.startsWith("lg");
        public static final boolean isZTE = MANUFACTURER.contains("zte");
        public static final boolean isSONY = MANUFACTURER.contains("sony");

        private static final String DEVICE = Build.DEVICE == null ? "" : Build.DEVICE.toLowerCase();
        /**
         * Every flag in this class is a constant fixed at class load; none changes while the
         * process runs.
         */
        private static final String MODEL = Build.MODEL == null ? "" : Build.MODEL.toLowerCase();

        /** Samsung's "zero" devices (device names zero...), which have a cover screen to update. */
        public static final boolean isSamsungZeroDevice = isSAMSUNG && DEVICE.startsWith("zero");
        /** The Moto Quantum, whose launcher badge is wider. */
        public static final boolean isMotoQuantum = isMOTOROLA && MODEL.contains("quantum");
        /** No device in the code needs a notification fired again when the screen goes off. */
        public static final boolean fireNotificationOnScreenOff = false;

        /** Android 3.0 or later. */
        public static final boolean isHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        /** Android 4.2 or later. */
        public static final boolean isJellyBean17 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        /** Android 4.4 or later, where only the default SMS app writes messages. */
        public static final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        /** Android 5.0 or later. */
        public static final boolean isLolyPop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
