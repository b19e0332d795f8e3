package oblafen.events2;

import oblafen.OblafenService2;
import oblafen.buddylist.BuddyListListener;

/**
 * The EventListener interface aims at receiving events thrown by OblaFen.
 */
public interface EventListener extends OblafenService2 {

    /**
     * Called when an event is delivered to this listener.
     *
     * @param event event that is caught by the listener connected object
     */
    void onEvent(Event event);

    /**
     * Registers a listener of the service's buddy and contact events (the UI passes its
     * ListenerManager).
     */
    void addListener(BuddyListListener listener);

}
