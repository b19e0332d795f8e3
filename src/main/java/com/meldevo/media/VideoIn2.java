/*
 * Records video with MediaRecorder as H.263 in a 3GP container. Instead of writing a file, it
 * streams the output into a TCP socket connected to a local server port. open connects the socket
 * first, then configures the recorder in the order MediaRecorder requires and starts it. Any
 * failure along the way closes everything and returns false. The static initialize and terminate
 * attach and detach the native side.
 */
package com.meldevo.media;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class VideoIn2 implements MediaRecorder.OnErrorListener {
	
	private int serverPort;
	private long nativePeer;
	private Socket clientSocket;
	private MediaRecorder       	mMediaRecorder;
	static VideoIn2 instance = null;
	
	static VideoIn2 getInstance() {
		return instance;
	}
	
	/**
	 * The port is the loopback server port that open connects to.
	 */
	VideoIn2(Context context, long peer, int serverSocketPort) {
		nativePeer = peer;
		serverPort = serverSocketPort;
	}
	
	public String getResolutions() {
		return "QCIF;CIF";
	}
	
	public boolean open(int width, int height, Surface surface) {
		
	    try {
	    	// The socket must exist before the recorder is built, because its descriptor becomes
	    	// the recorder's output; a failed connect returns false before any recorder is
	    	// created.
	    	clientSocket = new Socket(InetAddress.getByName("127.0.0.1"), serverPort);
	      
	    	Log.d("VideoIn2", "Default send buffer size is " + clientSocket.getSendBufferSize());
	    	
	    	clientSocket.setSendBufferSize(128);
	    	
	    	Log.d("VideoIn2", "Default linger tim is " + clientSocket.getSoLinger());
	    	
	    	// With linger off, close returns at once instead of waiting for unsent data.
	    	clientSocket.setSoLinger(false, 0);
	    }  catch(Exception e) {
	    	Log.e("VideoIn2", "Unable to connect to server socket on port " + serverPort);
	    	return false;
	    }

		Log.d("VideoIn2", "Creating recorder");
	    
	    mMediaRecorder = new MediaRecorder();

	    Log.d("VideoIn2", "Set Preview Display");
	    mMediaRecorder.setPreviewDisplay(surface);
	    Log.d("VideoIn2", "Set video source");
		// MediaRecorder needs the source set before the output format, and the format set before
		// the output file, frame rate, size and encoder.
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
		Log.d("VideoIn2", "Set output format");
	    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	    Log.d("VideoIn2", "Get FD");
	    // Wraps the connected socket as a file descriptor, so recorded bytes go straight into the
	    // socket.
	    ParcelFileDescriptor pfd = ParcelFileDescriptor.fromSocket(clientSocket);
	    Log.d("VideoIn2", "Set Output File");
	    mMediaRecorder.setOutputFile(pfd.getFileDescriptor());
        Log.d("VideoIn2", "Set Frame Rate");
        mMediaRecorder.setVideoFrameRate(20);
	    Log.d("VideoIn2", "Set Video Size");
	    // Only CIF (352x288) and QCIF (176x144) are accepted; for example, 640x480 is logged and
	    // rejected.
	    if (width == 352 && height == 288)
		{
		    mMediaRecorder.setVideoSize(352, 288);
		}
	    else if (width == 176 && height == 144)
		{
		    mMediaRecorder.setVideoSize(176, 144);
		}
	    else
		{
		    Log.e("VideoIn2", "Invalid resolution " + width + "x" + height);
		    // Closes the already connected socket and the partly configured recorder before
		    // returning.
		    this.close();
		    return false;
		}
	    
	    Log.d("VideoIn2", "Set Encoder");
	    mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);

        try {
        	Log.d("VideoIn2", "Prepare");
            mMediaRecorder.prepare();
            Log.d("VideoIn2", "Start");
    	    mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e("VideoIn2", "prepare failed");
            this.close();
            return false;
        }
        return true;
	}
	
	public boolean close() {
		
		try {
			// If open never connected, the socket is null; the resulting exception is caught and
			// logged, and the recorder is still released.
			clientSocket.close();
		} catch (Exception e) {
			Log.e("VideoIn2", "Socket close threw exception");
		}
		
        if (mMediaRecorder != null) {
        	mMediaRecorder.reset();   // clear recorder configuration
        	mMediaRecorder.release(); // release the recorder object
        	mMediaRecorder = null;
        }
        return true;
	}

	private native static void	attach(Context context);
	private native static void	detach();
	
	public static void initialize(Context context) {
		Log.d("wavein", "initialize");
		attach(context);
	}
	
	public static void terminate() {
		detach();
	}

	@Override
	public void onError(MediaRecorder mr, int a, int b) {
		Log.e("VideoIn2", "MediaRecorder.onError");
	}
	
}
