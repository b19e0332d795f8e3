/*
 * Gaming service whose events go to the listener passed to setGamingListener.
 */
package oblafen.gaming;

import oblafen.OblafenService2;

public interface GamingManager extends OblafenService2 {

    public abstract void setGamingListener(GamingListener listener);

}
