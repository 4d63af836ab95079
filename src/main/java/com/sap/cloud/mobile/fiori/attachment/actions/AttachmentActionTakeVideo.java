package com.sap.cloud.mobile.fiori.attachment.actions;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.attachment.AttachmentAction;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used when attaching a video produced by the camera.
 */
public class AttachmentActionTakeVideo extends AttachmentAction {
    private static final Logger sLogger = LoggerFactory.getLogger(AttachmentActionTakeVideo.class);

    /**
     * Constructs an instance.
     *
     * @param title the display name of the action.
     * @param cell  the owning AttachmentFormCell.
     */
    public AttachmentActionTakeVideo(String title, AttachmentFormCell cell) {
        super(title, cell);
    }

    /**
     * Constructs an instance.
     *
     * @param cell the owning AttachmentFormCell.
     * @throws NullPointerException if the cell parameter is null
     */
    public AttachmentActionTakeVideo(AttachmentFormCell cell) {
        // The null check comes first so a null cell fails with NullPointerException instead of
        // inside getResources().
        this(Objects.requireNonNull(cell).getResources().getString(R.string.attachment_action_capture_video), cell);
    }

    /**
     * Returns the Intent to use to start the activity that does the actual work of
     * taking a video.
     *
     * @return the video taking intent {@link Intent}.
     */
    @Override
    public Intent getSelectingIntent() {
        // No EXTRA_OUTPUT is set, so the camera app picks where the video is stored and returns
        // its URI in the result.
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    /**
     * Returns the IntentFilters specific to this action. Adds MIME type video/*.
     *
     * @return IntentFilters specific to this action.
     */
    @Override
    protected List<IntentFilter> getIntentFilter() {
        // The parent's filters are kept and a video filter is added to the same list, so the
        // parent must return a mutable list.
        List<IntentFilter> intentFilters = super.getIntentFilter();
        IntentFilter videoFilter = new IntentFilter();
        try {
            // If the MIME type is rejected the error is only logged and the empty filter is still
            // added.
            videoFilter.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            sLogger.error("could not add malformed mime type", e);
        }
        intentFilters.add(videoFilter);
        return intentFilters;
    }

    /**
     * Returns the permissions needed to take a video.
     * {@link android.Manifest.permission#CAMERA}
     *
     * @return the permissions used by this action for taking video.
     */
    @Override
    public String[] requiredPermissions() {
        // Only CAMERA is requested; storage is left to the camera app.
        return new String[]{Manifest.permission.CAMERA};
    }

    /**
     * Returns the icon to be used on Action Sheet in AttachmentFormCell
     *
     * @return the action Sheet icon
     */
    @Override
    public Drawable getIcon() {
        return mAttachmentFormCell.getResources().getDrawable(R.drawable.ic_sap_icon_video_call, mAttachmentFormCell.getContext().getTheme());
    }
}
