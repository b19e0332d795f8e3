package oblafen.device;

import android.bluetooth.BluetoothAdapter;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.audiofx.AcousticEchoCanceler;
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
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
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
                || ("samsung".equals(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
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
        Log.logMessage("Devices: isForceVideoRecorderFrontCamDefault");
        return Build.DEVICE.equalsIgnoreCase("konaltecan")||Build.DEVICE.equalsIgnoreCase("lt01wifi");
    }

    public static boolean isSingleCameraDevice() {
        return Camera.getNumberOfCameras() < 2;
    }

    public static boolean isBluetoothSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isHardwareAECSupported() {
        return AcousticEchoCanceler.isAvailable();
    }

    /**
     * Whether the GL video out clears its background on every frame in cropped fullscreen mode.
     * Clearing is always safe, so every device clears.
     */
    public static boolean shouldClearScreen() {
        return true;
    }

    /**
     * No video out of the app renders to a hardware surface (video out type 3), so none is used.
     */
    public static boolean isHwSurfaceEnabled() {
        return false;
    }

    /**
     * True when the device has an H.264 decoder.
     */
    public static boolean isVideoDecoderSupported() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                for (String type : info.getSupportedTypes()) {
                    if ("video/avc".equalsIgnoreCase(type)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /*
     * The quirks the video-in surface asks about. No device listed in this class is known to have
     * them, so every device takes the normal path.
     */

    /** A surface overlay keeps the camera preview above the video out without z-ordering. */
    public static boolean hasSurfaceOverlay() {
        return false;
    }

    /** The camera surface must be detached on a scheduler thread. */
    public static boolean needsThreadDetach() {
        return false;
    }

    /** The camera must be detached at once when its surface is destroyed. */
    public static boolean detachImmediately() {
        return false;
    }
}
