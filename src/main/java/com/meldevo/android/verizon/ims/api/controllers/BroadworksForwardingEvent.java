package com.meldevo.android.verizon.ims.api.controllers;

import android.text.TextUtils;

/**
 * One forwarding setting; the same object is filled from NOTIFY XML and sent as SetForwarding.
 */
public class BroadworksForwardingEvent
{
	public static final String FORWARD_TYPE_BUSY = "forwardBusy";
	public static final String FORWARD_TYPE_IMMEDIATE = "forwardImmediate";
	/**
	 * Must match the forwardingType text sent by the server, because it is used as the map key.
	 */
	public static final String FORWARD_TYPE_NO_ANSWER = "forwardNoAns";

	public String forwardingType;
	public boolean forwardStatus;
	public String forwardTo;
	public String ringCount;

	public String getDebug()
	{
		return "ForwardEvent: type=" + forwardingType + ", status=" + forwardStatus + ", to=" + forwardTo + ", ringCount=" + ringCount;
	}

	/*
		UPDATE sip:anonymous.invalid SIP/2.0
		Event: as-feature-event
		CSeq: 534 UPDATE
		Content-Type: application/x-as-feature-event+xml

		<?xml version="1.0" encoding="utf-8"?>
		<ForwardingEvent xmlns="http://www.ecma-international.org/standards/ecma-323/csta/ed3">
		<forwardTo>...</forwardTo>
		<forwardStatus>true</forwardStatus>
		<forwardingType>forwardImmediate</forwardingType>
		<ringCount/>
		</ForwardingEvent>

		SIP/2.0 200 OK
		CSeq: 534 UPDATE
		Content-Length: 0

		NOTIFY sip:... SIP/2.0
		Event: as-feature-event
		Subscription-State: active;expires=3599
		CSeq: 1 NOTIFY
		Contact: <sip:anonymous.invalid>
		Content-Type: multipart/mixed;boundary=--uniquestring

		--uniquestring
		Content-Type: application/x-as-feature-event+xml

		<?xml version="1.0" encoding="UTF-8"?>
		<ForwardingEvent xmlns="http://www.ecma-international.org/standards/ecma-323/csta/ed3">
		   <forwardingType>forwardImmediate</forwardingType>
		   <forwardStatus>true</forwardStatus>
		   <forwardTo>...</forwardTo>
		   <ringCount/>
		</ForwardingEvent>

		--uniquestring
		Content-Type: application/x-as-feature-event+xml

		<?xml version="1.0" encoding="UTF-8"?>
		<ForwardingEvent xmlns="http://www.ecma-international.org/standards/ecma-323/csta/ed3">
		   <forwardingType>forwardNoAns</forwardingType>
		   <forwardStatus>false</forwardStatus>
		   <forwardTo xmlns="Empty"/>
		   <ringCount/>
		</ForwardingEvent>

		--uniquestring--
	*/

	public String getSetForwardingXml() {
		// The forwardingType is written without escaping, while forwardTo and ringCount are
		// HTML-encoded.
		StringBuffer buf = new StringBuffer();

		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buf.append("<SetForwarding xmlns=\"http://www.ecma-international.org/standards/ecma-323/csta/ed3\">");

		buf.append("<forwardingType>");
		buf.append(this.forwardingType);
		buf.append("</forwardingType>");

		buf.append("<activateForward>");
		// A boolean prints as "true" or "false".
		buf.append(this.forwardStatus);
		buf.append("</activateForward>");

		buf.append("<forwardDN>");
		// An empty or null target still produces an empty forwardDN element.
		if (!TextUtils.isEmpty(forwardTo)) {
			buf.append(TextUtils.htmlEncode(this.forwardTo));
		}
		buf.append("</forwardDN>");

		// ringCount is written only for no-answer forwarding with a non-empty value.
		if (FORWARD_TYPE_NO_ANSWER.equals(forwardingType)) {
			if (!TextUtils.isEmpty(ringCount)) {
				buf.append("<ringCount>");
				buf.append(TextUtils.htmlEncode(this.ringCount));
				buf.append("</ringCount>");
			}
		}

		buf.append("</SetForwarding>");

		return buf.toString();
	}

}
