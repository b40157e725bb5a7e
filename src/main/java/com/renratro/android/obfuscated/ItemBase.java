/*
 * Abstract parcelable item identified by its name. It derives a versioned name from optional
 * version info and tracks a tag and a completed flag. It writes and reads these four fields in a
 * fixed parcel order, and equality and hashing use the name alone.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ItemBase  implements Parcelable {
    public String tag = null;
    public String name;
    public String versionedName;
    public boolean completed = false;

    /**
     * getVersionInfo is called here, before any subclass constructor body has run, so an override
     * must not rely on subclass fields.
     */
    public ItemBase(@NonNull String name) {
        this.name = name;
        this.versionedName = name;
        ItemVersion version = this.getVersionInfo();
        if (version != null) {
            // With name "brush" and version 1.2.3, versionedName becomes "brush-v1_2_3"; a null
            // version leaves it equal to name.
            this.versionedName = this.versionedName + "-v" + version.getMajor() + "_" + version.getMinor() + "_" + version.getPatch();
        }
    }

    public void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    public void markCompleted() {
        this.completed = true;
    }

    @NonNull

    public abstract Class<? extends ItemBase> getItemType();
    public String getName() {
        return this.name;
    }

    public String getVersionedName() {
        return this.versionedName;
    }

    @Nullable

    public String getTag() {
        return this.tag;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: tag, name, versionedName, then completed
        // as a single byte, 1 for true and 0 for false.
        dest.writeString(this.tag);
        dest.writeString(this.name);
        dest.writeString(this.versionedName);
        dest.writeByte((byte) (this.completed ? 1 : 0));
    }

    /**
     * Restores the stored versionedName instead of recomputing it, so getVersionInfo is not
     * consulted on this path.
     */
    public ItemBase(Parcel in) {
        this.tag = in.readString();
        this.name = in.readString();
        this.versionedName = in.readString();
        // Only a byte of exactly 1 reads back as true.
        this.completed = in.readByte() == 1;
    }

    /**
     * Items of the same runtime class with equal names are equal, whatever their tag, completion
     * or version. hashCode also uses only the name, so the two stay consistent.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null || this.getClass() != other.getClass()) {
            return false;
        } else {
            ItemBase item = (ItemBase)other;
            return this.name != null ? this.name.equals(item.name) : item.name == null;
        }
    }

    @Override
    public int hashCode() {
        return this.name != null ? this.name.hashCode() : 0;
    }

    /**
     * Supplies a count of items and builds one item for a given index.
     */
    public static interface ItemFactory {
        public int getCount();

        public ItemBase createItem(int index);
    }

    /**
     * The default null keeps versionedName equal to name; an override adds the -vMAJOR_MINOR_PATCH
     * suffix.
     */
    public ItemVersion getVersionInfo() {
        return null;
    }

}
