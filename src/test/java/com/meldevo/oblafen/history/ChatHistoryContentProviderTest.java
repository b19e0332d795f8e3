/*
 * Each test registers fresh history and preference providers. It then either starts a real
 * HistoryServiceImpl behind proxy client objects or writes rows directly with HistoryHandler.
 * Received messages enter through the IM listener the service registers, which startService
 * captures in incoming, so incoming is usable only after startService. Results are read back
 * through the service, or through provider URIs queried with the owner as the only selection
 * argument.
 */
package com.meldevo.oblafen.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.settings.UserPreferencesProvider;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.OblafenClient;
import oblafen.history.ChatHistoryContract;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.history.HistoryListener;
import oblafen.im.IMListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The history service writes chat entries into ChatHistoryContentProvider and the UI reads them
 * back through the provider's paths, both through HistoryHandler as the program does.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryContentProviderTest {

	private static final String ME = "sip:me@ims.example.net";
	private static final String BOB = "sip:bob@ims.example.net";
	/**
	 * A tel URI, so both sip and tel addresses are stored and matched.
	 */
	private static final String ALICE = "tel:+15551234567";

	private ContentResolver resolver;
	/**
	 * Set only when the service calls addInstantMessageListener; null until startService has run.
	 */
	private IMListener incoming;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(ChatHistoryContentProvider.class, "oblafen.history.content");
		Robolectric.setupContentProvider(UserPreferencesProvider.class, "oblafen.preferences.content");
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** The history service as the client starts it; its IM listener is kept in incoming. */
	private HistoryServiceImpl startService() throws Exception {
		// One proxy stands for both the IM manager and the messaging service. Only listener
		// registration is acted on; every other call does nothing.
		final Object services = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { oblafen.im.IMManager.class, oblafen.chat.RcsMessagingService.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						if (m.getName().equals("addInstantMessageListener")) incoming = (IMListener) args[0];
						// Boolean methods get false, because a null for a primitive return would
						// throw; all other methods get null.
						return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
		OblafenClient client = (OblafenClient) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { OblafenClient.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						String name = m.getName();
						if (name.equals("getLocalUserUri")) return ME;
						if (name.equals("getContext")) return RuntimeEnvironment.getApplication();
						if (name.equals("getContentResolver")) return resolver;
						// Every service id yields the same proxy, so the service finds both
						// interfaces whatever id it asks for.
						if (name.equals("getService")) return services;
						return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
		HistoryServiceImpl service = new HistoryServiceImpl(client);
		// onInit is where the listener gets registered, so incoming is set only after this call.
		service.onInit(client);
		return service;
	}

	/**
	 * The tests look entries up by msgId and rely on timestamps for ordering and pruning, so both
	 * are set explicitly.
	 */
	private HistoryEntry chat(String text, String msgId, long date) {
		HistoryEntry entry = new HistoryEntry(text, HistoryEntry.TYPE_CHAT);
		entry.msgId = msgId;
		entry.timestamp = date;
		return entry;
	}

	/**
	 * Reads the content column of every row and closes the cursor, so each call needs a fresh
	 * query.
	 */
	private List<String> contents(Cursor cursor) {
		List<String> result = new ArrayList<String>();
		while (cursor.moveToNext()) {
			result.add(cursor.getString(cursor.getColumnIndex("content")));
		}
		cursor.close();
		return result;
	}

	@Test
	public void receivedChatMessageIsStoredAndReadBackInItsConversation() throws Exception {
		HistoryServiceImpl service = startService();
		// The body arrives as bytes with a trailing CRLF, and the stored content is "hello". No
		// listener is added, so this message stays unread.
		incoming.onInstantMessageReceived("m-1", BOB, "Bob", "hello\r\n".getBytes("UTF-8"), "text/plain;charset=UTF-8", null);
		// Dated one second after now so it is the newer entry, which puts the received message at
		// index 1.
		service.addToHistory(BOB, chat("hi bob", "m-2", System.currentTimeMillis() + 1000));

		List conversation = service.getAllHistory(BOB);
		assertEquals(2, conversation.size());
		HistoryEntry received = (HistoryEntry) conversation.get(1);
		assertEquals("hello", received.content);
		assertEquals("m-1", received.msgId);
		assertEquals("Bob", received.remoteName);
		assertFalse(received.outgoing);
		assertFalse(received.read);
		assertEquals(received.id, service.getHistoryEntry(HistoryEntry.TYPE_CHAT, "m-1").id);
		assertEquals(1, service.getUnreadMsgsCount(BOB));

		// the conversation list shows one row per remote, its newest message
		assertEquals(Arrays.asList("hi bob"),
				contents(resolver.query(ChatHistoryContract.CHAT_HISTORY_URI, null, null, new String[] { ME }, null)));

		service.markAllMsgsAsRead(BOB);
		assertEquals(0, service.getUnreadMsgsCount(BOB));
	}

	/** A listener that shows the message marks it read; a junk message goes to the flagged list only. */
	@Test
	public void listenersAndJunkDecideWhereAndHowAMessageIsListed() throws Exception {
		HistoryServiceImpl service = startService();
		// Returning true for BOB's entries marks them read on arrival, which is why his unread
		// count below is 0.
		service.addListener(new HistoryListener() {
			public boolean onNewHistoryEntry(HistoryEntry entry) {
				return BOB.equals(entry.remoteUri);
			}

			public void onGroupChatEntryUpdated(GroupChatEntry entry) {
			}

			public void onHistoryEntryUpdated(HistoryEntry entry) {
			}
		});
		incoming.onInstantMessageReceived("m-1", BOB, "Bob", "seen".getBytes("UTF-8"), "text/plain", null);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("HEADER_IS_JUNK", "true");
		headers.put("HEADER_DISPOSITION_FLAG", "3");
		// ALICE has no display name. The two headers mark the message as junk and carry a
		// disposition flag of 3.
		incoming.onInstantMessageReceived("m-2", ALICE, null, "win a prize".getBytes("UTF-8"), "text/plain", headers);

		assertEquals(0, service.getUnreadMsgsCount(BOB));
		HistoryEntry junk = service.getHistoryEntry(HistoryEntry.TYPE_CHAT, "m-2");
		assertTrue(junk.junk);
		assertTrue(junk.read);
		// The flag ends up in extra, and the junk message is stored as read.
		assertEquals(3, junk.extra);
		// The plain conversation list leaves out the junk row, and the flagged URI lists only that
		// row.
		assertEquals(Arrays.asList("seen"),
				contents(resolver.query(ChatHistoryContract.CHAT_HISTORY_URI, null, null, new String[] { ME }, null)));
		assertEquals(Arrays.asList("win a prize"),
				contents(resolver.query(ChatHistoryContract.FLAGGED_CHAT_HISTORY_URI, null, null, new String[] { ME }, null)));
	}

	/** The search path matches the text or the address, in the owner's conversations only. */
	@Test
	public void searchFindsTheOwnersConversationsByTextOrAddress() {
		HistoryHandler.addEntry(resolver, ME, BOB, chat("lunch at noon?", "m-1", 1000));
		HistoryHandler.addEntry(resolver, ME, BOB, chat("see you", "m-2", 2000));
		HistoryHandler.addEntry(resolver, ME, ALICE, chat("hello", "m-3", 3000));
		// This row has the same word "lunch" but a different owner, so the search for ME must not
		// return it.
		HistoryHandler.addEntry(resolver, "sip:other@ims.example.net", ALICE, chat("lunch too", "m-4", 4000));

		Uri lunch = Uri.withAppendedPath(ChatHistoryContract.HISTORY_PREVIEW_SEARCH, "lunch");
		assertEquals(Arrays.asList("lunch at noon?"), contents(resolver.query(lunch, null, null, new String[] { ME }, null)));
		Uri bob = Uri.withAppendedPath(ChatHistoryContract.HISTORY_PREVIEW_SEARCH, "bob@");
		// "bob@" matches Bob's address, not any text. Only one row comes back: Bob's newer
		// message.
		assertEquals(Arrays.asList("see you"), contents(resolver.query(bob, null, null, new String[] { ME }, null)));
	}

	@Test
	public void deletingAConversationRemovesOnlyItsRows() {
		HistoryHandler.addEntry(resolver, ME, BOB, chat("a", "c1-1", 1000));
		HistoryEntry missed = new HistoryEntry("missed", HistoryEntry.TYPE_MISSED);
		missed.msgId = "call-1";
		HistoryHandler.addEntry(resolver, ME, BOB, missed);
		HistoryHandler.addEntry(resolver, ME, ALICE, chat("b", "c1-2", 2000));
		HistoryHandler.addEntry(resolver, ME, ALICE, chat("c", "c10-1", 3000));
		HistoryHandler.addEntry(resolver, ME, ALICE, chat("d", "c2-1", 4000));
		// deleteHistoryForUri("c1") removes c1-1 and c1-2 but not c10-1. Alice then keeps c10-1
		// and c2-1, and Bob keeps c3-1 and the missed call.
		HistoryHandler.addEntry(resolver, ME, BOB, chat("e", "c3-1", 5000));

		// delete_conversation/<id> takes the rows whose msgid is "<id>-..."
		assertEquals(2, HistoryHandler.deleteHistoryForUri(resolver, "c1"));
		// a remote's chat rows go, its call rows stay
		assertEquals(2, HistoryHandler.deleteConversationEntries(resolver, ALICE, ME));
		// Only Bob's chat row c3-1 goes. His missed call call-1 stays and is the one row left.
		assertEquals(1, HistoryHandler.deleteConversationEntries(resolver, BOB, ME));

		List all = HistoryHandler.getAllEntries(resolver, ME);
		assertEquals(1, all.size());
		assertEquals("call-1", ((HistoryEntry) all.get(0)).msgId);
	}

	/** The service's call history lists the received, missed and sent entries, newest first. */
	@Test
	public void callHistoryListsReceivedMissedAndSentEntries() throws Exception {
		HistoryServiceImpl service = startService();
		// None of these entries gets a timestamp. The chat row is left out, and the three call
		// rows come back in reverse order of insertion.
		HistoryHandler.addEntry(resolver, ME, BOB, new HistoryEntry("in", HistoryEntry.TYPE_RECEIVED));
		HistoryHandler.addEntry(resolver, ME, BOB, chat("a chat", "m-1", 1000));
		HistoryHandler.addEntry(resolver, ME, ALICE, new HistoryEntry("missed", HistoryEntry.TYPE_MISSED));
		HistoryHandler.addEntry(resolver, ME, ALICE, new HistoryEntry("out", HistoryEntry.TYPE_SENT));

		List calls = service.getCallHistory();
		assertEquals(3, calls.size());
		assertEquals("out", ((HistoryEntry) calls.get(0)).content);
		assertEquals("missed", ((HistoryEntry) calls.get(1)).content);
		assertEquals("in", ((HistoryEntry) calls.get(2)).content);
	}

	/** Each insert prunes the oldest chat messages of that conversation beyond the set limit. */
	@Test
	public void insertKeepsOnlyTheNewestMessagesOfThatConversation() {
		// The limit is 2 per conversation. Bob's third insert prunes bob 1 and his fourth prunes
		// bob 2. Alice's single row belongs to another conversation and is never pruned.
		PreferencesController.setPreference(RuntimeEnvironment.getApplication(),
				PreferencesController.USER_PREF_CHAT_FILE_SHARE_CHAT_MESSAGE_LIMIT_KEY, 2);
		HistoryHandler.addEntry(resolver, ME, ALICE, chat("alice 1", "m-0", 500));
		for (int i = 1; i <= 4; i++) {
			HistoryHandler.addEntry(resolver, ME, BOB, chat("bob " + i, "m-" + i, 1000 * i));
		}

		List bob = HistoryHandler.getEntriesByUri(resolver, BOB, ME);
		assertEquals(2, bob.size());
		// Newest first: bob 4, then bob 3.
		assertEquals("bob 4", ((HistoryEntry) bob.get(0)).content);
		assertEquals("bob 3", ((HistoryEntry) bob.get(1)).content);
		assertEquals(1, HistoryHandler.getEntriesByUri(resolver, ALICE, ME).size());
	}
}
