package com.renratro.android.home.sync.file.model;

/**
 * A photo or video: its local id on the device and, once backed up, its server file id.
 */
public class MediaFile {
    public long id;
    public String fileId;

    /**
     * Two files are equal when they have the same local id.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MediaFile && ((MediaFile) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
