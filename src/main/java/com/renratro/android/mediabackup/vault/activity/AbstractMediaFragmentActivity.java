/*
 * Provides the shared toolbar and multi-select handling for screens that show a media list inside
 * a fragment. Subclasses supply the layout, the container id, an optional multi-select view id,
 * the title and the fragment. onCreate looks up the toolbar views, wires the click listeners,
 * reads two feature flags and adds the fragment. The fragment's adapter reports selection changes
 * back through the listener callbacks below, which switch the right-hand toolbar title between its
 * select and cancel text, show or hide the multi-select view, and close the screen when the list
 * ends up empty. Most handlers reach the adapter through contentFragment, so they rely on onCreate
 * having run first.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ui.views.MultiSelectView;
import com.renratro.android.obfuscated.DataChangeListener;
import com.renratro.android.obfuscated.FeatureFlags;
import com.renratro.android.obfuscated.MediaSelectionFragment;
import com.renratro.android.obfuscated.ZoomModeChangeListener;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Base activity for media list screens
 * - supports multiselect UI
 * - hosts the content fragment
 */

public abstract class AbstractMediaFragmentActivity extends AppCompatActivity implements DataChangeListener, ZoomModeChangeListener
{
	public Toolbar toolbar;
	public TextView rightTitleView;
	public TextView titleView;
	public MultiSelectView multiSelectView;
	/**
	 * Scroll flags read from the layout in onCreate; updateToolbar writes them back, which undoes
	 * the ENTER_ALWAYS flag that showCancelMode sets.
	 */
	public int scrollFlags;
	public ImageButton backButton;
	/**
	 * Read from a boolean resource in onCreate; updateToolbar and updateSelectionCount show the
	 * right title only while this is true.
	 */
	public boolean multiSelectEnabled;
	/**
	 * updateRightTitleVisibility changes the right title only when this is true; otherwise it
	 * returns at once.
	 */
	public boolean multiSelectRestricted;
	public MediaSelectionFragment contentFragment;

	@LayoutRes
	public abstract int getLayoutResId();

	@IdRes
	public abstract int getContentContainerId();

	/**
	 * A value of zero or less means the layout has no multi-select view, so multiSelectView stays
	 * null; every later use checks for that.
	 */
	@IdRes
	public abstract int getMultiSelectViewId();

	public abstract String getTitleText();

	public abstract MediaSelectionFragment createContentFragment();

	/**
	 * Puts the toolbar back in its normal state: saved scroll flags, the subclass title and the
	 * select label on the right. The right title is visible only when multi-select is enabled and
	 * the adapter exists and has at least one item. For example, with the flag on but an empty
	 * list, the title is GONE.
	 */
	public void updateToolbar()
	{
		AppBarLayout.LayoutParams barParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
		barParams.setScrollFlags(scrollFlags);
		titleView.setText(getTitleText());
		rightTitleView.setText(R.string.media_thumbnail_select);
		rightTitleView.setVisibility(multiSelectEnabled && contentFragment.getAdapter() != null && contentFragment.getAdapter().getItemCount() > 0 ?
				View.VISIBLE : View.GONE);
		backButton.setVisibility(View.VISIBLE);
		// The title's toolbar layout params are changed in place so that the title sits at the
		// start edge.
		Toolbar.LayoutParams titleLayoutParam = (Toolbar.LayoutParams) titleView.getLayoutParams();
		titleLayoutParam.gravity = Gravity.START;
	}

	/**
	 * Switches the toolbar into select-mode form: the bar re-enters on any scroll and the right
	 * title reads cancel. updateToolbar reverses both changes.
	 */
	public final void showCancelMode()
	{
		AppBarLayout.LayoutParams barParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
		barParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
		rightTitleView.setText(R.string.sync_dialog_button_cancel_text);
	}

	@Override
	public void onBackPressed()
	{
		// The fragment handles back first. The activity finishes only when the fragment returns
		// false.
		if(contentFragment.handleBackPressed()) {
			return;
		}
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// After a configuration change, the right title is hidden if the adapter reports that
		// selection is unavailable; this branch never makes it visible again.
		if(!contentFragment.getAdapter().isSelectionAvailable()) {
			rightTitleView.setVisibility(View.GONE);
		}
	}

	@Override
	@SuppressLint("ResourceType")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout must contain every toolbar, button and icon id looked up below, because their
		// results are used without null checks.
		setContentView(getLayoutResId());

		toolbar = findViewById(com.renratro.android.mediabackup.vault.sprint.R.id.activity_main_toolbar);
		titleView = findViewById(com.renratro.android.mediabackup.vault.sprint.R.id.activity_main_toolbar_title);
		rightTitleView = findViewById(com.renratro.android.mediabackup.vault.sprint.R.id.activity_main_toolbar_title_right);

		if(getMultiSelectViewId() > 0)
			multiSelectView = findViewById(getMultiSelectViewId());

		backButton = findViewById(com.renratro.android.mediabackup.vault.sprint.R.id.toolbar_back_button);
		// The fragment is created before it is attached, so the listeners below can capture it.
		contentFragment = createContentFragment();
		findViewById(com.renratro.android.mediabackup.vault.sprint.R.id.activity_main_multiselect_cancel_button).setVisibility(View.GONE);
		findViewById(com.renratro.android.mediabackup.vault.sprint.R.id.upload_progress_icon).setVisibility(View.GONE);


		// store the scroll flags so they can be restored after
		// the multi-select mode changes them
		scrollFlags = ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).getScrollFlags();

		// Tapping the right title toggles the adapter between select mode and normal mode.
		rightTitleView.setOnClickListener((view) -> {
			if (contentFragment.getAdapter().isSelectMode())
				contentFragment.getAdapter().exitSelectMode();
			else
				contentFragment.getAdapter().enterSelectMode();
		});

		backButton.setOnClickListener((view) -> {
			onBackPressed();
		});

		findViewById(com.renratro.android.mediabackup.vault.sprint.R.id.activity_main_multiselect_cancel_button).setOnClickListener((view) -> {
			contentFragment.getAdapter().exitSelectMode();
		});

		if(multiSelectView != null)
			multiSelectView.setOnCloseListener(() -> {
				contentFragment.getAdapter().exitSelectMode();
			});

		// The right title gets top padding equal to the gap between the two title sizes, so its
		// smaller text lines up lower. For example, a 20px title and a 14px right title give 6px
		// of padding.
		int titleSizeDiff = getResources().getDimensionPixelSize(com.renratro.android.mediabackup.vault.sprint.R.dimen.tool_bar_title_size) -
				getResources().getDimensionPixelSize(com.renratro.android.mediabackup.vault.sprint.R.dimen.tool_bar_title_right_size);
		rightTitleView.setPadding(0,titleSizeDiff,0,0);

		multiSelectEnabled = FeatureFlags.isEnabled(this,com.renratro.android.mediabackup.vault.sprint.R.bool.feature_multi_select);
		multiSelectRestricted = FeatureFlags.isEnabled(this, com.renratro.android.mediabackup.vault.sprint.R.bool.feature_multi_select_restricted);

		// Attaching this activity as the adapter's listener is deferred through runWhenReady,
		// because the fragment and its adapter are not set up yet at this point.
		contentFragment.runWhenReady(() -> {
			contentFragment.getAdapter().setDataChangeListener(this);
		});

		// The fragment goes into the container whose id getContentContainerId returns. commit() is
		// asynchronous, so the adapter can still be null when updateToolbar runs next.
		getSupportFragmentManager().beginTransaction()
				.replace(getContentContainerId(), contentFragment, ExploreItemActivity.class.getName()).commit();

		updateToolbar();
	}

	@Override
	public void updateSelectionCount(int count)
	{
		// Any non-zero count shows the right title while multi-select is enabled; a count of zero
		// hides it.
		rightTitleView.setVisibility(count != 0 && multiSelectEnabled ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onSelectionCleared()
	{
		// The toolbar is reset first so that the select label and scroll flags come back; then the
		// multi-select view is cleared with a null selection and hidden.
		updateToolbar();
		// hide the multi-select view
		if(multiSelectView != null) {
			multiSelectView.updateSelection(AbstractMediaFragmentActivity.this, null);
			multiSelectView.setVisibility(View.GONE);
		}
		// no items left, so close the screen
		if(contentFragment != null && contentFragment.getAdapter() != null &&
				contentFragment.getAdapter().getItemCount() == 0) {
			finish();
		}
	}

	@Override
	public void updateRightTitleVisibility(int count)
	{
		if (!multiSelectRestricted) {
			return;
		}
		// Only when restricted mode is on does the adapter's selection availability decide the
		// right title's visibility.
		rightTitleView.setVisibility(contentFragment.getAdapter().isSelectionAvailable() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onSelectModeToggled(boolean on)
	{
		// The toolbar is put in cancel mode and the options menu is rebuilt so that it reflects
		// select mode.
		showCancelMode();
		supportInvalidateOptionsMenu();

		// display multiselect view
		if(multiSelectView != null) {
			multiSelectView.updateSelection(AbstractMediaFragmentActivity.this, null);
			multiSelectView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void refreshMultiSelectView(int menuId, int selectedCount)
	{
		if(multiSelectView != null) {
			// The view is refreshed from the adapter's current selected items rather than from the
			// passed count.
			multiSelectView.updateSelection(AbstractMediaFragmentActivity.this, contentFragment.getAdapter().getSelectedItems());
		}
	}
}
