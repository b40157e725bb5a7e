package com.renratro.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.renratro.android.mediabackup.vault.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import standin.ProvisioningStandIn;
import standin.StandInServer;

/**
 * The start command (not a test; `mvn -q test -Dtest=StartApp`): runs the app under Robolectric from
 * its MAIN/LAUNCHER intent with the stand-in server up, and walks a new user's path as a user would
 * (welcome, sign up, one-time code, cellular screen, main screen). For each screen it reaches it
 * prints the visible texts and saves a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    private static final String PHONE = "2125550147";

    private final Context context = RuntimeEnvironment.getApplication();
    private int screenCount;
    /** What it prints also goes to target/screens/texts.txt (the build keeps test output in files). */
    private PrintStream out;

    @Test
    public void start() throws Exception
    {
        StandInServer.start();
        File dir = new File("target/screens");
        dir.mkdirs();
        for(File old : dir.listFiles())
        {
            old.delete();
        }
        out = new PrintStream(new FileOutputStream(new File(dir, "texts.txt")), true, "UTF-8");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = open(launch);
        while(activity != null)
        {
            activity = next(act(activity));
        }
    }

    /** Does what a new user does on this screen; returns the screen that started the next one. */
    private Activity act(Activity activity) throws Exception
    {
        switch(activity.getClass().getSimpleName())
        {
            case "WelcomeActivity":
                // The platform's player is not run here: the video reports that it is ready.
                shadowOf((VideoView) activity.findViewById(R.id.welcome_video)).getOnPreparedListener().onPrepared(null);
                idle(Duration.ofMillis(3000));
                show(activity);
                activity.findViewById(R.id.activity_welcome_sign_up_button).performClick();
                // The user allows storage access in the system's dialog.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new int[] {PackageManager.PERMISSION_GRANTED});
                break;
            case "UserSignUpActivity":
                type(activity, R.id.activity_user_sign_up_phone_input_text, PHONE);
                type(activity, R.id.email_input_text, "new.user@example.com");
                type(activity, R.id.activity_user_sign_up_password_input_text, "backup2024");
                ((CheckBox) activity.findViewById(R.id.eula_checkbox)).setChecked(true);
                show(activity);
                activity.findViewById(R.id.activity_user_sign_up_button).performClick();
                break;
            case "UserOtpVerifyActivity":
                // The code as the phone shows it: the stand-in's outbox.
                String code = ProvisioningStandIn.lastCode(PHONE);
                int[] digits = {R.id.otp_digit_1, R.id.otp_digit_2, R.id.otp_digit_3, R.id.otp_digit_4, R.id.otp_digit_5, R.id.otp_digit_6};
                for(int i = 0; i < digits.length; i++)
                {
                    type(activity, digits[i], code.substring(i, i + 1));
                }
                show(activity);
                activity.findViewById(R.id.otp_verify_button).performClick();
                break;
            case "CellularScreenActivity":
                Intent onTop = shadowOf(activity).getNextStartedActivity();
                if(onTop != null)
                {
                    // Program education, opened on top for a new user: read it and close it.
                    Activity education = open(onTop);
                    show(education);
                    education.findViewById(R.id.activity_program_education_button).performClick();
                }
                show(activity);
                activity.findViewById(R.id.cellular_screen_continue_button).performClick();
                break;
            default:
                show(activity);
                return null;
        }
        return activity;
    }

    /** Waits (bounded) for the screen to start another one, as after a server answer, and opens it. */
    private Activity next(Activity from) throws Exception
    {
        if(from == null)
        {
            return null;
        }
        for(int i = 0; i < 100; i++)
        {
            idle(Duration.ofMillis(100));
            Intent intent = shadowOf(from).getNextStartedActivity();
            // The system's own screens (the permission dialog) are not the app's.
            if(intent != null && intent.getComponent() != null && intent.getComponent().getPackageName().equals(context.getPackageName()))
            {
                return open(intent);
            }
            Thread.sleep(100);
        }
        say("(" + from.getClass().getSimpleName() + " opened no further screen)");
        return null;
    }

    private Activity open(Intent intent) throws Exception
    {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(Duration.ZERO);
        if(activity.isFinishing())
        {
            say("== " + type.getSimpleName() + " hands over");
            return next(activity);
        }
        return activity;
    }

    private void say(String line)
    {
        System.out.println(line);
        out.println(line);
    }

    private static void idle(Duration time)
    {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static void type(Activity activity, int id, String text)
    {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /** Prints the screen's visible texts and saves its picture. */
    private void show(Activity activity) throws Exception
    {
        idle(Duration.ZERO);
        String name = activity.getClass().getSimpleName();
        say("== " + name);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++screenCount, name));
        try(FileOutputStream png = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        say("   saved " + file.getPath());
    }

    private void printTexts(View view)
    {
        if(!view.isShown())
        {
            return;
        }
        if(view instanceof TextView)
        {
            TextView text = (TextView) view;
            CharSequence shown = TextUtils.isEmpty(text.getText()) ? text.getHint() : text.getText();
            if(!TextUtils.isEmpty(shown))
            {
                say("   " + (view instanceof EditText ? "[" + shown + "]" : shown));
            }
        }
        if(view instanceof ViewGroup)
        {
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
