package com.renratro.android.obfuscated;

/** A row kept at the top of a MediaGridAdapter, ahead of the data rows. */
public abstract class HeaderItem extends AdapterItem
{
}
