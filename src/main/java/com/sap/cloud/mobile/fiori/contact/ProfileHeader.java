/*
 * A profile header view built on ContactCell that shows an avatar or detail image, a headline and
 * subheadline, an optional description, and either one custom profile action view or up to five
 * contact action buttons. On tablets, measuring and layout go to the parent, and only the
 * text-width split and the recommended height change. On phones, onMeasure and onLayout stack the
 * headline, subheadline, description and action row vertically beside the detail image. The
 * profile action view can be set through setProfileActionView or picked up in addView from a child
 * whose layout group is the profile action group. When that view is present it replaces the
 * contact action buttons in measuring and layout.
 */
package com.sap.cloud.mobile.fiori.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.appcompat.content.res.AppCompatResources;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * ProfileHeader is a full-width header of UI elements that represent the entity profile.
 */
public class ProfileHeader extends ContactCell {

    /**
     * Width bounds for the headline column, read only in the tablet branch of checkTextWidth.
     * Changing them does not trigger a relayout by itself.
     */
    private int mHeadlineMaxWidth;
    private int mHeadlineMinWidth;

    /**
     * The single custom action view. While it is laid out it takes precedence over the contact
     * action buttons.
     */
    private View mProfileActionView;

    public ProfileHeader(Context context) {
        this(context, null);
    }

    public ProfileHeader(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.profileHeaderStyle);
    }

    public ProfileHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.ProfileHeader);
    }

    public ProfileHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // In night mode the background is replaced with a surface color derived from the view's
        // elevation.
        if (Utility.isNightMode(context)) {
            setBackgroundColor(Utility.getTrueSurfaceColor(context, getElevation()));
        }
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Called after the super constructor, so these resource dimensions replace the image size
        // and headline bounds the parent may have set.
        mImageSize = (int) getResources().getDimension(R.dimen.profile_header_image_size);
        setHeadlineMaxWidth((int) getResources().getDimension(R.dimen.profile_header_headline_max_width));
        setHeadlineMinWidth((int) getResources().getDimension(R.dimen.profile_header_headline_min_width));
    }

    @Override
    public void setContactActions(@Size(min = 1,max = 5) ContactAction... contactActions) {
        // Only the upper bound is enforced at runtime: six or more actions throw before the parent
        // sees the array. The five matches getContactActionLimit.
        if (contactActions.length > 5) {
            throw new IllegalArgumentException("1 to 5 ContactActions are required.");
        }
        super.setContactActions(contactActions);
    }

    @Override
    @NonNull
    protected ColorStateList getContactActionImageTintList() {
        // The dark tint is loaded lazily on the first call and cached in the shared field. A tint
        // list already stored there is kept as it is.
        if (mImageTintList == null) {
            mImageTintList = AppCompatResources.getColorStateList(getContext(), R.color.image_tint_dark);
        }
        return mImageTintList;
    }

    @Nullable
    public View getProfileActionView() {
        return mProfileActionView;
    }

    public void setProfileActionView(@Nullable View profileActionView) {
        // Passing the current view again is a no-op, which avoids removing and re-adding the same
        // child.
        if (mProfileActionView == profileActionView) {
            return;
        }
        // The old view is removed only if it is still a child, so a view the caller already
        // detached is left alone.
        if (mProfileActionView != null && isChild(mProfileActionView)) {
            removeView(mProfileActionView);
        }
        // A view that is already a child is not added twice. It is still recorded as the profile
        // action view below.
        if (profileActionView != null && !isChild(profileActionView)) {
            addViewToGroup(profileActionView, LayoutParams.LAYOUT_GROUP_PROFILE_ACTION);
        }

        mProfileActionView = profileActionView;
    }

    @Override
    public void setDescription(@Nullable CharSequence description) {
        // The description view is asked to relayout explicitly after the text is stored, since its
        // size feeds the measured height on phones.
        doSetDescription(description);
        if (mDescriptionTextView != null) {
            mDescriptionTextView.requestLayout();
        }
    }

    @Override
    public void setPreserveDetailImageSpacing(boolean preserveDetailImageSpacing) {
        // The argument is ignored and true is always forwarded, so space for the detail image is
        // reserved whenever this setter is called.
        super.setPreserveDetailImageSpacing(true);
    }

    public int getHeadlineMaxWidth() {
        return mHeadlineMaxWidth;
    }

    /**
     * Sets the max width for the headline TextView.
     * @param headlineMaxWidth Max width for the headline TextView.
     */
    public void setHeadlineMaxWidth(int headlineMaxWidth) {
        mHeadlineMaxWidth = headlineMaxWidth;
    }

    public int getHeadlineMinWidth() {
        return mHeadlineMinWidth;
    }

    /**
     * Sets the min width for the headline TextView.
     * @param headlineMinWidth Min width for the headline TextView.
     */
    public void setHeadlineMinWidth(int headlineMinWidth) {
        mHeadlineMinWidth = headlineMinWidth;
    }

    @Override
    public void addView(@NonNull View child, int index, @NonNull ViewGroup.LayoutParams params) {
        // Any child added with profile-action layout params becomes the profile action view,
        // including children inflated from XML with the default group. If several arrive, the last
        // one added wins.
        if (params instanceof LayoutParams && ((LayoutParams) params).getLayoutGroup() == LayoutParams.LAYOUT_GROUP_PROFILE_ACTION) {
            mProfileActionView = child;
        }
        super.addView(child, index, params);
    }

    @Override
    protected boolean shouldLayoutContactActions() {
        // A laid-out profile action view hides the contact action buttons, both here and in
        // measureActions and layoutActions.
        if (shouldLayout(mProfileActionView)) {
            return false;
        }
        return super.shouldLayoutContactActions();
    }

    @Override
    protected Measurement measureActions(int widthMeasureSpec, int contentWidth, int childState) {
        // Returns contentWidth plus the width the action area needs, together with the merged
        // child measured state.
        int width = contentWidth;
        if (shouldLayout(mProfileActionView)) {
            // The profile action view is wrapped within whatever width is left after contentWidth,
            // capped at the cell height.
            measureChildWrap(mProfileActionView, getRemainedWidth(widthMeasureSpec, contentWidth), mCellHeight);
            width += (mProfileActionView.getMeasuredWidth() + getHorizontalMargins(mProfileActionView) + mLargeMargin);
            childState = combineMeasuredStates(childState, mProfileActionView.getMeasuredState());
        } else if (shouldLayoutContactActions()) {
            // Only as many buttons as the limit allows are measured. Each is measured as a fixed
            // square of mIconSize, and its width and margins are added up. For example, three
            // buttons 24 wide with no margins add 72, plus the small and large margins.
            final int size = Math.min(getContactActionCounts(), getContactActionLimit());
            for (int i = 0; i < size; i++) {
                final ImageButton imageButton = getContactActionView(i);
                if (shouldLayout(imageButton)) {
                    measureChildFixed(imageButton, mIconSize, mIconSize, true);
                    width += (imageButton.getMeasuredWidth() + getHorizontalMargins(imageButton));
                    childState = combineMeasuredStates(childState, imageButton.getMeasuredState());
                }
            }
            width += (mSmallMargin + mLargeMargin);
        }
        return new Measurement(width, childState);
    }

    private void measureChildWrap(View child, int parentWidth, int parentHeight) {
        // Both dimensions are AT_MOST, so the child may be smaller than the given size but never
        // larger.
        child.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST));
    }

    @Override
    protected void checkTextWidth(int contentWidth, int spareWidth) {
        // On phones the headline and description columns both take the full contentWidth. Only
        // tablets split the row.
        int titleWidth = contentWidth;
        int descriptionWidth = contentWidth;
        if (mIsTablet) {
            // Without a description, the tablet description width stays 0 and the title keeps the
            // full width.
            descriptionWidth = 0;
            final CharSequence description = getDescription();
            if (description != null) {
                int textWidth = 0;
                int headlineWidth = 0;
                final CharSequence headline = getHeadline();
                if (headline != null) {
                    headlineWidth = (int) getHeadlinePaint().measureText(headline.toString());
                    textWidth = headlineWidth;
                }

                final CharSequence subheadline = getSubheadline();
                if (subheadline != null) {
                    textWidth = Math.max(textWidth, (int) getSubheadlinePaint().measureText(subheadline.toString()));
                }
                // The widest of the headline and subheadline text is clamped to the max and then
                // raised to the min, so the min wins if it exceeds the max. For example, text 300
                // wide with bounds 100 to 250 gives 250. With contentWidth 800 and a medium margin
                // of 16, the description then gets 800 - 250 - 16 = 534.
                textWidth = Math.max(Math.min(textWidth, mHeadlineMaxWidth), mHeadlineMinWidth);
                titleWidth = textWidth;
                descriptionWidth = contentWidth - titleWidth - mMediumMargin;
            }
        }
        // Text layouts are rebuilt only when a width actually changes, so repeated measure passes
        // with the same widths skip that work.
        if (this.mTitleWidth != titleWidth) {
            this.mTitleWidth = titleWidth;
            configureHeadlineLayout();
            configureSubheadlineLayout();
        }
        if (mDescriptionWidth != descriptionWidth) {
            mDescriptionWidth = descriptionWidth;
            configureDescriptionLayout();
        }
    }

    @Override
    protected int getRecommendedHeight() {
        if (mIsTablet) {
            // On tablets the recommended height is just the image plus the vertical padding.
            int y = mImageSize + getPaddingBottom() + getPaddingTop();
            return y;
        }
        return super.getRecommendedHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mIsTablet) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Measure cell content.
        int childState = 0;
        int contentHeight = getPaddingTop() + getPaddingBottom();
        // The spare width is the window-based horizontal margin on both sides. It matches the
        // paddings onLayout uses instead of the view's own padding.
        final int spareWidth = 2 * Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());
        int contentWidth = 0;
        int detailImageSize = 0;
        // The image is measured first. Its column (image size plus the medium margin) is then
        // subtracted from the width available to the text.
        if (shouldLayout(mAvatarStack) || mPreserveDetailImageSpacing) {
            DetailImageMeasurement measurement = new DetailImageMeasurement(childState, detailImageSize).invoke();
            detailImageSize = mImageSize;
            contentWidth = detailImageSize + mMediumMargin;
            childState = measurement.getChildState();
        }

        final int remainedWidth = getRemainedWidth(widthMeasureSpec, contentWidth);
        // On phones this gives the headline, subheadline and description the same width, equal to
        // the remaining space.
        checkTextWidth(remainedWidth, 0);
        int textHeight = 0;
        if (shouldLayout(mHeadlineTextView)) {
            measureTextLayout(mHeadlineTextView, getTitleWidth());
            childState = combineMeasuredStates(childState, mHeadlineTextView.getMeasuredState());
            textHeight += (mHeadlineTextView.getMeasuredHeight() + getVerticalMargins(mHeadlineTextView));
        }
        if (shouldLayout(mSubheadlineTextView)) {
            measureTextLayout(mSubheadlineTextView, getTitleWidth());
            childState = combineMeasuredStates(childState, mSubheadlineTextView.getMeasuredState());
            textHeight += (mSubheadlineTextView.getMeasuredHeight() + getVerticalMargins(mSubheadlineTextView));
        }

        if (shouldLayout(mDescriptionTextView)) {
            measureTextLayout(mDescriptionTextView, getDescriptionWidth());
            childState = combineMeasuredStates(childState, mDescriptionTextView.getMeasuredState());
            // The small and tiny margins added here must equal the gap onLayout leaves above the
            // description, or the last row would be clipped or padded.
            textHeight += (mDescriptionTextView.getMeasuredHeight() + getVerticalMargins(mDescriptionTextView) + mSmallMargin + mTinyMargin);
        }

        if (shouldLayout(mProfileActionView)) {
            measureChildWrap(mProfileActionView, remainedWidth, mCellHeight);
            childState = combineMeasuredStates(childState, mProfileActionView.getMeasuredState());
            // The small and smaller margins match the gap above the action row in onLayout.
            textHeight += (mProfileActionView.getMeasuredHeight() + getVerticalMargins(mProfileActionView) + mSmallMargin + mSmallerMargin);
        } else if (shouldLayoutContactActions()) {
            // measureActions is called only to measure the buttons. Its width is discarded,
            // because the phone layout puts the actions on their own row.
            final Measurement measurement = measureActions(widthMeasureSpec, 0, childState);
            childState = measurement.getChildState();
            // actions view height
            textHeight += getContactActionView(0).getMeasuredHeight() + getVerticalMargins(getContactActionView(0)) + mSmallMargin + mSmallerMargin;
        }
        // The measured width covers only the image column and the side margins, not the text. The
        // text already fits within the remaining width.
        contentWidth += spareWidth;
        // The height is the taller of the image and the stacked text rows, plus padding. It is
        // forced EXACTLY, so heightMeasureSpec is not consulted on phones.
        contentHeight += Math.max(detailImageSize, textHeight);
        setMeasuredDimension(
                resolveSizeAndState(Math.max(contentWidth, getSuggestedMinimumWidth()), widthMeasureSpec,
                        childState & MEASURED_STATE_MASK),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void layoutActions(boolean rtl, int top, int textHeight, int nextLeft, int nextRight) {
        if (shouldLayout(mProfileActionView)) {
            // With verticalCenterAlignTitle returning false in this class, the view is top-aligned
            // unless a subclass overrides that method.
            if (verticalCenterAlignTitle()) {
                top += ((textHeight - mProfileActionView.getMeasuredHeight()) / 2);
            }
            final int bottom = top + mProfileActionView.getMeasuredHeight();
            // In RTL the view starts at nextLeft. In LTR it ends at nextRight, so it always sits
            // at the end side.
            if (rtl) {
                int right = nextLeft + mProfileActionView.getMeasuredWidth();
                mProfileActionView.layout(nextLeft, top, right, bottom);
            } else {
                int left = nextRight - mProfileActionView.getMeasuredWidth();
                mProfileActionView.layout(left, top, nextRight, bottom);
            }
            // After the profile action view is placed, the parent's layoutActions is still called,
            // with Integer.MIN_VALUE for every position.
            super.layoutActions(rtl, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        } else if (shouldLayoutContactActions()) {
            int limit = getContactActionLimit();
            // Half the difference between the touch size and the icon size widens the span on each
            // side, so the icon edges line up with the given bounds.
            int padding = (mMinTouchSize - mIconSize) / 2;
            nextLeft -= padding;
            nextRight += padding;
            // Buttons are placed from the last index back. In LTR each one is packed leftward from
            // nextRight, so index 0 ends up leftmost. In RTL they are packed rightward from
            // nextLeft, which mirrors that order.
            for (int i = getContactActionCounts() - 1; i >= 0; i--) {
                final int height;
                final int bottom;
                final int right;
                final int left;
                final ImageButton imageButton = getContactActionView(i);
                // Buttons past the limit get an empty zero rectangle, so they take no space and
                // are not visible.
                if (i >= limit) {
                    imageButton.layout(0, 0, 0, 0);
                    continue;
                }
                if (shouldLayout(imageButton)) {
                    int next = top;
                    if (verticalCenterAlignTitle()) {
                        height = imageButton.getMeasuredHeight();
                        next += ((textHeight - height) / 2);
                    } else {
                        height = imageButton.getMeasuredHeight();
                    }
                    bottom = next + height;
                    if (rtl) {
                        right = nextLeft + imageButton.getMeasuredWidth();
                        left = nextLeft;
                        nextLeft = right;
                    } else {
                        left = nextRight - imageButton.getMeasuredWidth();
                        right = nextRight;
                        nextRight = left;
                    }
                    imageButton.layout(left, next, right, bottom);
                }
            }
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mIsTablet) {
            super.onLayout(changed, l, t, r, b);
            return;
        }

        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        // Layout content.
        final int width = getWidth();
        // The side margins come from the window width rather than getPaddingLeft or
        // getPaddingRight, matching spareWidth in onMeasure.
        int paddingLeft = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());
        int paddingRight = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());
        int nextTop = getPaddingTop();
        DetailImageLayout detailImageLayout = new DetailImageLayout(rtl, nextTop, paddingLeft, width - paddingRight).invoke();
        int nextLeft = detailImageLayout.getNextLeft();
        int nextRight = detailImageLayout.getNextRight();
        // The text column is titleWidth wide and anchored at the start edge, next to the image.
        if (rtl) {
            nextLeft = nextRight - getTitleWidth();
        } else {
            nextRight = nextLeft + getTitleWidth();
        }
        nextTop = layoutHeadlines(nextLeft, nextTop, nextRight);

        if (shouldLayout(mDescriptionTextView)) {
            int top = nextTop + mSmallMargin + mTinyMargin;
            int bottom = top + mDescriptionTextView.getMeasuredHeight();
            mDescriptionTextView.layout(nextLeft, top, nextRight, bottom);
            nextTop = bottom;
        }

        if (shouldLayout(mProfileActionView)) {
            int top = nextTop + mSmallMargin + mSmallerMargin;
            int bottom = top + mProfileActionView.getMeasuredHeight();
            int left = 0, right = 0;
            // The view is shifted outward by its own start padding, so its content lines up with
            // the text start instead of its padded edge.
            int margin = mProfileActionView.getPaddingStart();
            if (rtl) {
                right = nextRight + margin;
                left = right - mProfileActionView.getMeasuredWidth();
            } else {
                left = nextLeft - margin;
                right = left + mProfileActionView.getMeasuredWidth();
            }
            mProfileActionView.layout(left, top, right, bottom);
            super.layoutActions(rtl, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        } else if (shouldLayoutContactActions()) {
            int top = nextTop + mSmallMargin + mSmallerMargin;
            // The first button's height serves as the row height, and its width is used for every
            // visible button, which assumes the buttons are all the same size.
            int textHeight = getContactActionView(0).getMeasuredHeight();
            final int size = Math.min(getContactActionCounts(), getContactActionLimit());
            int width2 = getContactActionView(0).getMeasuredWidth() * size;
            // The full touch-size difference is taken here, and layoutActions adds back half of it
            // on each side. For example, three buttons 24 wide with a touch size of 48 give width2
            // = 72 and padding = 24. In LTR the span is then nextLeft to nextLeft + 48,
            // layoutActions widens it to nextLeft - 12 through nextLeft + 60, and the three
            // buttons fill exactly those 72 pixels.
            int padding = (mMinTouchSize - mIconSize);
            // left and right are for reference to RTL and LTR
            // we actually align action buttons to right border
            int left;
            int right;
            if (rtl) {
                right = nextRight + padding;
                left = right - width2;
            } else {
                left = nextLeft;
                right = left + width2 - padding;
            }
            layoutActions(rtl, top, textHeight, left, right);
        }
    }

    /**
     * Stacks the headline and then the subheadline, with no gap, inside the given column. It
     * returns the bottom of the last one laid out, or nextTop if neither is laid out.
     */
    private int layoutHeadlines(int nextLeft, int nextTop, int nextRight) {
        int top = nextTop;
        int bottom = top;
        if (shouldLayout(mHeadlineTextView)) {
            bottom += mHeadlineTextView.getMeasuredHeight();
            mHeadlineTextView.layout(nextLeft, top, nextRight, bottom);
            top = bottom;
        }
        if (shouldLayout(mSubheadlineTextView)) {
            bottom += mSubheadlineTextView.getMeasuredHeight();
            mSubheadlineTextView.layout(nextLeft, top, nextRight, bottom);
            top = bottom;
        }
        return top;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // The GroupLayoutParams case is tested first, so a source carrying a layout group reaches
        // the copy constructor that takes it, rather than a more general one.
        if (layoutParams instanceof GroupLayoutParams) {
            return new LayoutParams((GroupLayoutParams) layoutParams);
        }
        if (layoutParams instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) layoutParams);
        } else {
            return new LayoutParams(layoutParams);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Params inflated from XML read layout_profile_group, so an XML child without that
        // attribute joins the profile action group.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // The parent's default params are wrapped so that every child gets this class's
        // LayoutParams type.
        return new LayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    protected int getContactActionLimit() {
        return 5;
    }

    @Override
    protected boolean verticalCenterAlignTitle() {
        return false;
    }

    public static class LayoutParams extends ContactCell.LayoutParams {
        /**
         * Group id that addView and setProfileActionView use to recognise the profile action view.
         */
        public static final int LAYOUT_GROUP_PROFILE_ACTION = 2;

        /**
         * A marker annotation with source retention, used on getDefaultGroup.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface LayoutGroup {
        }

        @Override
        @LayoutGroup
        protected int getDefaultGroup() {
            // Children with no explicit group default to the profile action group.
            return LAYOUT_GROUP_PROFILE_ACTION;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // The attribute is read with the profile action group as its fallback. The TypedArray
            // is recycled once the value has been copied out.
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.ProfileHeader_Layout);
            int layoutGroup = a.getInt(R.styleable.ProfileHeader_Layout_layout_profile_group, LAYOUT_GROUP_PROFILE_ACTION);
            setLayoutGroup(layoutGroup);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(GroupLayoutParams source) {
            super(source);
        }
    }
}
