/*
 * The dialog keeps its constructor arguments until the Create tap. An empty name keeps it open
 * with an error. A valid name is handed to AlbumEditor with the files and listener as given, and
 * the dialog closes without waiting for the result.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;

import java.util.List;

/**
 * Asks for a new album's name and creates it (with the given files, if any) through AlbumEditor; the album lists
 * show it once the server has it. listener (may be null) hears of the new album too.
 */
public class CreateAlbumDialog extends Dialog
{
    private final Activity activity;
    private final UIView view;
    private final UIEventScreen screen;
    private final List<MediaFile> mediaFiles;
    private final AlbumEditor.LifecycleListener listener;

    public CreateAlbumDialog(Activity activity, UIView view, UIEventScreen screen, List<MediaFile> mediaFiles, AlbumEditor.LifecycleListener listener)
    {
        super(activity);
        this.activity = activity;
        this.view = view;
        this.screen = screen;
        this.mediaFiles = mediaFiles;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_create_album);
        EditText name = findViewById(R.id.create_album_name);
        findViewById(R.id.create_album_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.create_album_create).setOnClickListener(v -> {
            // Trimming makes a name of only spaces count as missing, and "  Trip " becomes "Trip".
            String text = name.getText().toString().trim();
            if (text.isEmpty())
            {
                // Returning here leaves the dialog open so the name can be corrected.
                name.setError(activity.getString(R.string.create_album_name_missing));
                return;
            }
            new AlbumEditor(activity, screen).createAlbum(text, mediaFiles, listener);
            // The dialog closes as soon as creation is started, and the outcome reaches only the
            // listener.
            dismiss();
        });
        // The view event is sent each time onCreate runs.
        Analytics.trackView(activity, view, screen);
    }
}
