package com.pelvatix.bvolte.mms.util;

import android.content.Context;

/**
 * The one manager of MMS downloads, made once by init from the application context.
 */
public class DownloadManager {
    private static DownloadManager instance;

    private final Context context;

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        // Only the first init counts; later contexts are ignored.
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    /**
     * The manager made by init.
     *
     * @throws IllegalStateException before init
     */
    public static synchronized DownloadManager getInstance() {
        // Throws rather than returning null, so a missing init shows at once.
        if (instance == null) {
            throw new IllegalStateException("DownloadManager not initialized");
        }
        return instance;
    }
}
