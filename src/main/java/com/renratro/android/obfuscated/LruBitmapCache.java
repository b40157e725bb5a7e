/*
 * Keeps bitmaps in a size-bounded LRU cache and catches evicted ones in a soft-reference table, so
 * a recently evicted bitmap can still be found while the runtime has not reclaimed it.
 */
package com.renratro.android.obfuscated;

import com.koushikdutta.async.util.LruCache;
import com.koushikdutta.ion.bitmap.BitmapInfo;
import com.koushikdutta.ion.bitmap.SoftReferenceHashtable;

public class LruBitmapCache extends LruCache<String, BitmapInfo> {
    public SoftReferenceHashtable<String, BitmapInfo> secondaryCache = new SoftReferenceHashtable<>();

    public LruBitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public long sizeOf(String key, BitmapInfo value) {
        return value.sizeOf();
    }

    public void putSecondary(String key, BitmapInfo value) {
        this.secondaryCache.put(key, value);
    }

    public void clearAll() {
        this.evictAll();
        this.secondaryCache.clear();
    }

    public BitmapInfo getWithFallback(String key) {
        BitmapInfo info = this.get(key);
        if (info != null) {
            return info;
        }
        // A soft-table hit is stored back into the soft table, not into the LRU.
        info = this.secondaryCache.get(key);
        if (info != null) {
            this.putSecondary(key, info);
        }

        return info;
    }

    @Override
    public void entryRemoved(boolean evicted, String key, BitmapInfo oldValue, BitmapInfo newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        // Only evictions, where evicted is true, feed the soft table; other removals are not kept
        // there.
        if (evicted)
            this.secondaryCache.put(key, oldValue);
    }
}
