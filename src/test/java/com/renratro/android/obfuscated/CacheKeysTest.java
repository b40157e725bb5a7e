/*
 * Tests the image-cache helpers: DataCacheKey equality, Options lookup, merging and disk-key
 * hashing, and the two tiers of LruBitmapCache. TEXT is the key updater used by the Options test;
 * it feeds the key bytes and then the value's UTF-8 bytes into the digest, which the expected
 * SHA-256 is built to match.
 */
package com.renratro.android.obfuscated;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.signature.ObjectKey;
import com.koushikdutta.ion.bitmap.BitmapInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** DataCacheKey, Options and LruBitmapCache. */
@RunWith(RobolectricTestRunner.class)
public class CacheKeysTest {
    private static final Option.CacheKeyUpdater<String> TEXT =
            (keyBytes, value, md) -> { md.update(keyBytes); md.update(value.getBytes(StandardCharsets.UTF_8)); };

    @Test
    public void dataCacheKeyIsOrderSensitive() {
        // Equal parts give equal keys even as separate objects, but swapping the two parts gives a
        // different key.
        ObjectKey a = new ObjectKey("a"), b = new ObjectKey("b");
        assertEquals(new DataCacheKey(a, b), new DataCacheKey(new ObjectKey("a"), new ObjectKey("b")));
        assertFalse(new DataCacheKey(a, b).equals(new DataCacheKey(b, a)));
    }

    @Test
    public void optionsFallBackToDefaultsAndOtherEntriesWin() throws Exception {
        // The option defaults to small; other has no entry yet, so reading from it falls back to
        // that default.
        Option<String> size = Option.disk("size", "small", TEXT);
        Options here = new Options().set(size, "large");
        Options other = new Options();
        assertEquals("small", other.get(size));
        other.set(size, "huge");
        // putAll lets the other set's value replace large, after which the two Options compare
        // equal.
        here.putAll(other);
        assertEquals("huge", here.get(size));
        assertEquals(other, here);

        // With a single option set, the disk key is the digest of its key bytes followed by its
        // value bytes, exactly as TEXT feeds them.
        MessageDigest expected = MessageDigest.getInstance("SHA-256");
        expected.update("size".getBytes(StandardCharsets.UTF_8));
        expected.update("huge".getBytes(StandardCharsets.UTF_8));
        MessageDigest actual = MessageDigest.getInstance("SHA-256");
        here.updateDiskCacheKey(actual);
        assertArrayEquals(expected.digest(), actual.digest());
    }

    @Test
    public void evictedEntriesMoveToTheSecondaryTier() {
        BitmapInfo first = info("first"), second = info("second"), third = info("third");
        // The limit fits two bitmaps of this size, so the third put evicts the least recently used
        // entry, first.
        LruBitmapCache cache = new LruBitmapCache(2 * first.sizeOf());
        cache.put("first", first);
        cache.put("second", second);
        cache.put("third", third);
        // The evicted entry is gone from the main lookup but getWithFallback still returns it from
        // the secondary tier until clearAll empties both.
        assertNull(cache.get("first"));
        assertSame(first, cache.getWithFallback("first"));
        cache.clearAll();
        assertNull(cache.getWithFallback("first"));
        assertNull(cache.getWithFallback("third"));
    }

    private static BitmapInfo info(String key) {
        // Every entry is a 10x10 ARGB bitmap, so all three have the same size.
        return new BitmapInfo(key, "image/png", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), new Point(10, 10));
    }
}
