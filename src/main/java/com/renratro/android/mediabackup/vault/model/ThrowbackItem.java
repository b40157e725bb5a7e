/*
 * Models one throwback group: a relative time range (rangeValue and rangeUnit), an origin, and the
 * file IDs and MediaFile objects it covers. getId and getCampaignGroup both pass an identifier and
 * the range to generateId, differing only in which server field they prefer over date, and
 * hashCode follows getId. getTitle returns the custom title or a localized "ago" string.
 * removeMediaFile drops a file from both lists while holding the object's lock.
 */
package com.renratro.android.mediabackup.vault.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ThrowbackItem {
    public enum Origin {
        Server, Device
    }

    public String date;
    public String title;
    public int rangeValue;                 // e.g. 2 (2 years ago)
    public OfferRangeUnit rangeUnit;       // e.g. years
    public Origin origin;
    public String photoCollectionId;       // set if origin == server
    public String photoCollectionCode;     // not required
    public List<String> fileIds;
    public List<MediaFile> mediaFiles;
    public boolean useTitle;
    public long startDate;
    public long endDate;
    public long insertDate;
    public long expirationDate;
    public boolean isNew;

    public String getCampaignGroup() {
        // Server items use photoCollectionCode when set; device items, or server items without a
        // code, fall back to date.
        String identifier =
                origin == Origin.Server && photoCollectionCode != null ? photoCollectionCode : date;
        return generateId(rangeValue, identifier, rangeUnit);
    }

    public String getId() {
        // Same rule as getCampaignGroup but keyed on photoCollectionId, so two items with equal
        // IDs hash alike.
        String identifier =
                origin == Origin.Server && photoCollectionId != null ? photoCollectionId : date;
        return generateId(rangeValue, identifier, rangeUnit);
    }

    public String getTitle(@NonNull Context context) {
        if (useTitle && !TextUtils.isEmpty(title)) {
            return title;
        }

        int singularResId, pluralResId;
        // Reached only without a usable custom title; W selects the week strings, M the month
        // strings, and any other unit the year strings, while a null rangeUnit throws
        // NullPointerException in the switch.
        switch (rangeUnit) {
            case W:
                singularResId = R.string.throwback_a_week_ago;
                pluralResId = R.string.throwback_n_weeks_ago;
                break;
            case M:
                singularResId = R.string.throwback_a_month_ago;
                pluralResId = R.string.throwback_n_months_ago;
                break;
            default:
                singularResId = R.string.throwback_a_year_ago;
                pluralResId = R.string.throwback_n_years_ago;
                break;
        }
        // rangeValue is passed as the format argument for both forms; 1 picks the singular
        // resource and any other value, including 0, the plural.
        int resId = rangeValue == 1 ? singularResId : pluralResId;
        return context.getString(resId, rangeValue);
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    public static String generateId(int rangeValue, String identifier,
            OfferRangeUnit rangeUnit) {
        // Locale.ENGLISH keeps the digits ASCII; identifier "c1", rangeValue 2 and a unit printing
        // as W give "c1_2_W", and a null identifier prints as "null".
        return String.format(Locale.ENGLISH, "%s_%s_%s", identifier, rangeValue, rangeUnit);
    }

    public synchronized boolean removeMediaFile(MediaFile mediaFile) {
        // Both the fileId string and the numeric id as a string are tried in fileIds; each remove
        // drops only the first match.
        boolean removed = false;
        if (mediaFile.fileId != null) {
            removed = fileIds.remove(mediaFile.fileId);
        }
        removed |= fileIds.remove(String.valueOf(mediaFile.id));

        // If equals-based removal from mediaFiles fails, the first entry with the same non-null
        // fileId is removed and true returned; a successful equals-based removal does not itself
        // change the result, which then reflects only the fileIds removals.
        if (!mediaFiles.remove(mediaFile) && mediaFile.fileId != null) {
            Iterator<MediaFile> iter = mediaFiles.iterator();
            while (iter.hasNext()) {
                MediaFile curr = iter.next();
                if (curr.fileId != null && curr.fileId.equals(mediaFile.fileId)) {
                    iter.remove();
                    return true;
                }
            }
            return removed;
        }
        return removed;
    }

    @Override
    @NonNull
    public String toString() {
        return String.format(
                "date: %s rangeValue: %s rangeUnit: %s origin: %s photoCollectionId: %s photoCollectionCode: %s "
                        + "startDate: %s endDate:  %s insertDate : %s expirationDate : %s "
                        + "isNew:  %s fileIds: %s", date, rangeValue, rangeUnit, origin,
                photoCollectionId, photoCollectionCode, startDate, endDate, insertDate,
                expirationDate, isNew, fileIds);
    }
}
