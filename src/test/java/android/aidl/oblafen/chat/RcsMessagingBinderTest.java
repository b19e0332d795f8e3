/*
 * Sends chat service calls and listener events through Parcel marshalling in both directions. A
 * dynamic proxy implements the service interface: it records each call with its arguments and
 * keeps the listener it receives. remoteService wraps that proxy in the binder with local lookup
 * turned off. The first test drives it through the client implementation; the second registers a
 * listener stub and fires events on the listener the service side received.
 */
package android.aidl.oblafen.chat;

import static org.junit.Assert.assertEquals;

import android.aidl.oblafen.im.IInstantMessageListener$Stub;
import android.os.IInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.chat.RcsMessagingService;
import oblafen.im.IMListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat service crosses IRcsMessagingService and IInstantMessageListener as between two
 * processes: the binders below answer null to queryLocalInterface, so each $Stub.asInterface
 * hands back its $Stub$Proxy and every call is written to a real Parcel and read back in the
 * $Stub.
 */
@RunWith(RobolectricTestRunner.class)
public class RcsMessagingBinderTest {

	/**
	 * Each entry is the method name followed by its arguments as Arrays.deepToString prints them,
	 * for example "notifyIsComposing[tel:+15551234567, true]".
	 */
	private final List<String> serviceCalls = new ArrayList<String>();
	/**
	 * Set only when addInstantMessageListener reaches the service side; it is null until then.
	 */
	private IMListener serviceSideListener;

	/** The RcsMessagingService under IRcsMessagingServiceBinder: records each call, answers 3 or true. */
	private RcsMessagingService recordingService() {
		return (RcsMessagingService) Proxy.newProxyInstance(RcsMessagingService.class.getClassLoader(),
				new Class[] { RcsMessagingService.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						if (m.getName().equals("addInstantMessageListener")) {
							// This is the listener as it arrived through the binder, so events
							// fired on it must cross back through the listener's proxy and stub.
							serviceSideListener = (IMListener) args[0];
						}
						serviceCalls.add(m.getName() + Arrays.deepToString(args));
						// Methods returning int get 3 and methods returning boolean get true, so
						// the client can check that a value came back; all other methods,
						// including void ones, get null.
						if (m.getReturnType() == int.class) return 3;
						return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
					}
				});
	}

	private IRcsMessagingService remoteService() {
		return IRcsMessagingService$Stub.asInterface(new IRcsMessagingServiceBinder(recordingService()) {
			@Override
			public IInterface queryLocalInterface(String descriptor) {
				// A null local interface makes asInterface build the proxy class instead of
				// returning this object, so every call goes through transact and a Parcel.
				return null;
			}
		});
	}

	@Test
	public void clientCallsReachTheServiceWithTheirArgumentsInOrder() throws Exception {
		RcsMessagingService client = new IRcsMessagingServiceImpl(remoteService());

		client.sendMessage("tel:+15551234567", "/sdcard/export/msg-1.txt");
		client.notifyIsComposing("tel:+15551234567", true);
		assertEquals(3, client.markMessageAsDisplayed("msg-9", "sip:bob@ims.example.net"));
		client.sendFileInLargeMode("tel:+15557654321", "/sdcard/export/clip.mp4");

		// Only the last four entries are compared, which leaves out anything recorded before the
		// first send.
		int n = serviceCalls.size();
		assertEquals(Arrays.asList("sendMessage[tel:+15551234567, /sdcard/export/msg-1.txt]",
				"notifyIsComposing[tel:+15551234567, true]",
				"markMessageAsDisplayed[msg-9, sip:bob@ims.example.net]",
				"sendFileInLargeMode[tel:+15557654321, /sdcard/export/clip.mp4]"), serviceCalls.subList(n - 4, n));
	}

	@Test
	public void messageEventsReachTheRemoteListenerInOrder() throws Exception {
		final List<String> events = new ArrayList<String>();
		remoteService().addInstantMessageListener(new IInstantMessageListener$Stub() {
			@Override
			public IInterface queryLocalInterface(String descriptor) {
				// As with the service binder, the null lookup forces the listener's calls through
				// its proxy and Parcel.
				return null;
			}

			public void onInstantMessageReceived(String from, String to, String contributionId, byte[] content,
					String contentType, Map headers) {
				// The bytes are turned back into text with the default charset, the same charset
				// getBytes uses on the sending side.
				events.add("received " + from + " " + to + " " + contributionId + " " + new String(content) + " "
						+ contentType + " " + headers);
			}
			public void onInstantMessageSentConfirmation(String contributionId, boolean accepted, int statusCode,
					String reasonPhrase) {
				events.add("sent " + contributionId + " " + accepted + " " + statusCode + " " + reasonPhrase);
			}
			public void onPendingVoicemailIndicator(int newMsgCount, String uri) { events.add("vm " + newMsgCount + " " + uri); }
			public void onMessageStored(String id, String from, String to) { events.add("stored " + id + " " + from + " " + to); }
		});

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Subject", "Lunch");
		// The header map must survive the Parcel round trip to print as {Subject=Lunch} on the
		// receiving side.
		serviceSideListener.onInstantMessageReceived("call-1", "sip:bob@ims.example.net", "sip:me@ims.example.net",
				"see you at noon".getBytes(), "text/plain", headers);
		serviceSideListener.onInstantMessageSentConfirmation("msg-9", true, 202, "Accepted");
		serviceSideListener.onMessageStored("store-1", "msg-9", "fifo-2");

		assertEquals(Arrays.asList(
				"received call-1 sip:bob@ims.example.net sip:me@ims.example.net see you at noon text/plain {Subject=Lunch}",
				"sent msg-9 true 202 Accepted", "stored store-1 msg-9 fifo-2"), events);
	}
}
