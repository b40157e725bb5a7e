package com.renratro.android.mediabackup.vault.model;

/**
 * Unit of a throwback range: weeks, months or years.
 */
public enum OfferRangeUnit {
    W, M, Y
}
