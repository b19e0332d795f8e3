/*
 * Immutable pair of a prepared MMS send request and whether it goes out as a group message.
 */
package com.pelvatix.bvolte.mms.data;

import com.pelvatix.bvolte.mms.pdu.SendReq;

class WorkingMessage$SendData {
    final SendReq sendReq;
    final boolean groupMsg;

    WorkingMessage$SendData(SendReq req, boolean groupChat) {
        this.sendReq = req;
        this.groupMsg = groupChat;
    }
}
