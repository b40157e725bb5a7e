package com.renratro.android.mediabackup.vault.activity;

import android.content.Intent;
import android.os.Bundle;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.model.FreePhotoPrint;
import com.renratro.android.obfuscated.Analytics;
import com.renratro.android.obfuscated.MediaFileQuery;
import com.renratro.android.obfuscated.MediaSelectionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a free photo print begins: the device's photos in a grid, titled by the offer it was started
 * for. "Done" hands the selected files back as the result (EXTRA_MEDIA_FILES); without an offer the
 * screen closes.
 */
public class PhotoSelectionActivity extends AbstractMediaFragmentActivity
{
	private FreePhotoPrint print;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		print = (FreePhotoPrint) getIntent().getSerializableExtra("com.renratro.android.mediabackup.vault.activity.extra.FreePhotoPrint");
		super.onCreate(savedInstanceState);
		if (print == null)
		{
			finish();
			return;
		}
		Analytics.trackScreen(this, UIEventScreen.PhotoSelection);
		multiSelectView.setOnCloseListener(() -> {
			@SuppressWarnings("unchecked")
			ArrayList<MediaFile> selected = new ArrayList<>((List<MediaFile>) contentFragment.getAdapter().getSelectedItems());
			setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(AlbumSelectionActivity.EXTRA_MEDIA_FILES, selected));
			finish();
		});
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
		return print == null ? "" : print.fullScreenTitle;
	}

	/** The device's photos in the app's media store, newest first. */
	@Override
	public MediaSelectionFragment createContentFragment()
	{
		return MediaSelectionFragment.newInstance(new ArrayList<>(MediaFileQuery.getInstance(this)
				.query("MediaStoreId != 0 AND MimeType LIKE ?", new String[] {"image/%"}, "DateModified DESC", false)));
	}
}
