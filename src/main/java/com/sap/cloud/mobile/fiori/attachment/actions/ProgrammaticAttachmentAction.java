package com.sap.cloud.mobile.fiori.attachment.actions;

import android.content.Intent;

import com.sap.cloud.mobile.fiori.attachment.AttachmentAction;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;

/**
 * Used to add an attachment to the page programmatically, rather than user file selection.
 */
public class ProgrammaticAttachmentAction extends AttachmentAction {

    /**
     * Constructs an instance.
     *
     * @param title   the display name of the action.
     * @param cell    the owning AttachmentFormCell
     */
    public ProgrammaticAttachmentAction(String title, AttachmentFormCell cell) {
        super(title, cell);
    }

    /**
     * Get the Intent for this action.
     * This action does not require an intent.
     *
     * @return empty Intent
     */
    @Override
    public Intent getSelectingIntent() {
        // An empty Intent with no action; attachments are supplied in code rather than by a
        // launched picker.
        return new Intent();
    }

    /**
     * Return the permissions used by this action.
     *
     * @return empty array.
     */
    @Override
    public String[] requiredPermissions() {
        // Nothing is launched, so no permissions are needed.
        return new String[0];
    }
}
