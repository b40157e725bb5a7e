/*
 * Onboarding screen where the user decides whether media backup may run over cellular data. The
 * choice is written to the backup connection setting as soon as the screen is built and again on
 * every switch toggle, so the stored value matches the switch. Continue logs the stored choice,
 * opens the main sync activity resolved through the activity registry and closes this screen. When
 * the persona-authenticate flag is off, the continue button is restyled, and program education may
 * be stacked on top during creation.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.sprint.R;
import com.renratro.android.obfuscated.AnalyticsReporter;
import com.renratro.android.obfuscated.FeatureFlags;
import com.renratro.android.obfuscated.AppHelper;
import com.renratro.android.obfuscated.ActivityRegistry;
import com.renratro.android.obfuscated.Analytics;

public class CellularScreenActivity extends Activity
{
	public CellularScreenActivity()
	{
		LoggerFactory.getLogger(CellularScreenActivity.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cellular_setup);

		Analytics.trackScreen(this, UIEventScreen.CellularBackup);

		Switch backupSwitch = findViewById(com.renratro.android.mediabackup.vault.R.id.cellular_screen_backup_switch);
		// The switch starts on and the setting is forced to Any on every creation, overwriting a
		// Wifi value stored by an earlier visit.
		backupSwitch.setChecked(true);
		// The default behavior is to allow the use of any connection
		SyncDeviceSetting.BackupConnectionType.setValue(this, SyncConnectionType.Any);

		// Checked maps to Any and unchecked maps to Wifi, written on each toggle.
		backupSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> SyncDeviceSetting.BackupConnectionType.setValue(this, isChecked ? SyncConnectionType.Any : SyncConnectionType.Wifi));

		Button continueButton = findViewById(com.renratro.android.mediabackup.vault.R.id.cellular_screen_continue_button);

		// With the flag off, new layout params replace the ones from the XML: full width, wrapped
		// height, zero margins and pinned to the parent's bottom edge.
		if (!FeatureFlags.isEnabled(this, R.bool.feature_persona_authenticate))
		{
			continueButton.setBackgroundResource(R.drawable.onboarding_button_background_selector);
			continueButton.setTextColor(getResources().getColorStateList(R.color.onboarding_button_text_color_selector, getTheme()));

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			continueButton.setLayoutParams(layoutParams);
		}
		continueButton.setOnClickListener(v -> {
			// Reads the persisted setting rather than the switch; the two agree because every
			// toggle writes through.
			Analytics.trackUIView(this, SyncDeviceSetting.BackupConnectionType.getValue(CellularScreenActivity.this) == SyncConnectionType.Any ? UIView.CellularBackupEnabled : UIView.CellularBackupDisabled, UIEventScreen.CellularBackup);

			Class<?> activity = ActivityRegistry.getInstance().getActivityClass(com.renratro.android.mediabackup.vault.R.id.sync_main_activity);

			Intent intent = new Intent(this, activity);
			intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CallFilterApi", true);
			startActivity(intent);
			// Finishing removes this screen from the back stack once the main activity has been
			// started.
			finish();
		});

		AnalyticsReporter.start(this);

		// Program Education
		if (AppHelper.isProgramEducationEnabled(this) && AppHelper.isProgramEducationPending(this))
		{
			// Started at the end of setup, so it opens over this screen without animation while
			// this activity stays beneath it.
			Intent intent = new Intent(this, ProgramEducationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
	}
}
