/*
 * Keeps one authenticated IMAP connection to the message server, with INBOX selected, and runs
 * standard and extension commands on it. login opens the connection, logs in with the token, sends
 * ID when the server offers it, publishes the connection in the volatile protocol field and
 * selects INBOX; signout clears the field before closing. Command methods reach the connection
 * through getProtocol, so a call made while signed out throws ConnectionException, and most of
 * them go through run, which throws on a failed result. startXIDLE blocks its caller until the
 * server completes the XIDLE tag, while abortIdle, called from another thread, ends the wait
 * through the shared idling flag.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.impl;

import android.content.Context;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.ChangedSinceMCR;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAChangedSinceResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAMessageResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAStore;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAXconvFetchResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAXconvListResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VmaSelectResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAAttachment;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.XIdle;

import com.sun.mail.iap.Argument;
import com.sun.mail.iap.ConnectionException;
import com.sun.mail.iap.Literal;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.iap.Response;
import com.sun.mail.imap.protocol.FetchItem;
import com.sun.mail.imap.protocol.FetchResponse;
import com.sun.mail.imap.protocol.IMAPProtocol;
import com.sun.mail.imap.protocol.IMAPResponse;
import com.sun.mail.util.MailLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Flags;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * The server message store over JavaMail's IMAP protocol layer, with the store's extension
 * commands (see VMAStore).
 */
public class VMAStoreJavaMailImpl implements VMAStore {
    /**
     * The only mailbox this store selects, fetches from and appends to.
     */
    private static final String MAILBOX = "INBOX";
    /** An IMAP server may drop an idle connection after 30 minutes (RFC 2177). */
    private static final long IDLE_TIMEOUT = 29 * 60 * 1000L;
    /**
     * Anchored at the start, so " [403] denied" yields 403 while "denied [403]" does not match.
     */
    private static final Pattern STATUS_CODE = Pattern.compile("^\\s*\\[(\\d+)\\]");
    /**
     * Used only to build MIME messages in append; the IMAP connection gets its own properties in
     * login.
     */
    private static final Session session = Session.getInstance(new Properties());

    private final Context context;
    private final String host;
    private final int port;
    private final boolean ssl;
    private final String mdn;
    private final String loginName;
    private final String token;
    private final boolean debug;
    private final String os;
    /**
     * Null while signed out. It is written only inside the synchronized login and signout, and is
     * volatile so unsynchronized readers such as abortIdle and isConnected see the current
     * connection.
     */
    private volatile VMAProtocol protocol;
    /**
     * True only while startXIDLE is waiting for its tagged answer; abortIdle reads it from another
     * thread.
     */
    private volatile boolean idling;

    /**
     * The protocol with the store's own FETCH items, so its FETCH responses parse.
     */
    private static class VMAProtocol extends IMAPProtocol {
        /**
         * Passes "imap" as the protocol name, which JavaMail uses to find this connection's
         * properties.
         */
        VMAProtocol(String host, int port, Properties props, boolean ssl, MailLogger logger)
                throws IOException, ProtocolException {
            super("imap", host, port, props, ssl, logger);
        }

        @Override
        public FetchItem[] getFetchItems() {
            return VMAChangedSinceResponse.ITEMS;
        }
    }

    /**
     * Only stores settings; nothing connects until login.
     */
    public VMAStoreJavaMailImpl(Context context, String host, int port, boolean ssl, String mdn, String loginName,
            String token, boolean debug, String os) {
        this.context = context;
        this.host = host;
        this.port = port;
        this.ssl = ssl;
        this.mdn = mdn;
        this.loginName = loginName;
        this.token = token;
        this.debug = debug;
        this.os = os;
    }

    /**
     * Reads the field once into a local, so a signout on another thread cannot turn the value null
     * between the check and the return. ConnectionException is a ProtocolException, so callers
     * need no extra catch.
     */
    private VMAProtocol getProtocol() throws ProtocolException {
        VMAProtocol p = protocol;
        if (p == null) {
            throw new ConnectionException("not connected");
        }
        return p;
    }

    /**
     * Runs a command and returns its untagged responses; a NO, BAD or BYE answer is thrown as
     * its ProtocolException, whose response holds the server's text.
     */
    private Response[] run(String command, Argument args) throws ProtocolException {
        // The last response of a command is its tagged completion, or the BYE that ended it.
        // Handlers see the untagged data before handleResult can throw.
        VMAProtocol p = getProtocol();
        Response[] r = p.command(command, args);
        p.notifyResponseHandlers(r);
        p.handleResult(r[r.length - 1]);
        return r;
    }

    @Override
    public synchronized VmaSelectResponse login() throws ProtocolException, IOException {
        Properties props = new Properties();
        // Gives up after 30 seconds if the TCP connection cannot be opened.
        props.setProperty("mail.imap.connectiontimeout", "30000");
        VMAProtocol p = new VMAProtocol(host, port, props, ssl,
                new MailLogger(VMAStoreJavaMailImpl.class, "IMAP", debug, System.out));
        try {
            // The token is sent as the password.
            p.login(loginName, token);
            // ID is sent only when the server advertises it, and it carries the os string.
            if (p.hasCapability("ID")) {
                HashMap<String, String> id = new HashMap<String, String>();
                id.put("os", os);
                p.id(id);
            }
            // Published before SELECT because run reaches the connection through getProtocol.
            protocol = p;
            Response[] r = run("SELECT " + MAILBOX, null);
            return new VmaSelectResponse(r);
        } catch (ProtocolException e) {
            protocol = null;
            p.disconnect();
            throw e;
        }
    }

    @Override
    public synchronized void signout() {
        // Clears the shared fields first so other threads stop using the connection. A failed
        // LOGOUT is only logged, and the finally block disconnects in every case.
        VMAProtocol p = protocol;
        protocol = null;
        idling = false;
        if (p != null) {
            try {
                p.logout();
            } catch (ProtocolException e) {
                Logger.debug(getClass(), "signout: " + e);
            } finally {
                p.disconnect();
            }
        }
    }

    @Override
    public boolean isConnected() {
        VMAProtocol p = protocol;
        // Needs an authenticated connection, not just one that exists.
        return p != null && p.isAuthenticated();
    }

    @Override
    public void capability() throws ProtocolException {
        getProtocol().capability();
    }

    @Override
    public int getStatusCode(String rest) {
        // Returns -1 for null text or text without a leading bracketed number; "[12] busy" gives
        // 12.
        if (rest != null) {
            Matcher m = STATUS_CODE.matcher(rest);
            if (m.find()) {
                return Integer.parseInt(m.group(1));
            }
        }
        return -1;
    }

    @Override
    public long getIdleTimeout() {
        // 29 × 60 × 1000 = 1,740,000 ms, one minute under the 30-minute limit.
        return IDLE_TIMEOUT;
    }

    @Override
    public boolean isIdling() {
        return idling;
    }

    /**
     * Waits in XIDLE until the server reports changes (XUPDATE), or abortIdle ends it; typing
     * events (XTYPE action expire (recipients)) and other answers go to the listener meanwhile.
     */
    @Override
    public XIdle startXIDLE(long primaryMcr, long secondaryMcr, boolean typingEvents,
            XIdle.XIDLEStatusListener listener) throws ProtocolException {
        VMAProtocol p = getProtocol();
        XIdle xIdle = new XIdle();
        // Writes the arguments as "primaryMcr secondaryMcr", then XTYPE when typing events are
        // wanted; for example, 10, 20 and true give "XIDLE 10 20 XTYPE".
        Argument args = new Argument();
        args.writeNumber(primaryMcr);
        args.writeNumber(secondaryMcr);
        if (typingEvents) {
            args.writeAtom("XTYPE");
        }
        String tag;
        try {
            // writeCommand sends the command without waiting for an answer and returns its tag.
            // The loop below reads every answer itself.
            tag = p.writeCommand("XIDLE", args);
        } catch (IOException e) {
            throw new ConnectionException(e.toString());
        }
        // Set only after the command is written, so an abortIdle call made earlier does nothing.
        idling = true;
        try {
            while (true) {
                Response r;
                try {
                    r = p.readResponse();
                } catch (IOException e) {
                    throw new ConnectionException(e.toString());
                }
                // Continuation responses only acknowledge the idle and carry no data.
                if (r.isContinuation()) {
                    continue;
                }
                // Only the tag of this XIDLE ends the wait. A NO or BAD answer throws, and an OK
                // returns xIdle with xUpdate true if XUPDATE arrived first.
                if (r.isTagged() && tag.equals(r.getTag())) {
                    p.handleResult(r);
                    return xIdle;
                }
                // A BYE makes handleResult throw, which leaves the loop through the finally block.
                if (r.isBYE()) {
                    p.handleResult(r);
                }
                IMAPResponse ir = (IMAPResponse) r;
                // An XUPDATE does not return at once. It asks the server to end the idle, and the
                // loop keeps reading until the tagged completion arrives.
                if (ir.keyEquals("XUPDATE")) {
                    xIdle.setXUpdate(true);
                    p.idleAbort();
                } else if (ir.keyEquals("XTYPE")) {
                    // Parsed in order: action, then an atom that counts as expiry only when it
                    // reads EXPIRE in any case, then a parenthesised recipient list. A missing
                    // list becomes an empty one.
                    String action = ir.readAtomString();
                    boolean expire = "EXPIRE".equalsIgnoreCase(ir.readAtom());
                    String[] recipients = ir.readStringList();
                    ArrayList<String> list = new ArrayList<String>();
                    if (recipients != null) {
                        for (String s : recipients) {
                            list.add(s);
                        }
                    }
                    listener.onXTypeEvent(action, list, expire, r);
                } else {
                    listener.onUpdate(r);
                }
            }
        } finally {
            // Runs on every exit, normal or thrown, so abortIdle never aborts a finished idle.
            idling = false;
        }
    }

    @Override
    public void abortIdle() {
        // Takes no lock, because startXIDLE holds no lock while it waits. It does nothing when
        // signed out or not idling.
        VMAProtocol p = protocol;
        if (p != null && idling) {
            p.idleAbort();
        }
    }

    @Override
    public List<ChangedSinceMCR> getChangedSinceMCR(long primaryMcr, long secondaryMcr) throws ProtocolException {
        Argument args = new Argument();
        args.writeNumber(primaryMcr);
        args.writeNumber(secondaryMcr);
        ArrayList<ChangedSinceMCR> changes = new ArrayList<ChangedSinceMCR>();
        // Sends "XCHANGEDSINCE primary secondary" and keeps only the FETCH responses, in the order
        // the server sent them.
        for (Response r : run("XCHANGEDSINCE", args)) {
            if (r instanceof FetchResponse) {
                changes.add(new ChangedSinceMCR(new VMAChangedSinceResponse((FetchResponse) r)));
            }
        }
        return changes;
    }

    @Override
    public List<VMAXconvListResponse> getConversationLists(long startUid, int count) throws ProtocolException {
        Argument args = new Argument();
        args.writeAtom("LIST");
        args.writeNumber(startUid);
        args.writeNumber(count);
        ArrayList<VMAXconvListResponse> list = new ArrayList<VMAXconvListResponse>();
        for (Response r : run("XCONV", args)) {
            // Sends "XCONV LIST startUid count" and keeps only the untagged XCONV responses; other
            // untagged data is dropped.
            if (r instanceof IMAPResponse && r.isUnTagged() && ((IMAPResponse) r).keyEquals("XCONV")) {
                list.add(new VMAXconvListResponse((IMAPResponse) r));
            }
        }
        return list;
    }

    @Override
    public List<VMAXconvFetchResponse> getConversation(String conversationId, long startUid, int count)
            throws ProtocolException {
        Argument args = new Argument();
        // Sends XCONV FETCH with the quoted conversation id, the start uid and the count, and
        // keeps only the FETCH responses.
        args.writeAtom("FETCH");
        args.writeString(conversationId);
        args.writeNumber(startUid);
        args.writeNumber(count);
        ArrayList<VMAXconvFetchResponse> list = new ArrayList<VMAXconvFetchResponse>();
        for (Response r : run("XCONV", args)) {
            if (r instanceof FetchResponse) {
                list.add(new VMAXconvFetchResponse((FetchResponse) r));
            }
        }
        return list;
    }

    /**
     * Joins uids with commas: {5, 9, 12} gives "5,9,12" and an empty array gives "".
     */
    private static String uidSet(long[] uids) {
        StringBuilder sb = new StringBuilder();
        for (long uid : uids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(uid);
        }
        return sb.toString();
    }

    /**
     * A null element throws NullPointerException when unboxed.
     */
    private static long[] toArray(List<Long> uids) {
        long[] a = new long[uids.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = uids.get(i);
        }
        return a;
    }

    private List<VMAMessage> fetch(long[] uids, String items, File attachmentDir) throws ProtocolException {
        // An empty set would make a malformed UID FETCH, so the server is not asked.
        if (uids.length == 0) {
            return new ArrayList<VMAMessage>();
        }
        // For example, {5, 9} with "UID FLAGS" gives "UID FETCH 5,9 (UID FLAGS)". BODY.PEEK leaves
        // the \Seen flag unchanged.
        Response[] r = run("UID FETCH " + uidSet(uids) + " (" + items + ")", null);
        return VMAMessageResponse.getMessages(r, attachmentDir);
    }

    @Override
    public List<VMAMessage> getUids(long[] uids) throws ProtocolException {
        return fetch(uids, "UID FLAGS BODY.PEEK[]", null);
    }

    @Override
    public List<VMAMessage> getUidsHeaders(long[] uids) throws ProtocolException {
        return fetch(uids, "UID FLAGS BODY.PEEK[HEADER]", null);
    }

    /**
     * The header and the first part (the text) of each message, without the attachments.
     */
    @Override
    public List<VMAMessage> getUidsNoThumbnail(long[] uids) throws ProtocolException {
        return fetch(uids, "UID FLAGS BODY.PEEK[HEADER] BODY.PEEK[1]", null);
    }

    /**
     * Fetches the whole message and saves its attachments in the cache folder.
     */
    @Override
    public List<VMAAttachment> getAttachments(long uid) throws ProtocolException {
        // attachmentDir tells the parser where to write attachment files. If the server returns
        // nothing for the uid, the result is an empty list.
        List<VMAMessage> msgs = fetch(new long[] {uid}, "UID BODY.PEEK[]", context.getCacheDir());
        return msgs.isEmpty() ? new ArrayList<VMAAttachment>() : msgs.get(0).getAttachments();
    }

    private Long storeFlag(List<Long> uids, String flag) throws ProtocolException {
        // Returns 0 for an empty list without sending anything.
        if (uids.isEmpty()) {
            return 0L;
        }
        // FLAGS.SILENT asks the server not to echo the new flags. The result is the count of uids
        // sent, not of messages changed; [3, 7] gives "UID STORE 3,7 +FLAGS.SILENT (\Seen)" and 2.
        run("UID STORE " + uidSet(toArray(uids)) + " +FLAGS.SILENT (" + flag + ")", null);
        return Long.valueOf(uids.size());
    }

    @Override
    public Long markMessageRead(List<Long> uids) throws ProtocolException {
        return storeFlag(uids, "\\Seen");
    }

    @Override
    public Long markMessageDeleted(List<Long> uids) throws ProtocolException {
        return storeFlag(uids, "\\Deleted");
    }

    @Override
    public String sendSMS(VMAMessage msg) throws ProtocolException {
        // SMS and MMS take the same path; append chooses the body shape from msg.isMMS().
        return append(msg);
    }

    @Override
    public String sendMMS(VMAMessage msg) throws ProtocolException {
        return append(msg);
    }

    /**
     * Appends the message, flagged seen and sent, to the mailbox, which sends it on; returns its
     * Message-ID.
     */
    private String append(VMAMessage msg) throws ProtocolException {
        // Final so the anonymous Literal below can read it.
        final byte[] bytes;
        try {
            // saveChanges calls updateMessageID, which would otherwise replace the Message-ID set
            // below with a generated one.
            MimeMessage mime = new MimeMessage(session) {
                @Override
                protected void updateMessageID() throws MessagingException {
                    // the message keeps the id it was given
                }
            };
            // Non-strict parsing accepts plain numbers as addresses, both for the sender mdn and
            // for each recipient.
            mime.setFrom(new InternetAddress(mdn, false));
            for (Object to : msg.getToAddrs()) {
                mime.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(to.toString(), false));
            }
            mime.setSentDate(new Date());
            mime.setHeader("Message-ID", msg.getMessageId());
            if (msg.getMessageSource() != null) {
                mime.setHeader(VMAMessageResponse.HEADER_SOURCE, msg.getMessageSource().getDesc());
            }
            mime.setHeader(VMAMessageResponse.HEADER_TRANSPORT_TYPE, Integer.toString(msg.getTransportType()));
            // A null text is sent as an empty body.
            String text = msg.getMessageText() == null ? "" : msg.getMessageText();
            if (msg.isMMS()) {
                // In an MMS the text is always body part 1, which is the part getUidsNoThumbnail
                // fetches. Attachments follow it, each read from its temp file, with the stored
                // content type set over the one the data source guesses.
                MimeMultipart parts = new MimeMultipart("related");
                MimeBodyPart textPart = new MimeBodyPart();
                textPart.setText(text, "UTF-8");
                parts.addBodyPart(textPart);
                for (VMAAttachment attachment : msg.getAttachments()) {
                    MimeBodyPart part = new MimeBodyPart();
                    part.setDataHandler(new DataHandler(new FileDataSource(attachment.getTempPartUri().getPath())));
                    part.setHeader("Content-Type", attachment.getContentType());
                    if (attachment.getName() != null) {
                        part.setFileName(attachment.getName());
                    }
                    if (attachment.getContentId() != null) {
                        part.setContentID(attachment.getContentId());
                    }
                    parts.addBodyPart(part);
                }
                mime.setContent(parts);
            } else {
                mime.setText(text, "UTF-8");
            }
            // Fills in the MIME headers before the bytes are written; writeTo needs them.
            mime.saveChanges();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            mime.writeTo(out);
            bytes = out.toByteArray();
        } catch (MessagingException | IOException e) {
            // Building errors come back as ProtocolException, so callers handle a single exception
            // type.
            throw new ProtocolException("can't build message " + msg + ": " + e);
        }
        // Stored as already seen and marked with the store's sent flag.
        Flags flags = new Flags(Flags.Flag.SEEN);
        flags.add(VMAChangedSinceResponse.FLAG_SENT);
        // The connection is reached only after building, so a signout during building still throws
        // ConnectionException. The Literal reports the exact byte count it then writes.
        getProtocol().append(MAILBOX, flags, null, new Literal() {
            public int size() {
                return bytes.length;
            }

            public void writeTo(OutputStream os) throws IOException {
                os.write(bytes);
            }
        });
        // The id returned is the one the caller supplied, kept by the override above.
        return msg.getMessageId();
    }

    @Override
    public void sendTypingEvent(String recipients, boolean typingOff) throws ProtocolException {
        Argument args = new Argument();
        // Sends XTYPE with the quoted recipients and ON or OFF.
        args.writeString(recipients);
        args.writeAtom(typingOff ? "OFF" : "ON");
        run("XTYPE", args);
    }

    @Override
    public String toString() {
        return "{host = " + host + ", port = " + port + ", mdn = " + mdn + ", connected = " + isConnected() +
                ", idling = " + idling + "}";
    }
}
