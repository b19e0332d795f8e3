package com.pelvatix.bvolte.vzmsgs.sync.sdk.api;

import java.util.ArrayList;

/**
 * Callback for incoming typing events; ISyncListener extends it.
 */
public interface XtypeListener {
	/**
	 * Invoked when a typing event is received.
	 * 
	 * @param sender MSISDN of the Sender
	 * @param receptionsList List of recipients who should receive this typing event
	 * @param typingOff boolean flag indicating typing status. (false indicates typing is turned ON).
	 */
	void onTypingEvent(String sender, ArrayList receptionsList, boolean typingOff);
}
