package com.sap.cloud.mobile.fiori.attachment.actions;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;

import java.util.Objects;

/**
 * Assists with attaching document files to the page. This is a convenience subclass of AttachmentActionSelectFile.
 *
 * <ul>
 * <li>1.Check app permission.
 * <li>2.Launch an intent to look for an appropriate activity and wait for result.
 * <li>3.Obtain attachment URI.
 * <li>4.May use SelectedAttachmentsFilter (AVAILABLE_WITHOUT_FILTER_SPACE) for validation purposes.
 * <li>5.Add the attachment URI to AttachmentFormCell.
 * </ul>
 */
public class AttachmentActionSelectDocuments extends AttachmentActionSelectFile {

    /**
     * Constructs an instance.
     *
     * @param cell the AttachmentFormCell that this action will be added to
     * @throws NullPointerException if the cell is null.
     */
    public AttachmentActionSelectDocuments(AttachmentFormCell cell) {
        // The null check runs before getResources() so a null cell fails with NullPointerException
        // here rather than inside the string lookup; the localized title comes from the cell's
        // resources.
        this(Objects.requireNonNull(cell).getResources().getString(R.string.attachment_action_attach_document), cell);
    }

    /**
     * Constructs an instance.
     *
     * @param title the display name of the action.
     * @param cell  the owning AttachmentFormCell.
     */
    public AttachmentActionSelectDocuments(String title, AttachmentFormCell cell) {
        super(title, cell);
    }

    /**
     * Returns the Intent to use to start the activity that does the actual work of selecting a document to attach.
     *
     * @return the activity starting Intent, limited to documents of type application/pdf.
     */
    @Override
    public Intent getSelectingIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        // EXTRA_ALLOW_MULTIPLE is added only when set; without it the picker returns a single
        // document.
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
        // The theme is passed so theme attributes in the drawable resolve against the cell's
        // context.
        return mAttachmentFormCell.getResources().getDrawable(R.drawable.ic_sap_icon_document, mAttachmentFormCell.getContext().getTheme());
    }

}
