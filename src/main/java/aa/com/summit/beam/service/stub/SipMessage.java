/*
 * Holds a SIP request or response as public fields plus a multi-valued header map, and builds one
 * from raw text in parse. parse splits on CRLF and reads the first line as a status line or a
 * request line. It collects header lines up to the first empty line by appending through
 * putHeader, then takes the text after the first blank line as the body when Content-Length is
 * positive. getHeader, getIntHeader and getStatusCode read these fields back, returning null or -1
 * when a value is absent or not numeric.
 */
package aa.com.summit.beam.service.stub;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

public class SipMessage{
	private static final String TAG = SipMessage.class.getSimpleName();
	/**
	 * The class does not implement Cloneable and super.clone is never called; clone simply returns
	 * copy().
	 */
	public Object clone()
	{
		return this.copy();
	}
	
    /**
     * Raw HashMap keyed by the exact header-name string, so lookups are case-sensitive:
     * "Content-Length" and "content-length" are different keys.
     */
    public HashMap headers = new HashMap();    // header name -> String[] of values
    public boolean isResponse;
    public String statusCode;
    public String startLine;
    public String method;
    public String requestUri;
    public String reasonPhrase;
    public String body;
    public String getHeader(String name) {
        String[] values = this.getHeaderValues(name);
        return values != null && values.length > 0 ? values[0] : null;
    } 
    public String[] getHeaderValues(String name) {
        return (String[])this.headers.get(name);
    }
    
    /**
     * A null name or value is ignored. With replace, earlier values are dropped. Without it, the
     * value is appended into a new array one longer; for example, ["a"] plus "b" gives ["a","b"].
     */
    public void putHeader(String name, String value, boolean replace) {
        if(name == null || value == null) {
            return;
        }
        if(replace) {
            this.headers.put(name, new String[]{value});
        } else {
            String[] remoteHeaderValues = this.getHeaderValues(name);
            //if no value, set it directly
            if(remoteHeaderValues == null) {
                this.headers.put(name, new String[]{value});
            } else {
                String[] newValues = new String[remoteHeaderValues.length+1];
                for(int i = 0; i < remoteHeaderValues.length; i++) {
                    newValues[i] = remoteHeaderValues[i];
                }
                newValues[remoteHeaderValues.length] = value;
                this.headers.put(name, newValues);
            }
        }
    }
    
    public static SipMessage parse(String message) {
        if(TextUtils.isEmpty(message)) {
            return null;
        }
        String[] lines = message.split("\r\n");
        // Text with no CRLF at all yields a single line and is rejected, so a start line without
        // headers returns null.
        if(lines == null || lines.length < 2) {
            return null;
        }
        SipMessage msg = new SipMessage();
        // For "SIP/2.0 200 OK", statusCode is "200", reasonPhrase is "OK" and startLine keeps the
        // whole line. Only the third space-separated token becomes reasonPhrase, and requests
        // leave startLine null.
        if(lines[0].startsWith("SIP/2.0")){
        	msg.isResponse = true;
        	String[] startVec = lines[0].split(" ");
        	msg.statusCode = startVec[1];
        	msg.reasonPhrase = startVec[2];
        	msg.startLine = lines[0];
        }else{
        	msg.isResponse = false;
        	String[] startVec = lines[0].split(" ");
        	msg.method = startVec[0];
        	msg.requestUri = startVec[1];
        }
        // Lines with no colon, or with a colon in the first position, are skipped. Values are
        // trimmed but names are not, and repeated names accumulate in order.
        for(int index = 1; index < lines.length; index++) {
            if("".equals(lines[index])) {
                break;
            }
            final String line =  lines[index];
            int splitPos = line.indexOf(':');
            if(splitPos > 0) {
                String name = line.substring(0, splitPos);
                String value = line.substring(splitPos+1, line.length()).trim();
                msg.putHeader(name, value, false);
            }
        }
        
        // parse body
        int length = msg.getIntHeader("Content-Length");
        // A missing or non-numeric Content-Length gives -1, so no body is read. When a body is
        // read, it is everything after the first CRLFCRLF and is not cut to the declared length;
        // the log line shows both lengths.
        if(length > 0) {
            final int headerAndBodySplitPos = message.indexOf("\r\n\r\n");
            if(headerAndBodySplitPos > 0) {
                final int bodyStartIndex = headerAndBodySplitPos+"\r\n\r\n".length();
                if(bodyStartIndex < message.length()) {
                    msg.body = message.substring(bodyStartIndex);
                    Log.d(TAG, "parse: Content-Length: " + length + ", actual length: " + msg.body.length());
                }
            }
        }
        return msg;
    }
    
    public int getIntHeader(String name) {
        final String value = this.getHeader(name);
        if(value != null) {
            try {
                return Integer.parseInt(value);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        // Also returned when the header exists but does not parse as an int.
        return -1;
    }
    
    /**
     * Returns -1 for requests and for status codes that are empty or not numeric.
     */
    public int getStatusCode() {
        if(!this.isResponse || TextUtils.isEmpty(this.statusCode)) {
            return -1;
        }
        try {
            return Integer.parseInt(this.statusCode);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
    
    /**
     * The header map is new but the String[] value arrays are shared with the original, so
     * changing an element in one message shows in the other. putHeader always stores a new array,
     * so headers added afterwards stay separate.
     */
    public SipMessage copy() {
    	SipMessage dup = new SipMessage();
    	dup.isResponse = this.isResponse;
    	dup.method = this.method;
    	dup.requestUri = this.requestUri;
    	dup.statusCode = this.statusCode;
    	dup.startLine = this.startLine;
    	dup.reasonPhrase = this.reasonPhrase;
    	dup.body = this.body;
    	// copy headers
    	Iterator iter = this.headers.keySet().iterator();
    	while (iter.hasNext()){
    		String key = (String)iter.next();
    		String[] tmpVec = (String[])(this.headers.get(key));
    		dup.headers.put(key, tmpVec);
    	}
    	return dup;
    }
}
