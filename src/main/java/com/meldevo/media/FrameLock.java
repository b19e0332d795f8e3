/*
 * Passes one PCM frame from the caller of encodeFrame to the encoder thread, with each method
 * synchronized on the instance. It holds only the latest frame, so setFrame replaces any frame not
 * yet copied.
 */
package com.meldevo.media;

import java.nio.ByteBuffer;

class FrameLock {
	private byte[] data;
	long timestamp;

    public synchronized void setFrame(byte[] buf, long timestamp) {
        this.data = buf;
		this.timestamp = timestamp;
    }

    public synchronized int copyFrame(ByteBuffer buff) {
        int res = -1;
    	if (data != null) {
    		 try {
     	        buff.position(0);
    	        final int dataLength = data.length;
    	        buff.put(data, 0, dataLength);
            	res = dataLength;
            	// Clearing the frame after the copy stops it from being queued twice; if put
            	// throws, the frame stays and -1 is returned.
            	data = null;
            }
            catch (Exception e) {
          	   e.printStackTrace();
            }        	            	
       }  
       return res;       	     	
    }

   public synchronized boolean hasData() {
        return data != null;
    }

   public synchronized void clear() {
	   data = null;
   }
}
