/*
 * Maps each media element tag to a MediaType constant. The static block fills the shared map once,
 * at class load, from every constant's tag, so get() resolves a tag with one hash lookup.
 */
package com.pelvatix.bvolte.mms.db;

import java.util.HashMap;

public enum MediaType {

    TEXT("text"),
    IMAGE("img"),
    VIDEO("video"),
    AUDIO("audio"),
    VCARD("vcard"),
    LOCATION("location"),
    GENERIC("ref"),
    SMIL("smil");

    public static final String ELEMENT_TAG_TEXT = "text";
    public static final String ELEMENT_TAG_IMAGE = "img";
    public static final String ELEMENT_TAG_VIDEO = "video";
    public static final String ELEMENT_TAG_AUDIO = "audio";
    public static final String ELEMENT_TAG_VCARD = "vcard";
    public static final String ELEMENT_TAG_LOCATION = "location";
    public static final String ELEMENT_TAG_REF = "ref";
    public static final String ELEMENT_TAG_SMIL = "smil";

    private static final HashMap map = new HashMap(MediaType.values().length);

    private final String tag;

    static {
        for (MediaType type : values()) {
            map.put(type.tag, type);
        }
    }

    MediaType(String tag) {
        this.tag = tag;
    }

    public static MediaType get(String tag) {
        // Returns null for null or for any tag no constant declares; matching is exact and
        // case-sensitive.
        return (MediaType)map.get(tag);
    }
}
