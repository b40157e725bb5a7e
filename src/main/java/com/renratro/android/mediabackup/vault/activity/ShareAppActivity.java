/*
 * Shows a screen inviting the user to share the app. The share button opens the system chooser for
 * a plain-text invite and asks the system to report the chosen target by broadcasting to
 * MediaShareTargetChosenReceiver. The copy button puts the share link on the clipboard and shows a
 * toast. Both taps are logged to Analytics, as is the screen view at creation.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.receiver.MediaShareTargetChosenReceiver;
import com.renratro.android.obfuscated.Analytics;
import com.renratro.android.obfuscated.SystemServices;

public class ShareAppActivity extends Activity {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

        setContentView(com.renratro.android.mediabackup.vault.sprint.R.layout.activity_share_app);

        bindShareButtons();

        Analytics.trackScreen(this, UIEventScreen.ShareApp);
	}

	public final void bindShareButtons() {
		View header = findViewById(R.id.activity_share_app_main_header);
		((TextView)header.findViewById(R.id.toolbar_title)).setText(getString(R.string.account_screen_share_app, getString(R.string.app_name)));

		// The listener is attached only to the back button, so the switch takes the finish branch;
		// any other id falls through and does nothing.
		View.OnClickListener backClickListener = v -> {
            switch (v.getId()) {
                case com.renratro.android.mediabackup.vault.sprint.R.id.toolbar_back_button:
                    finish();
                    break;

                default:
                    break;
            }
        };

        header.findViewById(com.renratro.android.mediabackup.vault.sprint.R.id.toolbar_back_button).setOnClickListener(backClickListener);

        TextView details = findViewById(R.id.share_app_screen_details);
        details.setText(getString(R.string.share_app_screen_message, getString(R.string.app_name)));

        findViewById(R.id.share_app_screen_button).setOnClickListener(v -> {
            Analytics.trackTap(ShareAppActivity.this, UIView.ShareAppButton, UIEventScreen.ShareApp);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Both the subject and the body are formatted with the app name, and the body also
            // embeds the share link.
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_app_invite_title, getString(R.string.app_name)));
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_app_invite_message, getString(R.string.app_name), getString(R.string.share_app_link)));
            shareIntent.setType("text/plain");

            // An explicit component means the broadcast reaches only this app's receiver.
            ComponentName componentName = new ComponentName(getPackageName(), MediaShareTargetChosenReceiver.class.getName());

            Intent intent = new Intent("com.renratro.android.mediabackup.vault.activity.action.ShareReceiveAction");
            intent.setComponent(componentName);

            // Request code 0 with the same intent returns the same PendingIntent on each tap.
            // FLAG_MUTABLE lets the system add the chosen component to the broadcast, which an
            // immutable PendingIntent would not allow.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ShareAppActivity.this,
                    0,
                    intent,
                    PendingIntent.FLAG_MUTABLE);

            // Passing the IntentSender makes the chooser send the broadcast after the user picks a
            // target; cancelling the chooser sends nothing.
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_intent_chooser_title), pendingIntent.getIntentSender()));
        });

        findViewById(R.id.share_app_screen_copy_button).setOnClickListener(v -> {
            Analytics.trackTap(ShareAppActivity.this, UIView.CopyShareLink, UIEventScreen.ShareApp);
            ClipboardManager clipboard = (ClipboardManager) SystemServices.getService(ShareAppActivity.this, Context.CLIPBOARD_SERVICE);
            // Copies only the link, not the full invite text.
            ClipData clip = ClipData.newPlainText("", getString(R.string.share_app_link));
            clipboard.setPrimaryClip(clip);
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.share_app_screen_text_copied_msg), Toast.LENGTH_SHORT);
            // Places the toast at the bottom center, raised 100 pixels from the edge.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
            toast.show();
        });
	}
}
