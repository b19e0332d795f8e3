/*
 * Keeps an ordered list of slides and adds up the byte sizes of all their parts.
 */
package com.pelvatix.bvolte.mms.model;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The slides of an MMS.
 */
public class SlideshowModel implements Iterable<SlideModel> {
    private final ArrayList<SlideModel> slides = new ArrayList<SlideModel>();

    public Iterator<SlideModel> iterator() {
        return slides.iterator();
    }

    public int size() {
        return slides.size();
    }

    public SlideModel get(int location) {
        return slides.get(location);
    }

    public void add(SlideModel slide) {
        slides.add(slide);
    }

    public void clear() {
        slides.clear();
    }

    /**
     * The size of every part of every slide, in bytes.
     */
    public int getTotalMessageSize() {
        // For example, a 10-byte text and a 5000-byte image give 5010. Each text part contributes
        // its encoded text length.
        int size = 0;
        for (SlideModel slide : slides) {
            for (Object m : slide.getMedia()) {
                // The cast is needed because getMedia returns a raw List.
                size += ((MediaModel) m).getMediaSize();
            }
        }
        return size;
    }
}
