/*
 * A Glide disk-cache key built from two keys, a source key and a signature. updateDiskCacheKey
 * feeds both into the digest in that fixed order, and equals and hashCode use the same pair, so
 * two instances match only when both parts are equal.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class DataCacheKey implements Key {
    public final Key sourceKey;
    public final Key signature;

    public DataCacheKey(Key sourceKey, Key signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        sourceKey.updateDiskCacheKey(messageDigest);
        signature.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof DataCacheKey) {
            DataCacheKey other = (DataCacheKey) o;
            result = sourceKey.equals(other.sourceKey)
                    && signature.equals(other.signature);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Multiplying by 31 keeps the order of the pair significant: hashes 1 and 2 give 33, while
        // 2 and 1 give 63.
        return 31 * sourceKey.hashCode() + signature.hashCode();
    }

    @Override
    public String toString() {
        return "DataCacheKey{"
                + "sourceKey=" + sourceKey
                + ", signature=" + signature
                + '}';
    }
}
