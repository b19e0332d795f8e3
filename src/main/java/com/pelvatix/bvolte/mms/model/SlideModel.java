/*
 * Holds the media parts of one slide in the order they were added, and answers which part is its
 * text and whether any part is something other than plain text.
 */
package com.pelvatix.bvolte.mms.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One slide of an MMS: its media parts, text among them.
 */
public class SlideModel {
    private final ArrayList<MediaModel> media = new ArrayList<MediaModel>();

    /**
     * Returns the live list, so changes made through it change the slide.
     */
    public List getMedia() {
        return media;
    }

    public void add(MediaModel model) {
        media.add(model);
    }

    /**
     * Returns the first TextModel found; null if there is none.
     */
    public TextModel getText() {
        for (MediaModel m : media) {
            if (m instanceof TextModel) {
                return (TextModel) m;
            }
        }
        return null;
    }

    public boolean hasAttachment() {
        for (MediaModel m : media) {
            // A part with a null content type is not text, so it counts as an attachment.
            if (!m.isText()) {
                return true;
            }
        }
        return false;
    }
}
