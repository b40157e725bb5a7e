/*
 * Refreshes the app's media table from the device, then returns its rows whose MIME type matches
 * any of the requested media types. loadMedia runs a full MediaFileScanner scan on the calling
 * thread before querying, so it blocks for the whole scan. It then builds an OR-joined LIKE filter
 * and passes it to the MediaFileQuery singleton.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;
import java.util.List;

/** The photos and videos the gallery shows: the device's (scanned first) and the cloud's, newest first. */
public class MediaFileLoader
{
    private final Context context;

    public MediaFileLoader(Context context)
    {
        this.context = context;
    }

    public List<MediaFile> loadMedia(List<MediaType> mediaTypes)
    {
        // An empty type list returns at once, without scanning.
        if(mediaTypes.isEmpty())
        {
            return new ArrayList<>();
        }
        new MediaFileScanner(context).scan();
        StringBuilder selection = new StringBuilder("FileOperation = 0 AND (");
        String[] args = new String[mediaTypes.size()];
        for(int i = 0; i < mediaTypes.size(); i++)
        {
            // For two types this gives "FileOperation = 0 AND (MimeType LIKE ? OR MimeType LIKE
            // ?)", with one argument per type: its main type followed by "/%".
            selection.append(i == 0 ? "" : " OR ").append("MimeType LIKE ?");
            args[i] = mediaTypes.get(i).getMainType() + "/%";
        }
        selection.append(')');
        // Passing false keeps both device-only and cloud-only rows in the result.
        return MediaFileQuery.getInstance(context).query(selection.toString(), args, "DateModified DESC", false);
    }
}
