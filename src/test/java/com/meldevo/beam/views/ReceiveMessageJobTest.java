package com.meldevo.beam.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.Source;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.impl.VMAStoreJavaMailImpl;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.vma.ProvisioningJobTest;
import com.pelvatix.vma.server.MessageStoreServer;
import com.pelvatix.vma.server.ProvisioningServer;

import java.util.ArrayList;
import java.util.List;

import oblafen.contacts.model.PhoneContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Behind the licence check, with the message store provisioned, a text that another number's
 * login sends into the store stand-in comes in through the sync: it is stored as received from
 * that number and notified, the conversation with that number shows it, and a second one shows in
 * the open conversation as it comes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = ShadowClientLicensing.class)
public class ReceiveMessageJobTest {

	private static final String OWN = "5550100";
	private static final String OTHER = "5550102";

	@Test
	public void aMessageSentIntoTheStoreArrivesThroughTheSync() throws Exception {
		MessageStoreServer store = new MessageStoreServer().start();
		AppHost host = ProvisioningJobTest.startProvisioned(store, new ProvisioningServer(store).start(), OWN);
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		store.addAccount(OTHER, "other-token");

		sendFromOther(host, store, "are you there?");
		host.until(() -> !received("are you there?").isEmpty());
		assertEquals(OTHER, received("are you there?").get(0).from);
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		host.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

		PhoneContact contact = new PhoneContact();
		contact.normalizedNumber = OTHER;
		contact.unformattedNumber = OTHER;
		host.open(HomeActivity.createConversationIntent(host.app, MessageFragment.createOneToOneBundle(contact, ""), false));
		host.until(() -> SendMessageJobTest.shown().contains("MESSAGE are you there?"));
		sendFromOther(host, store, "still there?");
		host.until(() -> SendMessageJobTest.shown().contains("MESSAGE still there?"));
		// stored once: a save that fails is tried again and stores it again
		assertEquals(1, received("are you there?").size());
	}

	/** Once the app's sync waits for changes, the other number's login sends the text to this one. */
	private static void sendFromOther(AppHost host, MessageStoreServer store, String text) throws Exception {
		host.until(() -> store.isIdling(OWN));
		VMAStoreJavaMailImpl other = new VMAStoreJavaMailImpl(host.app, "localhost", store.getPort(), false, OTHER,
				OTHER + "_SEND-ONLY", "other-token", false, "C20");
		other.login();
		VMAMessage message = new VMAMessage();
		message.setMessageId("m-" + System.nanoTime());
		ArrayList<String> to = new ArrayList<String>();
		to.add(OWN);
		message.setToAddrs(to);
		message.setMessageText(text);
		message.setMessageType(VMAMessage.TYPE_SMS);
		// as the app's own append sets it
		message.setMessageSource(Source.IMAP);
		other.sendSMS(message);
		other.signout();
	}

	/** The received messages with the text in the SMS/MMS store. */
	private static List<MessageItem> received(String text) {
		List<MessageItem> received = new ArrayList<MessageItem>();
		for (Object item : ApplicationSettings.getInstance().getMessageStore().getMessages(0, null, null, 0, 0, 10)) {
			if (text.equals(((MessageItem) item).body) && !((MessageItem) item).isOutbound()) {
				received.add((MessageItem) item);
			}
		}
		return received;
	}
}
