package com.sap.cloud.mobile.fiori.attachment;

import android.view.View;

import com.sap.cloud.mobile.fiori.object.ObjectCell;

/**
 * The holder for the elements of type {@link Attachment} to display in edit mode.
 *
 */

class EditAttachmentHolder extends AttachmentHolder {
    ObjectCell objectCell;

    EditAttachmentHolder(View itemView) {
        super(itemView);
        // The edit layout's root view must be an ObjectCell, or this cast fails.
        objectCell = ((ObjectCell) itemView);
    }
}
