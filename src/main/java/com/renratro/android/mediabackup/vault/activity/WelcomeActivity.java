/*
 * Shows a looping onboarding video with timed message sections and dot indicators, then routes the
 * user into a sign-up or sign-in flow. Setting the video URI in onPostResume leads to
 * onVideoPrepared, which reveals the buttons and starts playback. showNextSection then swaps in
 * one message fragment per section and schedules itself through the shared Handler until the last
 * section fades out; completion restarts the cycle after a delay. onPause stops the video and
 * drops every pending callback. Either button records the chosen flow and asks for storage
 * permission when it is missing, and navigateToNextScreen picks the next screen from the feature
 * flags.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cognito.CognitoLogInActivity;
import com.renratro.android.mediabackup.vault.cognito.CognitoSignUpActivity;
import com.renratro.android.mediabackup.vault.sprint.R;
import com.renratro.android.obfuscated.FeatureFlags;
import com.renratro.android.obfuscated.PermissionUtils;
import com.renratro.android.obfuscated.LinkSpanHelper;
import com.renratro.android.obfuscated.WelcomeFragment;
import com.renratro.android.obfuscated.Analytics;

/**
 * Welcome screen: plays the onboarding video with its section messages
 * and leads the user to the sign-up or sign-in screen.
 */
public class WelcomeActivity extends AppCompatActivity
    {
        public Logger logger = LoggerFactory.getLogger(WelcomeActivity.class);
        /**
         * Records which button started navigation; it is kept in a field because
         * navigateToNextScreen may run later, from the permission callback.
         */
        public boolean signUpFlow;
        public Uri videoUri;
        public VideoView videoView;
        /**
         * Carries every delayed section change, fade-out and replay; onPause clears all of them in
         * one call.
         */
        public Handler handler;
        /**
         * Fixed at three entries, so highlightDot requires sectionCount to be at most three.
         */
        public ImageView[] dots;
        public View messageView;
        /**
         * Index of the section that showNextSection displays next; it wraps to 0 after the last
         * section.
         */
        public int currentIndex;
        public int sectionCount;
        /**
         * Per-section delays in milliseconds before the next step; it needs at least sectionCount
         * entries, because showNextSection indexes it by currentIndex.
         */
        public int[] sectionMovePoints;
        public TextView signInButton;
        public Button signUpButton;
        /**
         * False between onSaveInstanceState and the next onResumeFragments; fragment commits are
         * skipped while it is false, because committing after state is saved throws
         * IllegalStateException.
         */
        public boolean resumed;
        public boolean personaAuthEnabled;
        public boolean cognitoEnabled;


        @Override
        public void onCreate(Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_welcome);
                // Starts true so that the first section can be committed.
                resumed = true;

                cognitoEnabled = FeatureFlags.isEnabled(this, R.bool.feature_cognito_provisioning);

                personaAuthEnabled = FeatureFlags.isEnabled(this, R.bool.feature_persona_authenticate);

                messageView = findViewById(com.renratro.android.mediabackup.vault.R.id.welcome_message);
                sectionCount = getResources().getInteger(R.integer.onboarding_animation_section_count);
                sectionMovePoints = getResources().getIntArray(R.array.on_boarding_section_move_points);

                signUpButton = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_welcome_sign_up_button);

                // The sign-up button stays hidden, and the sign-in link invisible, until the video
                // is prepared or fails to play.
                signUpButton.setVisibility(View.GONE);
                signUpButton.setText(personaAuthEnabled ? com.renratro.android.mediabackup.vault.R.string.cellular_screen_continue : com.renratro.android.mediabackup.vault.R.string.sign_up);

                setupSignUpButton();

                signInButton = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_welcome_sign_in_button);

                // INVISIBLE rather than GONE keeps the link's space reserved in the layout.
                signInButton.setVisibility(View.INVISIBLE);
                // With persona auth on, the link gets no text or click handler here,
                // setSignInVisibility never shows it, and the sign-up button reads as Continue.
                if(!personaAuthEnabled)
                    {
                        String promptText = new StringBuilder(getString(com.renratro.android.mediabackup.vault.R.string.welcome_already_have_account))
                                .append(" ").append(getString(com.renratro.android.mediabackup.vault.R.string.sign_in)).toString();
                        signInButton.setText(promptText);

                        setupSignInLink();
                        signUpButton.setBackgroundResource(R.drawable.button_background_rounded);
                    }

                handler = new Handler();

                // An android.resource URI built from the package name and the raw resource id, so
                // VideoView plays the bundled clip.
                videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.welcome_video);
                videoView = findViewById(com.renratro.android.mediabackup.vault.R.id.welcome_video);
                videoView.setOnPreparedListener(this::onVideoPrepared);
                // After each completion the clip replays 2000 ms later, and the sections restart
                // from index 0.
                videoView.setOnCompletionListener(mp -> handler.postDelayed(this::startVideoPlayback, 2000));

                videoView.setOnErrorListener((mp, what, extra) ->
                {
                    //Show the sign-in link and sign-up if the video fails
                    logger.error("Error while Playing video ");
                    setSignInVisibility(true);
                    signUpButton.setVisibility(View.VISIBLE);
                    // Returning true marks the error as handled, so the completion listener and
                    // its replay are not triggered.
                    return true;
                });

                dots = new ImageView[]{
                        findViewById(com.renratro.android.mediabackup.vault.R.id.welcome_dot_0),
                        findViewById(com.renratro.android.mediabackup.vault.R.id.welcome_dot_1),
                        findViewById(com.renratro.android.mediabackup.vault.R.id.welcome_dot_2)
                };

                Analytics.trackScreen(this, UIEventScreen.Welcome);
            }


        @Override
        public void onPause()
            {
                super.onPause();
                // With playback stopped and every Handler message removed, no section change or
                // replay fires while paused; onPostResume sets the URI again, which prepares the
                // video and restarts from the first section.
                videoView.stopPlayback();
                handler.removeCallbacksAndMessages(null);
            }


        @Override
        public void onPostResume()
            {
                super.onPostResume();
                videoView.setVideoURI(videoUri);
            }


        @Override
        public void onRequestPermissionsResult(int requestCode,
                @NonNull String[] permissions, @NonNull int[] grantResults)
            {
                // An empty result array counts as disabled; navigation proceeds whether or not the
                // permission was granted, and the request code is not checked.
                Analytics.trackClick(this, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ?
                        UIView.MediaPermissionAllowed : UIView.MediaPermissionDisabled, UIEventScreen.Welcome);
                navigateToNextScreen();
            }


        @Override
        public void onResumeFragments()
            {
                super.onResumeFragments();
                resumed = true;
            }


        @Override
        public void onSaveInstanceState(Bundle outState)
            {
                super.onSaveInstanceState(outState);
                resumed = false;
            }


        public final void onVideoPrepared(MediaPlayer mp)
            {
                // One animation instance drives the fade-in of both buttons.
                Animation animation = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.text_fade_in);
                signUpButton.setVisibility(View.VISIBLE);
                signUpButton.startAnimation(animation);
                setSignInVisibility(true);
                signInButton.startAnimation(animation);
                startVideoPlayback();
            }


        public final void highlightDot(int position)
            {
                // All dots are reset to gray first, so only the dot at position carries the main
                // colour.
                for(ImageView dot : dots)
                    {
                        dot.setColorFilter(getColor(R.color.dark_gray_color));
                    }
                dots[position].setColorFilter(getColor(R.color.main_color));
            }


        public final void startVideoPlayback()
            {
                // Resetting the index makes each replay start from the first section, whichever
                // section was showing when the video ended.
                currentIndex = 0;
                videoView.start();
                showNextSection();
            }


        public final void setupSignInLink()
            {
                LinkSpanHelper.applyLink(signInButton,
                        getString(com.renratro.android.mediabackup.vault.R.string.sign_in),
                        ContextCompat.getColor(this, R.color.link_color), () ->
                        {
                            signUpFlow = false;
                            Analytics.trackClick(this, UIView.SignIn, UIEventScreen.Welcome);
                            if(!PermissionUtils.hasStoragePermission(this))
                                {
                                    ActivityCompat.requestPermissions(
                                            this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                                    Analytics.trackPopup(this, UIView.OSMediaPermissionsPopup, UIEventScreen.Welcome, null);
                                    return;
                                }
                            navigateToNextScreen();
                        });

            }


        public final void setupSignUpButton()
            {
                signUpButton.setOnClickListener(v ->
                {
                    signUpFlow = true;
                    Analytics.trackClick(this, personaAuthEnabled ? UIView.Continue : UIView.SignUp, UIEventScreen.Welcome);
                    if(!PermissionUtils.hasStoragePermission(this))
                        {
                            ActivityCompat.requestPermissions(
                                    this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                            Analytics.trackPopup(this, UIView.OSMediaPermissionsPopup, UIEventScreen.Welcome, null);
                            return;
                        }
                    navigateToNextScreen();
                });
            }


        public final void showNextSection()
            {
                WelcomeFragment fragment = WelcomeFragment.newInstance(currentIndex);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // Later sections slide in over the previous fragment; the first section fades the
                // whole message area in, which pairs with the fade-out after the last section.
                if(currentIndex > 0)
                    {
                        fragmentTransaction.setCustomAnimations(R.anim.slide_frag_in, R.anim.slide_frag_out);
                    }
                else
                    {
                        Animation animation = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.text_fade_in);
                        messageView.startAnimation(animation);
                    }

                // When the activity is finishing or its state is saved, the commit is skipped
                // rather than failing; the schedule below still advances, so the cycle keeps its
                // timing.
                if(!isFinishing() && resumed)
                    {
                        try
                            {
                                fragmentTransaction.replace(com.renratro.android.mediabackup.vault.R.id.welcome_message, fragment).commit();
                            }
                        catch(Exception e)
                            {
                                logger.warn("Error while Fragment commit " + e);
                            }
                    }

                // Example with sectionCount 3 and move points 3000, 4000 and 5000: section 0 shows
                // at the start, section 1 at 3000 ms, section 2 at 7000 ms, and the message fades
                // out at 12000 ms; after that, only video completion restarts the cycle.
                if(currentIndex < sectionCount - 1)
                    {
                        handler.postDelayed(this::showNextSection, sectionMovePoints[currentIndex]);
                    }
                else
                    {
                        handler.postDelayed(() ->
                        {
                            Animation animation = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.text_fade_out);
                            messageView.startAnimation(animation);
                        }, sectionMovePoints[currentIndex]);
                    }

                highlightDot(currentIndex);
                // Pre-increment followed by modulo wraps the index: with three sections it runs 0,
                // 1, 2, then back to 0.
                currentIndex = ++currentIndex % sectionCount;
            }


        //for navigating to next screen after media permission gets checked
        public final void navigateToNextScreen()
            {
                // Persona auth takes precedence over Cognito; without either flag, signUpFlow
                // chooses between the standard sign-up and sign-in activities.
                Intent intent = personaAuthEnabled ? new Intent(this, ConsentActivity.class) :
                        cognitoEnabled ? new Intent(this, signUpFlow ? CognitoSignUpActivity.class : CognitoLogInActivity.class) :
                                new Intent(this, signUpFlow ? UserSignUpActivity.class : UserSignInActivity.class);
                startActivity(intent);
                // Only the persona route keeps this activity in the back stack, so back from the
                // consent screen returns here.
                if(!personaAuthEnabled)
                    {
                        finish();
                    }
            }


        public final void setSignInVisibility(boolean visible)
            {
                // The sign-in link stays hidden when persona auth is enabled
                if(!personaAuthEnabled)
                    {
                        signInButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    }
            }
    }
