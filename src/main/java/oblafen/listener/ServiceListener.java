package oblafen.listener;

/**
 * Callback notification for when a service becomes ready
 * or when it is closed.
 */
public interface ServiceListener {

	/**
	 * Called when the service becomes ready.
	 */
	void notifyReady();

	/**
	 * Called when the service is closed.
	 */
	void notifyClosed();

}
