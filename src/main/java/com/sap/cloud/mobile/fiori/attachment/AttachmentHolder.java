/*
 * Base view holder for attachment rows: subclasses fill the shared views, and the constructor
 * marks the row root as clickable for accessibility services.
 */
package com.sap.cloud.mobile.fiori.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

/**
 * The holder for the elements of type {@link Attachment}.
 *
 */

abstract class AttachmentHolder extends RecyclerView.ViewHolder {
    /**
     * These views stay null here; NonEditAttachmentHolder looks them up, while
     * EditAttachmentHolder leaves them unset.
     */
    TextView name;
    TextView mDetail;
    TextView mSubDetail;
    ImageView thumbNail;

    AttachmentHolder(View itemView) {
        super(itemView);
        // Each inflated layout must contain attachment_item_root; adding ACTION_CLICK makes
        // accessibility services report the row as clickable.
        ViewCompat.setAccessibilityDelegate(itemView.findViewById(R.id.attachment_item_root), new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
            }
        });
    }
}
