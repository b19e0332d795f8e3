/*
 * An IOException that also carries an HTTP status code, so code catching IOException can read it
 * through getStatusCode.
 */
package com.pelvatix.bvolte.mms.transaction;

import java.io.IOException;

public class HTTPException extends IOException{
	
	private int statusCode;

	public HTTPException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}
	
	public int getStatusCode(){
		return statusCode;
	}

}
