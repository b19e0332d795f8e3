package oblafen.listener;

import oblafen.OblafenService2;

/**
 * A service that notifies registered {@link ServiceListener}s.
 */
public interface ListenableService extends OblafenService2 {
	
	/**
	 * Registers a listener to be told when this service becomes ready or is closed.
	 */
	void addListener(ServiceListener listener);

}
