/*
 * Shares media files through the system share chooser, turning each file into a FileProvider
 * content URI. ShareTask runs on a single-thread executor: files already on disk are mapped
 * directly, and missing ones are downloaded to a temp file and accepted only if their fingerprint
 * matches. Cancellation is shared through the ShareState singleton, which the progress dialog
 * sets, the download loop reads and onPostExecute checks. Before each chooser starts,
 * MediaShareTargetChosenReceiver is given the shared items, and the chooser reports the picked
 * target to it through a pending broadcast.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.FileProvider;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.GenerateShareLinkActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.receiver.MediaShareTargetChosenReceiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MediaShareLauncher {

    public static Logger logger = LoggerFactory.getLogger(MediaShareLauncher.class);

    public static Logger getLogger() {
        return logger;
    }

    public final Activity activity;
    public final boolean showProgress;
    public final UIEventScreen screen;
    /**
     * With one thread, share tasks queued from any launcher run one after another, never in
     * parallel, because the executor is static.
     */
    public final static Executor executor =  Executors.newFixedThreadPool(1);

    public MediaShareLauncher(@NonNull Activity activity, boolean showProgress, UIEventScreen sourceScreen) {
        this.activity = activity;
        screen = sourceScreen;
        this.showProgress = showProgress;
    }

    public void shareFiles(List<MediaFile> files) {
        shareFiles(files, false, 0);
    }

    /**
     * A null or empty list starts nothing; otherwise the list becomes the varargs array that
     * doInBackground receives.
     */
    public void shareFiles(List<MediaFile> files, boolean generateShareLink, long localSelectionId) {
        if(files != null && !files.isEmpty()) {
            ShareTask shareTask = new ShareTask(generateShareLink, localSelectionId);
            shareTask.executeOnExecutor(executor, files.toArray(new MediaFile[files.size()]));
        }
    }

    public void shareFile(Activity activity, File file) {
        Uri fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setDataAndType(fileUri, "image/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        Analytics.trackUiEvent(this.activity, UIEventAction.ActionShare, screen, (List) null);

        // The receiver is told before the chooser opens, here with no items, so it has the screen
        // when the broadcast arrives.
        MediaShareTargetChosenReceiver.setSharedItems(null, screen);
        ComponentName className = new ComponentName(this.activity.getPackageName(), MediaShareTargetChosenReceiver.class.getName());
        Intent broadcastIntent = new Intent("com.renratro.android.mediabackup.vault.activity.action.ShareReceiveAction");
        broadcastIntent.setComponent(className);
        // Request code 0 with the same component and action matches the pending intent built in
        // onPostExecute.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.activity, 0, broadcastIntent, PendingIntent.FLAG_MUTABLE);
        shareIntent = Intent.createChooser(shareIntent,
                this.activity.getString(R.string.share_intent_chooser_title), pendingIntent.getIntentSender());
        this.activity.startActivity(shareIntent);
    }

    /**
     * As an inner class the task uses the enclosing launcher's activity, screen and showProgress.
     */
    @SuppressLint("StaticFieldLeak")
    public class ShareTask extends AsyncTask<MediaFile, Void, Map<Uri, MediaFile>> implements MediaDownloads.MediaDownloader.MediaPathCallback {

        public LoadingDialog progressDialog;
        /**
         * When true, the chooser also offers GenerateShareLinkActivity as an extra target.
         */
        public final boolean openShareLink;
        public final long highlightLocalId;

        public ShareTask(boolean openShareLink, long highlightLocalId) {
            this.openShareLink = openShareLink;
            this.highlightLocalId = highlightLocalId;
        }

        /**
         * Runs on the main thread before doInBackground. The cancel flag is reset here so a cancel
         * left over from an earlier share does not stop this one. The dialog is built even when
         * showProgress is false, and later dismissals check isShowing.
         */
        @Override
        public void onPreExecute() {
            progressDialog = new LoadingDialog(activity, R.string.multi_select_sharing, true);
            progressDialog.setIndeterminate(true);
            ShareState.getInstance().setCancelled(false);
            progressDialog.setCancelListener(()-> {
                Analytics.trackUiEvent(activity, UIEventAction.ShareCancel, screen, (Map) null);
                ShareState.getInstance().setCancelled(true);
            });

            if(showProgress)
                progressDialog.show();
        }

        /**
         * Lets the downloader poll the same shared cancel flag that the dialog's cancel listener
         * sets.
         */
        @Override
        public boolean isCancelRequested() {
            return ShareState.getInstance().isCancelled();
        }

        @Override
        public boolean isCancellable() {
            return true;
        }

        @Override
        public void onCancelled() {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

        /**
         * Builds a map from content URI to file. The cancel check runs before each file, so a file
         * already being fetched finishes first. For example, with A on disk, B missing and failing
         * both download attempts, and C on disk, the result holds the URIs of A and C only.
         */
        @Override
        public Map<Uri, MediaFile> doInBackground(MediaFile... files) {
            Map<Uri, MediaFile> result = new HashMap<>(files.length);
            for (MediaFile file : files) {
                if(ShareState.getInstance().isCancelled())
                    break;

                if(new File(file.path).exists()) {
                    File f = new File(file.path);
                    result.put(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", f), file);
                } else {
                    // Without a network the loop stops and returns what it has so far, and later
                    // files are skipped even if they are on disk.
                    if(NetworkUtils.isNetworkAvailable(activity)) {
                        Uri fileUri = resolveUri(file);
                        //Retry one more time if the download failed the first time
                        if (fileUri == null) {
                            getLogger().info("File download failed. Attempting to download again..");
                            fileUri = resolveUri(file);
                        }
                        if(fileUri != null) {
                            result.put(fileUri, file);
                        }
                    } else {
                        AppHelper.showNoNetworkMessage(activity);
                        return result;
                    }
                }
            }

            return result;
        }

        /**
         * Runs on the main thread after doInBackground.
         */
        @Override
        public void onPostExecute(Map<Uri, MediaFile> result) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // Nothing is launched when no file could be resolved or the user cancelled during the
            // work.
            if(result == null || result.isEmpty() || ShareState.getInstance().isCancelled()) {
                return;
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(result.keySet()));

            StringBuilder mimeTypes = new StringBuilder();
            // Collects each media type once, in the order it first appears among the results. A
            // file that is neither video nor photo adds nothing.
            List<MediaType> mediaTypes = new ArrayList<>(2);
            for(MediaFile file : result.values()) {
                if(file.isVideo() && !mediaTypes.contains(MediaType.Video)) {
                    mediaTypes.add(MediaType.Video);
                }
                else if(file.isPhoto() && !mediaTypes.contains(MediaType.Photo)) {
                    mediaTypes.add(MediaType.Photo);
                }
                else if(mediaTypes.size() == 2) {
                    break;
                }
            }

            for(MediaType type : mediaTypes) {
                mimeTypes.append(type.getMainType()).append(',');
            }
            // Drops the comma left after the last type, so the intent type is the main types
            // joined by commas.
            mimeTypes.deleteCharAt(mimeTypes.length()-1);
            shareIntent.setType(mimeTypes.toString());
            // The invite text is added only when the feature flag is on; the flag is treated as
            // off if unset.
            boolean showInviteText = FeatureFlags.getBoolean(FeatureFlags.SHARE_INVITE_MESSAGE, false);
            if(showInviteText) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_invite_message, activity.getString(R.string.app_name),
                        activity.getString(R.string.app_link_in_share_message)));
            }

            Analytics.trackUiEvent(activity, UIEventAction.ActionShare, screen, new ArrayList<>(result.values()));
            getLogger().debug("Use Share Intent using IntentSender", new Object[0]);
            // Gives the receiver the exact items being shared before the chooser can report a
            // target.
            MediaShareTargetChosenReceiver.setSharedItems(new ArrayList<>(result.values()), screen);
            ComponentName className = new ComponentName(activity.getPackageName(), MediaShareTargetChosenReceiver.class.getName());
            Intent broadcastIntent = new Intent("com.renratro.android.mediabackup.vault.activity.action.ShareReceiveAction");
            broadcastIntent.setComponent(className);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, broadcastIntent, PendingIntent.FLAG_MUTABLE);
            shareIntent = Intent.createChooser(shareIntent, activity.getString(R.string.share_intent_chooser_title),
                    pendingIntent.getIntentSender());
            // The share-link activity gets the source screen, the highlight id and the same list
            // of files, and the chooser shows it as an extra initial choice.
            if (openShareLink) {
                Intent generateShareLink = new Intent(activity, GenerateShareLinkActivity.class);
                generateShareLink.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", true);
                generateShareLink.putExtra("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", screen);
                generateShareLink.putExtra("com.renratro.android.mediabackup.vault.activity.extra.HighlightLocalId", highlightLocalId);
                generateShareLink.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", new ArrayList<>(result.values()));
                shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{generateShareLink});
            }
            activity.startActivity(shareIntent);
        }

        /**
         * Runs on the worker thread. It reuses an existing temp copy or downloads one, passing
         * this task as the callback so the download can see cancellation. A URI is returned only
         * when the file's fingerprint equals the expected one.
         */
        @Nullable
        @WorkerThread
        public final Uri resolveUri(MediaFile file) {
            File dest = MediaDownloads.MediaDownloader.getTempFile(activity, file);

            if (!dest.exists()) {
                getLogger().info("File to be shared is not on device. Downloading..");
                dest = MediaDownloads.MediaDownloader.download(activity, file, this, false);
            }

            try {
                String fingerPrint = FileFingerprint.generate(dest);
                // On a mismatch, control falls through to discard the download and return null,
                // which lets doInBackground try once more.
                if (fingerPrint.equals(file.fileFingerPrint)) {
                    getLogger().info("File downloaded to temp directory");
                    return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", dest);
                }
            } catch (IOException e) {
                // An I/O error while fingerprinting is only logged and treated like a mismatch.
                getLogger().info("IOException while generating FileFingerPrint", e, new Object[0]);
            }

            // The download failed or its fingerprint did not match
            MediaDownloads.MediaDownloader.discardDownload(activity, file);

            return null;
        }
    }
}
