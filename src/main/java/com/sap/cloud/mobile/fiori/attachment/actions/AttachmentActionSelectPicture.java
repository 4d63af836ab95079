package com.sap.cloud.mobile.fiori.attachment.actions;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;

import java.util.Objects;

/**
 * Used when attaching a image from the gallery.
 *
 * <ul>
 * <li>1.Check app permission.
 * <li>2.Launch an intent to look for an appropriate activity and wait for result.
 * <li>3.Obtain attachment URI.
 * <li>4.May use SelectedAttachmentsFilter (AVAILABLE_WITHOUT_FILTER_SPACE) for validation purposes.
 * <li>5.Add the attachment URI to AttachmentFormCell.
 * </ul>
 */
public class AttachmentActionSelectPicture extends AttachmentActionSelectMedia {

    /**
     * Constructor for creating an AttachmentActionSelectPicture object.
     *
     * @param cell the AttachmentFormCell that this action will be added to
     * @throws NullPointerException if the formCell is null
     */
    public AttachmentActionSelectPicture(AttachmentFormCell cell) {
        // requireNonNull runs first so a null cell fails clearly before the gallery title is read
        // from resources.
        this(Objects.requireNonNull(cell).getResources().getString(R.string.attachment_action_gallery), cell);
    }

    /**
     * Constructor to create an attachment select picture action.
     *
     * @param title the display name of the action.
     * @param cell the owning AttachmentFormCell.
     */
    public AttachmentActionSelectPicture(String title, AttachmentFormCell cell) {
        super(title, cell);
    }

    /**
     * Returns the Intent to use to start the activity that does the actual work of
     * selecting photos.
     *
     * @return the photo selection intent {@link Intent}.
     */
    @Override
    public Intent getSelectingIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Without EXTRA_ALLOW_MULTIPLE only one image can be picked.
        if(isSelectMultiple){
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return intent;
    }

    /**
     * Returns the icon to be used on Action Sheet in AttachmentFormCell
     *
     * @return the action Sheet icon
     */
    @Override
    public Drawable getIcon() {
        // Resolved against the cell's current theme so themed colors apply.
        return mAttachmentFormCell.getResources().getDrawable(R.drawable.ic_sap_icon_picture, mAttachmentFormCell.getContext().getTheme());
    }
}
