package com.pelvatix.vma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aa.com.summit.beam.controllers.MessageController;
import aa.com.summit.beam.home.SettingsManager;

import android.app.Activity;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.DialogFragment;
import com.meldevo.beam.views.HomeActivity;
import com.meldevo.beam.views.MessageFragment;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.oblafen.service.listeners.ClientSession;
import com.pelvatix.bvolte.vzmsgs.sync.provisioning.ProvisionManager;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.v4b.R;
import com.pelvatix.vma.server.MessageStoreServer;
import com.pelvatix.vma.server.ProvisioningServer;

import oblafen.contacts.model.PhoneContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Behind the licence check, the app made the default SMS app through a conversation's banner
 * provisions the message store with the provisioning stand-in: the number asked (its digits
 * shown), the PIN that came by SMS typed in (a wrong one is refused first, with an error that the
 * user closes; the next sign-in asks again), then the mailbox made, and messages can be sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = ShadowClientLicensing.class)
public class ProvisioningJobTest {

	/**
	 * The same number is submitted, receives the PIN SMS, and is expected back as the MDN and as
	 * the mailbox account.
	 */
	private static final String NUMBER = "5550100";

	@Test
	public void thePinBySmsProvisionsTheMessageStoreAfterAWrongPinIsRefused() throws Exception {
		MessageStoreServer store = new MessageStoreServer().start();
		// The provisioning server is handed the message store, where it creates the account
		// checked at the end.
		ProvisioningServer server = new ProvisioningServer(store).start();
		// PIN provisioning forced, as the service settings screen keeps it: in OTT mode the PIN is
		// asked for only then (else the stack's token is used), and the user types what came by SMS
		RuntimeEnvironment.getApplication().getSharedPreferences("services_preferences", 0).edit()
				.putString("Client.ForceVMAPinProv", "1").commit();
		AppHost host = AppHost.startBehindLicence();
		ApplicationSettings settings = ApplicationSettings.getInstance(host.app);
		// The server URL must be set before becoming the default SMS app, because that step leads
		// to the provisioning dialog.
		settings.put(ProvisionManager.KEY_SERVER_URL, server.getUrl());

		becomeDefaultSmsApp(host);
		// the number dialog asks for the number and shows the digits typed
		host.until(() -> dialogOfType(DialogFragment.TYPE_VMA_PROVISIONING) != null);
		View numberDialog = dialogOfType(DialogFragment.TYPE_VMA_PROVISIONING).getView();
		assertEquals(host.app.getString(R.string.enter_primary_mdn),
				((TextView) numberDialog.findViewById(R.id.dialog_description)).getText().toString());
		assertEquals(InputType.TYPE_CLASS_PHONE, ((EditText) numberDialog.findViewById(R.id.prov_edit_text)).getInputType());
		submit(host, DialogFragment.TYPE_VMA_PROVISIONING, NUMBER);
		host.until(() -> server.lastSmsTo(NUMBER) != null);
		// The PIN is the text after the first colon of the SMS, trimmed.
		String pin = server.lastSmsTo(NUMBER).split(":")[1].trim();

		// A PIN certain to be wrong: if the real one is 000000, 111111 is sent instead.
		submit(host, DialogFragment.TYPE_VMA_LOGIN, pin.equals("000000") ? "111111" : "000000");
		// refused: the error shows, no login token, nothing provisioned; the user closes the error
		// and no more PIN is asked for
		host.until(() -> dialogOfType(DialogFragment.TYPE_VMA_GENERIC_ERROR) != null);
		assertNull(settings.getDecryptedLoginToken());
		assertFalse(MessageController.canSendMessage(host.app));
		dialogOfType(DialogFragment.TYPE_VMA_GENERIC_ERROR).getView().findViewById(R.id.dialog_ok).performClick();
		// Wait until no dialog is showing, so the next prompt is a new dialog and not the closed
		// error.
		host.until(() -> SettingsManager.getInstance().findFragment(ScreenType.DIALOG.name()) == null);

		// at the next sign-in (the stack's callback) the app asks for the number again
		ReflectionHelpers.callInstanceMethod(ClientSession.getClient(), "onClientStateChange",
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 256));
		submit(host, DialogFragment.TYPE_VMA_PROVISIONING, NUMBER);
		// Wait for a new SMS that no longer contains the first PIN, so the second PIN is read and
		// not the stale one.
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
		// The same steps as the job above, without the wrong-PIN detour.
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

	/**
	 * In a conversation the user taps the banner that the app is not the default SMS app, and OK
	 * in its dialog; the system's part: the app's request to become the default is accepted.
	 */
	static void becomeDefaultSmsApp(AppHost host) throws Exception {
		PhoneContact contact = new PhoneContact();
		// A number other than the one provisioned, used only to open a one-to-one conversation
		// where the banner shows.
		contact.normalizedNumber = "5550199";
		contact.unformattedNumber = contact.normalizedNumber;
		Activity home = host.open(HomeActivity.createConversationIntent(host.app,
				MessageFragment.createOneToOneBundle(contact, ""), false));
		host.until(() -> notDefaultBanner() != null);
		notDefaultBanner().performClick();
		host.until(() -> dialogOfType(DialogFragment.TYPE_MESSAGING_DISABLED) != null);
		dialogOfType(DialogFragment.TYPE_MESSAGING_DISABLED).getView().findViewById(R.id.dialog_ok).performClick();
		host.until(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.intent.getAction());
		// Set the default package before delivering the result, so the app sees itself as default
		// when it handles RESULT_OK.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(request.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
		host.step();
	}

	/** The conversation's banner that the app is not the default SMS app, while it shows. */
	private static View notDefaultBanner() {
		Fragment conversation = SettingsManager.getInstance().findFragment(ScreenType.MESSAGE.name());
		// Returns null while the conversation or its view is not there yet, so host.until can keep
		// polling.
		View banner = conversation == null || conversation.getView() == null ? null
				: conversation.getView().findViewById(R.id.messaging_not_default_alert_banner);
		return banner != null && banner.getVisibility() == View.VISIBLE ? banner : null;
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
		// All dialogs share the DIALOG tag, so the type stored in the arguments tells them apart.
		// A dialog that is not added yet, or has no view, does not count.
		return dialog != null && dialog.isAdded() && dialog.getView() != null && dialog.getArguments() != null
				&& dialog.getArguments().getInt(DialogFragment.EXTRA_TYPE) == type ? dialog : null;
	}
}
