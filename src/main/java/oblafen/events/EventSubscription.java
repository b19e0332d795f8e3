/*
 * Service that subscribes to remote URIs and reports outcomes to SubscriptionListeners added
 * through addEventsListener.
 */
package oblafen.events;

import oblafen.OblafenService2;

public interface EventSubscription extends OblafenService2 {

    public abstract void addEventsListener(SubscriptionListener eventListener);

    public abstract void subscribe(String remoteURI);
}
