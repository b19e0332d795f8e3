/*
 * Drives a group chat service whose client has a fixed local URI and a real history service as its
 * only service, then calls the onNewGroupChat callback directly. One call must have two effects: a
 * group chat row in the history provider under the local user, and one onNewGroupChat on the
 * registered listener.
 */
package com.meldevo.oblafen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.history.ChatHistoryContentProvider;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.oblafen.settings.UserPreferencesProvider;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenService2;
import oblafen.chat.RcsGroupChatListener;
import oblafen.history.HistoryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The native stack announces a new group chat through the service's JNI callback; the chat is
 * written to history and the listeners are told.
 */
@RunWith(RobolectricTestRunner.class)
public class RcsGroupChatServiceImplTest {

	private static final String ME = "sip:me@ims.example.net";

	@Test
	public void anInviteWithoutAParticipantListIsStoredAndAnnounced() throws Exception {
		// The providers are registered at the authorities the history code queries, so its writes
		// land in Robolectric's providers.
		Robolectric.setupContentProvider(ChatHistoryContentProvider.class, "oblafen.history.content");
		Robolectric.setupContentProvider(UserPreferencesProvider.class, "oblafen.preferences.content");
		final Application app = RuntimeEnvironment.getApplication();
		// A one-slot array lets the anonymous client hand out the history service, which can only
		// be built after the client exists.
		final OblafenService2[] history = new OblafenService2[1];
		OblafenClientImpl client = new OblafenClientImpl(app) {
			@Override
			public String getLocalUserUri() {
				return ME;
			}

			@Override
			public OblafenService2 getService(String serviceId) {
				return "history".equals(serviceId) ? history[0] : null;
			}
		};
		history[0] = new HistoryServiceImpl(client);
		RcsGroupChatServiceImpl service = new RcsGroupChatServiceImpl(client);
		service.onInit(client);
		final List<String> announced = new ArrayList<String>();
		service.addGroupChatListener((RcsGroupChatListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { RcsGroupChatListener.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						if (m.getName().equals("onNewGroupChat")) announced.add((String) args[0]);
						// A proxy that returns null for a boolean method throws a
						// NullPointerException, so boolean calls get false instead.
						return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				}));

		// getDeclaredMethod and setAccessible are needed because the callback is not public.
		Method onNewGroupChat = RcsGroupChatServiceImpl.class.getDeclaredMethod("onNewGroupChat",
				String.class, String.class, String[].class, int.class);
		onNewGroupChat.setAccessible(true);
		// The participant array is null, the case this test is about.
		onNewGroupChat.invoke(service, "chat-1", "sip:bob@ims.example.net", null, 0);

		assertNotNull(HistoryHandler.getGroupChatEntryBySession(app.getContentResolver(), ME, "chat-1"));
		assertEquals(1, announced.size());
		assertEquals("chat-1", announced.get(0));
	}
}
