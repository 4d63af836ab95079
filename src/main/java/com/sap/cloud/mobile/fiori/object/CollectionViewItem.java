package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Variant of {@link AbstractEntityCell} used in a collection view: the detail image is laid out on top and
 * the headline, subheadline and attribute are shown centered below it, each on a single line.
 */
public class CollectionViewItem extends AbstractEntityCell {
    private static Logger sLogger = LoggerFactory.getLogger(CollectionViewItem.class);
    private boolean mLogMsgEnabled = true;

    public CollectionViewItem(Context context) {
        this(context, null);
    }

    public CollectionViewItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectionViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CollectionViewItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Text appearances are read here and applied at once, so a styled attribute overrides the
        // Fiori default passed as fallback; the TypedArray must be recycled only after the last
        // read.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CollectionViewItem, defStyleAttr, defStyleRes);

        mHeadlineTextAppearance = a.getResourceId(R.styleable.CollectionViewItem_headlineTextAppearance, R.style.TextAppearance_Fiori_Subtitle2);
        setHeadlineTextAppearance(mHeadlineTextAppearance);

        mSubheadlineTextAppearance = a.getResourceId(R.styleable.CollectionViewItem_subheadlineTextAppearance, R.style.TextAppearance_Fiori_Subtitle1);
        setSubheadlineTextAppearance(mSubheadlineTextAppearance);

        mDescriptionTextAppearance = a.getResourceId(R.styleable.CollectionViewItem_attributeTextAppearance, R.style.TextAppearance_Fiori_Body2);
        setAttributeTextAppearance(mDescriptionTextAppearance);

        setAttribute(a.getString(R.styleable.CollectionViewItem_attribute));
        // Shape 1 is the default; elsewhere in this class shape 1 selects the fixed rounded image
        // size and the profile bottom margin, any other value the measured square image and the
        // object margin.
        setImageOutlineShape(a.getInt(R.styleable.CollectionViewItem_detailImageShape, 1));

        a.recycle();

        // Set after the attributes so the single-line rule holds whatever the styles requested;
        // these overrides log only when a value other than 1 is passed.
        setLines(1);
        setHeadlineLines(1);
    }

    /**
     * called to assign a size and position to all children of this view.
     * @param changed not used
     * @param left the left edge position
     * @param top the top edge position
     * @param right the right edge position
     * @param bottom the bottom edge position
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        final int paddingLeft = getPaddingStart();
        final int paddingRight = getPaddingEnd();
        final int paddingTop = getPaddingTop();

        final int width = getWidth();
        final int layoutableWidth = width - paddingRight - paddingLeft;

        int y = paddingTop;
        // Centers the image horizontally: with 300 px of layoutable width and a 120 px image, 90
        // px is left on each side. A negative margin results if the image is wider than the padded
        // width.
        final int imageMargin = (layoutableWidth - mImageSize) / 2;
        //do layout
        new DetailImageLayout(isRtl, y, paddingLeft + imageMargin, width - paddingRight - imageMargin).invoke();

        y += mImageSize;
        // The gap below the image is added only when there is both an image and at least one text
        // view, matching the height computed in onMeasure.
        if (shouldLayout(mAvatarStack) && (shouldLayout(mHeadlineTextView) || shouldLayout(mSubheadlineTextView) || shouldLayout(mDescriptionTextView))) {
            if (mImageOutlineShape != 1)
                y += (int)getResources().getDimension(R.dimen.collection_view_item_object_margin_bottom);
            else
                y += (int)getResources().getDimension(R.dimen.collection_view_item_profile_margin_bottom);
        }

        // align all the textViews TOP and CENTER_HORIZONTAL
        if (shouldLayout(mHeadlineTextView)) {
            final int bottom1 = y + mHeadlineTextView.getMeasuredHeight();
            // Spare width is split evenly to center the text; it is clamped to 0 so a text wider
            // than the content area fills it instead of getting a negative inset.
            int start = Math.max(layoutableWidth - mHeadlineTextView.getMeasuredWidth(), 0);
            mHeadlineTextView.layout(paddingLeft + start / 2, y , width - paddingRight - start / 2, bottom1);
            y = bottom1;
        }
        if (shouldLayout(mSubheadlineTextView)) {
            final int bottom1 = y + mSubheadlineTextView.getMeasuredHeight();
            int start = Math.max(layoutableWidth - mSubheadlineTextView.getMeasuredWidth(), 0);
            mSubheadlineTextView.layout(paddingLeft + start / 2, y, width - paddingRight - start / 2, bottom1);
            y = bottom1;
        }
        if (shouldLayout(mDescriptionTextView)) {
            final int bottom1 = y + mDescriptionTextView.getMeasuredHeight();
            int start = Math.max(layoutableWidth - mDescriptionTextView.getMeasuredWidth(), 0);
            mDescriptionTextView.layout(paddingLeft + start / 2, y, width - paddingRight - start / 2, bottom1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int paddingWidth = getPaddingStart() + getPaddingEnd();
        final int paddingHeight = getPaddingTop() + getPaddingBottom();
        final int marginForObjectCell = (int)getResources().getDimension(R.dimen.collection_view_item_object_margin_bottom);
        final int marginForProfileCell = (int)getResources().getDimension(R.dimen.collection_view_item_profile_margin_bottom);

        // Children are measured inside the padding; the parent's mode is kept so an EXACTLY or
        // AT_MOST limit still applies to the image.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - paddingWidth, MeasureSpec.getMode(widthMeasureSpec));
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - paddingHeight, MeasureSpec.getMode(heightMeasureSpec));
        // The detail image view is prepared first so mAvatarStack can be measured below even when
        // no image has been set.
        if (!shouldLayout(mAvatarStack)) {
            prepareDetailImageView();
        }

        // calculate measure of image size
        mAvatarStack.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        // the texts get the width of the image plus padding
        int allAvailable = mAvatarStack.getMeasuredWidth() + paddingWidth;
        // Layouts are rebuilt only when the width changed or none exists yet, so repeated measure
        // passes at the same width stay cheap.
        if(getHeadline() != null) {
            checkTitleWidth(allAvailable);
        }

        if(getSubheadline() != null) {
            checkSubTitleWidth(allAvailable);
        }

        if(getDescription() != null) {
            checkAttributeWidth(allAvailable);
        }

        boolean hasContent = shouldLayout(mHeadlineTextView) || shouldLayout(mSubheadlineTextView) || shouldLayout(mDescriptionTextView);
        int height = 0;
        if (mImageOutlineShape != 1)
        {
            // for Object Type cells, layout a square image
            mImageSize = mAvatarStack.getMeasuredWidth();
            // Height is padding, image and the gap below it; the gap is dropped when no text is
            // shown so an image-only cell has no trailing space.
            height += paddingHeight + mImageSize + (hasContent? marginForObjectCell : 0);
        }
        else
        {
            // for Profile Type cells, use the fixed rounded image width instead of the measured image width
            mImageSize = (int)getResources().getDimension(R.dimen.collection_view_item_rounded_image_width);
            height += paddingHeight + mImageSize + (hasContent? marginForProfileCell : 0);
        }
        // The chosen size is passed back to the avatar stack so the image is drawn at the size
        // onLayout reserves for it.
        mAvatarStack.setImageSize(mImageSize);
        // Text views get only the height left after padding, image and margin.
        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - height, MeasureSpec.getMode(heightMeasureSpec));

        if (shouldLayout(mHeadlineTextView)) {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(allAvailable, MeasureSpec.getMode(widthMeasureSpec));
            mHeadlineTextView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            height += mHeadlineTextView.getMeasuredHeight();
        }

        if (shouldLayout(mSubheadlineTextView)) {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(allAvailable, MeasureSpec.getMode(widthMeasureSpec));
            mSubheadlineTextView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            height += mSubheadlineTextView.getMeasuredHeight();
        }

        if (shouldLayout(mDescriptionTextView)) {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(allAvailable, MeasureSpec.getMode(widthMeasureSpec));
            mDescriptionTextView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            height += mDescriptionTextView.getMeasuredHeight();
        }

        // The height accumulated here is the total of padding, image, margin and every shown text;
        // the mode bits are kept in the measured values.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                MeasureSpec.AT_MOST);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(allAvailable,
                MeasureSpec.AT_MOST);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    protected void checkTitleWidth(int allAvailable) {
        // Save current availableWidth for later use
        if (mTitleWidth != allAvailable || mHeadlineLayout == null) {
            final int titleWidth = allAvailable;
            final boolean widthChanged = mTitleWidth != titleWidth;
            mTitleWidth = titleWidth;
            if (getHeadline() != null) {
                configureHeadlineLayout();
            }
            // The subheadline shares mTitleWidth, so it is rebuilt here when the width changes.
            if (widthChanged && getSubheadline() != null) {
                configureSubheadlineLayout();
            }
        }
    }

    protected void checkSubTitleWidth(int allAvailable) {
        // Save current availableWidth for later use
        if (mTitleWidth != allAvailable || mSubheadlineLayout == null) {
            final int titleWidth = allAvailable;
            mTitleWidth = titleWidth;
            if (getSubheadline() != null) {
                configureSubheadlineLayout();
            }
        }
    }

    /**
     * check the attribute and consider size change on the text
     *
     */
    protected void checkAttributeWidth(int allAvailable) {
        // Save current availableWidth for later use
        if (mDescriptionWidth != allAvailable || mDescriptionLayout == null) {
            final int descriptionWidth = allAvailable;
            mDescriptionWidth = descriptionWidth;
            if (getDescription() != null) {
                configureDescriptionLayout();
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void setAttribute(CharSequence attribute) { doSetDescription(attribute); }

    @SuppressWarnings("WeakerAccess")
    public void setAttribute(int res) { setAttribute(getContext().getText(res)); }

    @SuppressWarnings("UnusedDeclaration")
    public void setAttributeTextAppearance(int resId) { setDescriptionTextAppearance(resId); }

    @Override
    @SuppressWarnings("SameParameterValue")
    /**
     * {@inheritDoc}
     *
     * When the character view is newly created, its line height, text appearance (based on screen size)
     * and text color are set as well.
     */
    public void setDetailImageCharacter(CharSequence text) {
        // Appearance is applied only when the character view is newly created by the super call,
        // so later calls keep any customisation made since.
        boolean needToSetTextAppearance = true;
        if (mAvatarStack != null && mAvatarStack.getAvatar(0) != null) {
            //has detail image view
            if (mAvatarStack.getAvatar(0).getImageTextView() != null) {
                //character exists
                needToSetTextAppearance = false;
            }
        }
        super.setDetailImageCharacter(text);
        TextView textView = mAvatarStack.getAvatar(0).getImageTextView();
        if (textView != null) {
            if (needToSetTextAppearance) {
                // Older releases have no setLineHeight, so extra line spacing is computed from the
                // paint to reach the same line height.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // setLineHeight is only available on API 28 or above.
                    textView.setLineHeight((int)getResources().getDimension(R.dimen.collection_view_detail_char_line_height));
                } else {
                    final float spacingAdd = Utility.getSpacingAdd(textView.getPaint(), (int) getResources().getDimension(R.dimen.collection_view_detail_char_line_height));
                    textView.setLineSpacing(spacingAdd, 1);
                }
                if (mIsTablet) {
                    textView.setTextAppearance(R.style.TextAppearance_Fiori_H2);
                } else {
                    textView.setTextAppearance(R.style.TextAppearance_Fiori_H3L);
                }
                //use theme color, falling back to the background color resource
                textView.setTextColor(MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t5, getContext().getResources().getColor(R.color.sap_ui_background_color, null)));
            }
        }
    }

    /**
     * Sets the background resource of the avatar's character view, if such a view exists.
     *
     * @param backgroundResId  {@code int} pointing at a drawable definition.
     */
    public void setDetailCharacterBackgroundResource(final int backgroundResId) {
        // Does nothing when there is no avatar or no character view yet, so this has effect only
        // after a detail character has been set.
        if (mAvatarStack != null && mAvatarStack.getAvatar(0) != null) {
            //has detail image view
            if (mAvatarStack.getAvatar(0).getImageTextView() != null) {
                //character exists
                mAvatarStack.getAvatar(0).getImageTextView().setBackgroundResource(backgroundResId);
            }
        }
    }

    /**
     * Sets the background {@link Drawable} of the avatar's character view, if such a view exists.
     *
     * @see #setDetailCharacterBackgroundResource(int)
     *
     * @param background  {@link Drawable} instance drawing the background
     */
    public void setDetailCharacterBackground(final Drawable background) {
        if (mAvatarStack != null && mAvatarStack.getAvatar(0) != null) {
            //has detail image view
            if (mAvatarStack.getAvatar(0).getImageTextView() != null) {
                //character exists
                mAvatarStack.getAvatar(0).getImageTextView().setBackground(background);
            }
        }
    }

    /**
     * Sets the background tint colors ({@link ColorStateList}) of the avatar's character view, if such a view exists.
     *
     * @param tintColorStateList  {@link ColorStateList} instance describing the drawn background tint.
     */
    public void setDetailCharacterBackgroundTintList(final ColorStateList tintColorStateList) {
        if (mAvatarStack != null && mAvatarStack.getAvatar(0) != null) {
            //has detail image view
            if (mAvatarStack.getAvatar(0).getImageTextView() != null) {
                //character exists
                mAvatarStack.getAvatar(0).getImageTextView().setBackgroundTintList(tintColorStateList);
            }
        }
    }

    /**
     * @see #setDetailCharacterBackgroundTintList(ColorStateList)
     *
     * @param tintColorStateListResId    the resource id for the tint colors ({@link ColorStateList}).
     */
    public void setDetailCharacterBackgroundTintList(final int tintColorStateListResId) {
        setDetailCharacterBackgroundTintList(getContext().getColorStateList(tintColorStateListResId));
    }

    @Override
    /**
     * {@inheritDoc}
     *
     * {@link CollectionViewItem} only supports a single line. This method always sets the line count
     * to 1 and logs a warning if another value is requested.
     */
    public void setLines(final int lineNum) {
        super.setLines(1);
        // log a warning instead of throwing when more than one line is requested
        if (mLogMsgEnabled && lineNum!= 1) {
            sLogger.warn("CollectionViewItem can only have single line");
        }
    }

    @Override
    /**
     * {@inheritDoc}
     *
     * {@link CollectionViewItem} only supports a single headline line. This method always sets the line count
     * to 1 and logs a warning if another value is requested.
     */
    public void setHeadlineLines(final int lineNum) {
        super.setHeadlineLines(1);
        // log a warning instead of throwing when more than one line is requested
        if (mLogMsgEnabled && lineNum!= 1) {
            sLogger.warn("CollectionViewItem can only have single line headlines");
        }
    }

    @Override
    protected void configureHeadlineLayout() {
        super.configureHeadlineLayout();
        if (mHeadlineTextView != null) {
            mHeadlineTextView.setGravity(Gravity.CENTER);

        }
    }

    @Override
    protected void configureSubheadlineLayout() {
        super.configureSubheadlineLayout();
        if (mSubheadlineTextView != null) {
            mSubheadlineTextView.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected void configureDescriptionLayout() {
        super.configureDescriptionLayout();
        if (mDescriptionTextView != null) {
            mDescriptionTextView.setGravity(Gravity.CENTER);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public CharSequence getAttribute() {
        return super.getDescription();
    }

    @SuppressWarnings("UnusedDeclaration")
    public View getAttributeView() {
        return super.getDescriptionView();
    }

    @Override
    protected Layout.Alignment getTextLayoutAlignment() {
        // Result is ignored; text is always centered regardless of direction.
        getLayoutDirection();
        return Layout.Alignment.ALIGN_CENTER;
    }

    ViewOutlineProvider getOvalProvider() {
        return sOvalOutlineProvider;
    }

    ViewOutlineProvider getRoundRectProvider() {
        return sRoundRectOutlineProvider;
    }

    @Override
    protected int getMaxLines() {
        // Keeps all text layouts to one line, consistent with setLines and setHeadlineLines.
        return 1;
    }
}
