/*
 * Parses one MIME part's text into a header map and a body: lines up to the first empty line are
 * headers, and every later line is body text rejoined with CRLF.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

public class MimePart {
    private static final String CRLF = "\r\n";

    /**
     * Keys are the exact text before the first colon, untrimmed and case-sensitive, so getHeader
     * must match them exactly; a repeated header name keeps its last value.
     */
    private final HashMap headers = new HashMap();
    private String body;

    public String getBody() {
        return body;
    }

    public String getHeader(String headerName) {
        return (String) headers.get(headerName);
    }

    public static MimePart parse(String event) throws IOException
    {
        BufferedReader reader = new BufferedReader(new StringReader(event));
        boolean parsingHeaders = true;
        MimePart mimePart = new MimePart();
        StringBuffer stringBuffer = new StringBuffer();
        do {
            String line = reader.readLine();
            if (line == null) {
                break;
            }

            if (parsingHeaders)
            {
                if ("".equals(line)) {
                    parsingHeaders = false;
                } else {
                    int colonIndex = line.indexOf(':');
                    // Header lines without a colon are dropped.
                    if (colonIndex > -1) {
                        String name = line.substring(0, colonIndex);
                        String value = line.substring(colonIndex + 1);
                        mimePart.headers.put(name, value.trim());
                    }
                }
            } else {
                stringBuffer.append(line);
                stringBuffer.append(CRLF);
            }
        } while (true);
        // Body stays null when nothing follows the blank line; otherwise it always ends with CRLF.
        if (stringBuffer.length() > 0) {
            mimePart.body = stringBuffer.toString();
        }
        return mimePart;
    }
}
