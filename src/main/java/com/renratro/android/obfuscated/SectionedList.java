package com.renratro.android.obfuscated;

/** A list split into dated sections, for a fast scroller or a floating header. */
public interface SectionedList
{
    String getSectionDate(int position);
}
