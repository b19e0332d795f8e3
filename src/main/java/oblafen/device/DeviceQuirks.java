package oblafen.device;

import android.os.Build;

import com.meldevo.utils.Log;

public class DeviceQuirks {

    public static String cpModel = "CP5860E";
    public static String galaxyModel = "SGH-I717M";

    /**
     * Exact, case-sensitive match of Build.DEVICE against a fixed list. galaxyModel is compared to
     * the device name, not the model.
     */
    public static boolean isTabletDevice() {
        return "hwm920".equals(Build.DEVICE) || "cayman".equals(Build.DEVICE) || "MS910".equals(Build.DEVICE)
                || "grouper".equals(Build.DEVICE) || galaxyModel.equals(Build.DEVICE) || "msm8974".equals(Build.DEVICE);
    }

    public static boolean isIceCreamOrLater() {
        // API level 14 is Ice Cream Sandwich.
        return Build.VERSION.SDK_INT >= 14;
    }

    public static boolean isLgGeeb() {
        return "geeb".equals(Build.DEVICE) && "lge".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isWenuDevice(){
        // Case-insensitive, unlike most of the device checks here.
        return Build.DEVICE.equalsIgnoreCase("Wenu");
    }

    public static boolean isWenu() {
        return isWenuDevice();
    }

    public static boolean isSamsungDeviceSupported() {
        // The listed devices pass whatever the manufacturer or API level. Any other Samsung device
        // needs API 16 or later.
        return "d2can".equals(Build.DEVICE) || "d2mtr".equals(Build.DEVICE) || "l0".equals(Build.DEVICE)
                || ("samsung".equals(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= 16);
    }

    public static boolean isLegacyFlagDisabled() {
        return false;
    }

    public static boolean isFloOrAcerDevice(){
        // "flo" must match exactly, while Acer matches the manufacturer in any case.
        return Build.DEVICE.equals("flo") || "Acer".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Returns null on every device except flo, so callers must handle null.
     */
    public static String getFloResolution(){
        if (Build.DEVICE.equalsIgnoreCase("flo")){
            return "640x480";
        } else {
            return null;
        }
    }

    public static boolean isForceFrontCamDefault(){
        // Logs on every call.
        Log.debug("Devices: isForceVideoRecorderFrontCamDefault");
        return Build.DEVICE.equalsIgnoreCase("konaltecan")||Build.DEVICE.equalsIgnoreCase("lt01wifi");
    }
}
