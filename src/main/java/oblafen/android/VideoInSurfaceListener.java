/*
 * Callbacks for camera readiness, video-input surface readiness and video-input errors.
 */
package oblafen.android;

public interface VideoInSurfaceListener {
   int ERROR_CAMERA_CANNOT_BE_CREATED = 1;

   void onCameraReady();

   void onVideoInError(int errorCode);

   void onVideoInSurfaceReady(VideoInSurfaceView view);
}
