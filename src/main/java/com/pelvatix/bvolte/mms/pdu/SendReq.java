package com.pelvatix.bvolte.mms.pdu;

/**
 * The MMS send request (m-send-req) of an outgoing message.
 */
public class SendReq extends GenericPdu {
}
