package com.renratro.android.mediabackup.vault.model;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * One photo collection the server offers as throwbacks, with its items.
 */
public class ThrowbackOffer {
    public String photoCollectionId;
    public String photoCollectionCode;
    public List<ThrowbackItem> value;

    @NonNull
    @Override
    public String toString() {
        return photoCollectionId + " " + photoCollectionCode + " " + value;
    }
}
