/*
 * Texts that arrive before the engine has initialised wait in pending, and onInit speaks them in
 * order once it reports success. Each utterance takes its start id as its utterance id. onDone
 * stops the service only when the finished utterance carries the latest start id, and stopSelf(id)
 * keeps the service running if a newer start has come in. The flag ready and the list pending are
 * read and changed only under pending's lock, which is shared by onStartCommand and onInit.
 */
package com.pelvatix.bvolte.vzmsgs.drivemode;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.shared.util.log.core.Logger;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads messages aloud while driving: each start speaks the intent's text (Intent.EXTRA_TEXT)
 * through the text-to-speech engine, in turn; the service stops when all is spoken.
 */
public class SpeakService extends Service implements TextToSpeech.OnInitListener {
    private TextToSpeech tts;
    /**
     * This is set once, when onInit succeeds; until then texts go to pending instead of to the
     * engine.
     */
    private boolean ready;
    private final ArrayList<String> pending = new ArrayList<String>();
    /**
     * This holds the most recent start id; only the utterance that carries it may stop the
     * service.
     */
    private int lastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        tts = new TextToSpeech(this, this);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // For example, after starts 1, 2 and 3, the done events for "1" and "2" are
                // ignored and "3" stops the service. If start 4 arrives before "3" finishes,
                // lastStartId becomes 4, so the service waits for "4".
                if (Integer.toString(lastStartId).equals(utteranceId)) {
                    stopSelf(lastStartId);
                }
            }

            @Override
            public void onError(String utteranceId) {
                Logger.debug(SpeakService.class, "speak error: " + utteranceId);
                // An error counts as done, so a failed last utterance still stops the service.
                onDone(utteranceId);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        String text = intent == null ? null : intent.getStringExtra(Intent.EXTRA_TEXT);
        if (text == null || text.length() == 0) {
            Logger.debug(getClass(), "onStartCommand: nothing to speak");
            synchronized (pending) {
                if (ready) {
                    // A silent utterance with this start id is queued after the earlier speech, so
                    // the service stops once that speech ends instead of cutting it off.
                    tts.playSilentUtterance(0, TextToSpeech.QUEUE_ADD, Integer.toString(startId));
                    return START_NOT_STICKY;
                }
                // If texts are still waiting, onInit will speak the last of them with lastStartId,
                // which is now this start id, and that utterance stops the service.
                if (!pending.isEmpty()) {
                    return START_NOT_STICKY;
                }
            }
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        synchronized (pending) {
            // The check and the add happen under the lock that onInit holds while draining, so a
            // text can never be added after the list has been emptied.
            if (!ready) {
                pending.add(text);
                return START_NOT_STICKY;
            }
        }
        speak(text, startId);
        return START_NOT_STICKY;
    }

    private void speak(String text, int id) {
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, Integer.toString(id));
    }

    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            Logger.debug(getClass(), "onInit: no text-to-speech engine, status " + status);
            // stopSelf() without an id stops the service whatever starts followed, and any pending
            // texts are dropped.
            stopSelf();
            return;
        }
        tts.setLanguage(Locale.getDefault());
        synchronized (pending) {
            ready = true;
            for (int i = 0; i < pending.size(); i++) {
                // Only the last pending text gets lastStartId; the others get -1, which no onDone
                // matches. For example, with pending [a, b] and lastStartId 5, a is spoken as "-1"
                // and b as "5".
                speak(pending.get(i), i == pending.size() - 1 ? lastStartId : -1);
            }
            pending.clear();
        }
    }

    @Override
    public void onDestroy() {
        // Shutting down releases the engine and drops any speech still queued.
        tts.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, not bound.
        return null;
    }
}
