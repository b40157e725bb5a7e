/*
 * A grid adapter for the photos of one tag, built on MediaFileGridAdapter. loadItems picks the
 * source. Unless the screen was launched from a push notification, it returns a copy of the
 * images, taken from data set through setOptimizedImagesData or else from OptimizeStorageCache.
 * Otherwise it downloads the list with fetchImages and stores it in the cache. A listener
 * registered in the constructor passes the base adapter's selection and load events on to each
 * GalleryAdapterListener added through addListener.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The media grid of one optimize-storage category (tag). Its photos come from OptimizeStorageCache,
 * or, when the screen was opened from a notification, from the cloud (which then fills the cache).
 */
public class GalleryAdapter extends MediaFileGridAdapter implements SelectableMediaAdapter
{
    private final boolean launchedFromPushNotification;
    private final String tag;
    /**
     * Listeners are told in the order they were added; no method here removes one, and a listener
     * added twice is told twice.
     */
    private final List<GalleryAdapterListener> galleryListeners = new ArrayList<>();
    private OptimizeStorageCache.OptimizedImagesData optimizedImagesData;

    public GalleryAdapter(Activity activity, RecyclerView recyclerView, ArrayList<MediaType> mediaTypes,
                          boolean launchedFromPushNotification, String tag)
    {
        super(activity, recyclerView, mediaTypes);
        this.launchedFromPushNotification = launchedFromPushNotification;
        this.tag = tag;
        // The empty methods ignore count, title and menu events; only selection mode, selection
        // changes and load completion are passed on.
        addListener(new DataChangeListener()
        {
            @Override
            public void updateSelectionCount(int count)
            {
            }

            @Override
            public void onSelectionCleared()
            {
            }

            @Override
            public void updateRightTitleVisibility(int count)
            {
            }

            @Override
            public void onSelectModeToggled(boolean on)
            {
            }

            @Override
            public void refreshMultiSelectView(int menuId, int selectedCount)
            {
            }

            @Override
            public void onSelectionModeStarted(boolean longPressed)
            {
                for(GalleryAdapterListener listener : galleryListeners)
                    listener.onSelectionChanged(true);
            }

            @Override
            public void onSelectionModeEnded()
            {
                for(GalleryAdapterListener listener : galleryListeners)
                    listener.onSelectionChanged(false);
            }

            @Override
            public void onSelectionChanged(int count, int position)
            {
                // Both arguments are the same position, so each selection change is reported as a
                // single row.
                for(GalleryAdapterListener listener : galleryListeners)
                    listener.onItemChanged(position, position);
            }

            @Override
            public void onLoadFinished(int count)
            {
                // For each listener the count comes first and then a header refresh, so the header
                // is redrawn against the new data.
                for(GalleryAdapterListener listener : galleryListeners)
                {
                    listener.onDataLoaded(count);
                    listener.onHeaderRefresh();
                }
            }
        });
    }

    public void addListener(GalleryAdapterListener listener)
    {
        galleryListeners.add(listener);
    }

    public DateHeader createDateHeader(String label)
    {
        return createHeader(label);
    }

    public void registerReceivers()
    {
        registerBroadcastReceiver();
    }

    public void unregisterReceivers()
    {
        unregisterBroadcastReceiver();
    }

    /** Shows these photos in place of what the grid held. */
    public void setImages(List<MediaFile> images)
    {
        // The list is copied, so the caller can change its own list afterwards without changing
        // the grid.
        onDataLoaded(new ArrayList<>(images));
    }

    public void setOptimizedImagesData(OptimizeStorageCache.OptimizedImagesData data)
    {
        optimizedImagesData = data;
    }

    @NonNull
    @Override
    public List<MediaFile> loadItems(@NonNull Context context)
    {
        if(!launchedFromPushNotification)
        {
            // Data handed in through setOptimizedImagesData takes precedence over the cache
            // lookup; a tag missing from the cache gives an empty grid, not null.
            OptimizeStorageCache.OptimizedImagesData data = optimizedImagesData != null ? optimizedImagesData
                    : OptimizeStorageCache.getInstance().getOptimizedImagesData(tag);
            return data == null ? new ArrayList<>() : new ArrayList<>(data.getImages());
        }
        try
        {
            List<MediaFile> images = fetchImages(context, tag);
            // The fetched list is stored under the tag, so a later screen that reads the cache for
            // this tag finds these photos.
            OptimizeStorageCache.getInstance().put(tag, images);
            return images;
        }
        catch(IOException | JSONException e)
        {
            // A network or parse failure is logged and shows as an empty grid; the cache is left
            // as it was.
            logger.warn("Optimize images for %s not loaded: %s", tag, e);
            return new ArrayList<>();
        }
    }

    /** The category's photos from the cloud; a photo also on the device gets its local path. */
    public static List<MediaFile> fetchImages(Context context, String tag) throws IOException, JSONException
    {
        // The tag is formatted into the optimize_images_url string resource to give the request
        // address.
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.optimize_images_url, tag)).openConnection();
        String body;
        try
        {
            body = StreamUtils.readText(connection.getInputStream());
        }
        finally
        {
            // disconnect runs in finally, so the connection is released even when reading the body
            // throws.
            connection.disconnect();
        }
        // The body must be a JSON array of objects; each needs a fileId string, and a missing one
        // throws JSONException for the whole list.
        JSONArray array = new JSONArray(body);
        List<MediaFile> images = new ArrayList<>(array.length());
        MediaFileQuery store = MediaFileQuery.getInstance(context);
        for(int i = 0; i < array.length(); i++)
        {
            JSONObject item = array.getJSONObject(i);
            // A photo MediaFileQuery already knows is reused as stored. Otherwise a new MediaFile
            // is built from the JSON and saved, so the next fetch finds it by id; missing numbers
            // become 0 and missing strings null.
            MediaFile file = store.findById(item.getString("fileId"));
            if(file == null)
            {
                file = new MediaFile();
                file.fileId = item.getString("fileId");
                file.fileName = item.optString("fileName", null);
                file.mimeType = item.optString("mimeType", null);
                file.fileFingerPrint = item.optString("fingerprint", null);
                file.fileSize = item.optLong("fileSize");
                file.fileCreationDate = item.optLong("created");
                store.save(file);
            }
            images.add(file);
        }
        return images;
    }

    @Override
    public boolean isSelectionAvailable()
    {
        // Selection is offered only when the selectable flag is set and the grid has at least one
        // row.
        return selectable && getItemCount() > 0;
    }

    @Override
    public boolean isSelectMode()
    {
        return isSelectionMode();
    }

    @Override
    public void enterSelectMode()
    {
        enterSelectionMode();
    }

    @Override
    public void exitSelectMode()
    {
        exitSelectionMode();
    }

    @Override
    public void setDataChangeListener(DataChangeListener listener)
    {
        // Uses the same addListener overload as the constructor's relay, so this listener is told
        // alongside it.
        addListener(listener);
    }
}
