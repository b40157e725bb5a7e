/*
 * Each edit runs in two steps. First a server request runs on one shared single-thread executor.
 * Then the Runnable it returns changes the Album on the main looper. That step takes fileIds from
 * the server's answer, keeps the media list and local id lists in step through attach and detach,
 * and calls finish. A failed request posts no change, so the album object stays as it was.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.service.AlbumSyncService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Creates albums and adds or removes their files: the server is told first (files with a server id), then the
 * album is changed on the main thread, stored, and AlbumListAdapter.notifyOperationCompleted tells the lists.
 * Files on the device without a server id yet wait in fileAddLocalIds. notifyUser: a toast says what was done.
 */
public class AlbumEditor
{
    public interface LifecycleListener
    {
        void onOperationCompleted(Album.Operation operation, Album album);
    }

    /**
     * Shared by all editors. With one thread, album requests and saves never overlap and run in
     * the order they were queued.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final UIEventScreen screen;
    private final boolean notifyUser;

    public AlbumEditor(Context context, UIEventScreen screen)
    {
        this(context, screen, true);
    }

    public AlbumEditor(Context context, UIEventScreen screen, boolean notifyUser)
    {
        // Keeps the application context, so an editor that outlives its screen does not hold the
        // activity; toasts use it too.
        this.context = context.getApplicationContext();
        this.screen = screen;
        this.notifyUser = notifyUser;
    }

    /** listener (may be null) hears of the new album after the lists. */
    public void createAlbum(String name, List<MediaFile> files, LifecycleListener listener)
    {
        // Copied so the caller's later changes do not affect the queued work. A null list creates
        // an album with no files.
        List<MediaFile> copy = files == null ? new ArrayList<>() : new ArrayList<>(files);
        // An empty list means no server id counts as already present, so every distinct server id
        // is sent. Files with only a local id are not sent; attach puts them in fileAddLocalIds.
        List<String> ids = serverIds(copy, new ArrayList<>());
        run(() -> {
            JSONObject body = new JSONObject().put("name", name).put("fileIds", new JSONArray(ids));
            // The new album is built from the server's answer, so its id and fileIds are the
            // server's.
            Album album = AlbumSyncService.toAlbum(AlbumSyncService.request(context, "POST", "", body));
            return () -> {
                attach(album, copy);
                finish(Album.Operation.Create, album, UIEventAction.AlbumCreated, copy, R.string.album_created);
                if (listener != null)
                    listener.onOperationCompleted(Album.Operation.Create, album);
            };
        });
    }

    public void addMediaFiles(Album album, List<MediaFile> files, UIEventAction action)
    {
        List<MediaFile> copy = new ArrayList<>(files);
        // Only server ids not already in album.fileIds are sent. If none remain, no request is
        // made, but the files are still attached locally.
        List<String> ids = serverIds(copy, album.fileIds);
        run(() -> {
            List<String> fileIds = ids.isEmpty() ? null : changeFiles(album, "/add", ids);
            return () -> {
                // null means no request was made, so the album keeps its fileIds.
                if (fileIds != null)
                    album.fileIds = fileIds;
                attach(album, copy);
                finish(Album.Operation.Update, album, action, copy, R.string.album_files_added);
            };
        });
    }

    public void removeMediaFiles(Album album, List<MediaFile> files, UIEventAction action)
    {
        List<MediaFile> copy = new ArrayList<>(files);
        List<String> ids = new ArrayList<>();
        for (MediaFile file : copy)
        {
            // A file deleted on the device may come without its server id: the album's copy has it.
            String fileId = file.fileId;
            // The album's media list is searched by local id. A file with id 0 is never matched,
            // and the first match fills fileId, after which the condition is false.
            for (MediaFile known : album.getMediaFiles())
                if (fileId == null && file.id != 0 && known.id == file.id)
                    fileId = known.fileId;
            // Only ids the album is known to hold on the server are sent. A file that fails this
            // check is still removed locally below.
            if (fileId != null && album.fileIds.contains(fileId))
                ids.add(fileId);
        }
        run(() -> {
            List<String> fileIds = ids.isEmpty() ? null : changeFiles(album, "/remove", ids);
            return () -> {
                if (fileIds != null)
                    album.fileIds = fileIds;
                for (MediaFile file : copy)
                {
                    // detach drops any copy matching this file by local id or server id, and any
                    // copy whose server id is among those sent.
                    detach(album, file, ids);
                    album.fileLocalIds.remove(Long.valueOf(file.id));
                    album.fileAddLocalIds.remove(Long.valueOf(file.id));
                }
                finish(Album.Operation.Update, album, action, copy, R.string.album_files_removed);
            };
        });
    }

    private List<String> changeFiles(Album album, String change, List<String> ids) throws Exception
    {
        // The path is "/<album id>/add" or "/<album id>/remove". The answer is read as an album,
        // and only its fileIds are kept.
        JSONObject answer = AlbumSyncService.request(context, "POST", "/" + album.id + change, new JSONObject().put("fileIds", new JSONArray(ids)));
        return AlbumSyncService.toAlbum(answer).fileIds;
    }

    /** The server ids of the files that are not in the album yet. */
    private static List<String> serverIds(List<MediaFile> files, List<String> inAlbum)
    {
        // Example: files with fileIds a, b, null, a and inAlbum [b] give [a]. Null ids and repeats
        // are skipped.
        List<String> ids = new ArrayList<>();
        for (MediaFile file : files)
            if (file.fileId != null && !inAlbum.contains(file.fileId) && !ids.contains(file.fileId))
                ids.add(file.fileId);
        return ids;
    }

    /** The server call runs on the worker; what it returns runs on the main thread. A failure is only told. */
    private void run(Callable<Runnable> serverCall)
    {
        // serverCall.call runs on the executor thread. The Runnable it returns is posted, so every
        // album change happens on the main thread.
        EXECUTOR.execute(() -> {
            try
            {
                MAIN.post(serverCall.call());
            }
            catch (Exception e)
            {
                // Any exception lands here, whether from building the JSON, the request or parsing
                // the answer. Nothing from serverCall is posted.
                LoggerFactory.getLogger(AlbumEditor.class).warn("Album not changed: %s", e);
                if (notifyUser)
                    MAIN.post(() -> Toast.makeText(context, R.string.album_edit_failed, Toast.LENGTH_LONG).show());
            }
        });
    }

    private static void attach(Album album, List<MediaFile> files)
    {
        for (MediaFile file : files)
        {
            // Existing copies with the same local or server id are dropped first, so attaching a
            // file again does not list it twice.
            detach(album, file, new ArrayList<>());
            album.addMediaFile(file);
            Long localId = file.id;
            // fileLocalIds holds every attached file that has a local id. fileAddLocalIds holds
            // only those still without a server id. For example, a file with id 42 and no fileId
            // goes into both; attached again with a fileId, it leaves fileAddLocalIds.
            if (file.id != 0 && !album.fileLocalIds.contains(localId))
                album.fileLocalIds.add(localId);
            if (file.id != 0 && file.fileId == null && !album.fileAddLocalIds.contains(localId))
                album.fileAddLocalIds.add(localId);
            else if (file.fileId != null)
                album.fileAddLocalIds.remove(localId);
        }
    }

    /** Drops the album's copies of the file: by local id, or by server id (also any of fileIds). */
    private static void detach(Album album, MediaFile file, List<String> fileIds)
    {
        Iterator<MediaFile> iterator = album.getMediaFiles().iterator();
        while (iterator.hasNext())
        {
            MediaFile known = iterator.next();
            // A file with id 0 matches only by server id. attach passes an empty fileIds list, so
            // it drops only copies of this file.
            if ((file.id != 0 && known.id == file.id) || (known.fileId != null && (known.fileId.equals(file.fileId) || fileIds.contains(known.fileId))))
                iterator.remove();
        }
    }

    private void finish(Album.Operation operation, Album album, UIEventAction action, List<MediaFile> files, int messageId)
    {
        // The save is queued behind any pending request on the same worker, while the lists are
        // told at once on the main thread.
        EXECUTOR.execute(() -> AlbumRepository.getInstance().saveAlbum(album));
        AlbumListAdapter.notifyOperationCompleted(operation, album);
        if (action != null)
        {
            List<String> ids = new ArrayList<>();
            // Analytics gets each file's server id, or its local id as text when it has none.
            for (MediaFile file : files)
                ids.add(file.fileId != null ? file.fileId : String.valueOf(file.id));
            Analytics.trackUiEvent(context, action, screen, ids);
        }
        if (notifyUser)
            Toast.makeText(context, context.getString(messageId, album.name), Toast.LENGTH_SHORT).show();
    }
}
