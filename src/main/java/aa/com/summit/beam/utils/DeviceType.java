package aa.com.summit.beam.utils;

/**
 * Screen class of the device, as resolved by DeviceTypeResolver: a phone, or a tablet held in
 * landscape or in portrait.
 */
public enum DeviceType {
    /**
     * Any device under 600dp smallest width, in either orientation.
     */
    PHONE,
    TABLET_LAND,
    TABLET_PORTRAIT,
}
