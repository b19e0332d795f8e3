package com.meldevo.android.verizon.ims.api.service;

import com.meldevo.android.verizon.ims.api.controllers.SipMessage;

/**
 * The SCA line chosen for an incoming call: the line, whether it differs from the one the INVITE
 * asked for (inviteMessageLineIndex), the INVITE itself, and whether the call is to be rejected.
 */
public class IncomingCallLineIndex {

	public int lineIndex;
	public boolean hasBeenChanged;
	public SipMessage sip;
	public int inviteMessageLineIndex;
	public boolean autoReject;
	public boolean isCallInfoMisisngFromInvite;

	/**
	 * Only for a call to be rejected. lineIndex and the other fields keep their defaults (0,
	 * false, null).
	 */
	public IncomingCallLineIndex(boolean autoReject) {
		this.autoReject = autoReject;
	}

	/**
	 * inviteMessageLineIndex stays 0 with this constructor.
	 */
	public IncomingCallLineIndex(int lineIndex, boolean hasBeenChanged, SipMessage sip) {
		this.lineIndex = lineIndex;
		this.hasBeenChanged = hasBeenChanged;
		this.sip = sip;
	}

	public IncomingCallLineIndex(int lineIndex, boolean hasBeenChanged, SipMessage sip, int inviteMessageLineIndex) {
		this(lineIndex, hasBeenChanged, sip);
		this.inviteMessageLineIndex = inviteMessageLineIndex;
	}

	@Override
	public String toString() {
		// sip and isCallInfoMisisngFromInvite are not included.
		return "IncomingCallLineIndex: lineIndex=" + lineIndex + ", hasBeenChanged=" + hasBeenChanged
				+ ", inviteMessageLineIndex=" + inviteMessageLineIndex + ", autoReject=" + autoReject;
	}
}
