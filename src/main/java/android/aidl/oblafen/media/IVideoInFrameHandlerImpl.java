/*
 * Connects a local VideoInFrameHandler to a remote IVideoInFrameHandler. Frames reach the remote
 * side either through a shared MemoryFile, whose descriptor is handed over once, or as a byte
 * array copied into each call. init must run first: it sizes the region, sets useMemoryFile and
 * initializes the remote side. onVideoFrame picks the frame path from that state, and release
 * closes the region and then the remote handler. init, onVideoFrame and release are synchronized,
 * so a frame write never overlaps setup or teardown.
 */
package android.aidl.oblafen.media;

import android.os.Build;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.meldevo.media.VideoInFrameHandler;

import java.io.FileDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IVideoInFrameHandlerImpl implements VideoInFrameHandler{

    /**
     * Remote handler. release sets it to null, after which onVideoFrame returns false without any
     * remote call.
     */
    private IVideoInFrameHandler iFrameHandler;
	private String memFileName;
	private MemoryFile memoryFile;
	/**
	 * Size of the shared region given to init; each shared-memory frame write copies exactly this
	 * many bytes.
	 */
	private int length;
	/**
	 * True only after a descriptor was obtained and the remote setMemfile call did not throw;
	 * onVideoFrame also requires memoryFile to be non-null.
	 */
	private boolean useMemoryFile;
	
	IVideoInFrameHandlerImpl(String memfileName,IVideoInFrameHandler iHandler) {
		iFrameHandler = iHandler;
	}

	/**
	 * Tries shared memory first, then initializes the remote side. The descriptor is sent only
	 * after remote init returns; if the remote side cannot map it, frames are copied instead.
	 * Other remote failures become an unchecked RuntimeException.
	 */
	@Override
	public synchronized void init(int length, int width, int height, String profile) {
		ParcelFileDescriptor mfd = null;
		this.length = length;
		
		try {
	       	memoryFile = new MemoryFile(memFileName,length);
			mfd = getFileDescriptor(memoryFile);
			// A null descriptor leaves the flag unset, so the block below closes the region.
			if(mfd!=null){
				useMemoryFile = true;
			}
			
		} catch (final Throwable nfe) {
            	//Whoops, unable to create native shared memoryFile object
            	//application will need to use traditional copy method
			nfe.printStackTrace();
			useMemoryFile = false;
		}    		
        	
		
       	// Closes a region that will not be shared, so onVideoFrame's memoryFile check sends copies
       	// instead.
       	if(useMemoryFile==false&&memoryFile!=null){
       		memoryFile.close();
       		memoryFile = null;
       	}
       	
		try {
			iFrameHandler.init(length, width, height, profile);
			if(useMemoryFile){
				try {
					// mfd is non-null here, because the flag is set only after the null check
					// above.
					iFrameHandler.setMemfile(mfd,length);
				} catch (RuntimeException mapException) {
					// The remote side could not map the memory file: every frame takes the copy path.
					mapException.printStackTrace();
					useMemoryFile = false;
					memoryFile.close();
					memoryFile = null;
				}
			}
		}catch (Exception remoteException) {
			remoteException.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}

	@Override
	public synchronized boolean onVideoFrame(byte[] videoFrame, boolean isKeyFrame, int offset, int length) {
		boolean ret = false;
		// A released handler, or a null or empty frame, returns false without a remote call.
		if(iFrameHandler!=null&&videoFrame!=null&&videoFrame.length>0){
        	try{
        		if(memoryFile!=null&&useMemoryFile){
        			if(memoryFile!=null){
        				// Copies the first this.length bytes of videoFrame to the start of the
        				// region, so a frame shorter than the init length makes writeBytes throw,
        				// which is rethrown below.
        				memoryFile.writeBytes(videoFrame, 0, 0, this.length);
        				// The remote side reads the frame from the shared region; only the flag,
        				// offset and length travel in the call.
        				ret = iFrameHandler.onVideoFrameReady(isKeyFrame, offset, length);
        			}
        		} else {
        			ret = iFrameHandler.onVideoFrame(videoFrame, isKeyFrame, offset, length);
        		}
        	}catch (Exception remoteException) {
        		remoteException.printStackTrace();
    			throw new RuntimeException("remote exception");
        	}
		}
		return ret;
	}

	@Override
	public synchronized void release() {
        try {
        	// Each reference is nulled after closing, so a second release does nothing.
        	if(memoryFile!=null){
        		memoryFile.close();
        		memoryFile = null;
        	}
			if(iFrameHandler!=null){
				iFrameHandler.release();
				iFrameHandler = null;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}

	}
	
	/**
	 * Gets a shareable descriptor for the region by reflection; any reflection failure propagates,
	 * and init catches it as a Throwable.
	 */
	public static ParcelFileDescriptor getFileDescriptor(MemoryFile mem) throws ClassNotFoundException, 
	IllegalAccessException, NoSuchMethodException, InvocationTargetException{
		ParcelFileDescriptor mfd = null;
		Class<?> memoryFileClass = Class.forName("android.os.MemoryFile");
		if(Build.VERSION.SDK_INT>=11){
			Method getFdMethod = memoryFileClass.getMethod("getFileDescriptor");
			FileDescriptor fd = (FileDescriptor) getFdMethod.invoke(mem);
			if(fd!=null){
				Class<?> parcelFdClass = Class.forName("android.os.ParcelFileDescriptor");
				Method dupMethod = parcelFdClass.getMethod("dup", FileDescriptor.class);
				// dup is static, so the receiver passed to invoke is ignored; the result owns a
				// duplicate of the region's descriptor.
				mfd = (ParcelFileDescriptor)dupMethod.invoke(parcelFdClass, fd);
			}
		} else {
			Method getPfdMethod = memoryFileClass.getMethod("getParcelFileDescriptor");
			mfd = (ParcelFileDescriptor) getPfdMethod.invoke(mem);
		}
		return mfd;
	}
}
