/*
 * Inflates two text tabs and keeps currentTab, which starts at DeviceFolders. showSelection marks
 * the current tab's view selected and the other unselected. A tap and a call to selectTab take the
 * same path, so the listener hears both, including a tap on the tab that is already selected.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renratro.android.mediabackup.vault.R;

/** The Explore tab's two tabs, Device Folders and Albums; a tap selects one and tells the listener. */
public class ExploreTabLayout extends LinearLayout
{
    public enum ExploreTab
    {
        DeviceFolders,
        Albums
    }

    public interface ExploreTabClickListener
    {
        void onTabClicked(ExploreTab tab);
    }

    private final TextView deviceFoldersTab;
    private final TextView albumsTab;
    /**
     * The constructor calls showSelection, so this default is shown as selected from the start.
     */
    private ExploreTab currentTab = ExploreTab.DeviceFolders;
    private ExploreTabClickListener listener;

    public ExploreTabLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_explore_tabs, this, true);
        deviceFoldersTab = findViewById(R.id.explore_tab_device_folders);
        albumsTab = findViewById(R.id.explore_tab_albums);
        deviceFoldersTab.setOnClickListener(v -> selectTab(ExploreTab.DeviceFolders));
        albumsTab.setOnClickListener(v -> selectTab(ExploreTab.Albums));
        showSelection();
    }

    public ExploreTab getCurrentExploreTab()
    {
        return currentTab;
    }

    public void setExploreTabClickListener(ExploreTabClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * A listener must not call selectTab back, because selectTab notifies it again and the two
     * would recurse without end.
     */
    public void selectTab(ExploreTab tab)
    {
        currentTab = tab;
        showSelection();
        // With no listener set, the selection changes without anyone being told.
        if (listener != null)
            listener.onTabClicked(tab);
    }

    private void showSelection()
    {
        deviceFoldersTab.setSelected(currentTab == ExploreTab.DeviceFolders);
        albumsTab.setSelected(currentTab == ExploreTab.Albums);
    }
}
