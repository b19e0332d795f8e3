/*
 * Drives the settings drawer through three sound menus: the ringtone and music on hold under the
 * call settings, and the voicemail notification sound under call features and voice mail. Each
 * menu goes through the same helper, which taps "Default" and then "Custom". The custom pick is
 * answered with a faked media-store result, and the helper checks the stored label and which row's
 * check image is visible. After each helper run, the test checks either the separately stored
 * custom URI or the app's own sound lookup.
 */
package com.meldevo.beam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.meldevo.portal.controllers.SoundEffectController;
import com.pelvatix.v4b.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Ringtone, music on hold and voicemail notification sound, chosen from the settings drawer behind
 * the licence check: "Default" and a sound picked from the media store are stored, the chosen row
 * is checked, and the app's own sound lookups follow the choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = ShadowClientLicensing.class)
public class SoundsJobTest {

	/**
	 * Set only when the test opens the drawer; every helper below reads its home activity, so a
	 * helper called before that throws a NullPointerException.
	 */
	private SettingsDrawer drawer;

	/**
	 * Resolves labels through the drawer's activity, so taps and assertions use the same text the
	 * menus show.
	 */
	private String text(int id) {
		return drawer.home.getString(id);
	}

	/**
	 * A key never written reads back as null, so an assertion against a label fails rather than
	 * matching a default.
	 */
	private String stored(String key) {
		return PreferencesController.getPreference(drawer.home, key, null);
	}

	/**
	 * A row counts as chosen only when its check image is VISIBLE; INVISIBLE and GONE both read as
	 * unchecked.
	 */
	private boolean checked(String menu, String row) throws Exception {
		return drawer.row(menu, row).findViewById(R.id.setting_image).getVisibility() == View.VISIBLE;
	}

	/**
	 * Taps "Default", then "Custom" and picks the sound from the media store's audio.
	 */
	private void chooseDefaultThenPick(String menu, String key, Uri sound) throws Exception {
		drawer.tap(menu, text(R.string.settings_default));
		// Lets the host run one step so the tap's effect is in place before the stored value and
		// the check mark are read.
		drawer.host.step();
		assertEquals(text(R.string.settings_default), stored(key));
		assertEquals(true, checked(menu, text(R.string.settings_default)));

		drawer.tap(menu, text(R.string.settings_custom));
		// Robolectric records activities started from the drawer's activity; null here means
		// tapping "Custom" launched nothing.
		Intent pick = shadowOf(drawer.home).getNextStartedActivity();
		assertNotNull(pick);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// Hands RESULT_OK with the sound URI back against the same pick intent, so the result is
		// matched to the request that was recorded.
		shadowOf(drawer.home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(sound));
		drawer.host.step();
		assertEquals(text(R.string.settings_custom), stored(key));
		assertEquals(true, checked(menu, text(R.string.settings_custom)));
		// Choosing "Custom" must also clear the "Default" check, so only one row is checked at a
		// time.
		assertEquals(false, checked(menu, text(R.string.settings_default)));
	}

	@Test
	public void soundsAreSetToDefaultAndToAPickedSoundAndStored() throws Exception {
		drawer = SettingsDrawer.open(AppHost.startBehindLicence());
		drawer.click(R.id.app_settings);
		drawer.tap(text(R.string.dialog_settings), text(R.string.settings_call_title));

		drawer.tap(text(R.string.settings_call_title), text(R.string.settings_ringtone));
		Uri ringtone = Uri.parse("content://media/external/audio/media/7");
		// The ringtone menu stores its label under this key, while the picked URI goes under a
		// separate key, checked next.
		chooseDefaultThenPick(text(R.string.settings_ringtone), "settings_ringtone", ringtone);
		assertEquals(ringtone.toString(), stored("SETTINGS_CUSTOM_RINGTONE_URI"));
		assertEquals(ringtone, SoundEffectController.getRingtoneUri(drawer.home, null));
		// Backing out returns to the call settings menu, where the music on hold row is tapped
		// next.
		drawer.back(text(R.string.settings_ringtone));

		drawer.tap(text(R.string.settings_call_title), text(R.string.settings_music_on_hold));
		Uri holdMusic = Uri.parse("content://media/external/audio/media/8");
		chooseDefaultThenPick(text(R.string.settings_music_on_hold), "settings_music_on_hold", holdMusic);
		assertEquals(holdMusic.toString(), stored("SETTINGS_CUSTOM_MUSIC_ON_HOLD_URI"));
		drawer.back(text(R.string.settings_music_on_hold));
		drawer.back(text(R.string.settings_call_title));

		drawer.tap(text(R.string.dialog_settings), text(R.string.settings_call_features_title));
		drawer.tap(text(R.string.settings_call_features_title), text(R.string.settings_voice_mail_title));
		drawer.tap(text(R.string.settings_voice_mail_title), text(R.string.settings_voicemail_notification_sound));
		// Before any choice, the voicemail lookup gives the platform's default notification sound.
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), SoundEffectController.getVoiceMailUri(drawer.home));
		Uri voicemailSound = Uri.parse("content://media/external/audio/media/9");
		chooseDefaultThenPick(text(R.string.settings_voicemail_notification_sound), "settings_voice_mail_notification_sound", voicemailSound);
		assertEquals(voicemailSound, SoundEffectController.getVoiceMailUri(drawer.home));
	}
}
