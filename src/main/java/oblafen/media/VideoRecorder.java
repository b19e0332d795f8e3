/*
 * Records video to a named file within time and size limits, reports completion to a
 * VideoRecorderListener, and accepts a rotation angle.
 */
package oblafen.media;

public interface VideoRecorder {

	public boolean isRecording();

	public void close();

	public void setListener(VideoRecorderListener listener);

	public void startRecording(
			final String videoFilePath, 
			final String videoFileName, 
			final int secToStop,
			final int maxFileSize);

	public void stopRecording();

	public void setRotationAngle(int angle);

}
