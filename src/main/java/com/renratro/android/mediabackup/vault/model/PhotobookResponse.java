/*
 * Holds a list of photobook offers, and its text form is that list's own toString result.
 */
package com.renratro.android.mediabackup.vault.model;

import androidx.annotation.NonNull;

import java.util.List;

public class PhotobookResponse {

    public List<PhotoBookOffer> offers;

    @NonNull
    @Override
    public String toString() {
        return offers.toString();
    }
}
