/*
 * Collects settings for a ConfigurationVerizon: the multi-call flag, fixed by the constructor, and
 * ten integer settings that start from the defaults below. Each setter overwrites one field and
 * returns this, so calls chain. build passes the builder to the ConfigurationVerizon constructor,
 * which copies every field. No setter checks its argument, so zero or negative values pass through
 * unchanged, and one builder can call build again after further changes.
 */
package com.meldevo.android.verizon.ims.api;

public class ConfigurationVerizon$Builder {
        
        /**
         * These defaults are applied by the constructor; the participant limit starts at 5.
         */
        private static final int DEFAULT_NB_PARTICIPANTS_CONF_CALL = 5;
        
        /**
         * Several defaults are 0 while the hold and unhold ones are 10000; they are only starting
         * values that the setters can replace.
         */
        private static final int DEFAULT_VIDEO_CALL_TIMEOUT = 0 ;
        
        private static final int DEFAULT_CALL_TIMEOUT = 0;
        
        private static final int DEFAULT_HOLD_CALL_TIMEOUT = 10000;
        
        private static final int DEFAULT_UNHOLD_CALL_TIMEOUT = 10000;
        
        private static final int DEFAULT_UNHOLD_VIDEO_CALL_TIMEOUT = 10000;
        
        private static final int DEFAULT_ANSWER_CALL_TIMEOUT = 0;
        
        private static final int DEFAULT_REJECT_CALL_TIMEOUT = 0;
        
        private static final int DEFAULT_MERGE_CALLS_TIMEOUT = 0;
        
        private static final int DEFAULT_CHANGE_REQUEST_TIMEOUT = 0;
        
        /**
         * This is the only final field: it is set once in the constructor and has no setter, so it
         * cannot change after construction.
         */
        final boolean multiCallEnabled;
        
        /**
         * The fields are package-private so ConfigurationVerizon, in the same package, reads them
         * directly during build.
         */
        int limitNbParticipantsConfCall;
        
        int timeOutVideoCall;
        
        int timeOutCall;
        
        int timeOutHoldCall;
        
        int timeOutUnHoldCall;
        
        int timeOutUnHoldVideoCall;

        int timeOutAnswerCall;
        
        int timeOutRejectCall;
        
        int timeOutMergeCalls;

        int timeOutAcceptChangeRequest;
        
        /**
         * Every setting starts at its default, so build is valid without calling any setter.
         */
        public ConfigurationVerizon$Builder(final boolean multiCallEnabled) {
            this.multiCallEnabled = multiCallEnabled;
            limitNbParticipantsConfCall = DEFAULT_NB_PARTICIPANTS_CONF_CALL;
            timeOutVideoCall = DEFAULT_VIDEO_CALL_TIMEOUT;
            timeOutCall = DEFAULT_CALL_TIMEOUT;
            timeOutHoldCall = DEFAULT_HOLD_CALL_TIMEOUT;
            timeOutUnHoldCall = DEFAULT_UNHOLD_CALL_TIMEOUT;
            timeOutUnHoldVideoCall = DEFAULT_UNHOLD_VIDEO_CALL_TIMEOUT;
            timeOutAnswerCall = DEFAULT_ANSWER_CALL_TIMEOUT;
            timeOutRejectCall = DEFAULT_REJECT_CALL_TIMEOUT;
            timeOutMergeCalls = DEFAULT_MERGE_CALLS_TIMEOUT;
            timeOutAcceptChangeRequest = DEFAULT_CHANGE_REQUEST_TIMEOUT;
        }

        /**
         * Stores the value as given and returns this; a later call to the same setter overwrites
         * it.
         */
        public ConfigurationVerizon$Builder limitNbParticipantsConfCall(final int limitNbParticipantsConfCall) {
            this.limitNbParticipantsConfCall = limitNbParticipantsConfCall;
            return this;
        }
        
        public ConfigurationVerizon$Builder timeOutVideoCall(final int timeOutVideoCall) {
            this.timeOutVideoCall = timeOutVideoCall;
            return this;
        }

        public ConfigurationVerizon$Builder timeOutCall(final int timeOutCall) {
            this.timeOutCall = timeOutCall;
            return this;
        }
        
        public ConfigurationVerizon$Builder timeOutHoldCall(final int timeOutHoldCall) {
            this.timeOutHoldCall = timeOutHoldCall;
            return this;
        }
        
        public ConfigurationVerizon$Builder timeOutUnHoldCall(final int timeOutUnHoldCall) {
            this.timeOutUnHoldCall = timeOutUnHoldCall;
            return this;
        }        
        
        public ConfigurationVerizon$Builder timeOutUnHoldVideoCall(final int timeOutUnHoldVideoCall) {
            this.timeOutUnHoldVideoCall = timeOutUnHoldVideoCall;
            return this;
        }                
        
        public ConfigurationVerizon$Builder timeOutAnswerCall(final int timeOutAnswerCall) {
            this.timeOutAnswerCall = timeOutAnswerCall;
            return this;
        }              
        
        public ConfigurationVerizon$Builder timeOutRejectCall(final int timeOutRejectCall) {
            this.timeOutRejectCall = timeOutRejectCall;
            return this;
        }                  
        
        public ConfigurationVerizon$Builder timeOutMergeCalls(final int timeOutMergeCalls) {
            this.timeOutMergeCalls = timeOutMergeCalls;
            return this;
        }
        
        public ConfigurationVerizon$Builder timeOutAcceptChangeRequest(final int timeOutAcceptChangeRequest) {
            this.timeOutAcceptChangeRequest = timeOutAcceptChangeRequest;
            return this;
        }        
        
        /**
         * Each call makes a new instance from the current values; setters called afterwards leave
         * already built instances unchanged, since the fields are copied.
         */
        public ConfigurationVerizon build() {
            return new ConfigurationVerizon(this);
        }
        
    }
