/*
 * Callbacks for events inside one game room: incoming data with sender, message id and content
 * type, room updates, state moves from old to new, and players joining.
 */
package oblafen.gaming;

public interface GameRoomListener {

    public abstract void onGameDataReceived(GameRoom gameRoom, String sender, String messageId, String contentType, byte[] data);

    public abstract void onGameRoomUpdated(GameRoom gameRoom);

    public abstract void onGameStateChanged(GameRoom gameRoom, int oldState, int newState);

    public abstract void onPlayerJoined(GameRoom gameRoom, String sender);

}
