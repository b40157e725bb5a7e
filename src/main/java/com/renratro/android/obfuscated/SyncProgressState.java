package com.renratro.android.obfuscated;

/** A sync's progress as its observers see it: resultCode 0 while it goes well, else failed. */
public class SyncProgressState
{
    public final int resultCode;

    public SyncProgressState(int resultCode)
    {
        this.resultCode = resultCode;
    }
}
