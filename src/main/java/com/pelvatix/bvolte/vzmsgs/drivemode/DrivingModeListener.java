package com.pelvatix.bvolte.vzmsgs.drivemode;

/**
 * Hears the changes of driving mode and of its auto reply, on the main thread.
 */
public interface DrivingModeListener {
    /**
     * Calls come on the main thread, so implementations must not block.
     */
    void onDriveAutoReplyMessageChanged(String message);

    void onDriveReplySettingChanged(boolean enabled);

    void onManageDrivingMode();

    void enableConvDrivingMode();

    void disableBluetoothDM();
}
