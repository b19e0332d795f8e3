package aa.com.summit.beam.controllers;

import java.util.HashMap;

/**
 * The video type of each call session, by session id. A session whose type is not known yet
 * (temporary) has type 0 until its real type is set.
 */
class VideoTypeController {

    private final HashMap<String, Integer> videoTypes = new HashMap<String, Integer>();

    void updateVideoMapping(String sessionId, int videoType) {
        videoTypes.put(sessionId, videoType);
    }

    void updateTempVideoMapping(String sessionId) {
        // A temporary mapping never overwrites a type already set.
        if (!videoTypes.containsKey(sessionId)) {
            videoTypes.put(sessionId, 0);
        }
    }

    /** The type set for the session, 0 when none is. */
    int getVideoType(String sessionId) {
        Integer videoType = videoTypes.get(sessionId);
        // Unknown and temporary sessions both read 0, so callers cannot tell them apart.
        return videoType != null ? videoType : 0;
    }

    void clear() {
        videoTypes.clear();
    }
}
