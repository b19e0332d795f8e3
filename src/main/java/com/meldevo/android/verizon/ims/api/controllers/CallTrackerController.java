/*
 * Keeps the list of current calls by listening to SIP traffic. INVITE and ACK requests create or
 * update a CallInfo keyed by Call-ID with the outgoing flag set, and 200 responses to INVITE
 * update it with the flag cleared. CANCEL and BYE requests and 200 responses to CANCEL remove the
 * call. A 200 to BYE removes it only when its To tag matches the stored remote tag. Lookups by
 * Call-ID, line index or remote URI all read the same Vector.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import oblafen.Uri;
import com.meldevo.utils.Log;

import java.util.Iterator;
import java.util.Vector;

/*
 * Controller for managing of Call List
 */
public class CallTrackerController implements SipTrafficListener {
	private final Vector calls = new Vector();

	CallTrackerController(SipTrafficController trafficController) {
		trafficController.addListener(this);
	}

	// Finds call with given Call-ID
	private CallInfo getCall(String callId) {
		// callId must be non-null; the first entry with an equal Call-ID is returned, and null
		// means none matched.
		CallInfo call = null;

		for (Iterator it = calls.iterator(); it.hasNext();) {
			CallInfo c = (CallInfo) it.next();
			if (callId.equals(c.callId)) {
				call = c;
				break;
			}
		}

		return call;
	}

	@Override
	public SipMessage onSipRequest(SipMessage sipMessage) {
		// INVITE
		if ("INVITE".equals(sipMessage.method)) {
			// Requests are always passed with the outgoing flag, so CallInfo stores them as
			// sipRequest.
			updateCall(sipMessage, true);
		} else
			// ACK
			if ("ACK".equals(sipMessage.method)) {
				updateCall(sipMessage, true);
			} else
				// CANCEL
				if ("CANCEL".equals(sipMessage.method)) {
					removeCall(sipMessage);
				} else
					// BYE to terminate the call
					if ("BYE".equals(sipMessage.method)) {
						removeCall(sipMessage);
					}

		return null;
	}

	@Override
	public boolean onSipResponse(SipMessage sipMessage) {
		// 200 OK
		if ("200".equals(sipMessage.responseCode)) {
			// Responses other than 200 are ignored, and the value returned by getMethod decides
			// the action.
			String method = sipMessage.getMethod();
			if ("INVITE".equals(method)) {
				updateCall(sipMessage, false);
			} else
				if ("CANCEL".equals(method)) {
					removeCall(sipMessage);
				} else
					if ("BYE".equals(method)) {
						boolean isTerminating = isByeTerminatingTheCall(sipMessage);
						Log.log("CallTrackerController: onSipResponse: isByeTerminating=",
								isTerminating);

						if (isTerminating) {
							removeCall(sipMessage);
						}
					}
		}

		return false;
	}


	private boolean isByeTerminatingTheCall(SipMessage sipMessage) {
		String localTag;
		String callId;

		callId = sipMessage.getHeaderValue("Call-ID");
		CallInfo callInfo = getCall(callId);

		if (callInfo != null) {
			localTag = sipMessage.getHeaderAttribute("To", "tag");
			// Example: a call stored from an INVITE with From tag "a" has remoteTag "a". A 200 to
			// BYE whose To tag is "a" counts as terminating, while any other tag or an unknown
			// Call-ID does not.
			if (localTag != null && localTag.equals(callInfo.remoteTag)) {
				return true;
			}
		}

		return false;
	}

	private void updateCall(SipMessage sipMessage, boolean isOutgoing) {
		String callId = sipMessage.getHeaderValue("Call-ID");
		CallInfo callInfo = getCall(callId);
		if (callInfo == null) {
			callInfo = new CallInfo(sipMessage, isOutgoing);
			calls.add(callInfo);
			Log.log("CallTrackerController: added call: ", callId);
			logCallList();
		} else {
			callInfo.update(sipMessage, isOutgoing);
			Log.log("CallTrackerController: updated call: ", callId);
			logCallList();
		}
	}

	private void removeCall(SipMessage sipMessage) {
		String callId = sipMessage.getHeaderValue("Call-ID");
		CallInfo call = getCall(callId);
		// When nothing matches, call is null and Vector.remove finds no entry, since no null is
		// ever added; the removal is still logged.
		calls.remove(call);
		Log.log("CallTrackerController: removed call: ", callId);
		logCallList();
	}

	private void logCallList() {
		Log.log("CallTrackerController: ---- list size=",
				calls.size());

		for (Iterator it = calls.iterator(); it.hasNext();) {
			CallInfo info = (CallInfo) it.next();
			Log.log("CallTrackerController: ",
					info.getDebugInfo());
		}

		Log.log("CallTrackerController: ---- ");
	}

	public CallInfo getCallWithLineIndex(int lineIndex) {
		CallInfo existingCall = null;

		for (Iterator it = calls.iterator(); it.hasNext();) {
			CallInfo call = (CallInfo) it.next();
			// Each call's Call-Info header is parsed again on every lookup. A lineIndex of 0 also
			// matches calls whose appearance-index is missing or not numeric, since
			// getScaLineIndex returns 0 for those.
			int scaLineIndex = call.getScaLineIndex();

			if (lineIndex == scaLineIndex) {
				existingCall = call;
				break;
			}
		}

		return existingCall;
	}

	@Deprecated
	public CallInfo getCallInfoByUri(String remoteUriToLookFor) {
		CallInfo matchedCall = null;

		for (Iterator it = calls.iterator(); it.hasNext();) {
			CallInfo call = (CallInfo) it.next();
			String callRemoteUri = call.getRemoteUri();
			boolean isMatch = Uri.isPhoneNumberEqual(remoteUriToLookFor, callRemoteUri);

			Log.logMessage("CallTrackerController: getCallInfoByUri: remoteUriToLookFor=",
					remoteUriToLookFor, ", callUri=",
					callRemoteUri,
					", isMatch=", isMatch);

			// The loop has no break, so when several calls match, the last one in the list is
			// returned.
			if (isMatch) {
				matchedCall = call;
			}
		}

		Log.logMessage("CallTrackerController: getCallInfoByUri: matchedCall=",
				matchedCall, ", remoteUriToLookFor=", remoteUriToLookFor);

		return matchedCall;
	}


	public CallInfo getCallInfoByCallId(String callId) {
		// Unlike getCall, a null callId returns null instead of being compared.
		if (calls.size() < 1 || callId == null) {
			return null;
		}
		for (Iterator it = calls.iterator(); it.hasNext();) {
			CallInfo callInfo = (CallInfo) it.next();
			if (callId.equals(callInfo.callId)) {
				return callInfo;
			}
		}
		return null;
	}
}
