package com.renratro.android.mediabackup.vault.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.core.app.JobIntentService;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelNotification;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelNotificationService;
import com.renratro.android.mediabackup.vault.service.JobSchedulerIds;
import com.renratro.android.obfuscated.AppHelper;
import com.renratro.android.obfuscated.Analytics;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.MediaFileUtils;
import com.renratro.android.obfuscated.NetworkUtils;
import com.renratro.android.obfuscated.RemoteFileSource;
import com.renratro.android.obfuscated.SizeFormatter;
import com.renratro.android.obfuscated.DateFormatter;

import java.math.RoundingMode;
import java.util.Locale;

public class AccountInfoActivity extends AppCompatActivity
{
    /**
     * A pattern in java.text.DecimalFormat syntax: grouped thousands and at most one fractional
     * digit.
     */
    private static final String BYTES_TO_GB_PATTERN = "#,##0.#";
    /**
     * Filled by loadStorageInfo, which has to run before this value is placed in a row.
     */
    public String storageLimitText;
    public String storageUsedText;
    public ActionMenuView menuView;
    /**
     * Counts taps on the Android version row in QA builds; only the fifth tap reveals the test
     * item.
     */
    public int tapCount;
    public Handler handler;
    /**
     * Set only when a refresh has been started; it stays null as long as the device was offline at
     * every resume.
     */
    public Runnable refreshTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.renratro.android.mediabackup.vault.sprint.R.layout.activity_account_info);
        setupViews();
        Analytics.trackScreen(this, UIEventScreen.AccountInfo);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped when no refresh has been started yet.
        if (refreshTask != null)
            handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onResume() {
        super.onResume();

        // create handler to refresh from ui thread
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Any message triggers the reload, whatever its code. It runs on the main thread,
                // where the row views can be updated.
                handleRefresh(AccountInfoActivity.this);
            }
        };

        // When offline, no refresh runs and the rows keep the values stored earlier.
        if (NetworkUtils.isConnected(this)) {
            // Thread to refresh storage values in the background
            refreshTask = () -> {
                // Runs on its own thread, so the main thread is not held while the storage values
                // refresh; the empty message then passes control back to the main-looper handler.
                MediaFileUtils.refresh(getApplicationContext(), new RemoteFileSource(getApplicationContext()));
                handler.sendEmptyMessage(0);
            };
            // A new thread is started on every connected resume.
            new Thread(refreshTask).start();
        }
    }

    public final void setupViews() {
        View header = findViewById(R.id.activity_settings_main_header);

        // set header
        ((TextView)header.findViewById(R.id.toolbar_title)).setText(R.string.account_screen_account_info);
        // The listener checks the view id, so it finishes the activity only for the back button.
        View.OnClickListener backClickListener = view -> {
            int id = view.getId();
            if (id == com.renratro.android.mediabackup.vault.sprint.R.id.toolbar_back_button) {
                finish();
            }
        };
        (header.findViewById(com.renratro.android.mediabackup.vault.sprint.R.id.toolbar_back_button)).setOnClickListener(backClickListener);

        // Must run before the storage rows below, which read storageLimitText and storageUsedText.
        loadStorageInfo();
        String mdn = (String) DeviceSetting.Mdn.getValue(AccountInfoActivity.this);
        String email = (String) DeviceSetting.EmailAddress.getValue(AccountInfoActivity.this);

        // device info
        String deviceMake = DeviceUtils.getDeviceMake(this);
        String osVersion = Build.VERSION.RELEASE;

        // Contact info
        View contactInfoHeader = findViewById(R.id.acct_info_section_header_contact_info);
        ((TextView)contactInfoHeader.findViewById(R.id.section_title)).setText(getString(R.string.settings_account_contact_title));

        setRow(R.id.acct_info_item_email, R.string.settings_account_email, email);

        View phoneRow = findViewById(R.id.acct_info_item_phone);
        // A null or empty number hides the phone row; otherwise the number is formatted using the
        // default locale's country.
        if (!TextUtils.isEmpty(mdn)) {
            phoneRow.setVisibility(View.VISIBLE);
            setRow(R.id.acct_info_item_phone, R.string.settings_account_phone, PhoneNumberUtils.formatNumber(mdn, Locale.getDefault().getCountry()));
        } else {
            phoneRow.setVisibility(View.GONE);
        }
        if (AppHelper.isChangeEmailNoteEnabled(this)) {
            findViewById(R.id.acct_info_change_email_note).setVisibility(View.VISIBLE);
        }

        // Subscription info
        View subHeader = findViewById(R.id.acct_info_section_header_subscription);
        ((TextView)subHeader.findViewById(R.id.section_title)).setText(getString(R.string.settings_account_subs_title));
        String planName = (String) DeviceSetting.PlanName.getValue(this);
        // A null or empty plan name shows the unknown-plan text instead.
        setRow(R.id.acct_info_item_plan, R.string.acct_info_plan,
                TextUtils.isEmpty(planName) ? getString(R.string.settings_account_subs_unknown) : planName);

        // storage info
        setRow(R.id.acct_info_item_storage, R.string.settings_storage, storageLimitText);
        setRow(R.id.acct_info_item_used, R.string.acct_info_used, storageUsedText);
        if (AppHelper.isStorageNoteEnabled(this)) {
            findViewById(R.id.acct_info_storage_note).setVisibility(View.VISIBLE);
        }

        setRow(R.id.acct_info_android_version, R.string.settings_account_android_version, osVersion);

        TextView copyrightView = findViewById(R.id.acct_info_copyright_note);
        String copyRightText = this.getString(R.string.acct_info_copyright_note, this.getString(R.string.app_name),
            deviceMake,
            Integer.valueOf((new DateFormatter(this)).getCopyrightYear()));
        copyrightView.setText(copyRightText);

        // Only display menu in QA builds
        if (getPackageName().endsWith(".qa")) {
            menuView = findViewById(R.id.toolbar_menu);
            menuView.setVisibility(View.VISIBLE);
            getMenuInflater().inflate(com.renratro.android.mediabackup.vault.sprint.R.menu.menu_account_info, menuView.getMenu());
            // Menu clicks go through onOptionsItemSelected, which handles only the test
            // notification item.
            menuView.setOnMenuItemClickListener(menuItem -> onOptionsItemSelected(menuItem));

            // show mixpanel test option after 5 taps on the 'Android' row
            final View androidVersionRow = findViewById(R.id.acct_info_android_version);
            androidVersionRow.setClickable(true);
            androidVersionRow.setOnClickListener( view -> {
                tapCount++;
                // The check uses equality, so the item is made visible once, on the fifth tap;
                // tapCount keeps growing after that.
                if (tapCount == 5) {
                    MenuItem mixpanelTestItem = menuView.getMenu().findItem(R.id.local_push_notification);
                    mixpanelTestItem.setVisible(true);
                }
            });
        }
    }

    /**
     * Reloads the storage info of the given activity and shows it in the storage rows.
     */
    public static void handleRefresh(AccountInfoActivity activity) {
        // Called from the handler on the main thread; recomputes both strings from the refreshed
        // settings and rewrites only the two storage rows.
        activity.loadStorageInfo();
        activity.setRow(R.id.acct_info_item_storage, R.string.settings_storage, activity.storageLimitText);
        activity.setRow(R.id.acct_info_item_used, R.string.acct_info_used, activity.storageUsedText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any other item is declined by returning false.
        if (menuItem.getItemId() != R.id.local_push_notification) {
            return false;
        }
        // build a test mixpanel notification
        MixpanelNotification notification = new MixpanelNotification();
        notification.campaignName = getString(R.string.notfication_campaign_name);
        notification.category = getString(R.string.notfication_category);
        notification.title = getString(R.string.notfication_title);
        notification.displaySource = MixpanelNotification.DisplaySource.WebView;
        notification.url = getString(R.string.local_push_webpage_url);
        notification.isLocal = true;
        notification.isTest = true;

        // trigger notification
        Intent intent = new Intent(AccountInfoActivity.this, MixpanelNotificationService.class);
        // The notification travels to the service under this extra key. It is queued as job work
        // with the service's fixed job id rather than started directly.
        intent.putExtra("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification", notification);
        JobIntentService.enqueueWork(AccountInfoActivity.this, MixpanelNotificationService.class,
                JobSchedulerIds.MixpanelNotificationService.getJobId(), intent);
        return true;
    }

    /**
     * Load storage used and limit strings from the file sync settings.
     */
    public final void loadStorageInfo() {
        // Calculate the storage used text
        long storageLimit = (Long) FileSyncSetting.FileStorageLimit.getValue(this);
        long storageUsed = (Long) FileSyncSetting.FileStorageUsed.getValue(this);
        // 107374183 bytes is one tenth of a GiB (1073741824 / 10, rounded up); usage below it is
        // shown as text rather than as a formatted gigabyte figure.
        long tenthGiB = 107374183;

        String displayName = (String) FileSyncSetting.StorageDisplayName.getValue(this);

        // For example, 50,000,000 bytes gives the small-size text, 0 or a negative value gives the
        // zero text, and 2,147,483,648 bytes goes to SizeFormatter with the pattern above.
        if (storageUsed < tenthGiB) {
            if (storageUsed > 0) {
                storageUsedText = getString(R.string.settings_account_storage_small_size);
            } else {
                storageUsedText = getString(R.string.settings_account_storage_zero);
            }
        } else {
            storageUsedText = SizeFormatter.formatGigabytes(storageUsed, BYTES_TO_GB_PATTERN, RoundingMode.HALF_EVEN, true);
        }

        // The limit shows the unlimited string only when the stored display name equals it
        // exactly. Any other name, including null, gets the formatted byte limit.
        storageLimitText = getString(R.string.settings_account_unlimited_string);
        if (!storageLimitText.equals(displayName)) {
            storageLimitText = SizeFormatter.formatGigabytes(storageLimit, BYTES_TO_GB_PATTERN, RoundingMode.HALF_EVEN, true);
        }
    }

    /**
     * Looks up the row by id and fills its row_title and row_details child views, so each row
     * layout must contain both.
     */
    public final void setRow(@IdRes int id, @StringRes int labelStringId, String value) {
        View rowView = findViewById(id);
        TextView titleText = rowView.findViewById(R.id.row_title);
        TextView rowText = rowView.findViewById(R.id.row_details);

        titleText.setText(labelStringId);
        rowText.setText(value);
        // The Android version row hides its title and instead shows the label and value joined by
        // one space in the details view.
        if (id == R.id.acct_info_android_version) {
            titleText.setVisibility(View.GONE);
            String displayText = getString(labelStringId).concat(" ").concat(value);
            rowText.setText(displayText);
        }
    }
}
