/*
 * Carries one typing notification: sender, a recipients string, and whether typing stopped.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.api;

public class TypingEvent {
	public static final int TYPING_ON =0;
	public static final int TYPING_OFF=1;
	
	public String sender;
	public String receptitions;
	public boolean typingOff;
}
