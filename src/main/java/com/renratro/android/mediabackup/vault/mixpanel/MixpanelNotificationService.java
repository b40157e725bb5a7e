/*
 * Runs as queued JobIntentService work. Each job takes one serialized MixpanelNotification from
 * the intent extra, makes sure the campaigns channel exists, and posts a notification built from
 * the notification's title and campaign name. Work without that extra does nothing.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;

/** Posts the notification it is given; tapping a WebView one opens its url in LaunchWebViewActivity. */
public class MixpanelNotificationService extends JobIntentService
{
    static final String EXTRA_NOTIFICATION = "com.renratro.android.mediabackup.vault.mixpanel.extra.Notification";
    /**
     * The channel created below and the builder share this id; on Android O and later a
     * notification posted to a channel that was never created is not shown.
     */
    static final String CHANNEL = "campaigns";

    @Override
    protected void onHandleWork(@NonNull Intent intent)
    {
        MixpanelNotification notification = (MixpanelNotification) intent.getSerializableExtra(EXTRA_NOTIFICATION);
        if(notification == null)
        {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; re-creating an existing channel on each job does
        // not add a second one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.notification_channel_campaigns), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(notification.title)
                .setContentText(notification.campaignName)
                .setAutoCancel(true);
        // Only a WebView notification with a url gets a tap action; any other notification still
        // shows and auto-cancels but opens nothing.
        if(notification.displaySource == MixpanelNotification.DisplaySource.WebView && notification.url != null)
        {
            Intent open = new Intent(this, LaunchWebViewActivity.class).setData(Uri.parse(notification.url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The url travels as the intent's data, which counts in PendingIntent matching, so
            // different urls get different PendingIntents while the same url is updated in place.
            // FLAG_IMMUTABLE is required when targeting Android 12 or later.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The id is the hash of the campaign name, so a later notification of the same campaign
        // replaces the earlier one; all campaigns without a name share id 0.
        manager.notify(notification.campaignName == null ? 0 : notification.campaignName.hashCode(), builder.build());
    }
}
