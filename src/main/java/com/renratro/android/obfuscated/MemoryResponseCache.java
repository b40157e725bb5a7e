package com.renratro.android.obfuscated;

import com.koushikdutta.async.util.LruCache;
import com.koushikdutta.ion.bitmap.BitmapInfo;
import com.koushikdutta.ion.bitmap.SoftReferenceHashtable;

/**
 * A memory cache in two tiers. Entries evicted from this LRU cache move into secondaryCache
 * instead of being dropped.
 */
public class MemoryResponseCache extends LruCache<String, BitmapInfo> {
    public SoftReferenceHashtable<String, BitmapInfo> secondaryCache = new SoftReferenceHashtable<>();

    public MemoryResponseCache(int maxSizeMb) {
        super(maxSizeMb);
    }

    @Override
    public long sizeOf(String urrstr, BitmapInfo value) {
        return value.sizeOf();
    }

    public void putSecondary(String urr, BitmapInfo value) {
        this.secondaryCache.put(urr, value);
    }

    public void clearAll() {
        this.evictAll();
        this.secondaryCache.clear();
    }

    /**
     * A secondary hit is written back into secondaryCache, not moved up into the primary cache.
     */
    public BitmapInfo getWithFallback(String urr) {
        BitmapInfo ret = this.get(urr);
        if (ret != null) {
            return ret;
        }
        ret = this.secondaryCache.get(urr);
        if (ret != null) {
            this.putSecondary(urr, ret);
        }

        return ret;
    }

    @Override
    public void entryRemoved(boolean evicted, String key, BitmapInfo oldValue, BitmapInfo newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        if (evicted)
            this.secondaryCache.put(key, oldValue);
    }
}
