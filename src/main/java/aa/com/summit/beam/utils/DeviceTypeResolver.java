package aa.com.summit.beam.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Works out the device type from the screen configuration: a smallest width of 600dp or more is
 * a tablet, whose type follows the current orientation.
 */
public class DeviceTypeResolver {

    /**
     * The configuration is read at call time, so a tablet gives a different type after it is
     * rotated.
     */
    public static DeviceType getDeviceType(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // smallestScreenWidthDp does not change with rotation, so a phone stays PHONE in landscape
        // too.
        if (config.smallestScreenWidthDp < 600) {
            return DeviceType.PHONE;
        }
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE ? DeviceType.TABLET_LAND
                : DeviceType.TABLET_PORTRAIT;
    }

    // phones are kept in portrait; tablets follow the sensor
    public static void apply(Activity activity, DeviceType deviceType) {
        if (deviceType == DeviceType.PHONE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Unlike apply, this leaves a tablet's requested orientation as it was.
     */
    public static void forcePortraitOnPhone(Activity activity, DeviceType deviceType) {
        if (deviceType == DeviceType.PHONE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    // while a video call screen is shown the orientation follows the sensor on every device
    public static void attach(Activity activity) {
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Puts back the orientation rule of the current device type, which attach had replaced with
     * the sensor.
     */
    public static void detach(Activity activity) {
        if (activity != null) {
            apply(activity, getDeviceType(activity));
        }
    }
}
