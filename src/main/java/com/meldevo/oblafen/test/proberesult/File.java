package com.meldevo.oblafen.test.proberesult;

import java.sql.Timestamp;

/**
 * Tracks one sent file by message id and the times it was started, received and confirmed.
 */
public class File 
{
	private String msgId;
	private Timestamp initTimeStamp;
	private Timestamp receivedTimeStamp;
	private Timestamp successTimeStamp;
	
	/**
	 * @param msgId
	 * @param initTimeStamp
	 */
	public File(String msgId, Timestamp initTimeStamp)
	{
		this.msgId = msgId;
		this.initTimeStamp = initTimeStamp;
	}

	/**
	 * @return the msgId
	 */
	public String getMsgId() {
		return msgId;
	}

	/**
	 * @param msgId the msgId to set
	 */
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/**
	 * @return the initTimeStamp
	 */
	public Timestamp getInitTimeStamp() {
		return initTimeStamp;
	}

	/**
	 * @param initTimeStamp the initTimeStamp to set
	 */
	public void setInitTimeStamp(Timestamp initTimeStamp) {
		this.initTimeStamp = initTimeStamp;
	}

	/**
	 * @return the receivedTimeStamp
	 */
	public Timestamp getReceivedTimeStamp() {
		return receivedTimeStamp;
	}

	/**
	 * @param receivedTimeStamp the receivedTimeStamp to set
	 */
	public void setReceivedTimeStamp(Timestamp receivedTimeStamp) {
		this.receivedTimeStamp = receivedTimeStamp;
	}

	/**
	 * @return the successTimeStamp
	 */
	public Timestamp getSuccessTimeStamp() {
		return successTimeStamp;
	}

	/**
	 * @param successTimeStamp the successTimeStamp to set
	 */
	public void setSuccessTimeStamp(Timestamp successTimeStamp) {
		this.successTimeStamp = successTimeStamp;
	}
}
