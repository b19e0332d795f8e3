package com.meldevo.portal.controllers;

/**
 * A divert in progress: the new call placed to the divert target and the original call that is
 * hung up once the new one connects.
 */
class PendingTransfer {
	/**
	 * Both ids start null and are filled in by the creator.
	 */
	String newSessionId;
	String originalSessionId;
}
