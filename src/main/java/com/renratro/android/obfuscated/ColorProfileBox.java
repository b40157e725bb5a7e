/*
 * Parses a colour box. It first reads a four-character type, then either skips the nclx colour
 * fields or passes an embedded ICC profile to IccProfileReader, which records it in the shared
 * context.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class ColorProfileBox extends BoxBase
{
    public String boxType;

    public ColorProfileBox(StreamReader reader, BoxBase parent, TiffContext context) throws IOException
    {
        super(parent);
        boxType = reader.readString(4);

        // The nclx fields come to seven bytes: three unsigned shorts and one byte. A type other
        // than the three handled here reads nothing further.
        if (boxType.equals("nclx")) {
            // Colour parameters are read past and not kept.
            reader.readUnsignedShort();
            reader.readUnsignedShort();
            reader.readUnsignedShort();
            reader.readUnsignedByte();

        } else if (boxType.equals("rICC")) {
            // The profile length is the box size less 12 bytes, so a 524-byte box yields a
            // 512-byte profile.
            byte[] iccProfile = reader.readBytes((int)(size - 12L));
            new IccProfileReader().extract(new ByteReader(iccProfile), context);
        } else if (boxType.equals("prof")) {
            byte[] iccProfile = reader.readBytes((int)(size - 12L));
            new IccProfileReader().extract(new ByteReader(iccProfile), context);
        }
    }

    /**
     * Adds nothing to the directory; this box reaches the context only during construction.
     */
    public void processMetadata(BoxDirectory metadata)
    {
    }

}
