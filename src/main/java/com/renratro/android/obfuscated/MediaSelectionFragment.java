package com.renratro.android.obfuscated;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Content fragment of a media screen: a grid of the files given to newInstance, whose items can be
 * selected (long press, or the host's "Select"). The host reaches the adapter once it is ready.
 */
public class MediaSelectionFragment extends Fragment
{
    private static final String ARG_FILES = "com.renratro.android.mediabackup.vault.fragment.extra.MediaFiles";

    private MediaSelectionAdapter adapter;
    private final List<Runnable> whenReady = new ArrayList<>();

    public static MediaSelectionFragment newInstance(ArrayList<MediaFile> files)
    {
        MediaSelectionFragment fragment = new MediaSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_FILES, files);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        List<MediaFile> files = getArguments() == null ? null : getArguments().getParcelableArrayList(ARG_FILES);
        adapter = new MediaSelectionAdapter(files == null ? new ArrayList<>() : files);
        for (Runnable runnable : whenReady)
            runnable.run();
        whenReady.clear();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_selection_tracker, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.selection_tracker_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.explore_item_columns)));
        recyclerView.setAdapter(adapter);
        return view;
    }

    /** The adapter, or null before the fragment is created. */
    public SelectableMediaAdapter getAdapter()
    {
        return adapter;
    }

    /** Runs the task once the adapter exists: at once if it already does. */
    public void runWhenReady(Runnable task)
    {
        if (adapter != null)
            task.run();
        else
            whenReady.add(task);
    }

    /** Back leaves select mode first; returns whether it was consumed. */
    public boolean handleBackPressed()
    {
        if (adapter != null && adapter.isSelectMode())
        {
            adapter.exitSelectMode();
            return true;
        }
        return false;
    }
}
