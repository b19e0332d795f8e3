/*
 * Defines the two callbacks an emergency service makes: a bare signal, or an error with text.
 */
package oblafen.emergency;

public interface EmergencyListener {

    public void onEmergencyService();

    public void onError(String text);

}
