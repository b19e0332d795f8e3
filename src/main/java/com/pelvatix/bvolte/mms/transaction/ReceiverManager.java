package com.pelvatix.bvolte.mms.transaction;

import android.content.Context;
import android.content.IntentFilter;

import com.shared.util.log.core.Logger;
import com.pelvatix.VMASDK;

/**
 * Before Android 4.4 no app is the default SMS app: the app registers its SMS receiver at the
 * highest priority, so it sees incoming SMS first.
 */
public class ReceiverManager {
    /**
     * Set once by registerPriorityReceivers and never cleared, so the receiver stays registered
     * for the life of the process.
     */
    private static PrivilegedSmsReceiver smsReceiver;

    public static synchronized void registerPriorityReceivers() {
        // Registers at most once; later calls keep the first receiver.
        if (smsReceiver != null) {
            return;
        }
        Context context = VMASDK.getApplicationContext();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // 1000 - 1 = 999, one below SYSTEM_HIGH_PRIORITY, so it comes ahead of receivers at lower
        // priorities.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        smsReceiver = new PrivilegedSmsReceiver();
        context.registerReceiver(smsReceiver, filter, Context.RECEIVER_EXPORTED);
        Logger.debug(ReceiverManager.class, "registerPriorityReceivers: SMS receiver registered");
    }
}
