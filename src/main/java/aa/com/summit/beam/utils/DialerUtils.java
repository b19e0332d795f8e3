package aa.com.summit.beam.utils;

/**
 * Fixed numbers the dialer treats in a special way.
 */
public class DialerUtils {

    /**
     * These are package-private so ServiceNumbers can hand out the voicemail and park retrieve
     * codes.
     */
    static final String EMERGENCY_NUMBER = "911";
    static final String VOICEMAIL_NUMBER = "*86";
    static final String SERVICE_NUMBER = "611";
    static final String PARK_CODE = "*68";
    static final String PARK_RETRIEVE_CODE = "*88";

    public static String getEmergencyNumber() {
        return EMERGENCY_NUMBER;
    }

    public static String getServiceNumber() {
        return SERVICE_NUMBER;
    }

    // the park code is dialed while a call is active to park it
    public static String getParkAddress() {
        return PARK_CODE;
    }
}
