package com.renratro.android.mediabackup.vault.mixpanel;

import java.io.Serializable;

/** A notification from a Mixpanel campaign; a WebView one opens its url in the app when tapped. */
public class MixpanelNotification implements Serializable
{
    public enum DisplaySource
    {
        WebView
    }

    public String campaignName;
    public String category;
    public String title;
    public String url;
    public DisplaySource displaySource;
    public boolean isLocal;
    public boolean isTest;
}
