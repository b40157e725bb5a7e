package com.renratro.android.obfuscated;

/**
 * App-wide state that screens read: whether the no-network popup was already shown, whether the
 * Albums tab should be selected when the next sync finishes, and whether open screens should close
 * (for example after the account was reset).
 */
public final class NetworkStatusNotifier
{
    private static final NetworkStatusNotifier INSTANCE = new NetworkStatusNotifier();

    private volatile boolean popupShown;
    private volatile boolean albumsTabRequested;
    private volatile boolean closeScreens;

    public static NetworkStatusNotifier getInstance()
    {
        return INSTANCE;
    }

    public boolean isPopupShown()
    {
        return popupShown;
    }

    public void setPopupShown(boolean shown)
    {
        popupShown = shown;
    }

    public boolean isAlbumsTabRequested()
    {
        return albumsTabRequested;
    }

    public void setAlbumsTabRequested(boolean requested)
    {
        albumsTabRequested = requested;
    }

    public boolean shouldCloseScreens()
    {
        return closeScreens;
    }
}
