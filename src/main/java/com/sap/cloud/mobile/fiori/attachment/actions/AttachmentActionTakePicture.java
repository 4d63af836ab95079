package com.sap.cloud.mobile.fiori.attachment.actions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.attachment.AttachmentAction;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used when attaching a picture taken with the camera.
 */
public class AttachmentActionTakePicture extends AttachmentAction {
    private static final Logger sLogger = LoggerFactory.getLogger(AttachmentActionTakePicture.class);

    /**
     * The URI of the image file the camera writes to.
     */
    private Uri mFilePath;

    /**
     * The authority needed by FileProvider, application must supply this.
     */
    private String mAuthority;

    /**
     * Constructs an instance.
     *
     * @param cell the AttachmentFormCell that this action will be added to
     * @param authority FileProvider authority for application
     * @throws NullPointerException if the formCell is null
     */
    public AttachmentActionTakePicture(AttachmentFormCell cell, String authority) {
        this(Objects.requireNonNull(cell).getResources().getString(R.string.attachment_action_take_picture), cell, authority);
    }

    /**
     * Constructs an instance.
     *
     * @param title the display name of the action.
     * @param cell  the owning AttachmentFormCell.
     * @param authority FileProvider authority for application
     */
    public AttachmentActionTakePicture(String title, AttachmentFormCell cell, String authority) {
        super(title, cell);
        mAuthority = authority;
    }

    /**
     * Returns the Intent to use to start the activity that does the actual work
     * of taking a picture. This currently creates a Java file placeholder for the image.
     *
     * @return the picture taking intent {@link Intent}.
     */
    @Override
    public Intent getSelectingIntent() {
        // If no camera app resolves the intent, it is returned without EXTRA_OUTPUT and mFilePath
        // is left unchanged.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(mAttachmentFormCell.getContext().getPackageManager()) != null) {
            File imageFile = null;
            try {
                // A failed file creation is logged and the intent is still returned, but without
                // an output location.
                imageFile = getImageFileForCamera();
            } catch (IOException e) {
                sLogger.error("could not create a file for image", e);
            }
            if (imageFile != null) {
                // The camera app writes through a FileProvider content URI, so mAuthority must
                // match a provider declared by the application. mFilePath is stored here because
                // the result intent is not used to find the image.
                mFilePath = FileProvider.getUriForFile(mAttachmentFormCell.getContext(), mAuthority, imageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mFilePath);
            }
        }
        return intent;
    }

    /**
     * Retrieves the attachment URI resulting from taking the picture, which has already been placed in mFilePath.
     *
     * @param data this parameter is ignored as all of the file data is available from mFilePath.
     * @return list of one filePath.
     */
    @Override
    public List<Uri> getAttachmentUris(Intent data) {
        // Always a one-element list holding mFilePath, which is null if no file was created for
        // this capture.
        return Collections.singletonList(mFilePath);
    }

    /**
     * Get the Intent permissions.
     * <ul>
     * <li>{@link android.Manifest.permission#CAMERA}
     * <li>{@link android.Manifest.permission#WRITE_EXTERNAL_STORAGE} until Android 13 (API 33)
     * </ul>
     *
     * @return the permissions used by this action.
     */
    @Override
    public String[] requiredPermissions() {
        // WRITE_EXTERNAL_STORAGE is only needed below API 33
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Below API 33 both permissions are requested together.
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            return new String[]{Manifest.permission.CAMERA};
        }
    }

    /**
     * Returns a Java File object for use in capturing an image from the camera.
     *
     * @throws IOException if the file could not be created
     * @return the created File object for the image.
     */
    private File getImageFileForCamera() throws IOException {
        @SuppressLint("SimpleDateFormat")
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        String imageFileName = "JPEG_" + timeStamp + "_";
        // The file lives in the app's external pictures directory.
        return File.createTempFile(imageFileName, ".jpg",
                mAttachmentFormCell.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    /**
     * Returns the icon to be used on Action Sheet in AttachmentFormCell
     *
     * @return the action Sheet icon
     */
    @Override
    public Drawable getIcon() {
        return mAttachmentFormCell.getResources().getDrawable(R.drawable.ic_sap_icon_camera, mAttachmentFormCell.getContext().getTheme());
    }
}
