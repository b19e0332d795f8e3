package com.pelvatix.bvolte.mms.transaction;

/**
 * The SMS receiver of the default SMS app (SMS_DELIVER), from Android 4.4 on.
 */
public class KitKatPrivilegedSmsReceiver extends PrivilegedSmsReceiver {
}
