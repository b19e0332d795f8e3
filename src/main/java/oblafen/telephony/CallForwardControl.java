/*
 * Contract for setting call forwarding and reading a forwarding property by type.
 */
package oblafen.telephony;

public interface CallForwardControl
{
	boolean setCallForward(String callForwardType, boolean deactivate, String target);
    
    String getCallForwardProperty(String callForwardType, String accessType);
}
