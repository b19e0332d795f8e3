package android.aidl.oblafen.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.IInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oblafen.telephony.DialogInfo;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Calls cross ITelephonyService and ITelephonyServiceListener as between two processes: the
 * binders below answer null to queryLocalInterface, so each $Stub.asInterface hands back its
 * $Stub$Proxy and every call is written to a real Parcel and read back in the $Stub.
 */
@RunWith(RobolectricTestRunner.class)
public class TelephonyBinderTest {

	private final List<String> serviceCalls = new ArrayList<String>();
	private TelephonyServiceListener serviceSideListener;

	/** The TelephonyService under ITelephonyServiceBinder: records each call and answers true. */
	private TelephonyService recordingService() {
		return (TelephonyService) Proxy.newProxyInstance(TelephonyService.class.getClassLoader(),
				new Class[] { TelephonyService.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						if (m.getName().equals("addTelephonyServiceListener")) {
							serviceSideListener = (TelephonyServiceListener) args[0];
						}
						serviceCalls.add(m.getName() + Arrays.deepToString(args));
						return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
					}
				});
	}

	private ITelephonyService remoteService() {
		return ITelephonyService$Stub.asInterface(new ITelephonyServiceBinder(recordingService()) {
			@Override
			public IInterface queryLocalInterface(String descriptor) {
				return null;
			}
		});
	}

	@Test
	public void callsReachTheServiceWithTheirArgumentsInOrder() throws Exception {
		ITelephonyService remote = remoteService();

		assertTrue(remote.forwardCall("call-1", "5551234", true));
		remote.dropConfParticipant("conf-2", "line-3");
		remote.answerCallWithVideoMode(false, 3);

		int n = serviceCalls.size();
		assertEquals("forwardCall[call-1, 5551234, true]", serviceCalls.get(n - 3));
		assertEquals("dropConfParticipant[conf-2, line-3]", serviceCalls.get(n - 2));
		assertEquals("answerCall[false, 3]", serviceCalls.get(n - 1));
	}

	@Test
	public void serviceEventsReachTheRegisteredListenerInOrder() throws Exception {
		final List<String> events = new ArrayList<String>();
		ITelephonyService remote = remoteService();
		remote.addTelephonyServiceListener(new ITelephonyServiceListener$Stub() {
			@Override
			public IInterface queryLocalInterface(String descriptor) {
				return null;
			}

			public void onTelephonyStateChanged(int state) { events.add("state " + state); }
			public void onCallDiverted(String sessionId, String uriDivert, String divertType) {
				events.add("diverted " + sessionId + " " + uriDivert + " " + divertType);
			}
			public void onRemoteCallStateChanged() { events.add("remote"); }
			public void onCallReplaced() { events.add("replaced"); }
			public void onDialogSubscribeEvent(DialogInfo[] dialogInfos) { events.add("dialogs " + dialogInfos.length); }
			public void onConfCallEvent(String sessionId, int event, String address, String displayText) {
				events.add("conf " + sessionId + " " + event + " " + address + " " + displayText);
			}
			public void onRttReceivedEvent(String sessionId, String text) { events.add("rtt " + sessionId + " " + text); }
			public void onDialStringResult(boolean success, String dialString) { events.add("dial " + success + " " + dialString); }
		});

		serviceSideListener.onCallDiverted("call-1", "sip:bob@ims.example.net", "cfb");
		serviceSideListener.onConfCallEvent("conf-2", 4, "sip:carol@ims.example.net", "Carol");
		serviceSideListener.onDialStringResult(true, "*72");

		assertEquals(Arrays.asList("diverted call-1 sip:bob@ims.example.net cfb",
				"conf conf-2 4 sip:carol@ims.example.net Carol", "dial true *72"), events);
	}
}
