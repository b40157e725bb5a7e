package com.renratro.android.home.sync.enums;

public enum SyncDirection
{
    Backup;

    /** The direction whose name is given; null for any other text. */
    public static SyncDirection fromString(String value)
    {
        for(SyncDirection direction : values())
        {
            if(direction.toString().equals(value))
            {
                return direction;
            }
        }
        return null;
    }
}
