package com.renratro.android.mediabackup.vault.model;

import java.io.Serializable;

/** A free photo print offer, with the texts of its full-screen promo. */
public class FreePhotoPrint implements Serializable
{
    public String fullScreenTitle;
    public String fullScreenMessage;
    public String fullScreenCancelText;
    public String fullScreenStartButtonText;
}
