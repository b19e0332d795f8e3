package com.meldevo.portal.controllers;

import android.content.ContentResolver;

import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.history.HistoryHandler;

/**
 * Marks the chat history of a remote party as read.
 */
public class ReadStateUpdater
{
	/**
	 * Returns the number of history rows changed from unread to read.
	 */
	public static int markUriRead(ContentResolver resolver, Uri uri)
	{
		// A null uri throws NullPointerException here, before any row is marked read.
		int count = HistoryHandler.markConversationRead(resolver, uri.getValue(), null);
		Log.log("ReadStateUpdater: markUriRead: uri=", uri.getValue(), ", count=", count);
		return count;
	}
}
