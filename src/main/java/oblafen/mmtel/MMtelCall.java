/*
 * Sub-interface of MMtelSession that adds no members, so every MMtelSession method applies to a
 * call.
 */
package oblafen.mmtel;

public interface MMtelCall extends MMtelSession {
    
}
