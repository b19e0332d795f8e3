/*
 * Reports whether a refer request was sent, with an error string.
 */
package oblafen.refer;

public interface ReferListener {
    
    public abstract void onReferSent(boolean successful, String error);

}
