/*
 * Parses a message-summary NOTIFY body into a waiting flag, the raw voice-message value and its
 * new-message count. The body is split on CRLF and each line is read as name, colon, value. Header
 * names are matched case-insensitively, and other headers are only logged. Returns null for an
 * empty body or on any failure.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.text.TextUtils;

import com.meldevo.media.Log;

public class MwiEvent {

    public String voiceMessage;
    public int newVoiceMessageCount;
    public int oldVoiceMessageCount;
    public boolean isMessageWaiting;

    public static MwiEvent parse(String notifyBody) {
        MwiEvent mwiEvent;

        try {
            if (!TextUtils.isEmpty(notifyBody)) {
                mwiEvent = new MwiEvent();
                String[] arrayOfLines = notifyBody.split("\r\n");
                int size = arrayOfLines.length;

                for (int i = 0; i < size; i++) {
                    String line = arrayOfLines[i];
                    int colonIndex = line.indexOf(':');

                    // Skips lines with no colon or with nothing after the colon, such as a bare
                    // "Messages-Waiting:".
                    if (colonIndex > -1 && colonIndex < line.length() - 1) {
                        String headerName = line.substring(0, colonIndex);
                        String headerValue = line.substring(colonIndex + 1)
                                .trim();
                        Log.addLog("MwiEvent: parse: header: ", headerName, "=",
                                headerValue);

                        if ("Messages-Waiting"
                                .equalsIgnoreCase(headerName)) {
                            // Any value other than yes, in any letter case, sets the flag false.
                            if ("yes".equalsIgnoreCase(headerValue)) {
                                mwiEvent.isMessageWaiting = true;
                            } else {
                                mwiEvent.isMessageWaiting = false;
                                continue;
                            }
                        } else {
                            if (!"voice-message"
                                    .equalsIgnoreCase(headerName)) {
                                continue;
                            }

                            // For a value of 2/8 (0/0) the raw text is kept, and the digits before
                            // the first slash give newVoiceMessageCount 2; a non-numeric count is
                            // printed and leaves the count at 0.
                            mwiEvent.voiceMessage = headerValue;
                            int slashIndex = headerValue.indexOf('/');

                            if (slashIndex > -1) {
                                try {
                                    mwiEvent.newVoiceMessageCount = Integer.parseInt(headerValue.substring(0, slashIndex).trim());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } else {
                mwiEvent = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mwiEvent = null;
        }
        return mwiEvent;
    }
}
