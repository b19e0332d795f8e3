/*
 * Holds a fixed set of call settings taken from a ConfigurationVerizon$Builder. Its constructor is
 * package-private, so code outside the package gets instances through the builder's public build
 * method. All eleven fields are final, and each getter returns one of them unchanged.
 */
package com.meldevo.android.verizon.ims.api;

public class ConfigurationVerizon {
    
    private final boolean multiCallEnabled;
    
    private final int limitNbParticipantsConfCall;
    
    private final int timeOutVideoCall;
    
    private final int timeOutCall;
    
    private final int timeOutHoldCall;
    
    private final int timeOutUnHoldCall;
    
    private final int timeOutUnHoldVideoCall;
    
    private final int timeOutAnswerCall;
    
    private final int timeOutRejectCall;
    
    private final int timeOutMergeCalls;
    
    private final int timeOutAcceptChangeRequest;
    
    /**
     * Copies each builder field once; the values are primitives, so later changes to the builder
     * do not reach this instance.
     */
    ConfigurationVerizon(final ConfigurationVerizon$Builder builder) {        
        multiCallEnabled = builder.multiCallEnabled;
        limitNbParticipantsConfCall = builder.limitNbParticipantsConfCall;
        timeOutVideoCall = builder.timeOutVideoCall;
        timeOutCall = builder.timeOutCall;
        timeOutHoldCall = builder.timeOutHoldCall;
        timeOutUnHoldCall = builder.timeOutUnHoldCall;
        timeOutUnHoldVideoCall = builder.timeOutUnHoldVideoCall;
        timeOutAnswerCall = builder.timeOutAnswerCall;
        timeOutRejectCall = builder.timeOutRejectCall;
        timeOutMergeCalls = builder.timeOutMergeCalls;
        timeOutAcceptChangeRequest = builder.timeOutAcceptChangeRequest;        
    }
    
    /**
     * Getters return stored values with no computation.
     */
    public boolean isMultiCallEnabled() {
        return multiCallEnabled;
    }
    
    public int getLimitNbParticipantsConfCall() {
        return limitNbParticipantsConfCall;
    }

    public int getTimeOutVideoCall() {
        return timeOutVideoCall;
    }   
    
    public int getTimeOutCall() {
        return timeOutCall;
    }
    
    public int getTimeOutHoldCall() {
        return timeOutHoldCall;
    }
    
    public int getTimeOutUnHoldCall() {
        return timeOutUnHoldCall;
    }
    
    public int getTimeOutUnHoldVideoCall() {
        return timeOutUnHoldVideoCall;
    }
    
    public int getTimeOutAnswerCall() {
        return timeOutAnswerCall;
    }
    
    public int getTimeOutRejectCall() {
        return timeOutRejectCall;
    }
    
    public int getTimeOutMergeCalls() {
        return timeOutMergeCalls;
    }

    public int getTimeOutAcceptChangeRequest() {
        return timeOutAcceptChangeRequest;
    }
    
}
