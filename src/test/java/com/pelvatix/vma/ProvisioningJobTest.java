package com.pelvatix.vma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aa.com.summit.beam.controllers.MessageController;
import aa.com.summit.beam.home.SettingsManager;

import android.app.Activity;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.DialogFragment;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.pelvatix.bvolte.vzmsgs.sync.provisioning.ProvisionManager;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.v4b.R;
import com.pelvatix.vma.server.MessageStoreServer;
import com.pelvatix.vma.server.ProvisioningServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephony;

/**
 * Behind the licence check, the app made the default SMS app provisions the message store with
 * the provisioning stand-in: the number asked, the PIN that came by SMS typed in (a wrong one is
 * refused first, with an error that the user closes), then the mailbox made, and messages can be
 * sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = ShadowClientLicensing.class)
public class ProvisioningJobTest {

	private static final String NUMBER = "5550100";

	@Test
	public void thePinBySmsProvisionsTheMessageStoreAfterAWrongPinIsRefused() throws Exception {
		MessageStoreServer store = new MessageStoreServer().start();
		ProvisioningServer server = new ProvisioningServer(store).start();
		// PIN provisioning forced, as the service settings screen keeps it: in OTT mode the PIN is
		// asked for only then (else the stack's token is used), and the user types what came by SMS
		RuntimeEnvironment.getApplication().getSharedPreferences("services_preferences", 0).edit()
				.putString("Client.ForceVMAPinProv", "1").commit();
		AppHost host = AppHost.startBehindLicence();
		ApplicationSettings settings = ApplicationSettings.getInstance(host.app);
		settings.put(ProvisionManager.KEY_SERVER_URL, server.getUrl());

		becomeDefaultSmsApp(host);
		submit(host, DialogFragment.TYPE_VMA_PROVISIONING, NUMBER);
		host.until(() -> server.lastSmsTo(NUMBER) != null);
		String pin = server.lastSmsTo(NUMBER).split(":")[1].trim();

		submit(host, DialogFragment.TYPE_VMA_LOGIN, pin.equals("000000") ? "111111" : "000000");
		// refused: the error shows, no login token, nothing provisioned; the user closes the error
		// and no more PIN is asked for
		host.until(() -> dialogOfType(DialogFragment.TYPE_VMA_GENERIC_ERROR) != null);
		assertNull(settings.getDecryptedLoginToken());
		assertFalse(MessageController.canSendMessage(host.app));
		dialogOfType(DialogFragment.TYPE_VMA_GENERIC_ERROR).getView().findViewById(R.id.dialog_ok).performClick();
		host.until(() -> SettingsManager.getInstance().findFragment(ScreenType.DIALOG.name()) == null);

		becomeDefaultSmsApp(host);
		submit(host, DialogFragment.TYPE_VMA_PROVISIONING, NUMBER);
		host.until(() -> !server.lastSmsTo(NUMBER).contains(pin));
		submit(host, DialogFragment.TYPE_VMA_LOGIN, server.lastSmsTo(NUMBER).split(":")[1].trim());

		host.until(() -> MessageController.canSendMessage(host.app));
		assertEquals(NUMBER, settings.getMDN());
		assertEquals("localhost", settings.getImapHost());
		assertEquals(store.getPort(), settings.getImapPort());
		assertTrue(store.hasAccount(NUMBER));
	}

	/**
	 * Starts behind the licence check and provisions the number with the stand-ins, as the job
	 * above does.
	 */
	public static AppHost startProvisioned(MessageStoreServer store, ProvisioningServer server, String number)
			throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("services_preferences", 0).edit()
				.putString("Client.ForceVMAPinProv", "1").commit();
		AppHost host = AppHost.startBehindLicence();
		ApplicationSettings.getInstance(host.app).put(ProvisionManager.KEY_SERVER_URL, server.getUrl());
		becomeDefaultSmsApp(host);
		submit(host, DialogFragment.TYPE_VMA_PROVISIONING, number);
		host.until(() -> server.lastSmsTo(number) != null);
		submit(host, DialogFragment.TYPE_VMA_LOGIN, server.lastSmsTo(number).split(":")[1].trim());
		host.until(() -> MessageController.canSendMessage(host.app));
		return host;
	}

	/** The user accepts the app as the default SMS app when the system asks. */
	static void becomeDefaultSmsApp(AppHost host) throws Exception {
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(host.app.getPackageName());
		Activity home = host.front();
		Intent change = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
		home.startActivityForResult(change, 1122);
		shadowOf(home).receiveResult(change, Activity.RESULT_OK, null);
		host.step();
	}

	/** Types the text into the provisioning dialog of the type once it shows, and submits it. */
	static void submit(AppHost host, int type, String text) throws Exception {
		host.until(() -> dialogOfType(type) != null);
		Fragment dialog = dialogOfType(type);
		((EditText) dialog.getView().findViewById(R.id.prov_edit_text)).setText(text);
		dialog.getView().findViewById(R.id.prov_submit_btn).performClick();
		host.step();
	}

	static Fragment dialogOfType(int type) {
		Fragment dialog = SettingsManager.getInstance().findFragment(ScreenType.DIALOG.name());
		return dialog != null && dialog.isAdded() && dialog.getView() != null && dialog.getArguments() != null
				&& dialog.getArguments().getInt(DialogFragment.EXTRA_TYPE) == type ? dialog : null;
	}
}
