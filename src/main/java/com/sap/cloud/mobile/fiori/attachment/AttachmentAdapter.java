package com.sap.cloud.mobile.fiori.attachment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.object.ObjectCell;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Adapter for the Attachment item collection.
 *
 */
class AttachmentAdapter extends RecyclerView.Adapter<AttachmentHolder> {
    /**
     * The list passed in is used and mutated in place, not copied, so the caller sees every add,
     * remove and clear.
     */
    private final List<Attachment> mElements;
    private final Context mContext;

    private int mRemoveIcon = R.drawable.ic_sap_icon_decline;
    private int mRemoveIconTint;
    private int mRemoveIconDisabledTint;
    private CharSequence mRemoveIconContentDescription;
    private int mDetailTextAppearanceEdit = R.style.TextAppearance_Fiori_ObjectCell_Headline;
    private int mDetailTextAppearance = R.style.TextAppearance_Fiori_Formcell_GridCaption;
    private boolean mEditModeEnabled;

    private boolean mAttachmentsDisplayLimitEnabled;
    private int mAttachmentsDisplayLimit;

    private static final Logger sLogger = LoggerFactory.getLogger(AttachmentAdapter.class);

    /**
     * Shared by all adapters and filled on the first onCreateViewHolder, so later themes or
     * contexts keep the first tint.
     */
    private static ColorStateList mIconTint = null;
    /**
     * Rounds the thumbnail corners using the view's current size, so it must be queried after
     * layout.
     */
    private static ViewOutlineProvider sRoundRectOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            float radiusPixels = view.getResources().getDimension(R.dimen.attachment_image_radius);
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), (int) radiusPixels);
        }
    };

    enum LayoutType {
        List, Grid
    }

    private LayoutType mLayoutType;

    private static final int GRID_THUMBNAIL_VIEW = 1;
    private static final int GRID_ICON_VIEW = 2;
    private static final int EDIT_VIEW = 3;

    /**
     * The display limit starts at the initial element count, so enabling the limit without setting
     * it shows every element present at construction.
     */
    AttachmentAdapter(Context context, List<Attachment> elements) {
        mElements = elements;
        mContext = context;

        mRemoveIconTint = MaterialColors.getColor(context, R.attr.sap_fiori_color_t4, context.getResources().getColor(R.color.sap_ui_button_text_color, null));
        mRemoveIconDisabledTint = MaterialColors.getColor(context, R.attr.sap_fiori_color_border_selected_light,
                context.getResources().getColor(R.color.sap_ui_button_emphasized_border_color_30, null));
        mRemoveIconContentDescription = context.getResources().getString(R.string.attachment_remove_icon_desc);
        mAttachmentsDisplayLimit = elements.size();
    }

    @NonNull
    @Override
    public AttachmentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Resolved here rather than in the constructor because it needs the parent's theme;
        // onBindViewHolder depends on it being non-null.
        if (mIconTint == null) {
            mIconTint = parent.getResources().getColorStateList(R.color.attachment_action_icon_color, parent.getContext().getTheme());
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        AttachmentHolder holder;
        switch (viewType) {
            case GRID_THUMBNAIL_VIEW:
                holder = new NonEditAttachmentHolder(inflater.inflate(R.layout.attachment_item_layout_non_edit_thumbnail, parent, false));
                holder.name.setTextAppearance(mDetailTextAppearance);
                break;
            case GRID_ICON_VIEW:
                holder = new NonEditAttachmentHolder(inflater.inflate(R.layout.attachment_item_layout_non_edit_icon, parent, false));
                holder.name.setTextAppearance(mDetailTextAppearance);
                break;
            // Edit holders are created with whatever edit mode holds at creation time; a recycled
            // holder keeps its remove icon or lack of one.
            case EDIT_VIEW:
                holder = new EditAttachmentHolder(inflater.inflate(R.layout.attachment_item_layout_edit, parent, false));
                //Set the details to ObjectCell when view type is edit.
                ObjectCell itemView = ((ObjectCell) holder.itemView);
                // Without this the secondary action icon is never set, and onBindViewHolder then
                // skips the enable and tint logic because the icon is null.
                if (mEditModeEnabled) {
                    itemView.setSecondaryActionIcon(mRemoveIcon);
                    itemView.setSecondaryActionIconDescription(mRemoveIconContentDescription);
                    itemView.getSecondaryActionView().setId(R.id.remove_btn_icon);
                }

                itemView.setHeadlineTextAppearance(mDetailTextAppearanceEdit);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentHolder holder, int position) {
        Attachment attachment = mElements.get(position);
        // Edit holders have no name or thumbNail fields set, so only the ObjectCell path may touch
        // them.
        if (holder instanceof EditAttachmentHolder) {
            ObjectCell itemView = ((ObjectCell) holder.itemView);

            CharSequence title = attachment.getDisplayName();
            // Empty fields are skipped rather than cleared, so a recycled view can keep the text
            // of a previous attachment.
            if (title.length() > 0) {
                itemView.setHeadline(title);
            }

            CharSequence detail = attachment.getDetail();
            if (detail != null && detail.length() > 0) {
                itemView.setSubheadline(detail);
            }

            CharSequence additional = attachment.getSubDetail();
            if (additional != null && additional.length() > 0) {
                itemView.setStatus(additional, 0);
                itemView.setDynamicStatusWidth(true);
                itemView.setStatusTextAppearance(R.style.TextAppearance_Fiori_Formcell_Attachment_Edit_SubDetail, 0);
            }

            View view = itemView.getSecondaryActionView();
            Drawable icon = itemView.getSecondaryActionIcon();
            if (view != null && icon != null) {
                // The remove button is disabled while an upload or download progress bar is
                // showing.
                if (attachment.isRemoveButtonEnabled() && !attachment.isProgressBarVisible()) {
                    view.setEnabled(true);
                    icon.mutate().setTint(mRemoveIconTint);
                    // Captures the bind-time position; this stays correct only because both remove
                    // methods rebind every item.
                    itemView.setSecondaryActionOnClickListener(v -> remove(position));
                } else {
                    view.setEnabled(false);
                    icon.mutate().setTint(mRemoveIconDisabledTint);
                    itemView.setSecondaryActionOnClickListener(null);
                }
            }

            if (attachment.getThumbnail() != null) {
                RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.rectangle);
                Glide.with(mContext).load(attachment.getThumbnail()).apply(requestOptions).into(itemView.prepareDetailImageView());
            } else {
                itemView.setDetailImage(attachment.getThumbnailRes());
                // Icon resources are tinted with the default colour of the shared tint list.
                itemView.getDetailImage().setTint(mIconTint.getDefaultColor());
                itemView.setDetailImageColor(MaterialColors.getColor(
                        itemView.getContext(), R.attr.sap_fiori_color_accent_background_9,
                        itemView.getContext().getResources().getColor(R.color.sap_ui_list_background, null)));
                itemView.getDetailImageView().setScaleType(ImageView.ScaleType.CENTER);
            }

            if (attachment.isProgressBarVisible()) {
                itemView.hideSecondaryActionView();
                itemView.showDetailProgressBar().setIndeterminate(true);
            } else {
                itemView.showSecondaryActionView();
                itemView.hideDetailProgressBar();
            }
        } else {
            //Set up the thumbnails for the GRID view
            if (attachment.isUseIcon()) {
                holder.thumbNail.setClipToOutline(false);
            } else {
                holder.thumbNail.setClipToOutline(true);
                holder.thumbNail.setOutlineProvider(mLayoutType == LayoutType.List ? sRoundRectOutlineProvider : null);
            }

            if (attachment.getThumbnail() != null) { // A custom thumbnail is provided
                Glide.with(mContext)
                        .load(attachment.getThumbnail())
                        .into(holder.thumbNail);
                // Clears the icon tint a recycled view may carry so the thumbnail shows its own
                // colours.
                holder.thumbNail.setImageTintList(null);
            } else {
                holder.thumbNail.setImageResource(attachment.getThumbnailRes());
                holder.thumbNail.setImageTintList(mIconTint);
            }

            //If name is given by the caller, set the text
            CharSequence name = attachment.getDisplayName();
            if (name.length() > 0) {
                holder.name.setText(name);
            }

            //If detail is given by the caller, set the text, else hide it
            CharSequence detail = attachment.getDetail();
            if (holder.mDetail != null && detail != null && detail.length() > 0) {
                holder.mDetail.setText(detail);
                holder.mDetail.setVisibility(View.VISIBLE);
            } else if (holder.mDetail != null) {
                holder.mDetail.setVisibility(View.GONE);
            }

            //If sub-detail is given by the caller, set the text, else hide it
            CharSequence dateStr = attachment.getSubDetail();
            if (holder.mSubDetail != null && dateStr != null && dateStr.length() > 0) {
                holder.mSubDetail.setText(dateStr);
                holder.mSubDetail.setVisibility(View.VISIBLE);
            } else if (holder.mSubDetail != null) {
                holder.mSubDetail.setVisibility(View.GONE);
            }
        }

        // Set up the KeyListener for the holder view
        holder.itemView.setOnKeyListener((view, keyCode, keyEvent) -> {
            // Opens on key release only, and returns false so other handlers still see the event.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP
                    && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    || keyEvent.getKeyCode() == KeyEvent.KEYCODE_SPACE)) {
                open(position);
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        // Example: limit 3 with 5 elements shows 3; limit 10 with 5 elements shows 5.
        return mAttachmentsDisplayLimitEnabled ? Math.min(mAttachmentsDisplayLimit, mElements.size()) : mElements.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Edit mode or List layout always uses the ObjectCell layout; only the non-edit Grid
        // layout picks per item.
        if (mEditModeEnabled || mLayoutType == LayoutType.List) {
            return EDIT_VIEW;
        }
        Attachment attachment = mElements.get(position);
        return attachment.isUseIcon() ? GRID_ICON_VIEW : GRID_THUMBNAIL_VIEW;
    }

    /**
     * Gets the attachments.
     *
     * @return elements
     */
    List<Attachment> getElements() {
        return mElements;
    }

    /**
     * Sets the attachments.
     *
     * @param attachments the attachments
     */
    void setElements(List<Attachment> attachments) {
        // Appends rather than replacing; the new items are reported as inserted at the end.
        mElements.addAll(attachments);
        if (!attachments.isEmpty()) {
            notifyItemRangeInserted(mElements.size() - attachments.size(), attachments.size());
        }
    }

    /**
     * Gets the attachments in the parcelable ArrayList.
     *
     * @return A parcelable collection of Attachments.
     */
    ArrayList<? extends Parcelable> getAttachmentsParcelable() {
        return new ArrayList<>(mElements);
    }

    /**
     * Gets the Layout type of the attachments.
     *
     * @return The layout type (GRID or LIST).
     */
    LayoutType getLayoutType() {
        return mLayoutType;
    }

    /**
     * Sets the layout type for the attachments.
     *
     * @param layout The type of layout for the Attachment component.
     */
    void setLayoutType(LayoutType layout) {
        mLayoutType = layout;
    }

    /**
     * Removes the given attachment at given position.
     *
     * @param position position of the item to be removed.
     */
    Attachment remove(int position) {
        // Rebinds everything so the positions captured in click listeners stay valid after the
        // shift.
        Attachment item = mElements.remove(position);
        notifyDataSetChanged();
        return item;
    }

    /**
     * Removes the given attachment.
     *
     * @param attachment The attachment to be removed.
     */
    void remove(Attachment attachment) {
        // Rebinds everything so the positions captured in listeners stay valid after the shift.
        mElements.remove(attachment);
        notifyDataSetChanged();
    }

    /**
     * Clear all elements in the collection
     */
    void clear() {
        // Avoids a redundant full refresh when the list is already empty.
        boolean wasNotEmpty = !mElements.isEmpty();
        mElements.clear();
        if (wasNotEmpty) {
            notifyDataSetChanged();
        }
    }

    /**
     * Opens a chooser of apps installed on the device that are able to open the file.
     *
     * @param position The position of the item in the list.
     */
    void open(int position) {
        // Open the file with activities capable of supporting the mime type
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uriForFile = mElements.get(position).getUri();
        // Lets the receiving app read a content URI it would otherwise have no access to.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uriForFile, mElements.get(position).getMimeType());
        try {
            Intent chooser = Intent.createChooser(intent, mContext.getString(R.string.attachment_item_open_message));
            // When nothing can handle the chooser, nothing happens and no dialog is shown.
            if (chooser.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(chooser);
            }
        } catch (ActivityNotFoundException ex) {
            // Log message and throw an error dialog.
            sLogger.error("Activity not found", ex);
            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(mContext);
            alertDialog.setMessage(mContext.getString(R.string.attachment_item_fail_message));
            alertDialog.setPositiveButton(mContext.getString(R.string.attachment_item_fail_dialog_bottom_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertPopup = alertDialog.create();
            alertPopup.show();
        }
    }

    void setRemoveIcon(@DrawableRes int removeIcon) {
        mRemoveIcon = removeIcon;
    }

    void setRemoveIconTint(@ColorInt int removeIconTint) {
        mRemoveIconTint = removeIconTint;
    }

    void setRemoveIconDisabledTint(@ColorInt int removeIconDisabledTint) {
        mRemoveIconDisabledTint = removeIconDisabledTint;
    }

    void setRemoveIconContentDescription(CharSequence description) {
        mRemoveIconContentDescription = description;
    }

    void setDetailEditAppearance(int detailTextAppearance) {
        mDetailTextAppearanceEdit = detailTextAppearance;
    }

    void setDetailAppearance(int detailTextAppearance) {
        mDetailTextAppearance = detailTextAppearance;
    }

    /**
     * Get whether we are in edit mode or not.
     *
     * @return whether edit mode is enabled.
     */
    boolean isEditModeEnabled() {
        return mEditModeEnabled;
    }

    /**
     * Enable edit mode for the Attachment element.
     *
     * @param enableEdit Whether the edit is enabled.
     */
    void enableEditMode(boolean enableEdit) {
        // Acts only on a real change; turning edit mode on forces List layout, turning it off
        // leaves the layout as it is.
        if (mEditModeEnabled ^ enableEdit) {
            mEditModeEnabled = enableEdit;
            if (mEditModeEnabled) {
                mLayoutType = LayoutType.List;
            }
        }
    }

    /**
     * Set the maximum number of attachments to display when {@link #setAttachmentsDisplayLimitEnabled} has been set to true
     *
     * @param attachmentsToDisplayLimit Limit for attachments to be displayed, default to total attachments number
     */
    void setAttachmentsDisplayLimit(int attachmentsToDisplayLimit) {
        // Takes effect only while the limit is enabled and the view is refreshed.
        this.mAttachmentsDisplayLimit = attachmentsToDisplayLimit;
    }

    /**
     * Gets the mAttachmentsDisplayLimitEnabled
     *
     * @return mAttachmentsDisplayLimitEnabled
     */
    public boolean isAttachmentsDisplayLimitEnabled() {
        return mAttachmentsDisplayLimitEnabled;
    }

    /**
     * Enable limit of number of attachments display
     *
     * @param attachmentsDisplayLimitEnabled Whether the attachment display limit is limited or not.
     */
    void setAttachmentsDisplayLimitEnabled(boolean attachmentsDisplayLimitEnabled) {
        mAttachmentsDisplayLimitEnabled = attachmentsDisplayLimitEnabled;
    }
}
