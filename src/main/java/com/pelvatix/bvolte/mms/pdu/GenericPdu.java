package com.pelvatix.bvolte.mms.pdu;

/**
 * An MMS protocol data unit.
 */
public class GenericPdu {
}
