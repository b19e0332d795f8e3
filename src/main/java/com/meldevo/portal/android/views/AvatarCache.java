/*
 * Holds three final collections: a HashMap with initial capacity 1500, an ArrayList with initial
 * capacity 50, and an insertion-ordered LinkedHashMap.
 */
package com.meldevo.portal.android.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class AvatarCache {

	private final HashMap avatarsById = new HashMap(1500);
	private final ArrayList recycledAvatars = new ArrayList(50);

	private final LinkedHashMap lruCache = new LinkedHashMap();

}
