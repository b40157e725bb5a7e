package com.renratro.android.mediabackup.vault.model;

/** Carriers the app can be built for; R.string.carrier_id names one (compared ignoring case). */
public enum CarrierName
{
    Sprint, Aff, Cricket, Att
}
