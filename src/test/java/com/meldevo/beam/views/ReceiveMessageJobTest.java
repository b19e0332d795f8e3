package com.meldevo.beam.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aa.com.summit.beam.controllers.MessageHistoryController;
import aa.com.summit.beam.controllers.NotificationBarController;
import aa.com.summit.beam.home.SettingsManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.Source;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAAttachment;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.impl.VMAStoreJavaMailImpl;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.vma.ProvisioningJobTest;
import com.pelvatix.vma.server.MessageStoreServer;
import com.pelvatix.vma.server.ProvisioningServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import oblafen.contacts.model.PhoneContact;
import oblafen.model.ConversationGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Behind the licence check, signed in to a mailbox that already holds a text that another
 * number's login sent into the store stand-in, the text comes in through the sync: it is stored
 * as received from that number and notified, the conversation with that number shows it, and in
 * the open conversation a second one, a picture and two texts of one second show as they come, in
 * the order sent, also when the conversation is opened again. Opened, the conversation is read:
 * back on the message list it has no unread count and no notification, and the next text
 * notifies as one new message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = ShadowClientLicensing.class)
public class ReceiveMessageJobTest {

	private static final String OWN = "5550100";
	private static final String OTHER = "5550102";

	@Test
	public void aMessageSentIntoTheStoreArrivesThroughTheSync() throws Exception {
		MessageStoreServer store = new MessageStoreServer().start();
		// the number's mailbox is there already (the provisioning stand-in answers 9010) with a text
		store.addAccount(OWN, "old-token");
		store.addAccount(OTHER, "other-token");
		// Sent with no host, so there is no wait for the sync: the text is in the mailbox before
		// the app signs in.
		sendFromOther(null, store, null, "are you there?");
		AppHost host = ProvisioningJobTest.startProvisioned(store, new ProvisioningServer(store).start(), OWN);
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		host.until(() -> !received("are you there?").isEmpty());
		// Stored as received from the other number, not from this one.
		assertEquals(OTHER, received("are you there?").get(0).from);
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		host.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

		PhoneContact contact = new PhoneContact();
		contact.normalizedNumber = OTHER;
		contact.unformattedNumber = OTHER;
		// Both number forms are the other number, so the conversation opened is the one with that
		// number.
		host.open(HomeActivity.createConversationIntent(host.app, MessageFragment.createOneToOneBundle(contact, ""), false));
		host.until(() -> SendMessageJobTest.shown().contains("MESSAGE are you there?"));
		sendFromOther(host, store, null, "still there?");
		host.until(() -> SendMessageJobTest.shown().contains("MESSAGE still there?"));
		File picture = new File(host.app.getCacheDir(), "picture.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
		out.close();
		sendFromOther(host, store, picture, "look");
		host.until(() -> SendMessageJobTest.shown().contains("IMAGE look"));
		// two texts stored with one time, both shown
		sendFromOther(host, store, null, "one", "two");
		host.until(() -> SendMessageJobTest.shown().contains("MESSAGE two"));
		// Equal times come from one send call inside one second, so the order checks below cannot
		// rest on the time and must come from the order sent.
		assertEquals(received("one").get(0).time, received("two").get(0).time);
		List<String> shown = SendMessageJobTest.shown();
		assertTrue(shown.toString(), shown.contains("MESSAGE one") && shown.indexOf("MESSAGE one") < shown.indexOf("MESSAGE two"));
		// opened again, the conversation loads them from the store in the same order
		host.open(HomeActivity.createConversationIntent(host.app, MessageFragment.createOneToOneBundle(contact, ""), false));
		host.until(() -> SendMessageJobTest.shown().contains("MESSAGE two"));
		List<String> reopened = SendMessageJobTest.shown();
		assertTrue(reopened.toString(), reopened.indexOf("MESSAGE one") < reopened.indexOf("MESSAGE two"));
		// stored once: a save that fails is tried again and stores it again
		assertEquals(1, received("are you there?").size());
		// read once opened: the message list shows no unread count and the notification is gone
		long thread = received("are you there?").get(0).threadId;
		// Back as a full key press, down then up.
		host.front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// All three are awaited so the unread count is read from a finished load of the list, with
		// the conversation closed.
		host.until(() -> SettingsManager.getInstance().findFragment(ScreenType.MESSAGE.name()) == null
				&& !MessageHistoryController.getInstance().isLoading() && row(thread) != null);
		// A count of 0 means the opened conversation left nothing unread.
		assertEquals(0, row(thread).count);
		host.until(() -> shadowOf(notifications).getNotification(NotificationBarController.NEW_MESSAGE_NOTIFICATION_ID) == null);
		// the next text, with the user on the list, notifies as one new message
		sendFromOther(host, store, null, "back again");
		// The same notification id is posted again for the next text.
		host.until(() -> shadowOf(notifications).getNotification(NotificationBarController.NEW_MESSAGE_NOTIFICATION_ID) != null);
		assertEquals("back again", shadowOf(notifications).getNotification(NotificationBarController.NEW_MESSAGE_NOTIFICATION_ID)
				.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** The message list's row of the thread, if it shows one. */
	private static ConversationGroup row(long thread) {
		for (Object row : MessageHistoryController.getInstance().getItems()) {
			if (((ConversationGroup) row).threadId == thread) {
				return (ConversationGroup) row;
			}
		}
		return null;
	}

	/**
	 * Once the app's sync waits for changes (when a host is given), the other number's login sends
	 * the texts to this one, within one second (the times of the store have whole seconds), each
	 * with the picture if any.
	 */
	private static void sendFromOther(AppHost host, MessageStoreServer store, File picture, String... texts)
			throws Exception {
		if (host != null) {
			// Sending before the app waits for changes could land the texts outside the path being
			// tested.
			host.until(() -> store.isIdling(OWN));
		}
		VMAStoreJavaMailImpl other = new VMAStoreJavaMailImpl(RuntimeEnvironment.getApplication(), "localhost", store.getPort(), false, OTHER,
				OTHER + "_SEND-ONLY", "other-token", false, "C20");
		other.login();
		// Sleeps to the start of the next whole second, so every text of one call goes out within
		// that second and, with the store's whole-second times, texts sent together share one
		// time. At 12.300 s it sleeps 700 ms to 13.000; exactly on a second it sleeps a full 1000
		// ms.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
		for (String text : texts) {
			VMAMessage message = new VMAMessage();
			// The nano time keeps ids distinct, also between texts of one call.
			message.setMessageId("m-" + System.nanoTime());
			ArrayList<String> to = new ArrayList<String>();
			to.add(OWN);
			message.setToAddrs(to);
			message.setMessageText(text);
			message.setMessageType(picture == null ? VMAMessage.TYPE_SMS : VMAMessage.TYPE_MMS);
			// as the app's own append sets it
			message.setMessageSource(Source.IMAP);
			if (picture == null) {
				other.sendSMS(message);
			} else {
				ArrayList<VMAAttachment> parts = new ArrayList<VMAAttachment>();
				parts.add(new VMAAttachment("image/jpeg", picture.getName(), "<picture>", Uri.fromFile(picture)));
				message.setAttachments(parts);
				other.sendMMS(message);
			}
		}
		// Each call signs in and out on its own, so no login is kept between sends.
		other.signout();
	}

	/** The received messages with the text in the SMS/MMS store. */
	private static List<MessageItem> received(String text) {
		List<MessageItem> received = new ArrayList<MessageItem>();
		for (Object item : ApplicationSettings.getInstance().getMessageStore().getMessages(0, null, null, 0, 0, 10)) {
			// Outbound items are left out, so only received messages count.
			if (text.equals(((MessageItem) item).body) && !((MessageItem) item).isOutbound()) {
				received.add((MessageItem) item);
			}
		}
		return received;
	}
}
