/*
 * Box that, after its header, reads an unsigned 32-bit item count and then that many items through
 * the subclass's readItem, in stream order.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.util.ArrayList;

public abstract class RepeatedBox<T extends BoxItem> extends BoxHeader
{
    public long itemCount;
    public ArrayList<T> items;

    public RepeatedBox(StreamReader reader, BoxDescriptor parent) throws IOException
    {
        super(reader, parent);
        itemCount = reader.readUnsignedInt();
        items = new ArrayList<T>();
        // A count of zero leaves items empty. readItem runs during construction, before subclass
        // fields are initialized.
        for (long i = 0; i < itemCount; i++) {
            T entryBox = readItem(reader);
            items.add(entryBox);
        }
    }

    public abstract T readItem(StreamReader reader) throws IOException;
}
