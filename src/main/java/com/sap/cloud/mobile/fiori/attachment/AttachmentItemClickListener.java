package com.sap.cloud.mobile.fiori.attachment;

import com.sap.cloud.mobile.fiori.common.FioriItemClickListener;

/**
 * The <code>OnClickListener</code> for Attachment List item.
 */
public interface AttachmentItemClickListener extends FioriItemClickListener {
    /**
     * Whether to allow custom behavior when clicking on the attachment item.
     * @param attachment the clicked attachment
     * @param position the clicked item's index within its attachment list
     * @return true to allow custom behavior, false to disallow custom behavior
     */
    default boolean isCustomBehaviorOnClick(Attachment attachment, int position) {return false;}
    /**
     * Called in response to image action click.
     * @param attachment the Attachment item that is clicked to delete.
     */
    void onClickDelete(Attachment attachment);
}
