package aa.com.summit.beam.images;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.util.LruCache;

import com.entries.model.data.cache.CachedEntry;

import java.util.HashMap;
import java.util.Iterator;

public class LruImageCache {

    /**
     * A single limit shared by the HashMaps (trimmed at 30) and by every LruCache created here.
     */
    private static final int MAX_ENTRIES = 30;

    private static LruImageCache instance = null;

    private final HashMap bitmapsById = new HashMap();
    private final HashMap largeBitmapsById = new HashMap();
    private final HashMap drawablesByName = new HashMap();
    private LruCache uriBitmapCache;
    private LruCache uriThumbnailCache;
    private LruCache entryCache;

    /**
     * Protected constructor
     */
    protected LruImageCache() {
        // Builds every LruCache up front, so the getters never see a null cache unless a field is
        // changed elsewhere.
        initCaches();
    }

    /**
     * Gets the singleton instance of the image cache
     * @return The instance
     */
    public static LruImageCache getInstance() {
        // check to see if it is instantiated yet
        if (instance == null) {
            // instantiate it
            instance = new LruImageCache();
        }
        // everything is cool, return the object
        return instance;
    }

    public void putBitmapById(int id, Bitmap bitmap, boolean primary) {
        // remove it if it is in here
        removeBitmapById(id, primary);
        // if it equals the max entries,
        // remove one
        if (primary) {
            if (largeBitmapsById.size() >= MAX_ENTRIES) {
                trimBitmapCache(primary);
            }
            largeBitmapsById.put(id, bitmap);
        } else {
            if (bitmapsById.size() >= MAX_ENTRIES) {
                trimBitmapCache(primary);
            }
            bitmapsById.put(id, bitmap);
        }
    }

    public Bitmap getBitmapById(int id, boolean primary) {
        // return the entry
        return (primary ? (Bitmap) largeBitmapsById.get(id) : (Bitmap) bitmapsById.get(id));
    }

    public void removeBitmapById(int id, boolean primary) {
        // remove the entry
        if (primary) {
            largeBitmapsById.remove(id);
        } else {
            bitmapsById.remove(id);
        }
    }

    /**
     * Arbitrary HashMap-order eviction, the same scheme as ImageCache; only the LruCache fields
     * evict by recency.
     */
    private void trimBitmapCache(boolean primary) {
        // loop through the entries
        // and remove until the cache is below its limit
        Iterator iter;
        if (primary) {
            iter = largeBitmapsById.keySet().iterator();
            while (largeBitmapsById.size() >= MAX_ENTRIES) {
                largeBitmapsById.remove(iter.next());
            }
        } else {
            iter = bitmapsById.keySet().iterator();
            while (bitmapsById.size() >= MAX_ENTRIES) {
                bitmapsById.remove(iter.next());
            }
        }
    }

    public void clearBitmapsById() {
        largeBitmapsById.clear();
        bitmapsById.clear();
    }

    public void putDrawable(String string, Drawable drawable) {
        // remove it if it is in here
        removeDrawable(string);
        // if it equals the max entries,
        // remove one
        if (drawablesByName.size() >= MAX_ENTRIES) {
            trimDrawableCache();
        }
        drawablesByName.put(string, drawable);
    }

    public Drawable getDrawable(String string) {
        // return the entry
        return (Drawable) drawablesByName.get(string);
    }

    private void removeDrawable(String string) {
        // remove the entry
        drawablesByName.remove(string);
    }

    private void trimDrawableCache() {
        // loop through the entries
        // and remove until the cache is below its limit
        Iterator iter = drawablesByName.keySet().iterator();
        while (drawablesByName.size() >= MAX_ENTRIES) {
            drawablesByName.remove(iter.next());
        }
    }

    public void clearDrawables() {
        drawablesByName.clear();
    }

    /**
     * The null check only matters if the field was never initialised; initCaches has already set
     * it in the constructor.
     */
    public void putUriBitmap(Uri uri, Bitmap bitmap) {
        if (uriBitmapCache == null) {
            uriBitmapCache = new LruCache(MAX_ENTRIES);
        }
        uriBitmapCache.put(uri, bitmap);
    }

    public Bitmap getUriBitmap(Uri uri) {
        return (Bitmap) uriBitmapCache.get(uri);
    }

    public void putUriThumbnail(Uri uri, Bitmap thumbnail) {
        if (uriThumbnailCache == null) {
            uriThumbnailCache = new LruCache(MAX_ENTRIES);
        }
        uriThumbnailCache.put(uri, thumbnail);
    }

    public Bitmap getUriThumbnail(Uri uri) {
        return (Bitmap) uriThumbnailCache.get(uri);
    }

    /**
     * entryCache is only ever reset in this class, never filled, so this returns null unless
     * entries are added elsewhere.
     */
    public CachedEntry getCachedEntry(String entryId) {
        return (CachedEntry) entryCache.get(entryId);
    }

    /**
     * Swaps in a fresh cache; earlier references to the old one keep their contents.
     */
    public void resetUriBitmapCache() {
        uriBitmapCache = new LruCache(MAX_ENTRIES);
    }

    public void resetUriThumbnailCache() {
        uriThumbnailCache = new LruCache(MAX_ENTRIES);
    }

    public void resetEntryCache() {
        entryCache = new LruCache(MAX_ENTRIES);
    }

    /**
     * Public, so calling it later discards every cached item and the three LruCache instances.
     */
    public void initCaches() {
        clearBitmapsById();
        clearDrawables();
        resetUriBitmapCache();
        resetUriThumbnailCache();
        resetEntryCache();
    }

}
