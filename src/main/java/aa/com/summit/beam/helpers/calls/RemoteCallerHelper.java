package aa.com.summit.beam.helpers.calls;

import aa.com.summit.beam.utils.AvatarUtils;

/**
 * Checks on the remote party of a call.
 */
public class RemoteCallerHelper {

    /** The caller can be shown with its actions: it is available and its number is not hidden. */
    public static boolean isMatchingCaller(boolean isAvailable, String phoneNumber) {
        // An unavailable caller never matches, whatever its number.
        return isAvailable && !AvatarUtils.isHiddenNumber(phoneNumber);
    }
}
