package com.pelvatix.bvolte.mms.util;

import android.content.Context;

/**
 * The one controller of the MMS sending rate, made once by init from the application context.
 */
public class RateController {
    private static RateController instance;

    private final Context context;

    private RateController(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        // Only the first init counts. The application context is kept where there is one, so no
        // screen is held.
        if (instance == null) {
            instance = new RateController(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }
}
