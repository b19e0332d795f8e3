/*
 * Tracks one SIP dialog's identifiers and its latest request and response. The constructor fixes
 * the role, and each message passed to update overwrites the Call-ID and tags and stores itself as
 * sipRequest or sipResponse depending on isOutgoing. The body and Contact change only when the new
 * message carries them. getRemoteUri and getScaLineIndex use the role to pick which stored message
 * to read.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import oblafen.Uri;
import android.text.TextUtils;

import com.meldevo.utils.Log;

public class CallInfo {

	public String localTag;
	public String remoteTag;
	public String remoteContact;
	public String callId;
	public String recentBody;

	public SipMessage sipRequest;
	public SipMessage sipResponse;

	public boolean isInitiator;

	public CallInfo(SipMessage sipRequest, boolean isOutgoing) {
		// Set as the inverse of the first message's flag, and update never changes it. For
		// example, a tracker creating the call from a 200 response passes false, which marks this
		// end as initiator.
		isInitiator = !isOutgoing;
		update(sipRequest, isOutgoing);
	}

	public void update(SipMessage sipMessage, boolean isOutgoing) {

		// With isOutgoing true, the From tag becomes remoteTag and the To tag becomes localTag;
		// with false, the mapping is reversed.
		if (isOutgoing) {
			this.sipRequest = sipMessage;
			remoteTag = sipMessage.getHeaderAttribute("From", "tag");
			localTag = sipMessage.getHeaderAttribute("To", "tag");
		} else {
			this.sipResponse = sipMessage;
			localTag = sipMessage.getHeaderAttribute("From", "tag");
			remoteTag = sipMessage.getHeaderAttribute("To", "tag");
		}

		callId = sipMessage.getHeaderValue("Call-ID");

		if (!TextUtils.isEmpty(sipMessage.bodyStr)) {
			recentBody = sipMessage.bodyStr;
		}

		// Contact header
		String headerValue = sipMessage.getHeaderValue("Contact");
		if (!TextUtils.isEmpty(headerValue)) {
			remoteContact = headerValue;
		}
	}

	public String getDebugInfo() {
		return "Call: isInitiator=" + isInitiator + ", callId=" + callId + ", localTag=" + localTag + ", remoteTag=" + remoteTag + ", remoteContact=" + remoteContact;
	}

	public String getRemoteContactHeader() {
		return remoteContact;
	}

	public String getRemoteUri() {
		String remoteHeader = null;

		// The initiator prefers the response's To header and falls back to the request's.
		// Otherwise the request's From is preferred. With neither message stored, null is passed
		// to Uri.extractSipUri.
		if (isInitiator) {
			if (sipResponse != null) {
				remoteHeader = sipResponse.getHeaderValue("To");
			} else {
				if (sipRequest != null) {
					remoteHeader = sipRequest.getHeaderValue("To");
				}
			}
		} else {
			if (sipRequest != null) {
				remoteHeader = sipRequest.getHeaderValue("From");
			} else {
				if (sipResponse != null) {
					remoteHeader = sipResponse.getHeaderValue("From");
				}
			}
		}

		String remoteUri = Uri.extractSipUri(remoteHeader);
		Log.logMessage("CallInfo: getRemoteUri: ", remoteHeader, ", uri=" , remoteUri );
		return remoteUri;
	}

	public boolean isInitiator() {
		return isInitiator;
	}


	public int getScaLineIndex()
	{
		int lineIndex = 0;
		String callInfoHeader = null;

		// Reads the response for an initiator and the request otherwise, so that message must
		// already be stored. A missing header, or an appearance-index that Integer.parseInt
		// rejects, returns 0; an attribute of "2" returns 2.
		if (isInitiator) {
			callInfoHeader = sipResponse.getHeaderValue("Call-Info");
		} else {
			callInfoHeader = sipRequest.getHeaderValue("Call-Info");
		}

		if (callInfoHeader != null) {
			String attr = SipMessage.parseHeaderAttribute(callInfoHeader, "appearance-index");
			try {
				lineIndex = Integer.parseInt(attr);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		Log.logMessage("CallInfo: getScaLineIndex: callInfoHeader=", callInfoHeader, ", lineIndex=", lineIndex);

		return lineIndex;
	}
}
