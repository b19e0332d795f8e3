/*
 * Top-level gaming callbacks for new invitations and for room termination with a reason.
 */
package oblafen.gaming;

public interface GamingListener {

    public abstract void onGameInvitation(GameInvitation invitation);

    public abstract void onGameRoomTerminated(String reason);

}
