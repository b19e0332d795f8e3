/*
 * Stands in for the message store's IMAP server, which cannot be had here: a small working
 * replacement on this machine (loopback), in memory, with one mailbox per account (number) and the
 * store's extensions that the sync code sends (see VMAStore): LOGIN as "mdn", "mdn_SEND-ONLY" or
 * "mdn_ARCHIVE" with the account's login token, ID, SELECT with its [HIGHESTXMCR n]
 * [HIGHESTSMCR n] [AUTOREPLYCHANGECOUNT n] [AUTOFWDCHANGECOUNT n] codes, UID FETCH (FLAGS,
 * BODY.PEEK[], [HEADER], [1]), UID STORE, APPEND, XCONV LIST/FETCH, XCHANGEDSINCE (XMCR, SMCR,
 * MESSAGE-ID, REPORTS), XIDLE with its untagged XUPDATE and XTYPE and DONE, XTYPE, CAPABILITY,
 * NOOP and LOGOUT, and refusals with the store's status codes ("NO [450] ...").
 * A message appended as sent ($Sent) is sent on: a copy goes into the mailbox of each recipient
 * that has an account, and a delivery report comes back to the sender's copy. The MIME of the
 * messages is read with JavaMail. Started by the tests (the host's part): new
 * MessageStoreServer().start(), then addAccount(mdn, token) for each login (the provisioning
 * stand-in adds the accounts it provisions).
 */
package com.pelvatix.vma.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

public class MessageStoreServer {

	private static final Session MIME = Session.getInstance(new Properties());
	private static final Pattern TOKEN = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|\\(|\\)|[^\\s()\"]+");
	private static final Pattern LITERAL = Pattern.compile("\\{(\\d+)\\}$");

	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, Mailbox> mailboxes = new HashMap<String, Mailbox>();
	private ServerSocket socket;

	/** One stored message of a mailbox. */
	static final class Stored {
		final long uid;
		final byte[] raw;
		final MimeMessage mime;
		final Set<String> flags = new LinkedHashSet<String>();
		final List<String> reports = new ArrayList<String>();
		long xmcr;
		long smcr;

		Stored(long uid, byte[] raw) throws MessagingException {
			this.uid = uid;
			this.raw = raw;
			this.mime = new MimeMessage(MIME, new ByteArrayInputStream(raw));
		}

		String messageId() throws MessagingException {
			return mime.getMessageID();
		}
	}

	/** The messages of one account, with its change counters; told to its idling sessions. */
	final class Mailbox {
		final String owner;
		final List<Stored> messages = new ArrayList<Stored>();
		final List<Connection> idling = new ArrayList<Connection>();
		long nextUid = 1;
		long highestXmcr;
		long highestSmcr;

		Mailbox(String owner) {
			this.owner = owner;
		}

		Stored add(byte[] raw, Set<String> flags) throws MessagingException {
			Stored stored = new Stored(nextUid++, raw);
			stored.flags.addAll(flags);
			stored.xmcr = ++highestXmcr;
			messages.add(stored);
			changed();
			return stored;
		}

		void flagged(Stored stored) {
			stored.smcr = ++highestSmcr;
			changed();
		}

		Stored byUid(long uid) {
			for (Stored stored : messages) {
				if (stored.uid == uid) {
					return stored;
				}
			}
			return null;
		}

		/** The other numbers of the message's conversation, as one id. */
		String conversation(Stored stored) throws MessagingException {
			Set<String> others = new TreeSet<String>();
			for (Address a : all(stored.mime.getFrom(), stored.mime.getRecipients(Message.RecipientType.TO))) {
				String number = number(a);
				if (!number.equals(owner)) {
					others.add(number);
				}
			}
			return String.join(",", others);
		}

		void changed() {
			for (Connection c : new ArrayList<Connection>(idling)) {
				c.send("* XUPDATE");
			}
		}
	}

	public MessageStoreServer start() throws IOException {
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (!socket.isClosed()) {
					try {
						final Socket client = socket.accept();
						Thread session = new Thread(new Runnable() {
							public void run() {
								new Connection(client).serve();
							}
						}, "imap-store-session");
						session.setDaemon(true);
						session.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "imap-store");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
	}

	/** An account (its number and login token) with its mailbox. */
	public synchronized void addAccount(String mdn, String token) {
		tokens.put(mdn, token);
		if (!mailboxes.containsKey(mdn)) {
			mailboxes.put(mdn, new Mailbox(mdn));
		}
	}

	public synchronized boolean hasAccount(String mdn) {
		return tokens.containsKey(mdn);
	}

	/** Whether a session of the account waits in XIDLE for changes of its mailbox. */
	public synchronized boolean isIdling(String mdn) {
		return !mailboxes.get(mdn).idling.isEmpty();
	}

	/** The Message-IDs in the account's mailbox, oldest first, with their flags. */
	public synchronized List<String> messagesOf(String mdn) throws MessagingException {
		List<String> list = new ArrayList<String>();
		for (Stored stored : mailboxes.get(mdn).messages) {
			list.add(stored.messageId() + " " + stored.flags);
		}
		return list;
	}

	/** The text of the message's first part, or its body. */
	public synchronized String textOf(String mdn, String messageId) throws MessagingException, IOException {
		for (Stored stored : mailboxes.get(mdn).messages) {
			if (messageId.equals(stored.messageId())) {
				Object content = stored.mime.getContent();
				return content instanceof Multipart ? (String) ((Multipart) content).getBodyPart(0).getContent()
						: (String) content;
			}
		}
		return null;
	}

	/** The content types of the message's parts (its own, if it has no parts). */
	public synchronized List<String> partTypesOf(String mdn, String messageId) throws MessagingException, IOException {
		List<String> types = new ArrayList<String>();
		for (Stored stored : mailboxes.get(mdn).messages) {
			Object content = messageId.equals(stored.messageId()) ? stored.mime.getContent() : null;
			for (int i = 0; content instanceof Multipart && i < ((Multipart) content).getCount(); i++) {
				types.add(((Multipart) content).getBodyPart(i).getContentType());
			}
		}
		return types;
	}

	private static String number(Address a) {
		String addr = a instanceof InternetAddress ? ((InternetAddress) a).getAddress() : a.toString();
		int at = addr.indexOf('@');
		return at > 0 ? addr.substring(0, at) : addr;
	}

	private static List<Address> all(Address[]... lists) {
		List<Address> out = new ArrayList<Address>();
		for (Address[] list : lists) {
			if (list != null) {
				Collections.addAll(out, list);
			}
		}
		return out;
	}

	private static String quote(String s) {
		return s == null ? "NIL" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** One client's session. */
	final class Connection {
		private final Socket client;
		private InputStream in;
		private OutputStream out;
		private String login;
		private Mailbox mailbox;
		private boolean selected;

		Connection(Socket client) {
			this.client = client;
		}

		synchronized void send(String line) {
			try {
				out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		private synchronized void sendBytes(String head, byte[] data, String tail) throws IOException {
			out.write(head.getBytes(StandardCharsets.UTF_8));
			out.write(data);
			out.write((tail + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		private void close() {
			try {
				client.close();
			} catch (IOException e) {
				// already closed
			}
		}

		private String readLine() throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1; ) {
				if (b == '\n') {
					String text = line.toString("UTF-8");
					return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
				}
				line.write(b);
			}
			return null;
		}

		void serve() {
			try {
				in = client.getInputStream();
				out = client.getOutputStream();
				send("* OK [CAPABILITY IMAP4rev1 ID XIDLE XCONV XTYPE] message store ready");
				for (String line; (line = readLine()) != null; ) {
					if (!handle(line)) {
						break;
					}
				}
			} catch (Exception e) {
				// the client hung up
			} finally {
				close();
			}
		}

		private List<String> words(String line) {
			List<String> words = new ArrayList<String>();
			Matcher m = TOKEN.matcher(line);
			while (m.find()) {
				words.add(m.group(1) != null ? m.group(1).replaceAll("\\\\(.)", "$1") : m.group());
			}
			return words;
		}

		private boolean handle(String line) throws Exception {
			List<String> w = words(line);
			if (w.size() < 2) {
				send((w.isEmpty() ? "*" : w.get(0)) + " BAD command expected");
				return true;
			}
			String tag = w.get(0);
			String cmd = w.get(1).toUpperCase();
			if (cmd.equals("UID") && w.size() > 2) {
				cmd = "UID " + w.get(2).toUpperCase();
			}
			if (cmd.equals("LOGOUT")) {
				send("* BYE logging out");
				send(tag + " OK LOGOUT completed");
				return false;
			}
			if (cmd.equals("CAPABILITY")) {
				send("* CAPABILITY IMAP4rev1 ID XIDLE XCONV XTYPE");
			} else if (cmd.equals("NOOP")) {
				// nothing to do
			} else if (cmd.equals("LOGIN")) {
				String refusal = login(w);
				if (refusal != null) {
					send(tag + " NO " + refusal);
					return true;
				}
			} else if (login == null) {
				send(tag + " NO [402] Session in wrong state.");
				return true;
			} else if (cmd.equals("ID")) {
				send("* ID NIL");
			} else if (cmd.equals("SELECT") || cmd.equals("EXAMINE")) {
				// EXAMINE is handled exactly like SELECT here, so the session may still STORE
				// afterwards; in IMAP, EXAMINE opens the mailbox read-only.
				if (!"INBOX".equalsIgnoreCase(w.get(2))) {
					send(tag + " NO [408] Mailbox does not exist.");
					return true;
				}
				select();
			} else if (cmd.equals("APPEND")) {
				String refusal = append(line, w);
				if (refusal != null) {
					send(tag + " NO " + refusal);
					return true;
				}
			} else if (cmd.equals("XTYPE")) {
				typing(w.get(2), "OFF".equalsIgnoreCase(w.get(3)));
			} else if (!selected) {
				send(tag + " NO [402] Session in wrong state.");
				return true;
			} else if (cmd.equals("XIDLE")) {
				idle(tag, Long.parseLong(w.get(2)), Long.parseLong(w.get(3)));
				return true;
			} else if (cmd.equals("XCHANGEDSINCE")) {
				changedSince(Long.parseLong(w.get(2)), Long.parseLong(w.get(3)));
			} else if (cmd.equals("UID FETCH")) {
				fetch(w.get(3), w.subList(4, w.size()));
			} else if (cmd.equals("UID STORE")) {
				store(w.get(3), w.get(4), w.subList(5, w.size()));
			} else if (cmd.equals("XCONV") && w.get(2).equalsIgnoreCase("LIST")) {
				conversations(Long.parseLong(w.get(3)), Integer.parseInt(w.get(4)));
			} else if (cmd.equals("XCONV") && w.get(2).equalsIgnoreCase("FETCH")) {
				conversation(w.get(3), Long.parseLong(w.get(4)), Integer.parseInt(w.get(5)));
			} else {
				send(tag + " BAD unknown command " + cmd);
				return true;
			}
			send(tag + " OK " + cmd + " completed");
			return true;
		}

		private String login(List<String> w) {
			if (w.size() < 4 || w.get(2).isEmpty() || w.get(3).isEmpty()) {
				return "[400] Missing login/password.";
			}
			String mdn = w.get(2).replaceFirst("_(SEND-ONLY|ARCHIVE)$", "");
			synchronized (MessageStoreServer.this) {
				if (!tokens.containsKey(mdn)) {
					return "[450] Subscriber not found with that MDN";
				}
				if (!tokens.get(mdn).equals(w.get(3))) {
					return "LOGIN failed.";
				}
				login = mdn;
				mailbox = mailboxes.get(mdn);
			}
			return null;
		}

		private void select() {
			synchronized (MessageStoreServer.this) {
				selected = true;
				send("* FLAGS (\\Seen \\Deleted $Sent)");
				send("* " + mailbox.messages.size() + " EXISTS");
				send("* 0 RECENT");
				send("* OK [UIDVALIDITY 1]");
				send("* OK [UIDNEXT " + mailbox.nextUid + "]");
				send("* OK [HIGHESTXMCR " + mailbox.highestXmcr + "]");
				send("* OK [HIGHESTSMCR " + mailbox.highestSmcr + "]");
				send("* OK [AUTOREPLYCHANGECOUNT 0]");
				send("* OK [AUTOFWDCHANGECOUNT 0]");
			}
		}

		/**
		 * Stores the literal that follows in the mailbox; a message appended as sent goes on to its
		 * recipients. Returns the refusal, or null.
		 */
		private String append(String line, List<String> w) throws IOException, MessagingException {
			Matcher literal = LITERAL.matcher(line);
			if (!literal.find()) {
				return "[451] Message expected.";
			}
			send("+ Ready for literal data");
			byte[] raw = new byte[Integer.parseInt(literal.group(1))];
			for (int read = 0; read < raw.length; ) {
				int n = in.read(raw, read, raw.length - read);
				if (n < 0) {
					throw new IOException("literal cut short");
				}
				read += n;
			}
			readLine(); // the end of the command line
			Set<String> flags = new LinkedHashSet<String>();
			int open = w.indexOf("(");
			for (int i = open + 1; open > 0 && !w.get(i).equals(")"); i++) {
				flags.add(w.get(i));
			}
			synchronized (MessageStoreServer.this) {
				// No untagged EXISTS is sent to this session for the new message here; only
				// sessions waiting in XIDLE hear of it, as XUPDATE. An IMAP server normally
				// reports the new count to a session that has the mailbox selected.
				Stored stored = mailbox.add(raw, flags);
				if (!flags.contains("$Sent")) {
					return null;
				}
				Address[] to = stored.mime.getRecipients(Message.RecipientType.TO);
				if (to == null || to.length == 0) {
					return "[451] No recipient.";
				}
				for (Address a : to) {
					Mailbox recipient = mailboxes.get(number(a));
					if (recipient != null) {
						recipient.add(raw, new LinkedHashSet<String>());
						stored.reports.add("(" + quote(number(a)) + " \"delivered\" " + System.currentTimeMillis() + ")");
					}
				}
				if (!stored.reports.isEmpty()) {
					mailbox.flagged(stored);
				}
			}
			return null;
		}

		private void typing(String recipients, boolean off) {
			synchronized (MessageStoreServer.this) {
				for (String number : recipients.split(",")) {
					Mailbox recipient = mailboxes.get(number.trim());
					for (Connection c : recipient == null ? new ArrayList<Connection>() : recipient.idling) {
						c.send("* XTYPE " + quote(login) + (off ? " EXPIRE (" : " ACTIVE (") + quote(login) + ")");
					}
				}
			}
		}

		/** Waits for DONE; changes of the mailbox meanwhile are told as XUPDATE. */
		private void idle(String tag, long xmcr, long smcr) throws IOException {
			synchronized (MessageStoreServer.this) {
				send("+ idling");
				mailbox.idling.add(this);
				if (mailbox.highestXmcr > xmcr || mailbox.highestSmcr > smcr) {
					send("* XUPDATE");
				}
			}
			String line;
			try {
				line = readLine();
			} finally {
				synchronized (MessageStoreServer.this) {
					mailbox.idling.remove(this);
				}
			}
			if (line == null) {
				throw new IOException("hung up while idling");
			}
			if ("DONE".equalsIgnoreCase(line.trim())) {
				send(tag + " OK XIDLE completed");
			} else {
				send(tag + " NO [403] Another command already in progress");
			}
		}

		private String flags(Stored stored) {
			return "FLAGS (" + String.join(" ", stored.flags) + ")";
		}

		private void changedSince(long xmcr, long smcr) throws MessagingException {
			synchronized (MessageStoreServer.this) {
				for (int i = 0; i < mailbox.messages.size(); i++) {
					Stored s = mailbox.messages.get(i);
					if (s.xmcr > xmcr || s.smcr > smcr) {
						send("* " + (i + 1) + " FETCH (UID " + s.uid + " " + flags(s) + " XMCR " + s.xmcr + " SMCR "
								+ s.smcr + " MESSAGE-ID " + quote(s.messageId()) + " REPORTS ("
								+ String.join(" ", s.reports) + "))");
					}
				}
			}
		}

		private List<Long> uids(String set) {
			List<Long> uids = new ArrayList<Long>();
			for (String part : set.split(",")) {
				String[] range = part.split(":");
				long from = Long.parseLong(range[0]);
				// A range starting with "*", or a lone "*", both of which IMAP allows, is not read
				// here: Long.parseLong throws on it, and serve then ends the session. Only "n:*"
				// takes "*" as the highest uid. A range written high to low, such as 5:2, matches
				// nothing here, where IMAP takes it as 2:5.
				long to = range.length > 1 ? (range[1].equals("*") ? Long.MAX_VALUE : Long.parseLong(range[1])) : from;
				for (Stored s : mailbox.messages) {
					if (s.uid >= from && s.uid <= to && !uids.contains(s.uid)) {
						uids.add(s.uid);
					}
				}
			}
			return uids;
		}

		private void fetch(String set, List<String> items) throws IOException, MessagingException {
			synchronized (MessageStoreServer.this) {
				for (long uid : uids(set)) {
					Stored s = mailbox.byUid(uid);
					StringBuilder head = new StringBuilder("* " + (mailbox.messages.indexOf(s) + 1) + " FETCH (UID " + uid);
					ByteArrayOutputStream literals = new ByteArrayOutputStream();
					List<byte[]> parts = new ArrayList<byte[]>();
					List<String> names = new ArrayList<String>();
					// Only FLAGS and BODY items are answered. UID always comes back, but items
					// such as INTERNALDATE, RFC822.SIZE or ENVELOPE are dropped without an error,
					// where IMAP would answer them. A BODY[...] fetch without .PEEK also leaves
					// the flags as they are, where IMAP sets \Seen.
					for (String item : items) {
						String name = item.toUpperCase();
						if (name.equals("FLAGS")) {
							head.append(' ').append(flags(s));
						} else if (name.startsWith("BODY")) {
							String section = name.substring(name.indexOf('[') + 1, name.indexOf(']'));
							names.add("BODY[" + section + "]");
							parts.add(section(s, section));
						}
					}
					for (int i = 0; i < parts.size(); i++) {
						literals.write((" " + names.get(i) + " {" + parts.get(i).length + "}\r\n").getBytes(StandardCharsets.UTF_8));
						literals.write(parts.get(i));
					}
					sendBytes(head.toString(), literals.toByteArray(), ")");
				}
			}
		}

		private byte[] section(Stored s, String section) throws IOException, MessagingException {
			int split = indexOf(s.raw, "\r\n\r\n".getBytes(StandardCharsets.UTF_8));
			int bodyStart = split < 0 ? s.raw.length : split + 4;
			if (section.equals("HEADER")) {
				return java.util.Arrays.copyOfRange(s.raw, 0, bodyStart);
			}
			if (section.equals("1")) {
				Object content = s.mime.getContent();
				if (content instanceof Multipart) {
					ByteArrayOutputStream part = new ByteArrayOutputStream();
					InputStream raw = ((MimeBodyPart) ((Multipart) content).getBodyPart(0)).getRawInputStream();
					for (int b; (b = raw.read()) != -1; ) {
						part.write(b);
					}
					return part.toByteArray();
				}
				return java.util.Arrays.copyOfRange(s.raw, bodyStart, s.raw.length);
			}
			// Sections other than HEADER and 1 (for example 2 or TEXT) give the whole raw message
			// here, not the part that IMAP names.
			return s.raw;
		}

		private int indexOf(byte[] data, byte[] what) {
			outer: for (int i = 0; i + what.length <= data.length; i++) {
				for (int j = 0; j < what.length; j++) {
					if (data[i + j] != what[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		private void store(String set, String how, List<String> flags) {
			synchronized (MessageStoreServer.this) {
				for (long uid : uids(set)) {
					Stored s = mailbox.byUid(uid);
					for (String flag : flags) {
						if (flag.equals("(") || flag.equals(")")) {
							continue;
						}
						// Any mode not starting with "-" adds the flags. A plain FLAGS store
						// therefore merges them, where IMAP replaces the whole set. No untagged
						// FETCH with the new flags is sent back either, even without .SILENT.
						if (how.startsWith("-")) {
							s.flags.remove(flag);
						} else {
							s.flags.add(flag);
						}
					}
					mailbox.flagged(s);
				}
			}
		}

		/** The conversations by their newest message, newest first, from the uid down. */
		private void conversations(long startUid, int count) throws MessagingException {
			synchronized (MessageStoreServer.this) {
				TreeMap<Long, String> newest = new TreeMap<Long, String>(Collections.reverseOrder());
				Map<String, Long> highest = new HashMap<String, Long>();
				for (Stored s : mailbox.messages) {
					highest.put(mailbox.conversation(s), s.uid);
				}
				for (Map.Entry<String, Long> e : highest.entrySet()) {
					newest.put(e.getValue(), e.getKey());
				}
				int sent = 0;
				for (Map.Entry<Long, String> e : newest.entrySet()) {
					if ((startUid < 0 || e.getKey() <= startUid) && sent++ < count) {
						send("* XCONV LIST " + quote(e.getValue()) + " " + e.getKey());
					}
				}
			}
		}

		private void conversation(String id, long startUid, int count) throws MessagingException {
			synchronized (MessageStoreServer.this) {
				int sent = 0;
				for (int i = mailbox.messages.size() - 1; i >= 0 && sent < count; i--) {
					Stored s = mailbox.messages.get(i);
					if ((startUid < 0 || s.uid <= startUid) && id.equals(mailbox.conversation(s))) {
						send("* " + (i + 1) + " FETCH (UID " + s.uid + ")");
						sent++;
					}
				}
			}
		}
	}
}
