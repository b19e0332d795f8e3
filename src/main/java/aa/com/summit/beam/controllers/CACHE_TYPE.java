package aa.com.summit.beam.controllers;

/**
 * Which list an avatar loading task works for; only CONTACT avatars go into the shared ImageCache.
 */
public enum CACHE_TYPE {
    CONTACT,
    /**
     * Tasks of this type use the thumbnail cache instead, through getThumbnailById.
     */
    FAVORITE,
    GROUP_MESSAGE,
    MAIN_TABS,
}
