package aa.com.summit.beam.utils;

/**
 * Service numbers reached from the profile settings drawer.
 */
public class ServiceNumbers {

    /**
     * Reads the DialerUtils constants, so both classes always give one value.
     */
    public static String getVoiceMailNumber() {
        return DialerUtils.VOICEMAIL_NUMBER;
    }

    public static String getParkedCallNumber() {
        return DialerUtils.PARK_RETRIEVE_CODE;
    }
}
