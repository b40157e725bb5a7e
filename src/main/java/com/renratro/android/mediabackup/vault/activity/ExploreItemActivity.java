package com.renratro.android.mediabackup.vault.activity;

import android.os.Bundle;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.obfuscated.MediaSelectionFragment;

import java.util.ArrayList;

/**
 * One Explore entry (a device folder, or a group of a server tag): its files in a grid whose items
 * can be selected. The entry comes in through setExploreItem; without one the screen closes.
 */
public class ExploreItemActivity extends AbstractMediaFragmentActivity
{
	private static ExploreItem exploreItem;

	public static void setExploreItem(ExploreItem item)
	{
		exploreItem = item;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (exploreItem == null)
			finish();
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.activity_explore_item;
	}

	/** The base class puts the content fragment into this container. */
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
		return exploreItem == null ? "" : exploreItem.displayName;
	}

	@Override
	public MediaSelectionFragment createContentFragment()
	{
		return MediaSelectionFragment.newInstance(exploreItem == null ? new ArrayList<MediaFile>() : new ArrayList<>(exploreItem.getMediaFiles()));
	}
}
