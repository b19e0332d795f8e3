/*
 * Turns FETCH responses from the store into VMAMessage objects. getMessage takes the UID and
 * FLAGS, then sorts the BODY items into the text of section 1 or the bytes of a MIME message,
 * which JavaMail parses. fill then copies headers, addresses, type, text and attachments into the
 * message. Attachments are written to files only when a folder is given. getMessages applies this
 * to every FETCH response of a command.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store;

import android.net.Uri;

import com.pelvatix.bvolte.vzmsgs.sync.sdk.Source;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAAttachment;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;

import com.sun.mail.iap.ParsingException;
import com.sun.mail.imap.protocol.BODY;
import com.sun.mail.imap.protocol.FLAGS;
import com.sun.mail.imap.protocol.FetchResponse;
import com.sun.mail.imap.protocol.UID;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A message fetched from the store: a FETCH response with UID, FLAGS and the message (or its
 * header, and its first part) as MIME. A multipart message is an MMS, any other an SMS; the store
 * adds the headers X-Source (WEB, IMAP, PHONE, ...), X-Transport-Type and X-MT-Message-ID.
 */
public class VMAMessageResponse {
    public static final String HEADER_SOURCE = "X-Source";
    public static final String HEADER_TRANSPORT_TYPE = "X-Transport-Type";
    public static final String HEADER_MT_MESSAGE_ID = "X-MT-Message-ID";

    /**
     * One shared session serves only to parse MIME bytes; nothing here uses it to connect.
     */
    private static final Session session = Session.getInstance(new Properties());

    private final FetchResponse response;

    public VMAMessageResponse(FetchResponse response) {
        this.response = response;
    }

    /**
     * Builds the message; with a folder, the attachments are saved there as files.
     */
    public VMAMessage getMessage(File attachmentDir) throws ParsingException {
        UID uid = response.getItem(UID.class);
        // Unlike the flags, the UID is required: its absence throws instead of yielding a message
        // with uid 0.
        if (uid == null) {
            throw new ParsingException("no UID in " + response);
        }
        VMAMessage msg = new VMAMessage();
        msg.setUid(uid.uid);
        FLAGS flags = response.getItem(FLAGS.class);
        if (flags != null) {
            msg.setFlagSeen(flags.contains(Flags.Flag.SEEN));
            msg.setFlagDeleted(flags.contains(Flags.Flag.DELETED));
            msg.setFlagSent(flags.contains(VMAChangedSinceResponse.FLAG_SENT));
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        String firstPart = null;
        // BODY items are split by section. Section 1 is kept as text, and the bytes of every other
        // BODY item are appended in response order to form the MIME input. For example, a fetch of
        // the header alone yields a header-only message.
        for (int i = 0; i < response.getItemCount(); i++) {
            if (!(response.getItem(i) instanceof BODY)) {
                continue;
            }
            BODY body = (BODY) response.getItem(i);
            if ("1".equals(body.getSection())) {
                firstPart = new String(body.getByteArray().getNewBytes(), java.nio.charset.StandardCharsets.UTF_8);
            } else {
                byte[] bytes = body.getByteArray().getNewBytes();
                header.write(bytes, 0, bytes.length);
            }
        }
        try {
            // Parsing a header alone is accepted and gives a message with an empty body, which
            // hasBody detects later.
            MimeMessage mime = new MimeMessage(session, new java.io.ByteArrayInputStream(header.toByteArray()));
            fill(msg, mime, firstPart, attachmentDir);
        } catch (MessagingException | IOException e) {
            // Mail and I/O errors are rewrapped, so callers of getMessage only handle
            // ParsingException.
            throw new ParsingException("bad message " + uid.uid + ": " + e);
        }
        return msg;
    }

    private static void fill(VMAMessage msg, MimeMessage mime, String firstPart, File attachmentDir)
            throws MessagingException, IOException {
        msg.setMessageId(mime.getMessageID());
        Date date = mime.getSentDate();
        // Without a Date header the time falls back to the epoch rather than null.
        msg.setMessageTime(date != null ? date : new Date(0L));
        ArrayList<String> from = new ArrayList<String>();
        for (Address a : nonNull(mime.getFrom())) {
            from.add(getAddress(a));
        }
        msg.setFromList(from);
        // The first sender becomes the source address. With no From header the list is empty and
        // the address is null.
        msg.setSourceAddr(from.isEmpty() ? null : from.get(0));
        ArrayList<String> to = new ArrayList<String>();
        for (Address a : nonNull(mime.getRecipients(javax.mail.Message.RecipientType.TO))) {
            to.add(getAddress(a));
        }
        msg.setToAddrs(to);
        String source = mime.getHeader(HEADER_SOURCE, null);
        if (source != null) {
            // An X-Source value that names no Source constant sets the source to null. Without the
            // header, the source is left unchanged.
            try {
                msg.setMessageSource(Source.valueOf(source.trim()));
            } catch (IllegalArgumentException e) {
                msg.setMessageSource(null);
            }
        }
        String transport = mime.getHeader(HEADER_TRANSPORT_TYPE, null);
        if (transport != null) {
            // A value that is not a decimal integer makes parseInt throw NumberFormatException,
            // which neither this method nor getMessage catches.
            msg.setTransportType(Integer.parseInt(transport.trim()));
        }
        msg.setMTMessageId(mime.getHeader(HEADER_MT_MESSAGE_ID, null));

        // The type comes from the header alone, so a header-only fetch of a multipart message
        // still marks it as MMS.
        boolean multipart = mime.isMimeType("multipart/*");
        msg.setMessageType(multipart ? VMAMessage.TYPE_MMS : VMAMessage.TYPE_SMS);
        // When section 1 was fetched, its text is used as is and no parts are parsed, so no
        // attachments are set.
        if (firstPart != null) {
            msg.setMessageText(firstPart);
            return;
        }
        if (!multipart) {
            Object content = hasBody(mime) ? mime.getContent() : null;
            msg.setMessageText(content instanceof String ? (String) content : null);
            return;
        }
        if (!hasBody(mime)) {
            return;
        }
        Multipart parts = (Multipart) mime.getContent();
        StringBuilder text = new StringBuilder();
        ArrayList<VMAAttachment> attachments = new ArrayList<VMAAttachment>();
        // Each part goes one of three ways. For parts text/plain, image/jpeg and application/smil
        // of uid 42, the text is appended, the image becomes an attachment saved as vma_42_1, and
        // the SMIL part is dropped. A text/plain part with attachment disposition counts as an
        // attachment.
        for (int i = 0; i < parts.getCount(); i++) {
            BodyPart part = parts.getBodyPart(i);
            if (part.isMimeType("text/plain") && !Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
                text.append((String) part.getContent());
            } else if (!part.isMimeType("application/smil")) {
                // Without a folder, the attachment is listed with a null Uri and nothing is
                // written.
                Uri uri = attachmentDir == null ? null : save(part, attachmentDir, msg.getUid(), i);
                String[] cid = part.getHeader("Content-ID");
                attachments.add(new VMAAttachment(baseType(part.getContentType()), part.getFileName(),
                        cid == null ? null : cid[0], uri));
            }
        }
        msg.setMessageText(text.toString());
        msg.setAttachments(attachments);
    }

    private static boolean hasBody(MimeMessage mime) throws MessagingException {
        return mime.getSize() > 0;
    }

    private static Address[] nonNull(Address[] addresses) {
        return addresses == null ? new Address[0] : addresses;
    }

    /**
     * An address "5550100@host" is the number 5550100; any other address is kept whole.
     */
    private static String getAddress(Address a) {
        String addr = a instanceof InternetAddress ? ((InternetAddress) a).getAddress() : a.toString();
        int at = addr.indexOf('@');
        // Only a local part made of digits with an optional leading + is reduced: "+15550100@host"
        // gives "+15550100", while "user@host" and "@host" stay whole.
        if (at > 0 && addr.substring(0, at).matches("\\+?[0-9]+")) {
            return addr.substring(0, at);
        }
        return addr;
    }

    private static String baseType(String contentType) {
        int semi = contentType.indexOf(';');
        // Drops the parameters and lowercases the type, e.g. "Image/JPEG; name=a.jpg" gives
        // "image/jpeg".
        return (semi < 0 ? contentType : contentType.substring(0, semi)).trim().toLowerCase();
    }

    private static Uri save(Part part, File dir, long uid, int index) throws MessagingException, IOException {
        // The file name depends only on the uid and the part index, so saving the same message
        // again overwrites its earlier files.
        File file = new File(dir, "vma_" + uid + "_" + index);
        InputStream in = part.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
        return Uri.fromFile(file);
    }

    /**
     * Builds the messages of the FETCH responses among the given ones.
     */
    public static List<VMAMessage> getMessages(com.sun.mail.iap.Response[] responses, File attachmentDir)
            throws ParsingException {
        ArrayList<VMAMessage> msgs = new ArrayList<VMAMessage>();
        for (com.sun.mail.iap.Response r : responses) {
            // Tagged responses and other untagged responses are skipped. A single FETCH that
            // cannot be parsed throws, and then no list is returned.
            if (r instanceof FetchResponse) {
                msgs.add(new VMAMessageResponse((FetchResponse) r).getMessage(attachmentDir));
            }
        }
        return msgs;
    }
}
