/*
 * Shows the subgroups of one explore category, set through the static setSelectedItem before the
 * activity starts, and finishes at once if none was set. A real item with subgroups is shown in a
 * grid by default, or in a list via the radio switch, and an analytics screen event with the
 * chosen view is logged at first display and on each switch. Two local broadcast receivers keep
 * selectedItem.groups and the visible adapter in step with sync deletions, sync updates and
 * explore tag removals, closing the screen once no groups are left. Placeholder or empty items
 * show an education panel chosen by tag name instead. Adapters are released and receivers
 * unregistered in onDestroy.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.obfuscated.ExploreGroupGridAdapter;
import com.renratro.android.obfuscated.ExploreListAdapter;
import com.renratro.android.obfuscated.NetworkStatusNotifier;
import com.renratro.android.obfuscated.Analytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ExploreGroupActivity extends AppCompatActivity
{
	private RadioGroup viewSwitch;
	private RecyclerView recyclerView;
	private BroadcastReceiver tagRemovedReceiver;
	private SyncReceiver syncReceiver;
	private ExploreListAdapter listAdapter;
	private ExploreGroupGridAdapter gridAdapter;
	/**
	 * Static and shared by every instance; the receivers edit its groups list in place, so the
	 * object held by the caller changes too.
	 */
	private static ExploreItem selectedItem;

	public static void setSelectedItem(ExploreItem item)
	{
		selectedItem = item;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(com.renratro.android.mediabackup.vault.sprint.R.layout.activity_explore_group);
		// Finishing here leaves the adapters and receivers null, which onDestroy checks for.
		if (selectedItem == null)
		{
			finish();
			return;
		}

		// Initialize views
		viewSwitch = findViewById(R.id.activity_explore_group_switch);
		recyclerView = findViewById(R.id.activity_explore_group_main_recycler_view);
		View emptyView = findViewById(R.id.activity_explore_group_empty_view);
		View mainView = findViewById(R.id.activity_explore_group_main);
		ImageButton backBtn = findViewById(com.renratro.android.mediabackup.vault.sprint.R.id.toolbar_back_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(v -> finish());
		findViewById(com.renratro.android.mediabackup.vault.sprint.R.id.activity_main_multiselect_cancel_button).setVisibility(View.GONE);
		((TextView) findViewById(com.renratro.android.mediabackup.vault.sprint.R.id.activity_main_toolbar_title)).setText(selectedItem.displayName);

		Animation animation = AnimationUtils.loadAnimation(this, com.renratro.android.mediabackup.vault.sprint.R.anim.tab_fragment_fade_in);
		// The list adapter is created on first use and reused afterwards. Both adapters are
		// refreshed before being attached, and the fade-in animation replays on every switch.
		viewSwitch.setOnCheckedChangeListener((group, checkedId) -> {
			recyclerView.startAnimation(animation);
			if (checkedId == R.id.activity_explore_group_switch_list)
			{
				if (listAdapter == null)
					listAdapter = new ExploreListAdapter(this, recyclerView, selectedItem);
				listAdapter.refresh();
				recyclerView.setAdapter(listAdapter);
			}
			else
			{
				gridAdapter.refresh();
				recyclerView.setAdapter(gridAdapter);
			}

			logExploreSelection();
		});

		// Only a non-placeholder item with at least one subgroup gets the grid, the adapters and
		// the receivers.
		if (!selectedItem.isPlaceHolder && selectedItem.groups != null && !selectedItem.groups.isEmpty())
		{
			emptyView.setVisibility(View.GONE);
			mainView.setVisibility(View.VISIBLE);
			gridAdapter = new ExploreGroupGridAdapter(this, recyclerView, selectedItem);
			gridAdapter.refresh();
			recyclerView.setAdapter(gridAdapter);
			logExploreSelection();

			// register sync receiver
			syncReceiver = new SyncReceiver();
			IntentFilter syncIntentFilter = new IntentFilter("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
			syncIntentFilter.addAction("com.renratro.android.home.intent.sync.action.SyncItemDeleted");
			LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, syncIntentFilter);

			// register tag removed receiver
			tagRemovedReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					String exploreTag = intent.getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.ExploreTag");

					if (exploreTag == null)
					{
						return;
					}

					// Removes only the first group whose tag matches and then stops, so the
					// notified index is the one just removed; a missing extra is ignored.
					for (int i = 0, items = selectedItem.groups.size(); i < items; i++)
					{
						ExploreItem listItem = selectedItem.groups.get(i);
						if (listItem.tagName.equals(exploreTag))
						{
							selectedItem.groups.remove(i);
							if (recyclerView.getAdapter() != null)
							{
								recyclerView.getAdapter().notifyItemRemoved(i);
							}
							break;
						}
					}
					// Closes the screen whenever the groups list is empty after the removal pass.
					if (selectedItem.groups.isEmpty())
					{
						ExploreGroupActivity.this.finish();
					}
				}
			};
			LocalBroadcastManager.getInstance(this).registerReceiver(tagRemovedReceiver, new IntentFilter("com.renratro.android.mediabackup.vault.activity.action.ExploreItemRemoved"));
		}
		else
		{
			emptyView.setVisibility(View.VISIBLE);
			mainView.setVisibility(View.GONE);

			ImageView imageView = findViewById(R.id.activity_explore_group_header_empty_image);
			TextView titleView = findViewById(R.id.activity_explore_group_header_empty_title);
			TextView messageView = findViewById(R.id.activity_explore_group_header_empty_message);

			// The tag is compared with four string resources; any other tag keeps the layout's
			// default empty view and tracks no screen.
			if (getString(R.string.explore_tag_location).equals(selectedItem.tagName))
			{
				imageView.setImageResource(com.renratro.android.mediabackup.vault.sprint.R.drawable.ic_explore_locations);
				titleView.setText(R.string.explore_item_location_title);
				messageView.setText(R.string.explore_item_location_message);
				Analytics.trackScreen(this, UIEventScreen.ExplorePlacesEducation);
			}
			else if (getString(R.string.explore_tag_holiday).equals(selectedItem.tagName))
			{
				imageView.setImageResource(com.renratro.android.mediabackup.vault.sprint.R.drawable.ic_explore_holidays);
				titleView.setText(R.string.explore_item_holiday_title);
				messageView.setText(R.string.explore_item_holiday_message);
				Analytics.trackScreen(this, UIEventScreen.ExploreHolidaysEducation);
			}
			else if (getString(R.string.explore_tag_videos).equals(selectedItem.tagName))
			{
				imageView.setImageResource(com.renratro.android.mediabackup.vault.sprint.R.drawable.ic_explore_videos);
				titleView.setText(R.string.explore_item_video_title);
				messageView.setText(R.string.explore_item_video_message);
				Analytics.trackScreen(this, UIEventScreen.ExploreVideoEducation);
			}
			else if (getString(R.string.explore_tag_selfies).equals(selectedItem.tagName))
			{
				imageView.setImageResource(com.renratro.android.mediabackup.vault.sprint.R.drawable.ic_explore_selfies);
				titleView.setText(R.string.explore_item_selfie_title);
				messageView.setText(R.string.explore_item_selfie_message);
				Analytics.trackScreen(this, UIEventScreen.ExploreSelfieEducation);
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Checked on every start, so the screen also closes when it returns to the foreground
		// after the notifier asks screens to close.
		if (NetworkStatusNotifier.getInstance().shouldCloseScreens())
		{
			finish();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (gridAdapter != null)
		{
			gridAdapter.release();
		}
		if (listAdapter != null)
		{
			listAdapter.release();
		}
		// Receivers are registered only in the non-empty branch, so null means there is nothing to
		// unregister.
		if (syncReceiver != null)
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
		}
		if (tagRemovedReceiver != null)
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(tagRemovedReceiver);
		}
	}

	private void logExploreSelection()
	{
		// Builds two properties. The first is source, which is ExploreGridView only when the grid
		// button is checked; no checked button gives -1 and thus ExploreListView. The second is
		// advancedProperties, a JSON string such as
		// {"exploreCategory":["X"],"exploreSubCategory":["a","b"]} holding the category tag and
		// every subgroup tag in list order.
		HashMap<String, String> properties = new HashMap<>(2);
		JsonArray categoryTags = new JsonArray();
		categoryTags.add(selectedItem.tagName);
		JsonObject metadataObject = new JsonObject();
		metadataObject.add("exploreCategory", categoryTags);

		JsonArray subCategoryTags = new JsonArray();
		for (ExploreItem exploreItem : selectedItem.groups)
		{
			subCategoryTags.add(exploreItem.tagName);
		}
		properties.put("source", viewSwitch.getCheckedRadioButtonId() == R.id.activity_explore_group_switch_grid ?
				"ExploreGridView" : "ExploreListView");
		metadataObject.add("exploreSubCategory", subCategoryTags);
		properties.put("advancedProperties", metadataObject.toString());
		Analytics.trackScreenWithProperties(this, UIEventScreen.ExploreSubCategory, properties);
	}

	// Receiver for Sync events
	class SyncReceiver extends BroadcastReceiver
	{
		@Override
		@SuppressLint ("StaticFieldLeak")
		public void onReceive(Context context, Intent intent)
		{
			List<MediaFile> mediaFiles;
			try
			{
				// The boolean list extra selects between a parcelable list and a single parcelable
				// under the same item key. The single item is wrapped in a one-element list so
				// both actions share the loops below.
				if (intent.getBooleanExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", false))
				{
					mediaFiles = intent.getParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
				}
				else
				{
					mediaFiles = new ArrayList<>(1);
					MediaFile mediaFile = intent.getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
					mediaFiles.add(mediaFile);
				}
			}
			catch (ClassCastException e)
			{
				// An extra of the wrong type is treated like a missing one, and the broadcast is
				// ignored.
				mediaFiles = null;
			}

			if (mediaFiles == null || mediaFiles.isEmpty())
			{
				return;
			}

			if ("com.renratro.android.home.intent.sync.action.SyncItemDeleted".equals(intent.getAction()))
			{
				// Each deleted file is stripped from every group that lists it. A group left with
				// no file ids is removed through the iterator and notified at i, which counts only
				// kept groups and so equals its current adapter position. Example: with groups A,
				// B, C and B emptied, A moves i to 1, B is removed at 1 with i unchanged, and C
				// then moves i to 2.
				for (MediaFile mediaFile : mediaFiles)
				{
					Iterator<ExploreItem> iterator = selectedItem.groups.iterator();
					int i = 0;
					while (iterator.hasNext())
					{
						ExploreItem listItem = iterator.next();
						if (listItem.fileIds.contains(mediaFile.fileId))
						{
							listItem.fileIds.remove(mediaFile.fileId);
							listItem.removeMediaFile(mediaFile.fileId);
						}

						if (!listItem.hasFileIds())
						{
							iterator.remove();
							if (recyclerView.getAdapter() != null)
							{
								recyclerView.getAdapter().notifyItemRemoved(i);
							}
							continue;
						}
						i++;
					}
				}
				// Checked once after all files are processed, closing the screen when every group
				// was emptied.
				if (selectedItem.groups.isEmpty())
				{
					ExploreGroupActivity.this.finish();
				}
			}
			else if ("com.renratro.android.home.intent.sync.action.SyncItemUpdated".equals(intent.getAction()))
			{
				// There is no break because one file can belong to several groups; each group
				// holding it gets the new media file and a change notification at its index.
				for (MediaFile mediaFile : mediaFiles)
				{
					for (int i = 0, items = selectedItem.groups.size(); i < items; i++)
					{
						ExploreItem listItem = selectedItem.groups.get(i);
						if (listItem.fileIds.contains(mediaFile.fileId))
						{
							listItem.setMediaFile(mediaFile.fileId, mediaFile);
							if (recyclerView.getAdapter() != null)
							{
								recyclerView.getAdapter().notifyItemChanged(i);
							}
						}
					}
				}
			}
		}
	}
}
