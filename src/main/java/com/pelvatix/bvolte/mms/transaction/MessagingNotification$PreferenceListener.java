/*
 * Copies each changed messaging preference into the matching notification field or setter. Keys it
 * does not know are ignored. Boolean settings use their default when the preference is missing:
 * notifications default to on, and popups, the lock-screen popup, the on-call setting and the
 * delivery toast default to off.
 */
package com.pelvatix.bvolte.mms.transaction;

import android.content.SharedPreferences;

/**
 * Keeps the notification settings in step with the preferences.
 */
class MessagingNotification$PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final MessagingNotification notification;

    MessagingNotification$PreferenceListener(MessagingNotification notification) {
        this.notification = notification;
    }

    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // A switch on a null String would throw, and a null key names no single setting.
        if (key == null) {
            return;
        }
        switch (key) {
            case "pref_key_enable_notifications":
                // Notifications are enabled unless the preference has been turned off.
                notification.notificationsEnabled = prefs.getBoolean(key, true);
                break;
            case "pref_key_enable_popup":
                notification.popupEnabled = prefs.getBoolean(key, false);
                break;
            case "pref_key_lock_screen":
                notification.showPopupOverLock = prefs.getBoolean(key, false);
                break;
            case "pref_key_notifications_during_phone_call":
                notification.disableIfOnCall = prefs.getBoolean(key, false);
                break;
            case "pref_key_repeatTimes":
                // String preferences go to setters that parse them; null is passed when the value
                // is missing.
                notification.setRepeatTimes(prefs.getString(key, null));
                break;
            case "pref_key_vibrateWhen":
                notification.setVibrateWhen(prefs.getString(key, null));
                break;
            case "pref_key_ringtone":
                notification.setRingtoneUri(prefs.getString(key, null));
                break;
            case "pref_key_led_colour":
                notification.setLedColor(prefs.getString(key, null));
                break;
            // The delivery-status toast stays off unless it is enabled.
            case "pref_key_delivery_status_toast":
                notification.showDeliveryToast = prefs.getBoolean(key, false);
                break;
            default:
                break;
        }
    }
}
