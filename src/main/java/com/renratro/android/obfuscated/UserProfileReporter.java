/*
 * Builds the analytics people profile for this device and pushes it to Mixpanel, after first
 * syncing the stored notification and media permission flags and tracking a view event when either
 * changes. updatePeopleProfile does nothing until setup is completed, then gathers settings,
 * permission, system-service, storage and file statistics into one property map; groups of six or
 * three counts are turned into properties through MixpanelHelper.toProperties, with
 * getTotalFilesStatsInfo laying out pending and skipped stats. Any exception during collection is
 * logged and reported as a false return, while the permission sync runs outside that guard.
 */
package com.renratro.android.obfuscated;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelProperties;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class UserProfileReporter {

    /**
     * Used only to log a failed profile update.
     */
    public static Logger LOG = LoggerFactory.getLogger(UserProfileReporter.class);

    /**
     * Compares the live state of each permission with the value last stored as 1 or 0, stores the
     * new value and tracks one view only when they differ. Example: a fresh install still holds
     * the Boolean default, read as -1; notifications on gives 1, so 1 is stored and
     * NotificationPermissionEnabled is tracked, and a later call with notifications still on
     * tracks nothing.
     */
    public static void updatePermissionSettings(@NonNull Context context) {
        int areNotificationsEnabled = NotificationUtils.areNotificationsEnabled(context) ? 1 : 0;
        Boolean defaultValue = false;

        int storedNotificationPermission = readIntSetting(UISetting.NotificationPermission.getTypeCastedValue(context, defaultValue));
        toInt(areNotificationsEnabled != 0);
        if (storedNotificationPermission != areNotificationsEnabled) {
            UISetting.NotificationPermission.setValue(context, areNotificationsEnabled);
            if (areNotificationsEnabled != 0)
                Analytics.trackView(context, UIView.NotificationPermissionEnabled, (UIEventScreen) null);
            else
                Analytics.trackView(context, UIView.NotificationPermissionDenied, (UIEventScreen) null);
        }

        // Media permission here is judged by WRITE_EXTERNAL_STORAGE alone, while the profile below
        // uses PermissionUtils.hasMediaPermission instead.
        int mediaPermNotifEnabled = PermissionUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") ? 1 : 0;
        int storedMediaPermission = readIntSetting(UISetting.MediaPermission.getTypeCastedValue(context, defaultValue));
        toInt(mediaPermNotifEnabled != 0);
        if (storedMediaPermission != mediaPermNotifEnabled) {
            UISetting.MediaPermission.setValue(context, mediaPermNotifEnabled);
            if (mediaPermNotifEnabled != 0)
                Analytics.trackView(context, UIView.MediaPermissionAllowed, (UIEventScreen) null);
            else
                Analytics.trackView(context, UIView.MediaPermissionDisabled, (UIEventScreen) null);
        }
        // Runs after both flags are handled, whether or not either changed.
        AnalyticsReporter.update(context);
    }

    /**
     * Returns true without sending anything before setup is completed, true after a successful set
     * and flush, and false when any step inside the try throws.
     */
    public static boolean updatePeopleProfile(Context context) {

        if (!(Boolean) DeviceSetting.SetupCompleted.getValue(context)) {
            return true;
        }

        // Runs outside the try, so an exception there propagates to the caller instead of
        // producing false.
        updatePermissionSettings(context);

        try {
            Map<String, Object> peopleProperties = new HashMap<>(33);
            // Cellular backup counts as enabled only when the backup connection type is Any.
            peopleProperties.put(MixpanelProperties.IsCellularBackupEnabled.toString(), SyncDeviceSetting.BackupConnectionType.getValue(context) == SyncConnectionType.Any);
            peopleProperties.put(MixpanelProperties.IsMediaPermissionEnabled.toString(), PermissionUtils.hasMediaPermission(context));
            peopleProperties.put(MixpanelProperties.IsSupportAppInstalled.toString(), AppUtils.isAppInstalled(context, context.getString(R.string.home_app_package_name)));
            peopleProperties.put(MixpanelProperties.IsNotificationPermissionEnabled.toString(), NotificationUtils.areNotificationsEnabled(context));
            peopleProperties.put(MixpanelProperties.TotalAlbumCount.toString(), UISetting.AlbumCount.getValue(context));

            // Timestamps are formatted in UTC to the minute, with a literal Z appended by the
            // pattern, so the same instant formats identically whatever the device time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Stored times are cast to long before formatting; a setting holding another type
            // throws here and ends the update with false.
            peopleProperties.put(MixpanelProperties.LastAppLaunch.toString(), DeviceInfoUtils.formatTimestamp(formatter, (long)UISetting.LastAppLaunch.getValue(context)));
            peopleProperties.put(MixpanelProperties.LastBackupComplete.toString(), DeviceInfoUtils.formatTimestamp(formatter, (long)SyncSetting.LastSyncSuccessTime.getValue(context)));
            peopleProperties.put(MixpanelProperties.LastFileUploadComplete.toString(), DeviceInfoUtils.formatTimestamp(formatter, (long)SyncSetting.LastFileUploadComplete.getValue(context)));

            // The viewed file ids are added only when present, so absent ids are left out of the
            // map rather than sent as null.
            if(UISetting.LastImageViewedFileId.getValue(context) != null) {
                peopleProperties.put(MixpanelProperties.LastImageViewedFileId.toString(), UISetting.LastImageViewedFileId.getValue(context));
            }
            if(UISetting.LastVideoViewedFileId.getValue(context) != null) {
                peopleProperties.put(MixpanelProperties.LastVideoViewedFileId.toString(), UISetting.LastVideoViewedFileId.getValue(context));
            }

            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            // Without a UsageStatsManager the inactive flag is sent as Unknown and the standby
            // bucket key is left out; with one, a bucket name is sent only on API 28 and up.
            if(mUsageStatsManager != null) {
                peopleProperties.put(MixpanelProperties.AndroidAppInActive.toString(), mUsageStatsManager.isAppInactive(context.getPackageName()));
                peopleProperties.put(MixpanelProperties.AndroidAppStandbyBucket.toString(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? DeviceInfoUtils.getStandbyBucketName(mUsageStatsManager.getAppStandbyBucket()) : "Not Supported");
            } else {
                peopleProperties.put(MixpanelProperties.AndroidAppInActive.toString(), "Unknown");
            }

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The conditional covers both a missing ActivityManager and an API level below P,
            // sending Not Supported in either case, so this value is either a Boolean or that
            // string.
            peopleProperties.put(MixpanelProperties.IsBackgroundRestricted.toString(), am != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? am.isBackgroundRestricted() : "Not Supported");

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The value sent is whether this app is battery-optimized (not exempted).
            peopleProperties.put(MixpanelProperties.IsBatteryOptimizationEnabled.toString(), powerManager != null ? !powerManager.isIgnoringBatteryOptimizations(context.getPackageName()) : "Not Supported");

            peopleProperties.put(MixpanelProperties.BadgeCounterSupported.toString(), UISetting.BadgeCounterSupported.getValue(context));

            // Dark mode is only checked from Android Q; older versions send Not Supported.
            peopleProperties.put(MixpanelProperties.DarkModeEnabled.toString(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? DeviceInfoUtils.isDarkModeEnabled(context) : "Not Supported");

            String packageName = context.getString(R.string.password_manager_app_package_name);

            // An empty configured package name yields false without asking whether any package is
            // installed.
            peopleProperties.put(MixpanelProperties.PasswordsAppInstalled.toString(), !TextUtils.isEmpty(packageName) && PackageUtils.isPackageInstalled(context, packageName));
            // Stamps the profile with the current time in the same UTC format.
            peopleProperties.put(MixpanelProperties.ProfileUpdated.toString(), formatter.format(new Date()));

            MediaFileLoader fileLoader = new MediaFileLoader(context);

            int photosOnDevice = (Integer)SyncSetting.NumberDevicePhotos.getValue(context);
            int videosOnDevice = (Integer)SyncSetting.NumberDeviceVideos.getValue(context);
            long photoSizeOnDevice =(Long)SyncSetting.DevicePhotosFileSize.getValue(context);
            long videoSizeOnDevice = (Long)SyncSetting.DeviceVideosFileSize.getValue(context);

            // The six counts are photos, videos, their sum, then photo size, video size and their
            // sum, matching the key order; ints widen to long, so e.g. 120 photos and 30 videos
            // give 150 files.
            HashMap<String, String> mixpanelMap = MixpanelHelper.toProperties(new String[]{
                            MixpanelProperties.TotalPhotosOnDevice.toString(),
                            MixpanelProperties.TotalVideosOnDevice.toString(),
                            MixpanelProperties.TotalFilesOnDevice.toString(),
                            MixpanelProperties.TotalPhotoSizeOnDeviceInGB.toString(),
                            MixpanelProperties.TotalVideoSizeOnDeviceInGB.toString(),
                            MixpanelProperties.TotalFileSizeOnDeviceInGB.toString()},
                    new long[]{photosOnDevice, videosOnDevice, photosOnDevice + videosOnDevice,
                            photoSizeOnDevice, videoSizeOnDevice, photoSizeOnDevice + videoSizeOnDevice});

            // A null result from toProperties leaves this group out; the rest of the profile is
            // still sent.
            if (mixpanelMap != null) {
                peopleProperties.putAll(mixpanelMap);
            }

            HashMap<String, Long> uploadedFilesStatsInfo = fileLoader.getCloudStats();

            // Each lookup unboxes a Long, so a key missing from getCloudStats throws and the
            // update returns false.
            long photosUploaded = uploadedFilesStatsInfo.get("CloudPictureCount");
            long videosUploaded = uploadedFilesStatsInfo.get("CloudVideoCount");
            long photosSizeUplodaed = uploadedFilesStatsInfo.get("CloudPictureSize");
            long videosSizeUploaded = uploadedFilesStatsInfo.get("CloudVideoSize");

            mixpanelMap = MixpanelHelper.toProperties(new String[]{
                            MixpanelProperties.TotalPhotosUploaded.toString(),
                            MixpanelProperties.TotalVideosUploaded.toString(),
                            MixpanelProperties.TotalFilesUploaded.toString(),
                            MixpanelProperties.TotalPhotosSizeUploadedInGB.toString(),
                            MixpanelProperties.TotalVideosSizeUploadedInGB.toString(),
                            MixpanelProperties.TotalFilesSizeUploadedInGB.toString()},
                    new long[]{photosUploaded, videosUploaded, photosUploaded + videosUploaded,
                            photosSizeUplodaed, videosSizeUploaded, photosSizeUplodaed + videosSizeUploaded});

            if (mixpanelMap != null) {
                peopleProperties.putAll(mixpanelMap);
            }

            // Storage totals add internal storage and the external storage directory; used is
            // total minus free, e.g. total 64 and free 20 send 44 used and 20 remaining.
            long totalInternalStorageSize = StorageUtils.getInternalStorageSize() + StorageUtils.getStorageSize(Environment.getExternalStorageDirectory().getAbsolutePath());
            long freeInternalStorageSize = StorageUtils.getFreeSize(StorageUtils.getInternalStoragePath()) + StorageUtils.getFreeSize(Environment.getExternalStorageDirectory().getAbsolutePath());

            peopleProperties.put(MixpanelProperties.SubscriptionType.toString(),
                    DeviceSetting.PlanName.getValue(context));

            // AnchorId is sent only when the feature_cognito_provisioning flag is on.
            if (FeatureFlags.isEnabled(context, com.renratro.android.mediabackup.vault.sprint.R.bool.feature_cognito_provisioning)) {
                Object anchorId = DeviceSetting.AnchorId.getValue(context);
                peopleProperties.put(MixpanelProperties.AnchorId.toString(),
                        anchorId);
            }

            mixpanelMap = MixpanelHelper.toProperties(new String[]{
                    MixpanelProperties.TotalDeviceStorageAvailableInGB.toString(),
                    MixpanelProperties.TotalDeviceStorageUsedInGB.toString(),
                    MixpanelProperties.TotalDeviceStorageRemainingInGB.toString()}
                    , new long[]{totalInternalStorageSize,
                            totalInternalStorageSize - freeInternalStorageSize, freeInternalStorageSize});

            if (mixpanelMap != null) {
                peopleProperties.putAll(mixpanelMap);
            }

            // Pending stats come from FileState.PENDING and skipped stats from
            // FileState.RESTRICTED, both laid out by getTotalFilesStatsInfo in the same six-slot
            // order as the device and cloud groups.
            mixpanelMap = MixpanelHelper.toProperties(new String[]{
                            MixpanelProperties.TotalPhotosPending.toString(),
                            MixpanelProperties.TotalVideosPending.toString(),
                            MixpanelProperties.TotalFilesPending.toString(),
                            MixpanelProperties.TotalPhotosSizePendingInGB.toString(),
                            MixpanelProperties.TotalVideosSizePendingInGB.toString(),
                            MixpanelProperties.TotalFilesSizePendingInGB.toString()}
                    , getTotalFilesStatsInfo(context, FileState.PENDING));

            if (mixpanelMap != null) {
                peopleProperties.putAll(mixpanelMap);
            }

            mixpanelMap = MixpanelHelper.toProperties(new String[]{
                            MixpanelProperties.TotalPhotosSkipped.toString(),
                            MixpanelProperties.TotalVideosSkipped.toString(),
                            MixpanelProperties.TotalFilesSkipped.toString(),
                            MixpanelProperties.TotalPhotosSizeSkippedInGB.toString(),
                            MixpanelProperties.TotalVideosSizeSkippedInGB.toString(),
                            MixpanelProperties.TotalFilesSizeSkippedInGB.toString()}
                    , getTotalFilesStatsInfo(context, FileState.RESTRICTED));

            if (mixpanelMap != null) {
                peopleProperties.putAll(mixpanelMap);
            }

            MixpanelClient localyticsClientInstance = MixpanelHelper.getInstance(context);
            // The whole map is set in one call, then flushed at once.
            localyticsClientInstance.getPeople().set(peopleProperties);
            localyticsClientInstance.flush();
            return true;
        } catch (Exception e) {
            // Any failure while collecting or sending ends here; only the message is logged, with
            // the exception appended as text.
            LOG.error("Unable to update people profile on mixpanel" + e);
        }
        return false;
    }

    /**
     * Reorders ProgressStats output, read as photo count, video count, photo size, video size,
     * into the six-slot layout with totals inserted: {3, 2, 30, 20} becomes {3, 2, 5, 30, 20, 50}.
     * The source array needs at least four elements.
     */
    private static long[] getTotalFilesStatsInfo(Context context, FileState fileState) {
        long[] filesStatsInfo = ProgressStats.getFileStats(context, fileState);

        long photosStatsInfo = filesStatsInfo[0];
        long photosSizeStatsInfo = filesStatsInfo[2];

        long videoStatsInfo = filesStatsInfo[1];
        long videoSizeStatsInfo = filesStatsInfo[3];

        long totalStatsInfo = photosStatsInfo + videoStatsInfo;
        long totalSizeStatsInfo = photosSizeStatsInfo + videoSizeStatsInfo;

        return new long[]{photosStatsInfo, videoStatsInfo, totalStatsInfo, photosSizeStatsInfo
                , videoSizeStatsInfo, totalSizeStatsInfo};
    }

    // A setting still holding its Boolean default reads as -1, so it never equals a real 0/1 state.
    public static int readIntSetting(Object value) {
        if (value instanceof Boolean) {
            return -1;
        }
        // Any other non-Integer value throws ClassCastException, and a null throws
        // NullPointerException on unboxing; neither is caught in updatePermissionSettings.
        return (Integer) value;
    }

    /**
     * Maps true to 1 and false to 0, the same encoding stored for the permission flags.
     */
    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }

}
