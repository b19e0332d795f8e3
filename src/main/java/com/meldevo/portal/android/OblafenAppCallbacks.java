/*
 * Implemented by the application; each activity base casts its application context to it.
 */
package com.meldevo.portal.android;

public interface OblafenAppCallbacks
{
	public void registerActivity(OblafenView activity);

	public void activityStarted(OblafenView activity);
}
