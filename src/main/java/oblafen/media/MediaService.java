/*
 * Declares the media operations a service offers: camera capture and output, video resolution,
 * RTMP connections, video recorders, frame compression and USB camera preview. It extends
 * OblafenService2, so every implementation is also that service type.
 */
package oblafen.media;

import java.io.IOException;

import oblafen.OblafenService2;

public interface MediaService extends OblafenService2 {

    public VideoCapture createVideoInCamera(boolean frontFacing);

    public MediaOutput createVideoOutCamera(boolean front);

    public void setVideoInResolution(int width, int height);

    public String getRecommendedVideoResolution();

    public RtmpConnection openRTMPConnection(String target);

    public VideoRecorder getNewVideoRecorder();

    public byte[] compressFrame(byte[] image, int width, int height, String rotation) throws IOException;
    
    public boolean isUSBCameraAvailable();

    public MediaOutput startUSBCameraPreview();

    public void stopUSBCameraPreview();

}
