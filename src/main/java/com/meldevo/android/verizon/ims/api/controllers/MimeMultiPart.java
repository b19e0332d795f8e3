/*
 * Splits a multipart text body into MimePart objects by scanning it line by line for the given
 * boundary. Each part's lines are rejoined with CRLF and handed to MimePart.parse when the next
 * boundary line or the closing boundary line is reached. The parsed parts are kept in input order
 * for getPars.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class MimeMultiPart {

    private final ArrayList parts = new ArrayList();

    public static MimeMultiPart parse(String event, String strBoundary) throws IOException {
        MimeMultiPart mimeMultiPart = new MimeMultiPart();
        String boundary = "--" + strBoundary;
        String boundaryEnd = "--" + strBoundary + "--";
        BufferedReader bufferedReader = new BufferedReader(new StringReader(event));
        // Null until the first boundary line, so any preamble lines are dropped. A part still open
        // when the input ends, with no boundary line after it, is never parsed.
        StringBuffer partBuffer = null;
        String line;
        do
        {
            line = bufferedReader.readLine();
            if(line != null)
            {
                if(boundary.equals(line))
                {
                    if(partBuffer != null)
                    {
                        String partText = partBuffer.toString();
                        mimeMultiPart.parts.add(com.meldevo.android.verizon.ims.api.controllers.MimePart.parse(partText));
                    }
                    partBuffer = new StringBuffer();
                } else
                if(boundaryEnd.equals(line))
                {
                    if(partBuffer != null)
                    {
                        String partText = partBuffer.toString();
                        mimeMultiPart.parts.add(com.meldevo.android.verizon.ims.api.controllers.MimePart.parse(partText));
                    }
                } else
                if(partBuffer != null)
                {
                    partBuffer.append(line);
                    partBuffer.append("\r\n");
                }
            }
        } while(line != null);
        return mimeMultiPart;
    }

    public List getPars()
    {
        return parts;
    }
}
