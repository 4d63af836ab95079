package com.sap.cloud.mobile.fiori.attachment.actions;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.attachment.AttachmentAction;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;

import java.util.Objects;

/**
 * Assists with attaching one or more files to the page.
 *
 * <ul>
 * <li>1.Check app permission.
 * <li>2.Launch an intent to look for an appropriate activity and wait for result.
 * <li>3.Obtain attachment URI.
 * <li>4.May use SelectedAttachmentsFilter (AVAILABLE_WITHOUT_FILTER_SPACE) for validation purposes.
 * <li>5.Add the attachment URI to AttachmentFormCell.
 * </ul>
 */
public class AttachmentActionSelectFile extends AttachmentAction {

    /**
     * Constructs an instance.
     *
     * @param cell the AttachmentFormCell that this action will be added to
     * @throws NullPointerException if the cell is null.
     */
    public AttachmentActionSelectFile(AttachmentFormCell cell) {
        // requireNonNull guards the resource lookup, so a null cell throws NullPointerException
        // before any title is built.
        this(Objects.requireNonNull(cell).getResources().getString(R.string.attachment_action_attach_file), cell);
    }

    /**
     * Constructs an instance.
     *
     * @param title the display name of the action.
     * @param cell  the owning AttachmentFormCell.
     */
    public AttachmentActionSelectFile(String title, AttachmentFormCell cell) {
        super(title, cell);
    }

    /**
     * Returns the Intent to use to start the activity that does the actual work of
     * selecting a file to attach.
     *
     * @return the activity starting {@link Intent}.
     */
    @Override
    public Intent getSelectingIntent() {
        // CATEGORY_OPENABLE restricts results to content that ContentResolver can open as a
        // stream, which the attachment flow needs to read the file.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Multiple selection is requested only when isSelectMultiple is set, otherwise one URI
        // comes back.
        if(isSelectMultiple){
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return intent;
    }

    /**
     * Selecting a file requires no permissions.
     *
     * @return empty array.
     */
    @Override
    public String[] requiredPermissions() {
        // The document picker grants access to the chosen URI itself, so no runtime permission is
        // requested here.
        return new String[0];
    }

    /**
     * Returns the icon to be used on Action Sheet in AttachmentFormCell
     *
     * @return the action Sheet icon
     */
    @Override
    public Drawable getIcon() {
        return mAttachmentFormCell.getResources().getDrawable(R.drawable.ic_sap_icon_upload, mAttachmentFormCell.getContext().getTheme());
    }
}
