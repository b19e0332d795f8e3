/*
 * Sets up a single shared layout manager that records whether the screen was in landscape when
 * init first ran. Later init calls do nothing.
 */
package com.pelvatix.bvolte.mms.layout;

import android.content.Context;
import android.content.res.Configuration;

import com.shared.util.log.core.Logger;

/**
 * The slideshow layout for the screen's orientation, set up once by init.
 */
public class LayoutManager {
    /**
     * Set by the first init call and never replaced after that.
     */
    private static LayoutManager instance;

    private final Context context;
    /**
     * Read once in the constructor, so a later rotation does not change it.
     */
    private final boolean landscape;

    private LayoutManager(Context context) {
        this.context = context;
        this.landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            // The application context is preferred so the singleton does not keep the caller's own
            // context, such as an activity, alive. The caller's context is the fallback when it
            // has none.
            instance = new LayoutManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            Logger.debug(LayoutManager.class, "init: landscape = " + instance.landscape);
        }
    }
}
