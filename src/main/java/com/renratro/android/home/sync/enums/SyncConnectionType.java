package com.renratro.android.home.sync.enums;

/** Which connection a backup may use: any, or Wi-Fi only. */
public enum SyncConnectionType
{
    Any,
    Wifi
}
