/*
 * Opens a three-file group through AppHelper.openExploreItem and checks that ExploreItemActivity,
 * built from the intent that call started, shows the files in a grid under the group's name in the
 * custom toolbar. It then walks select mode: the right toolbar text enters it and turns into the
 * cancel label, tapping two tiles shows their count, and back leaves select mode, restores the
 * label and keeps the screen open.
 */
package com.renratro.android.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.ExploreItemActivity;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.obfuscated.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExploreItemActivityTest
{
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void singleItemShowsItsFilesAndSelectMode()
    {
        // A group, rather than a tag with groups, makes openExploreItem start ExploreItemActivity.
        AppHelper.openExploreItem(context, ExploreGroupActivityTest.group("Paris", "f1", "f2", "f3"));
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(ExploreItemActivity.class.getName(), started.getComponent().getClassName());
        ExploreItemActivity activity = Robolectric.buildActivity(ExploreItemActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(activity.getSupportActionBar());
        RecyclerView grid = activity.findViewById(R.id.selection_tracker_recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Paris", ((TextView) activity.findViewById(R.id.activity_main_toolbar_title)).getText().toString());
        TextView select = activity.findViewById(R.id.activity_main_toolbar_title_right);
        assertEquals(View.VISIBLE, select.getVisibility());

        select.performClick();
        View bar = activity.findViewById(R.id.activity_explore_item_multi_select);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(context.getString(R.string.sync_dialog_button_cancel_text), select.getText().toString());

        // A 480 by 800 layout binds the tiles so they can be clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // Selecting positions 0 and 2, leaving 1 out, gives "2 selected".
        grid.getChildAt(0).performClick();
        grid.getChildAt(2).performClick();
        assertEquals("2 selected", ((TextView) bar.findViewById(R.id.multi_select_count)).getText().toString());

        // In select mode, back only leaves select mode: the bar hides, the label returns to the
        // select text and the activity keeps running.
        activity.onBackPressed();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(context.getString(R.string.media_thumbnail_select), select.getText().toString());
        assertTrue(!activity.isFinishing());
    }
}
