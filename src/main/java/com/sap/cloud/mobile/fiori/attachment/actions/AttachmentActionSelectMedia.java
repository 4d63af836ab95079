/*
 * Base for attachment actions that pick existing media. It passes the title and owning cell
 * unchanged to AttachmentAction and overrides only the permission query; subclasses supply
 * everything else.
 */
package com.sap.cloud.mobile.fiori.attachment.actions;

import com.sap.cloud.mobile.fiori.attachment.AttachmentAction;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;

/**
 * Base of the actions that pick existing media (pictures, videos) through the system's document
 * picker. The picker grants access to the chosen items, so no permission is needed; subclasses give
 * the selecting intent with their media type.
 */
public abstract class AttachmentActionSelectMedia extends AttachmentAction {

    /**
     * @param title the display name of the action.
     * @param cell the owning AttachmentFormCell.
     */
    public AttachmentActionSelectMedia(String title, AttachmentFormCell cell) {
        super(title, cell);
    }

    /**
     * Selecting media through the document picker requires no permissions.
     *
     * @return empty array.
     */
    @Override
    public String[] requiredPermissions() {
        // A new empty array on each call, never null, so a caller can loop over the result without
        // a null check.
        return new String[0];
    }
}
