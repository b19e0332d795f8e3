/*
 * Holds compile-time constants: two class-name strings and one action string, each formed by
 * concatenating two literals, plus one integer request code.
 */
package com.meldevo.android.verizon.ims.api;

/**
 * Class used for Verizon Native IMS API environment.
 */
public final class Constants {

    public static final String VERIZON_SIP_MANAGER_CLASS =
            "verizon.net.sip." + "SipManager";
    
    public static final String VERIZON_SIP_MEDIA_CALL_CLASS =
            "verizon.net.sip." + "SipMediaCall";
 
    public static final String ACTION_ENHANCED_INCOMING_CALL =
            "com.meldevo.android.verizon.ims.api." + "INCOMING_CALL";
    
    public static final int INCOMING_CALL_INTENT_REQ_CODE = 5000;

}
