package com.renratro.android.obfuscated;

/** A row that closes a section; it belongs to the section that follows it. */
public abstract class FooterItem extends AdapterItem
{
}
