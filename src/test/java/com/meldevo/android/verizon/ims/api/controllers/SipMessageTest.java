/*
 * Parses raw SIP text into messages. Checks header lookup, a round trip through getRaw, rejection
 * of malformed text, editing of header attributes, URI helpers, and two parsers for XML NOTIFY
 * bodies. Lines end in CRLF; the header block ends at an empty line, and the body follows it.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import oblafen.Uri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SipMessageTest {

    /**
     * A 200 to REGISTER with no body. Its P-Associated-URI header holds three comma-separated
     * URIs, the second with a quoted display name.
     */
    private static final String REGISTER_OK = "SIP/2.0 200 OK\r\n"
            + "Via: SIP/2.0/UDP 10.0.0.1:5060;branch=z9hG4bK77;received=10.0.0.1\r\n"
            + "From: <sip:+15551234567@ims.example.com>;tag=a1\r\n"
            + "To: <sip:+15551234567@ims.example.com>;tag=b2\r\n"
            + "Call-ID: reg-1\r\n"
            + "CSeq: 2 REGISTER\r\n"
            + "P-Associated-URI: <sip:+15551234567@ims.example.com>, \"V4B\" <sip:+15559876543@ims.example.com>, <tel:+15551234567>\r\n"
            + "Content-Length: 0\r\n"
            + "\r\n";

    /** AppModeHelper's path: a 200 to REGISTER whose associated URIs carry the "V4B" name. */
    @Test
    public void registerResponseGivesCodeCSeqAndAssociatedUris() {
        SipMessage msg = SipMessage.parse(REGISTER_OK);

        assertTrue(msg.isResponse);
        assertEquals(200, msg.getResponseCode());
        assertEquals("REGISTER", msg.getMethod());
        // The CSeq value is the number before the method, 2 here; a response takes its method from
        // CSeq, since its first line has none.
        assertEquals(2, msg.getCSeqValue());
        assertEquals("z9hG4bK77", msg.getHeaderAttribute("Via", "branch"));
        // With Content-Length 0, bodyStr is null rather than empty.
        assertNull(msg.bodyStr);

        List uris = SipMessage.safeSplit(msg.getHeaderValue("P-Associated-URI"), ',');
        // Splitting on commas must give exactly three entries here: the two sip URIs and the tel
        // URI.
        assertEquals(3, uris.size());
        Uri first = new Uri((String) uris.get(0));
        Uri v4b = new Uri((String) uris.get(1));
        // The tel entry is trimmed before parsing, which removes the space after its comma.
        Uri tel = new Uri(((String) uris.get(2)).trim());
        assertNull(first.displayName);
        assertEquals("V4B", v4b.displayName);
        assertEquals("sip:+15559876543@ims.example.com", v4b.getValue());
        assertEquals("+15559876543", v4b.getUsername());
        assertEquals("ims.example.com", v4b.getDomain());
        assertTrue(tel.isTelUri());
        assertTrue(tel.isUsernamePhoneNumber());
    }

    @Test
    public void requestWithBodyAndRepeatedCallInfoSurvivesGetRaw() {
        String body = "Messages-Waiting: yes\r\nVoice-Message: 2/8 (0/2)\r\n";
        String notify = "NOTIFY sip:+15551234567@10.0.0.1:5060 SIP/2.0\r\n"
                + "Call-Info: <sip:as.example.com>;appearance-index=1\r\n"
                + "Call-Info: <sip:as.example.com>;appearance-index=2\r\n"
                + "Event: message-summary\r\n"
                + "CSeq: 7 NOTIFY\r\n"
                + "Content-Length: " + body.length() + "\r\n"
                + "\r\n"
                + body;

        SipMessage msg = SipMessage.parse(notify);
        assertFalse(msg.isResponse);
        assertEquals("NOTIFY", msg.method);
        assertEquals("sip:+15551234567@10.0.0.1:5060", msg.getRequestUri());
        // The two Call-Info headers are read as one value, joined by a comma with no space.
        assertEquals("<sip:as.example.com>;appearance-index=1,<sip:as.example.com>;appearance-index=2",
                msg.getHeaderValue("Call-Info"));
        // Content-Length is built from body.length(), so the whole body, including both of its
        // CRLFs, must come back.
        assertEquals(body, msg.bodyStr);
        assertEquals(-1, msg.getResponseCode());

        // Parsing the output of getRaw must give the same first line, headers and body, so getRaw
        // has to write the message in a form parse accepts.
        SipMessage again = SipMessage.parse(msg.getRaw());
        assertEquals(msg.getFirstLine(), again.getFirstLine());
        assertEquals(msg.headers, again.headers);
        assertEquals(body, again.bodyStr);
    }

    @Test
    public void malformedContentIsRejected() {
        // Null and empty input both give null instead of an exception.
        assertNull(SipMessage.parse(null));
        assertNull(SipMessage.parse(""));
        // bare LF: one line only
        assertNull(SipMessage.parse("SIP/2.0 200 OK\nCSeq: 1 REGISTER\n\n"));
        // status line without a phrase
        assertNull(SipMessage.parse("SIP/2.0 200\r\nCSeq: 1 REGISTER\r\n\r\n"));
        // a non-numeric code parses but reads as -1
        assertEquals(-1, SipMessage.parse("SIP/2.0 abc OK\r\nCSeq: 1 REGISTER\r\n\r\n").getResponseCode());
    }

    @Test
    public void headerAttributesAndUriHelpers() {
        SipMessage msg = new SipMessage();
        msg.addHeader("Via", "SIP/2.0/UDP h;branch=z9;rport");
        // rport is a bare flag and is found; branch carries a value, and hasHeaderAttribute
        // reports it as absent.
        assertTrue(msg.hasHeaderAttribute("Via", "rport"));
        assertFalse(msg.hasHeaderAttribute("Via", "branch"));
        // Removing branch drops its value and its semicolon, leaving "SIP/2.0/UDP h;rport".
        assertTrue(msg.removeHeaderAttribute("Via", "branch"));
        assertEquals("SIP/2.0/UDP h;rport", msg.getHeaderValue("Via"));

        assertEquals("sip:bob@h;user=phone", Uri.extractSipUri("Bob <sip:bob@h;user=phone>;tag=x"));
        assertEquals("Bob Smith", Uri.extractDisplayName("\"Bob Smith\" <sip:bob@h>"));
        // The comparison ignores the scheme, spaces, brackets, dashes and the host, so "+1 (555)
        // 123-4567" matches the ten-digit "5551234567"; numbers whose last digit differs do not
        // match.
        assertTrue(Uri.isPhoneNumberEqual("sip:+1 (555) 123-4567@h", "5551234567"));
        assertFalse(Uri.isPhoneNumberEqual("5551234567", "5551234568"));
        assertTrue(Uri.isValid("sip:a@b"));
        // A sip URI without an @ is not valid.
        assertFalse(Uri.isValid("sip:ab"));
    }

    /** The bodies of the as-feature-event and device-list NOTIFYs, as the server sends them. */
    @Test
    public void forwardingAndDeviceListBodiesAreParsed() {
        // The forwarding event is read from an element with an XML namespace; the empty ringCount
        // element still yields one event.
        List events = BroadworksAsFeatureParser.parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<ForwardingEvent xmlns=\"http://www.ecma-international.org/standards/ecma-323/csta/ed3\">"
                + "<forwardingType>forwardBusy</forwardingType><forwardStatus>true</forwardStatus>"
                + "<forwardTo>sip:+15550199@ims.example.com</forwardTo><ringCount/></ForwardingEvent>");
        assertEquals(1, events.size());
        BroadworksForwardingEvent event = (BroadworksForwardingEvent) events.get(0);
        assertEquals("forwardBusy", event.forwardingType);
        assertTrue(event.forwardStatus);
        assertEquals("sip:+15550199@ims.example.com", event.forwardTo);

        // One accessDevice element yields one device, whose name and public identity come from
        // deviceName and devicePublicIdentity.
        List devices = BroadworksDeviceListParser.parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<deviceList attribute=\"\"><accessDevice><deviceName>1414</deviceName><deviceLevel>Group</deviceLevel>"
                + "<deviceType>Device</deviceType><devicePublicIdentity>sip:1414@ims.example.com</devicePublicIdentity>"
                + "<locationEnabled>false</locationEnabled></accessDevice></deviceList>");
        assertEquals(1, devices.size());
        assertEquals("1414", ((BroadworksDevice) devices.get(0)).name);
        assertEquals("sip:1414@ims.example.com", ((BroadworksDevice) devices.get(0)).publicIdentity);
    }
}
