/*
 * Empty marker interface in the gaming package; it declares no members.
 */
package oblafen.gaming;

public interface GamingMarker {

}
