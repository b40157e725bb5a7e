package com.renratro.android.obfuscated;

/** A row that stands for the rows after it up to the next group; selecting it selects them all. */
public abstract class GroupItem extends AdapterItem
{
}
