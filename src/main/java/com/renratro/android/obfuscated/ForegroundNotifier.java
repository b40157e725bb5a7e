/*
 * Manages the single ongoing backup notification, known by NOTIFICATION_ID on CHANNEL_ID. promote
 * starts a service in the foreground and remembers it. setProgress reposts the notification with
 * new counts only while a service is remembered. demote, or setForeground(false), takes the
 * service out of the foreground and forgets it. Each change is mirrored into SyncStateManager's
 * foreground flag.
 */
package com.renratro.android.obfuscated;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renratro.android.mediabackup.vault.R;

/**
 * The backup's notification, on the "backup" channel: promote puts the sync service in the
 * foreground with it, demote takes it out; while in the foreground it shows the upload progress.
 */
public class ForegroundNotifier
{
    public static final String CHANNEL_ID = "backup";
    public static final int NOTIFICATION_ID = 3002;

    private final Context context;
    private final Class<?> mainActivityClass;
    private Service foregroundService;

    public ForegroundNotifier(Context context, Class<?> mainActivityClass)
    {
        this.context = context;
        this.mainActivityClass = mainActivityClass;
    }

    public void promote(Service service)
    {
        // Starting with (0, 0) shows an indeterminate bar with no count text until the first
        // setProgress.
        service.startForeground(NOTIFICATION_ID, build(0, 0));
        foregroundService = service;
        SyncStateManager.getInstance().setForeground(true);
    }

    public void demote(Service service)
    {
        // Passing true also removes the notification along with the foreground state.
        service.stopForeground(true);
        foregroundService = null;
        SyncStateManager.getInstance().setForeground(false);
    }

    /** Only leaving the foreground acts; entering it takes the service (promote). */
    public void setForeground(boolean foreground)
    {
        if(!foreground && foregroundService != null)
        {
            demote(foregroundService);
        }
    }

    public void setProgress(int done, int total)
    {
        if(foregroundService != null)
        {
            // Posting under the same id replaces the shown notification instead of adding another;
            // calls before promote or after demote do nothing.
            manager(context).notify(NOTIFICATION_ID, build(done, total));
        }
    }

    public static void cancelAll(Context context)
    {
        manager(context).cancel(NOTIFICATION_ID);
    }

    private android.app.Notification build(int done, int total)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Channels exist only from API 26; creating a channel whose id already exists leaves a
            // single channel.
            manager(context).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.backup_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // With total 0 the bar is indeterminate; with done 3 and total 10 it is drawn 30% full and
        // the progress text is added below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_backup_progress)
                .setContentTitle(context.getString(R.string.backup_notification_title))
                .setOngoing(true)
                .setProgress(total, done, total == 0);
        if(total > 0)
        {
            builder.setContentText(context.getString(R.string.backup_notification_progress, done, total));
        }
        if(mainActivityClass != null)
        {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, mainActivityClass), 0));
        }
        return builder.build();
    }

    private static NotificationManager manager(Context context)
    {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
