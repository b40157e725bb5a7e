package com.renratro.android.mediabackup.vault.analytics;

/**
 * Action names reported with UI analytics events. Each constant carries its own string, which can
 * differ from the constant name. For example, ActionShare sends "Share" and AlbumFilesAdded sends
 * "AlbumUpdatedFilesAdded". Renaming a constant leaves the reported value unchanged, while editing
 * a string changes what is reported.
 */
public enum UIEventAction {
    /** Share is initiated */
    ActionShare("Share"),
    /** Save is initiated */
    ActionSave("Save"),
    /** Play a video is initiated */
    ActionPlayVideo("PlayVideo"),
    /** Device trash is selected */
    DeviceDelete("DeviceDelete"),
    /** Delete from cloud trash selected */
    CloudTrash("CloudTrash"),
    /** Delete anyway is selected */
    DeleteAnyways("DeleteAnyways"),
    /** Delete anyways is canceled */
    DeleteAnywaysCancel("DeleteAnywaysCancel"),
    /** Confirmed deletion from both device and cloud storage */
    DeviceAndCloudTrash("DeviceAndCloudTrash"),
    /** Pinch to zoom out */
    PinchToZoomOut("PinchToZoomOut"),
    /** Pinch to zoom in */
    PinchToZoomIn("PinchToZoomIn"),
    /** Generic button */
    Button("Button"),
    /** Generic link */
    Link("Link"),
    /** Save is canceled */
    SaveCancel("SaveCancel"),
    /** Share is canceled */
    ShareCancel("ShareCancel"),
    /** Edit is initiated */
    ActionEdit("Edit"),
    /** Edit success */
    ActionEditSuccess("EditSuccess"),
    /** Swipe up or down on the fast scroll handle for rate of scroll */
    FastScroll("FastScroll"),
    /** Use camera */
    CameraUsed("CameraUsed"),
    /** Retry camera */
    CameraRetry("CameraRetry"),
    /** Cancel camera */
    CameraCancelled("CameraCancelled"),

    /** Add media to Favorites */
    Favorites("Favorites"),
    /** Remove media from Favorites */
    UnFavorites("UnFavorites"),

    /** Add media to an existing Album */
    AlbumFilesAdded("AlbumUpdatedFilesAdded"),
    /** A new Album is created */
    AlbumCreated("AlbumCreated"),
    /** An existing Album is renamed */
    AlbumAlbumRenamed("AlbumUpdatedAlbumRenamed"),
    /** Remove media from an existing Album */
    AlbumFilesRemoved("AlbumUpdatedFilesRemoved"),
    /** Delete an existing Album */
    AlbumAlbumDeleted("AlbumUpdatedAlbumDeleted"),
    /** Removing seen coach mark, for example */
    Remove("Remove"),

    /** Share link generated */
    LinkGenerated("LinkGenerated"),
    /** Share video generated without audio */
    VideoGenerated("VideoGenerated"),
    /** Video replay */
    Replay("Replay"),
    /** Processing was cancelled */
    Cancelled("Cancelled"),

    /** Playing a Motion Photo */
    ActionPlayPhoto("PlayMotionPhoto"),
    /** Playing a Live Photo */
    ActionPlayLivePhoto("PlayLivePhoto"),

    /** Thumbnail was selected */
    ThumbnailSelected("ThumbnailSelected"),

    /** Provide feedback flow was cancelled */
    FeedbackCancelled("FeedbackCancelled"),
    /** Provided feedback was submitted */
    FeedbackSubmitted("FeedbackSubmitted"),
    /** Original view is shown */
    OriginalImageShown("OriginalImageShown");

    /**
     * Public and final, so callers may read it directly; it always equals toString().
     */
    public final String mAction;

    private UIEventAction(String action) {
        mAction = action;
    }

    /**
     * Returns the reported string rather than name(), so valueOf() cannot parse this output back:
     * valueOf("Share") throws IllegalArgumentException, while valueOf("ActionShare") works.
     */
    @Override
    public String toString() {
        return mAction;
    }
}
