package com.meldevo.utils;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Locale;

import oblafen.Uri;
import oblafen.buddylist.Buddy;

/**
 * Names and numbers shown for a user, worked out from a buddy or a sip:/tel: uri, and the window
 * flag that keeps screens showing them out of screenshots.
 */
public final class IdentityUtils {

	/** Whether the display name a uri carries is shown; otherwise its user part is (StackConfig). */
	public static boolean useUriDisplayName = true;

	private IdentityUtils() {
	}

	/**
	 * The user part of a uri: "sip:+15551234@ims.net;user=phone" and "tel:+15551234" give
	 * "+15551234"; an empty one gives unknownName.
	 */
	public static String extractUserId(String uri, String unknownName) {

		if (TextUtils.isEmpty(uri)) {
			return unknownName;
		}
		String user = Uri.stripUri(uri);
		int colon = user.indexOf(':');
		// Only a sip, sips or tel scheme is dropped, in any letter case; any other scheme stays in
		// the user part.
		if (colon >= 0 && user.substring(0, colon).matches("(?i)sips?|tel")) {
			user = user.substring(colon + 1);
		}
		int end = user.length();
		// Cut at the first of '@', ';' or '?': "+1555;user=phone" becomes "+1555".
		for (char c : new char[] { '@', ';', '?' }) {
			int i = user.indexOf(c);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		user = user.substring(0, end).trim();
		// A user part that is empty or only white space gives unknownName.
		return user.isEmpty() ? unknownName : user;
	}

	/**
	 * The display name a uri carries ("Bob" &lt;sip:bob@x&gt;) while useUriDisplayName is set, else
	 * its user part.
	 */
	public static String toDisplayName(String uri, String unknownName) {

		if (TextUtils.isEmpty(uri)) {
			return unknownName;
		}
		// With the flag off, or with no display name, the user part is used.
		String name = useUriDisplayName ? Uri.extractDisplayName(uri) : null;
		return name != null ? name : extractUserId(uri, unknownName);
	}

	public static String getDisplayName(String uri, String unknownName) {

		return toDisplayName(uri, unknownName);
	}

	/** The contact's name when given, else the buddy's own display name, else one from its uri. */
	public static String getDisplayName(Buddy buddy, String contactName, String unknownName) {

		// contactName wins even when buddy is null.
		if (!TextUtils.isEmpty(contactName)) {
			return contactName;
		}
		if (buddy == null) {
			return unknownName;
		}
		String name = buddy.getDisplayName();
		return TextUtils.isEmpty(name) ? toDisplayName(buddy.getUri(), unknownName) : name;
	}

	public static String getBuddyDisplayName(Buddy buddy, String contactName, String unknownName) {

		return getDisplayName(buddy, contactName, unknownName);
	}

	public static String getUriDisplayName(Uri uri) {

		// uri must not be null; with the null fallback name, the result is null when the uri value
		// is empty.
		return TextUtils.isEmpty(uri.displayName) ? toDisplayName(uri.getValue(), null) : uri.displayName;
	}

	/** The number as the phone's own apps show it for this country, or as given if it can't be. */
	public static String formatPhoneNumber(String number) {

		if (TextUtils.isEmpty(number)) {
			return number;
		}
		// formatNumber gives null when it cannot format, so the input is returned unchanged.
		String formatted = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
		return formatted != null ? formatted : number;
	}

	public static void setVisibility(View view, int visibility) {

		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/** Screens show names, numbers and messages: keep them out of screenshots and recents. */
	public static void applyWindowFlags(Window window) {

		// Applies to this window only; dialogs have their own windows and need it set separately.
		window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}
}
