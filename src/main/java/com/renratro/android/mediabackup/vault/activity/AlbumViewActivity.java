package com.renratro.android.mediabackup.vault.activity;

import android.os.Bundle;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.obfuscated.MediaFileUtils;
import com.renratro.android.obfuscated.MediaSelectionFragment;

import java.util.ArrayList;

/**
 * One album: its name and its files in a grid, newest first. The album comes in through setAlbum;
 * without one the screen closes.
 */
public class AlbumViewActivity extends AbstractMediaFragmentActivity
{
	private static Album album;

	public static void setAlbum(Album selected)
	{
		album = selected;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (album == null)
			finish();
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.activity_explore_item;
	}

	/** The base class puts the content fragment into this container (the Explore item layout). */
	@Override
	public int getContentContainerId()
	{
		return R.id.activity_explore_item_content;
	}

	@Override
	public int getMultiSelectViewId()
	{
		return R.id.activity_explore_item_multi_select;
	}

	@Override
	public String getTitleText()
	{
		return album == null ? "" : album.name;
	}

	@Override
	public MediaSelectionFragment createContentFragment()
	{
		ArrayList<MediaFile> files = album == null ? new ArrayList<>() : new ArrayList<>(album.getMediaFiles());
		MediaFileUtils.sort(files);
		return MediaSelectionFragment.newInstance(files);
	}
}
