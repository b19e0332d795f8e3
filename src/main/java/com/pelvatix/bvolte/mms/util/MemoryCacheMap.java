package com.pelvatix.bvolte.mms.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most a given number of entries, dropping the least recently used, and
 * remembers when each entry was put.
 */
public class MemoryCacheMap<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;
    private final HashMap<Object, Long> times = new HashMap<Object, Long>();

    public MemoryCacheMap(int maxSize) {
        // Access order: a get moves the entry to the end, so the eldest is the least recently
        // used.
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    public synchronized V put(K key, V value) {
        // Each put, including a put of an existing key, resets the key's time.
        times.put(key, System.currentTimeMillis());
        return super.put(key, value);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // The dropped entry's time goes with it, so getCachedTime gives 0 for it.
        if (size() > maxSize) {
            times.remove(eldest.getKey());
            return true;
        }
        return false;
    }

    /**
     * Returns when the key was last put, or 0 if it is not in the cache.
     */
    public synchronized long getCachedTime(Object key) {
        Long time = times.get(key);
        return time == null ? 0L : time;
    }
}
