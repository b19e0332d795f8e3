package com.pelvatix.bvolte.mms.data;

import android.content.Context;

import java.util.HashMap;

/**
 * A contact as the messaging side shows it: a phone number or e-mail address and what the
 * address book says about it, kept in a cache by address.
 */
public class Contact {
    private static final HashMap<String, Contact> cache = new HashMap<String, Contact>();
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
