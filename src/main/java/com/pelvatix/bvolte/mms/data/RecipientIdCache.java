/*
 * Keeps one process-wide instance, created lazily under the class lock on the first getInstance
 * call, holding a string-to-string map that clear empties while holding the map's own monitor.
 */
package com.pelvatix.bvolte.mms.data;

import android.content.Context;

import java.util.HashMap;

/**
 * Cache of the addresses behind the recipient (address) ids of threads.
 */
public class RecipientIdCache {
    private static RecipientIdCache instance;

    private final HashMap<String, String> cache = new HashMap<String, String>();

    private RecipientIdCache() {
    }

    public static synchronized RecipientIdCache getInstance(Context context) {
        if (instance == null) {
            instance = new RecipientIdCache();
        }
        return instance;
    }

    public void clear() {
        synchronized (cache) {
            cache.clear();
        }
    }
}
