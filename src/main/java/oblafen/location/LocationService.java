/*
 * Service returning the most recently known Android Location.
 */
package oblafen.location;

import android.location.Location;

import oblafen.OblafenService2;

public interface LocationService extends OblafenService2 {

    public abstract Location getLastLocation();

}
