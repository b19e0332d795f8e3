/*
 * Stands in for the message store's provisioning (sign-in) server, which cannot be had here: a
 * plain stand-in on this machine (loopback) that lets the code run. It takes ProvisionManager's
 * calls (a JSON POST of the call's arguments to /<call>) and answers the SDK result codes that the
 * callers handle (9001 success, 9010 existing subscriber, 9011 not a subscriber, 9006 sign in
 * again, INVALID_PIN) with the account values, in JSON:
 * generatePIN sends a PIN by SMS (kept in smsSent, for the host to deliver), isValidLoginPIN
 * checks it and gives a login token, isVMASubscriber, doProvision makes the mailbox in the IMAP
 * stand-in and answers its host and port (this machine), registerVMATokenFromSPC gives a login
 * token for an SPC token, syncLinkedDevices, deleteLinkedDevice and deleteAllLinkedDevices.
 * Other calls are not served (404). Started by the tests (the host's part):
 * new ProvisioningServer(store).start(), its getUrl() set as ProvisionManager.KEY_SERVER_URL.
 */
package com.pelvatix.vma.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvisioningServer {

	/** The answer to a PIN that is not the one sent. */
	public static final int INVALID_PIN = 9002;

	private final MessageStoreServer store;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> pins = new HashMap<String, String>();
	private final Map<String, String> loginTokens = new HashMap<String, String>();
	private final Map<String, JSONArray> devices = new HashMap<String, JSONArray>();
	private final Map<String, String> deviceNames = new HashMap<String, String>();
	/** The SMS this server has sent: number, then text. */
	public final List<String[]> smsSent = new ArrayList<String[]>();
	private HttpServer http;

	public ProvisioningServer(MessageStoreServer store) {
		this.store = store;
	}

	public ProvisioningServer start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	/** The base URL of the calls. */
	public String getUrl() {
		return "http://localhost:" + http.getAddress().getPort() + "/";
	}

	/** The text of the last SMS sent to the number, or null. */
	public synchronized String lastSmsTo(String number) {
		for (int i = smsSent.size() - 1; i >= 0; i--) {
			if (smsSent.get(i)[0].equals(number)) {
				return smsSent.get(i)[1];
			}
		}
		return null;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestURI().getPath().substring(1);
		JSONObject answer;
		try {
			answer = answer(call, new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			answer = null;
		}
		byte[] body = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized JSONObject answer(String call, JSONObject args) throws JSONException {
		String mdn = args.optString("mdn", "");
		boolean signedIn = loginTokens.containsKey(mdn) && loginTokens.get(mdn).equals(args.optString("loginToken"));
		if (call.equals("generatePIN")) {
			String pin = String.format("%06d", random.nextInt(1000000));
			pins.put(mdn, pin);
			deviceNames.put(mdn, args.optString("device"));
			smsSent.add(new String[] {mdn, "VZ Messages PIN: " + pin});
			return status(9001);
		} else if (call.equals("isValidLoginPIN")) {
			if (!args.optString("pin").equals(pins.get(mdn))) {
				return status(INVALID_PIN);
			}
			pins.remove(mdn);
			return signIn(mdn);
		} else if (call.equals("registerVMATokenFromSPC")) {
			return args.optString("token").isEmpty() ? status(9006) : signIn(mdn);
		} else if (call.equals("isVMASubscriber")) {
			return store.hasAccount(mdn) ? account(9010, mdn) : status(9011);
		} else if (call.equals("doProvision")) {
			if (!signedIn) {
				return status(9006);
			}
			store.addAccount(mdn, loginTokens.get(mdn));
			JSONObject device = new JSONObject().put("deviceId", UUID.randomUUID().toString())
					.put("deviceName", deviceNames.get(mdn)).put("prid", mdn + "-" + (devicesOf(mdn).length() + 1));
			devicesOf(mdn).put(device);
			return account(9001, mdn).put("deviceId", device.getString("deviceId"));
		} else if (call.equals("syncLinkedDevices")) {
			return signedIn ? status(9001).put("devices", devicesOf(mdn)) : status(9006);
		} else if (call.equals("deleteLinkedDevice")) {
			if (!signedIn) {
				return status(9006);
			}
			JSONArray left = new JSONArray();
			for (int i = 0; i < devicesOf(mdn).length(); i++) {
				if (!devicesOf(mdn).getJSONObject(i).optString("deviceId").equals(args.optString("deviceId"))) {
					left.put(devicesOf(mdn).getJSONObject(i));
				}
			}
			devices.put(mdn, left);
			return status(9001);
		} else if (call.equals("deleteAllLinkedDevices")) {
			if (!signedIn) {
				return status(9006);
			}
			devices.put(mdn, new JSONArray());
			return status(9001);
		}
		return null;
	}

	private JSONArray devicesOf(String mdn) {
		if (!devices.containsKey(mdn)) {
			devices.put(mdn, new JSONArray());
		}
		return devices.get(mdn);
	}

	private JSONObject signIn(String mdn) throws JSONException {
		String token = UUID.randomUUID().toString();
		loginTokens.put(mdn, token);
		if (store.hasAccount(mdn)) {
			store.addAccount(mdn, token);
		}
		return status(9001).put("mdn", mdn).put("loginToken", token);
	}

	/** The mailbox's values: on this machine, over plain IMAP. */
	private JSONObject account(int status, String mdn) throws JSONException {
		return status(status).put("mdn", mdn).put("imapHost", "localhost").put("imapPort", store.getPort())
				.put("imapSsl", false).put("smHost", "localhost").put("existingSubscriber", status == 9010)
				.put("provisioned", true);
	}

	private static JSONObject status(int status) throws JSONException {
		return new JSONObject().put("status", status);
	}
}
