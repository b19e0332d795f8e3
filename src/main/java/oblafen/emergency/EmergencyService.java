/*
 * Declares an emergency service that takes domain, user, account, password and contacts-server
 * settings through prepare, creates call sessions for a number through createEmergencyCall, and
 * reports through the listener given to setListener.
 */
package oblafen.emergency;

import oblafen.OblafenService2;
import oblafen.mmtel.MMtelSession;

public interface EmergencyService extends OblafenService2 {

    public void prepare(
        String domain, String user,
        String account, String password,
        String contactsServer
    );

    public MMtelSession createEmergencyCall(String msisdn);

    public void setListener(EmergencyListener listener);

}
