/*
 * Shows a one-screen notice about the user's plan. The subheading is filled from a string resource
 * formatted with the stored plan name, the heading icon is removed for the primary carrier, and
 * the single button closes the screen without an exit animation. A view event is logged once per
 * creation.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.sprint.R;
import com.renratro.android.obfuscated.AppHelper;
import com.renratro.android.obfuscated.Analytics;

public class ProgramEducationActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_program_education);

        TextView subHeader = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_program_education_sub_heading);
        subHeader.setText(getString(com.renratro.android.mediabackup.vault.R.string.program_education_message, DeviceSetting.PlanName.getValue(this)));

        // hide the heading icon for this carrier
        if (AppHelper.isPrimaryCarrier(this)) {
            TextView message = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_program_education_heading);
            // Passing 0 for all four sides removes every compound drawable from the heading.
            message.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        findViewById(com.renratro.android.mediabackup.vault.R.id.activity_program_education_button).setOnClickListener(v -> {
            // Passing 0, 0 right after finish asks for no closing animation.
            finish();
            overridePendingTransition(0, 0);
        });

        Analytics.trackView(this, UIView.ProgramEducation);
    }

}
