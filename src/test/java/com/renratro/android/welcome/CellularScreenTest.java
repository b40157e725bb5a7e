/*
 * Robolectric tests that drive CellularScreenActivity and check two paths: a returning user
 * turning the backup switch off and pressing continue, and a new user with a plan being sent to
 * ProgramEducationActivity as the screen opens. Each test writes DeviceSetting values before
 * building the activity, because the outcomes it checks right after setup() depend on them.
 */
package com.renratro.android.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Switch;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.CellularScreenActivity;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.activity.ProgramEducationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CellularScreenTest
{
    /**
     * The Robolectric application; settings are written and read back through it, as the assertion
     * on BackupConnectionType does.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void switchStoresWifiAndContinueOpensMain()
    {
        // Any NewUser value other than "New" takes the path on which setup starts no other
        // activity, as the next assertion expects.
        DeviceSetting.NewUser.setValue(context, "Return");
        // setup() runs the activity through create, start, post-create, resume and visible, so its
        // views and listeners exist before the checks.
        CellularScreenActivity screen = Robolectric.buildActivity(CellularScreenActivity.class).setup().get();
        // getNextStartedActivity removes the intent it returns, so null here means setup started
        // nothing, and the later check sees only the intent from the continue click.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(SyncConnectionType.Any, SyncDeviceSetting.BackupConnectionType.getValue(context));

        ((Switch) screen.findViewById(R.id.cellular_screen_backup_switch)).setChecked(false);
        // Checked before the continue click, so unchecking the switch must store Wifi by itself,
        // not when the user continues.
        assertEquals(SyncConnectionType.Wifi, SyncDeviceSetting.BackupConnectionType.getValue(context));
        screen.findViewById(R.id.cellular_screen_continue_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newUserWithPlanGetsProgramEducationOnTop()
    {
        // "New" together with a PlanName is the case where setup alone starts
        // ProgramEducationActivity.
        DeviceSetting.NewUser.setValue(context, "New");
        DeviceSetting.PlanName.setValue(context, "Unlimited");
        CellularScreenActivity screen = Robolectric.buildActivity(CellularScreenActivity.class).setup().get();
        assertEquals(ProgramEducationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Robolectric only records started intents and never launches them, so the education
        // screen is built separately here.
        ProgramEducationActivity education = Robolectric.buildActivity(ProgramEducationActivity.class).setup().get();
        education.findViewById(R.id.activity_program_education_button).performClick();
        // The test only checks that the button finishes the education screen, which uncovers the
        // cellular screen it was started over.
        assertTrue(education.isFinishing());
    }
}
