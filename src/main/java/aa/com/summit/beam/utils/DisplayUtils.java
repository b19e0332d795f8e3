/*
 * Converts dp values to pixels through AvatarUtils.dpToPx, sharing its result.
 */
package aa.com.summit.beam.utils;

import android.content.Context;

/**
 * Display unit conversions.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        return AvatarUtils.dpToPx(context, dp);
    }
}
