/*
 * Handles JPEG APP0 segments that begin with the JFXX identifier. For each one it records a
 * JfxxTagDirectory in the shared context, with tag 5 set from the unsigned byte at offset 5.
 */
package com.renratro.android.obfuscated;

import com.drew.imaging.jpeg.JpegSegmentType;

import java.io.IOException;
import java.util.Collections;

public class JfxxSegmentHandler implements SegmentProcessor
{

    @Override
    public Iterable<JpegSegmentType> getSegmentTypes()
    {
        return Collections.singletonList(JpegSegmentType.APP0);
    }

    @Override
    public void processSegments(Iterable<byte[]> segments, TiffContext context, JpegSegmentType segmentType)
    {
        for (byte[] segmentBytes:segments) {
            // The length check keeps the four-byte String construction in bounds. APP0 segments
            // that are shorter or carry another identifier are skipped.
            if (segmentBytes.length >= 4 && "JFXX".equals(new String(segmentBytes, 0, 4))) {
                readJfxxThumbnail(new ByteReader(segmentBytes), context);
            }
        }
    }

    public void readJfxxThumbnail(TagValueSource reader, TiffContext context)
    {
        TagDirectory thumbnailTypes = new JfxxTagDirectory();
        // The directory is added before the read, so a failed read still leaves it in the context
        // with its error message.
        context.addDirectory(thumbnailTypes);

        try {
            thumbnailTypes.setInt(5, reader.getUnsignedByte(5));
        } catch (IOException ex) {
            thumbnailTypes.addError(ex.getMessage());
        }
    }

}
