package com.sap.cloud.mobile.fiori.attachment;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class for an action that selects attachments for an AttachmentFormCell.
 */
public abstract class AttachmentAction {
    /**
     * Base for one way of picking attachments, such as camera or file picker. Subclasses supply
     * the intent and the permissions it needs.
     */
    private static final Logger sLogger = LoggerFactory.getLogger(AttachmentAction.class);

    public static final String ATTACH_ACTION_PERMISSIONS_REQ = "ATTACH_ACTION_PERMISSIONS_REQ";
    public static final String ATTACH_ACTION_PERMISSIONS_RESULT = "ATTACH_ACTION_PERMISSIONS_RESULT";
    private String mTitle;
    protected boolean isSelectMultiple = false;
    protected AttachmentFormCell mAttachmentFormCell;

    private AttachmentFormCell.AttachmentBroadcastReceiver mBroadcastReceiver;

    /**
     * Constructor for attachment action, with a name and a form cell.
     * @param title String used as a title for this action.
     * @param mAttachmentFormCell the source of where this action will be performed and added to.
     */
    public AttachmentAction(String title, AttachmentFormCell mAttachmentFormCell) {
        this.mAttachmentFormCell = mAttachmentFormCell;
        this.mTitle = title;
    }

    /**
     * The Intent for getting the attachment item.
     * @return the intent, which is used.
     */
    public abstract Intent getSelectingIntent();

    /**
     * Always includes a filter for the selection action without a type; a second filter with the
     * intent's MIME type is added only when one is set.
     */
    protected List<IntentFilter> getIntentFilter() {
        Intent intent = getSelectingIntent();

        List<IntentFilter> filters = new ArrayList<>();
        filters.add(new IntentFilter("fiori.attachments.items_selected"));

        if (intent.getType() != null) {
            IntentFilter filter = new IntentFilter("fiori.attachments.items_selected");
            try {
                filter.addDataType(intent.getType());
            } catch (IntentFilter.MalformedMimeTypeException e) {
                // A malformed type is only logged, and the filter is still added without that data
                // type.
                sLogger.error("malformed mimetype", e);
            }
            filters.add(filter);
        }

        return filters;
    }

    /**
     * The default inference runs first, then subclass URIs are appended, so duplicates are kept.
     */
    List<Uri> getUris(Intent intent) {
        List<Uri> uris = inferUris(intent);
        uris.addAll(getAttachmentUris(intent));
        return uris;
    }

    private List<Uri> inferUris(Intent intent) {
        List<Uri> uris = new ArrayList<>();
        if (intent == null) {
            return uris;
        }
        // Clip data is checked first because multi-select pickers return several items there; the
        // single data URI is used only when there is no clip data.
        if (intent.getClipData() != null) {
            ClipData clipData = intent.getClipData();

            for (int itemCount = 0; itemCount < clipData.getItemCount(); itemCount++) {
                ClipData.Item item = clipData.getItemAt(itemCount);
                // Assumes each clip item has a URI; an item holding only text would have no URI to
                // print.
                sLogger.debug("Item [" + itemCount + "]: " + item.getUri().toString());
                uris.add(item.getUri());
            }
        } else if (intent.getDataString() != null) {
            uris.add(intent.getData());
        }

        // URIs passed in the "uris" extra are added on top of the clip or data URIs.
        if (intent.hasExtra("uris")) {
            uris.addAll(intent.getParcelableArrayListExtra("uris"));
        }
        return uris;
    }

    /**
     * Allows custom inference of the attachment uri's.
     * @param intent the intent.
     * @return Uris collected in the action.
     */
    protected List<Uri> getAttachmentUris(Intent intent) {
        return Collections.emptyList();
    }

    /**
     * Get the title of this action.
     * @return the action's name.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Whether this action is set to select multiple elements.
     * @return if the action is set to multiselect.
     */
    public boolean isSelectMultiple() {
        return isSelectMultiple;
    }

    /**
     * Set the action to select multiple elements.
     * @param multiSelect true to select multiple elements.
     */
    public void setSelectMultiple(boolean multiSelect) {
        isSelectMultiple = multiSelect;
    }

    /**
     * The drawable used as the icon of this action.
     * @return the drawable as an icon.
     */
    public Drawable getIcon() {
        return mAttachmentFormCell.getContext().getDrawable(R.drawable.ic_timeline_done_node);
    }

    /**
     * Whether this action can currently be used.
     * @return true by default.
     */
    public boolean isAvailable() {
        return true;
    }

    /**
     * An OnDismiss callback for the attachment viewer, if this action is capable of showing that.
     * @return A dismiss listener.
     */
    public DialogInterface.OnDismissListener getDismissListener() {
        return null;
    }

    void action(short requestCode) {
        handlePermissions(new PermissionHandler() {
            @Override
            public void hasPermissions() {
                Intent intent = getSelectingIntent();

                // Capture intents return a new photo or video rather than opening existing
                // documents, so only other intents are limited to openable content.
                if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())
                        && !MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction())) {
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                }

                mAttachmentFormCell.selectAttachments(intent);
            }

            @Override
            public void missingPermissions(String[] permissions) {
                // Missing permissions are requested; when the result broadcast reports that all
                // were granted, the action runs again.
                requestPermissions(requestCode, permissions);
            }
        });
    }

    void requestPermissions(short requestCode, String[] permissions) {
        // An empty array asks for nothing. If no activity can be found from the cell's context,
        // the request is dropped and only logged.
        if (permissions.length > 0) {
            Activity activity = Utility.findActivity(mAttachmentFormCell.getContext());
            if (activity != null) {
                // The receiver is registered before the request so the forwarded permission result
                // is not missed.
                registerLocalBroadcastListener();
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            } else {
                sLogger.error("Attachment action does not have enough permissions to run.");
            }
        }
    }

    /**
     * All permission strings, necessary for this action.
     * @return an array of all needed permission strings.
     */
    public abstract String[] requiredPermissions();

    interface PermissionHandler {
        void hasPermissions();

        void missingPermissions(String[] permissions);
    }

    void handlePermissions(PermissionHandler permissionHandler) {
        String[] requiredPermissions = requiredPermissions();
        List<String> missingPermission = new ArrayList<>();

        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(mAttachmentFormCell.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermission.add(permission);
            }
        }

        // Only the permissions not yet granted are passed on, so the request covers just what is
        // missing.
        if (missingPermission.size() > 0) {
            permissionHandler.missingPermissions(missingPermission.toArray(new String[missingPermission.size()]));
        } else {
            permissionHandler.hasPermissions();
        }
    }

    private void registerLocalBroadcastListener() {
        // Any earlier receiver is unregistered first so repeated requests do not stack receivers
        // and run the action more than once.
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(mAttachmentFormCell.getContext()).unregisterReceiver(mBroadcastReceiver);
        }

        mBroadcastReceiver = new AttachmentFormCell.AttachmentBroadcastReceiver(this) {

            @Override
            protected void execute(Intent data) {
                // Assumes the broadcast carries both arrays with equal length. One denied
                // permission stops the action with no further notice.
                final String[] permissions = data.getStringArrayExtra(ATTACH_ACTION_PERMISSIONS_REQ);
                final int[] results = data.getIntArrayExtra(ATTACH_ACTION_PERMISSIONS_RESULT);

                for (int i = 0; i < permissions.length; i++) {
                    if (results[i] != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }

                // Retries with the cell's fixed request code instead of the one first used.
                mAttachmentAction.action(AttachmentFormCell.REQUEST_CODE);
            }
        };

        LocalBroadcastManager.getInstance(mAttachmentFormCell.getContext()).registerReceiver(mBroadcastReceiver, new IntentFilter(ATTACH_ACTION_PERMISSIONS_REQ));
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
