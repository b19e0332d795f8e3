package oblafen.r;

/**
 * Marker interface for PoC session information.
 */
public interface PocSessionInfo {

}
