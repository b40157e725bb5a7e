package com.renratro.android.mediabackup.vault.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.obfuscated.AlbumListAdapter;

import java.util.ArrayList;

/**
 * Add-to-album mode: the albums (and the create tile) for the files given in EXTRA_MEDIA_FILES. Tapping an album
 * adds the files to it and closes the screen; a new album is created with the files.
 */
public class AlbumSelectionActivity extends AppCompatActivity
{
	public static final String EXTRA_MEDIA_FILES = "com.renratro.android.home.intent.sync.extra.ParcelableSyncItem";

	private AlbumListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_selection);
		setTitle(R.string.album_selection_title);
		ArrayList<MediaFile> files = getIntent().getParcelableArrayListExtra(EXTRA_MEDIA_FILES);
		RecyclerView recyclerView = findViewById(R.id.album_selection_recycler_view);
		adapter = new AlbumListAdapter(this, UIEventScreen.AddFilesToAlbum, recyclerView, true, files == null ? new ArrayList<>() : files);
		recyclerView.setAdapter(adapter);
		adapter.refreshContent();
		AlbumListAdapter.addListener(adapter);
		adapter.loadAlbums();
	}

	public void onAlbumSelected(Album album)
	{
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		AlbumListAdapter.removeListener(adapter);
		adapter.release();
		super.onDestroy();
	}
}
