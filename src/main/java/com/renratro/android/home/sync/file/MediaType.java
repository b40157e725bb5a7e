package com.renratro.android.home.sync.file;

import java.util.ArrayList;
import java.util.List;

/** The kinds of media the app backs up; the main type is the MIME type's first part. */
public enum MediaType
{
	Photo("image"),
	Video("video");

	private final String mainType;

	MediaType(String mainType)
	{
		this.mainType = mainType;
	}

	public String getMainType()
	{
		return mainType;
	}

	public static List<MediaType> generate(boolean photos, boolean videos)
	{
		ArrayList<MediaType> types = new ArrayList<>(2);
		if (photos)
			types.add(Photo);
		if (videos)
			types.add(Video);
		return types;
	}
}
