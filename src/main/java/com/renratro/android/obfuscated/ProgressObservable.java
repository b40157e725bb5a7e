package com.renratro.android.obfuscated;

import com.renratro.android.home.sync.enums.SyncDirection;

import java.util.Observable;

/**
 * The sync's progress, told to its observers (the main screen). The service side of the one
 * shared observable; SyncProgressObservable is the screen side of the same object.
 */
public class ProgressObservable extends Observable
{
    private ForegroundNotifier notifier;
    private SyncDirection direction;
    protected volatile SyncProgressState pendingState;

    public void setNotifier(ForegroundNotifier notifier)
    {
        this.notifier = notifier;
    }

    public void setDirection(SyncDirection direction)
    {
        this.direction = direction;
    }

    /** A file went up: the sync is progressing. */
    public void notifyProgress(int done, int total)
    {
        if(notifier != null)
        {
            notifier.setProgress(done, total);
        }
        publish(0);
    }

    public void notifySuccess()
    {
        publish(0);
        pendingState = null;
    }

    public void notifyFailure()
    {
        publish(1);
        pendingState = null;
    }

    private void publish(int resultCode)
    {
        pendingState = new SyncProgressState(resultCode);
        setChanged();
        notifyObservers(pendingState);
    }
}
