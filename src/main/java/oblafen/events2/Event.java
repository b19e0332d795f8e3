package oblafen.events2;

/**
 * Marker interface for OblaFen events.
 */
public interface Event {}
