package aa.com.summit.beam.controllers;

/**
 * Defines the possible app states
 * 
 */
public enum AppState {
    
    /**
     * Default state, used when none of the states below applies.
     */
    DEFAULT,
    
    /**
     * The call is active
     */
    IN_CALL,
    /**
     * The call is on hold
     */
    HOLD,
    /**
     * The user is currently receiving a call
     */
    INCOMING_CALL,
    
    /**
     * The user is currently dialing an outgoing call
     */
    CALLING,
    
    /**
     * The splash screen is shown
     */
    SPLASH_SCREEN,    
}
