/*
 * Shows a full-screen promotion described by a FreePhotoPrint passed in the launching intent.
 * Without that extra the screen closes at once. Otherwise the texts come from the object, the
 * cancel link finishes the screen, and the start button forwards the same object to
 * PhotoSelectionActivity before finishing. Both taps wait 150 ms before acting.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.model.FreePhotoPrint;
import com.renratro.android.mediabackup.vault.sprint.R;
import com.renratro.android.mediabackup.vault.ui.views.SquareImageVIew;
import com.renratro.android.obfuscated.Analytics;

public class PromoActivity extends Activity {
    public final Logger logger = LoggerFactory.getLogger(PromoActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra key must match the one the caller used; a missing or differently keyed extra
        // yields null.
        FreePhotoPrint freePhotoPrint = (FreePhotoPrint) getIntent().getSerializableExtra("com.renratro.android.mediabackup.vault.activity.extra.FreePhotoPrint");
        if (freePhotoPrint == null) {
            logger.error("mFreePhotoPrint is null!");
            finish();
            // Returning before setContentView means no views or analytics are touched for a screen
            // that is already closing.
            return;
        }

        setContentView(R.layout.activity_promo);

        TextView title = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_promo_title);
        TextView message = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_promo_message);
        TextView cancel = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_promo_cancel);
        Button button = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_promo_button);

        SquareImageVIew imageView = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_promo_image);
        imageView.setSquareEnabled(true);

        title.setText(freePhotoPrint.fullScreenTitle);
        message.setText(freePhotoPrint.fullScreenMessage);
        cancel.setText(freePhotoPrint.fullScreenCancelText);
        button.setText(freePhotoPrint.fullScreenStartButtonText);

        Analytics.trackScreen(this, UIEventScreen.PromoFullViewPromoFullView);

        cancel.setOnClickListener(v -> {
            Analytics.trackAction(this, UIEventAction.Cancelled, UIEventScreen.PromoFullViewPromoFullView, null);
            // finish runs 150 ms after the tap through the view's message queue, while the cancel
            // event is logged at once.
            v.postDelayed(this::finish, 150);
        });

        button.setOnClickListener(v -> {
            v.postDelayed(() -> {
                // Unlike cancel, this tap is logged inside the delayed runnable, so it is recorded
                // only if the runnable runs.
                Analytics.trackTapWithExtras(this, UIView.GetStarted, UIEventScreen.PromoFullViewPromoFullView, null);
                Intent intent = new Intent(this, PhotoSelectionActivity.class)
                        .putExtra("com.renratro.android.mediabackup.vault.activity.extra.FreePhotoPrint", freePhotoPrint);
                startActivity(intent);
                // Finishing removes the promo from the back stack, so Back from photo selection
                // does not return here.
                finish();
            }, 150);
        });
    }
}
