package com.pelvatix.bvolte.mms.data;

import android.content.Context;

import java.util.HashMap;

/**
 * A conversation (thread) of the message store, kept in a cache by thread id.
 */
public class Conversation {
    private static final HashMap<Long, Conversation> cache = new HashMap<Long, Conversation>();
    private static Context context;

    /**
     * Starts the cache afresh for the given context.
     */
    public static void init(Context ctx) {
        synchronized (cache) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            cache.clear();
        }
    }
}
