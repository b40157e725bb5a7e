/*
 * Checks three small pieces of app foundation under Robolectric: the reset-reason converter
 * round-trips both known types and unrecognised stored strings, an unhandled provisioning status
 * counts as an error outside the 200–299 range, and typed settings return their defaults and then
 * the values written to them. All tests read and write through the application context from
 * RuntimeEnvironment.
 */
package com.renratro.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.common.ApplicationResetReason;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void reasonConverterKeepsKnownAndUnknownReasons()
    {
        ApplicationResetReason.ReasonConverter converter = new ApplicationResetReason.ReasonConverter();
        // A known type must come back as the very same enum constant, which assertSame checks by
        // identity rather than by equals.
        assertSame(ApplicationResetReason.Type.AccountLocked, converter.fromStored(context, converter.toStored(context, ApplicationResetReason.Type.AccountLocked)));
        // A stored string with no matching type still yields a reason object, and writing that
        // object back must give the same text rather than losing it.
        ApplicationResetReason unknown = converter.fromStored(context, "RemoteWipe");
        assertEquals("RemoteWipe", converter.toStored(context, unknown));
        // A missing stored value maps to null, not to a default reason.
        assertNull(converter.fromStored(context, null));
    }

    @Test
    public void unhandledProvisionStatusIsAnErrorOutsideTwoHundreds()
    {
        // Both bounds are inclusive: 200 and 299 are not errors, while their neighbours 199 and
        // 300 are, which pins down each end of the range.
        assertFalse(new ProvisionResponse.Status.Unhandled(200, "ODD").isError());
        assertFalse(new ProvisionResponse.Status.Unhandled(299, "ODD").isError());
        assertTrue(new ProvisionResponse.Status.Unhandled(300, "ODD").isError());
        assertTrue(new ProvisionResponse.Status.Unhandled(199, "ODD").isError());
    }

    @Test
    public void typedSettingsKeepTheirTypesAndDefaults()
    {
        // Defaults before any write are false, -1 and Success, and the casts show that each
        // setting returns its own value type.
        assertEquals(false, DeviceSetting.SetupCompleted.getValue(context));
        assertEquals(-1, (int) UISetting.LastBackupProgressState.getValue(context));
        assertEquals(SyncResult.Success, SyncSetting.LastSyncResult.getValue(context));

        SyncSetting.LastSyncResult.setValue(context, SyncResult.LowBattery);
        // An int is written here but read back and compared as a long, so 5 goes in and 5L comes
        // out.
        SyncSetting.LastFileUploadComplete.setValue(context, 5);
        DeviceSetting.SetupCompleted.setValue(context, true);
        assertEquals(SyncResult.LowBattery, SyncSetting.LastSyncResult.getValue(context));
        assertEquals(5L, (long) SyncSetting.LastFileUploadComplete.getValue(context));
        assertTrue((boolean) DeviceSetting.SetupCompleted.getValue(context));

        DeviceSetting.EmailAddress.setValue(context, "a@b.example");
        // Writing null after a real address must clear it, so the read gives null rather than the
        // earlier value.
        DeviceSetting.EmailAddress.setValue(context, null);
        assertNull(DeviceSetting.EmailAddress.getValue(context));
        // With false as the fallback, getTypeCastedValue is expected to give false here.
        assertEquals(false, UISetting.NotificationPermission.getTypeCastedValue(context, false));
    }
}
