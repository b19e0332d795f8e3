package oblafen.poc;

/**
 * Marker interface for PoC session information.
 */
public interface PocSessionInfo {

}
