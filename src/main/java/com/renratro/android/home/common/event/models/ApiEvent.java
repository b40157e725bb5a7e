/*
 * Collects the fixed vocabulary for API events: the categories and API names that can be reported,
 * and the property keys for an event's category, name, HTTP status code, status message and
 * response time.
 */
package com.renratro.android.home.common.event.models;

public interface ApiEvent
{
    enum ApiCategoryValues
    {
        Analytics,
        Backup,
        Growth,
        ImageDetection,
        ExploreAndOrganize,
        Share,
        Offer,
        PhotoBook,
        Feedback
    }

    enum ApiNameValues
    {
        UploadService,
        DownloadService,
        Reporting,
        BackupFilter,
        IdentifyMe,
        KeepAllOptimizeStorage,
        OptimizeStorage,
        FilesComplete,
        ExploreTags,
        UpdateFileTags,
        CreateNewAlbum,
        GetAllAlbums,
        DeleteAlbum,
        RenameAlbum,
        GetFilesForAlbum,
        UpdateAlbumAddFiles,
        UpdateAlbumRemoveFiles,
        GenerateLink,
        PhotoBook,
        Throwback,
        Offer,
        StyleTransfer,
        FreePhotoPrint,
        Feedback,
    }

    /**
     * The constants are lowercase, so their name() strings are lowercase keys.
     */
    enum Keys
    {
        apiCategory,
        apiName,
        httpStatusCode,
        httpStatusMessage,
        responseTime
    }
}
