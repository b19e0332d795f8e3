/*
 * Decides once per process whether the app runs in OTT or ENHANCED mode and keeps that answer in a
 * static field. On the first getAppMode call, listed devices are probed by reflection for the IMS
 * SIP classes. If they are present, the IMS REGISTER response is parsed, looking for an associated
 * URI whose display name is "V4B". When detection gives no answer, the mode saved in preferences
 * is used, then OTT, and the chosen mode is saved. Parsing also fills consumerUserNames, which
 * isConsumerNumber matches against, so that method returns false until a parse has run.
 */
package com.meldevo.beam.app;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.meldevo.android.verizon.ims.api.controllers.SipMessage;
import oblafen.Uri;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import verizon.net.sip.SipManager;

/**
 * This class consists helper methods for Enhanced features.
 */
public class AppModeHelper {

    /**
     * Each entry is compared exactly against Build.DEVICE; no other device is ever probed for the
     * IMS API, so those always end up in OTT.
     */
    private static final String[] whiteListedDevices = { "zerofltevzw", "zeroltevzw" };

    /**
     * These strings are what gets stored under "V4B_APP_MODE" and are mapped back in
     * getPastAppModeDecision, so changing them makes earlier saved values unreadable there.
     */
    private static String ottModeValue = "ott";
    private static String enhancedModeValue = "enhanced";

    /**
     * Null until the first getAppMode call; after that it is never recomputed for the life of the
     * process.
     */
    private static AppMode currentAppMode;

    /**
     * Usernames of the non-V4B associated URIs seen in the last REGISTER parse; null until
     * checkIfUserIsV4B runs and reset to an empty list each time it does.
     */
    private static List consumerUserNames;

    /**
     * Returns current app mode
     */
    public static AppMode getAppMode(Context context) {
        Log.log("V4BAppModeHelper: getAppMode: context=", context.getClass().getSimpleName());
        if (currentAppMode == null) {
            currentAppMode = determineAppMode(context);
            // Null here means the API exists but the response was empty, unparsable, not a 200
            // REGISTER, had no P-Associated-URI, or threw.
            if (currentAppMode == null) { // Fallback
                currentAppMode = getPastAppModeDecision(context);
                if (currentAppMode == null) {
                    currentAppMode = AppMode.OTT;
                }
            }

            // Runs for fallback results too, so a default OTT also becomes the stored past
            // decision.
            saveAppModeDecision(context, currentAppMode);
        }

        Log.log("V4BAppModeHelper: getAppMode: selectedAppMode=", currentAppMode);
        return currentAppMode;
    }

    private static AppMode determineAppMode(Context context) {
        AppMode appMode;
        // Without the API the answer is OTT, never null, so the stored fallback is only consulted
        // when the API exists.
        if (isVzImsApiAvailable()) {
            appMode = checkIfUserIsV4B(context);
        } else {
            appMode = AppMode.OTT;
        }

        Log.log("V4BAppModeHelper: isOttMode: appMode=", appMode);
        return appMode;
    }

    /**
     * Checks whether IMS APIs are available or not
     */
    public static boolean isVzImsApiAvailable() {

        // Fixed to true, so only the device check gates the reflection probe.
        boolean allow = true;
        boolean isDeviceAllowed = isDeviceWhiteListed();

        Log.log("V4BAppModeHelper: isVzImsApiAvailable: IS_ENHANCED_DEVICE_WHITE_LIST_ENABLED=", allow,
                ", isDeviceAllowed=", isDeviceAllowed);

        boolean isAvailable = false;
        if (allow && isDeviceAllowed) {
            final String sipManagerClazz = "verizon.net.sip.SipManager";
            Class<?> sipManager;

            final String sipMediaCallClazz = "verizon.net.sip.SipMediaCall";
            Class<?> sipMediaCall;

            // Class.forName and getMethod throw rather than return null, so any missing class or
            // method lands in the catch and yields false.
            try {
                sipManager = Class.forName(sipManagerClazz);
                Log.log("V4BAppModeHelper: isVzImsApiAvailable: SipManager Exists");
                final Method m1 = sipManager.getMethod("getRegisterResponse");

                sipMediaCall = Class.forName(sipMediaCallClazz);
                Log.log("V4BAppModeHelper: isVzImsApiAvailable: SipMediaCall Exists");
                final Method m2 = sipMediaCall.getMethod("getCallId");

                if (m1 != null && m2 != null) {
                    isAvailable = true;
                }
            } catch (Exception e) {
                isAvailable = false;
            }
        }

        Log.log("V4BAppModeHelper: isVzImsApiAvailable=", isAvailable);
        return isAvailable;
    }

    private static AppMode checkIfUserIsV4B(Context context) {

            try {
                // Cleared before the IMS call, so names from an earlier parse never survive; on a
                // later throw the list stays empty or partly filled.
                AppModeHelper.consumerUserNames = new ArrayList();
                SipManager sipManager = SipManager.newInstance(context);
                String response = sipManager.getRegisterResponse();

                Log.log("V4BAppModeHelper: checkIfUserIsV4B: getRegisterResponse: response="
                        , response);

                if (TextUtils.isEmpty(response)) {
                    Log.log("V4BAppModeHelper: checkIfUserIsV4B: getRegisterResponse: response=null");
                    return null;
                }

                SipMessage msg = SipMessage.parse(response);
                if (msg != null && msg.isResponse) {
                    int responseCode = msg.getResponseCode();
                    String cseq = msg.getHeaderValue("CSeq");

                    // Only a 200 response whose CSeq names REGISTER counts, e.g. "1 REGISTER";
                    // anything else falls through to the unknown (null) result rather than OTT.
                    if (responseCode == 200 && cseq != null && cseq.contains("REGISTER")) {
                        String pAssosUri = msg.getHeaderValue("P-Associated-URI");
                        Log.log("V4BAppModeHelper: checkIfUserIsV4B: pAssosUri=", pAssosUri);

                        if (pAssosUri != null) {
                            List<String> uris = SipMessage.safeSplit(pAssosUri, ',');
                            for (String uriStr : uris) {
                                Uri uri = new Uri(uriStr);
                                String displayName = uri.displayName;

                                // Trailing spaces are trimmed and the comparison ignores case, so
                                // "V4B " and "v4b" both select ENHANCED.
                                if (displayName != null && displayName.endsWith(" ")) {
                                    displayName = displayName.trim();
                                }

                                Log.log("V4BAppModeHelper: checkIfUserIsV4B: uri=", uriStr
                                        , ", displayName=", displayName
                                        , ", SIMULATE_NON_V4B_USER=", false);

                                if ("V4B".equalsIgnoreCase(displayName)) {
                                    Log.log("V4BAppModeHelper: checkIfUserIsV4B: user is V4B");
                                    // Returns at the first match, so usernames of URIs after the
                                    // V4B one are not collected.
                                    return AppMode.ENHANCED;
                                }

                                AppModeHelper.consumerUserNames.add(uri.getUsername());
                            }

                            Log.log( "V4BAppModeHelper: checkIfUserIsV4B: user is NOT V4B");
                            // OTT is returned only when the header exists and no URI is V4B; an
                            // absent header leaves the state unknown.
                            return AppMode.OTT;
                        }
                    }
                }
            } catch (Throwable throwable) {
                // Any Throwable, including class-loading errors, ends in the unknown (null)
                // result.
                throwable.printStackTrace();
            }

        Log.log("V4BAppModeHelper: checkIfUserIsV4B: user state is unknown");
        return null;
    }

    /**
     * Saves app mode
     */
    public static void saveAppModeDecision(Context context, AppMode appMode) {
        // A null mode is not written, leaving any previously stored value in place.
        if (appMode != null) {
            String v4bAppMode = appMode == AppMode.OTT ? ottModeValue : enhancedModeValue;
            Log.log("V4BAppModeHelper: saveAppModeDecision: appMode=", v4bAppMode);

            PreferencesController.setPreference(context, "V4B_APP_MODE", v4bAppMode);
        }
    }

    private static AppMode getPastAppModeDecision(Context context) {
        String v4bAppMode = PreferencesController.getPreference(context, "V4B_APP_MODE", null);
        // A stored value that is neither mode string is treated the same as no value, giving null.
        if (!TextUtils.isEmpty(v4bAppMode)) {
            Log.log("V4BAppModeHelper: getPastAppModeDecision: past decision: " ,v4bAppMode);
            if (ottModeValue.equals(v4bAppMode)) {
                return AppMode.OTT;
            } else if (enhancedModeValue.equals(v4bAppMode)) {
                return AppMode.ENHANCED;
            }
        }

        return null;
    }

    private static boolean isDeviceWhiteListed() {
        for (String whiteListedDevice : whiteListedDevices) {
            Log.log("V4BAppModeHelper: isDeviceWhiteListedForEnhance: whiteListedDevice=", whiteListedDevice
                    , ", localDevieId=", Build.DEVICE);
            if (Build.DEVICE.equals(whiteListedDevice)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether number belongs to one of the consumer user names or not
     */
    public static boolean isConsumerNumber(String number) {
        Log.log("V4BAppModeHelper: isConsumerNumber: number=", number);
        // An empty number is rejected here, since every username would otherwise end with "" and
        // match.
        if (TextUtils.isEmpty(number) || consumerUserNames == null || consumerUserNames.size() == 0) {
            return false;
        }
        Iterator iterator = consumerUserNames.iterator();

        String userName;
        // Returns true on the first username ending with the number, e.g. username "12345" matches
        // number "345"; reaching the end of the list returns false.
        do {
            if (!iterator.hasNext()) {
                Log.log("V4BAppModeHelper: isConsumerNumber: false");
                return false;
            }

            userName = (String) iterator.next();
            Log.log("V4BAppModeHelper: isConsumerNumber: userName=", userName);
        } while (!userName.endsWith(number));

        Log.log("V4BAppModeHelper: isConsumerNumber: true");
        return true;
    }

}
