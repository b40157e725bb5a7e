package com.renratro.android.mediabackup.vault.model;

/**
 * One photo-book offer of a {@link PhotobookResponse}. No code reads its fields yet.
 */
public class PhotoBookOffer {
}
