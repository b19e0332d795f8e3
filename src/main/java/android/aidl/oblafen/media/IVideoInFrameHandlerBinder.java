/*
 * Receives frames sent from another process and passes them to a local VideoInFrameHandler. The
 * sender first calls init or setMemfile to size the reusable buffer, and setMemfile also maps a
 * shared region. onVideoFrameReady then copies that region into the buffer, while onVideoFrame
 * copies a passed array instead. newMemoryFile maps a received descriptor by reflecting on
 * MemoryFile internals, and IMediaServiceBinder.compressFrame uses it too. After release, both
 * frame calls return false.
 */
package android.aidl.oblafen.media;

import android.os.Build;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.meldevo.media.VideoInFrameHandler;
import com.meldevo.utils.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * video frame handler stub
 */
public class IVideoInFrameHandlerBinder extends IVideoInFrameHandler$Stub {

	private VideoInFrameHandler frameHandler;
	/**
	 * Set only by setMemfile; until then, onVideoFrameReady reads nothing and returns false.
	 */
	private MemoryFile memFile;
	/**
	 * A buffer of length bytes that is reused for every frame; init and setMemfile reallocate it.
	 */
	private byte[] frame;
	private int length;
	private FileDescriptor fileDescriptor;
	private long peer;
	private String format;
	private int width;
	private int height;

	/**
	 * construct using a specified frame handler
	 * 
	 * @param frameHandler
	 */
	IVideoInFrameHandlerBinder(VideoInFrameHandler frameHandler) {
		super();
		this.frameHandler = frameHandler;
	}

	@Override
	public synchronized void init(int length, int width, int height, String format) {
		this.length = length;
		this.width = width;
		this.height = height;
		this.format = format;
		// init allocates the buffer but maps no memory, so onVideoFrameReady still returns false
		// until setMemfile has run.
		frame = new byte[length];
		frameHandler.init(length, width, height, format);
	}

	/* (non-Javadoc)
	 * @see android.aidl.oblafen.media.IVideoInFrameHandler#setMemfile(android.os.ParcelFileDescriptor, int)
	 */
	@Override
	public synchronized void setMemfile(ParcelFileDescriptor pfd, int length) {
		try {
		    // On any mapping or reflection error, the caller gets an IllegalStateException, and
		    // the previous mapping, length and buffer stay in place.
		    memFile = newMemoryFile(pfd, length);
		    this.length = length;
		    frame = new byte[length];
		} catch (Exception e) {
			Log.logMessage("SERVICE-SERVER: setParcelFd: FAIL");
			e.printStackTrace();
			throw new IllegalStateException("setMemfile failed: " + e);
		}
	}
	
	/**
	 * maps the shared memory behind the given descriptor into a MemoryFile via reflection
	 */
	@SuppressWarnings({ "rawtypes", "unchecked"})
	public static MemoryFile newMemoryFile(ParcelFileDescriptor pfd, int length)
			throws IOException, ClassNotFoundException,
			IllegalAccessException, InstantiationException,
			NoSuchFieldException, NoSuchMethodException,
			InvocationTargetException {
		// Negative lengths are refused before any mapping; a length of zero passes this check.
		if (length < 0) {
			throw new IOException("invalid length: " + length);
		}
		FileDescriptor fileDescriptor = pfd.getFileDescriptor();
		String fcn = MemoryFile.class.getCanonicalName();
		MemoryFile memFile;
		// From API level 11, the region is mapped by calling MemoryFile's private native_mmap and
		// storing the result in the private fields of an instance. Older platforms instead use a
		// constructor that takes a descriptor, a length and a mode.
		if (Build.VERSION.SDK_INT >= 11) {
			checkRegionSize(fileDescriptor, length);
			// A one-byte MemoryFile is created and closed only to obtain an instance whose private
			// fields can then be overwritten.
			memFile = new MemoryFile(null, 1);
			memFile.close();
			Method native_mmap;
			native_mmap = MemoryFile.class
					.getDeclaredMethod("native_mmap", FileDescriptor.class, int.class, int.class);
			
			Field mLength = MemoryFile.class.getDeclaredField("mLength");
			Field mFD = MemoryFile.class.getDeclaredField("mFD");
			Field mAddress = MemoryFile.class.getDeclaredField("mAddress");
			AccessibleObject.setAccessible(new AccessibleObject[]{native_mmap, mLength, mFD, mAddress}, true);
			mLength.setInt(memFile, length);
			mFD.set(memFile, fileDescriptor);
			Object obj = native_mmap.invoke(MemoryFile.class,
					fileDescriptor, length, 1);
			// The mapped address may come back as a Long or an Integer, and both are accepted when
			// storing it into mAddress.
			if (obj instanceof Long) {
				mAddress.set(memFile, ((Long) obj).longValue());
			} else {
				mAddress.set(memFile, ((Integer) obj).intValue());
			}
		} else {
			Class memFileCls = Class.forName(fcn);
			Constructor constructor = memFileCls.getConstructor(
					FileDescriptor.class, Integer.TYPE, String.class);
			memFile = (MemoryFile) constructor
					.newInstance(fileDescriptor, length, "r");
		}
		
		
		return memFile;		
	}

	/**
	 * ensures the shared memory region behind the descriptor holds at least length bytes
	 */
	private static void checkRegionSize(FileDescriptor fd, int length)
			throws IOException, NoSuchMethodException,
			IllegalAccessException, InvocationTargetException {
		Method getSize = MemoryFile.class.getDeclaredMethod("getSize", FileDescriptor.class);
		getSize.setAccessible(true);
		Object size = getSize.invoke(null, fd);
		// A non-numeric result counts as -1, so then every length, even zero, is refused. Example:
		// a 38016-byte region accepts a length of 38016 but rejects 38017.
		int regionSize = (size instanceof Number) ? ((Number) size).intValue() : -1;
		if (regionSize < length) {
			throw new IOException("length " + length + " exceeds region size " + regionSize);
		}
	}
	
	@Override
	public synchronized boolean onVideoFrameReady(boolean isKeyFrame, int width, int height)
			throws RemoteException {
		boolean consumed = false;
		if (frameHandler != null) {
			if (memFile != null) {
				try {
					// Each notification copies length bytes from offset 0 of the shared region;
					// width and height are passed through and never used for sizing.
					memFile.readBytes(frame, 0, 0, length);
					consumed = frameHandler.onVideoFrame(frame, isKeyFrame, width, height);
				} catch (Exception e) {
					e.printStackTrace();
					// A read or handler error reaches the sender only as a bare RemoteException.
					throw new RemoteException();
				}
			}
		}
		return consumed;
	}

	@Override
	public boolean onVideoFrame(byte[] frame, boolean isKeyFrame, int width, int height)
			throws RemoteException {
		boolean consumed = false;
		if (frameHandler != null) {
			try {
				// Exactly length bytes, the size set by the last init or setMemfile, are copied
				// into the reused buffer.
				System.arraycopy(frame, 0, this.frame, 0, length);
				consumed = frameHandler.onVideoFrame(this.frame, isKeyFrame, width, height);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RemoteException();
			}
		}
		return consumed;
	}


	@Override
	public synchronized void release() {
		// released explicitly
		if (memFile != null) {
			// Setting memFile to null means a later onVideoFrameReady skips the read, and clearing
			// frameHandler makes both frame calls return false.
			memFile.close();
			memFile = null;
		}
		if (frameHandler != null) {
			frameHandler.release();
			frameHandler = null;
		}
	}

}
