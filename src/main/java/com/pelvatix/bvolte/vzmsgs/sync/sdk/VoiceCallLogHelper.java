/*
 * A process-wide singleton that turns JSON call-log payloads into VoiceCallLogMessage objects. It
 * maps the numeric "d" flag both to a status code and to a display text. It caches messages by
 * call id and statuses by message id, so a later payload for the same call updates the cached
 * message. getCallLogMessageStatus reads that status cache and falls back to matching the text.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAMessageResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.PDUDao;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceCallLogHelper {
	
	private static final String TXT_CALL_IS_ON_HOLD = "Call is on Hold";
	private static final String TXT_CALL_IS_CANCELLED = "Call is Cancelled";
	private static final String TXT_DID_NOT_ASNWER_CALL = "Did not asnwer Call";
	private static final String TXT_OTHER_FAILURE = "Other failure";
	private static final String TXT_USER_IS_BUSY = "User is Busy";
	private static final String TXT_CALL_STARTED = "Call started at ";
	private static final String TXT_CALL_INPROGRESS = "Call inprogress";
	
	private final String CALL_LOG_TIME_FORMAT = "hh:mm a";
	
	public static final int NEW = 1;
	public static final int RUNNING = 2;
	public static final int END = 3;
	public static final int BUSY = 4;
	public static final int HOLD = 5;
	public static final int FAILED = 6;
	public static final int CANCELLED = 7;
	
	private static VoiceCallLogHelper instance;
	
	/**
	 * mCallLogMap is keyed by call id and mCallLogStatusMap by message id; put() fills both, and
	 * remove() clears only the first.
	 */
	private Map mCallLogMap = new HashMap(3);
	private Map mCallLogStatusMap = new HashMap(5);
	
	private VoiceCallLogHelper() {
		
	}
	
	public static final String CALL_LOG_IDENTIFIER = "##CALL_LOG##";

	public static synchronized VoiceCallLogHelper getInstance(){
		if(instance == null){
			instance = new VoiceCallLogHelper();
		}
		return instance;
	}
	

	
	/**
	 * Reads "c" as the call id, "s" as the start time in milliseconds and "d" as the flag. A
	 * JSONException is printed and null is returned.
	 */
	public VoiceCallLogMessage parseCallLog(String data){		
		VoiceCallLogMessage ret = null;
		
		try {
			JSONObject o = new JSONObject(data);		
			String callID = o.getString("c");
			long startTime = o.getLong("s");
			int flag = o.getInt("d");

			int callStatus = getStatus(flag, callID);
			
			String text = getMessage(flag, getDate(startTime));

			VoiceCallLogMessage log = null;
			// An unknown call id gets a new message that is not cached here; a caller must pass it
			// to put() for later payloads to find it.
			if(isNewCallLog(callID))
				ret = new VoiceCallLogMessage(startTime, callID, callStatus, text);
			else{
				 log = (VoiceCallLogMessage) mCallLogMap.get(callID);
				if(log == null)	{
					mCallLogStatusMap.put(log.msgId, callStatus);
					ret = new VoiceCallLogMessage(startTime, callID, callStatus, text);	
				}
				else{
					// A known call reuses the cached object, updating its status and text in place
					// and recording the status under its message id.
					mCallLogStatusMap.put(log.msgId, callStatus);
					ret = log;
					ret.callStatus = callStatus;
					ret.text = text;
				}
			}
						
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		return ret;
	}
	
	/**
	 * Any flag not listed maps to END; for example 5 gives END, and so does -2.
	 */
	private int getStatus(int flag, String callID){
		int status;
		switch (flag) {
		case 0:
			status = NEW;
			break;
		case -1:
			status = BUSY;
			break;
		case -3:
			status = CANCELLED;
			break;
		case -4:
			status = HOLD;
			break;
		case -100:
			status = RUNNING;
			break;
		case -99:
			status = FAILED;
			break;
		default:
			status = END;
			break;
		}
		
		return status;
	}
	
	/**
	 * Flag 0 embeds the formatted start time, for example "Call started at 03:15 PM"; unlisted
	 * flags get the placeholder text.
	 */
	private String getMessage(int flag, String startTime){
		String msg;
		switch (flag) {
		case 0:
			msg = TXT_CALL_STARTED + startTime;
			break;
		case -1:
			msg = TXT_USER_IS_BUSY;
			break;
		case -2:
			msg = TXT_DID_NOT_ASNWER_CALL;
			break;
		case -3:
			msg = TXT_CALL_IS_CANCELLED;
			break;
		case -4:
			msg = TXT_CALL_IS_ON_HOLD;
			break;
		case -100:
			msg = TXT_CALL_INPROGRESS;
			break;
		case -99:
			msg = TXT_OTHER_FAILURE;
			break;
		default:
			msg = "Need to update with new DB";
			break;
		}
		return msg;
	}
		
	public boolean isNewCallLog(String callID){
		return (!mCallLogMap.containsKey(callID));
	}
	
	// Uses the cached status if known, otherwise derives it from the message text.
	public int getCallLogMessageStatus(long msgId, String text){
		Integer status = (Integer) mCallLogStatusMap.get(msgId);
		// Returns 0 when there is no cached status and no text rule matches. For example, "Call
		// for 2 min" with no cache entry gives END.
		int ret = 0;
		if(status != null)
			ret = status.intValue();
		else if(text.startsWith(TXT_CALL_STARTED))
			ret = NEW;
		else if(text.startsWith(TXT_CALL_INPROGRESS))
			ret = RUNNING;
		else if(text.startsWith("Call for"))
			ret = END;
		else if(text.equalsIgnoreCase(TXT_CALL_IS_CANCELLED))
			ret = CANCELLED;
		else if(text.equalsIgnoreCase(TXT_CALL_IS_ON_HOLD))
			ret = HOLD;
		else if(text.equalsIgnoreCase(TXT_DID_NOT_ASNWER_CALL))
			ret = FAILED;
		else if(text.equalsIgnoreCase(TXT_OTHER_FAILURE))
			ret = FAILED;
		
		return ret;
	}
	
	/**
	 * Formats the instant as a 12-hour time with an AM/PM marker in the default time zone. The
	 * formatter has no locale of its own, so the marker follows the default locale.
	 */
	private String getDate(long milliSeconds) {
        // Create a Calendar object with millisecond time value:
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(milliSeconds);


        // Format the time in the device's default time zone:
        SimpleDateFormat simpledateformat = new SimpleDateFormat(CALL_LOG_TIME_FORMAT);
        simpledateformat.setTimeZone(Calendar.getInstance().getTimeZone());
        return simpledateformat.format(calendar.getTime());
    }

	/**
	 * Indexes the message under its call id and its status under its message id; msgId should
	 * already be set, or the status is stored under 0.
	 */
	public void put(VoiceCallLogMessage log){
		mCallLogMap.put(log.callId, log);
		mCallLogStatusMap.put(log.msgId, log.callStatus);
	}
	/**
	 * The status entry stays, so getCallLogMessageStatus still returns it for that message id.
	 */
	public void remove(String callId){
		mCallLogMap.remove(callId);
	}

	public void createCallLog(SyncItem item, VMAMessageResponse response, VMASyncMessageMapper mapper, PDUDao pdu, VoiceCallLogMessage log){}

	public boolean isCallLogSms(String sms){
		return (sms != null && sms.startsWith(CALL_LOG_IDENTIFIER));
	}
	
	/**
	 * String.replace removes every occurrence of the marker, not only the leading one; text
	 * without the leading marker comes back unchanged, and null comes back as null.
	 */
	public String getCallLogSms(String sms){
		String retVal = sms;
		if(sms != null && sms.startsWith(CALL_LOG_IDENTIFIER)){
			retVal = sms.replace(CALL_LOG_IDENTIFIER, "");
		}
		return retVal;
	}
}
