package com.renratro.android.obfuscated;

/** The sync progress observable as the main screen reads it; registered once by the Application. */
public class SyncProgressObservable extends ProgressObservable
{
    /** The latest progress of the running sync, or null when none has been told yet. */
    public SyncProgressState getPendingState()
    {
        return pendingState;
    }
}
