package com.renratro.android.obfuscated;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.model.Album;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The albums stored on the device (albums.json in the app's files), as the last album sync and the
 * edits since left them. Each call reads or writes the file: the albums it returns are new copies.
 */
public final class AlbumRepository
{
    private static final AlbumRepository INSTANCE = new AlbumRepository();
    private static final Logger logger = LoggerFactory.getLogger(AlbumRepository.class);
    private final Gson gson = new Gson();

    public static AlbumRepository getInstance()
    {
        return INSTANCE;
    }

    private static Context context()
    {
        return (Context) ServiceLocator.getInstance().get("AppContext");
    }

    private File file()
    {
        return new File(context().getFilesDir(), "albums.json");
    }

    public synchronized List<Album> getAlbums()
    {
        File file = file();
        if (file.exists())
        {
            try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
            {
                List<Album> albums = gson.fromJson(in, new TypeToken<ArrayList<Album>>() {}.getType());
                if (albums != null)
                    return albums;
            }
            catch (IOException | JsonParseException e)
            {
                logger.warn("Stored albums unreadable: %s", e);
            }
        }
        return new ArrayList<>();
    }

    /** Replaces every stored album (after a sync). */
    public synchronized void setAlbums(List<Album> albums)
    {
        try (OutputStream out = new FileOutputStream(file()))
        {
            out.write(gson.toJson(albums).getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            logger.warn("Albums not stored: %s", e);
        }
    }

    /** Stores the album in place of the one with its id, or adds it. */
    public synchronized void saveAlbum(Album album)
    {
        List<Album> albums = getAlbums();
        int i = 0;
        while (i < albums.size() && albums.get(i).id != album.id)
            i++;
        if (i < albums.size())
            albums.set(i, album);
        else
            albums.add(album);
        setAlbums(albums);
    }

    /**
     * Fills the album's files: each server file id as the media store knows it (noting its local id),
     * else a file known only by that id; then the files on the device still waiting for a server id.
     */
    public void loadMediaFiles(Album album)
    {
        MediaFileQuery store = MediaFileQuery.getInstance(context());
        List<MediaFile> files = album.getMediaFiles();
        files.clear();
        for (String fileId : album.fileIds)
        {
            MediaFile file = store.findById(fileId);
            if (file == null)
            {
                file = new MediaFile();
                file.fileId = fileId;
            }
            else if (file.id != 0 && !album.fileLocalIds.contains(file.id))
            {
                album.fileLocalIds.add(file.id);
            }
            files.add(file);
        }
        for (Long localId : album.fileAddLocalIds)
        {
            List<MediaFile> found = store.query("MediaStoreId = ?", new String[] {String.valueOf(localId)}, null, false);
            if (!found.isEmpty() && !files.contains(found.get(0)))
                files.add(found.get(0));
        }
    }
}
