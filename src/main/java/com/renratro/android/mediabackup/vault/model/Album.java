package com.renratro.android.mediabackup.vault.model;

/** A user's album of backed-up files (the albums feature adds its contents and operations). */
public class Album
{
	public long id;
	public String name;
}
