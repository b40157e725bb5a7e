/*
 * Builds throwback items, each a group of media files tied to an earlier time span, from two
 * sources. getThrowbackItems merges offers fetched from a server with items already stored in
 * ThrowbackDatabase. getDeviceThrowbacks queries local media files modified around today's date in
 * past years. Both paths reconcile stored records with fresh data, save or delete records, resolve
 * file ids to MediaFile objects, and preload thumbnails before returning. getYearBoundary supplies
 * the query windows, and formatDate supplies the date strings used as item text and inside device
 * item ids.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.model.OfferRangeUnit;
import com.renratro.android.mediabackup.vault.model.ThrowbackItem;
import com.renratro.android.mediabackup.vault.model.ThrowbackOffer;
import com.renratro.android.mediabackup.vault.sprint.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class ThrowbackHelper {
    public static final Logger log = LoggerFactory.getLogger(ThrowbackHelper.class);

    /**
     * Runs synchronously on a worker thread and returns at most maxItems server items, oldest
     * insertDate first. If the fetch throws IOException or returns no offers, it returns the
     * unexpired stored items that still have media files, and nothing is pruned.
     */
    @NonNull
    @WorkerThread
    public static List<ThrowbackItem> getThrowbackItems(Context context, int maxItems) {
        long now = System.currentTimeMillis();
        Map<String, ThrowbackItem> existingThrowbackMap = new HashMap<>();
        // Stored items whose expirationDate is at or before now are deleted. Unexpired items with
        // no resolvable media files are skipped but not deleted, so a later offer for the same id
        // is treated as new.
        for (ThrowbackItem throwbackItem : ThrowbackDatabase.getInstance().getServerThrowbacks()) {
            if (throwbackItem.expirationDate <= now) {
                ThrowbackDatabase.getInstance().delete(throwbackItem);
            } else {
                throwbackItem.mediaFiles = ThrowbackDatabase.getInstance().getMediaFiles(throwbackItem.fileIds);

                if (throwbackItem.mediaFiles.isEmpty()) {
                    log.debug("No media files from existing server throwback: " + throwbackItem.toString());
                    continue;
                }

                MediaFileUtils.prepare(throwbackItem.mediaFiles);
                existingThrowbackMap.put(throwbackItem.getId(), throwbackItem);

            }
        }

        try {
            // Network call. An IOException jumps straight to the catch, so items processed before
            // the failure stay saved, and the pruning loop below does not run.
            List<ThrowbackOffer> throwbacks = new ThrowbackClient(context).getThrowbacks();
            boolean hasNewFile = false;
            if (!throwbacks.isEmpty()) {
                Set<String> throwbackIds = new HashSet<>();

                for (ThrowbackOffer throwbackOffer : throwbacks) {
                    for (ThrowbackItem newThrowbackItem : throwbackOffer.value) {
                        if (newThrowbackItem.rangeUnit == null) { // Default to years when no range unit is given.
                            newThrowbackItem.rangeUnit = OfferRangeUnit.Y;
                        }

                        // The id combines range value, collection id and unit, so an offer
                        // matching a stored item reuses the stored object, keeping its isNew flag
                        // and insertDate. Only the expiration and date fields below are refreshed.
                        ThrowbackItem throwbackItem = existingThrowbackMap.get(
                                ThrowbackItem.generateId(newThrowbackItem.rangeValue, throwbackOffer.photoCollectionId, newThrowbackItem.rangeUnit)
                        );

                        // First sighting of this id. The server object is marked new and origin
                        // Server, copies its collection fields from the offer, and is added to the
                        // map so pruning keeps it.
                        if (throwbackItem == null) {
                            newThrowbackItem.isNew = true;
                            throwbackItem = newThrowbackItem;
                            throwbackItem.origin = ThrowbackItem.Origin.Server;
                            throwbackItem.mediaFiles = ThrowbackDatabase.getInstance().getMediaFiles(throwbackItem.fileIds);
                            throwbackItem.photoCollectionCode = throwbackOffer.photoCollectionCode;
                            throwbackItem.photoCollectionId = throwbackOffer.photoCollectionId;
                            throwbackItem.insertDate = System.currentTimeMillis();

                            existingThrowbackMap.put(throwbackItem.getId(), throwbackItem);
                        }

                        // Covers stored items that were saved without an insertDate. Without this,
                        // a zero value would sort them ahead of every other item in sortAndTrim.
                        if (throwbackItem.insertDate == 0) {
                            throwbackItem.insertDate = System.currentTimeMillis();
                        }

                        throwbackIds.add(throwbackItem.getId());
                        throwbackItem.expirationDate = throwbackOffer.validUntil;
                        // With useNow true, formatDate ignores validFrom, so date holds the
                        // current day in the throwback date format.
                        throwbackItem.date = formatDate(context, throwbackOffer.validFrom, false, true);
                        // A size mismatch means some fileIds have no MediaFile in the local
                        // database. The remote refresh runs at most once per call, only for the
                        // first new item that has a mismatch. Later new items with missing files
                        // keep whatever media already resolved.
                        if (!hasNewFile && throwbackItem.isNew)
                        {
                            if (throwbackItem.mediaFiles.size() != throwbackItem.fileIds.size())
                            {
                                log.debug("Calling RemoteFileChangeHandler for portent new file "+
                                        throwbackItem.fileIds.toString());
                                new RemoteFileChangeHandler(context, new RemoteFileSource(context)).handle();
                                hasNewFile = true; // Make sure this is done only once for the loop
                                throwbackItem.mediaFiles = ThrowbackDatabase.getInstance().getMediaFiles(throwbackItem.fileIds);
                                // Still short after the refresh. Each fileId is checked against
                                // the resolved list only so the missing ids can be logged, and the
                                // item continues with a partial media list.
                                if (throwbackItem.mediaFiles.size() != throwbackItem.fileIds.size())
                                {
                                    List<String> missingFileIds = new ArrayList<>(throwbackItem.fileIds.size());
                                    for (String fileId : throwbackItem.fileIds)
                                    {
                                        boolean found = false;
                                        for (MediaFile mediaFile : throwbackItem.mediaFiles)
                                        {
                                            if (mediaFile.fileId.equals(fileId))
                                            {
                                                found = true;
                                                break;
                                            }
                                        }
                                        if (!found)
                                        {
                                            missingFileIds.add(fileId);
                                        }
                                    }
                                    log.debug("Unable to get the media file from item.fileIds even after try to get from server: "+ missingFileIds.toString());
                                }
                            }

                        }

                        // Items with no media files are not prepared, preloaded, saved or returned.
                        if (throwbackItem.mediaFiles.isEmpty()) {
                            log.debug("No media files from throwback: " + throwbackItem.toString());
                            existingThrowbackMap.remove(throwbackItem.getId());
                            continue;
                        }

                        MediaFileUtils.prepare(throwbackItem.mediaFiles);
                        preloadThumbnails(context, throwbackItem.mediaFiles);
                        ThrowbackDatabase.getInstance().save(throwbackItem);
                    }
                }

                // Pruning only runs after a non-empty server response. Any stored id the server
                // did not offer this time is deleted from the database and dropped from the
                // result.
                for (Iterator<Map.Entry<String, ThrowbackItem>> iterator = existingThrowbackMap.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<String, ThrowbackItem> throwbackEntry = iterator.next();

                    // Delete it when it's not in the server response anymore
                    if (!throwbackIds.contains(throwbackEntry.getKey())) {
                        ThrowbackDatabase.getInstance().delete(throwbackEntry.getValue());
                        iterator.remove();
                    }
                }
            }

        } catch (IOException e) {
            // The error is only logged, so callers always receive a list, falling back to cached
            // items.
            log.debug("Exception while getting throwbacks from server", e);
        }

        // Both normal completion and the IOException path end here with whatever the map holds.
        return sortAndTrim(existingThrowbackMap, maxItems);
    }

    /**
     * Sorts ascending by insertDate and keeps the first maxItems. For example, five items with
     * maxItems 3 return the three earliest inserted. The trimmed result is a subList view of the
     * sorted copy, and a negative maxItems makes subList throw.
     */
    public static List<ThrowbackItem> sortAndTrim(Map<String, ThrowbackItem> throwbackMap, int maxItems) {
        List<ThrowbackItem> throwbackItems = new ArrayList<>(throwbackMap.values());
        Collections.sort(throwbackItems, (o1, o2) -> Long.compare(o1.insertDate, o2.insertDate));
        return throwbackItems.size() > maxItems ? throwbackItems.subList(0, maxItems) : throwbackItems;
    }

    /**
     * Builds at most maxItems device items, one per year from 1 to checkYears back, reusing
     * today's stored item for a year when one exists. Every stored device item not reused during
     * this call is deleted at the end. That includes items from earlier days and items for years
     * past the point where maxItems stopped the loop.
     */
    @NonNull
    @WorkerThread
    public static List<ThrowbackItem> getDeviceThrowbacks(Context context, int checkYears, int maxItems) {
        Map<String, ThrowbackItem> existingThrowbackMap = new HashMap<>(checkYears);
        for (ThrowbackItem throwbackItem : ThrowbackDatabase.getInstance().getDeviceThrowbacks()) {
            existingThrowbackMap.put(throwbackItem.getId(), throwbackItem);
        }

        long now = System.currentTimeMillis();
        String currentDate = formatDate(context, now, false, false);
        List<ThrowbackItem> throwbackItems = new ArrayList<>(maxItems);
        // Each configured tag adds a NOT LIKE clause, so files whose path contains any tag are
        // excluded. The six placeholders are bound by the params array below, in order.
        String[] excludeTags = context.getResources().getStringArray(R.array.throwback_exclude_tags);

        StringBuilder queryFilter = new StringBuilder("MimeType LIKE ? AND ");

        queryFilter.append("DateModified BETWEEN ? AND ? AND ");
        queryFilter.append("FileState != ? AND ");
        queryFilter.append("FileState != ? AND ");
        queryFilter.append("FileOperation != ?");

        for (String excludeTag : excludeTags) {
            queryFilter.append(" AND FilePath NOT LIKE '%").append(excludeTag).append("%'");
        }

        // Window for year 1 when now is 15 June: from 12 June 00:00:00.000 to 18 June 23:59:59.999
        // of the previous year.
        for (int year = 1; year <= checkYears; year++) {
            long startDate = getYearBoundary(now, year, false);
            long endDate = getYearBoundary(now, year, true);
            // Device ids embed today's formatted date, so an item saved on an earlier day never
            // matches. Removing the match from the map keeps it from being deleted after the loop.
            ThrowbackItem throwbackItem = existingThrowbackMap.remove(ThrowbackItem.generateId(year, currentDate, OfferRangeUnit.Y));

            if (throwbackItem == null) {
                String[] params = {
                        MediaType.Photo.getMainType() + "%",
                        String.valueOf(startDate),
                        String.valueOf(endDate),
                        String.valueOf(FileState.TRASHED.getOperationCode()),
                        String.valueOf(FileState.DELETED.getOperationCode()),
                        String.valueOf(FileOperation.Trash.getOperationCode())
                };
                // Newest first, capped at nine photos. Only mime types starting with the photo
                // main type are included, and trashed, deleted or trash-pending files are left
                // out.
                List<MediaFile> mediaFiles = MediaFileQuery.getInstance(context).query(queryFilter.toString(), params, "DateModified DESC LIMIT 9", false);

                log.debug("Getting throwbacks from " + year + " year(s) ago: " + formatDate(context, startDate, true, false) + " - " + formatDate(context, endDate, true, false) + " number of files: " + mediaFiles.size());

                // Years with no matching photos produce no item and do not count toward maxItems.
                if (mediaFiles.isEmpty()) continue;

                throwbackItem = new ThrowbackItem();
                throwbackItem.isNew = true;
                throwbackItem.date = currentDate;
                throwbackItem.origin = ThrowbackItem.Origin.Device;
                throwbackItem.rangeValue = year;
                throwbackItem.rangeUnit = OfferRangeUnit.Y;
                throwbackItem.startDate = startDate;
                throwbackItem.endDate = endDate;

                MediaFileUtils.prepare(mediaFiles);
                throwbackItem.mediaFiles = mediaFiles;
                throwbackItem.fileIds = new ArrayList<>(mediaFiles.size());
                throwbackItem.insertDate = System.currentTimeMillis();

                for (MediaFile mediaFile : mediaFiles) {
                    // A file with no server fileId falls back to its local numeric id as a string.
                    // getMediaFiles must resolve both forms when the item is reloaded later the
                    // same day.
                    throwbackItem.fileIds.add(mediaFile.fileId != null ? mediaFile.fileId : String.valueOf(mediaFile.id));
                }

                ThrowbackDatabase.getInstance().save(throwbackItem);

            } else {
                log.debug("Existing throwbacks for this day found: " + throwbackItem);

                // A reused item whose files no longer resolve is skipped for this call. It was
                // already removed from the map, so it is not deleted either.
                throwbackItem.mediaFiles = ThrowbackDatabase.getInstance().getMediaFiles(throwbackItem.fileIds);

                if (throwbackItem.mediaFiles.isEmpty()) {
                    log.debug("Existing throwbacks has empty media files: " + throwbackItem);
                    continue;
                }

                MediaFileUtils.prepare(throwbackItem.mediaFiles);
            }

            preloadThumbnails(context, throwbackItem.mediaFiles);
            throwbackItems.add(throwbackItem);

            // Stops scanning older years once the result is full.
            if (throwbackItems.size() == maxItems) {
                break;
            }
        }

        for (ThrowbackItem throwbackItem : existingThrowbackMap.values()) {
            ThrowbackDatabase.getInstance().delete(throwbackItem);
        }

        return throwbackItems;
    }

    /**
     * For each file, uses the first existing local source: the device path, then the cache file,
     * then the download file. Files with none of these are skipped. The preload result is
     * discarded on purpose, which the CheckResult suppression allows.
     */
    @SuppressLint("CheckResult")
    public static void preloadThumbnails(Context context, List<MediaFile> mediaFileList) {
        for (MediaFile mediaFile : mediaFileList) {
            String thumbnail = null;
            if (mediaFile.isOnDevice()) {
                thumbnail = new File(mediaFile.path).getAbsolutePath();
            } else {
                File cacheFile = CacheFileResolver.getCacheFile(context, mediaFile);
                if (cacheFile.exists()) {
                    thumbnail = cacheFile.toString();
                } else {
                    File downloadFile = LocalFileLocator.MediaDownloader.getDownloadFile(context, mediaFile);
                    if (downloadFile.exists()) {
                        thumbnail = downloadFile.toString();
                    }
                }
            }

            if (thumbnail != null) {
                // Integer.MIN_VALUE is passed for both preload dimensions.
                ImageLoader.with(context).load(thumbnail).preload(Integer.MIN_VALUE, Integer.MIN_VALUE);
            }
        }
    }

    /**
     * Returns the edge of a padded window around the same calendar day backYears earlier. The
     * start is midnight three days before, and the end is 23:59:59.999 three days after. Calendar
     * is lenient by default, so the ±3 shift may cross a month or year boundary. Reading YEAR
     * afterwards normalises that shift before backYears is subtracted.
     */
    public static long getYearBoundary(long forUnixTime, int backYears, boolean end) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(forUnixTime);
        cal.setTimeZone(TimeZone.getDefault());
        cal.set(Calendar.MILLISECOND, end ? 999 : 0);
        cal.set(Calendar.SECOND, end ? 59 : 0);
        cal.set(Calendar.MINUTE, end ? 59 : 0);
        cal.set(Calendar.HOUR_OF_DAY, end ? 23 : 0);
        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        int dayOfYearWithPadding = end ? dayOfYear + 3 : dayOfYear - 3;
        cal.set(Calendar.DAY_OF_YEAR, dayOfYearWithPadding);
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - backYears);
        return cal.getTimeInMillis();
    }

    /**
     * Formats with a pattern from string resources, in the default locale: the log range pattern
     * when formatRange is true, otherwise the throwback date pattern. When useNow is true,
     * dateMillis is ignored and the current time is formatted.
     */
    public static String formatDate(Context context, long dateMillis, boolean formatRange, boolean useNow) {
        Calendar cal = Calendar.getInstance();
        if (!useNow) {
            cal.setTimeInMillis(dateMillis);
            cal.setTimeZone(TimeZone.getDefault());
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(
                formatRange ?
                com.renratro.android.mediabackup.vault.R.string.throwback_date_range_log_format :
                com.renratro.android.mediabackup.vault.R.string.throwback_date_format
        ), Locale.getDefault());

        return simpleDateFormat.format(cal.getTime());
    }

    /**
     * A null item yields a map holding only firstBackupCompleted. For a non-null item, origin and
     * rangeUnit must be non-null, or name() and getText() throw.
     */
    @NonNull
    public static HashMap<String, String> getTrackingProperties(@Nullable ThrowbackItem item) {
        HashMap<String, String> properties = new HashMap<>();

        if (item != null) {
            properties.put("curationSource", item.origin.name());
            properties.put("campaignGroup", item.getCampaignGroup());
            // clickedBefore is the inverse of isNew, so a freshly created item reports false.
            properties.put("clickedBefore", String.valueOf(!item.isNew));
            // The key is the unit's text and the value is the count. For example, a unit whose
            // text is "years" with rangeValue 2 adds years=2.
            properties.put(item.rangeUnit.getText(), String.valueOf(item.rangeValue));
            if (item.title != null) {
                properties.put("title", item.title);
            }
        }

        properties.put("firstBackupCompleted", String.valueOf(AppHelper.hasCompletedInitialBackup()));

        return properties;
    }
}
