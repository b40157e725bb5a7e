package com.renratro.android.home.sync.file.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renratro.android.home.sync.file.MediaType;

import java.io.File;
import java.util.Objects;

/**
 * One photo or video: a file on the device (id, path), in the cloud (fileId) or both. Two copies
 * are equal when they have the same local id, or, when neither has one, the same fileId.
 */
public class MediaFile implements Parcelable
{
	public long id;
	public String fileId;
	public String path;
	public String fileName;
	public String mimeType;
	public String fileFingerPrint;
	public long fileSize;
	public long fileCreationDate;
	public long timeDuration;
	public boolean isMotionPhoto;
	public long microVideoOffset;
	public boolean livePhoto;
	public boolean trashed;
	public boolean pending;
	public boolean restricted;
	public boolean duplicate;

	public MediaFile()
	{
	}

	protected MediaFile(Parcel in)
	{
		id = in.readLong();
		fileId = in.readString();
		path = in.readString();
		fileName = in.readString();
		mimeType = in.readString();
		fileFingerPrint = in.readString();
		fileSize = in.readLong();
		fileCreationDate = in.readLong();
		timeDuration = in.readLong();
		microVideoOffset = in.readLong();
		boolean[] flags = new boolean[6];
		in.readBooleanArray(flags);
		isMotionPhoto = flags[0];
		livePhoto = flags[1];
		trashed = flags[2];
		pending = flags[3];
		restricted = flags[4];
		duplicate = flags[5];
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(id);
		dest.writeString(fileId);
		dest.writeString(path);
		dest.writeString(fileName);
		dest.writeString(mimeType);
		dest.writeString(fileFingerPrint);
		dest.writeLong(fileSize);
		dest.writeLong(fileCreationDate);
		dest.writeLong(timeDuration);
		dest.writeLong(microVideoOffset);
		dest.writeBooleanArray(new boolean[] {isMotionPhoto, livePhoto, trashed, pending, restricted, duplicate});
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>()
	{
		@Override
		public MediaFile createFromParcel(Parcel in)
		{
			return new MediaFile(in);
		}

		@Override
		public MediaFile[] newArray(int size)
		{
			return new MediaFile[size];
		}
	};

	/** The file has a local path that still exists. */
	public boolean isOnDevice()
	{
		return path != null && new File(path).exists();
	}

	public boolean isPhoto()
	{
		return mimeType != null && mimeType.startsWith(MediaType.Photo.getMainType() + "/");
	}

	public boolean isVideo()
	{
		return mimeType != null && mimeType.startsWith(MediaType.Video.getMainType() + "/");
	}

	public boolean isQuicktimeVideo()
	{
		return "video/quicktime".equals(mimeType);
	}

	/** A photo with a paired clip (a "live photo"). */
	public boolean isLivePhoto()
	{
		return livePhoto;
	}

	public boolean isDuplicate()
	{
		return duplicate;
	}

	public boolean isRestricted()
	{
		return restricted;
	}

	public boolean isTrashed()
	{
		return trashed;
	}

	/** Not yet backed up. */
	public boolean isPending()
	{
		return pending;
	}

	/** offset: the length of the embedded clip, counted back from the end of the file. */
	public void setAsMotionPhoto(long offset)
	{
		isMotionPhoto = true;
		microVideoOffset = offset;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof MediaFile))
			return false;
		MediaFile other = (MediaFile) o;
		if (id != 0 || other.id != 0)
			return id == other.id;
		return Objects.equals(fileId, other.fileId);
	}

	@Override
	public int hashCode()
	{
		return id != 0 ? Long.hashCode(id) : Objects.hashCode(fileId);
	}
}
