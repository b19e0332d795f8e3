/*
 * An invitation to a game room, classified by an int type, which the receiver can reject.
 */
package oblafen.gaming;

import oblafen.OblafenException;

public interface GameInvitation {

    public abstract GameRoom getGameRoom();

    public abstract int getType();

    public abstract void reject() throws OblafenException;

}
