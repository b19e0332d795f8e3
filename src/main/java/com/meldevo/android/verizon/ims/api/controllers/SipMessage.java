/*
 * Parses SIP request and response text into start-line fields plus a map from header name to
 * value, and turns it back into text. parse splits on CRLF and reads the start line. It then reads
 * header lines up to the first empty line, and keeps the body after the first blank-line separator
 * only when Content-Length is positive; getRaw rebuilds the text with a newly computed
 * Content-Length. All headers live as single strings in one HashMap keyed by the name as written,
 * so lookups are case-sensitive. A repeated header replaces the earlier one, except Call-Info,
 * whose values are comma-joined. The attribute helpers split a value on ';' outside angle brackets
 * and look for name=value or bare-name items.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import oblafen.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SipMessage {
    private static final String TAG = SipMessage.class.getSimpleName();

    private static final String CRLF = "\r\n";
    private static final String CRLFCRLF = "\r\n\r\n";

    public static final String METHOD_REGISTER = "REGISTER";
    public static final String METHOD_SUBSCRIBE = "SUBSCRIBE";
    public static final String METHOD_NOTIFY = "NOTIFY";
    public static final String METHOD_INVITE = "INVITE";
    public static final String METHOD_CANCEL = "CANCEL";
    public static final String METHOD_ACK = "ACK";
    public static final String METHOD_BYE = "BYE";
    public static final String METHOD_REFER = "REFER";

    public static final String HEADER_P_ASSOCIATED_URI = "P-Associated-URI";
    public static final String HEADER_P_ASSERTED_IDENTITY = "P-Asserted-Identity";
    public static final String HEADER_VIA = "Via";
    public static final String HEADER_FROM = "From";
    public static final String HEADER_TO = "To";
    public static final String HEADER_CSEQ = "CSeq";
    public static final String HEADER_CALL_ID = "Call-ID";
    public static final String HEADER_EVENT = "Event";
    public static final String HEADER_CONTACT = "Contact";
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_EXPIRES = "Expires";
    public static final String HEADER_SUBSCRIPTION_STATE = "Subscription-State";
    public static final String HEADER_PCOM_ENABLE_TRANSCODING = "P-com.EnableTranscoding";
    public static final String HEADER_CALL_INFO = "Call-Info";
    public static final String HEADER_PRIVACY = "Privacy";

    /**
     * Set only for requests; for a parsed response it stays null, and getMethod then reads the
     * method from CSeq instead.
     */
    public String method;
    public String requestUri;
    /**
     * Kept as text; getResponseCode converts it and yields -1 when it is missing or not numeric.
     */
    public String responseCode;
    public String responsePhrase;
    /**
     * The whole first line exactly as parse received it; getFirstLine does not use it.
     */
    public String responseLine;
    /**
     * Keys are case-sensitive, so getHeaderValue("cseq") misses a header parsed as "CSeq".
     */
    public HashMap headers = new HashMap();
    /**
     * Stays null when parse found no positive Content-Length or nothing after the blank line.
     */
    public String bodyStr;
    public boolean isResponse;


    public SipMessage() { }

    //returns null if the content is empty, has fewer than two lines or its first line is incomplete
    public static SipMessage parse(String sipContent) {
        if (!TextUtils.isEmpty(sipContent)){
            // String.split drops trailing empty strings, so a message with no body such as
            // "SIP/2.0 200 OK", CRLF, "CSeq: 1 REGISTER", CRLF, CRLF yields exactly two lines and
            // passes the two-line check.
            String[] lines = sipContent.split(CRLF);
            if (lines != null && lines.length >= 2) {
                SipMessage message= new SipMessage();
                String firstLine = lines[0];
                if (firstLine.startsWith("SIP/2.0")) {
                    message.isResponse = true;
                    String[] split = firstLine.split(" ");
                    // A status line needs version, code and phrase tokens; "SIP/2.0 200 OK" splits
                    // into three, giving code "200".
                    if (split.length < 3) {
                        return null;
                    }
                    message.responseCode = split[1];
                    message.responsePhrase = split[2];
                    message.responseLine = lines[0];
                } else {
                    message.isResponse = false;
                    String[] split = firstLine.split(" ");
                    if (split.length < 2) {
                        return null;
                    }
                    message.method = split[0];
                    message.requestUri = split[1];
                }
                for (int i = 1; i < lines.length; i++) {
                    String line = lines[i];
                    // The first empty line ends the header section, so body lines are never read
                    // as headers.
                    if ("".equals(line)) {
                        break;
                    }
                    // Only the first colon splits, so values holding sip: URIs keep their own
                    // colons. Lines with no colon or a leading colon are skipped, and the name
                    // itself is not trimmed.
                    int pos = line.indexOf(':');
                    if (pos > 0) {
                        String headerName = line.substring(0, pos);
                        String headerValue = line.substring(pos + 1, line.length());
                        // Call-Info may occur several times, so its values are comma-joined
                        // instead of the last one winning.
                        if (HEADER_CALL_INFO.equalsIgnoreCase(headerName)) {
                            message.addHeaderAppend(headerName, headerValue.trim());
                        } else {
                            message.addHeader(headerName, headerValue.trim());
                        }
                    }
                }
                // This is -1 when the header is missing or not numeric, so a body is only read for
                // a positive length.
                int len = message.getHeaderValueInt(HEADER_CONTENT_LENGTH);
                if (len > 0) {
                    // The body is everything after the first blank-line separator. Content-Length
                    // is only logged against the actual length and is not used to cut the body.
                    int ez = sipContent.indexOf(CRLFCRLF);
                    if (ez > 0) {
                        int s = ez + CRLFCRLF.length();
                        if (s < sipContent.length()) {
                            message.bodyStr = sipContent.substring(s);
                            Log.d(TAG, "parse: Content-Length: " + len + ", actual length: " + message.bodyStr.length());
                        }
                    }
                }
                return message;
            }
        }
        return null;
    }

    /**
     * Headers come out in HashMap iteration order, not insertion order. Any stored Content-Length
     * is skipped and rewritten last from the body's String length, which counts UTF-16 chars.
     */
    public String getRaw() {
        StringBuilder b = new StringBuilder();
        b.append(getFirstLine());
        b.append(CRLF);
        for (Object key : headers.keySet()) {
            String headerName = (String) key;
            if (!HEADER_CONTENT_LENGTH.equalsIgnoreCase(headerName)) {
                b.append(headerName).append(": ").append(headers.get(headerName)).append(CRLF);
            }
        }

        int bodyLength = bodyStr == null ? 0 : bodyStr.length();
        if (bodyLength == 0) {
            b.append(HEADER_CONTENT_LENGTH + ": 0");
        } else {
            b.append(HEADER_CONTENT_LENGTH + ": ").append(bodyLength);
        }
        b.append(CRLF);

        // This second CRLF is the blank line that ends the headers, and it is written even when
        // there is no body.
        b.append(CRLF);
        if (bodyLength > 0) {
            b.append(bodyStr);
        }
        return b.toString();
    }

    /**
     * A null name or value is ignored; an existing value under the same exact-case name is
     * replaced.
     */
    public void addHeader(String headerName, String value) {
        if (headerName != null && value != null) {
            headers.put(headerName, value);
        }
    }

    /**
     * A new value is joined to an existing non-empty value with a comma, so "<a>" then "<b>" gives
     * "<a>,<b>"; a missing or empty previous value is just replaced.
     */
    public void addHeaderAppend(String headerName, String newValue) {
        if (headerName != null && newValue != null) {
            String prevValue = (String) headers.get(headerName);
            if (TextUtils.isEmpty(prevValue)) {
                headers.put(headerName, newValue);
            } else {
                String newFullValue = prevValue + "," + newValue;
                headers.put(headerName, newFullValue);
            }
        }
    }

    public String getHeaderValue(String headerName) {
        return (String) headers.get(headerName);
    }

    /**
     * Builds a new instance without calling Object.clone. The header map is a fresh HashMap, so
     * adding or removing headers on the copy leaves the original unchanged, while the immutable
     * String values are shared.
     */
    @Override
    public SipMessage clone() {
        SipMessage ret = new SipMessage();

        ret.isResponse = isResponse;
        ret.method = method;
        ret.requestUri = requestUri;
        ret.responseCode = responseCode;
        ret.responseLine = responseLine;
        ret.responsePhrase = responsePhrase;
        ret.bodyStr = bodyStr;

        for (Object key : headers.keySet()) {
            String headerName = (String) key;
            String headerValue = (String) headers.get(headerName);
            ret.headers.put(headerName, headerValue);
        }
        return ret;
    }

    /**
     * Parses the whole value as an int. It returns -1 when the header is missing, empty or not a
     * plain integer, and prints the stack trace in that last case.
     */
    public int getHeaderValueInt(String headerName) {
        String headerValue = getHeaderValue(headerName);
        if (!TextUtils.isEmpty(headerValue)) {
            try {
                return Integer.parseInt(headerValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * This must be a request and the argument a response, or the result is false. They match when
     * the CSeq strings are exactly equal and the Via branch attributes are equal, e.g. "2 INVITE"
     * with branch=x1 on both.
     */
    public boolean isResponseMatchingRequest(SipMessage request) {
        if (request != null && request.isResponse && !this.isResponse) {
            boolean b1 = false;
            String cseqRequest = this.getHeaderValue(HEADER_CSEQ);
            String cseqResponse = request.getHeaderValue(HEADER_CSEQ);

            if (cseqRequest != null && cseqRequest.equals(cseqResponse)) {
                b1 = true;
            }
            if (!b1) {
                return false;
            }

            // Repeated Via lines overwrite each other in parse, so this reads the branch of the
            // last Via line received.
            String branchRequest = this.getHeaderAttribute(HEADER_VIA, "branch");
            String branchResponse = request.getHeaderAttribute(HEADER_VIA, "branch");

            if (branchRequest != null && branchRequest.equals(branchResponse)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the ';'-split items in order. The first item starting with attributeName=
     * (case-sensitive, untrimmed) returns the text after '='. A bare item equal to the name
     * ignoring case returns "". No match or no header returns null. For "SIP/2.0/UDP h;branch=x1"
     * and "branch" the result is "x1".
     */
    public String getHeaderAttribute(String headerName, String attributeName) {
        String headerValue = getHeaderValue(headerName);
        if (!TextUtils.isEmpty(headerValue)) {
            List list = splitHeaderValue(headerValue);
            if (list != null) {
                String s = attributeName + "=";
                for (Object o : list) {
                    String item = (String) o;
                    if (item.startsWith(s)) {
                        return item.substring(s.length());
                    } else if (item.equalsIgnoreCase(attributeName)) {
                        return "";
                    }
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the line from the fields, not from responseLine; a null field is appended as the
     * text "null".
     */
    public String getFirstLine() {
        StringBuilder b = new StringBuilder();
        if (isResponse) {
            b.append("SIP/2.0 ").append(responseCode).append(" ").append(responsePhrase);
        } else {
            b.append(method).append(' ').append(requestUri).append(" SIP/2.0");
        }
        return b.toString();
    }

    /**
     * Returns true only if a value was stored under this exact-case name.
     */
    public boolean removeHeader(String headerName) {
        String removed = (String) headers.remove(headerName);
        return removed != null;
    }

    //header value of the form: Event:SmartZone;start=toggle;end=toggle2
    public boolean removeHeaderAttribute(String headerName, String attributeName) {
        boolean b = false;
        String headerValue = getHeaderValue(headerName);
        if (!TextUtils.isEmpty(headerValue)) {
            List list = splitHeaderValue(headerValue);
            if (list != null) {
                // Items starting with attributeName= are dropped and the rest are rejoined with
                // ';', so removing start from "SmartZone;start=toggle;end=toggle2" leaves
                // "SmartZone;end=toggle2". A bare item without '=' is kept.
                String s = attributeName + "=";
                String newHeaderValue = "";
                for (Object o : list) {
                    String item = (String) o;
                    if (item.startsWith(s)) {
                        b = true;
                    } else {
                        if (!newHeaderValue.isEmpty()) {
                            newHeaderValue += ";";
                        }
                        newHeaderValue += item;
                    }
                }
                Log.d(TAG, "removeHeaderAttribute: foundAttribute=" + b);
                // The header is rewritten only when something was removed; otherwise the stored
                // value stays untouched.
                if (b) {
                    Log.d(TAG, "removeHeaderAttribute: headerName: " + newHeaderValue);
                    addHeader(headerName, newHeaderValue);
                }
            }
        }
        return b;
    }

    // returns true if the header has attributeName without a value or with an empty value
    // returns false if header does not exist, the attribute is not found or it has a non-empty value
    public boolean hasHeaderAttribute(String headerName, String attributeName) {
        String attributeValue = getHeaderAttribute(headerName, attributeName);
        return "".equals(attributeValue);
    }

    public int getResponseCode() {
        // Requests always give -1, as do missing or non-numeric codes.
        if (isResponse && !TextUtils.isEmpty(responseCode)) {
            try {
                return Integer.parseInt(responseCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public boolean hasContent() {
        return !TextUtils.isEmpty(bodyStr);
    }

    //header value of the form: Event:SmartZone;start=toggle;end=toggle2
    // returns the ';'-separated part at the given position, or null if there is none
    public static String parseHeaderAttribute(String headerValue, int pos) {
        // Index 0 is the part before the first ';', so pos 1 of "SmartZone;start=toggle" gives
        // "start=toggle". pos must not be negative, since only the upper bound is checked before
        // list.get.
        if (!TextUtils.isEmpty(headerValue)) {
            List list = splitHeaderValue(headerValue);
            if (list != null) {
                if (pos < list.size()) {
                    return (String) list.get(pos);
                }
            }
        }
        return null;
    }

    //header value of the form: Event:SmartZone;start=toggle;end=toggle2
    // eg., Event:presence;test
    public static String parseHeaderAttribute(String headerValue, String attributeName) {
        // Same scan as getHeaderAttribute, but on a raw value: for "presence;test", "test" gives
        // "" and "start" gives null.
        if (!TextUtils.isEmpty(headerValue)) {
            List list = splitHeaderValue(headerValue);
            if (list != null) {
                String s = attributeName + "=";
                for (Object o : list) {
                    String item = (String) o;
                    if (item.startsWith(s)) {
                        return item.substring(s.length());
                    } else if (item.equalsIgnoreCase(attributeName)) {
                        return "";
                    }
                }
            }
        }
        return null;
    }

    //splits a header value like "a=v1;c=v3;test" by ';' but ignores it inside <>
    public static List splitHeaderValue(String headerValue) {
        List list = new ArrayList(5);
        // headerValue must not be null, because StringReader needs its length.
        StringReader reader = new StringReader(headerValue);
        StringBuilder b = new StringBuilder(headerValue.length());
        int i;
        char ch;
        boolean isBracketOpened = false;
        try {
            // The do-while flushes the pending item when read returns -1, so the result always has
            // at least one element: "a;b" gives [a, b], "a;" gives [a, ""], and "" gives [""].
            // Items are not trimmed.
            do {
                i = reader.read();
                ch = (char) i;
                // This is a single flag, not a depth count: the first '>' ends bracket mode even
                // after two '<'.
                if (ch == '<') {
                    isBracketOpened = true;
                } else if (ch == '>') {
                    isBracketOpened = false;
                }
                if (i != -1 && (ch != ';' || isBracketOpened)) {
                    b.append(ch);
                } else {
                    list.add(b.toString());
                    b.setLength(0);
                }
            } while (i > -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //splits a string of pairs like "a=v1,b=v2,c=v3" by delim but ignores it inside <>
    //same as splitHeaderValue but splits using custom delim. leading and trailing spaces are not trimmed
    public static List safeSplit(String value, char delim) {
        // For example, "a=<x,y>,b=2" with ',' gives [a=<x,y>, b=2]; an empty value gives a single
        // empty item.
        List list = new ArrayList(5);
        StringReader reader = new StringReader(value);
        StringBuilder b = new StringBuilder(value.length());
        int i;
        char ch;
        boolean isBracketOpened = false;
        try {
            do {
                i = reader.read();
                ch = (char) i;
                if (ch == '<') {
                    isBracketOpened = true;
                } else if (ch == '>') {
                    isBracketOpened = false;
                }
                if (i != -1 && (ch != delim || isBracketOpened)) {
                    b.append(ch);
                } else {
                    list.add(b.toString());
                    b.setLength(0);
                }
            } while (i > -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the number before the first space, so "12 INVITE" gives 12. It returns -1 when the
     * header is missing, when there is no space after a leading number, or when the number does
     * not parse.
     */
    public int getCSeqValue() {
        String header = getHeaderValue(HEADER_CSEQ);
        if (header != null) {
            try {
                int i = header.indexOf(' ');
                if (i > 0) {
                    String cSeqNumber = header.substring(0, i);
                    return Integer.parseInt(cSeqNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * For responses the method is the text after the first space of CSeq, so "1 REGISTER" gives
     * REGISTER. It is null without a CSeq or with nothing after the space.
     */
    public String getMethod() {
        if (isResponse) {
            String header = this.getHeaderValue(SipMessage.HEADER_CSEQ);
            if (header == null) {
                return null;
            }
            int i = header.indexOf(' ');
            if (i >= 0) {
                i ++;
                if (i < header.length()) {
                    return header.substring(i);
                }
            }
            return null;
        } else {
            return method;
        }
    }

    /**
     * Only INVITE requests yield a value: the displayName of a Uri built from P-Asserted-Identity,
     * unless Privacy equals "id" ignoring case. Every other case gives null.
     */
    public String getCallerIdentity() {
        if (isResponse) {
            return null;
        }
        if (METHOD_INVITE.equals(method)){
            String assertedIdentity = getHeaderValue(HEADER_P_ASSERTED_IDENTITY);
            String privacy = getHeaderValue(HEADER_PRIVACY);
            Log.d(TAG, "SipMessage: assertedIdentity=" + assertedIdentity);
            if (!TextUtils.isEmpty(assertedIdentity) && !"id".equalsIgnoreCase(privacy)){
                Uri uri = new Uri(assertedIdentity);
                return uri.displayName;
            }
        }
        return null;
    }

    /**
     * parse never sets requestUri for a response, so for parsed responses this falls back to
     * Uri.extractSipUri on the From header.
     */
    public String getRequestUri() {
        if (isResponse) {
            if (TextUtils.isEmpty(requestUri)) {
                return Uri.extractSipUri(getHeaderValue(SipMessage.HEADER_FROM));
            } else {
                return requestUri;
            }
        } else {
            return requestUri;
        }
    }
}
