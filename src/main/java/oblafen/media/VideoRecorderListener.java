/*
 * Receives a recording's outcome as a result flag and an error code.
 */
package oblafen.media;

public interface VideoRecorderListener {

   public void onVideoRecordingComplete(boolean result, int err);
   
}
