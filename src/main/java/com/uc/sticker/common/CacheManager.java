/*
 * A process-wide in-memory store of response objects, created on the first getInstance call.
 */
package com.uc.sticker.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps response objects in memory by their request's cache key.
 */
public class CacheManager {

    private static CacheManager instance = null;
    private final Map<String, Object> cache = new HashMap<String, Object>();

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null)
                    instance = new CacheManager();
            }
        }
        return instance;
    }

    /**
     * Callers on different threads take turns on the instance lock; saving under an existing key
     * replaces its object.
     */
    public synchronized void saveObject(String key, Object object) {
        cache.put(key, object);
    }
}
