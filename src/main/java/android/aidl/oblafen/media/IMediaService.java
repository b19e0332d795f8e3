/*
 * Binder interface of the media service. It opens RTMP connections, creates and installs video
 * frame handlers, and compresses a frame held in a file descriptor into bytes. It also hands out
 * video recorders, controls a USB camera preview and reports a recommended resolution as a string.
 */
package android.aidl.oblafen.media;

import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IMediaService extends IInterface {

	IMediaRTMPConnection openRTMPConnection(String url) throws RemoteException;

	IVideoInFrameHandler createNewVideoInFrameHandler(boolean vga) throws RemoteException;

	void setNewVideoOutFrameHandler(IVideoInFrameHandler handler) throws RemoteException;

	byte[] compressFrame(ParcelFileDescriptor pfd, int width, int height, int quality, String format) throws RemoteException;

	IVideoRecorder getNewVideoRecorder() throws RemoteException;

	boolean isUSBCameraAvailable() throws RemoteException;

	boolean startUSBCameraPreview(IVideoInFrameHandler handler) throws RemoteException;

	void stopUSBCameraPreview() throws RemoteException;

	String getRecommendedVideoResolution() throws RemoteException;
}
