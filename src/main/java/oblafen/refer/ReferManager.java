/*
 * Sends refer requests to a remote URI that point to an email address or SMS text, each call
 * taking its own ReferListener.
 */
package oblafen.refer;

import oblafen.OblafenService2;

public interface ReferManager extends OblafenService2 {
    
    public abstract void referToEmail(String remoteURI, String emailAddress, ReferListener referListener);
    public abstract void referToSms(String remoteURI, String message, ReferListener referListener);

}
