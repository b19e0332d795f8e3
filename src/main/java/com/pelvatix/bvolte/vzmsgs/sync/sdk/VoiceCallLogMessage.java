/*
 * A mutable holder for one call-log entry. The constructor sets the start time, call id, status
 * and text, and the remaining fields stay 0 or null until setters or direct writes fill them.
 * VoiceCallLogHelper updates callStatus and text in place when the same call is reported again.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

public class VoiceCallLogMessage {
	public long startTime;
	public long endTime;
	public long duration;
	public int callStatus;
	public int isIncomingCall;
	public String text;
	public String callId;
	public long mapId;
	public long tid;
	public long msgId;
	
	public VoiceCallLogMessage(long startTime, String callId, int status, String text){
		this.startTime = startTime;
		this.callId = callId;
		this.callStatus = status;
		this.text = text;
	}
	
	public void setThreadId(long id){
		tid = id;
	}
	public void setMsgId(long id){
		msgId = id;
	}
	public void setMapId(long id){
		mapId = id;
	}

	@Override
	public String toString() {
		return "VoiceCallLogMessage [tid=" + tid + ", msgId=" + msgId
				+ ", mapId=" + mapId + ", startTime=" + startTime + ", endTime="
				+ endTime + ", duration=" + duration + ", callStatus="
				+ callStatus + ", isIncomingCall=" + isIncomingCall + ", text="
				+ text + ", callId=" + callId + "]";
	}
	
}
