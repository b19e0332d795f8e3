/*
 * A game room, which callers can identify only by its game name.
 */
package oblafen.gaming;

public interface GameRoom {

    public abstract String getGameName();

}
