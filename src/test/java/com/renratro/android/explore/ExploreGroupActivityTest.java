/*
 * Tests ExploreGroupActivity, the screen a tag with groups opens: its grid and list layouts, the
 * education shown for an empty category, and the removal of files that a sync broadcast reports as
 * deleted. The file, group and tag builders make in-memory ExploreItem trees and are public static
 * for ExploreItemActivityTest. Each test opens a tag through AppHelper.openExploreItem and builds
 * the activity from the intent it started, so the screen reads exactly what that call put into the
 * intent.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.ExploreGroupActivity;
import com.renratro.android.mediabackup.vault.activity.ExploreItemActivity;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.obfuscated.AppHelper;
import com.renratro.android.obfuscated.ExploreGroupGridAdapter;
import com.renratro.android.obfuscated.ExploreListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExploreGroupActivityTest
{
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<ActivityController<ExploreGroupActivity>> opened = new ArrayList<>();

    /** The screens' receivers share the static selected item, so each test closes its screens. */
    @After
    public void closeScreens()
    {
        // Steps through pause, stop and destroy in lifecycle order so each screen's receivers stop
        // before the next test.
        for (ActivityController<ExploreGroupActivity> controller : opened)
            controller.pause().stop().destroy();
    }

    public static MediaFile file(String fileId)
    {
        // A minimal JPEG MediaFile named after its id, enough for the adapters and for matching in
        // delete broadcasts.
        MediaFile file = new MediaFile();
        file.fileId = fileId;
        file.fileName = fileId + ".jpg";
        file.mimeType = "image/jpeg";
        return file;
    }

    public static ExploreItem group(String name, String... fileIds)
    {
        // Keeps fileIds and files in step, with one entry of each per id, so the file count and
        // the files shown agree.
        ExploreItem group = new ExploreItem(name, name);
        for (String fileId : fileIds)
        {
            group.fileIds.add(fileId);
            group.files.add(file(fileId));
        }
        return group;
    }

    public static ExploreItem tag(String name, ExploreItem... groups)
    {
        ExploreItem tag = new ExploreItem(name, name);
        // Arrays.asList has a fixed size, so the groups are copied into an ArrayList that the
        // screen can remove groups from.
        tag.groups = new ArrayList<>(Arrays.asList(groups));
        // A tag with no groups is a placeholder, which is the form the empty-category test needs.
        tag.isPlaceHolder = groups.length == 0;
        return tag;
    }

    /** Opens the tag as the Explore tab does, and builds the screen from the intent it started. */
    private ActivityController<ExploreGroupActivity> open(ExploreItem tag)
    {
        // Robolectric records the started intent instead of launching it; getNextStartedActivity
        // takes it off that queue.
        AppHelper.openExploreItem(context, tag);
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(ExploreGroupActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ExploreGroupActivity> controller = Robolectric.buildActivity(ExploreGroupActivity.class, started).setup();
        // Lets work the screen posted during setup run before the test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        opened.add(controller);
        return controller;
    }

    @Test
    public void groupTagOpensGridThatSwitchesToListAndOpensAGroup()
    {
        ExploreGroupActivity activity = open(tag("Places", group("London", "f1"), group("Paris", "f2", "f3"))).get();
        // The screen has no action bar; its title is the custom toolbar TextView checked next.
        assertNull(activity.getSupportActionBar());
        RecyclerView recycler = activity.findViewById(R.id.activity_explore_group_main_recycler_view);
        assertEquals("Places", ((TextView) activity.findViewById(R.id.activity_main_toolbar_title)).getText().toString());
        assertTrue(recycler.getAdapter() instanceof ExploreGroupGridAdapter);
        assertEquals(2, recycler.getAdapter().getItemCount());

        activity.findViewById(R.id.activity_explore_group_switch_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recycler.getAdapter() instanceof ExploreListAdapter);
        // A 480 by 800 layout binds the rows, so getChildAt(1) is the second group, Paris, whose
        // two files give "2 items".
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        View paris = recycler.getChildAt(1);
        assertEquals("Paris", ((TextView) paris.findViewById(R.id.explore_grid_item_title)).getText().toString());
        assertEquals("2 items", ((TextView) paris.findViewById(R.id.explore_grid_item_count)).getText().toString());

        // Tapping a group row opens ExploreItemActivity for that group.
        paris.performClick();
        assertEquals(ExploreItemActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.activity_explore_group_switch_grid).performClick();
        // The negative check makes sure the list adapter is gone, not only that the current
        // adapter passes as a grid adapter.
        assertTrue(recycler.getAdapter() instanceof ExploreGroupGridAdapter && !(recycler.getAdapter() instanceof ExploreListAdapter));
    }

    @Test
    public void emptyCategoriesShowTheirEducation()
    {
        // Each pair holds a tag-name string and the empty title expected for it; the tag is built
        // from that name alone with no groups, so the screen chooses its education by the tag's
        // name.
        int[][] cases = {
                {R.string.explore_tag_location, R.string.explore_item_location_title},
                {R.string.explore_tag_holiday, R.string.explore_item_holiday_title},
                {R.string.explore_tag_videos, R.string.explore_item_video_title},
                {R.string.explore_tag_selfies, R.string.explore_item_selfie_title}};
        for (int[] c : cases)
        {
            ExploreGroupActivity activity = open(tag(context.getString(c[0]))).get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_explore_group_empty_view).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.activity_explore_group_main).getVisibility());
            assertEquals(context.getString(c[1]),
                    ((TextView) activity.findViewById(R.id.activity_explore_group_header_empty_title)).getText().toString());
        }
    }

    @Test
    public void deletedFilesLeaveTheirGroupsAndEmptiedGroupsGo()
    {
        // f3 is in two groups: deleting it empties both in one pass.
        ExploreGroupActivity activity = open(tag("Holidays", group("Easter", "f1", "f2"), group("May Day", "f3"), group("Spring", "f3"))).get();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.activity_explore_group_main_recycler_view)).getAdapter();
        List<Integer> removed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount)
            {
                // Records only where each removal starts, in the order the adapter reports them.
                removed.add(positionStart);
            }
        });

        // f1 leaves Easter, which still holds f2. f3 empties May Day at position 1, which is
        // removed, and Spring then moves up to position 1 and is emptied too, so removals start at
        // 1 and 1 and one group is left.
        delete(file("f3"), file("f1"));
        assertEquals(Arrays.asList(1, 1), removed);
        assertEquals(1, adapter.getItemCount());
        assertTrue(!activity.isFinishing());

        // f2 was Easter's last file, so the last group goes and the screen finishes.
        delete(file("f2"));
        assertTrue(activity.isFinishing());
    }

    private void delete(MediaFile... files)
    {
        // The boolean extra marks the payload as a list, and the files travel as a parcelable
        // list; sendBroadcastSync applies the removals before delete returns.
        Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemDeleted");
        intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", true);
        intent.putParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", new ArrayList<>(Arrays.asList(files)));
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }
}
