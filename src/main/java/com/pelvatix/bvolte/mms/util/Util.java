package com.pelvatix.bvolte.mms.util;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;

import com.shared.util.log.core.Logger;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

/**
 * Small helpers of the messaging side.
 */
public class Util {
    /**
     * Returns the bundle's entries as "key = value" lines.
     */
    public static String dumpBundle(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // Lines follow the keySet order, not sorted order. A null value prints as "null".
            sb.append(key).append(" = ").append(bundle.get(key)).append('\n');
        }
        return sb.toString();
    }

    /**
     * Returns the length in ms of the sound at the uri, 0 where it can't be read.
     */
    public static long getRingtoneDuration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(ApplicationSettings.getInstance().getContext(), uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration key holds milliseconds as text. Text that is not a number throws
            // NumberFormatException, which the catch turns into 0.
            return duration == null ? 0L : Long.parseLong(duration);
        } catch (Exception e) {
            Logger.error(Util.class, "getRingtoneDuration: uri = " + uri, e);
            return 0L;
        } finally {
            // release is guarded so that an exception from it cannot replace the value already
            // being returned.
            try {
                retriever.release();
            } catch (Exception e) {
                Logger.error(Util.class, e);
            }
        }
    }
}
