package com.renratro.android.mediabackup.vault.model;

import android.os.SystemClock;
import android.view.View;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An Explore entry: a category (a server tag such as "Places", or the device root) whose groups
 * are its entries, or a single entry whose fileIds name its files. fileIds hold server fileIds, or
 * local ids as strings for files known only on the device; files holds the files it knows of.
 * A placeholder stands for a category that has nothing yet.
 */
public class ExploreItem
{
	private static final long CLICK_INTERVAL_MS = 600;

	public String tagName;
	public String displayName;
	public boolean isPlaceHolder;
	public List<ExploreItem> groups;
	public List<String> fileIds = new ArrayList<>();
	public List<MediaFile> files = new ArrayList<>();

	public ExploreItem()
	{
	}

	public ExploreItem(String tagName, String displayName)
	{
		this.tagName = tagName;
		this.displayName = displayName;
	}

	public boolean hasSubItems()
	{
		return groups != null && !groups.isEmpty();
	}

	public boolean hasFileIds()
	{
		return fileIds != null && !fileIds.isEmpty();
	}

	/** The known files, newest first. */
	public List<MediaFile> getMediaFiles()
	{
		List<MediaFile> list = files == null ? new ArrayList<>() : new ArrayList<>(files);
		list.sort((a, b) -> Long.compare(b.fileCreationDate, a.fileCreationDate));
		return list;
	}

	/** The number of files: of the item itself, or of all its groups. */
	public int getFileCount()
	{
		if (!hasSubItems())
			return fileIds == null ? 0 : fileIds.size();
		int count = 0;
		for (ExploreItem group : groups)
			count += group.getFileCount();
		return count;
	}

	/** The cover: the newest known file of the item or of its first group that has one. */
	public MediaFile getCover()
	{
		List<MediaFile> list = getMediaFiles();
		if (!list.isEmpty())
			return list.get(0);
		if (hasSubItems())
		{
			for (ExploreItem group : groups)
			{
				MediaFile cover = group.getCover();
				if (cover != null)
					return cover;
			}
		}
		return null;
	}

	public void removeMediaFile(String fileId)
	{
		if (files == null)
			return;
		Iterator<MediaFile> iterator = files.iterator();
		while (iterator.hasNext())
		{
			if (matches(iterator.next(), fileId))
				iterator.remove();
		}
	}

	public void setMediaFile(String fileId, MediaFile mediaFile)
	{
		if (files == null)
			files = new ArrayList<>();
		for (int i = 0; i < files.size(); i++)
		{
			if (matches(files.get(i), fileId))
			{
				files.set(i, mediaFile);
				return;
			}
		}
		files.add(mediaFile);
	}

	private static boolean matches(MediaFile file, String key)
	{
		return key != null && (key.equals(file.fileId) || key.equals(String.valueOf(file.id)));
	}

	/** A click listener that ignores a second tap that comes within a short interval. */
	public static void setDelayedOnclickListener(View view, Runnable action)
	{
		view.setOnClickListener(new View.OnClickListener()
		{
			private long lastClick = -CLICK_INTERVAL_MS;

			@Override
			public void onClick(View v)
			{
				long now = SystemClock.elapsedRealtime();
				if (now - lastClick < CLICK_INTERVAL_MS)
					return;
				lastClick = now;
				action.run();
			}
		});
	}
}
