/*
 * Lazily created singleton holding four caches of up to 20 entries each: bitmaps and drawables,
 * each split into top and side. Every put first drops the existing entry for its key. If the map
 * is still full, it then evicts entries in HashMap iteration order until the map is below the cap,
 * and finally inserts, so no map grows past 20. Entries stay until they are evicted or cleared.
 */
package aa.com.summit.beam.service.bubble;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Iterator;

public class ServiceManager {
    /**
     * The cap applies to each map, not to all four together.
     */
    private static int CACHE_SIZE = 20;
    private static ServiceManager instance = null;

    private final HashMap sideBitmaps;
    private final HashMap topBitmaps;
    private final HashMap sideDrawables;
    private final HashMap topDrawables;

    protected ServiceManager() {
        sideBitmaps = new HashMap();
        topBitmaps = new HashMap();
        sideDrawables = new HashMap();
        topDrawables = new HashMap();
    }

    /**
     * Created on the first call; later calls return the same object.
     */
    public static ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }

        return instance;
    }


    public void putSideBitmap(String cacheKey, Bitmap bitmap) {
        // Removing first keeps a key update from costing an eviction: with 20 entries and an
        // existing key, the size drops to 19, no trim runs, and the put restores 20.
        removeSideBitmap(cacheKey);
        // With 20 entries and a new key, the trim removes one entry, leaving 19, and the put
        // brings it back to 20.
        if (sideBitmaps.size() >= CACHE_SIZE){
            trimSideBitmaps();
        }
        sideBitmaps.put(cacheKey, bitmap);
    }

    public Bitmap getSideBitmap(String cacheKey) {
        // Returns null when the key is absent.
        return (Bitmap) sideBitmaps.get(cacheKey);
    }

    private void removeSideBitmap(String cacheKey) {
        sideBitmaps.remove(cacheKey);
    }

    private void trimSideBitmaps(){
        // Eviction follows HashMap iteration order, which tracks neither insertion time nor use.
        final Iterator i = sideBitmaps.keySet().iterator();
        while(sideBitmaps.size()>=CACHE_SIZE){
            sideBitmaps.remove(i.next());
        }
    }
    public void clearSideBitmaps() {
        sideBitmaps.clear();
    }

    public void putTopBitmap(String cacheKey, Bitmap bitmap) {
        removeTopBitmap(cacheKey);
        if (topBitmaps.size() >= CACHE_SIZE){
            trimTopBitmaps();
        }
        topBitmaps.put(cacheKey, bitmap);
    }

    public Bitmap getTopBitmap(String cacheKey) {
        return (Bitmap) topBitmaps.get(cacheKey);
    }

    private void removeTopBitmap(String cacheKey) {
        topBitmaps.remove(cacheKey);
    }

    private void trimTopBitmaps(){
        final Iterator i = topBitmaps.keySet().iterator();
        while(topBitmaps.size()>=CACHE_SIZE){
            topBitmaps.remove(i.next());
        }
    }
    public void clearTopBitmaps() {
        topBitmaps.clear();
    }

    public void putSideDrawable(String cacheKey, Drawable bitmap) {
        removeSideDrawable(cacheKey);
        if (sideDrawables.size() >= CACHE_SIZE){
            trimSideDrawables();
        }
        sideDrawables.put(cacheKey, bitmap);
    }

    public Drawable getSideDrawable(String cacheKey) {
        return (Drawable) sideDrawables.get(cacheKey);
    }

    private void removeSideDrawable(String cacheKey) {
        sideDrawables.remove(cacheKey);
    }

    private void trimSideDrawables(){
        final Iterator i = sideDrawables.keySet().iterator();
        while(sideDrawables.size()>=CACHE_SIZE){
            sideDrawables.remove(i.next());
        }
    }
    public void clearSideDrawables() {
        sideDrawables.clear();
    }


    /**
     * Drawables follow the same replace-then-trim rule as the bitmap maps.
     */
    public void putTopDrawable(String cacheKey, Drawable bitmap) {
        removeTopDrawable(cacheKey);
        if (topDrawables.size() >= CACHE_SIZE){
            trimTopDrawables();
        }
        topDrawables.put(cacheKey, bitmap);
    }

    public Drawable getTopDrawable(String cacheKey) {
        return (Drawable) topDrawables.get(cacheKey);
    }

    private void removeTopDrawable(String cacheKey) {
        topDrawables.remove(cacheKey);
    }

    private void trimTopDrawables(){
        final Iterator i = topDrawables.keySet().iterator();
        while(topDrawables.size()>=CACHE_SIZE){
            topDrawables.remove(i.next());
        }
    }
    public void clearTopDrawables() {
        topDrawables.clear();
    }

    /**
     * Empties all four maps; the singleton itself stays.
     */
    public void clearAll() {
        clearTopBitmaps();
        clearSideBitmaps();
        clearSideDrawables();
        clearTopDrawables();
    }
}
