/*
 * Routes three tag ids to dedicated readers instead of the base reader. Each case copies byteCount
 * bytes at tagOffset from the source, passes them to the matching reader, which writes into the
 * metadata inherited from the base class, and returns true to mark the tag as handled.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.util.Set;

public class ExifTagReader extends TagReaderBase {
    public ExifTagReader(TiffContext tiffContext, TiffOptions tiffOptions) {
        super(tiffContext, tiffOptions);
    }

    // XMP, Photoshop and ICC profile tags are read here; all others go to the base reader
    @Override
    public boolean processCustomTag(int tagOffset, Set<Integer> processedOffsets, int baseOffset, TagValueSource source,
                                    int tagId, int byteCount) throws IOException {
        switch(tagId) {
            case 700:
                (new XmpReader()).extract(source.getBytes(tagOffset, byteCount), this.metadata);
                return true;
            case 34377:
                (new PhotoshopReader()).extract(new OffsetByteReader(source.getBytes(tagOffset, byteCount)), byteCount, this.metadata);
                return true;
            case 34675:
                (new IccProfileReader()).extract(new ByteReader(source.getBytes(tagOffset, byteCount)), this.metadata);
                return true;
            default:
                // For any other id, the base reader's own result is passed straight back, so
                // callers get its handled or unhandled answer unchanged.
                return super.processCustomTag(tagOffset, processedOffsets, baseOffset, source, tagId, byteCount);
        }
    }
}
