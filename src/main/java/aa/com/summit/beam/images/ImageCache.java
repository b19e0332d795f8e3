package aa.com.summit.beam.images;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Iterator;

/**
 * ImageCache manages size-limited caches of bitmaps and drawables by id and by name.
 */
public class ImageCache {

    /**
     * Each bitmap and small-drawable map holds at most 10 entries, the limited large-bitmap map
     * 25, and the avatar and badge maps 100 each.
     */
    private static final int MAX_ENTRIES = 10;
    private static final int MAX_LARGE_ENTRIES = 25;
    private static final int MAX_AVATARS = 100;

    private static ImageCache instance = null;

    /**
     * Plain HashMaps, so eviction order follows hash iteration rather than insertion or use.
     * Nothing here guards against concurrent access.
     */
    private final HashMap smallBitmapsByName = new HashMap();
    private final HashMap smallBitmapsById = new HashMap();
    private final HashMap thumbBitmapsById = new HashMap();
    private final HashMap largeBitmapsByName = new HashMap();
    private final HashMap largeBitmapsById = new HashMap();
    private final HashMap largeThumbBitmapsById = new HashMap();
    private final HashMap smallDrawables = new HashMap();
    private final HashMap avatarDrawables = new HashMap();
    private final HashMap badgeDrawables = new HashMap();
    private final HashMap largeBitmapsByIdLimited = new HashMap();

    /**
     * Protected constructor
     */
    protected ImageCache() {
        // do nothing
    }

    /**
     * Gets the singleton instance of the image cache
     * @return The instance
     */
    public static ImageCache getInstance() {
        // check to see if it is instantiated yet
        if (instance == null) {
            // instantiate it
            instance = new ImageCache();
        }
        // everything is cool, return the object
        return instance;
    }

    /**
     * putBitmap
     */
    public void putBitmap(String string, Bitmap bitmap, boolean primary) {
        // remove it if it is in here
        removeBitmap(string, primary);
        // if it equals the max entries,
        // remove one
        if (primary) {
            // At 10 entries the trim drops the map to 9 before the put, so the size never goes
            // above 10.
            if (largeBitmapsByName.size() >= MAX_ENTRIES) {
                trimBitmapCache(primary);
            }
            largeBitmapsByName.put(string, bitmap);
        } else {
            if (smallBitmapsByName.size() >= MAX_ENTRIES) {
                trimBitmapCache(primary);
            }
            smallBitmapsByName.put(string, bitmap);
        }
    }

    /**
     * getBitmap
     */
    public Bitmap getBitmap(String string, boolean primary) {
        // return the entry
        return (primary ? (Bitmap) largeBitmapsByName.get(string) : (Bitmap) smallBitmapsByName.get(string));
    }

    /**
     * removeBitmap
     */
    private void removeBitmap(String string, boolean primary) {
        // remove the entry
        if (primary) {
            largeBitmapsByName.remove(string);
        } else {
            smallBitmapsByName.remove(string);
        }
    }

    /**
     * trimBitmapCache
     */
    private void trimBitmapCache(boolean primary) {
        // loop through the entries
        // and remove until the cache is below its limit
        Iterator iter;
        if (primary) {
            iter = largeBitmapsByName.keySet().iterator();
            while (largeBitmapsByName.size() >= MAX_ENTRIES) {
                largeBitmapsByName.remove(iter.next());
            }
        } else {
            iter = smallBitmapsByName.keySet().iterator();
            while (smallBitmapsByName.size() >= MAX_ENTRIES) {
                smallBitmapsByName.remove(iter.next());
            }
        }
    }

    /**
     * putBitmapById
     */
    public void putBitmapById(int id, Bitmap bitmap, boolean primary) {
        // remove it if it is in here
        removeBitmapById(id, primary);
        // if it equals the max entries,
        // remove one
        if (primary) {
            if (largeBitmapsById.size() >= MAX_ENTRIES) {
                trimBitmapByIdCache(primary);
            }
            largeBitmapsById.put(id, bitmap);
        } else {
            if (smallBitmapsById.size() >= MAX_ENTRIES) {
                trimBitmapByIdCache(primary);
            }
            smallBitmapsById.put(id, bitmap);
        }
    }

    /**
     * getBitmapById
     */
    public Bitmap getBitmapById(int id, boolean primary) {
        // return the entry
        return (primary ? (Bitmap) largeBitmapsById.get(id) : (Bitmap) smallBitmapsById.get(id));
    }

    /**
     * removeBitmapById
     */
    private void removeBitmapById(int id, boolean primary) {
        // remove the entry
        if (primary) {
            largeBitmapsById.remove(id);
        } else {
            smallBitmapsById.remove(id);
        }
    }

    /**
     * trimBitmapByIdCache
     */
    private void trimBitmapByIdCache(boolean primary) {
        // loop through the entries
        // and remove until the cache is below its limit
        Iterator iter;
        if (primary) {
            iter = largeBitmapsById.keySet().iterator();
            while (largeBitmapsById.size() >= MAX_ENTRIES) {
                largeBitmapsById.remove(iter.next());
            }
        } else {
            iter = smallBitmapsById.keySet().iterator();
            while (smallBitmapsById.size() >= MAX_ENTRIES) {
                smallBitmapsById.remove(iter.next());
            }
        }
    }

    /**
     * clearIdBitmaps
     */
    public void clearIdBitmaps(boolean primary) {
        if (primary) {
            largeBitmapsById.clear();
        } else {
            smallBitmapsById.clear();
        }
    }

    /**
     * putThumbnailById
     */
    public void putThumbnailById(int id, Bitmap bitmap, boolean primary) {
        // remove it if it is in here
        removeThumbnailById(id, primary);
        // if it equals the max entries,
        // remove one
        if (primary) {
            if (largeThumbBitmapsById.size() >= MAX_ENTRIES) {
                trimThumbnailCache(primary);
            }
            largeThumbBitmapsById.put(id, bitmap);
        } else {
            if (thumbBitmapsById.size() >= MAX_ENTRIES) {
                trimThumbnailCache(primary);
            }
            thumbBitmapsById.put(id, bitmap);
        }
    }

    /**
     * getThumbnailById
     */
    public Bitmap getThumbnailById(int id, boolean primary) {
        // return the entry
        return (primary ? (Bitmap) largeThumbBitmapsById.get(id) : (Bitmap) thumbBitmapsById.get(id));
    }

    /**
     * removeThumbnailById
     */
    public void removeThumbnailById(int id, boolean primary) {
        // remove the entry
        if (primary) {
            largeThumbBitmapsById.remove(id);
        } else {
            thumbBitmapsById.remove(id);
        }
    }

    /**
     * trimThumbnailCache
     */
    private void trimThumbnailCache(boolean primary) {
        // loop through the entries
        // and remove until the cache is below its limit
        Iterator iter;
        if (primary) {
            iter = largeThumbBitmapsById.keySet().iterator();
            while (largeThumbBitmapsById.size() >= MAX_ENTRIES) {
                largeThumbBitmapsById.remove(iter.next());
            }
        } else {
            iter = thumbBitmapsById.keySet().iterator();
            while (thumbBitmapsById.size() >= MAX_ENTRIES) {
                thumbBitmapsById.remove(iter.next());
            }
        }
    }

    /**
     * clearThumbnailsById
     */
    public void clearThumbnailsById(boolean primary) {
        if (primary) {
            largeThumbBitmapsById.clear();
        } else {
            thumbBitmapsById.clear();
        }
    }

    /**
     * putLargeBitmap
     */
    public void putLargeBitmap(int id, Bitmap bitmap) {
        // remove it if it is in here
        removeLargeBitmap(id);
        // if it equals the max entries,
        // remove one
        if (largeBitmapsByIdLimited.size() >= MAX_LARGE_ENTRIES) {
            trimLargeBitmapCache();
        }
        largeBitmapsByIdLimited.put(id, bitmap);
    }

    /**
     * getLargeBitmap
     */
    public Bitmap getLargeBitmap(int id) {
        // return the entry
        return (Bitmap) largeBitmapsByIdLimited.get(id);
    }

    /**
     * removeLargeBitmap
     */
    public void removeLargeBitmap(int id) {
        // remove the entry
        largeBitmapsByIdLimited.remove(id);
    }

    /**
     * trimLargeBitmapCache
     */
    private void trimLargeBitmapCache() {
        // loop through the entries
        // and remove until the cache is below its limit
        Iterator iter = largeBitmapsByIdLimited.keySet().iterator();
        while (largeBitmapsByIdLimited.size() >= MAX_LARGE_ENTRIES) {
            largeBitmapsByIdLimited.remove(iter.next());
        }
    }

    /**
     * clearLargeBitmaps
     */
    public void clearLargeBitmaps() {
        largeBitmapsByIdLimited.clear();
    }

    /**
     * putSmallDrawable
     */
    public void putSmallDrawable(String string, Drawable drawable) {
        // remove it if it is in here
        removeSmallDrawable(string);
        // if it equals the max entries,
        // remove one
        if (smallDrawables.size() >= MAX_ENTRIES) {
            trimSmallDrawableCache();
        }
        smallDrawables.put(string, drawable);
    }

    /**
     * getSmallDrawable
     */
    public Drawable getSmallDrawable(String string) {
        // return the entry
        return (Drawable) smallDrawables.get(string);
    }

    /**
     * removeSmallDrawable
     */
    private void removeSmallDrawable(String string) {
        // remove the entry
        smallDrawables.remove(string);
    }

    /**
     * trimSmallDrawableCache
     */
    private void trimSmallDrawableCache() {
        // loop through the entries
        // and remove until the cache is below its limit
        Iterator iter = smallDrawables.keySet().iterator();
        while (smallDrawables.size() >= MAX_ENTRIES) {
            smallDrawables.remove(iter.next());
        }
    }

    /**
     * clearSmallDrawables
     */
    public void clearSmallDrawables() {
        smallDrawables.clear();
    }

    /**
     * putAvatarDrawable
     */
    public void putAvatarDrawable(String string, Drawable drawable) {
        // remove it if it is in here
        removeAvatarDrawable(string);
        // if it equals the max entries,
        // remove one
        if (avatarDrawables.size() >= MAX_AVATARS) {
            trimAvatarCache();
        }
        avatarDrawables.put(string, drawable);
    }

    /**
     * getAvatarDrawable
     */
    public Drawable getAvatarDrawable(String string) {
        // return the entry
        return (Drawable) avatarDrawables.get(string);
    }

    /**
     * removeAvatarDrawable
     */
    private void removeAvatarDrawable(String string) {
        // remove the entry
        avatarDrawables.remove(string);
    }

    /**
     * trimAvatarCache
     */
    private void trimAvatarCache() {
        // loop through the entries
        // and remove until the cache is below its limit
        Iterator iter = avatarDrawables.keySet().iterator();
        while (avatarDrawables.size() >= MAX_AVATARS) {
            avatarDrawables.remove(iter.next());
        }
    }

    /**
     * clearAvatarDrawables
     */
    public void clearAvatarDrawables() {
        avatarDrawables.clear();
    }

    /**
     * putBadgeDrawable
     */
    public void putBadgeDrawable(String string, Drawable drawable) {
        // remove it if it is in here
        removeBadgeDrawable(string);
        // if it equals the max entries,
        // remove one
        if (badgeDrawables.size() >= MAX_AVATARS) {
            trimBadgeCache();
        }
        badgeDrawables.put(string, drawable);
    }

    /**
     * getBadgeDrawable
     */
    public Drawable getBadgeDrawable(String string) {
        // return the entry
        return (Drawable) badgeDrawables.get(string);
    }

    /**
     * removeBadgeDrawable
     */
    private void removeBadgeDrawable(String string) {
        // remove the entry
        badgeDrawables.remove(string);
    }

    /**
     * trimBadgeCache
     */
    private void trimBadgeCache() {
        // loop through the entries
        // and remove until the cache is below its limit
        Iterator iter = badgeDrawables.keySet().iterator();
        while (badgeDrawables.size() >= MAX_AVATARS) {
            badgeDrawables.remove(iter.next());
        }
    }

    /**
     * clearBadgeDrawables
     */
    public void clearBadgeDrawables() {
        badgeDrawables.clear();
    }

    /**
     * clearCaches
     */
    public void clearCaches(boolean smallDrawable, boolean largeDrawable) {
        if (smallDrawable) {
            smallBitmapsByName.clear();
            smallBitmapsById.clear();
            thumbBitmapsById.clear();
        }
        if (largeDrawable) {
            largeBitmapsByName.clear();
            largeBitmapsById.clear();
            largeThumbBitmapsById.clear();
        }
        clearLargeBitmaps();
        clearSmallDrawables();
        clearAvatarDrawables();
        clearBadgeDrawables();
    }

}
