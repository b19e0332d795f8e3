/*
 * Runs the IMAP store against a one-client server on loopback. Each test builds a
 * command-to-answer map with script(), then connect() starts the server thread and returns a store
 * aimed at its port. The tests call login() before any other store call, and the server answers
 * that sequence in order. signout() sends LOGOUT, which ends the server loop. The server socket is
 * kept in a field so tearDown() can close it after each test.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelvatix.bvolte.vzmsgs.sync.sdk.Source;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.XIdle;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.impl.VMAStoreJavaMailImpl;

import com.sun.mail.iap.ProtocolException;
import com.sun.mail.iap.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store against a scripted IMAP server on the loopback address: each command name is
 * answered with the untagged lines given for it, then a tagged OK (or the given tagged answer).
 */
@RunWith(RobolectricTestRunner.class)
public class VMAStoreTest {
    /**
     * Set by connect() and read by tearDown(). JUnit makes a new instance per test, so each test
     * has its own socket.
     */
    private ServerSocket server;

    private VMAStoreJavaMailImpl connect(final Map<String, String> script) throws Exception {
        // Port 0 lets the system pick a free port, which the store later reads back through
        // getLocalPort(). The backlog of 1 fits the single client each test makes.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread() {
            public void run() {
                try (Socket s = server.accept()) {
                    // A ten-second read timeout makes a stalled client throw out of the loop into
                    // the catch below, so the thread cannot hang forever.
                    s.setSoTimeout(10000);
                    // ISO-8859-1 maps each char to exactly one byte, both here and on every write.
                    // That keeps the {n} literal counts built from String.length() equal to the
                    // bytes actually sent.
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    OutputStream out = s.getOutputStream();
                    // IMAP has the server speak first, so the greeting goes out before any command
                    // is read.
                    out.write("* OK [CAPABILITY IMAP4rev1] ready\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    // The loop ends when the client closes its side (readLine gives null), after
                    // LOGOUT, or on a timeout.
                    for (String line; (line = in.readLine()) != null; ) {
                        String[] words = line.split(" ");
                        String tag = words[0];
                        // UID commands are keyed by two words, so a line such as "a3 UID FETCH 5,6
                        // ..." looks up "UID FETCH" and not just "UID".
                        String cmd = words[1].equals("UID") ? "UID " + words[2] : words[1];
                        // A command missing from the script gets an empty answer, so it receives
                        // only the tagged OK.
                        String answer = script.containsKey(cmd) ? script.get(cmd) : "";
                        // For XIDLE the scripted lines go out after the "+" continuation while the
                        // client idles. The next client line ends the idle, and the answer is
                        // cleared so the events are not sent a second time with the tagged OK.
                        if (cmd.equals("XIDLE")) {
                            out.write(("+ idling\r\n" + answer).getBytes(StandardCharsets.ISO_8859_1));
                            out.flush();
                            in.readLine(); // DONE
                            answer = "";
                        } else if (cmd.equals("LOGOUT")) {
                            // LOGOUT always gets BYE before its tagged OK, whatever the script
                            // says.
                            answer = "* BYE logging out\r\n";
                        }
                        // An answer starting "NO " becomes the tagged reply itself. For example,
                        // tag a2 with "NO [450] ..." sends "a2 NO [450] ..." and no untagged
                        // lines. Any other answer is followed by "<tag> OK done".
                        String result = answer.startsWith("NO ") ? tag + " " + answer + "\r\n" : answer + tag + " OK done\r\n";
                        out.write(result.getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                        if (cmd.equals("LOGOUT")) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    // the client hung up
                }
            }
        };
        // As a daemon, a thread still blocked in accept or read does not keep the JVM alive after
        // the tests.
        t.setDaemon(true);
        t.start();
        return new VMAStoreJavaMailImpl(RuntimeEnvironment.getApplication(), "127.0.0.1", server.getLocalPort(),
                false, "5550100", "5550100", "secret", false, "C20");
    }

    /**
     * Pairs are read as key, value and must come in even numbers, or the i + 1 index overruns. A
     * pair whose key is "SELECT" replaces the default answer.
     */
    private static Map<String, String> script(String... pairs) {
        HashMap<String, String> map = new HashMap<String, String>();
        // These values feed login's result. UIDNEXT 43 is expected to give last UID 42,
        // HIGHESTXMCR 120 the primary MCR, and HIGHESTSMCR 4 the secondary.
        map.put("SELECT", "* 3 EXISTS\r\n* OK [UIDVALIDITY 7]\r\n* OK [UIDNEXT 43]\r\n* OK [HIGHESTXMCR 120]\r\n"
                + "* OK [HIGHESTSMCR 4]\r\n* OK [AUTOREPLYCHANGECOUNT 2]\r\n* OK [AUTOFWDCHANGECOUNT 5]\r\n");
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Closing the listening socket frees the port. The accepted connection ends when its thread
     * leaves the loop.
     */
    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void selectChangesAndConversations() throws Exception {
        VMAStoreJavaMailImpl store = connect(script(
                "XCHANGEDSINCE", "* 1 FETCH (UID 40 FLAGS (\\Seen $Sent) XMCR 118 SMCR 3 MESSAGE-ID \"m40\""
                        + " REPORTS ((\"5550101\" \"delivered\" 1400000000000)))\r\n"
                        + "* 2 FETCH (UID 41 FLAGS (\\Deleted) XMCR 120 SMCR 4 MESSAGE-ID \"m41\" REPORTS ())\r\n",
                "XCONV", "* XCONV LIST \"c-1\" 41\r\n* XCONV LIST \"c-2\" 17\r\n"));
        // login() is expected to return the parsed SELECT untagged lines.
        VmaSelectResponse select = store.login();
        assertTrue(store.isConnected());
        assertEquals(42, select.getLastUid());
        assertEquals(120, select.getPrimaryHighestMCR());
        assertEquals(4, select.getSecondaryHighestMCR());
        assertEquals(2, select.getAutoReplyChangeCount());
        assertEquals(5, select.getAutoForwardChangeCount());

        // The server ignores command arguments, so the same two FETCH lines come back whatever
        // numbers are passed.
        List<ChangedSinceMCR> changes = store.getChangedSinceMCR(100, 1);
        assertEquals(2, changes.size());
        ChangedSinceMCR sent = changes.get(0);
        assertEquals(40, sent.getUID());
        assertEquals("m40", sent.getMessageId());
        // \Seen and $Sent in FLAGS map to isSeen and isSent. The missing \Deleted leaves isDeleted
        // false.
        assertTrue(sent.isSeen() && sent.isSent() && !sent.isDeleted());
        assertEquals(118, sent.getPrimaryMCR());
        assertEquals("5550101", sent.getReports().get(0).getAddress());
        assertEquals("delivered", sent.getReports().get(0).getStatus());
        assertTrue(changes.get(1).isDeleted());
        // An empty REPORTS () gives an empty list rather than null.
        assertEquals(0, changes.get(1).getReports().size());

        List<VMAXconvListResponse> convs = store.getConversationLists(0, 50);
        assertEquals(2, convs.size());
        assertEquals("c-2", convs.get(1).getConversationThreadId());
        assertEquals(17, convs.get(1).getHighestUid());
        // LOGOUT draws BYE and the server closes its side, so the store must report itself
        // disconnected afterwards.
        store.signout();
        assertFalse(store.isConnected());
    }

    @Test
    public void fetchedMessagesBecomeSmsAndMms() throws Exception {
        String sms = "Message-ID: <s1@x>\r\nDate: Mon, 1 Jun 2026 10:00:00 +0000\r\nFrom: 5550101@vma\r\n"
                + "To: 5550100@vma\r\nX-Source: WEB\r\nContent-Type: text/plain\r\n\r\nhi there";
        String mms = "Message-ID: <m1@x>\r\nFrom: 5550100@vma\r\nTo: 5550101@vma, 5550102@vma\r\n"
                + "Content-Type: multipart/related; boundary=\"b\"\r\n\r\n--b\r\nContent-Type: text/plain\r\n\r\n"
                + "look\r\n--b\r\nContent-Type: image/jpeg\r\nContent-ID: <img1>\r\n\r\nJPEGDATA\r\n--b--\r\n";
        // The {n} literal count is the string's length, which equals its byte count under
        // ISO-8859-1.
        VMAStoreJavaMailImpl store = connect(script("UID FETCH",
                "* 1 FETCH (UID 5 FLAGS (\\Seen) BODY[] {" + sms.length() + "}\r\n" + sms + ")\r\n"
                        + "* 2 FETCH (UID 6 FLAGS ($Sent) BODY[] {" + mms.length() + "}\r\n" + mms + ")\r\n"));
        store.login();
        List<VMAMessage> msgs = store.getUids(new long[] {5, 6});
        assertEquals(2, msgs.size());
        VMAMessage first = msgs.get(0);
        // A single text/plain body is expected to be an SMS, and the multipart/related one an MMS.
        assertTrue(first.isSMS());
        assertEquals(5, first.getUid());
        assertEquals("hi there", first.getMessageText());
        // "5550101@vma" yields just "5550101"; the part after @ is dropped.
        assertEquals(Arrays.asList("5550101"), first.getFromList());
        // The X-Source header value WEB maps to Source.WEB.
        assertEquals(Source.WEB, first.getMessageSource());
        assertTrue(first.isFlagSeen() && !first.isFlagSent());
        VMAMessage second = msgs.get(1);
        assertTrue(second.isMMS() && second.isFlagSent());
        assertEquals("look", second.getMessageText());
        assertEquals(Arrays.asList("5550101", "5550102"), second.getToAddrs());
        // The text part becomes the message text, so only the image part counts as an attachment.
        assertEquals(1, second.getAttachments().size());
        assertEquals("image/jpeg", second.getAttachments().get(0).getContentType());
    }

    @Test
    public void serverRefusalsCarryTheirStatusCode() throws Exception {
        // Only SELECT is refused; the login command itself still gets a tagged OK.
        VMAStoreJavaMailImpl store = connect(script("SELECT", "NO [450] Subscriber not found with that MDN"));
        try {
            store.login();
            fail("login must fail");
        } catch (ProtocolException e) {
            // getStatusCode reads the bracketed number from the response text: "[450]
            // Subscriber..." gives 450.
            assertEquals(450, store.getStatusCode(e.getResponse().getRest()));
        }
        assertFalse(store.isConnected());
        // Text with no bracketed code gives -1.
        assertEquals(-1, store.getStatusCode("LOGIN failed."));
    }

    @Test
    public void xidleReportsTypingAndEndsOnUpdate() throws Exception {
        VMAStoreJavaMailImpl store = connect(script("XIDLE",
                "* XTYPE composing ACTIVE (\"5550101\")\r\n* XUPDATE\r\n"));
        store.login();
        final List<String> typing = new ArrayList<String>();
        // startXIDLE returns only after the XUPDATE, once the server has read the client's line
        // ending the idle. The 120 and 4 equal the SELECT values above.
        XIdle idle = store.startXIDLE(120, 4, true, new XIdle.XIDLEStatusListener() {
            public void onUpdate(Response response) {
            }

            public void onXTypeEvent(String action, ArrayList receptions, boolean isExpire, Response response) {
                typing.add(action + " " + receptions + " " + isExpire);
            }
        });
        assertTrue(idle.isXUpdate());
        assertFalse(store.isIdling());
        // Exactly one XTYPE event arrives; ACTIVE gives isExpire false and the receptions list
        // prints as [5550101].
        assertEquals(Arrays.asList("composing [5550101] false"), typing);
    }
}
