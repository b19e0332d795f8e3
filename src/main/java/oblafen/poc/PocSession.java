package oblafen.poc;

/**
 * A push-to-talk (PoC) session: its state, the floor requests and the audio paths.
 */
public interface PocSession {

  /**
   * The state values are the implementation's; this interface defines none.
   */
  int getState();

  void setListener(PocSessionListener listener);

  /**
   * Requests the floor.
   */
  void triggerStartTalking();

  /**
   * Releases the floor.
   */
  void triggerStopTalking();

  void leave();

  boolean isPlayingBackAudio();

  /**
   * Playback and capture are separate queries, one per audio path.
   */
  boolean isCapturingAudio();
}
