package com.sap.cloud.mobile.fiori.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.R;

/**
 * The holder for the elements of type {@link Attachment} to appear in non-edit modes.
 *
 */

class NonEditAttachmentHolder extends AttachmentHolder {
    NonEditAttachmentHolder(View itemView) {
        super(itemView);
        // Fields stay null when the layout lacks the id; the adapter checks mDetail and mSubDetail
        // for null but not these.
        thumbNail = itemView.findViewById(R.id.attachment_icon);
        name = itemView.findViewById(R.id.attachment_name);
        mDetail = itemView.findViewById(R.id.attachment_detail);
        mSubDetail = itemView.findViewById(R.id.attachment_sub_detail);
    }
}
