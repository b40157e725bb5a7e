/*
 * Sends the platform's power, connectivity, boot, package-replaced and configuration broadcasts
 * and checks what each one causes. The backup job is rescheduled with the network type that
 * matches the connection setting. Only a package replacement schedules the job through
 * UpgradeReceiver. A configuration change starts ConfigurationChangedService, and running that
 * service turns on the isTablet flag.
 */
package com.renratro.android.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.renratro.android.home.common.receivers.UpgradeReceiver;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.lib.common.configuration.ConfigurationChangedService;
import com.renratro.android.mediabackup.vault.service.JobSchedulerIds;
import com.renratro.android.obfuscated.FeatureFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Power, network, upgrade and configuration changes reach the classes that react to them. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastHandlersTest
{
    private final Application context = RuntimeEnvironment.getApplication();
    private final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

    /**
     * Null when no job is pending under the SyncJobService id, which the tests use to tell whether
     * a handler scheduled the backup.
     */
    private JobInfo backupJob()
    {
        return scheduler.getPendingJob(JobSchedulerIds.SyncJobService.getJobId());
    }

    @Test
    public void powerAndNetworkChangesRescheduleTheBackup()
    {
        SyncDeviceSetting.BackupConnectionType.setValue(context, SyncConnectionType.Wifi);
        context.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // The Wifi setting yields an unmetered job, and Any yields NETWORK_TYPE_ANY below.
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, backupJob().getNetworkType());

        // Cancelling first means the job checked next is the one the connectivity broadcast
        // scheduled, not the one left from the power broadcast.
        scheduler.cancelAll();
        SyncDeviceSetting.BackupConnectionType.setValue(context, SyncConnectionType.Any);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JobInfo.NETWORK_TYPE_ANY, backupJob().getNetworkType());
    }

    @Test
    public void onlyTheAppsUpgradeReachesTheUpgradeListener()
    {
        // A boot broadcast leaves no backup job, while a package replacement schedules one.
        new UpgradeReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(backupJob());
        new UpgradeReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNotNull(backupJob());
    }

    @Test
    public void aConfigurationChangeReachesTheFeatureFlags()
    {
        assertFalse(FeatureFlags.isEnabled("isTablet", false));
        // The qualifier gives the device a smallest width of 600dp, and the application is then
        // told of the new configuration directly.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        context.onConfigurationChanged(context.getResources().getConfiguration());

        // Robolectric records started services without running them, so the test builds the
        // service from the recorded intent and calls onHandleIntent itself.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(ConfigurationChangedService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ConfigurationChangedService.class, started).create().get().onHandleIntent(started);
        assertTrue(FeatureFlags.isEnabled("isTablet", false));
    }
}
