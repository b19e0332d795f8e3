/*
 * Reacts to a calendar event starting or ending. With the turn_silent_mode preference, a busy
 * start saves the ringer mode on the service and switches to vibrate, and the end restores the
 * saved mode. Independently, when presence updates are allowed, busy saves the user's presence
 * status and sets it to 1, and the end restores it; presence is then published and listeners are
 * told that myself changed. The restore steps depend on an earlier busy call having filled the
 * shared service fields.
 */
package com.meldevo.oblafen.buddylist;

import android.content.Context;
import android.media.AudioManager;

import com.meldevo.android.calendar.ContextEventCallback;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.settings.PreferencesController.AUTO_TURN_CALL_OPTION;
import com.meldevo.utils.Log;

import oblafen.OblafenException;
import oblafen.buddylist.Buddy;

class BuddyListServiceImplCalendarBusyCallback implements ContextEventCallback {
    final BuddyListServiceImpl service;

    BuddyListServiceImplCalendarBusyCallback(BuddyListServiceImpl service) {
        this.service = service;
    }

    public void onEventOngoing(boolean isBusy) {
        Log.logMessage("BuddyListServiceVerizon: onEventOngoing: isBusy=", Boolean.valueOf(isBusy));

        AUTO_TURN_CALL_OPTION autoTurnCallSound = PreferencesController.getAutoTurnCallSound(service.oblafenClient.getContext());
        if (autoTurnCallSound != null) {
            switch (autoTurnCallSound) {
                case do_nothing:
                // do_nothing and send_voicemail leave the ringer unchanged in this callback.
                case send_voicemail: {
                    break;
                }

                case turn_silent_mode: {
                    AudioManager audioManager = (AudioManager) service.oblafenClient.getContext().getSystemService(Context.AUDIO_SERVICE);
                    if (isBusy) {
                        // The mode is saved before switching so the not-busy branch can restore
                        // it. Two busy calls in a row would save vibrate as the mode to restore.
                        service.ringerMode = audioManager.getRingerMode();
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    }
                    else {
                        audioManager.setRingerMode(service.ringerMode);
                    }
                    break;
                }
            }
        }

        boolean presenceStatusUpdatable = PreferencesController.isPresenceStatusUpdatable(service.oblafenClient.getContext());
        Log.log("BuddyListServiceVerizon: mcCalendarHelperCallBack: isBusy = ", isBusy);
        if (presenceStatusUpdatable) {
            if (isBusy) {
                service.holdPresenceStatus = service.myself.presenceStatus;
                service.myself.presenceStatus = 1;
            }
            else {
                service.myself.presenceStatus = service.holdPresenceStatus;
            }
            // An exception from publishing or notifying is printed and swallowed; myself keeps its
            // new status either way.
            try {
                service.publishMyPresence();
                service.fireBuddiesChangedEvent(new Buddy[]{service.myself});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
