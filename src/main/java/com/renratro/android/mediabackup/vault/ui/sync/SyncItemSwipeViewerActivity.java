/*
 * Pages through a private copy of the handed-over files in a ViewPager2, one fragment per page,
 * and keeps currentPosition as the page on screen. selectPage only acts on a page that can be
 * found by its pager tag and already has a view. So selection is tried from two places: when the
 * pager settles on a page, and when the current page's view is created. Selecting marks that page
 * visible and every other live page hidden. onPageLoaded, called with a page index, sets the title
 * and records the last viewed file.
 */
package com.renratro.android.mediabackup.vault.ui.sync;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.SyncItemViewerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen viewer: swipes through the files the grid handed over (pendingMediaFiles), one
 * SyncItemViewerFragment a page, starting at the extra CurrentItem. The page on screen is told it is
 * selected once its view exists, which starts its full load (a cloud file is downloaded on Wi-Fi).
 */
public class SyncItemSwipeViewerActivity extends AppCompatActivity
{
    public static final String EXTRA_CURRENT_ITEM = "com.renratro.android.mediabackup.vault.activity.extra.CurrentItem";

    /** The files to page through, set by the caller right before it starts this screen. */
    public static List<MediaFile> pendingMediaFiles;

    private List<MediaFile> files = new ArrayList<>();
    private ViewPager2 pager;
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(pendingMediaFiles != null)
        {
            files = new ArrayList<>(pendingMediaFiles);
        }
        if(files.isEmpty())
        {
            finish();
            return;
        }
        setContentView(R.layout.activity_sync_item_swipe_viewer);
        // Clamps the extra into the list's range. With 5 files, 9 gives 4, -2 gives 0, and a
        // missing extra gives 0.
        currentPosition = Math.max(0, Math.min(files.size() - 1, getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0)));
        // The page-change callback is only registered after the first setCurrentItem, so the first
        // page's selection comes from here once its view exists. The false argument limits this to
        // fragments of this manager, not nested ones.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks()
        {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle state)
            {
                // Views made ahead of time for neighbouring pages are ignored; only the page at
                // currentPosition is selected.
                if(f instanceof SyncItemViewerFragment && f == findPage(currentPosition))
                {
                    // Posted so selectPage runs after view creation finishes. selectPage checks
                    // again that the position is still current, since a swipe may come first.
                    v.post(() -> selectPage(currentPosition));
                }
            }
        }, false);
        pager = findViewById(R.id.sync_item_swipe_viewer_pager);
        pager.setAdapter(new FragmentStateAdapter(this)
        {
            @NonNull
            @Override
            public Fragment createFragment(int position)
            {
                SyncItemViewerFragment page = SyncItemViewerFragment.newInstance(files.get(position));
                page.setPosition(position);
                return page;
            }

            @Override
            public int getItemCount()
            {
                return files.size();
            }
        });
        // Jumps without animation to the starting page.
        pager.setCurrentItem(currentPosition, false);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageSelected(int position)
            {
                // currentPosition is updated first, because selectPage returns early for any other
                // position.
                currentPosition = position;
                selectPage(position);
            }
        });
    }

    private SyncItemViewerFragment findPage(int position)
    {
        // FragmentStateAdapter tags each page fragment "f" plus its item id, which by default is
        // the position. This returns null for a page that is not added yet or has been dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + position);
        return fragment instanceof SyncItemViewerFragment ? (SyncItemViewerFragment) fragment : null;
    }

    private void selectPage(int position)
    {
        SyncItemViewerFragment page = findPage(position);
        // Skips a page that does not exist yet, has no view, or is no longer current.
        if(page == null || page.getView() == null || position != currentPosition)
        {
            return;
        }
        // Every live page is told whether it is the one on screen.
        for(Fragment fragment : getSupportFragmentManager().getFragments())
        {
            if(fragment instanceof SyncItemViewerFragment)
            {
                ((SyncItemViewerFragment) fragment).setVisible(fragment == page);
            }
        }
        page.setPosition(position);
        page.onPageSelected(position);
    }

    public int getCurrentPosition()
    {
        return currentPosition;
    }

    /** The page's picture is showing: its name goes in the title and it counts as the last one viewed. */
    public void onPageLoaded(int pageIndex)
    {
        // pageIndex must be a valid index into files. The video or image setting is picked by file
        // type, and a file with no server id leaves both unchanged.
        MediaFile file = files.get(pageIndex);
        setTitle(file.fileName);
        if(file.fileId != null)
        {
            (file.isVideo() ? UISetting.LastVideoViewedFileId : UISetting.LastImageViewedFileId).setValue(this, file.fileId);
        }
    }

    @Override
    public void onBackPressed()
    {
        // The current page gets the back press first. The screen closes as usual only when the
        // page is missing or declines it.
        SyncItemViewerFragment page = findPage(currentPosition);
        if(page == null || !page.handleBackPress())
        {
            super.onBackPressed();
        }
    }
}
