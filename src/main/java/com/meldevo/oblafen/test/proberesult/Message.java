package com.meldevo.oblafen.test.proberesult;

import java.sql.Timestamp;

/**
 * Tracks one sent message by message id, with its body, recipient URI and the time it was queued.
 */
public class Message 
{
	/**
	 * Values are stored as given, without null checks; the Timestamp is kept by reference, so
	 * later changes to it show here.
	 */
	private String msgId;
	private String content;
	private Timestamp initTimeStamp;
	private String uri;
	
	/**
	 * @param msgId
	 * @param content
	 * @param initTimeStamp
	 * @param uri
	 */
	public Message(String msgId, String content, Timestamp initTimeStamp, String uri)
	{
		this.msgId = msgId;
		this.content = content;
		this.initTimeStamp = initTimeStamp;
		this.uri = uri;
	}

	/**
	 * @return the msgId
	 */
	public String getMsgId() {
		return msgId;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @return the initTimeStamp
	 */
	public Timestamp getInitTimeStamp() {
		return initTimeStamp;
	}

	/**
	 * @return the uri
	 */
	public String getUri() {
		return uri;
	}
}
