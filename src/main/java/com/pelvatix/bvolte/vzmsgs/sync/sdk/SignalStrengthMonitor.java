/*
 * Rates the cellular and Wi-Fi signals on a shared 0-4 scale and decides whether Wi-Fi should be
 * preferred for messaging. Callers start listening to telephony updates. Each signal-strength
 * callback rates the cellular signal according to the phone type, rates the Wi-Fi RSSI, and stores
 * the verdict in a static flag that any code can read through preferWiFi().
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.shared.util.log.core.Logger;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

public class SignalStrengthMonitor extends PhoneStateListener {

    public static final int RSSI_LEVELS = 5;
    public static final int SIGNAL_STRENGTH_NONE_OR_UNKNOWN = 0;
    public static final int SIGNAL_STRENGTH_POOR = 1;
    public static final int SIGNAL_STRENGTH_MODERATE = 2;
    public static final int SIGNAL_STRENGTH_GOOD = 3;
    public static final int SIGNAL_STRENGTH_GREAT = 4;

    private static final String NETWORK_EXTENDER = "Network Extender";
    private static final int MIN_RSSI = -100;
    private static final int MAX_RSSI = -55;
    /**
     * Indexed by the level constants above, so level 2 maps to MODERATE.
     */
    public static final String[] SIGNAL_STRENGTH_NAMES = {
            "NONE", "POOR", "MODERATE", "GOOD", "GREAT"
    };

    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;
    /**
     * Starts at 0. It is refreshed only by callbacks that arrive while Wi-Fi data connectivity
     * exists, and it keeps its old value for phone types other than CDMA and GSM.
     */
    private int cellularSignalLevel;
    private static boolean supportBackwardCompat = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1;
    private static final int WIFI_NUMBER_OF_LEVELS = 5;

    /**
     * Static, so the most recent callback from any instance decides what every caller sees. It
     * stays false until the first callback.
     */
    private static boolean preferWiFi;



    public SignalStrengthMonitor(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void startListentingNetworkSignalChanges() {
        // Callbacks arrive only after this registration, so the level and the flag keep their
        // defaults until then.
        telephonyManager.listen(this, LISTEN_SIGNAL_STRENGTHS);
        Logger.debug(getClass(), "SIGNAL: " + "startListentingNetworkSignalChanges().");
    }

    public void stopListentingNetworkSignalChanges() {
        // Unregistering leaves preferWiFi at whatever the last callback set.
        telephonyManager.listen(this, LISTEN_NONE);
        Logger.debug(getClass(), "SIGNAL: " + "stopListentingNetworkSignalChanges().");
    }

    public int getCellularNetworkStrength() {
        return cellularSignalLevel;
    }

    /**
     * Rates dBm and Ec/Io separately on the 0-4 scale and returns the weaker of the two. For
     * example, dBm -80 rates 3 and ecio -120 rates 2, so the result is 2.
     */
    public int getCdmaLevel(int dBm, int ecio) {
        int levelDbm;
        final int cdmaMinDbm = -100;

        if (dBm >= -75) levelDbm = 4;
        else if (dBm >= -85) levelDbm = 3;
        else if (dBm >= -95) levelDbm = 2;
        else if (dBm >= cdmaMinDbm) levelDbm = 1;
        else levelDbm = 0;

        int ecioTierNum;
        if (ecio >= -90) ecioTierNum = 4;
        else if (ecio >= -110) ecioTierNum = 3;
        else if (ecio >= -130) ecioTierNum = 2;
        else if (ecio >= -150) ecioTierNum = 1;
        else ecioTierNum = 0;

        return (levelDbm < ecioTierNum) ? levelDbm : ecioTierNum;
    }

    /**
     * Bands are 3-4 POOR, 5-7 MODERATE, 8-11 GOOD, and 12 or more GREAT. For example, asu 6 rates
     * MODERATE.
     */
    public int getGsmLevel(int asu) {
        int level;
        // ASU 99 means unknown, so it is rated NONE_OR_UNKNOWN.
        if (asu <= 2 || asu == 99) level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        else if (asu >= 12) level = SIGNAL_STRENGTH_GREAT;
        else if (asu >= 8) level = SIGNAL_STRENGTH_GOOD;
        else if (asu < 5) level = SIGNAL_STRENGTH_POOR;
        else level = SIGNAL_STRENGTH_MODERATE;
        return level;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {

        // Signal strengths are only compared while a Wi-Fi data connection is available
        if (ApplicationSettings.getInstance().getConnectionManager().hasWiFiDataConnectivity()) {

            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                cellularSignalLevel = getCdmaLevel(signalStrength.getCdmaDbm(), signalStrength.getCdmaEcio());
            } else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                cellularSignalLevel = getGsmLevel(signalStrength.getGsmSignalStrength());
            }

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int wifiSignalLeval = 0;
            if (wifiInfo != null) {
                // Produces levels 0-4, the same range as the cellular levels, so the two can be
                // compared directly. Without connection info, Wi-Fi counts as 0.
                wifiSignalLeval = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), WIFI_NUMBER_OF_LEVELS);
            }

            // Wi-Fi is preferred when cellular is below MODERATE and Wi-Fi rates higher, for
            // example cellular 1 against Wi-Fi 3. It is also preferred whenever the operator name
            // matches the extender name, whatever the levels.
            if( (cellularSignalLevel < SIGNAL_STRENGTH_MODERATE && wifiSignalLeval > cellularSignalLevel)
                || NETWORK_EXTENDER.equalsIgnoreCase(telephonyManager.getNetworkOperatorName()) ) {

                // This setting overrides both conditions above and forces false.
                if(ApplicationSettings.getInstance().getBooleanSetting("vma.disableWifiMessaging", false)) {
                    Logger.debug(getClass(), "WIfi messaging is not enabled, disable comparing signal strength");
                    preferWiFi = false;
                } else {
                    preferWiFi = true;
                }
            } else {
                preferWiFi = false;
            }
        } else {
            // Without Wi-Fi connectivity the flag resets, but the cellular level is left
            // unchanged.
            preferWiFi = false;
        }

    }

    public static boolean preferWiFi() {
        return preferWiFi;
    }
}
