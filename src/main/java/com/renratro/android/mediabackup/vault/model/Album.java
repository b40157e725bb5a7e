package com.renratro.android.mediabackup.vault.model;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A user's album of backed-up files. fileIds are the server's file ids; fileLocalIds are the local
 * ids of its files known on the device, and fileAddLocalIds those of files waiting for a server id
 * before they can join the album on the server. mediaFiles holds the files loaded for display.
 */
public class Album
{
	public enum Operation
	{
		Create,
		Update,
		Delete
	}

	public long id;
	public String name;
	public List<String> fileIds = new ArrayList<>();
	public List<Long> fileLocalIds = new ArrayList<>();
	public List<Long> fileAddLocalIds = new ArrayList<>();
	private transient List<MediaFile> mediaFiles;

	public List<MediaFile> getMediaFiles()
	{
		if (mediaFiles == null)
			mediaFiles = new ArrayList<>();
		return mediaFiles;
	}

	public void addMediaFile(MediaFile file)
	{
		getMediaFiles().add(file);
	}

	public void removeMediaFile(long localId)
	{
		Iterator<MediaFile> iterator = getMediaFiles().iterator();
		while (iterator.hasNext())
		{
			if (iterator.next().id == localId)
				iterator.remove();
		}
	}

	@Override
	public String toString()
	{
		return "Album[" + id + " " + name + ", " + fileIds.size() + " files]";
	}
}
