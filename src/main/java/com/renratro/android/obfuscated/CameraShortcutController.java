/*
 * Runs a camera capture flow built on CameraNotifierBase and manages home-screen shortcuts that
 * launch it. launchCamera watches the new photo file to detect retakes. handleCameraResult reports
 * the outcome, deletes the file on cancel and, after the first successful capture, schedules
 * createCameraShortcut on the main looper. createCameraShortcut requests a pinned shortcut on API
 * 26+ or shows a dialog that broadcasts an install-shortcut intent; showShortcutConfirmation later
 * checks whether a shortcut exists. Separately, showCameraNotification builds a one-time
 * notification and registers a static CameraManager availability callback that posts it when a
 * camera becomes unavailable. UISetting flags persist which prompts have already been shown.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.receiver.SpacelessCameraNotificationReceiver;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.io.IOException;
import java.util.Collections;

/**
 * Class responsible for adding the camera shortcut.
 */

public class CameraShortcutController extends CameraNotifierBase
{
    /**
     * Static, so at most one callback is registered across all instances. registerCameraCallback
     * replaces it and unregisterCameraCallback clears it.
     */
    public static CameraManager.AvailabilityCallback availabilityCallback = null;

    public final Logger logger = LoggerFactory.getLogger(CameraShortcutController.class);
    public final UIEventScreen eventScreen;
    /**
     * Package name plus ".camera.launch", for example "com.example.app.camera.launch". The pinned
     * shortcut is created under this ID and later looked up by it in showShortcutConfirmation.
     */
    public final String shortcutId;
    public FileObserver fileObserver;
    /**
     * Bound to the main looper so the delayed shortcut prompt, which shows dialogs, runs on the UI
     * thread.
     */
    public Handler handler;
    /**
     * Kept as a field so removeShortcutCallbacks can remove the same Runnable instance that was
     * posted.
     */
    public Runnable shortcutRunnable;

    public CameraShortcutController(@NonNull Context context, @NonNull UIEventScreen eventScreen)
    {
        super(context);
        this.eventScreen = eventScreen;
        this.shortcutId = context.getPackageName() + ".camera.launch";
        this.handler = new Handler(Looper.getMainLooper());
        this.shortcutRunnable = this::createCameraShortcut;
    }

    /**
     * Cancels every notification of the app, not only the camera one. A SecurityException from the
     * manager is ignored.
     */
    public static void cancelNotifications(@NonNull Context context)
    {
        NotificationManager notificationManager = (NotificationManager) SystemServices.getService(context, Context.NOTIFICATION_SERVICE);
        if (notificationManager == null)
        {
            return;
        }
        try
        {
            notificationManager.cancelAll();
        }
        catch (SecurityException ignored)
        {
        }
    }

    /**
     * The static field is cleared and notifications are cancelled even when no CameraManager is
     * available.
     */
    public static void unregisterCameraCallback(@NonNull Context context)
    {
        CameraManager cameraManager = (CameraManager) SystemServices.getService(context, Context.CAMERA_SERVICE);
        if (cameraManager != null)
        {
            CameraManager.AvailabilityCallback callback = availabilityCallback;
            if (callback != null)
            {
                cameraManager.unregisterAvailabilityCallback(callback);
            }
        }
        availabilityCallback = null;
        cancelNotifications(context);
    }

    /**
     * Returns without touching an existing callback when there is no CameraManager. Otherwise it
     * unregisters first so that only one callback is ever registered, which also cancels any
     * showing notifications.
     */
    public static void registerCameraCallback(@NonNull Context context, @NonNull NotificationCompat.Builder builder)
    {
        CameraManager cameraManager = (CameraManager) SystemServices.getService(context, Context.CAMERA_SERVICE);
        if (cameraManager == null)
        {
            return;
        }

        unregisterCameraCallback(context);

        // The callback captures the given context and builder, so the notification is built on
        // demand each time a camera becomes unavailable.
        availabilityCallback = new CameraManager.AvailabilityCallback()
        {
            @Override
            public void onCameraAvailable(@NonNull String cameraId)
            {
                super.onCameraAvailable(cameraId);
                // Any camera becoming available clears all of the app's notifications.
                cancelNotifications(context);
            }

            @Override
            public void onCameraUnavailable(@NonNull String cameraId)
            {
                super.onCameraUnavailable(cameraId);

                // No notification is posted while the SpacelessCameraNativeRunning setting is
                // true.
                if ((Boolean) SyncSetting.SpacelessCameraNativeRunning.getValue(context))
                {
                    return;
                }
                NotificationManager notificationManager = (NotificationManager) SystemServices.getService(context, Context.NOTIFICATION_SERVICE);
                if (notificationManager == null)
                {
                    return;
                }
                // Notification channels exist only from API 26. On those versions the channel's
                // high importance, not the builder priority, controls how prominently the
                // notification appears.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    notificationManager.createNotificationChannel(new NotificationChannel(CameraNotifierBase.NOTIFICATION_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
                }
                Analytics.trackView(context, UIView.Displayed, null);
                // A fixed tag and ID mean that repeated unavailability events replace one
                // notification instead of stacking new ones.
                notificationManager.notify(CameraNotifierBase.NOTIFICATION_CHANNEL_ID, 8946529, builder.build());
            }
        };
        // A null handler means the callbacks are delivered on the looper of the thread that
        // registers.
        cameraManager.registerAvailabilityCallback(availabilityCallback, null);
    }

    @Override
    public void launchCamera(@NonNull Activity activity, int requestCode)
    {
        // The base launch runs first. The photoFile used below is then read from the base class.
        super.launchCamera(activity, requestCode);

        try
        {
            // createNewFile returns false when the file already exists. In that case no observer
            // is attached and retakes into that file are not tracked.
            if (photoFile.createNewFile())
            {
                fileObserver = new FileObserver(photoFile)
                {
                    //keep track of current size to determine if a retry occurred
                    public long lastSize = 0;

                    @Override
                    public void onEvent(final int event, final String path)
                    {
                        // Each finished write updates lastSize. Example: the first shot writes 2
                        // MB while lastSize is 0, so no event is sent and lastSize becomes 2 MB. A
                        // retake then finds lastSize above 0 and reports CameraRetry with the new
                        // file length.
                        if (event == CLOSE_WRITE)
                        {
                            if (lastSize > 0)
                            {
                                Analytics.trackAction(CameraShortcutController.this.context, UIEventAction.CameraRetry, null,
                                    EventMetrics.of(1L,
                                        CameraShortcutController.this.photoFile.length(), 0,0));
                            }
                            lastSize = CameraShortcutController.this.photoFile.length();
                        }
                    }
                };

                fileObserver.startWatching();
            }
        } catch (IOException ignored)
        {
            // On IOException no observer is created, and only the file path is logged.
            logger.error("Failed creating file for FileObserver: " + photoFile.getAbsolutePath());
        }
    }

    /**
     * Only on API 26+. setDynamicShortcuts replaces the whole set of dynamic shortcuts with this
     * single entry. The ID is the localized R.string.camera text, so removal must use that same
     * string.
     */
    public void updateDynamicShortcut(boolean bAdded)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null)
            {
                String id = context.getString(R.string.camera);
                if (bAdded)
                {
                    Intent intent = new Intent(context, MainActivity.class).setAction(Intent.ACTION_VIEW)
                            .setData(Uri.parse(context.getString(R.string.cta_command_launch_camera)));
                    intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CameraLaunchFromAppShortcut", true);

                    ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, id).setShortLabel(id)
                            .setIcon(Icon.createWithResource(context, com.renratro.android.mediabackup.vault.sprint.R.drawable.ic_shortcut_camera)).setIntent(intent).build();

                    // The intent opens MainActivity with the launch-camera command URI and an
                    // extra that marks it as coming from the app shortcut.
                    shortcutManager.setDynamicShortcuts(Collections.singletonList(shortcutInfo));
                }
                else
                {
                    shortcutManager.removeDynamicShortcuts(Collections.singletonList(id));
                }
            }
        }
    }

    /**
     * Only request code 85 is handled; any other code is ignored, including stopping the file
     * observer.
     */
    public void handleCameraResult(int requestCode, int resultCode)
    {
        switch (requestCode)
        {
            case 85:
                // On any result other than RESULT_OK, a file that already has content is first
                // reported as a retry, then as a cancel. It is then deleted, and the result of the
                // delete is logged.
                if (resultCode != Activity.RESULT_OK)
                {
                    // user cancelled, delete the file
                    if (this.photoFile != null)
                    {
                        //if the file exists and contains > 0 bytes, then this operation is a "Retry"
                        if (this.photoFile.length() > 0)
                        {
                            Analytics.trackAction(context, UIEventAction.CameraRetry, null,
                                EventMetrics.of(1L, this.photoFile.length(), 0, 0));
                        }
                        Analytics.trackAction(context, UIEventAction.CameraCancelled, null,
                            EventMetrics.of(1L, this.photoFile.length(), 0, 0));
                        logger.info("User cancelled camera action. Deleting photo: " + this.photoFile.getAbsolutePath() +
                            " result: " + this.photoFile.delete());
                    }
                }
                else
                {
                    boolean fileCreated = super.isPhotoCaptured();

                    if (fileCreated)
                    {
                        Analytics.trackAction(context, UIEventAction.CameraUsed, null, EventMetrics.of(1L, this.photoFile.length(), 0, 0));
                    }

                    // The shortcut prompt is scheduled only after a captured photo and only if it
                    // has never been shown. The delay comes from an integer resource.
                    if (fileCreated && !(Boolean) UISetting.SpacelessCameraAddShortcutShown.getValue(context))
                    {
                        handler.postDelayed(shortcutRunnable, context.getResources().getInteger(com.renratro.android.mediabackup.vault.sprint.R.integer.camera_shortcut_dialog_delay));
                    }
                }

                // The observer is stopped after both success and cancel, but the field keeps the
                // stopped instance.
                if (fileObserver != null)
                {
                    fileObserver.stopWatching();
                }
                break;
        }
    }

    /**
     * One-shot: the setting is turned off before anything is built, so even a failure later in
     * this method prevents a second attempt.
     */
    public void showCameraNotification()
    {
        if (!(Boolean) UISetting.ShowSpacelessCameraNotificationMessage.getValue(context))
        {
            return;
        }

        UISetting.ShowSpacelessCameraNotificationMessage.setValue(context, false);

        final String appName = context.getString(R.string.app_name);
        final String message = context.getString(R.string.camera_notification_message, appName);

        // The OK and cancel intents target the same receiver and differ only in action (extras do
        // not distinguish PendingIntents). This keeps their request-code-0 PendingIntents
        // distinct. The content intent and the OK button share one.
        Intent intentOk = new Intent(context, SpacelessCameraNotificationReceiver.class);
        intentOk.setAction("com.renratro.android.mediabackup.vault.service.action.SpacelessCameraLaunch");
        intentOk.putExtra("com.renratro.android.mediabackup.vault.service.extra.SpacelessCameraNotificationIntentName", "CameraLaunched");

        Intent intentCancel = new Intent(context, SpacelessCameraNotificationReceiver.class);
        intentCancel.putExtra("com.renratro.android.mediabackup.vault.service.extra.SpacelessCameraNotificationIntentName", "CameraLaunchedCancelled");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(com.renratro.android.mediabackup.vault.sprint.R.drawable.ic_camera)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
            .setContentText(message)
            .setContentTitle(context.getString(R.string.app_name_main_activity))
            .setDefaults(NotificationCompat.DEFAULT_SOUND)
            .setColor(context.getColor(com.renratro.android.mediabackup.vault.sprint.R.color.notification_accent_color))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(PendingIntent.getBroadcast(context, 0, intentOk, 0))
            .addAction(0, context.getString(R.string.camera_notification_ok), PendingIntent.getBroadcast(context, 0, intentOk, 0))
            .addAction(0, context.getString(R.string.camera_notification_cancel), PendingIntent.getBroadcast(context, 0, intentCancel, 0));

        // Maximum priority covers versions before API 26, which have no notification channels.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        // Nothing is posted here. The built notification waits in the camera callback until a
        // camera becomes unavailable.
        registerCameraCallback(context, builder);
    }

    /**
     * Cancels a shortcut prompt that is scheduled but has not yet run, for example when the screen
     * is going away.
     */
    public void removeShortcutCallbacks()
    {
        handler.removeCallbacks(shortcutRunnable);
    }

    public final void createCameraShortcut()
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse(context.getString(R.string.cta_command_launch_camera)));
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CameraLaunchFromHomeScreen", true);

        final String appName = context.getString(R.string.camera);
        Analytics.trackScreenViewEvent(context, UIView.CameraShortcut, eventScreen, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            final ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, shortcutId).setShortLabel(appName)
                .setIcon(IconCompat.createWithResource(context, com.renratro.android.mediabackup.vault.sprint.R.drawable.ic_camera_home_screen)).setIntent(intent).build();

            // The launcher broadcasts this result intent when the user accepts the pin request. It
            // is used only as a success callback.
            final Intent pinnedShortcutCallbackIntent = ShortcutManagerCompat.createShortcutResultIntent(context, shortcut);

            final PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, 0);

            ShortcutManagerCompat.requestPinShortcut(context, shortcut, successCallback.getIntentSender());
        }
        else
        {
            // On versions before API 26, a dialog that cannot be cancelled asks first. Either
            // button dismisses it, and dismissal runs showShortcutConfirmation. The API 26+ branch
            // does not call the confirmation here.
            new AlertDialog.Builder(context).setCancelable(false)
                .setView(com.renratro.android.mediabackup.vault.sprint.R.layout.dialog_camera_shortcut_add)
                .setPositiveButton(R.string.camera_add_shortcut_ok, (d, w) ->
                {
                    // Stored because these versions provide no way to query installed shortcuts
                    // later.
                    UISetting.SpacelessCameraShortcutPreOreoAdded.setValue(context, true);

                    Intent spacelessCameraHomeScreenIntent = new Intent();
                    spacelessCameraHomeScreenIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);

                    // Fetch icon
                    Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, com.renratro.android.mediabackup.vault.sprint.R.drawable.ic_camera_home_screen);

                    // Set icon
                    spacelessCameraHomeScreenIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

                    // Set intent
                    spacelessCameraHomeScreenIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

                    // Send broadcast
                    spacelessCameraHomeScreenIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    // The install request is sent through the application context as a launcher
                    // broadcast.
                    context.getApplicationContext().sendBroadcast(spacelessCameraHomeScreenIntent);
                })
                .setNegativeButton(R.string.camera_add_shortcut_cancel, null)
                .setOnDismissListener(d -> showShortcutConfirmation()).show();
        }

        // show() returns immediately, so this flag is already true when the dialog's dismiss
        // listener later calls showShortcutConfirmation, which requires it.
        UISetting.SpacelessCameraAddShortcutShown.setValue(context, true);
    }

    /**
     * Runs its check at most once, after the shortcut prompt has been shown. It decides between
     * the created and cancelled analytics views and shows a confirmation dialog only when a
     * shortcut exists.
     */
    public void showShortcutConfirmation()
    {
        if ((Boolean) UISetting.SpacelessCameraAddShortcutShown.getValue(context) &&
            !(Boolean) UISetting.SpacelessCameraShortcutConfirmationShown.getValue(context))
        {
            final boolean bPreOreoShortcutAdded = (Boolean) UISetting.SpacelessCameraShortcutPreOreoAdded.getValue(context);
            boolean bPostOreoShortcutAdded = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                final ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                if (shortcutManager != null)
                {
                    // On API 26+ the only evidence of a shortcut is a pinned entry whose ID equals
                    // shortcutId.
                    for (ShortcutInfo info : shortcutManager.getPinnedShortcuts())
                    {
                        if (shortcutId.equals(info.getId()))
                        {
                            bPostOreoShortcutAdded = true;
                            break;
                        }
                    }
                }
            }

            // Marked before branching, so neither outcome can show the confirmation again.
            UISetting.SpacelessCameraShortcutConfirmationShown.setValue(context, true);

            if (!bPostOreoShortcutAdded && !bPreOreoShortcutAdded)
            {
                Analytics.trackScreenView(context, UIView.CameraShortcutCancelled, eventScreen);
            }
            else
            {
                Analytics.trackScreenView(context, UIView.CameraShortcutCreated, eventScreen);
                // The confirmation layout is chosen by API level to match the two ways the
                // shortcut was added.
                new AlertDialog.Builder(context).setCancelable(false)
                    .setView(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? com.renratro.android.mediabackup.vault.sprint.R.layout.dialog_camera_shortcut_confirmation_v26 : com.renratro.android.mediabackup.vault.sprint.R.layout.dialog_camera_shortcut_confirmation)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            }
        }
    }

}
