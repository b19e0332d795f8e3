package com.pelvatix.bvolte.vzmsgs.drivemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Drive mode reading messages aloud: a start that brings no text must not cut off what is still to
 * be spoken.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakServiceTest {

    private static Intent text(String s) {
        return new Intent().putExtra(Intent.EXTRA_TEXT, s);
    }

    @Test
    public void startWithoutTextWaitsForPendingSpeech() {
        // before the engine is ready: the text waits, an empty start comes, then the engine is up
        SpeakService service = Robolectric.buildService(SpeakService.class).create().get();
        ShadowService shadow = shadowOf(service);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        service.onStartCommand(text("see you at six"), 0, 1);
        // An empty start with the later start id 2.
        service.onStartCommand(new Intent(), 0, 2);
        // The empty start must not stop the service while text is still waiting.
        assertFalse(shadow.isStoppedBySelf());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("see you at six", tts.getLastSpokenText());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadow.isStoppedBySelf());
        // The stop uses the last start id, so no start still in flight is dropped.
        assertEquals(2, shadow.getStopSelfId());

        // engine ready and speaking: the empty start queues behind the speech and stops after it
        service = Robolectric.buildService(SpeakService.class).create().get();
        shadow = shadowOf(service);
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // This time the engine is ready before any text arrives.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        service.onStartCommand(text("running late"), 0, 1);
        service.onStartCommand(new Intent(), 0, 2);
        assertFalse(shadow.isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling is not enough, because the stop waits for the queued silence to finish.
        assertFalse(shadow.isStoppedBySelf());
        // the engine reports the queued silence done
        tts.getUtteranceProgressListener().onDone("2");
        assertTrue(shadow.isStoppedBySelf());
        assertEquals(2, shadow.getStopSelfId());
    }
}
