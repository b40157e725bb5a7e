/*
 * Plays a video in full screen. Its URI comes from the intent data or, failing that, the
 * EXTRA_STREAM extra, and the activity finishes with a toast when neither is present. A buffering
 * dialog is shown during onCreate and dismissed by the prepared listener, which also starts
 * playback, and the activity finishes when playback completes. The position is captured in
 * onPause, carried across recreation through the saved-state bundle, and applied with seekTo in
 * onResume, where the prepared listener is attached.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.renratro.android.mediabackup.vault.sprint.R;

/**
 * Plays the video given by the intent's data or stream extra in full screen
 */

public class VideoStreamingActivity extends Activity
    {
        /**
         * Milliseconds into the video; it is 0 until the first pause, so the first onResume seeks
         * to the start.
         */
        public int resumePosition;
        public VideoView videoView;
        public ProgressDialog progressDialog;
        /**
         * Built in onCreate but attached to the VideoView only in onResume.
         */
        public MediaPlayer.OnPreparedListener preparedListener;


        @Override
        public void onConfigurationChanged(Configuration newConfig)
            {
                super.onConfigurationChanged(newConfig);
                //keep the video in full screen mode after a configuration change
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        @Override
        public void onCreate(Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_video_streaming);
                //make this activity full screen
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setFormat(PixelFormat.TRANSLUCENT);

                //keep the screen on while this activity is shown
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                videoView = findViewById(com.renratro.android.mediabackup.vault.R.id.videoView);
                Uri videoUri = getIntent().getData();
                if(videoUri == null)
                    {
                        videoUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                        if(videoUri == null)
                            {
                                Toast.makeText(getApplicationContext(), getString(com.renratro.android.mediabackup.vault.R.string.error_streaming_video), Toast.LENGTH_LONG).show();
                                // Calling finish inside onCreate sends the activity straight to
                                // onDestroy, skipping onResume and onPause, so the fields left
                                // unset after this return are not used by those methods.
                                this.finish();
                                return;
                            }
                    }
                videoView.setVideoURI(videoUri);
                //For showing media controls
                MediaController mediaController = new MediaController(this);
                mediaController.setAnchorView(videoView);
                mediaController.setMediaPlayer(videoView);
                videoView.setMediaController(mediaController);

                //dismiss the progress bar once video starts
                preparedListener = mp ->
                {
                    // Guarded so the dismiss runs only while a dialog is actually up.
                    if(progressDialog != null && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                    videoView.start();
                };

                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
                {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
                        {
                            // The toast appears only when the error arrives while the buffering
                            // dialog is up; an error after playback has begun is absorbed without
                            // a message.
                            if(getProgressDialog(VideoStreamingActivity.this) != null &&
                                    getProgressDialog(VideoStreamingActivity.this).isShowing())
                                {
                                    getProgressDialog(VideoStreamingActivity.this).dismiss();
                                    Toast.makeText(getApplicationContext(), getString(com.renratro.android.mediabackup.vault.R.string.error_streaming_video), Toast.LENGTH_LONG).show();
                                }
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // go on to call the completion listener and the activity stays open.
                            return true;
                        }
                });

                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                        {
                            finish();
                        }
                });

                if(progressDialog == null || !progressDialog.isShowing())
                    {
                        // Indeterminate and not cancelable, so back does not close it; it stays
                        // until prepare completes, an error arrives while it shows, or onDestroy
                        // runs.
                        progressDialog = ProgressDialog.show(this, "", getString(com.renratro.android.mediabackup.vault.R.string.buffering), true, false);
                    }
            }

        @Override
        public void onPause()
            {
                super.onPause();
                //user pauses video
                videoView.pause();
                // Read after pausing so that the stored position matches where playback stopped;
                // onSaveInstanceState and onResume both use this value.
                resumePosition = videoView.getCurrentPosition();
            }

        @Override
        public void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
            {
                super.onRestoreInstanceState(savedInstanceState);
                //restore the saved playback position
                resumePosition = savedInstanceState.getInt("position");
            }

        @Override
        public void onResume()
            {
                super.onResume();
                //onResume is also called after onRestoreInstanceState. so restoring the position
                videoView.seekTo(resumePosition);
                videoView.setOnPreparedListener(preparedListener);
            }

        @Override
        public void onDestroy()
            {
                // The buffering dialog still up when the screen goes is closed with it.
                if(progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                super.onDestroy();
            }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState)
            {
                super.onSaveInstanceState(outState);
                //save the playback position in case this activity gets recreated
                outState.putInt("position", resumePosition);
            }

        /**
         * Static accessor for the dialog field, used by the anonymous error listener through the
         * outer instance.
         */
        public static ProgressDialog getProgressDialog(VideoStreamingActivity videoStreamingActivity)
            {
                return videoStreamingActivity.progressDialog;
            }
    }
