/*
 * Static helpers used across the app's screens and services. Carrier and plan checks compare the
 * carrier_id string resource and stored DeviceSetting values. Popup and navigation helpers build
 * Intents for PopupActivity, the main or welcome activity, and the explore screens. Formatting
 * helpers turn MediaFile durations, dates and byte counts into display text. Some helpers take the
 * application Context from ServiceLocator under the key "AppContext" rather than as a parameter,
 * so that entry must be registered before they run.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.ExploreGroupActivity;
import com.renratro.android.mediabackup.vault.activity.ExploreItemActivity;
import com.renratro.android.mediabackup.vault.activity.PopupActivity;
import com.renratro.android.mediabackup.vault.activity.WelcomeActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.model.CarrierName;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.service.AlbumSyncService;
import com.renratro.android.mediabackup.vault.service.PreFetchExploreDataService;
import com.renratro.android.mediabackup.vault.service.PreFetchOptimizeDataService;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class AppHelper
{
    /**
     * Trims the input and upper-cases only its first character, e.g. "  hello " gives "Hello".
     * Null stays null, and a string that is empty after trimming becomes null rather than "".
     */
    public static String capitalize(String input)
    {
        if (input != null)
        {
            input = input.trim();
            int length = input.length();
            if (length > 0)
            {
                input = input.substring(0, 1).toUpperCase() + (length > 1 ? input.substring(1) : "");
            } else
            {
                input = null;
            }
        }
        return input;
    }

    /**
     * Stores Any or Wifi as the backup connection type, then brings the scheduled backup job in
     * line with it. Enabling schedules a job if none is waiting. Disabling cancels a waiting job
     * only while Wi-Fi is not connected, so with Wi-Fi up the job stays scheduled.
     */
    public static void setCellularBackupEnabled(@NonNull Context context, boolean enable, @NonNull UIEventScreen eventScreen)
    {
        SyncDeviceSetting.BackupConnectionType.setValue(context, enable ? SyncConnectionType.Any : SyncConnectionType.Wifi);
        Analytics.trackView(context, enable ? UIView.CellularBackupEnabled : UIView.CellularBackupDisabled, eventScreen);
        if (enable && !CellularBackupHelper.isScheduled(context))
        {
            CellularBackupHelper.schedule(context, true);
        }

        if (!enable && CellularBackupHelper.isScheduled(context) && !NetworkUtils.isWifiConnected(context))
        {
            CellularBackupHelper.cancel(context);
        }

        // Sent last so that receivers of SyncSettingsChanged read the connection type already
        // stored above.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.renratro.android.home.intent.sync.action.SyncSettingsChanged"));
    }

    /**
     * Strips "null" placeholders from a comma-joined value. The first pass removes each
     * "null,null" pair; the rest remove a leading "null,", a trailing ",null" and a value that is
     * just "null". E.g. "null,Paris" and "Paris,null" both give "Paris".
     */
    public static String removeNullSegments(@NonNull String tagValue)
    {
        return tagValue.replace("null,null", "").replaceAll("^null,", "").replaceAll(",null$", "").replaceAll("^null$", "");
    }

    /**
     * Compares the carrier_id string resource, ignoring case, with the name of a CarrierName
     * constant; the other is...Carrier checks below differ only in that constant.
     */
    public static boolean isAffCarrier(@NonNull Context context)
    {
        return context.getString(R.string.carrier_id).equalsIgnoreCase(CarrierName.Aff.toString());
    }

    public static boolean isSprintCarrier(@NonNull Context context)
    {
        return context.getString(R.string.carrier_id).equalsIgnoreCase(CarrierName.Sprint.toString());
    }

    /**
     * False when the keyguard service is unavailable; otherwise reports whether a PIN, pattern or
     * password protects the device.
     */
    public static boolean isDeviceSecure(@NonNull Context context)
    {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null)
        {
            return false;
        }
        return keyguardManager.isDeviceSecure();
    }

    /**
     * True only when the stored plan name equals the subscription_plan_home_plus string and the
     * HOME_PLUS flag is on. The flag lookup is also given whether this is the Aff carrier.
     */
    public static boolean isHomePlusPlan(@NonNull Context context)
    {
        boolean homePlusPlan = false;
        if (context.getString(R.string.subscription_plan_home_plus).equals(DeviceSetting.PlanName.getValue(context)))
        {
            homePlusPlan = FeatureFlags.isEnabled(FeatureFlags.HOME_PLUS, isAffCarrier(context));
        }
        return homePlusPlan;
    }

    /**
     * Only the exact, case-sensitive value "New" marks a new user; any other or missing value
     * counts as an existing one, and hasCompletedInitialBackup picks its flag by this split.
     */
    public static boolean isNewUser(@NonNull Context context)
    {
        return "New".equals(DeviceSetting.NewUser.getValue(context));
    }

    /**
     * Uses the shared thread pool rather than AsyncTask's default serial executor, so the task
     * does not queue behind other AsyncTasks.
     */
    public static void startPopupTask(@NonNull Context context)
    {
        (new PopupLoaderTask(context)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the popup on every call, set not to close on Wi-Fi or on sync start, and records the
     * view each time.
     */
    public static void showNoNetworkPopup(@NonNull Context context)
    {
        showPopup(context, com.renratro.android.mediabackup.vault.sprint.R.drawable.ic_popup_no_wifi, R.string.no_network_header, R.string.no_network_message, false, false);
        Analytics.trackView(context, UIView.NetworkUnavailable);
    }

    /**
     * The shared NetworkStatusNotifier flag is set before the popup is shown, so later calls skip
     * it until something clears the flag. This popup is set to close when Wi-Fi connects or a sync
     * starts.
     */
    public static void showNoNetworkPopupOnce(@NonNull Context context)
    {
        NetworkStatusNotifier manager = NetworkStatusNotifier.getInstance();
        if (!manager.isPopupShown())
        {
            manager.setPopupShown(true);
            showPopup(context, com.renratro.android.mediabackup.vault.sprint.R.drawable.ic_popup_no_wifi, R.string.no_network_header, R.string.no_network_message, true, true);
            Analytics.trackView(context, UIView.NetworkUnavailable);
        }
    }

    public static boolean isCricketCarrier(@NonNull Context context)
    {
        return context.getString(R.string.carrier_id).equalsIgnoreCase(CarrierName.Cricket.toString());
    }

    /**
     * Splits timeDuration milliseconds into whole hours, minutes within the hour and seconds
     * within the minute. The hours field appears only when non-zero: 3,725,000 ms gives "01:02:05"
     * and 65,000 ms gives "01:05". Locale.ENGLISH keeps the digits ASCII whatever the device
     * locale.
     */
    public static String formatDuration(MediaFile mediaFile)
    {
        long hours = TimeUnit.MILLISECONDS.toHours(mediaFile.timeDuration);
        long minute = TimeUnit.MILLISECONDS.toMinutes(mediaFile.timeDuration) % TimeUnit.HOURS.toMinutes(1);
        long second = TimeUnit.MILLISECONDS.toSeconds(mediaFile.timeDuration) % TimeUnit.MINUTES.toSeconds(1);
        return hours > 0L ?
                String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minute, second) :
                        String.format(Locale.ENGLISH, "%02d:%02d", minute, second);
    }

    /**
     * NEW_TASK lets callers pass a non-Activity context. Header and message are resolved to text
     * here, with params filling the message's format arguments; the icon goes as a resource id.
     */
    public static void showPopup(@NonNull Context context, int popupIconId, int headerId, int messageId, boolean closeOnWifiConnect, boolean closeOnSync, Object... params)
    {
        Intent intent = new Intent(context, PopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityIconId", popupIconId);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityMessageHeader", context.getString(headerId));
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityMessage", context.getString(messageId, params));
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityFinishOnWifiConnected", closeOnWifiConnect);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityFinishOnSyncStart", closeOnSync);
        context.startActivity(intent);
    }

    /**
     * Null and trashed files are hidden, and a pending file is shown only while it is present on
     * the device.
     */
    public static boolean isVisibleFile(MediaFile mediaFile)
    {
        return mediaFile != null && !mediaFile.isTrashed() && (!mediaFile.isPending() || mediaFile.isOnDevice());
    }

    public static boolean isAttCarrier(@NonNull Context context)
    {
        return context.getString(R.string.carrier_id).equalsIgnoreCase(CarrierName.Att.toString());
    }

    /**
     * The isAffCarrier and isCricketCarrier carriers never count as paid. Elsewhere a plan is paid
     * only when a name is stored and it contains none of "Free", "Non", "Tier 1" or "Repair
     * Program", matched as case-sensitive substrings.
     */
    public static boolean hasPaidPlan(@NonNull Context context)
    {
        if (isAffCarrier(context) || isCricketCarrier(context))
        {
            return false;
        }
        String planName = (String) DeviceSetting.PlanName.getValue(context);
        return planName != null && !planName.contains("Free") && !planName.contains("Non") && !planName.contains("Tier 1") && !planName.contains("Repair Program");
    }

    /**
     * Only one of the two flags is read, because && stops once isNewUser decides. New users need
     * FirstBackupDone; existing users need AccountFileRecordsFetched.
     */
    public static boolean hasCompletedInitialBackup()
    {
        Context context = (Context)ServiceLocator.getInstance().get("AppContext");
        boolean homeInitialBackupDone = isNewUser(context) && (Boolean) FileSyncSetting.FirstBackupDone.getValue(context);
        boolean vaultInitialBackupDone = !isNewUser(context) && (Boolean) FileSyncSetting.AccountFileRecordsFetched.getValue(context);
        return homeInitialBackupDone || vaultInitialBackupDone;
    }

    /**
     * Returns without starting anything until setup is completed. After that it starts album sync
     * only when feature_album is on, then both prefetch services, then checks the backup job.
     */
    public static void startBackgroundServices()
    {
        Context context = (Context)ServiceLocator.getInstance().get("AppContext");
        if (!((Boolean) DeviceSetting.SetupCompleted.getValue(context)).booleanValue())
        {
            return;
        }
        if (FeatureFlags.isEnabled(context, com.renratro.android.mediabackup.vault.sprint.R.bool.feature_album))
        {
            AlbumSyncService.start(Objects.requireNonNull(context));
        }
        PreFetchOptimizeDataService.start();
        PreFetchExploreDataService.start();
        // The backup job, on the network the settings allow, unless one is waiting already.
        if (!CellularBackupHelper.isScheduled(context))
        {
            CellularBackupHelper.reschedule(context);
        }
    }

    /**
     * Decodes the file and turns it upright by its EXIF orientation, handling only the plain 90,
     * 180 and 270 degree cases. Returns null when the file cannot be decoded. A missing tag, a
     * mirrored orientation or an unreadable EXIF block leaves the bitmap as decoded.
     */
    public static Bitmap loadRotatedBitmap(String path)
    {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null)
        {
            return null;
        }
        float rotationAngle = 0.0F;
        try
        {
            ExifInterface exif = new ExifInterface(path);
            // A missing orientation tag makes Integer.valueOf throw; the empty catch below turns
            // that into no rotation.
            switch (Integer.valueOf(exif.getAttribute(ExifInterface.TAG_ORIENTATION)))
            {
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationAngle = 180F;
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationAngle = 90F;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationAngle = 270F;
                break;
            }
        }
        catch (Exception ignored) { }
        if (rotationAngle == 0.0F)
        {
            return bitmap;
        } else
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationAngle);
            // Builds a filtered, rotated copy; for 90 or 270 degrees the result's width and height
            // are swapped.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
    }

    /**
     * Treats fileCreationDate as epoch milliseconds and formats it with the
     * media_info_value_date_format pattern in the device's default locale. A new formatter is
     * built per call.
     */
    public static String formatCreationDate(@NonNull Context context, @NonNull MediaFile mediaFile)
    {
        Date date = new Date(mediaFile.fileCreationDate);
        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.media_info_value_date_format), Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Reads the full physical height, then the height the app may use, and returns the difference,
     * e.g. 2340 - 2208 = 132 pixels.
     */
    public static int getNavigationBarHeight(Activity activity)
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getRealMetrics(displaymetrics);
        int realHeight = displaymetrics.heightPixels;
        // The same DisplayMetrics object is refilled here, which is why realHeight had to be
        // copied first.
        display.getMetrics(displaymetrics);
        int usableHeight = displaymetrics.heightPixels;
        return realHeight - usableHeight;
    }

    /**
     * Opens the registered main activity, or WelcomeActivity while setup is incomplete. With
     * reset, CLEAR_TOP removes the activities above an existing instance. CallFilterApi is true
     * here and false in launchMainActivityAndFinish.
     */
    public static void launchMainActivity(@NonNull Context context, boolean reset)
    {
        Class klass = ActivityRegistry.getInstance().getActivityClass(R.id.sync_main_activity);
        if (!((Boolean) DeviceSetting.SetupCompleted.getValue(context)).booleanValue())
        {
            klass = WelcomeActivity.class;
        }

        Intent intent = new Intent(context, klass);
        if (reset)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CallFilterApi", true);
        context.startActivity(intent);
    }

    /**
     * Always targets the registered main activity without checking setup, and finishes the calling
     * activity right after starting the new one.
     */
    public static void launchMainActivityAndFinish(@NonNull Activity activity, boolean reset)
    {
        Class klass = ActivityRegistry.getInstance().getActivityClass(R.id.sync_main_activity);
        Intent intent = new Intent(activity, klass);
        if (reset)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CallFilterApi", false);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Scales by the display density and truncates toward zero, e.g. 10.5 dp at density 2.0 gives
     * 21 px and 0.3 dp at 1.5 gives 0.
     */
    public static int dpToPx(Context context, float dp)
    {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Stores the switch value first, then records an enable or disable event for the given screen.
     */
    public static void setAppLockEnabled(@NonNull Context context, boolean enabled, @NonNull UIEventScreen eventScreen)
    {
        UISetting.SecureAppSwitch.setValue(context, enabled);
        Analytics.trackView(context, enabled ? UIView.EnableAppLock : UIView.DisableAppLock, eventScreen);
    }

    /**
     * The field starts masked. Each tap swaps between masked and single-line plain text and
     * relabels the toggle, which reads hide while the password is visible.
     */
    public static void bindPasswordToggle(EditText passwordEditText, TextView toggleTextView)
    {
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
        toggleTextView.setOnClickListener(v -> {
            boolean isPasswordShown = passwordEditText.getTransformationMethod() instanceof PasswordTransformationMethod;
            passwordEditText.setTransformationMethod(isPasswordShown ? new SingleLineTransformationMethod() : new PasswordTransformationMethod());
            toggleTextView.setText(isPasswordShown ? R.string.sign_in_password_hide : R.string.sign_in_password_show);
            // Puts the cursor back at the end of the text after the transformation swap.
            passwordEditText.setSelection(passwordEditText.getText().length());
        });
    }

    /**
     * Runs the callback after every edit whatever changed; a null runnable leaves the listener
     * doing nothing.
     */
    public static void addTextChangeListener(EditText view, final Runnable afterTextChangeRunnable)
    {
        view.addTextChangedListener(new TextWatcher()
        {

            public void afterTextChanged(Editable s)
            {
                if (afterTextChangeRunnable != null)
                {
                    afterTextChangeRunnable.run();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

        });
    }

    /**
     * setAnimationListener holds a single listener, so this replaces any listener set earlier on
     * the animation.
     */
    public static void setAnimationStartListener(Animation animation, final Runnable startRunnable)
    {
        animation.setAnimationListener(new Animation.AnimationListener()
        {

            public void onAnimationEnd(Animation animation)
            {
            }

            public void onAnimationRepeat(Animation animation)
            {
            }

            public void onAnimationStart(Animation animation)
            {
                if (startRunnable != null)
                {
                    startRunnable.run();
                }
            }

        });
    }

    // Returns the digits of the number when it has the full length, does not start with 0 or 1
    // and is not one digit repeated; otherwise null.
    public static String getValidMdn(Context context, String mdn)
    {
        String validMdn = "";
        if (TextUtils.isEmpty(mdn))
        {
            validMdn = null;
        } else
        {
            // Strips every non-digit first, so spaces, dashes and parentheses do not count toward
            // the length.
            String digits = mdn.replaceAll("[^0-9]", "");
            // The required length comes from the mdn_length_max integer resource.
            int mdnLength = context.getResources().getInteger(com.renratro.android.mediabackup.vault.sprint.R.integer.mdn_length_max);

            if (digits.length() != mdnLength || digits.charAt(0) == '0' || digits.charAt(0) == '1')
            {
               return null;
            }
            boolean valid = false;

            // Looks for any digit that differs from the first. With length 10, "2222222222" finds
            // none and is rejected, while "2222222223" is returned.
            for (int index = 1; index < mdnLength; index++)
            {
                if (digits.charAt(index) != digits.charAt(0))
                {
                    valid = true;
                    break;
                }
            }
            if (valid)
            {
                validMdn = digits;
            } else
            {
                validMdn = null;
            }
        }
        return validMdn;
    }

    /**
     * Writes the number and unit into separate views. Below 0x100000 (1,048,576) bytes it uses KB;
     * below 0x3e800000 (1,048,576,000, that is 1000 × 0x100000) it uses MB; anything larger uses
     * GB. Every branch formats with "#,##0.0" and RoundingMode.FLOOR. Zero or negative sizes show
     * "0" with the GB unit.
     */
    public static void setSizeText(@NonNull Context context, long byteLength, @NonNull TextView sizeTextView, @NonNull TextView valueTextView)
    {
        if (byteLength > 0L)
        {
            if (byteLength < 0x3e800000L)
            {
                if (byteLength < 0x100000L)
                {
                    sizeTextView.setText(SizeFormatter.formatKilobytes(byteLength, "#,##0.0", RoundingMode.FLOOR, false));
                    valueTextView.setText(context.getString(R.string.kb));
                } else
                {
                    sizeTextView.setText(SizeFormatter.formatMegabytes(byteLength, "#,##0.0", RoundingMode.FLOOR, false));
                    valueTextView.setText(context.getString(R.string.mb));
                }
            } else
            {
                sizeTextView.setText(SizeFormatter.formatGigabytes(byteLength, "#,##0.0", RoundingMode.FLOOR, false));
                valueTextView.setText(context.getString(R.string.gb));
            }
        } else
        {
            sizeTextView.setText("0");
            valueTextView.setText(context.getString(R.string.gb));
        }
    }

    /**
     * Uses the same upper threshold as setSizeText but has no KB step, so everything under
     * 0x3e800000 bytes is given in MB. The unit string is appended directly after the number.
     */
    public static String formatSize(@NonNull Context context, long byteLength)
    {
        StringBuilder sb = new StringBuilder();
        if (byteLength > 0L)
        {
            if (byteLength < 0x3e800000L)
            {
                sb.append(SizeFormatter.formatMegabytes(byteLength, "#,##0.0", RoundingMode.FLOOR, false));
                sb.append(context.getString(R.string.mb));
            } else
            {
                sb.append(SizeFormatter.formatGigabytes(byteLength, "#,##0.0", RoundingMode.FLOOR, false));
                sb.append(context.getString(R.string.gb));
            }
        } else
        {
            sb.append("0");
            sb.append(context.getString(R.string.gb));
        }
        return sb.toString();
    }

    /**
     * Accepts 0 through size - 1, so an empty list rejects every position.
     */
    public static boolean isValidIndex(@NonNull List list, int pos)
    {
        return pos >= 0 && pos < list.size();
    }

    /**
     * Sums into a long starting at 0, so an empty list gives 0.
     */
    public static long totalFileSize(@NonNull List<MediaFile> mediaFiles)
    {
        long size = 0L;
        for (MediaFile mediaFile : mediaFiles)
        {
            size += mediaFile.fileSize;
        }
        return size;
    }

    /**
     * Takes the display height minus the bottom of the window's visible frame, e.g. 2208 - 1400 =
     * 808 pixels when a keyboard covers the lower part.
     */
    public static int getKeyboardHeight(@NonNull Activity activity, View view)
    {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        Rect screen = new Rect();
        view.getWindowVisibleDisplayFrame(screen);
        return point.y - screen.bottom;
    }

    /**
     * Only for the location tag, cuts everything from the last comma on before null segments are
     * stripped. E.g. "null,Paris,France" becomes "null,Paris" and then "Paris". Other tags go only
     * through removeNullSegments.
     */
    public static String formatLocationTag(@NonNull Context context, String tag, String value)
    {
        if (tag.equals(context.getString(R.string.explore_tag_location)) && value.contains(","))
        {
            value = value.substring(0, value.lastIndexOf(","));
        }

        return removeNullSegments(value);
    }

    /**
     * An item with file ids that is not a placeholder opens ExploreItemActivity; anything else
     * opens ExploreGroupActivity. The item travels through that activity's static setter, not
     * Intent extras, so it is set before startActivity. NEW_TASK lets a non-Activity context start
     * it.
     */
    public static void openExploreItem(Context context, ExploreItem item)
    {
        boolean openItem = false;
        if (item.hasFileIds() && !item.isPlaceHolder)
        {
            openItem = true;
        }

        Intent intent = new Intent(context, openItem ? ExploreItemActivity.class : ExploreGroupActivity.class);
        if (openItem)
        {
            ExploreItemActivity.setExploreItem(item);
        } else
        {
            ExploreGroupActivity.setSelectedItem(item);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isMemoriesEnabled(@NonNull Context context)
    {
        return FeatureFlags.isEnabled(context, com.renratro.android.mediabackup.vault.sprint.R.bool.feature_memories);
    }

    public static boolean isPrimaryCarrier(@NonNull Context context)
    {
        return isSprintCarrier(context);
    }

    // Affiliates run on the primary carrier's network and share its pages.
    public static boolean isSecondaryCarrier(@NonNull Context context)
    {
        return isAffCarrier(context);
    }

    /**
     * Same condition as isChangeEmailNoteEnabled: true for the primary or the secondary carrier.
     */
    public static boolean showsCarrierPrivacyPages(@NonNull Context context)
    {
        return isPrimaryCarrier(context) || isSecondaryCarrier(context);
    }

    // The primary carrier and its affiliates manage the account email, so the note says where to change it.
    public static boolean isChangeEmailNoteEnabled(@NonNull Context context)
    {
        return isPrimaryCarrier(context) || isSecondaryCarrier(context);
    }

    // Aff and Cricket plans never count as paid (see hasPaidPlan), so their storage gets a note.
    public static boolean isStorageNoteEnabled(@NonNull Context context)
    {
        return isAffCarrier(context) || isCricketCarrier(context);
    }

    /**
     * Reads only the feature_program_education flag, independent of isProgramEducationPending.
     */
    public static boolean isProgramEducationEnabled(@NonNull Context context)
    {
        return FeatureFlags.isEnabled(context, com.renratro.android.mediabackup.vault.sprint.R.bool.feature_program_education);
    }

    // Pending for a new user whose plan is known: shown once, at the end of their setup.
    public static boolean isProgramEducationPending(@NonNull Context context)
    {
        // TextUtils.isEmpty treats a null and an empty plan name alike, as unknown.
        return isNewUser(context) && !TextUtils.isEmpty((String) DeviceSetting.PlanName.getValue(context));
    }

    // A medium weight (font_style_medium) can be drawn from Android 9 on; before that bold stands in.
    public static boolean usesMediumFont(@NonNull Context context)
    {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P;
    }
}
