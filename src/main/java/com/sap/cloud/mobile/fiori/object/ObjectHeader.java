/*
 * Lays out an object's header as a ViewPager2 of up to three HeaderPage views, with a tab strip
 * shown only for two or more pages. addView sorts each child by its layout group into the label,
 * separator, status-label, KPI and detail bookkeeping, and assignViewToPage then moves it onto
 * page one, or onto page two for the detail view; views added before the pages exist are moved on
 * attach. The header sizes the pager to its tallest page, while page one's onMeasure and onLayout
 * walk the same sequence of sections and gaps and share state such as the status width, label
 * matrix and fill flag, which must stay in step.
 */
package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.FontRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.FioriOrientationListener;
import com.sap.cloud.mobile.fiori.common.StaticLayoutTextView;
import com.sap.cloud.mobile.fiori.common.Tag;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.kpi.KpiView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Header to show more information about a particular object.
 */
public class ObjectHeader extends ObjectCell {

    /**
     * Receives the warning from setLines and the errors logged when asynchronous rendering or a
     * secondary action icon is requested.
     */
    private static final Logger logger = LoggerFactory.getLogger(ObjectHeader.class);

    /**
     * Layout parameters for header item.
     */
    public static class LayoutParams extends ObjectCell.LayoutParams {

        /**
         * XML constructor: reads layout_header_group, falling back to 1 when the attribute is
         * absent, and stores it as the child's group; the TypedArray is recycled once the value is
         * read, as the framework requires.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ObjectHeader_Layout);
            final int layoutGroup = a.getInt(R.styleable.ObjectHeader_Layout_layout_header_group, 1);
            setLayoutGroup(layoutGroup);
            a.recycle();
        }

        /**
         * See {@link ViewGroup.LayoutParams#ViewGroup.LayoutParams(int,int)}.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * See {@link ViewGroup.LayoutParams#ViewGroup.LayoutParams(ViewGroup.LayoutParams)}.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * See {@link AbstractEntityCell.GroupLayoutParams#GroupLayoutParams(AbstractEntityCell.GroupLayoutParams)}.
         */
        public LayoutParams(AbstractEntityCell.GroupLayoutParams source) {
            // Used by generateLayoutParams to turn grouped params from the base cell classes into
            // header params.
            super(source);
        }

        /**
         * See {@link ViewGroup.MarginLayoutParams#MarginLayoutParams(ViewGroup.MarginLayoutParams)}.
         */
        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        @Override
        protected int getDefaultGroup() {
            // Group 1 is the fallback group, the same value the XML constructor uses when no group
            // attribute is present; addView treats it like any ungrouped child.
            return 1;
        }

        /**
         * {@link android.annotation.IntDef} annotation used to restrict values for
         * {@link LayoutParams#setLayoutGroup(int)}.
         */
        @IntDef({LAYOUT_GROUP_DETAIL, LAYOUT_GROUP_LABEL, LAYOUT_GROUP_STATUS_LABEL, LAYOUT_GROUP_STATUS_KPI})
        @Retention(RetentionPolicy.SOURCE)
        public @interface LayoutGroup {
        }

        /**
         * Group ids that route a child in addView, removeView and assignViewToPageInternal: 12
         * marks the detail view placed on page two, 13 both label items and their separators, 14
         * the status label texts, and 15 the single KPI view in the status area.
         */
        public static final int LAYOUT_GROUP_DETAIL = 12;
        public static final int LAYOUT_GROUP_LABEL = 13;
        public static final int LAYOUT_GROUP_STATUS_LABEL = 14;
        public static final int LAYOUT_GROUP_STATUS_KPI = 15;

    }

    /**
     * Message parts for the IndexOutOfBoundsExceptions thrown by the label and tag color
     * accessors; the wrong-index text and the label-index text are joined around the rejected
     * position.
     */
    private static final String INDEX_OUT_OF_BOUNDS_LOG = "Index out of bound";
    private static final String WRONG_INDEX_LOG = "Wrong index ";
    private static final String LABEL_INDEX_LOG = ". Only an integer 0 or greater is allowed for LabelItem index.";

    /**
     * A single page of the header pager.
     */
    class HeaderPage extends ViewGroup {

        /**
         * HeaderView Page constructor
         *
         * @param context application or activity context
         */
        public HeaderPage(Context context) {
            super(context);

            // Takes the layout direction from the resource configuration, so the RTL branches of
            // onLayout follow the app's locale.
            setLayoutDirection(context.getResources().getConfiguration().getLayoutDirection());
            // Pages fill the pager item that hosts them; ViewPager2 requires its page views to
            // match their parent in both dimensions.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        /**
         * Return whether the specified child view should be laid out during onLayout().
         *
         * @param child The child view to check
         * @return True if the child view should be laid out, otherwise false.
         */
        protected boolean shouldLayout(View child) {
            // A child counts only when it is non-null, not GONE and parented by this very page, so
            // a view still sitting in the header or on another page is ignored by every check made
            // inside a page; INVISIBLE views still count.
            return child != null && child.getVisibility() != View.GONE && child.getParent() == this;
        }

        /**
         * Return whether any of the specified child views should be laid out during onLayout().
         *
         * @param children The list of child views to check
         * @return True if any view in the list should be laid out, otherwise false.
         */
        protected boolean shouldLayout(List<View> children) {
            // True as soon as one entry qualifies; an empty list gives false.
            for (View view : children) {
                if (shouldLayout(view)) {
                    return true;
                }
            }
            return false;
        }

        private int getAdditionalInfoTopMargin() {
            // On tablets with no subheadline but a laid-out second status, the smaller gap
            // separates the title area from later sections; every other case uses the regular gap.
            // Both gaps are set in setOrientationMarginsAndPadding, and only its tablet branch
            // sets the smaller one.
            if (mIsTablet && !shouldLayout(mSubheadlineTextView) && (mStatusViews.size() > 1 && shouldLayout(mStatusViews.get(1)))) {
                return mAdditionalInfoTopMarginLess;
            } else {

                return mAdditionalInfoTopMargin;
            }
        }

        /**
         * Page one (any page that is neither page two nor page three) measures the whole title
         * area: width is taken in turn by the detail image, the KPI and the stacked statuses, the
         * rest goes to the text views, and height is summed section by section in the same order
         * onLayout places them. Pages two and three measure only the detail view.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int topBottomPadding = getPaddingTop() + getPaddingBottom();
            final int leftRightPadding = getPaddingLeft() + getPaddingRight();

            final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            final int contentWidthSize = widthSize - leftRightPadding;
            final int startPadding = ObjectHeader.this.getPaddingStart();

            // Space left of the text keyline once the page's and the header's start paddings are
            // removed; it serves only as the width already taken when the detail view is measured
            // on another page.
            final int detailImageWidth = mTextKeyline - getPaddingStart() - startPadding;

            int minHeight = 0;
            int minWidth = contentWidthSize;
            int combinedState;
            // The measurement objects below each take the width and child state produced by the
            // previous one, so their order fixes how width is shared between image, KPI and
            // statuses.
            if (this != mPage2 && this != mPage3) {
                int usedWidth = contentWidthSize;

                // The image's used width starts both imageWidthUsed and the running width that
                // later steps add to; both values start out equal.
                DetailImageMeasurement detailImageMeasurement = new DetailImageMeasurement(0, 0).invoke();
                int imageWidthUsed = detailImageMeasurement.getWidthUsed();
                int descriptionWidth = detailImageMeasurement.getWidthUsed();
                combinedState = detailImageMeasurement.getChildState();

                // With no KPI view, or one not laid out on this page, the width used comes back
                // unchanged and the KPI width and height are zero.
                KpiStatusMeasurement kpiStatusMeasurement = new KpiStatusMeasurement(widthMeasureSpec,
                        heightMeasureSpec, descriptionWidth, combinedState, 1, leftRightPadding, topBottomPadding, mColumnMargin).invoke();
                int kpiMaxWidth = kpiStatusMeasurement.getStatusWidth();
                descriptionWidth = kpiStatusMeasurement.getWidthUsed();
                combinedState = kpiStatusMeasurement.getChildState();

                StatusMeasurement statusMeasurement = null;
                int statusMaxWidth = 0;
                // Stacked statuses get their own column only while no KPI owns the status area; in
                // mixed stacked-and-inline mode only one status goes in that column, because the
                // second is placed inline below the title area.
                if (!mKpiInStatusArea && mIsStatusStackLayout) {
                    int maxItems = (mIsStatusInlineLayout) ? 1 : 2;
                    statusMeasurement = new StatusMeasurement(widthMeasureSpec, heightMeasureSpec, descriptionWidth, combinedState, maxItems, leftRightPadding, topBottomPadding, mColumnMargin).invoke();
                    statusMaxWidth = statusMeasurement.getStatusWidth();
                    descriptionWidth = statusMeasurement.getWidthUsed();
                    combinedState = statusMeasurement.getChildState();
                }

                // Side content exists when the KPI in the status area or any stacked status is
                // laid out on this page; it decides how much width the title column loses below.
                boolean shouldAdjustMargins = (mKpiInStatusArea && mKpiViews.size() > 0 && shouldLayout(mKpiViews.get(0))) ||
                        (mIsStatusStackLayout && shouldLayout(mStatusViews));

                // Title width cases: image spacing with side content removes everything measured
                // so far; side content alone removes the wider of status and KPI plus a small
                // margin; image spacing alone removes the image; with neither, the whole content
                // width stays. E.g. content 1000, status 200, no KPI, small margin 8 and no image
                // spacing give 1000 − 200 − 8 = 792.
                if (mPreserveDetailImageSpacing && shouldAdjustMargins) {
                    usedWidth = contentWidthSize - descriptionWidth;
                } else if (!mPreserveDetailImageSpacing && shouldAdjustMargins) {
                    // determined what the statuses and images take
                    usedWidth = contentWidthSize - Math.max(statusMaxWidth, kpiMaxWidth) - mSmallMargin;
                } else if (mPreserveDetailImageSpacing && !shouldAdjustMargins) {
                    usedWidth = contentWidthSize - imageWidthUsed;
                }

                // Sends the title width and the full page width to checkTextWidthOnPhone, which
                // rebuilds the headline, body, footnote and description layouts and records the
                // screen width the later width helpers start from.
                checkTextWidthOnPhone(usedWidth, MeasureSpec.getSize(widthMeasureSpec), shouldLayout(mDescriptionTextView));

                // The wider of status and KPI is kept as the status width; getFullTextWidth and
                // the below-title width helpers subtract it.
                setStatusWidth(Math.max(statusMaxWidth, kpiMaxWidth));
                int headlineHeight = 0;
                int headlineLayoutLines = 0;
                if (shouldLayout(mHeadlineTextView)) {
                    // The headline must be measured before configureSubheadlineLayout and
                    // tallStatusPresent read its measured height.
                    measureTextLayout(mHeadlineTextView, getTitleWidth());
                    headlineHeight = mHeadlineTextView.getMeasuredHeight() + getVerticalMargins(mHeadlineTextView);
                    combinedState = combineMeasuredStates(combinedState, mHeadlineTextView.getMeasuredState());
                    headlineLayoutLines = getHeadlineLayoutLines();
                }

                int avatarStackSize = 0;
                if (shouldLayout(mAvatarStack)) {
                    // The avatar stack always counts as one fixed image size, whatever its
                    // measured height.
                    avatarStackSize = mImageSize;
                }

                int statusHeight = 0;
                if (statusMeasurement != null) {
                    statusHeight = statusMeasurement.getStatusHeight();
                }

                int kpiTotalHeight = kpiStatusMeasurement.getStatusHeight();

                // A single stacked status aligned to the headline grows by the value
                // adjustStatusTop returns for a top of the top padding plus a tiny margin, so the
                // page leaves room for the shifted status.
                if (shouldAdjustMargins && (statusHeight > 0) && mStatusViews.size() == 1) {
                    int baseLine = 0;
                    if (shouldLayout(mHeadlineTextView)) {
                        baseLine = mHeadlineTextView.getBaseline();
                    }
                    int margin = mTinyMargin;
                    int adjusted = adjustStatusTop(getPaddingTop() + margin, baseLine, mStatusViews.get(0));
                    statusHeight = statusHeight + adjusted;
                }

                // KPI and statuses share the side column, so the taller one sets its height; the
                // stored value is read by configureSubheadlineLayout during this same pass.
                statusHeight = Math.max(statusHeight, kpiTotalHeight);
                mStatusHeight = statusHeight;

                // The headline dominates when it is at least as tall as both the side column and
                // the avatar, or when neither exists; this choice drives centring and whether
                // later content may start right under the headline.
                boolean headlineGreaterThanStatusAndImage = headlineHeight >= statusHeight && headlineHeight >= avatarStackSize;
                headlineGreaterThanStatusAndImage = headlineGreaterThanStatusAndImage || (avatarStackSize == 0 && statusHeight == 0);

                minHeight = Math.max(Math.max(headlineHeight, avatarStackSize), statusHeight);

                // adjust for non-center aligning headlines
                boolean contentBelowHeadline = false;
                if (hasContentBelowHeadline()) {
                    // The gap under the headline is added both to the running height and to the
                    // headline block, because either of them can become the height later sections
                    // build on.
                    minHeight += mSubheadlineTopMargin;
                    headlineHeight += mSubheadlineTopMargin;
                    contentBelowHeadline = true;
                }

                mShouldTitleBeCenterVertical = false;
                // configureSubheadlineLayout reads the headline and status heights just measured
                // to decide whether the subheadline shares the headline column, so it must run
                // after them; the subheadline is then measured at the footnote width.
                if (shouldLayout(mSubheadlineTextView) && hasRoomUnderHeadline(headlineLayoutLines)) {
                    configureSubheadlineLayout();
                    mSubheadlineTextView.invalidate();
                    mSubheadlineTextView.requestLayout();

                    measureTextLayout(mSubheadlineTextView, getFootnoteWidth());
                    // Beside the headline the subheadline lengthens the headline block; otherwise
                    // it stacks below the tallest of headline, avatar and side column.
                    if (mShouldSubheadlineFitWithHeadline) {
                        headlineHeight += mSubheadlineTextView.getMeasuredHeight() + getVerticalMargins(mSubheadlineTextView);
                    } else {
                        minHeight += mSubheadlineTextView.getMeasuredHeight() + getVerticalMargins(mSubheadlineTextView);
                    }
                    combinedState = combineMeasuredStates(combinedState, mSubheadlineTextView.getMeasuredState());
                    ++headlineLayoutLines;
                } else {
                    // Without a subheadline the fit flag is cleared, so onLayout places nothing in
                    // the headline column under the headline.
                    mShouldSubheadlineFitWithHeadline = false;
                }
                // With an avatar taller than the headline and no subheadline in the headline
                // column, the headline is centred on the avatar: image 64 and headline 24 give
                // 64/2 − 24/2 + 24 = 44 as the bottom of the headline block.
                if (!headlineGreaterThanStatusAndImage && avatarStackSize > 0 && !mShouldSubheadlineFitWithHeadline) {
                    mShouldTitleBeCenterVertical = true;
                    headlineHeight = mImageSize / 2 - mHeadlineTextView.getMeasuredHeight() / 2 + mHeadlineTextView.getMeasuredHeight();
                }

                // When only a headline forms the top block (no avatar, no subheadline) and the
                // side column is taller, later content starts right under the headline and must be
                // narrowed beside the side column; the width helpers read and clear this flag.
                mNextViewNeedsToFill = false;
                if (avatarStackSize == 0 && !shouldLayout(mSubheadlineTextView) && !headlineGreaterThanStatusAndImage) {
                    mNextViewNeedsToFill = true;
                    // following content starts right below the headline
                    minHeight = headlineHeight;
                } else {
                    minHeight = Math.max(minHeight, headlineHeight);
                }

                int additionalContentTopMargin = getAdditionalInfoTopMargin();

                // After the subheadline a full gap follows when more sections come, and a tiny one
                // when the subheadline is the last section.
                if (hasContentBelowSubHeadline()) {
                    minHeight += additionalContentTopMargin;
                } else if (shouldLayout(mSubheadlineTextView)) {
                    minHeight += mTinyMargin;
                }

                if (shouldLayout(mTagViews)) {
                    // Tags wrap across as many lines as they need; the returned height already
                    // includes every line.
                    TagMeasurement tagMeasurement = new TagMeasurement(minHeight, combinedState).invoke();
                    minHeight = tagMeasurement.getHeightUsed();
                    combinedState = tagMeasurement.getChildState();
                }

                // Each hasContentBelow check adds the gap only when a later section is present, so
                // the last visible section ends without a trailing gap.
                if (hasContentBelowTags()) {
                    minHeight += additionalContentTopMargin;
                }

                // Inline mode alone puts up to two statuses on one line below the tags; mixed mode
                // with exactly two statuses keeps the first in the side column and inlines only
                // the second, so copies of both lists drop their first entry.
                if (!mIsStatusStackLayout && mIsStatusInlineLayout) {
                    InlineStatusMeasurement inlineStatusMeasurement = new InlineStatusMeasurement(minHeight,
                            widthMeasureSpec, heightMeasureSpec, descriptionWidth, combinedState,
                            2, leftRightPadding, topBottomPadding, mColumnMargin,
                            mStatusViews, mStatusLabelViews).invoke();
                    minHeight = inlineStatusMeasurement.getHeightUsed();
                    combinedState = inlineStatusMeasurement.getChildState();
                } else if (mIsStatusStackLayout && mIsStatusInlineLayout && mStatusViews.size() == 2) {

                    List<View> primaryStatuses = new ArrayList<>(mStatusViews);
                    primaryStatuses.remove(0);
                    List<View> secondaryViews = new ArrayList<>(mStatusLabelViews);
                    // Status labels are optional; an empty label list leaves the copy empty
                    // instead of throwing on removal.
                    if (secondaryViews.size() > 0) {

                        secondaryViews.remove(0);
                    }
                    InlineStatusMeasurement inlineStatusMeasurement = new InlineStatusMeasurement(minHeight,
                            widthMeasureSpec, heightMeasureSpec, descriptionWidth, combinedState,
                            1, leftRightPadding, topBottomPadding, mColumnMargin,
                            primaryStatuses, secondaryViews).invoke();
                    minHeight = inlineStatusMeasurement.getHeightUsed();
                    combinedState = inlineStatusMeasurement.getChildState();
                }

                if (hasContentBelowInlineStatuses()) {
                    minHeight += getAdditionalInfoTopMargin();
                }

                // Label items are assigned to rows and columns here; the matrix is stored for
                // layoutLabelItems, which indexes it with the same items and so needs a fresh one
                // after every measure.
                LabelItemMeasurement labelItemMeasurement = new LabelItemMeasurement(minHeight, combinedState).invoke();
                mLabelItemLayoutMatrix = labelItemMeasurement.getLayoutMatrix();
                minHeight = labelItemMeasurement.getHeightUsed();
                combinedState = labelItemMeasurement.getChildState();

                // Label items get a tiny margin on top of the usual gap before the notes.
                if (hasContentBelowLabels()) {
                    minHeight += additionalContentTopMargin + mTinyMargin;
                }

                // hasRoomUnderHeadline always answers true in this class, so footnote and body are
                // measured whenever they are laid out.
                if (shouldLayout(mFootnoteTextView) && hasRoomUnderHeadline(headlineLayoutLines)) {
                    measureTextLayout(mFootnoteTextView, getFootnoteWidth());
                    minHeight += mFootnoteTextView.getMeasuredHeight() + getVerticalMargins(mFootnoteTextView);
                    combinedState = combineMeasuredStates(combinedState, mFootnoteTextView.getMeasuredState());
                    ++headlineLayoutLines;
                }

                if (shouldLayout(mBodyTextView) && hasRoomUnderHeadline(headlineLayoutLines)) {
                    // Body and footnote heights simply add up, so measuring the footnote before
                    // the body gives the same total as onLayout, which places the body first.
                    measureTextLayout(mBodyTextView, getFootnoteWidth());
                    minHeight += mBodyTextView.getMeasuredHeight() + getVerticalMargins(mBodyTextView);
                    combinedState = combineMeasuredStates(combinedState, mBodyTextView.getMeasuredState());
                }

                // Before the description a full gap follows the notes; with no description
                // following, a tiny margin closes the section instead.
                if (hasContentBelowNotes()) {
                    minHeight += additionalContentTopMargin;
                } else {
                    minHeight += mTinyMargin;
                }

                if (shouldLayout(mDescriptionTextView)) {
                    // The description is measured at its own width and followed by a tiny margin
                    // of its own.
                    measureTextLayout(mDescriptionTextView, getDescriptionWidth());
                    minHeight += mDescriptionTextView.getMeasuredHeight()
                            + getVerticalMargins(mDescriptionTextView);

                    minHeight += mTinyMargin;

                    combinedState = combineMeasuredStates(combinedState, mDescriptionTextView.getMeasuredState());
                }

                // allow for extra if using stacked mStatusViews
                if (!contentBelowHeadline &&
                        ((mIsStatusStackLayout &&
                                mStatusViews.size() > 1) || mKpiInStatusArea) &&
                        !headlineGreaterThanStatusAndImage) {
                    // With nothing below the headline and a stacked column of two or more
                    // statuses, or a KPI, taller than the headline, a large margin is added to the
                    // otherwise finished height.
                    minHeight += mLargeMargin;
                }

                // hack to adjust tight spacing for description
                minHeight = minHeight - mTinyMargin;

            } else if (shouldLayout(mDetailView)) {
                // The detail view is measured as if the keyline width were already taken, with a
                // wrap-content height, and alone defines this page's size.
                measureChildConstrained(mDetailView, widthMeasureSpec, detailImageWidth, -1, heightMeasureSpec, 0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, leftRightPadding, topBottomPadding);
                minWidth = mDetailView.getMeasuredWidth() + getHorizontalMargins(mDetailView);
                minHeight = mDetailView.getMeasuredHeight() + getVerticalMargins(mDetailView);
                combinedState = combineMeasuredStates(0, mDetailView.getMeasuredState());
            } else {
                // A page with neither title content nor the detail view, such as an empty page
                // three, reduces to its padding.
                combinedState = 0;
                minWidth = 0;
            }
            minWidth += leftRightPadding;
            minHeight += topBottomPadding;
            // Width honours the parent's spec and reports the too-small state; height ignores the
            // parent's spec and is the content height plus padding.
            int measuredWidth = resolveSizeAndState(Math.max(minWidth, getSuggestedMinimumWidth()), widthMeasureSpec, combinedState & MEASURED_STATE_MASK);
            int measuredHeight = MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.EXACTLY);

            setMeasuredDimension(measuredWidth, measuredHeight);
        }

        /**
         * Page one replays the measure pass: the detail image, headline and side column go at the
         * top, then a running top walks through subheadline, tags, inline statuses, label items,
         * notes and description with the same conditional gaps as onMeasure. Other pages only
         * place the detail view, starting at the text keyline.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            boolean isLayoutRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            final int w = getWidth();
            final int h = getHeight();
            final int padL = getPaddingLeft();
            final int padR = getPaddingRight();
            final int padT = getPaddingTop();
            final int padB = getPaddingBottom();
            int start = padL;
            int end = w - padR;

            // Same page test as onMeasure, phrased as the first page rather than as neither of the
            // others.
            if (this == mPage1) {
                // Layout the detail image, its bounds limit the title column
                DetailImageLayout detailImageLayout = new DetailImageLayout(isLayoutRtl, padT, start, end).invoke();
                int columnLeft;
                int columnRight;
                // Without preserved spacing the text column spans the full padded width even if an
                // image is shown.
                if (getPreserveDetailImageSpacing()) {
                    columnLeft = detailImageLayout.getNextLeft();
                    columnRight = detailImageLayout.getNextRight();
                } else {
                    columnLeft = start;
                    columnRight = end;
                }

                int titleRight = columnLeft + getTitleWidth();
                int footnoteLeft;
                int footnoteRight = w;

                // Later sections (separate subheadline, tags, labels, notes, description) start
                // under the headline only when asked to and an avatar is shown; otherwise they
                // start at the padding edge and span the footnote width.
                if (mShouldAdditionalContentAlignWithHeadline && shouldLayout(mAvatarStack)) {
                    footnoteLeft = columnLeft;
                } else {
                    footnoteRight = columnLeft + getFootnoteWidth();
                    footnoteLeft = start;
                }

                // RTL mirrors the columns: the title ends at the column's right edge and later
                // sections run from x = 0 to the footnote width, or end at the column's right edge
                // when they align with the headline.
                if (isLayoutRtl) {
                    footnoteRight = getFootnoteWidth();
                    columnLeft = columnRight - getTitleWidth();
                    footnoteLeft = footnoteRight - getFootnoteWidth();

                    if (mShouldAdditionalContentAlignWithHeadline && shouldLayout(mAvatarStack)) {
                        footnoteLeft = columnRight - getFootnoteWidth();
                        footnoteRight = columnRight;
                    }
                } else {
                    columnRight = titleRight;
                }

                int top = padT;
                // Repeats the avatar centring from onMeasure so the headline sits halfway down the
                // avatar.
                if (mShouldTitleBeCenterVertical) {
                    top = mImageSize / 2 - mHeadlineTextView.getMeasuredHeight() / 2 + padT;
                }
                // Returns the headline bottom, including its bottom margin, and its line count.
                int[] headlineHeightLines = layoutHeadline(columnLeft, top, columnRight, isLayoutRtl);
                int headlineBottom = headlineHeightLines[0];
                int headlineLayoutLines = headlineHeightLines[1];

                // layout Status
                int statusHeight = 0;
                // A laid-out KPI in the status area turns stacked mode into inline mode here, and
                // the changed flags stay in effect for later passes; the KPI is placed at the end
                // side from the top padding.
                if (mKpiViews.size() > 0 && shouldLayout(mKpiViews.get(0)) && mKpiInStatusArea) {
                    if (mIsStatusStackLayout) {
                        mIsStatusInlineLayout = true;
                    }
                    mIsStatusStackLayout = false;
                    statusHeight = layoutKpiStatus(isLayoutRtl, h, start, end, padT);
                } else if (mIsStatusStackLayout) {
                    // Stacked statuses take two lines with extra bottom padding; mixed mode takes
                    // one line and subtracts its padding instead.
                    int statusLinePadding = (int) getResources().getDimension(R.dimen.object_header_two_statuses_padding_bottom);
                    int statusLines = 2;

                    if (mIsStatusInlineLayout) {
                        statusLinePadding = -(int) getResources().getDimension(R.dimen.object_header_one_status_padding_bottom);
                        statusLines = 1;
                    }

                    int textStatusTweetOffset = 0;
                    // A single status is offset by the headline baseline minus the status vertical
                    // padding so it lines up with the headline text.
                    if (shouldLayout(mHeadlineTextView) && mStatusViews.size() == 1) {
                        textStatusTweetOffset = mHeadlineTextView.getBaseline() - (int) getResources().getDimension(R.dimen.object_cell_status_vertical_padding);
                    }

                    // Statuses start below the top padding plus a status top offset; the line
                    // padding is then applied to the returned bottom.
                    statusHeight = layoutStatus(isLayoutRtl, h, false, start, end, padT + (int) getResources().getDimension(R.dimen.object_header_status_padding_top), statusLines, textStatusTweetOffset);
                    statusHeight = statusHeight + statusLinePadding;
                }

                int imageHeight = 0;
                // An INVISIBLE avatar adds no height here, though it still counts in onMeasure.
                if (shouldLayout(mAvatarStack) && mAvatarStack.getVisibility() != View.INVISIBLE) {
                    imageHeight = mImageSize;
                }

                // The dominance test from onMeasure, now on the headline's bottom coordinate
                // instead of its height.
                boolean headlineGreaterThanStatusAndImage = headlineBottom >= statusHeight && headlineBottom >= imageHeight;
                headlineGreaterThanStatusAndImage = headlineGreaterThanStatusAndImage || (imageHeight == 0 && statusHeight == 0);

                top = Math.max(Math.max(headlineBottom, imageHeight), statusHeight);

                // adjust for non-center aligning headlines
                if (hasContentBelowHeadline()) {
                    // Same gap as in onMeasure, applied to both the running top and the headline
                    // bottom.
                    top += mSubheadlineTopMargin;
                    headlineBottom += mSubheadlineTopMargin;
                }

                int additionalContentTopMargin = getAdditionalInfoTopMargin();

                int[] subHeadlineHeightLines = {0, 0};
                // A subheadline fitting with the headline sits right under it inside the title
                // column at its own measured width, mirrored in RTL; otherwise it starts below the
                // tallest top block in the later-sections column.
                if (mShouldSubheadlineFitWithHeadline && shouldLayout(mSubheadlineTextView)) {
                    if (isLayoutRtl) {
                        subHeadlineHeightLines = layoutSubHeadlines(columnRight - mSubheadlineTextView.getMeasuredWidth(), headlineBottom, columnRight);
                    } else {
                        subHeadlineHeightLines = layoutSubHeadlines(columnLeft, headlineBottom, columnLeft + mSubheadlineTextView.getMeasuredWidth());
                    }
                    headlineBottom = subHeadlineHeightLines[0];
                } else if (shouldLayout(mSubheadlineTextView)) {
                    if (isLayoutRtl) {
                        subHeadlineHeightLines = layoutSubHeadlines(footnoteRight - mSubheadlineTextView.getMeasuredWidth(), top, footnoteRight);
                    } else {
                        subHeadlineHeightLines = layoutSubHeadlines(footnoteLeft, top, footnoteLeft + mSubheadlineTextView.getMeasuredWidth());
                    }
                    top = subHeadlineHeightLines[0];
                }

                // Later content starts below whichever ends lower: the top block or the
                // subheadline.
                int contentTop = Math.max(top, headlineBottom);
                headlineLayoutLines += subHeadlineHeightLines[1];

                // Same fill rule as onMeasure: content starts right under the headline, and the
                // flag set here tells the next width helper to narrow that section beside the side
                // column.
                if (imageHeight == 0 && !shouldLayout(mSubheadlineTextView) && !headlineGreaterThanStatusAndImage) {
                    mNextViewNeedsToFill = true;
                    top = headlineBottom;
                } else {
                    top = contentTop;
                }

                // These gaps mirror onMeasure step for step; a mismatch would leave the measured
                // height and the placed content out of step.
                if (hasContentBelowSubHeadline()) {
                    top += additionalContentTopMargin;
                } else if (shouldLayout(mSubheadlineTextView)) {
                    top += mTinyMargin;
                }

                // Tags flow across the later-sections column and return the bottom of the last
                // tag.
                top = layoutTags(isLayoutRtl, footnoteLeft, top, footnoteRight);

                if (hasContentBelowTags()) {
                    top += additionalContentTopMargin;
                }

                // Inline statuses, and the mixed-mode second status, are placed exactly as
                // onMeasure sized them.
                if (!mIsStatusStackLayout && mIsStatusInlineLayout) {
                    top = layoutStatusInline(isLayoutRtl, h, true, footnoteLeft, footnoteRight, top,
                            2, 0, mStatusViews, mStatusLabelViews);
                } else if (mIsStatusStackLayout && mIsStatusInlineLayout && mStatusViews.size() == 2) {

                    List<View> primaryStatuses = new ArrayList<>(mStatusViews);
                    if (primaryStatuses.size() > 0) {
                        primaryStatuses.remove(0);
                    }
                    List<View> secondaryViews = new ArrayList<>(mStatusLabelViews);
                    if (secondaryViews.size() > 0) {
                        secondaryViews.remove(0);
                    }
                    top = layoutStatusInline(isLayoutRtl, h, true, footnoteLeft, footnoteRight, top,
                            1, 0, primaryStatuses, secondaryViews);
                }

                if (hasContentBelowInlineStatuses()) {
                    top += getAdditionalInfoTopMargin();
                }

                // layout LabelItems
                top = layoutLabelItems(isLayoutRtl, footnoteLeft, top, footnoteRight);

                if (hasContentBelowLabels()) {
                    top += additionalContentTopMargin + mTinyMargin;
                }

                //layout Notes
                top = layoutNotes(footnoteLeft, top, footnoteRight, headlineLayoutLines, isLayoutRtl);

                // Mirrors the gap before the description in onMeasure.
                if (hasContentBelowNotes()) {
                    top += additionalContentTopMargin;
                } else {
                    top += mTinyMargin;
                }
                // layout mDescriptionTextView
                if (shouldLayout(mDescriptionTextView) && mDescriptionTextView.getVisibility() != View.INVISIBLE) {
                    // The description keeps its measured width, anchored at the column's start
                    // side, and stretches down to the bottom padding.
                    if (isLayoutRtl) {
                        footnoteLeft = footnoteRight - mDescriptionTextView.getMeasuredWidth();
                    } else {
                        footnoteRight = footnoteLeft + mDescriptionTextView.getMeasuredWidth();
                    }

                    mDescriptionTextView.layout(footnoteLeft, top, footnoteRight, h - padB);
                }

            } else {
                // The keyline is measured from the header's edge, so both start paddings are
                // removed; the detail view then spans from there to the far padding, mirrored in
                // RTL.
                final int detailImageColumnLeft = mTextKeyline - ObjectHeader.this.getPaddingStart() - getPaddingStart();

                if (isLayoutRtl) {
                    end = w - detailImageColumnLeft;
                } else {
                    start = detailImageColumnLeft;
                }

                if (shouldLayout(mDetailView)) {
                    final int bottom = padT + mDetailView.getMeasuredHeight();
                    mDetailView.layout(start, padT, end, bottom);
                }
            }
        }

        /**
         * True when the headline is on this page together with any later section; statuses count
         * only in inline mode, since stacked ones sit in the side column.
         */
        private boolean hasContentBelowHeadline() {
            return shouldLayout(mHeadlineTextView) && (shouldLayout(mSubheadlineTextView) ||
                    shouldLayout(mFootnoteTextView) || shouldLayout(mBodyTextView) || shouldLayout(mTagViews) || shouldLayout(mDescriptionTextView) ||
                    shouldLayout(mLabelItemViews) || ((mIsStatusInlineLayout && shouldLayout(mStatusViews))));
        }

        /**
         * Same idea for the subheadline: any tags, labels, inline statuses, notes or description
         * after it.
         */
        private boolean hasContentBelowSubHeadline() {
            return shouldLayout(mSubheadlineTextView) && (shouldLayout(mTagViews) || shouldLayout(mLabelItemViews) ||
                    ((mIsStatusInlineLayout && shouldLayout(mStatusViews)) || shouldLayout(mFootnoteTextView) ||
                            shouldLayout(mBodyTextView) || shouldLayout(mDescriptionTextView)));
        }

        /**
         * Tags followed by any label, inline status, note or description.
         */
        private boolean hasContentBelowTags() {
            return shouldLayout(mTagViews) && (shouldLayout(mDescriptionTextView) || shouldLayout(mBodyTextView) || shouldLayout(mFootnoteTextView) || shouldLayout(mLabelItemViews) ||
                    ((mIsStatusInlineLayout && shouldLayout(mStatusViews))));
        }

        /**
         * Inline statuses followed by labels, notes or description.
         */
        private boolean hasContentBelowInlineStatuses() {
            return mIsStatusInlineLayout && shouldLayout(mStatusViews) && (shouldLayout(mDescriptionTextView) || shouldLayout(mBodyTextView) ||
                    shouldLayout(mFootnoteTextView) || shouldLayout(mLabelItemViews));
        }

        /**
         * Label items followed by notes or description.
         */
        private boolean hasContentBelowLabels() {
            return shouldLayout(mLabelItemViews) && (shouldLayout(mDescriptionTextView) || shouldLayout(mBodyTextView) ||
                    shouldLayout(mFootnoteTextView));
        }

        /**
         * Only the description can follow the notes.
         */
        private boolean hasContentBelowNotes() {
            return (shouldLayout(mBodyTextView) || shouldLayout(mFootnoteTextView)) && (shouldLayout(mDescriptionTextView));
        }
    }

    /**
     * Adapter that serves the three HeaderPage views built in setupViewPager instead of inflating
     * new ones; each view type maps to one fixed page.
     */
    private class HeaderPagerAdapterNew extends RecyclerView.Adapter<HeaderPagerAdapterNew.PageHolder> {

        @NonNull
        @Override
        public HeaderPagerAdapterNew.PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // The view type equals the position, so type 1 gets page two, type 2 page three, and
            // anything else page one.
            final View container;
            switch (viewType) {
                case 1:
                    container = mPage2;
                    break;
                case 2:
                    container = mPage3;
                    break;
                default:
                    container = mPage1;
                    break;
            }

            return new HeaderPagerAdapterNew.PageHolder((HeaderPage) container);

        }

        @Override
        public int getItemCount() {
            // The count follows the last page with children: a filled page three means three pages
            // even if page two is empty; otherwise two when page two has children, else one.
            int pageCount = 1;

            if (mPage3.getChildCount() > 0) {
                pageCount = 3;
            } else if (mPage2.getChildCount() > 0) {
                pageCount = 2;
            }

            return pageCount;
        }

        /**
         * Nothing to bind: pages hold their children directly and the header moves views onto
         * them.
         */
        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {

        }

        /**
         * Run after every reassignment of views to pages: moves the pager back when pages
         * disappeared, shows the tab dots only for two or more pages and labels them, then
         * refreshes the adapter. E.g. showing index 1 when one page remains: 1 equals the count,
         * so the pager animates to index 0; an index past the count also goes to 0.
         */
        void notifyDataSetChangedInternal() {
            int currentPosition = mPager.getCurrentItem();
            int itemCount = getItemCount();

            if (currentPosition == itemCount) {
                mPager.setCurrentItem(currentPosition - 1, true);
            } else if (currentPosition > itemCount) {
                mPager.setCurrentItem(0, true);
            }

            if (itemCount > 1) {
                mTabLayout.setVisibility(View.VISIBLE);
                // Each existing tab gets a page-specific content description for screen readers.
                if (mTabLayout.getTabAt(0) != null)
                    mTabLayout.getTabAt(0).setContentDescription(R.string.object_header_page_1);
                if (mTabLayout.getTabAt(1) != null)
                    mTabLayout.getTabAt(1).setContentDescription(R.string.object_header_page_2);
                if (mTabLayout.getTabAt(2) != null)
                    mTabLayout.getTabAt(2).setContentDescription(R.string.object_header_page_3);
            } else {
                mTabLayout.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // One view type per position keeps RecyclerView from handing one page's holder to
            // another position.
            return position;
        }

        class PageHolder extends RecyclerView.ViewHolder {

            HeaderPage headerPage;

            PageHolder(HeaderPage headerPage) {
                super(headerPage);
                this.headerPage = headerPage;
            }

        }
    }

    /**
     * Label item text view: unless its style already limits the lines or sets ellipsizing, it is
     * forced to a single line ending in an ellipsis.
     */
    class LabelItem extends AppCompatTextView {

        public LabelItem(Context context) {
            this(context, null);
        }

        public LabelItem(Context context, AttributeSet attrs) {
            this(context, attrs, android.R.attr.textViewStyle);
        }

        public LabelItem(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            // ensure that the label will not span multiple lines
            if (getMaxLines() == -1 || getMaxLines() == Integer.MAX_VALUE) {
                setLines(1);
            }

            // ensure that ellipsize is set
            if (getEllipsize() == null) {
                setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        /**
         * Tints the background drawable; a label without a background is left unchanged.
         */
        public void setTint(int color) {
            if (getBackground() != null) {
                getBackground().setTint(color);
            }
        }
    }

    /**
     * KPI view for the header's status area: its text appearances are read from attributes with
     * header-specific defaults, applied in init, and its label is pinned to the bottom end corner
     * after the base layout.
     */
    public static class KpiItemView extends KpiView {

        public KpiItemView(Context context) {
            this(context, null);
        }

        public KpiItemView(Context context, AttributeSet attrs) {
            this(context, attrs, R.attr.kpiViewStyle);
        }

        public KpiItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            // Defaults to the header's KPI style when no default style resource is given.
            this(context, attrs, defStyleAttr, R.style.ObjectHeaderKpiView);
        }

        public KpiItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * Appearance ids read by initializeStyledAttributes and copied into the base fields by
         * init. They have no initializers, so values written while the superclass constructor is
         * still running are not reset afterwards.
         */
        private int mCachedMetricTextAppearance;
        private int mCachedLeftMetricTextAppearance;
        private int mCachedUnitTextAppearance;
        private int mCachedLeftUnitTextAppearance;
        private int mCachedRightUnitTextAppearance;
        private int mCachedLabelTextAppearance;

        @Override
        protected void initializeStyledAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super.initializeStyledAttributes(attrs, defStyleAttr, defStyleRes);
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.KpiView, defStyleAttr, defStyleRes);

            // Metric, unit and label fall back to header KPI appearances; the left and right units
            // fall back to 0.
            mCachedMetricTextAppearance = a.getResourceId(R.styleable.KpiView_metricTextAppearance,
                    R.style.TextAppearance_Fiori_ObjectHeader_KPI_Metric);
            mCachedLeftMetricTextAppearance = a.getResourceId(R.styleable.KpiView_leftMetricTextAppearance,
                    R.style.TextAppearance_Fiori_ObjectHeader_KPI_Metric);
            mCachedUnitTextAppearance = a.getResourceId(R.styleable.KpiView_unitTextAppearance,
                    R.style.TextAppearance_Fiori_ObjectHeader_KPI_Unit);
            mCachedLeftUnitTextAppearance = a.getResourceId(R.styleable.KpiView_leftUnitTextAppearance, 0);
            mCachedRightUnitTextAppearance = a.getResourceId(R.styleable.KpiView_rightUnitTextAppearance, 0);
            mCachedLabelTextAppearance = a.getResourceId(R.styleable.KpiView_kpiLabelTextAppearance,
                    R.style.TextAppearance_Fiori_ObjectHeader_KPI_Label);

            a.recycle();
        }

        private void setAvailableWidthInternal(int availableWidth) {
            // The same value limits both the width the KPI sizes its text for and its maximum
            // width.
            setAvailableWidth(availableWidth);

            setMaxWidth(availableWidth);
        }

        private void setUseDynamicTextSizeInternal(boolean useDynamicTextSize) {
            setUseDynamicTextSize(useDynamicTextSize);
        }

        @Override
        protected void init() {
            // After the base init, unit and headline height fields are zeroed and the cached
            // appearances applied; the metric and side appearances are only pushed to the views
            // while progress mode is off.
            super.init();

            mUnitHeight = 0f;
            mUnitBottomMargin = 0f;
            mHeadlineHeight = 0f;
            mSubHeadlineHeight = 0f;

            setSubheadlineTextAppearance(mCachedLabelTextAppearance);

            mMetricTextAppearance = mCachedMetricTextAppearance;
            mLeftMetricTextAppearance = mCachedLeftMetricTextAppearance;
            mUnitTextAppearance = mCachedUnitTextAppearance;
            mLeftUnitTextAppearance = mCachedLeftUnitTextAppearance;
            mRightUnitTextAppearance = mCachedRightUnitTextAppearance;
            if (!mIsProgressEnabled) {
                setHeadlineTextAppearance(mMetricTextAppearance);
                setLeftMetricTextAppearance(mLeftMetricTextAppearance);
                setLeftUnitTextAppearance(mLeftUnitTextAppearance);
                setRightUnitTextAppearance(mRightUnitTextAppearance);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            final boolean isLayoutRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            final int w = r - l;
            final int h = getHeight();

            // The base layout runs first; the label is then moved over whatever position it gave.
            super.onLayout(changed, l, t, r, b);

            // The label sits at the bottom, raised by a tiny margin, at the end side: flush with
            // the right edge in LTR, starting at l in RTL.
            if (shouldLayout(mSubheadlineTextView) && !mIsProgressEnabled) {
                if (isLayoutRtl) {
                    mSubheadlineTextView.layout(l, h - mSubheadlineTextView.getMeasuredHeight() - mTinyMargin, l + mSubheadlineTextView.getMeasuredWidth(), h);
                } else {
                    mSubheadlineTextView.layout(w - mSubheadlineTextView.getMeasuredWidth(),
                            h - mSubheadlineTextView.getMeasuredHeight() - mTinyMargin,
                            w,
                            h);
                }
            }
        }
    }

    /**
     * Separator text placed between label items; addView and removeView compare a label-group
     * view's text with it to tell separators from label items.
     */
    private final CharSequence mInterpunctCode;

    /**
     * Highest tag index the tag accessors accept, so positions 0 to 99 are valid.
     */
    private static final int MAX_ITEMS_PER_CATEGORY = 99;
    /**
     * Line cap returned by getMaxLines, used for the description and footnote layouts and, without
     * an explicit count, the subheadline.
     */
    private static final int MAX_NUMBER_OF_LINES_IN_A_LAYOUT = 100;

    /**
     * Body text state: the view placed on page one, its paint, the one-line layout built by
     * configureBodyLayout and the text; the view is created by the first configureBodyLayout.
     */
    private StaticLayoutTextView mBodyTextView;
    private TextPaint mBodyPaint;
    private StaticLayout mBodyLayout;
    private int mBodyTextAppearance;
    private CharSequence mBody;


    /**
     * Offset at which text starts beside the detail image, measured from the header's edge; read
     * from a dimension in initObjectHeader.
     */
    protected int mTextKeyline;


    private int mLabelsTextAppearance;
    /**
     * Label views plus text and background colour lists kept at matching positions: addView
     * appends a 0 to each colour list for every new label, and 0 means unset to setLabelItem,
     * which then applies the theme defaults.
     */
    protected List<View> mLabelItemViews = new ArrayList<>();
    protected List<Integer> mLabelItemTextColors = new ArrayList<Integer>();
    protected List<Integer> mLabelItemBackgroundColors = new ArrayList<Integer>();

    /**
     * Row-by-column flags from the last LabelItemMeasurement; layoutLabelItems starts a new row
     * where it meets a false flag.
     */
    private boolean[][] mLabelItemLayoutMatrix = null;
    /**
     * One separator per label item, in the same order, so index k belongs to label k.
     */
    private List<View> mInterpunctViews = new ArrayList<>();

    private float mLabelItemTextSize;

    /**
     * Gap given to the measurement helpers between the text and side columns: medium on tablets,
     * small on phones.
     */
    private int mColumnMargin;

    private HeaderPagerAdapterNew mHeaderPagerAdapter;
    /**
     * Holds at most one KPI view: adding another replaces entry 0.
     */
    private List<KpiItemView> mKpiViews = new ArrayList<>();

    /**
     * Set while views move between the header and its pages so that removeView does not start a
     * full redistribution in the middle of one.
     */
    private boolean mIsAdjustingPages = false;
    /**
     * When true the KPI is given twice the status width limit to size its text.
     */
    private boolean mKpiUseDynamicTextSize;

    private int mTagBottomMargin;

    /**
     * Exact height of the tab strip under the pager.
     */
    private int mPaginatorDotSize;
    private ViewPager2 mPager;
    private TabLayout mTabLayout;
    private int mSubheadlineTopMargin;
    /**
     * Set when later content must start under a lone headline beside a taller side column; the
     * first width helper that sees it with a tall status narrows its section and clears it.
     */
    private boolean mNextViewNeedsToFill;

    /**
     * Max number of label item lines
     */
    private int mLabelItemsLines = 3;

    /**
     * Pages created together in setupViewPager; page one hosts the title area, page two the detail
     * view.
     */
    private HeaderPage mPage1;
    private HeaderPage mPage2;
    private HeaderPage mPage3;
    private int mCenterBlockWidth;
    private boolean mSubheadlineStrictlyAligned = false;
    private boolean mShouldAdditionalContentAlignWithHeadline = false;
    private boolean mIsTabletLandscape = false;
    private boolean mIsLandscape = false;
    private boolean mShouldAttachOrientationListener = false;
    /**
     * Width the text columns derive from: set by checkTextWidthOnPhone from the page measure, or
     * taken from the display width while still 0.
     */
    private int mScreenWidth;
    private FioriOrientationListener mOrientationListener;
    /**
     * Lets dispatchConfigurationChanged forward orientation changes to the listener.
     */
    private boolean mIsTest = false;
    private View mDetailView;
    private int mAdditionalInfoTopMargin;
    private int mAdditionalInfoTopMarginLess;
    /**
     * Status mode: stacked puts statuses in a side column, inline puts them on a line under the
     * title area, and both together stack the first and inline the second. A KPI in the status
     * area forces inline mode.
     */
    boolean mKpiInStatusArea = false;
    boolean mIsStatusStackLayout = true;
    boolean mIsStatusInlineLayout = false;
    /**
     * Side column height from page one's last measure; configureSubheadlineLayout compares the
     * headline with it.
     */
    private int mStatusHeight = 0;
    /**
     * Whether the subheadline shares the headline column, decided by configureSubheadlineLayout
     * and read by onLayout.
     */
    private boolean mShouldSubheadlineFitWithHeadline = false;
    /**
     * Set during measure when the headline is centred on a taller avatar; onLayout then uses the
     * same centred top.
     */
    private boolean mShouldTitleBeCenterVertical = false;
    public ObjectHeader(Context context) {
        this(context, null);
    }

    public ObjectHeader(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.objectHeaderStyle);
    }

    public ObjectHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.ObjectHeader);
    }

    /**
     * In night mode the background becomes the surface colour for the view's elevation; the
     * separator text is set before initObjectHeader, which can already add views through addView.
     */
    public ObjectHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mInterpunctCode = "\u2022";
        if (Utility.isNightMode(context)){
            int bgColor = Utility.getTrueSurfaceColor(context, getElevation());
            setBackgroundColor(bgColor);
        }

        initObjectHeader(attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Order matters: tablet and orientation flags first, then margins and padding, then label,
     * body and description settings, the status mode, and finally the pager, which creates the
     * pages. Views configured before the pager exists stay in the header, since assignViewToPage
     * needs the pages, and onAttachedToWindow moves them later.
     */
    private void initObjectHeader(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ObjectHeader, defStyleAttr, defStyleRes);
        final boolean denseModeInTabletLandscape = a.getBoolean(R.styleable.ObjectHeader_denseModeInTabletLandscape, false);
        mShouldAttachOrientationListener = a.getBoolean(R.styleable.ObjectHeader_shouldAttachOrientationListener, false);
        final Configuration config = getResources().getConfiguration();
        // The dense-mode attribute turns off tablet metrics in either orientation.
        mIsTablet = mIsTablet && !denseModeInTabletLandscape;
        mIsTabletLandscape = mIsTablet && config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        setOrientationMarginsAndPadding();

        if (mIsTablet) {
            // Tablets use a tiny gap under the headline, phones a small one.
            mSubheadlineTopMargin = mTinyMargin;
        } else {
            mSubheadlineTopMargin = mSmallMargin;
        }

        mTagBottomMargin = mSmallMargin;
        mLabelItemsLines = a.getInt(R.styleable.ObjectHeader_labelItemLines, mLabelItemsLines);
        mLabelsTextAppearance = a.getResourceId(R.styleable.ObjectHeader_labelTextAppearance, 0);
        setLabelTextAppearance(mLabelsTextAppearance);

        mBodyTextAppearance = a.getResourceId(R.styleable.ObjectHeader_bodyTextAppearance, 0);
        setBodyTextAppearance(mBodyTextAppearance);
        String body = a.getString(R.styleable.ObjectHeader_body);
        if (!TextUtils.isEmpty(body)) {
            setBody(body);
        }
        if (!TextUtils.isEmpty(getSubheadline())) {
            setSubheadline(getSubheadline());
        }
        if (!TextUtils.isEmpty(getFootnote())) {
            setFootnote(getFootnote());
        }
        // Description line count from the attribute, defaulting to the current one; setLines turns
        // 1 into 0.
        setLines(a.getInt(R.styleable.ObjectHeader_descriptionLines, getLines()));
        mLabelItemTextSize = getResources().getDimension(R.dimen.object_header_label_font_size);

        mTextKeyline = (int) getResources().getDimension(R.dimen.object_cell_text_key_line_2);
        mPaginatorDotSize = (int) getResources().getDimension(R.dimen.object_header_page_dot_size);
        // Default status colour from the theme's neutral semantic colour, with a gray resource
        // colour as fallback.
        mDefaultStatusTextColor = MaterialColors.getColor(this,
                R.attr.sap_fiori_color_semantic_neutral, getResources().getColor(R.color.sap_horizon_gray_6, getContext().getTheme()));
        setShouldAttachOrientationListener(mShouldAttachOrientationListener);

        // 0 = stacked only, 1 = inline only (the default), 2 = first status stacked and second
        // inline; any other value keeps the field defaults, stacked on and inline off.
        final int statusLayout = a.getInt(R.styleable.ObjectHeader_statusLayout, 1);
        switch (statusLayout) {
            case 0:
                setStatusStackedLayout(true);
                setStatusInlineLayout(false);
                break;
            case 1:
                setStatusStackedLayout(false);
                setStatusInlineLayout(true);
                break;
            case 2:
                setStatusStackedLayout(true);
                setStatusInlineLayout(true);
                break;
        }

        a.recycle();

        // Asynchronous rendering is always switched off; setAsyncRendering never passes true on.
        setAsyncRendering(false);
        setupViewPager();

    }

    /**
     * Tablets get a larger gap, a smaller alternative gap, medium column margin and tablet bottom
     * padding; phones get the small gap and column margin. Horizontal padding follows the window
     * width in both cases. The orientation listener calls this again, so padding can change at
     * runtime.
     */
    private void setOrientationMarginsAndPadding() {
        if (mIsTablet) {
            mAdditionalInfoTopMargin = (mSmallMargin + mTinyMargin);
            mAdditionalInfoTopMarginLess = mSmallerMargin;
            mColumnMargin = mMediumMargin;
            setPaddingRelative(Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext()), (int) (getResources().getDimension(R.dimen.object_header_padding_top)), Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext()), (int) (getResources().getDimension(R.dimen.object_header_padding_bottom_tablet_portrait)));
        } else {
            mAdditionalInfoTopMargin = mSmallMargin;
            mColumnMargin = mSmallMargin;
            setPaddingRelative(Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext()), (int) (getResources().getDimension(R.dimen.object_header_padding_top)), Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext()), (int) (getResources().getDimension(R.dimen.object_header_padding_bottom)));
        }

    }

    /**
     * Clicks go to each existing page rather than to the header, because the pages cover the
     * content area; the header's own click listener is never set.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        HeaderPage header = getHeaderPage1();
        if (header != null) {
            header.setOnClickListener(l);
        }
        header = getHeaderPage2();
        if (header != null) {
            header.setOnClickListener(l);
        }
        header = getHeaderPage3();
        if (header != null) {
            header.setOnClickListener(l);
        }
    }

    /**
     * Runs once, guarded by mPager: builds the three pages, inflates the pager layout into the
     * header, attaches the adapter and links the tab strip to the pager.
     */
    private void setupViewPager() {
        if (mPager == null) {
            mPage1 = new HeaderPage(getContext());
            mPage2 = new HeaderPage(getContext());
            mPage3 = new HeaderPage(getContext());
            // With attachToRoot true the inflater returns the header itself, so the lookups search
            // the header's children, and the inflated views pass through addView.
            ViewGroup container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.objectheader_pager, this, true);
            mPager = container.findViewById(R.id.pager);
            mHeaderPagerAdapter = new HeaderPagerAdapterNew();
            mPager.setAdapter(mHeaderPagerAdapter);
            mTabLayout = container.findViewById(R.id.header_tab_layout);

            // The tab strategy sets nothing, so tabs get no text; their content descriptions come
            // from notifyDataSetChangedInternal.
            TabLayoutMediator mediator = new TabLayoutMediator(mTabLayout, mPager,
                    new TabLayoutMediator.TabConfigurationStrategy() {
                        @Override
                        public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {

                        }
                    });
            mediator.attach();
            // A limit of two keeps all three pages attached whichever one is shown.
            mPager.setOffscreenPageLimit(2);
        }
    }

    public boolean isTabletLandscape() {
        return mIsTabletLandscape;
    }

    /**
     * Set it to true in order to attach an orientation listener to the header.
     * The listener will indicate to the header whether the orientation was changed in run time.
     *
     * @param shouldAttachListener indicates whether the header should get information on orientation changes.
     */
    public void setShouldAttachOrientationListener(boolean shouldAttachListener) {
        // The flag is applied right away: the listener is created and enabled, or disabled and
        // dropped.
        mShouldAttachOrientationListener = shouldAttachListener;
        setOrientationListener();
    }

    private void setOrientationListener() {
        if (mShouldAttachOrientationListener) {
            if (mOrientationListener == null) {
                // Created once; each orientation report updates the landscape flag, schedules a
                // page re-selection, recomputes margins and padding and rebuilds text widths.
                mOrientationListener = new FioriOrientationListener(getContext()) {
                    @Override
                    public void changeOrientation(int orientation) {
                        if (mIsLandscape && orientation == Configuration.ORIENTATION_PORTRAIT) {
                            mIsLandscape = false;
                        } else if (!mIsLandscape && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            mIsLandscape = true;
                        }

                        // Off the first page, the pager is moved to 0 and back to the same item
                        // after the next global layout; the listener removes itself so this runs
                        // once.
                        final int currItem = mPager.getCurrentItem();

                        if (currItem != 0) {
                            getViewTreeObserver().addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            mPager.setCurrentItem(0);
                                            mPager.setCurrentItem(currItem);
                                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        }
                                    }
                            );
                        }

                        setOrientationMarginsAndPadding();

                        // The new width is taken from the system display's height in pixels, and
                        // the text width passed on leaves out both horizontal paddings.
                        mScreenWidth = Resources.getSystem().getDisplayMetrics().heightPixels;

                        int w = mScreenWidth - getPaddingEnd() - getPaddingStart();

                        // A used width of −1 leaves the title width as it is.
                        checkTextWidthOnPhone(-1, w, shouldLayout(mDescriptionTextView));
                    }
                };
            }

            // The listener is enabled only when the device can report orientation; otherwise it
            // exists but stays off.
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
                setupViewPager();
            }
        } else {
            // Turning the flag off disables and drops the listener.
            if (mOrientationListener != null) {
                mOrientationListener.disable();
            }
            mOrientationListener = null;
        }
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setPreserveDetailImageSpacing(boolean preserve) {
        super.setPreserveDetailImageSpacing(preserve);
    }

    /**
     * Sets whether the sub headline view is strictly aligned with the headline
     *
     * @param align True allows the sub headline to be aligned to the headline.
     */
    public void setSubheadlineStrictlyAlignedWithHeadline(boolean align) {
        mSubheadlineStrictlyAligned = align;
    }

    /**
     * Sets whether the additional views align with the headline.
     *
     * @param align True allows the additional views to be aligned to the headline.
     */
    public void setAdditionalContentAlwaysAlignWithHeadline(boolean align) {
        // Read by the layout and width helpers; it has an effect only while an avatar is shown.
        mShouldAdditionalContentAlignWithHeadline = align;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void hideDetailImageView() {
        // Hiding the image also drops its reserved spacing so text starts at the padding edge;
        // showing it restores the spacing.
        setPreserveDetailImageSpacing(false);
        super.hideDetailImageView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showDetailImageView() {
        setPreserveDetailImageSpacing(true);
        super.showDetailImageView();
    }

    /**
     * Sets the default text appearance for the Body.
     *
     * @param resid The resource id of the style used to create the text appearance.
     */
    public void setBodyTextAppearance(int resid) {
        // A new paint is built from the appearance; the body layout is rebuilt only when body text
        // exists, because the body view is created by the first configureBodyLayout.
        mBodyTextAppearance = resid;
        mBodyPaint = createTextPaint(mBodyTextAppearance);
        if (this.mBody != null) {
            configureBodyLayout();
            mBodyTextView.invalidate();
        }
    }

    /**
     * Set the view's body font
     *
     * @param resid The resource id of the font file
     */
    public void setBodyFont(@FontRes int resid) {
        Typeface typeface = ResourcesCompat.getFont(getContext(), resid);
        setBodyFont(typeface);
    }

    /**
     * Set the view's body font
     *
     * @param typeface The typeface
     */
    public void setBodyFont(Typeface typeface) {
        // Font, size and colour changes edit the shared body paint created by
        // setBodyTextAppearance, which initObjectHeader always calls.
        mBodyPaint.setTypeface(typeface);
        if (this.mBody != null) {
            configureBodyLayout();
            mBodyTextView.invalidate();
        }
    }

    /**
     * Set the view's body text size
     *
     * @param size The text size
     */
    public void setBodySize(float size) {
        mBodyPaint.setTextSize(size);
        if (this.mBody != null) {
            configureBodyLayout();
            mBodyTextView.invalidate();
        }
    }

    public void setBodyColor(@ColorInt int color) {
        mBodyPaint.setColor(color);
        if (this.mBody != null) {
            configureBodyLayout();
            mBodyTextView.invalidate();
        }
    }

    /**
     * Returns the current body text.
     *
     * @return The current body text. Will return null if there is none.
     */
    @Nullable
    public CharSequence getBody() {
        return this.mBody;
    }

    /**
     * Sets the displayed body text.
     *
     * @param resid The resource id of the string resource to use.
     */
    public void setBody(@StringRes int resid) {
        setBody(getContext().getText(resid));
    }

    /**
     * Sets the displayed body text. Body is only one line long. Only affects local copy so a
     * {@link #requestLayout()} or {@link #invalidate()} call may need to be made.
     *
     * @param text The new body.
     */
    public void setBody(CharSequence text) {
        // Text equal to the current body, both null included, is ignored; otherwise the layout and
        // view are rebuilt.
        if (TextUtils.equals(this.mBody, text)) {
            return;
        }

        this.mBody = text;
        configureBodyLayout();
        mBodyTextView.invalidate();
    }

    /**
     * Constructs the StaticLayout for the body text.
     */
    protected void configureBodyLayout() {

        // hadBody records whether the view existed, so that a newly created view is placed on a
        // page only once.
        final boolean hadBody = mBodyTextView != null;

        // A zero footnote width is replaced by the full text width first, since body and footnote
        // share that width field.
        if (getFootnoteWidth() == 0) {
            mFootnoteWidth = getFullTextWidth();
        }

        checkTextAlignment(this.mBody);

        // The body is limited to one line at the footnote line height, with a width that narrows
        // beside a tall status when no avatar, subheadline, tags or labels precede it.
        mBodyLayout = obtainStaticLayout(this.mBody, mBodyPaint, getBodyWidthAdjusted(), 1, mFootnoteHeight);
        mBodyTextView = setTextView(mBodyTextView, mBodyLayout);

        if (!hadBody) assignViewToPage(mBodyTextView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void configureDescriptionLayout() {
        // Description layout: the first build uses the description width, later rebuilds the
        // adjusted width, and a newly created view is assigned to a page.
        setAsyncRendering(false);

        if (getDescriptionWidth() == 0) {
            mDescriptionWidth = getFullTextWidth();
        }

        final boolean hadDescription = mDescriptionTextView != null;

        // Existing description views are top-aligned.
        if (mDescriptionTextView != null && mDescriptionLayout != null) {
            mDescriptionTextView.setGravity(Gravity.TOP);
        }

        checkTextAlignment(this.mDescription);

        // Rebuilds use the padded screen width, narrowed beside a tall status when no avatar,
        // subheadline, tags, labels, body or footnote are shown, or started at the keyline when
        // content aligns with the headline.
        if (mDescriptionTextView == null) {
            mDescriptionLayout = obtainStaticLayout(mDescription, mDescriptionPaint, getDescriptionWidth(),
                    getMaxLines(), mDescriptionHeight);
        } else {
            mDescriptionLayout = obtainStaticLayout(mDescription, mDescriptionPaint, getDescriptionWidthAdjusted(),
                    getMaxLines(), mDescriptionHeight);
        }
        mDescriptionTextView = setTextView(mDescriptionTextView, mDescriptionLayout);

        if (mDescriptionId != View.NO_ID) {
            mDescriptionTextView.setId(mDescriptionId);
        }

        mDescriptionTextView.invalidate();

        if (!hadDescription)
            assignViewToPage(mDescriptionTextView);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void configureFootnoteLayout() {
        // A zero footnote width falls back to the full text width; the layout itself is built at
        // the adjusted footnote width with the common line cap.
        if (getFootnoteWidth() == 0) {
            mFootnoteWidth = getFullTextWidth();
        }

        final boolean hadFootnote = mFootnoteTextView != null;

        checkTextAlignment(this.getFootnote());

        mFootnoteLayout = obtainStaticLayout(this.getFootnote(), getFootnotePaint(), getFootnoteWidthAdjusted(),
                getMaxLines(), mFootnoteHeight);

        mFootnoteTextView = setTextView(mFootnoteTextView, mFootnoteLayout);
        mFootnoteTextView.setGravity(Gravity.CENTER_VERTICAL);

        if (!hadFootnote)
            assignViewToPage(mFootnoteTextView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void configureHeadlineLayout() {
        // A zero title width is replaced by the full text width before the layout is built.
        if (getTitleWidth() == 0) {
            mTitleWidth = getFullTextWidth();
        }
        final boolean hadHeadline = mHeadlineTextView != null;
        // An empty headline is laid out from a two-character placeholder so the view keeps a line
        // height even without text.
        CharSequence headline = TextUtils.isEmpty(this.mHeadline) ? "__" : this.mHeadline;
        // The layout is only as wide as the text, capped at the title width: text 240 wide in a
        // 600 column gives 240, so short headlines don't take the whole column.
        int textWidthOfTitle = Math.min(getCharacterMeasurement(headline, mHeadlinePaint), getTitleWidth());

        checkTextAlignment(headline);

        // An explicit headline line count wins when positive; otherwise the headline maximum
        // applies.
        mHeadlineLayout = obtainStaticLayout(headline, mHeadlinePaint, textWidthOfTitle, mHeadlineLines > 0
                ? mHeadlineLines
                : getHeadlineMaxLines(), mHeadlineHeight);

        mHeadlineTextView = setTextView(mHeadlineTextView, mHeadlineLayout);
        if (mHeadlineId != View.NO_ID) {
            mHeadlineTextView.setId(mHeadlineId);
        }
        // Only the bottom padding is given, so the headline's other paddings become 0.
        mHeadlineTextView.setPadding(0, 0, 0, mHeadlinePaddingBottom);
        mHeadlineTextView.setGravity(Gravity.CENTER_VERTICAL);

        if (!hadHeadline)
            assignViewToPage(mHeadlineTextView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void configureSubheadlineLayout() {
        // Decides whether the subheadline shares the headline column and builds its layout at the
        // matching width; it reads the headline's measured height, so it must run after the
        // headline is measured.
        final boolean hadSubheadline = mSubheadlineTextView != null;

        final int characterMeasurement = getCharacterMeasurement(mSubheadline, mSubheadlinePaint);
        int measuredHeadlineHeight = mHeadlineTextView.getMeasuredHeight();
        final int measuredImageHeight = shouldLayout(mAvatarStack) ? mImageSize : 0;

        // On tablets with an image the headline counts as taller by the subheadline gap plus a
        // tiny margin.
        if (mIsTablet && mImageSize > 0) {
            measuredHeadlineHeight += mSubheadlineTopMargin + mTinyMargin;
        }

        boolean headlineTallEnough =
                (measuredHeadlineHeight >= mStatusHeight && measuredHeadlineHeight >= measuredImageHeight) ||
                        (measuredImageHeight == 0 && mStatusHeight == 0);

        // A tall-enough headline always sends the subheadline below. Otherwise it fits beside the
        // headline when no avatar height applies, when its one-line width is within the full text
        // width, or when it is strictly aligned with an avatar shown.
        mShouldSubheadlineFitWithHeadline = !((headlineTallEnough || (measuredImageHeight != 0 && characterMeasurement > getFullTextWidth()))
                && (!shouldLayout(mAvatarStack) || !mSubheadlineStrictlyAligned || headlineTallEnough));
        final int screenWidth = mScreenWidth - getPaddingEnd() - getPaddingStart();

        int maxTextWidth = screenWidth;
        // Beside the headline the width is the title width, less two medium margins unless
        // strictly aligned; below, with an avatar-aligned column, it starts at the keyline;
        // otherwise it is the full padded width.
        if (mShouldSubheadlineFitWithHeadline) {
            maxTextWidth = getTitleWidth();
            if (!mSubheadlineStrictlyAligned) {
                maxTextWidth -= mMediumMargin * 2;
            }
        } else if (mShouldAdditionalContentAlignWithHeadline && shouldLayout(mAvatarStack)) {
            maxTextWidth = screenWidth - mTextKeyline + getPaddingStart();
        }

        int subheadlineWidth = maxTextWidth;
        // Unless strictly aligned, the width shrinks to the measured text: maximum 500 and text
        // 180 give 180. A null text (−1) keeps the maximum.
        if (!mSubheadlineStrictlyAligned && characterMeasurement != -1) {
            subheadlineWidth = Math.min(characterMeasurement, maxTextWidth);
        }
        checkTextAlignment(this.mSubheadline);

        // An explicit subheadline line count wins when positive; otherwise the common line cap
        // applies.
        mSubheadlineLayout = obtainStaticLayout(mSubheadline, mSubheadlinePaint, subheadlineWidth,
                mSubheadlineLines > 0 ? mSubheadlineLines : getMaxLines(), mSubHeadlineHeight);
        mSubheadlineTextView = setTextView(mSubheadlineTextView, mSubheadlineLayout);
        if (mSubheadlineId != View.NO_ID) {
            mSubheadlineTextView.setId(mSubheadlineId);
        }
        mSubheadlineTextView.setPadding(0, 0, 0, 0);
        mSubheadlineTextView.setGravity(Gravity.CENTER_VERTICAL);

        if (!hadSubheadline)
            assignViewToPage(mSubheadlineTextView);
    }

    /**
     * Set the maximum number of lines for the description text. Setting 1 is not allowed and
     * results in no limit on the line count.
     *
     * @param lines The maximum line count for the description text.
     */
    @Override
    public void setLines(int lines) {
        // The description is rebuilt and relaid only when the effective count changes, so setting
        // 3 twice does the work only once.
        int previousLines = getLines();
        if (lines == 1) {
            logger.warn("Minimum line number is 2");
            super.setLines(0);
        } else {
            super.setLines(lines);
        }

        if (previousLines != getLines()) {
            configureDescriptionLayout();
            requestLayout();
        }

    }

    @Override
    protected int retrieveLines() {
        // A non-empty body adds one line to the base count, capped at 100.
        int lines = super.retrieveLines();

        if (!TextUtils.isEmpty(mBody))
            ++lines;

        return Math.min(lines, getMaxLines());
    }

    @Override
    protected int getDefaultLines() {
        // 0 means no fixed description line count by default.
        return 0;
    }

    @Override
    protected int getMaxLines() {
        return MAX_NUMBER_OF_LINES_IN_A_LAYOUT;
    }

    @Override
    protected boolean hasRoomUnderHeadline(int lines) {
        // The header never limits sections by headline line count, so each hasRoomUnderHeadline
        // check in measure and layout passes.
        return true;
    }

    /**
     * Title width before a measured width exists: screen width minus paddings, minus the keyline
     * when image spacing is kept, minus the status width less a medium margin when a
     * stacked-status or KPI column exists. E.g. 1080 − 32 − 32 = 1016, keyline 72 gives 944,
     * status 200 and medium 16 give 944 − 184 = 760.
     */
    private int getFullTextWidth() {
        // The display width is read only while no width has been recorded.
        if (mScreenWidth == 0)
            mScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        int w = mScreenWidth - getPaddingEnd() - getPaddingStart();

        if (getPreserveDetailImageSpacing()) {
            w = w - mTextKeyline;
        }
        if (!mIsStatusStackLayout && !mKpiInStatusArea) {
            return w;
        } else {
            return w - (mStatusWidth - mMediumMargin);
        }
    }

    /**
     * Width for tags, labels and inline statuses: the padded screen width, narrowed once by the
     * status width when the fill flag is set and a tall status exists, and started at the keyline
     * when content aligns under an avatar. Clearing the flag means only the first section measured
     * after the headline is narrowed.
     */
    private int getFullTextWidthBelowTitleArea() {
        if (mScreenWidth == 0)
            mScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        int w = mScreenWidth - getPaddingEnd() - getPaddingStart();
        if (mNextViewNeedsToFill && tallStatusPresent()) {
            w = w - mStatusWidth;
            mNextViewNeedsToFill = false;
        }

        if (mShouldAdditionalContentAlignWithHeadline && shouldLayout(mAvatarStack)) {
            return w - mTextKeyline + getPaddingStart();
        } else {
            return w;
        }
    }

    /**
     * Body width: narrowed by the status width when no avatar, subheadline, tags or labels precede
     * the body and a tall status exists, so the body sits beside the side column; doing so clears
     * the fill flag.
     */
    private int getBodyWidthAdjusted() {
        if (mScreenWidth == 0)
            mScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        int w = mScreenWidth - getPaddingEnd() - getPaddingStart();
        if (!shouldLayout(getAvatarStack()) && !shouldLayout(mSubheadlineTextView) && !shouldLayout(mTagViews) && !shouldLayout(mLabelItemViews)) {
            if (tallStatusPresent()) {
                w = w - mStatusWidth;
                mNextViewNeedsToFill = false;
            }
        }

        if (mShouldAdditionalContentAlignWithHeadline && shouldLayout(mAvatarStack)) {
            return w - mTextKeyline + getPaddingStart();
        } else {
            return w;
        }
    }

    /**
     * Like the body width, but a laid-out body also counts as preceding content.
     */
    private int getFootnoteWidthAdjusted() {
        if (mScreenWidth == 0)
            mScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        int w = mScreenWidth - getPaddingEnd() - getPaddingStart();
        if (!shouldLayout(getAvatarStack()) && !shouldLayout(mSubheadlineTextView) && !shouldLayout(mTagViews) && !shouldLayout(mLabelItemViews) && !shouldLayout(mBodyTextView)) {
            if (tallStatusPresent()) {
                w = w - mStatusWidth;
                mNextViewNeedsToFill = false;
            }
        }

        if (mShouldAdditionalContentAlignWithHeadline && shouldLayout(mAvatarStack)) {
            return w - mTextKeyline + getPaddingStart();
        } else {
            return w;
        }
    }

    /**
     * Like the footnote width, but a laid-out footnote also counts as preceding content.
     */
    private int getDescriptionWidthAdjusted() {
        if (mScreenWidth == 0)
            mScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        int w = mScreenWidth - getPaddingEnd() - getPaddingStart();
        if (!shouldLayout(getAvatarStack()) && !shouldLayout(mSubheadlineTextView) && !shouldLayout(mTagViews) && !shouldLayout(mLabelItemViews) && !shouldLayout(mBodyTextView) && !shouldLayout(mFootnoteTextView)) {
            if (tallStatusPresent()) {
                w = w - mStatusWidth;
                mNextViewNeedsToFill = false;
            }
        }

        if (mShouldAdditionalContentAlignWithHeadline && shouldLayout(mAvatarStack)) {
            return w - mTextKeyline + getPaddingStart();
        } else {
            return w;
        }
    }

    /**
     * True when side content is taller than the measured headline: with two statuses, either one
     * in mixed mode or their sum in stacked-only mode; with one status in stacked-only mode, its
     * height; otherwise whether the KPI owns the status area and is taller. E.g. headline 24 with
     * statuses 16 and 16: stacked-only 32 > 24 is true, mixed 16 > 24 is false.
     */
    private boolean tallStatusPresent() {
        // Before the headline view exists nothing can be compared, so no status counts as tall.
        if (mHeadlineTextView == null) return false;

        int headHeight = mHeadlineTextView.getMeasuredHeight();
        boolean kpiStatusTall = mKpiInStatusArea && !mKpiViews.isEmpty() && mKpiViews.get(0) != null && mKpiViews.get(0).getMeasuredHeight() > headHeight;
        int statusCount = mStatusViews.size();

        if (statusCount > 1 && mStatusViews.get(0) != null  && mStatusViews.get(1) != null){
            int first = mStatusViews.get(0).getMeasuredHeight();
            int secondary = mStatusViews.get(1).getMeasuredHeight();

            if (mIsStatusInlineLayout && mIsStatusStackLayout) {
                if (first > headHeight || secondary > headHeight) {
                    return true;
                }
            } else if (!mIsStatusInlineLayout && mIsStatusStackLayout){
                if (first + secondary > headHeight) {
                    return true;
                }
            }
        } else if (statusCount > 0 && mIsStatusStackLayout && !mIsStatusInlineLayout && mStatusViews.get(0) != null  ) {
            int first = mStatusViews.get(0).getMeasuredHeight();
            if (first > headHeight) {
                return true;
            }
        }
        return kpiStatusTall;
    }

    @Override
    protected int getFootnoteWidth() {
        return mFootnoteWidth;
    }

    /**
     * Text widths come from HeaderPage.onMeasure through checkTextWidthOnPhone instead.
     */
    @Override
    protected void checkTextWidth(int startPadding, int endPadding) {
        // do nothing we need width
    }

    /**
     * Sets a detail view that is displayed on a separate page of the header.
     *
     * @param detailView The rendered content.
     */
    public void setDetailView(View detailView) {
        // The old detail view is detached only if it is still on the header or a page; the new one
        // is added in the detail group, which routes it to page two. Null simply clears it.
        if (mDetailView != null && isChild(mDetailView))
            removeView(mDetailView);

        if (detailView != null && !isChild(detailView))
            addViewToGroup(detailView, ObjectHeader.LayoutParams.LAYOUT_GROUP_DETAIL);

        mDetailView = detailView;
    }

    /**
     * Returns the {@link View} used for the detail view.
     *
     * @return The detail view. Will return null if there is none.
     * @see #setDetailView(View)
     */
    @Nullable
    public View getDetailView() {
        return mDetailView;
    }

    /**
     * Remove embedded Label Items
     */
    public void clearLabelItems() {
        // Walks backwards because each null-label call detaches the view and removeView drops it
        // from the list, shifting later indexes.
        for (int i = mLabelItemViews.size() - 1; i >= 0; i--) {
            setLabelItem(null, i, 0, false);
        }
    }

    /**
     * Set maximum number of label item lines
     *
     * @param numberOfLines maximum number of label item lines
     */
    public void setLabelItemLines(int numberOfLines) {
        mLabelItemsLines = numberOfLines;
    }

    /**
     * Add an embedded Label Item
     *
     * @param label     CharSequence resource id
     * @param position  location index of Label Item.
     * @param icon      image drawable displayed left or right of text
     * @param isAtStart true if image is displayed at the beginning of text, otherwise at end
     */
    public void setLabelItem(@StringRes int label, int position, Drawable icon, boolean isAtStart) {
        setLabelItem(getResources().getString(label), position, icon, isAtStart);
    }

    /**
     * Add an embedded Label Item
     *
     * @param label     CharSequence
     * @param position  location index of Label Item.
     * @param icon      image drawable displayed left or right of text
     * @param isAtStart true if image is displayed at the beginning of text, otherwise at end
     */
    public void setLabelItem(CharSequence label, int position, Drawable icon, boolean isAtStart) {
        setLabelItem(label, position, icon, isAtStart, false);
    }

    /**
     * Add an embedded Label Item
     *
     * @param label                      CharSequence
     * @param position                   location index of Label Item.
     * @param icon                       image drawable displayed left or right of text
     * @param isAtStart                  true if image is displayed at the beginning of text, otherwise at end
     * @param hideAvatarImageForLandscap if true the icon is drawn with its intrinsic bounds
     */
    public void setLabelItem(CharSequence label, int position, Drawable icon, boolean isAtStart, boolean hideAvatarImageForLandscap) {
        // Reuses the label and separator at the position when a label exists there. Non-empty text
        // creates any missing pair and attaches both in the label group, where addView appends
        // them to their lists; empty text detaches an existing pair. The position may be at most
        // the current label count: with no labels, position 2 adds a view and then
        // setLabelItemBackground throws, since only one colour slot exists.
        LabelItem labelItem = null;
        TextView interpunctTextView = null;
        if (mLabelItemViews.size() > position) {
            View view = mLabelItemViews.get(position);
            if (view instanceof LabelItem) {
                labelItem = (LabelItem) view;
                interpunctTextView = (TextView) mInterpunctViews.get(position);
            }
        }

        if (!TextUtils.isEmpty(label)) {
            if (labelItem == null) {
                Context context = getContext();
                labelItem = new LabelItem(context);
                labelItem.setLines(1);
                interpunctTextView = new TextView(context);
                interpunctTextView.setText(mInterpunctCode);
            }

            if (!isChild(labelItem)) {
                addViewToGroup(labelItem, ObjectHeader.LayoutParams.LAYOUT_GROUP_LABEL);
                addViewToGroup(interpunctTextView, ObjectHeader.LayoutParams.LAYOUT_GROUP_LABEL);
            }
        } else {
            if (labelItem != null) {
                removeView(labelItem);
                removeView(interpunctTextView);
            }
        }
        if (labelItem != null) {

            // Stored colours win; 0 means unset and falls back to the theme background colour or
            // the default tag text colour.
            int itemBackground = getLabelItemBackground(position);
            if (itemBackground != 0) {
                setLabelItemBackground(itemBackground, position);
            } else {
                setLabelItemBackground(MaterialColors.getColor(labelItem, R.attr.sap_fiori_color_s4), position);
            }

            int textColor = getLabelItemTextColor(position);
            if (textColor != 0) {
                labelItem.setTextColor(textColor);
            } else {
                setLabelItemTextColor(mDefaultTagTextColor, position);
            }

            labelItem.setText(label);
            // The flag keeps the icon's intrinsic size; otherwise the icon is squared to the text
            // line height.
            if (hideAvatarImageForLandscap) {
                setLabelDrawableWithIntrinsicBounds(labelItem, icon, isAtStart);
            } else {
                setLabelDrawable(labelItem, icon, isAtStart);
            }
        }
    }

    /**
     * Add an embedded Label Item
     *
     * @param label     CharSequence resource id
     * @param position  location index of Label Item.
     * @param iconResId image drawable resource id displayed left or right of text
     * @param isAtStart true if image is displayed at the beginning of text, otherwise at end
     */
    public void setLabelItem(@StringRes int label, int position, int iconResId, boolean isAtStart) {
        setLabelItem(getResources().getString(label), position, iconResId, isAtStart);
    }

    /**
     * Add an embedded Label Item
     *
     * @param label     CharSequence
     * @param position  location index of Label Item.
     * @param iconResId image drawable resource id displayed left or right of text
     * @param isAtStart true if image is displayed at the beginning of text, otherwise at end
     */
    public void setLabelItem(CharSequence label, int position, int iconResId, boolean isAtStart) {
        // A 0 resource means no icon; the null drawable leaves any icon already on the label in
        // place, since setLabelDrawable returns early on null.
        if (iconResId == 0) {
            setLabelItem(label, position, null, isAtStart, false);
        } else {
            setLabelItem(label, position, ContextCompat.getDrawable(getContext(), iconResId), isAtStart, false);
        }
    }

    /**
     * Add an embedded Label Item
     *
     * @param label                      CharSequence
     * @param position                   location index of Label Item.
     * @param iconResId                  image drawable resource id displayed left or right of text
     * @param isAtStart                  true if image is displayed at the beginning of text, otherwise at end
     * @param hideAvatarImageForLandscap if true the icon is drawn with its intrinsic bounds
     */
    public void setLabelItem(CharSequence label, int position, int iconResId, boolean isAtStart, boolean hideAvatarImageForLandscap) {
        if (iconResId == 0) {
            setLabelItem(label, position, null, isAtStart, hideAvatarImageForLandscap);
        } else {
            setLabelItem(label, position, ContextCompat.getDrawable(getContext(), iconResId), isAtStart, hideAvatarImageForLandscap);
        }
    }


    /**
     * Restyles only the label views that exist now; separators are only redrawn and keep their own
     * styling.
     */
    public void setLabelTextAppearance(int resid) {
        mLabelsTextAppearance = resid;
        for (int counter = 0; counter < mLabelItemViews.size(); counter++) {
            View view = mLabelItemViews.get(counter);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextAppearance(mLabelsTextAppearance);
                textView.invalidate();

                if (mInterpunctViews.size() > counter && mInterpunctViews.get(counter)!=null) {
                    mInterpunctViews.get(counter).invalidate();
                }
            }

        }
    }


    /**
     * Resource 0 is ignored.
     */
    public void setLabelDrawable(TextView labelTextView, @DrawableRes int iconResId, boolean isLeft) {
        if (iconResId == 0) {
            return;
        } else {
            setLabelDrawable(labelTextView, ContextCompat.getDrawable(getContext(), iconResId), isLeft);
        }
    }

    public void setLabelDrawable(TextView view, Drawable drawable, boolean isLeft) {
        if (drawable == null) {
            return;
        }
        // The icon is squared to the text's line height and placed at the relative start or end,
        // so RTL swaps sides; bounds must be set because the plain relative setter uses them as
        // given.
        int lineHeight = Math.round(view.getLineHeight());

        int imageWidth = lineHeight;
        int imageheight = lineHeight;

        drawable.setBounds(0, 0, imageWidth, imageheight);
        if (isLeft) {
            view.setCompoundDrawablesRelative(drawable, null, null, null);
        } else {
            view.setCompoundDrawablesRelative(null, null, drawable, null);
        }

    }

    /**
     * Same placement, but the drawable keeps its intrinsic size.
     */
    public void setLabelDrawableWithIntrinsicBounds(TextView labelTextView, Drawable drawable, boolean isLeft) {
        if (drawable == null) {
            return;
        }

        if (isLeft) {
            labelTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        } else {
            labelTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        }

    }

    /**
     * Create the left or right icon drawable padding for the specified LabelItem.
     *
     * @param position location index of Label Item.
     * @param padding  padding size.
     */
    public void setLabelItemIconPadding(int position, int padding) {
        // Out-of-range positions are ignored; the entry at a valid one is cast to LabelItem.
        if (position >= 0 && position < mLabelItemViews.size()) {
            LabelItem element = (LabelItem) mLabelItemViews.get(position);
            element.setCompoundDrawablePadding(padding);
        }
    }

    /**
     * Recolor the background of LabelItem at specified index
     *
     * @param color    of the background of the Label Item
     * @param position location index of Label Item
     */
    public void setLabelItemBackground(int color, int position) {
        // The colour list allows overwriting an existing index or appending at exactly the next
        // one: with 2 stored, position 2 appends and 3 throws. The colour is applied as a
        // background span over the label's current text, so it covers the text rather than the
        // whole view.
        if (position < 0) {
            throw new IndexOutOfBoundsException(WRONG_INDEX_LOG + position + LABEL_INDEX_LOG);
        }
        if (mLabelItemBackgroundColors.size() < position) {
            throw new IndexOutOfBoundsException(INDEX_OUT_OF_BOUNDS_LOG);
        }
        if (mLabelItemBackgroundColors.size() == position) {
            mLabelItemBackgroundColors.add(color);
        } else {
            mLabelItemBackgroundColors.set(position, color);
        }

        if (mLabelItemViews.size() > position) {
            View view = mLabelItemViews.get(position);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                SpannableString ss = new SpannableString(textView.getText());
                BackgroundColorSpan backgroundColor = new BackgroundColorSpan(color);
                ss.setSpan(backgroundColor, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(ss);
            }
        }
    }

    /**
     * Recolor the LabelItem text at the specified index
     *
     * @param color    of the text used by the Label Item
     * @param position location index of Label Item
     */
    public void setLabelItemTextColor(int color, int position) {
        // Same indexing rule as the background colours; the colour is applied at once when that
        // index holds a LabelItem.
        if (position < 0) {
            throw new IndexOutOfBoundsException(WRONG_INDEX_LOG + position + LABEL_INDEX_LOG);
        }
        if (mLabelItemTextColors.size() < position) {
            throw new IndexOutOfBoundsException(INDEX_OUT_OF_BOUNDS_LOG);
        }
        if (mLabelItemTextColors.size() == position) {
            mLabelItemTextColors.add(color);
        } else {
            mLabelItemTextColors.set(position, color);
        }
        if (mLabelItemViews.size() > position) {
            View view = mLabelItemViews.get(position);
            if (view instanceof LabelItem) {
                LabelItem item = (LabelItem) view;
                item.setTextColor(color);
            }
        }
    }

    /**
     * Return the background color of the LabelItem at the specified index
     *
     * @param position location index of Label Item
     */
    public int getLabelItemBackground(int position) {
        // Negative positions throw; a position without a stored colour returns 0, meaning unset.
        if (position < 0) {
            throw new IndexOutOfBoundsException(WRONG_INDEX_LOG + position + LABEL_INDEX_LOG);
        }
        if (mLabelItemBackgroundColors.size() <= position) {
            return 0;
        }
        return mLabelItemBackgroundColors.get(position);
    }

    /**
     * Return the text color of the LabelItem at the specified index
     *
     * @param position location index of Label Item
     */
    public int getLabelItemTextColor(int position) {
        // Same rules as getLabelItemBackground.
        if (position < 0) {
            throw new IndexOutOfBoundsException(WRONG_INDEX_LOG + position + LABEL_INDEX_LOG);
        }
        if (mLabelItemTextColors.size() <= position) {
            return 0;
        }
        return mLabelItemTextColors.get(position);
    }


    @Override
    protected void checkTagIndexInOrder(int position) {
        // Tags may be written only at an existing index or the next free one, and never above 99.
        if (position < 0 || position > MAX_ITEMS_PER_CATEGORY) {
            throw new IndexOutOfBoundsException(WRONG_INDEX_LOG + position + ". Maximum number of tags is " + MAX_ITEMS_PER_CATEGORY);
        }

        if (mTagViews.size() < position) {
            throw new IndexOutOfBoundsException(INDEX_OUT_OF_BOUNDS_LOG);
        }
    }

    /**
     * Recolor the tag background of Tag at specified index
     *
     * @param color    of the background of the Tag
     * @param position location index of Tag Item
     */
    @Override
    public void setTagTint(int color, int position) {
        // Tag tints follow the same rules: overwrite an existing entry or append at the next
        // index; the tint is applied at once if the tag view exists.
        if (position < 0 || position > MAX_ITEMS_PER_CATEGORY) {
            throw new IndexOutOfBoundsException(WRONG_INDEX_LOG + position + " Maximum number of tags is " + MAX_ITEMS_PER_CATEGORY);
        }
        if (mTagTints.size() < position) {
            throw new IndexOutOfBoundsException(INDEX_OUT_OF_BOUNDS_LOG);
        }
        if (mTagTints.size() == position) {
            mTagTints.add(color);
        } else {
            mTagTints.set(position, color);
        }

        if (mTagViews.size() > position) {
            View view = mTagViews.get(position);
            if (view instanceof Tag) {
                Tag tag = (Tag) view;
                tag.setTint(color);
            }
        }
    }


    /**
     * Recolor the tag text of Tag at specified index
     *
     * @param color    of the tag text used by the Tag
     * @param position location index of Tag
     */
    @Override
    public void setTagTextColor(int color, int position) {
        // Tag text colours follow the same rules as tag tints.
        if (position < 0 || position > MAX_ITEMS_PER_CATEGORY) {
            throw new IndexOutOfBoundsException(WRONG_INDEX_LOG + position + " Maximum number of tags is " + MAX_ITEMS_PER_CATEGORY);
        }
        if (mTagColors.size() < position) {
            throw new IndexOutOfBoundsException(INDEX_OUT_OF_BOUNDS_LOG);
        }
        if (mTagColors.size() == position) {
            mTagColors.add(color);
        } else {
            mTagColors.set(position, color);
        }
        if (mTagViews.size() > position) {
            View view = mTagViews.get(position);
            if (view instanceof Tag) {
                Tag tag = (Tag) view;
                tag.setTextColor(color);
            }
        }
    }

    /**
     * Return the tint color of the Tag at the specified index
     *
     * @param position location index of Tag Item
     */
    @Override
    public int getTagTint(int position) {
        // Out-of-range positions throw; an unset index returns 0.
        if (position < 0 || position > MAX_ITEMS_PER_CATEGORY) {
            throw new IndexOutOfBoundsException(WRONG_INDEX_LOG + position + ". Maximum number of tags is " + MAX_ITEMS_PER_CATEGORY);
        }
        if (mTagTints.size() <= position) {
            return 0;
        }
        return mTagTints.get(position);
    }

    /**
     * Return the text color of the Tag at the specified index
     *
     * @param position location index of Tag Item
     */
    @Override
    public int getTagTextColor(int position) {
        if (position < 0 || position > MAX_ITEMS_PER_CATEGORY) {
            throw new IndexOutOfBoundsException(WRONG_INDEX_LOG + position + ". Maximum number of tags is " + MAX_ITEMS_PER_CATEGORY);
        }
        if (mTagColors.size() <= position) {
            return 0;
        }
        return mTagColors.get(position);
    }


    /**
     * Determine whether view can be rendered asynchronously.
     *
     * @param enabled indicate if asynchronous rendering is enabled
     */
    @Override
    public void setAsyncRendering(boolean enabled) {
        // Always passes false on; asking for true only logs an error.
        if (enabled) {
            logger.error("Asynchronous rendering is not supported by ObjectHeader.");
        }
        super.setAsyncRendering(false);
    }

    /**
     * Ignore request to set secondary action icon.
     *
     * @param icon secondary action icon
     */
    @Override
    public void setSecondaryActionIcon(Drawable icon) {
        // ignore any call
        if (icon != null) {
            // The icon is never stored or shown; null is accepted silently.
            logger.error("Secondary action is not supported by ObjectHeader.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDescriptionWidthPercent(float widthPercent) {
        super.setDescriptionWidthPercent(widthPercent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDescription(CharSequence description) {
        doSetDescription(description);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addViewToGroup(View child, int group) {
        // Reuses the child's params when they are header params, converts any other params or
        // creates defaults, then sets the group so addView can route the child; reused params are
        // changed in place.
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        ObjectHeader.LayoutParams vlp;
        if (lp == null) {
            vlp = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(lp)) {
            vlp = generateLayoutParams(lp);
        } else {
            vlp = (ObjectHeader.LayoutParams) lp;
        }
        vlp.setLayoutGroup(group);

        addView(child, vlp);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Before attaching, the child is sorted by group: detail view, separators recognised by
        // their text, label items with 0 colour placeholders appended once, status labels styled
        // with the status text metrics, and the single KPI view replacing any earlier one.
        if (params instanceof ObjectHeader.LayoutParams) {
            final ObjectHeader.LayoutParams vlp = (ObjectHeader.LayoutParams) params;

            if (vlp.getLayoutGroup() == ObjectHeader.LayoutParams.LAYOUT_GROUP_DETAIL) {
                mDetailView = child;
            } else if (vlp.getLayoutGroup() == ObjectHeader.LayoutParams.LAYOUT_GROUP_LABEL) {
                // Label-group children must be TextViews for this cast.
                TextView itemView = (TextView) child;
                String s = itemView.getText().toString();
                // Separators get 14sp text centred vertically in the secondary text colour.
                if (s.contentEquals(mInterpunctCode)) {
                    itemView.setText(mInterpunctCode);
                    itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                    itemView.setGravity(Gravity.CENTER_VERTICAL);
                    itemView.setTextColor(MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t2, R.color.sap_ui_neutral_text));
                    if (!mInterpunctViews.contains(itemView))
                        mInterpunctViews.add(itemView);
                } else {
                    // Label items use the label font size in pixels and the same colour.
                    itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelItemTextSize);
                    itemView.setGravity(Gravity.CENTER_VERTICAL);
                    itemView.setTextColor(MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t2, R.color.sap_ui_neutral_text));

                    if (!mLabelItemViews.contains(child)) {
                        mLabelItemViews.add(child);
                        mLabelItemTextColors.add(0);
                        mLabelItemBackgroundColors.add(0);
                    }
                }
            } else {
                final AbstractEntityCell.GroupLayoutParams vlp1 = (AbstractEntityCell.GroupLayoutParams) params;
                if (vlp1.getLayoutGroup() == ObjectHeader.LayoutParams.LAYOUT_GROUP_STATUS_LABEL) {
                    if (child instanceof TextView) {
                        TextView itemView = (TextView) child;
                        itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mStatusTextSize);
                        // Status labels use the status text size, a line spacing that reaches the
                        // status line height, and the body letter spacing.
                        itemView.setLineSpacing(Utility.getSpacingAdd(itemView.getPaint(), mStatusLineHeight), 1);
                        itemView.setLetterSpacing(Utility.getFloat(getResources(), R.string.body2_letter_spacing));
                        if (!mStatusLabelViews.contains(child))
                            mStatusLabelViews.add(child);
                    }
                } else if (vlp1.getLayoutGroup() == ObjectHeader.LayoutParams.LAYOUT_GROUP_STATUS_KPI) {

                    if (!mKpiViews.contains(child)) {
                        // Only one KPI is tracked: the first fills the list, later ones replace
                        // entry 0.
                        if (mKpiViews.size() == 0) {
                            mKpiViews.add((KpiItemView) child);
                        } else {
                            mKpiViews.set(0, (KpiItemView) child);
                        }
                    }
                }
            }
        }

        // The child is attached to the header first because assignViewToPageInternal detaches it
        // and re-adds it to its page with the same params; children in none of the lists stay in
        // the header.
        super.addView(child, index, params);
        assignViewToPage(child);
    }

    @Override
    protected boolean isChild(View view) {
        // Counts views attached to the header or any page, so callers that check it don't add a
        // view twice after it moved to a page.
        return view != null && view.getParent() != null && (view.getParent() == this || view.getParent() == mPage1 || view.getParent() == mPage2 || view.getParent() == mPage3);
    }

    public void setIsAdjustingPages(boolean isAdjustingPages) {
        mIsAdjustingPages = isAdjustingPages;
    }

    @Override
    public void removeView(View view) {
        if (view == null) return;

        // remove any label
        LayoutParams vlp = (LayoutParams) view.getLayoutParams();
        // Label-group views leave the separator or label list, told apart by their text as in
        // addView; their colour entries stay.
        if (vlp != null && vlp.getLayoutGroup() == LayoutParams.LAYOUT_GROUP_LABEL) {
            TextView itemView = (TextView) view;
            String s = itemView.getText().toString();
            if (s.contentEquals(mInterpunctCode)) {
                mInterpunctViews.remove(view);
            } else {
                mLabelItemViews.remove(view);
            }
        }

        // remove any side kpi
        if (vlp != null && vlp.getLayoutGroup() == LayoutParams.LAYOUT_GROUP_STATUS_KPI) {
            // A removed KPI leaves the KPI list.
            mKpiViews.remove(view);
        }
        // After the base removal, a view still on a page is removed from that page and, unless a
        // reassignment is already running, every view is redistributed.
        super.removeView(view);
        ViewParent parent = view.getParent();
        if (parent != null) {
            if (parent == mPage1) {
                mPage1.removeView(view);
            } else if (parent == mPage2) {
                mPage2.removeView(view);
            } else if (parent == mPage3) {
                mPage3.removeView(view);
            }
            if (!mIsAdjustingPages)
                reassignViewsToPages();
        }

    }

    @Override
    protected void addStatusLabelView(View view) {
        // Status labels join the status-label group, which addView styles and tracks.
        addViewToGroup(view, LayoutParams.LAYOUT_GROUP_STATUS_LABEL);
    }

    /**
     * Determines the layout orientation of the status content.
     *
     * @param stackedLayout Toggles between stacked layout (one status above the other) or inline layout
     */
    public void setStatusStackedLayout(boolean stackedLayout) {

        // While a KPI owns the status area the argument is ignored and inline mode is forced.
        if (mKpiInStatusArea) {
            mIsStatusStackLayout = false;
            mIsStatusInlineLayout = true;
        } else {
            mIsStatusStackLayout = stackedLayout;
        }
    }

    public boolean isStatusStackedLayout() {
        return mIsStatusStackLayout;
    }

    /**
     * Sets whether the status is presented inline.
     *
     * @param inlineLayout If true, the status will be displayed on the same line that the status label is displayed
     */
    public void setStatusInlineLayout(boolean inlineLayout) {
        // Unlike the stacked setter this does not check for a KPI.
        mIsStatusInlineLayout = inlineLayout;
    }

    public boolean isStatusInlineLayout() {
        return mIsStatusInlineLayout;
    }

    /**
     * Clears the currently set status.
     */
    @Override
    public void clearStatuses() {
        View status;
        int statuses = 2;

        // Up to two status views are cleared by the shared group helper.
        clearGroupItems(mRemovedStatusViews, mStatusViews, mStatusColors, statuses);

        // Each status label is detached and its text colour reset to the default status colour
        // before the list is emptied.
        for (int k = 0, count = mStatusLabelViews.size(); k < count; k++) {
            status = mStatusLabelViews.get(k);
            removeView(status);
            if (status != null){
                ((TextView)status).setTextColor(getDefaultStatusColor());
            }
        }

        mStatusLabelViews.clear();

    }

    /**
     * Moves one view onto its page with its existing params: title texts, avatar, tags, labels,
     * separators, statuses, status labels and the KPI go to page one, the detail view to page two.
     * Each branch detaches the view first and then writes list members back, because removal can
     * take them out of their list.
     */
    private void assignViewToPageInternal(View view) {
        if (!validPageView(view)) return;

        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        if (view == mBodyTextView || view == mHeadlineTextView || view == mSubheadlineTextView || view == mFootnoteTextView || view == mAvatarStack) {
            // page 1, remove view
            removeView(view);
            mPage1.addView(view, lp);
        } else if (mTagViews.contains(view)) {
            // page 1, remove view
            removeView(view);
            mPage1.addView(view, lp);
            mTagViews.add(view);
        } else if (mLabelItemViews.contains(view)) {
            removeView(view);
            mPage1.addView(view, lp);
            mLabelItemViews.add(view);
        } else if (mInterpunctViews.contains(view)) {
            removeView(view);
            mPage1.addView(view, lp);
            mInterpunctViews.add(view);
        } else if (mStatusViews.contains(view)) {
            // page 1, remove view
            removeView(view);
            mPage1.addView(view, lp);
            mStatusViews.add(view);
        } else if (view == mDetailView) {
            // page 2 remove view
            removeView(view);
            mPage2.addView(view, lp);
        } else if (mStatusLabelViews.contains(view)) {
            // page 1, remove view
            removeView(view);
            // The index is looked up after removal and reused, so the status label keeps its slot.
            int index = mStatusLabelViews.indexOf(view);
            mPage1.addView(view, lp);
            mStatusLabelViews.set(index, view);
        } else if (mKpiViews.contains(view)) {
            // page 1, remove view
            removeView(view);
            mPage1.addView(view, lp);
            // removeView dropped the KPI from its list, so it is added back as the only entry.
            if (mKpiViews.size() == 0) {
                mKpiViews.add((KpiItemView) view);
            } else {
                mKpiViews.set(0, (KpiItemView) view);
            }
        }
    }

    /**
     * The flag blocks removeView from starting a full redistribution while one view moves; the
     * description is re-placed after every move and the adapter then refreshes page count and
     * tabs. Before the pages exist nothing happens.
     */
    private void assignViewToPage(View view) {
        if (!validPageView(view)) return;

        mIsAdjustingPages = true;
        assignViewToPageInternal(view);
        reassignDescriptionViewToPage();
        mIsAdjustingPages = false;
        if (mHeaderPagerAdapter != null)
            mHeaderPagerAdapter.notifyDataSetChangedInternal();
    }

    /**
     * Views without layout params, and any view before the pages exist, are left where they are.
     */
    private boolean validPageView(View view) {
        if (view == null) return false;
        if (mPage1 == null) return false;

        return (LayoutParams) view.getLayoutParams() != null;
    }

    /**
     * Detaches the description and re-adds it to page one whenever pages exist; the page-three or
     * page-two placement applies only if page one is missing.
     */
    private void reassignDescriptionViewToPage() {
        final View view = mDescriptionTextView;

        if (shouldLayout(view)) {
            LayoutParams lp = (LayoutParams) view.getLayoutParams();

            // remove view
            removeView(view);
            if (shouldAllocateDescriptionViewInFirstPage()) {
                // page 1, add Description
                mPage1.addView(view, lp);
            } else {
                // page 3 when a detail view exists, otherwise page 2
                if (isChild(mDetailView) && mPage3 != null) {
                    mPage3.addView(view, lp);
                } else {
                    if (mPage2 != null)
                        mPage2.addView(view, lp);
                }
            }

        }
    }

    /**
     * Moves views added before the pages existed, such as those set during construction, onto the
     * pages, and re-enables orientation tracking switched off on detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reassignViewsToPages();
        if (mOrientationListener != null && mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops orientation updates while detached.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected StaticLayout obtainStaticLayout(CharSequence source, TextPaint paint, int width, int lines, float lineHeight) {
        // Non-positive widths, as before the first measure, fall back to the minimum page width so
        // a layout can still be built.
        if (width <= 0) {
            width = (int) getResources().getDimension(R.dimen.object_header_page_min_width);
        }
        return super.obtainStaticLayout(source, paint, width, lines, lineHeight);
    }

    /**
     * Moves every laid-out view still parented by the header onto its page under the adjusting
     * flag, so removeView doesn't start nested passes; lists are walked over copies because each
     * move rewrites them. Status labels move only when statuses are shown, separators only with
     * label items, and the description last.
     */
    private void reassignViewsToPages() {

        mIsAdjustingPages = true;

        if (shouldLayout(mAvatarStack) && mAvatarStack.getParent() == this) {
            assignViewToPageInternal(mAvatarStack);
        }

        if (shouldLayout(mHeadlineTextView) && mHeadlineTextView.getParent() == this) {
            assignViewToPageInternal(mHeadlineTextView);
        }
        if (shouldLayout(mSubheadlineTextView) && mSubheadlineTextView.getParent() == this) {
            assignViewToPageInternal(mSubheadlineTextView);
        }
        if (shouldLayout(mBodyTextView) && mBodyTextView.getParent() == this) {
            assignViewToPageInternal(mBodyTextView);
        }
        if (shouldLayout(mFootnoteTextView) && mFootnoteTextView.getParent() == this) {
            assignViewToPageInternal(mFootnoteTextView);
        }

        if (shouldLayout(mStatusViews)) {
            for (View view1 : new ArrayList<>(mStatusViews)) {
                assignViewToPageInternal(view1);
            }
            for (View view1 : new ArrayList<>(mStatusLabelViews)) {
                assignViewToPageInternal(view1);
            }
        }

        if (shouldLayout(mTagViews)) {
            for (View view1 : new ArrayList<>(mTagViews)) {
                assignViewToPageInternal(view1);
            }
        }

        if (shouldLayout(mLabelItemViews)) {
            for (View view1 : new ArrayList<>(mLabelItemViews)) {
                assignViewToPageInternal(view1);
            }

            for (View view1 : new ArrayList<>(mInterpunctViews)) {
                assignViewToPageInternal(view1);
            }
        }
        if (mKpiViews.size() > 0 && shouldLayout(mKpiViews.get(0)) && mKpiViews.get(0).getParent() == this) {
            assignViewToPageInternal(mKpiViews.get(0));
        }

        if (shouldLayout(mDetailView) && mDetailView.getParent() == this) {
            assignViewToPageInternal(mDetailView);
        }

        reassignDescriptionViewToPage();
        mIsAdjustingPages = false;
        if (mHeaderPagerAdapter != null)
            mHeaderPagerAdapter.notifyDataSetChangedInternal();

    }

    public boolean shouldAllocateDescriptionViewInFirstPage() {
        // Once pages exist the description always goes to page one.
        return mPage1 != null;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Converts foreign params with the most specific copy constructor available.
        if (p instanceof LayoutParams) {
            return new LayoutParams((LayoutParams) p);
        } else if (p instanceof AbstractEntityCell.GroupLayoutParams) {
            return new ObjectHeader.LayoutParams((AbstractEntityCell.GroupLayoutParams) p);
        } else if (p instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) p);
        } else {
            return new LayoutParams(p);
        }
    }

    @Override
    public ObjectHeader.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ObjectHeader.LayoutParams(getContext(), attrs);
    }

    @Override
    protected ObjectHeader.LayoutParams generateDefaultLayoutParams() {
        // Wraps the base defaults in header params.
        return new ObjectHeader.LayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only header params pass, so addViewToGroup converts anything else.
        return super.checkLayoutParams(p) && (p instanceof ObjectHeader.LayoutParams);
    }

    /**
     * Records the page width plus both paddings as the screen width, applies a changed title width
     * (−1 leaves it) by rebuilding the headline, and rebuilds body, footnote and description at
     * the given text width. E.g. text width 1016 with paddings 32 and 32 records 1080. Body and
     * footnote share one width field.
     */
    protected void checkTextWidthOnPhone(int usedWidth, int textWidth, boolean shouldLayout) {
        mScreenWidth = getPaddingLeft() + textWidth + getPaddingRight();
        if (mTitleWidth != usedWidth && usedWidth != -1) {
            mTitleWidth = usedWidth;
            configureHeadlineLayout();
            if (mHeadlineTextView != null) {
                mHeadlineTextView.requestLayout();
                mHeadlineTextView.invalidate();
            }
        }

        if (shouldLayout(mBodyTextView)) {
            mFootnoteWidth = textWidth;
            configureBodyLayout();
            mBodyTextView.invalidate();
            mBodyTextView.requestLayout();
        }

        if (shouldLayout(mFootnoteTextView)) {
            mFootnoteWidth = textWidth;
            configureFootnoteLayout();
            mFootnoteTextView.invalidate();
            mFootnoteTextView.requestLayout();
        }
        // The description is rebuilt only when the caller reports it as laid out.
        if (shouldLayout) {
            mDescriptionWidth = textWidth;
            configureDescriptionLayout();
            mDescriptionTextView.requestLayout();
        }
    }

    /**
     * Measures all three pages with the header's own specs and sets the pager's minimum height to
     * the tallest, so the header keeps one height whichever page is shown. Height is the pager
     * plus, when page two has content, the tab strip and a medium margin, or a small margin
     * otherwise.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int combinedState = 0;
        final int hPadding = getPaddingStart() + getPaddingEnd();
        final int vPadding = getPaddingTop() + getPaddingBottom();
        int maxChildWidth = 0;
        int childHeight = 0;

        if (shouldLayout(mPager)) {
            int paginatorHeight;
            int sharedHeight = 0;
            View view;
            for (int index = 0; index < 3; index++) {
                if (index == 0) {
                    view = mPage1;
                } else if (index == 1) {
                    view = mPage2;
                } else {
                    view = mPage3;
                }
                if (view != null) {
                    view.measure(widthMeasureSpec, heightMeasureSpec);
                    sharedHeight = Math.max(sharedHeight, view.getMeasuredHeight());
                }
            }

            mPager.setMinimumHeight(sharedHeight);
            // ViewPager2's first child is its internal RecyclerView, which needs the same minimum.
            mPager.getChildAt(0).setMinimumHeight(sharedHeight);

            // The pager wraps its height on top of that minimum.
            measureChildConstrained(mPager, widthMeasureSpec, 0, -1, heightMeasureSpec, 0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, hPadding, vPadding);

            maxChildWidth = mPager.getMeasuredWidth() + getHorizontalMargins(mPager);
            paginatorHeight = mPager.getMeasuredHeight() + getVerticalMargins(mPager);
            combinedState = combineMeasuredStates(combinedState, mPager.getMeasuredState());

            if (shouldLayout(mTabLayout) && mPage2.getChildCount() > 0) {
                // The tab strip is measured exactly one dot size tall.
                int tabHeightSpec = MeasureSpec.makeMeasureSpec(mPaginatorDotSize, MeasureSpec.EXACTLY);
                mTabLayout.measure(widthMeasureSpec, tabHeightSpec);
                paginatorHeight = paginatorHeight + mTabLayout.getMeasuredHeight() + mMediumMargin;
                combinedState = combineMeasuredStates(combinedState, mTabLayout.getMeasuredState());
            } else {
                paginatorHeight += mSmallMargin;
            }
            childHeight = paginatorHeight;
        }

        childHeight += vPadding;

        maxChildWidth += hPadding;

        final int measuredWidth = resolveSizeAndState(Math.max(maxChildWidth, getSuggestedMinimumWidth()), widthMeasureSpec, combinedState & MEASURED_STATE_MASK);
        // Height ignores the parent's spec; width honours it and reports the too-small state.
        final int measuredHeight = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        setMeasuredDimension(measuredWidth, measuredHeight);

    }

    /**
     * The pager spans the padded width from the top padding; the tab strip is centred below it
     * after a medium margin and runs to the bottom. E.g. width 1080, paddings 32, tab strip 120:
     * (1080 − 120 − 64) / 2 + 32 = 480.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (shouldLayout(mPager)) {
            final int w = getWidth();
            final int h = getHeight();
            final int padL = getPaddingLeft();
            final int padR = getPaddingRight();
            final int padT = getPaddingTop();
            final int padH = padL + padR;

            final int start = padL;
            final int end = w - padR;

            final int pagerBottom = padT + mPager.getMeasuredHeight();

            mPager.layout(start, padT, end, pagerBottom);

            if (shouldLayout(mTabLayout) && mPage2 != null && mPage2.getChildCount() > 0) {
                int navigatorStart = (w - mTabLayout.getMeasuredWidth() - padH) / 2 + padL;
                mTabLayout.layout(navigatorStart, pagerBottom + mMediumMargin, navigatorStart + mTabLayout.getMeasuredWidth(), h);
            }
        }
    }

    /**
     * Stacks body then footnote from top and returns the new top. LTR: the right edge is the
     * adjusted width plus the left offset when aligning with the headline; RTL: each view ends at
     * the right edge and is the adjusted width wide.
     */
    private int layoutNotes(int left, int top, int right, int headerLines, boolean isLayoutRtl) {

        // The left offset is added back only when later sections align with the headline.
        int noteMargin = mShouldAdditionalContentAlignWithHeadline ? left : 0;

        if (shouldLayout(mBodyTextView)) {
            if (hasRoomUnderHeadline(headerLines)) {

                int bottom = top + mBodyTextView.getMeasuredHeight();
                if (isLayoutRtl) {
                    mBodyTextView.layout(right - getBodyWidthAdjusted(), top, right, bottom);
                } else {
                    mBodyTextView.layout(left, top, getBodyWidthAdjusted() + noteMargin, bottom);
                }
                top = bottom;
                ++headerLines;
            } else {
                mBodyTextView.layout(0, 0, 0, 0);
            }
        }

        if (shouldLayout(mFootnoteTextView)) {
            if (hasRoomUnderHeadline(headerLines)) {

                int bottom = top + mFootnoteTextView.getMeasuredHeight();
                if (isLayoutRtl) {
                    mFootnoteTextView.layout(right - getFootnoteWidthAdjusted(), top, right, bottom);
                } else {
                    mFootnoteTextView.layout(left, top, noteMargin + getFootnoteWidthAdjusted(), bottom);
                }
                top = bottom;
            } else {
                mFootnoteTextView.layout(0, 0, 0, 0);
            }
        }

        return top;
    }

    /**
     * Returns the headline's bottom including its bottom margin, and its line count; without a
     * headline the top comes back unchanged with 0 lines.
     */
    private int[] layoutHeadline(int startPadding, int top, int endPadding, boolean isLayoutRtl) {
        // Returns the headline bottom and the number of headline lines
        int[] value = {top, 0};
        if (shouldLayout(mHeadlineTextView)) {
            LayoutParams vlp = (LayoutParams) mHeadlineTextView.getLayoutParams();

            int headlineBottom = top + mHeadlineTextView.getMeasuredHeight();
            if (isLayoutRtl) {
                mHeadlineTextView.layout(endPadding - mHeadlineTextView.getMeasuredWidth(), top,
                        endPadding, headlineBottom);
            } else {
                mHeadlineTextView.layout(startPadding, top, startPadding + mHeadlineTextView.getMeasuredWidth(),
                        headlineBottom);
            }
            value[0] = headlineBottom + vlp.bottomMargin;

            value[1] = getHeadlineLayoutLines();
        }
        return value;
    }

    /**
     * Returns the subheadline's bottom with margin and one line, or the top and 0 when there is
     * none.
     */
    private int[] layoutSubHeadlines(int left, int top, int right) {
        int[] value = {top, 0};

        if (shouldLayout(mSubheadlineTextView)) {
            boolean hasRoomUnderHeadline = hasRoomUnderHeadline(0);
            if (hasRoomUnderHeadline) {
                LayoutParams vlp = (LayoutParams) mSubheadlineTextView.getLayoutParams();

                int bottom = top + mSubheadlineTextView.getMeasuredHeight();
                mSubheadlineTextView.layout(left, top, right, bottom);
                value[0] = bottom + vlp.bottomMargin;
                value[1] = 1;
            } else {
                mSubheadlineTextView.layout(0, 0, 0, 0);
            }
        }
        return value;
    }

    /**
     * Places the KPI at the end side (right in LTR, left in RTL) at its measured size and returns
     * its bottom; a missing or GONE KPI returns the top unchanged. Callers must ensure the KPI
     * list isn't empty.
     */
    protected int layoutKpiStatus(boolean isLayoutRtl, int height, int start, int end, int top) {
        View status = mKpiViews.get(0);

        if (status == null || status.getVisibility() == View.GONE) {
            return top;
        }

        if (isLayoutRtl) {
            end = start + status.getMeasuredWidth();
        } else {
            start = end - status.getMeasuredWidth();
        }

        int bottom = top + status.getMeasuredHeight();
        status.layout(start, top, end, bottom);

        return bottom;
    }

    /**
     * Flows tags along a line (right to left in RTL), breaking before a tag when the remaining
     * budget minus half a small margin goes negative; the budget starts at the below-title width
     * and the first tag never breaks. E.g. budget 300, tags 120, margin 8: 300 − 124 leaves 172,
     * 172 − 124 leaves 44, 44 − 124 < 0 breaks and resets to 172.
     */
    private int layoutTags(boolean isLayoutRtl, int left, int top, int right) {
        if (shouldLayout(mTagViews)) {
            int metrics = getFullTextWidthBelowTitleArea();
            int ll = left;
            int tr = right;
            int tagsLeft = metrics;
            int t = top;

            for (int k = 0; k < mTagViews.size(); k++) {
                View currentTag = mTagViews.get(k);

                LayoutParams vlp = (LayoutParams) currentTag.getLayoutParams();

                int tagWidth = currentTag.getMeasuredWidth() + getHorizontalMargins(currentTag);
                int b1;
                // calculate line break
                if (tagsLeft - (mSmallMargin / 2 + tagWidth) < 0 && k > 0) {
                    // The new line starts one tag height plus a tiny margin lower.
                    t = t + currentTag.getMeasuredHeight() + mTinyMargin;
                    b1 = t + currentTag.getMeasuredHeight();
                    tagsLeft = metrics - (mSmallMargin + tagWidth);

                    if (isLayoutRtl) {
                        currentTag.layout(right - tagWidth, t, right, b1);
                        tr = right - (tagWidth + mSmallMargin);
                    } else {
                        currentTag.layout(left, t, left + tagWidth, b1);
                        ll = left + (tagWidth + mSmallMargin);
                    }
                } else {
                    b1 = t + currentTag.getMeasuredHeight();
                    tagsLeft -= mSmallMargin + tagWidth;

                    if (isLayoutRtl) {
                        currentTag.layout(tr - tagWidth, t, tr, b1);
                        tr -= tagWidth + mSmallMargin;
                    } else {
                        currentTag.layout(ll, t, ll + tagWidth, b1);
                        ll += tagWidth + mSmallMargin;
                    }
                }

                // The running bottom follows the last placed tag.
                top = b1 + vlp.bottomMargin;
            }
        }

        return top;
    }

    /**
     * Layout statuses on one line
     *
     * @param isLayoutRtl    is layout direction rtl
     * @param height         height of the view
     * @param stackGrowsDown the order of the statuses
     * @param start          the starting left x position of the view
     * @param end            the ending right x position of the view
     * @param top            the y position of the view
     * @param maxStatuses    the max amount of statuses to be placed
     * @param primaryViews   the status views
     * @param secondaryViews the status label views
     * @return the bottom position of the last laid out status view
     */
    protected int layoutStatusInline(boolean isLayoutRtl, int height, boolean stackGrowsDown, int start, int end, int top,
                                     int maxStatuses, int textStatusTweetOffset, List<View> primaryViews, List<View> secondaryViews) {

        // Walks at most maxStatuses views. Text statuses are one line tall and advance by a large
        // margin; icon statuses are paired with the label at the same index, placed on the side
        // the icon placement asks for, and advance past both plus a medium margin. Returns top
        // plus the last placed status's height.
        int count = Math.min(maxStatuses, primaryViews.size());
        int padding = (int) getResources().getDimension(R.dimen.object_cell_status_vertical_padding);
        int bottom = top;
        for (int k = 0; k < count; k++) {
            View primaryView = primaryViews.get(k);
            if (primaryView == null || primaryView.getVisibility() == View.GONE) {
                continue;
            }

            boolean isTextView = primaryView instanceof TextView;
            // Text statuses are cut to one line height; other views keep their measured height.
            int defaultHeightLimit = isTextView ? ((TextView) primaryView).getLineHeight() : primaryView.getMeasuredHeight();

            bottom = top + defaultHeightLimit;

            // The running edge gives this status its measured width from the start side, or from
            // the end side in RTL.
            if (isLayoutRtl) {
                start = end - primaryView.getMeasuredWidth();
            } else {
                end = start + primaryView.getMeasuredWidth();
            }

            if (isTextView) {
                primaryView.layout(start, top, end, bottom);
                if (isLayoutRtl) {
                    end = start - mLargeMargin;
                } else {
                    start = end + mLargeMargin;
                }
                continue;
            }

            View labelView;
            if (k < secondaryViews.size()) {
                labelView = secondaryViews.get(k);
            } else {
                labelView = null;
            }

            // Gap between an icon and its label.
            int defaultMarginLimit = (int) getResources().getDimension(R.dimen.object_cell_status_label_padding);
            if (labelView == null) {
                primaryView.layout(start, top, end, bottom);
                if (isLayoutRtl) {
                    end = start - mLargeMargin;
                } else {
                    start = end + mLargeMargin;
                }
                continue;
            }

            int labelWidth = labelView.getMeasuredWidth();
            int labelBottom = top + ((TextView) labelView).getLineHeight();
            // The icon placement is looked up by the view's index in the full status list, so it
            // stays right when a list without the first status is passed in.
            boolean isIconAtStart = mStatusIconsPlacements.get(mStatusViews.indexOf(primaryView));
            // E.g. LTR, icon at start, start 0, icon 16, gap 4, label 60, medium 16: icon 0–16,
            // label 20–80, next start 96.
            if (isLayoutRtl) {
                if (isIconAtStart) {
                    primaryView.layout(start, top, end, bottom);
                    int labelEnd = start - defaultMarginLimit;
                    labelView.layout(labelEnd - labelWidth, top, labelEnd, labelBottom);
                    end = start - labelWidth - defaultMarginLimit - mMediumMargin;
                } else {
                    int iconEnd = end - labelWidth - defaultMarginLimit;
                    primaryView.layout(iconEnd - primaryView.getMeasuredWidth(), top, iconEnd, bottom);
                    labelView.layout(end - labelWidth, top, end, labelBottom);
                    end = iconEnd - primaryView.getMeasuredWidth() - mMediumMargin;
                }
            } else {
                if (isIconAtStart) {
                    primaryView.layout(start, top, end, bottom);
                    int labelStart = end + defaultMarginLimit;
                    labelView.layout(labelStart, top, labelStart + labelWidth, labelBottom);
                    start = labelStart + labelWidth + mMediumMargin;
                } else {
                    int iconStart = start + labelWidth + defaultMarginLimit;
                    primaryView.layout(iconStart, top, iconStart + primaryView.getMeasuredWidth(), bottom);
                    labelView.layout(start, top, start + labelWidth, labelBottom);
                    start = iconStart + primaryView.getMeasuredWidth() + mMediumMargin;
                }
            }
        }

        return bottom;
    }

    /**
     * Replays the label matrix: a false cell at the current row and column starts a new row, and
     * once rows exceed the allowed count placement stops, leaving remaining labels where they
     * were. The first label of a new row gets no separator (its separator collapses to an empty
     * rect); later labels get the separator before them. Returns the bottom of the last placed
     * label plus its margin.
     */
    private int layoutLabelItems(boolean isLayoutRtl, int left, int top, int right) {
        if (shouldLayout(mLabelItemViews)) {
            // may reset mNextViewNeedsToFill
            getFullTextWidthBelowTitleArea();
            int ll = left;
            int tr = right;
            int result = top;
            int rowOffset = 0;
            int tagWidth;
            int tagHeight;
            View currentTag;
            LayoutParams vlp;
            int row = 0;
            int column = 0;
            boolean fulfill = false;

            for (int i = 0; i < mLabelItemViews.size(); i++) {
                currentTag = mLabelItemViews.get(i);
                vlp = (LayoutParams) currentTag.getLayoutParams();

                tagHeight = currentTag.getMeasuredHeight();
                tagWidth = currentTag.getMeasuredWidth();

                if (!mLabelItemLayoutMatrix[row][column]) {
                    // calculate line break
                    row++;
                    fulfill = true;
                    if (row > mLabelItemsLines - 1) {
                        return result;
                    }

                    // Each new row starts one item height lower.
                    rowOffset += tagHeight;
                    ll = left;
                    column = 0;
                }

                int t = top + rowOffset;
                int b = t + tagHeight;

                if (isLayoutRtl) {
                    if (fulfill) {
                        int l = right - tagWidth;
                        currentTag.layout(l, t, right, b);
                        tr = l - mSmallMargin;
                        if (mInterpunctViews.size() > i)
                            mInterpunctViews.get(i).layout(0, 0, 0, 0);
                        fulfill = false;
                    } else {

                        if (column > 0 && mInterpunctViews.size() > i) {
                            View interpunctTextView = mInterpunctViews.get(i);
                            // In RTL the separator, widened by twice its margins, ends at the
                            // running right edge.
                            interpunctTextView.layout(tr - interpunctTextView.getMeasuredWidth() - getHorizontalMargins(interpunctTextView) * 2, t, tr, b);

                            tr = tr - interpunctTextView.getMeasuredWidth() - getHorizontalMargins(interpunctTextView) - mSmallMargin;
                        }
                        // set item layout
                        int l = tr - tagWidth;
                        currentTag.layout(l, t, tr, b);
                        tr = tr - tagWidth - getHorizontalMargins(currentTag) - mSmallMargin;
                    }
                } else {
                    if (fulfill) {
                        int r = tagWidth + left;
                        currentTag.layout(left, t, r, b);
                        ll = r + mSmallMargin;
                        if (mInterpunctViews.size() > i)
                            mInterpunctViews.get(i).layout(0, 0, 0, 0);
                        fulfill = false;
                    } else {

                        if (column > 0 && mInterpunctViews.size() > i) {
                            View interpunctTextView = mInterpunctViews.get(i);
                            // The separator takes its width plus twice its margins, and the next
                            // label starts after it and a small margin.
                            interpunctTextView.layout(ll, t, ll + interpunctTextView.getMeasuredWidth() + getHorizontalMargins(interpunctTextView) * 2, b);

                            ll = ll + interpunctTextView.getMeasuredWidth() + getHorizontalMargins(interpunctTextView) + mSmallMargin;
                        }

                        currentTag.layout(ll, t, ll + tagWidth, b);
                        ll = ll + tagWidth + getHorizontalMargins(currentTag) + mSmallMargin;
                    }
                }
                result = b + vlp.bottomMargin;
                column++;

            }
            return result;
        } else {
            return top;
        }
    }

    /**
     * Base alignment is used only for zero or one status, except a single image status without a
     * label; two statuses, or a lone unlabeled image, keep the given top.
     */
    @Override
    protected int adjustStatusTop(int top, int baseLine, View view) {
        if (mStatusViews.size() <= 1 && (!(view instanceof ImageView) || mStatusViews.size() != 1
                || (!mStatusLabelViews.isEmpty() && mStatusLabelViews.get(0) != null))) {
            return super.adjustStatusTop(top, baseLine, view);
        }
        return top;
    }


    @VisibleForTesting
    public void setIsTest(boolean bool) {
        mIsTest = bool;
    }

    /**
     * Dispatches orientation change for testing.
     *
     * @param newConfig new Configuration
     */
    @Override
    public void dispatchConfigurationChanged(Configuration newConfig) {
        // The orientation listener is only notified while in test mode with a listener attached;
        // the change is always passed to the children.
        if (mIsTest && mOrientationListener != null) {
            mOrientationListener.changeOrientation(newConfig.orientation);
        }
        super.dispatchConfigurationChanged(newConfig);
    }

    /**
     * Method that clears KpiStatusView.
     */
    public void clearKpiStatusView() {
        // Unlike setKpiStatusView(null), this leaves the KPI-owns-status-area flag as it is.
        if (mKpiViews.size() > 0) {
            removeView(mKpiViews.get(0));
        }
    }

    /**
     * Method that sets Metric, Right Unit, LeftMetric, Left Unit and Label
     *
     * @param metric     Metric
     * @param rightUnit  Right Unit
     * @param leftMetric LeftMetric
     * @param leftUnit   Left Unit
     * @param label      Label
     */
    public void setKpiStatusView(CharSequence metric, CharSequence rightUnit,
                                 CharSequence leftMetric, CharSequence leftUnit, CharSequence label) {
        // Builds a fresh KPI view with only the non-empty parts; when every part is null or empty
        // the KPI is cleared instead of adding an empty view.
        KpiItemView kpiItemView = new KpiItemView(getContext());
        boolean isNothingToRender = true;

        if (metric != null && metric.length() > 0) {
            kpiItemView.setMetric(metric);
            isNothingToRender = false;
        }
        if (leftMetric != null && leftMetric.length() > 0) {
            kpiItemView.setLeftMetric(leftMetric);
            isNothingToRender = false;
        }
        if (leftUnit != null && leftUnit.length() > 0) {
            kpiItemView.setLeftUnit(leftUnit);
            isNothingToRender = false;
        }
        if (rightUnit != null && rightUnit.length() > 0) {
            kpiItemView.setRightUnit(rightUnit);
            isNothingToRender = false;
        }
        if (label != null && label.length() > 0) {
            kpiItemView.setLabel(label);
            isNothingToRender = false;
        }

        setKpiStatusView(isNothingToRender ? null : kpiItemView);
    }

    /**
     * Method that sets KpiStatusView.
     *
     * @param kpiStatusView KpiStatusView
     */
    public void setKpiStatusView(KpiItemView kpiStatusView) {
        // The flag is set first, so setStatusStackedLayout forces inline mode whatever its
        // argument; null clears the flag and removes the current KPI.
        mKpiInStatusArea = kpiStatusView != null;
        if (kpiStatusView == null) {
            if (mKpiViews.size() > 0) {
                removeView(mKpiViews.get(0));
            }
        } else {
            if (isStatusStackedLayout()) {
                setStatusStackedLayout(false);
                setStatusInlineLayout(true);
            }
            if (!isChild(kpiStatusView)) {
                addViewToGroup(kpiStatusView, ObjectHeader.LayoutParams.LAYOUT_GROUP_STATUS_KPI);
            }
        }
    }

    /**
     * Method that gets KpiStatusView.
     *
     * @return KpiStatusView
     */
    public KpiItemView getKpiStatusView() {
        if (mKpiViews.size() > 0) {
            return mKpiViews.get(0);
        }
        return null;
    }

    /**
     * Sets whether to use dynamic text size that will be based on the status width.
     *
     * @param useDynamicTextSize true, if dynamic text size should be used
     */
    public void setKpiUseDynamicTextSize(boolean useDynamicTextSize) {
        // Read by KpiStatusMeasurement, which then gives the KPI twice the width limit.
        mKpiUseDynamicTextSize = useDynamicTextSize;
    }

    protected View getTagView(int index) {
        // Out-of-range indexes return null instead of throwing.
        if (mTagViews.isEmpty() || mTagViews.size() <= index || index < 0)
            return null;

        return mTagViews.get(index);
    }

    protected List<View> getTagViews() {
        // Returns a copy, so callers can't change the header's list.
        return new ArrayList<>(mTagViews);
    }

    protected View getLabelItemView(int index) {
        if (mLabelItemViews.isEmpty() || mLabelItemViews.size() <= index || index < 0)
            return null;

        return mLabelItemViews.get(index);
    }

    protected List<View> getLabelItemViews() {
        return new ArrayList<>(mLabelItemViews);
    }

    protected View getBodyView() {
        return mBodyTextView;
    }

    protected ViewPager2 getViewPager() {
        return mPager;
    }

    protected TabLayout getTabLayout() {
        return mTabLayout;
    }

    protected HeaderPage getHeaderPage1() {
        return mPage1;
    }

    protected HeaderPage getHeaderPage2() {
        return mPage2;
    }

    protected HeaderPage getHeaderPage3() {
        return mPage3;
    }

    public TextPaint getBodyPaint() {
        return mBodyPaint;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        // When the tab strip is laid out and page one is selected, the header's node reads a
        // description built around the headline; page one's own description is rebuilt on every
        // call.
        super.onInitializeAccessibilityNodeInfo(info);

        if (shouldLayout(mTabLayout) && mTabLayout.getSelectedTabPosition() == 0) {
            info.setContentDescription(getResources().getString(
                    R.string.object_header_content_description, mHeadline));
        }

        resetPage1ContentDescription();

    }

    @Override
    public boolean onRequestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        // With page one selected, header and pager stay important for accessibility; other pages
        // mark both as not important. The base answer is ignored and true returned, so the event
        // is always sent on.
        super.onRequestSendAccessibilityEvent(child, event);

        if (shouldLayout(mTabLayout) && mTabLayout.getSelectedTabPosition() == 0) {
            mPager.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            mPager.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        return true;
    }

    /**
     * Sums per-character widths and rounds up, without wrapping: widths 10.2 and 10.3 give
     * ceil(20.5) = 21. Null text returns −1, which configureSubheadlineLayout treats as no
     * measurement.
     */
    private int getCharacterMeasurement(CharSequence text, TextPaint textPaint) {
        if (text == null) return -1;
        int length = text.length();
        float[] widths = new float[length];
        textPaint.getTextWidths(text.toString(), widths);
        float sum = 0f;
        for (int k = 0; k < length; k++) {
            sum += widths[k];
        }
        return (int) Math.ceil(sum);
    }

    /**
     * Joins page one's visible content in reading order, each part followed by a space: avatar
     * description, headline, KPI parts (left metric, left unit, metric, right unit, reversed in
     * RTL) and label, or stacked statuses, then subheadline, tags, inline statuses, label items,
     * body, footnote and description.
     */
    private void resetPage1ContentDescription() {
        final boolean isLayoutRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        StringBuilder sb = new StringBuilder();

        if (shouldLayout(mAvatarStack)) {
            sb.append(mAvatarStack.getContentDescription())
                    .append(" ");
        }

        sb.append(mHeadline).append(" ");

        if (!mKpiViews.isEmpty() && shouldLayout(mKpiViews.get(0))) {
            if (!isLayoutRtl) {
                // Left Metric
                if (mKpiViews.get(0).getLeftMetric() != null) {
                    sb.append(mKpiViews.get(0).getLeftMetric()).append(" ");
                }
                // Left Unit
                if (mKpiViews.get(0).getLeftUnit() != null) {
                    sb.append(mKpiViews.get(0).getLeftUnit()).append(" ");
                }
                // Metric
                if (mKpiViews.get(0).getMetric() != null) {
                    sb.append(mKpiViews.get(0).getMetric()).append(" ");
                }
                // Right Unit
                if (mKpiViews.get(0).getRightUnit() != null) {
                    sb.append(mKpiViews.get(0).getRightUnit()).append(" ");
                }
            } else {
                // Right Unit
                if (mKpiViews.get(0).getRightUnit() != null) {
                    sb.append(mKpiViews.get(0).getRightUnit()).append(" ");
                }
                // Metric
                if (mKpiViews.get(0).getMetric() != null) {
                    sb.append(mKpiViews.get(0).getMetric()).append(" ");
                }
                // Left Unit
                if (mKpiViews.get(0).getLeftUnit() != null) {
                    sb.append(mKpiViews.get(0).getLeftUnit()).append(" ");
                }
                // Left Metric
                if (mKpiViews.get(0).getLeftMetric() != null) {
                    sb.append(mKpiViews.get(0).getLeftMetric()).append(" ");
                }
            }
            // Label
            if (mKpiViews.get(0).getLabel() != null) {
                sb.append(mKpiViews.get(0).getLabel()).append(" ");
            }
        } else if (shouldLayout(mStatusViews) && mIsStatusStackLayout) {
            // A status label wins over the status's own text; an icon status without a label adds
            // only a space.
            if (!mStatusLabelViews.isEmpty()) {
                sb.append(((TextView) mStatusLabelViews.get(0)).getText());
            } else if (mStatusViews.get(0) instanceof TextView) {
                sb.append(((TextView) mStatusViews.get(0)).getText());
            }
            sb.append(" ");
            // The second stacked status is read here only in stacked-only mode; in mixed mode it
            // is read with the inline statuses.
            if (!mIsStatusInlineLayout) {
                if (mStatusViews.size() > 1) {
                    if (mStatusLabelViews.size() > 1) {
                        sb.append(((TextView) mStatusLabelViews.get(1)).getText());
                    } else if (mStatusViews.get(1) instanceof TextView) {
                        sb.append(((TextView) mStatusViews.get(1)).getText());
                    }
                    sb.append(" ");
                }
            }
        }

        if (shouldLayout(mSubheadlineTextView)) {
            sb.append(mSubheadline).append(" ");
        }

        if (shouldLayout(mTagViews)) {
            for (View view : mTagViews) {
                sb.append(((Tag) view).getText()).append(" ");
            }
        }
        // Inline statuses: the first is read only when nothing is stacked, the second whenever it
        // exists.
        if (mIsStatusInlineLayout && shouldLayout(mStatusViews)) {
            if (!mIsStatusStackLayout) {
                if (!mStatusLabelViews.isEmpty()) {
                    sb.append(((TextView) mStatusLabelViews.get(0)).getText());
                } else if (mStatusViews.get(0) instanceof TextView) {
                    sb.append(((TextView) mStatusViews.get(0)).getText());
                }
                sb.append(" ");
            }

            if (mStatusViews.size() > 1) {
                if (mStatusLabelViews.size() > 1) {
                    sb.append(((TextView) mStatusLabelViews.get(1)).getText());
                } else if (mStatusViews.get(1) instanceof TextView) {
                    sb.append(((TextView) mStatusViews.get(1)).getText());
                }
                sb.append(" ");
            }
        }

        if (shouldLayout(mLabelItemViews)) {
            for (View view : mLabelItemViews) {
                if (view instanceof TextView) {
                    sb.append(((TextView) view).getText()).append(" ");
                }
            }
        }

        if (shouldLayout(mBodyTextView)) {
            sb.append(mBody).append(" ");
        }

        if (shouldLayout(mFootnoteTextView)) {
            sb.append(getFootnote()).append(" ");
        }

        if (shouldLayout(mDescriptionTextView)) {
            sb.append(mDescription).append(" ");
        }
        mPage1.setContentDescription(sb.toString());
    }

    @Override
    protected boolean isReusingGroupItems() {
        return false;
    }

    /**
     * Measures statuses that are shown on one line below the title area.
     */
    private class InlineStatusMeasurement extends ObjectCell.StatusMeasurement {

        /**
         * Running height from the page measure; invoke adds the status line height to it.
         */
        private int mHeightUsed;
        private List<View> mPrimaryList;
        private List<View> mSecondaryList;

        public InlineStatusMeasurement(int heightUsed, int widthMeasureSpec, int heightMeasureSpec, int widthUsed,
                                       int childState, int statusLimit, int hPadding, int vPadding, int columnPadding,
                                       List<View> primaryList, List<View> secondaryList) {
            super(widthMeasureSpec, heightMeasureSpec, widthUsed, childState, statusLimit, hPadding, vPadding, columnPadding);
            this.mHeightUsed = heightUsed;
            this.mPrimaryList = primaryList;
            this.mSecondaryList = secondaryList;
        }

        public int getHeightUsed() {
            return mHeightUsed;
        }

        /**
         * Measures up to two statuses against the below-title width: icons at the small icon size,
         * text dynamically or cut to one line, and each paired label in what is left after the
         * status and label padding. Total width adds status width, large margin and, for icon
         * statuses, the label; height used grows by the tallest icon or text line plus padding.
         */
        @Override
        public InlineStatusMeasurement invoke() {
            int count = Math.min(mPrimaryList.size(), 2);
            int availableWidth = ObjectHeader.this.getFullTextWidthBelowTitleArea();
            mStatusHeight = 0;
            int padding = (int) ObjectHeader.this.getResources().getDimension(R.dimen.object_cell_status_vertical_padding);
            int remainingWidth = availableWidth;
            int totalWidth = 0;
            for (int k = 0; k < count; k++) {
                View view = mPrimaryList.get(k);
                if (ObjectHeader.this.shouldLayout(view)) {
                    boolean isImage = view instanceof ImageView;
                    if (isImage) {
                        ObjectHeader.this.measureChildFixed(view, mSmallIconSize, mSmallIconSize);
                        mStatusHeight = Math.max(mStatusHeight, view.getMeasuredHeight());
                    } else {
                        if (ObjectHeader.this.isDynamicStatusWidth()) {
                            ObjectCell.measureDynamicStatus(view, mWidthMeasureSpec, mWidthUsed, remainingWidth, mHeightMeasureSpec,
                                    0, ViewGroup.LayoutParams.WRAP_CONTENT, mHPadding, mVPadding);
                        } else {
                            AbstractEntityCell.measureChildConstrained(view, mWidthMeasureSpec, mWidthUsed, ViewGroup.LayoutParams.WRAP_CONTENT,
                                    mHeightMeasureSpec, 0, ((TextView) view).getLineHeight(), mHPadding, mVPadding);
                        }
                        mStatusHeight = Math.max(mStatusHeight, ((TextView) view).getLineHeight() + padding);
                    }

                    View labelView;
                    if (k < mSecondaryList.size()) {
                        labelView = mSecondaryList.get(k);
                    } else {
                        labelView = null;
                    }
                    int labelPadding = (int) ObjectHeader.this.getResources()
                            .getDimension(R.dimen.object_cell_status_label_padding);
                    if (labelView != null) {
                        int labelWidth = remainingWidth - view.getMeasuredWidth() - labelPadding;
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                        // A label is measured only while positive width remains; otherwise its
                        // last measurement stands.
                        if (labelWidth > 0) {
                            labelView.measure(View.MeasureSpec.makeMeasureSpec(labelWidth, View.MeasureSpec.AT_MOST),
                                    ViewGroup.getChildMeasureSpec(mHeightMeasureSpec,
                                            lp.topMargin + lp.bottomMargin, lp.height));
                        }
                    }
                    int labelSpace = labelView != null && isImage ? labelView.getMeasuredWidth() + labelPadding : 0;
                    totalWidth = totalWidth + view.getMeasuredWidth() + mLargeMargin
                            + ObjectHeader.this.getHorizontalMargins(view) + labelSpace;
                    remainingWidth -= totalWidth;
                    mChildState = View.combineMeasuredStates(mChildState, view.getMeasuredState());
                }
            }
            // Final width is capped at the available width, or taken from the fixed status width
            // when dynamic sizing is off and one is set; it and the column padding are added to
            // the width used.
            if (totalWidth > 0) {
                mFinalWidth = Math.min(totalWidth, availableWidth);
                if (getStatusWidth() > 0 && !ObjectHeader.this.isDynamicStatusWidth()) {
                    mFinalWidth = getStatusWidth();
                }
                mWidthUsed += mFinalWidth;
                mWidthUsed += mColumnPadding;
            }
            mHeightUsed += mStatusHeight;
            return this;
        }
    }

    /**
     * Measures the tags, wrapping them onto new lines when they do not fit.
     */
    protected class TagMeasurement {
        private int mHeightUsed;
        private int mChildState;

        public TagMeasurement(int heightUsed, int childState) {
            this.mHeightUsed = heightUsed;
            this.mChildState = childState;
        }

        public int getHeightUsed() {
            return mHeightUsed;
        }

        public int getChildState() {
            return mChildState;
        }

        /**
         * Simulates the tag flow: each tag is measured into the remaining width, and when that
         * leaves zero or less (never for the first tag) it is measured again at full width on a
         * new line. E.g. width 300, margin 8: a first tag 180 wide leaves 112; if the second
         * measures 112 wide there, 112 − 120 = −8 moves it down. Height used grows by each
         * finished line plus a tiny margin, and the last line.
         */
        public ObjectHeader.TagMeasurement invoke() {
            int availableWidth = getFullTextWidthBelowTitleArea();
            int remainingWidth = availableWidth;
            int previousLinesHeight = 0;
            int lineHeight = 0;
            for (int k = 0; k < mTagViews.size(); k++) {
                View view = mTagViews.get(k);
                if (shouldLayout(view)) {
                    measureTextWrapped(view, remainingWidth, mTagLineHeight);
                    remainingWidth -= view.getMeasuredWidth() + getHorizontalMargins(view) + mSmallMargin;
                    if (remainingWidth <= 0 && k != 0) {
                        // move the tag to a new line
                        previousLinesHeight += lineHeight + mTinyMargin;
                        measureTextWrapped(view, availableWidth, mTagLineHeight);
                        remainingWidth = availableWidth - (view.getMeasuredWidth() + getHorizontalMargins(view) + mSmallMargin);
                        lineHeight = Math.max(view.getMeasuredHeight() + getVerticalMargins(view), mTagLineHeight);
                    } else {
                        lineHeight = Math.max(view.getMeasuredHeight() + getVerticalMargins(view), lineHeight);
                    }
                    mChildState = View.combineMeasuredStates(mChildState, view.getMeasuredState());
                }
            }
            mHeightUsed += previousLinesHeight + lineHeight;
            return this;
        }
    }

    /**
     * Measures the label items and records which row and column each of them occupies.
     */
    private class LabelItemMeasurement {
        private boolean[][] mLayoutMatrix;
        private int mHeightUsed;
        private int mChildState;

        public LabelItemMeasurement(int heightUsed, int childState) {
            this.mHeightUsed = heightUsed;
            this.mChildState = childState;
        }

        public int getHeightUsed() {
            return mHeightUsed;
        }

        public int getChildState() {
            return mChildState;
        }

        public boolean[][] getLayoutMatrix() {
            return mLayoutMatrix;
        }

        /**
         * Assigns each visible label to a cell of a lines × labels matrix. Rows before the last
         * wrap a label that doesn't fit after the first column, exactly four labels split two and
         * two, and the last row squeezes items into the remaining width instead of wrapping. Each
         * separator after a placed label also takes width. Height used grows by every finished row
         * and the current one.
         */
        public LabelItemMeasurement invoke() {
            int availableWidth = getFullTextWidthBelowTitleArea();
            int lines = mLabelItemsLines;
            boolean[][] matrix = new boolean[lines][mLabelItemViews.size()];
            int remainingWidth = availableWidth;
            int previousRowsHeight = 0;
            int rowHeight = 0;
            int row = 0;
            int column = 0;
            for (int k = 0; k < mLabelItemViews.size(); k++) {
                View view = mLabelItemViews.get(k);
                if (shouldLayout(view)) {
                    int lastRow = lines - 1;
                    if (row == lastRow) {
                        measureTextWrapped(view, remainingWidth - getHorizontalMargins(view) - mSmallMargin, mTagLineHeight);
                    } else {
                        measureTextWrapped(view, availableWidth, mTagLineHeight);
                    }
                    // start a new row when the item does not fit; four items are split into two rows of two
                    if (row != lastRow && (remainingWidth - view.getMeasuredWidth() - getHorizontalMargins(view) - mSmallMargin < 0 && column > 0
                            || row == 0 && k == 2 && mLabelItemViews.size() == 4)) {
                        // E.g. width 300, margin 8, labels 150 wide with no view margins: the
                        // first leaves 142 before its separator; the second, needing 158, opens
                        // row 1 with 300 − 158 = 142 left.
                        row++;
                        remainingWidth = availableWidth - view.getMeasuredWidth() - getHorizontalMargins(view) - mSmallMargin;
                        previousRowsHeight += rowHeight;
                        rowHeight = Math.max(view.getMeasuredHeight() + getVerticalMargins(view), 0);
                        column = 0;
                    } else {
                        remainingWidth = remainingWidth - view.getMeasuredWidth() - getHorizontalMargins(view) - mSmallMargin;
                        if (mInterpunctViews.size() > 0) {
                            // Separators are indexed like labels, so once any exist there must be
                            // one for every label index.
                            View interpunctView = mInterpunctViews.get(k);
                            measureTextWrapped(interpunctView, remainingWidth - getHorizontalMargins(view) - mSmallMargin, mTagLineHeight);
                            remainingWidth = remainingWidth - interpunctView.getMeasuredWidth() - getHorizontalMargins(interpunctView) - mSmallMargin;
                        }
                        rowHeight = Math.max(view.getMeasuredHeight() + getVerticalMargins(view), rowHeight);
                    }
                    if (row < lines) {
                        matrix[row][column] = true;
                    }
                    column++;
                    mChildState = View.combineMeasuredStates(mChildState, view.getMeasuredState());
                }
            }
            mLayoutMatrix = matrix;
            mHeightUsed += previousRowsHeight + rowHeight;
            return this;
        }
    }

    /**
     * Measures the KPI view shown in the status area.
     */
    private class KpiStatusMeasurement {
        protected int mFinalWidth;
        protected boolean mIsIconAtStart;
        protected int mStatusHeight;
        /**
         * Height cap for the KPI, passed with the width limit to measureChildFixed.
         */
        protected int maxStatusHeight = (int) getResources().getDimension(R.dimen.object_header_kpi_status_max_height);
        protected int mWidthMeasureSpec;
        protected int mHeightMeasureSpec;
        protected int mWidthUsed;
        protected int mChildState;
        protected int mStatusLimit;
        protected int mHPadding;
        protected int mVPadding;
        protected int mColumnPadding;

        public KpiStatusMeasurement(int widthMeasureSpec, int heightMeasureSpec, int widthUsed, int childState,
                                    int statusLimit, int hPadding, int vPadding, int columnPadding) {
            this.mWidthMeasureSpec = widthMeasureSpec;
            this.mHeightMeasureSpec = heightMeasureSpec;
            this.mWidthUsed = widthUsed;
            this.mChildState = childState;
            this.mStatusLimit = statusLimit;
            this.mHPadding = hPadding;
            this.mVPadding = vPadding;
            this.mColumnPadding = columnPadding;
        }

        public int getWidthUsed() {
            return mWidthUsed;
        }

        public int getStatusWidth() {
            return mFinalWidth;
        }

        public int getStatusHeight() {
            return mStatusHeight;
        }

        public int getChildState() {
            return mChildState;
        }

        /**
         * Without a KPI the width used stays and width and height are 0. Otherwise the limit is
         * the smaller of the current status width and the maximum status size (the maximum alone
         * before a status width exists); a measured KPI adds its width capped at the maximum, the
         * column padding and a small margin to the width used. E.g. no status width, maximum 240,
         * KPI 180: limit 240, final width 180.
         */
        public KpiStatusMeasurement invoke() {
            if (mKpiViews.size() < 1) {
                return this;
            }
            int statusLimit;
            if (mStatusWidth > 0) {
                statusLimit = Math.min(mStatusWidth, mMaxStatusSize);
            } else {
                statusLimit = mMaxStatusSize;
            }
            int kpiWidth = 0;
            mStatusHeight = 0;
            KpiItemView view = mKpiViews.get(0);
            if (shouldLayout(view)) {
                // Dynamic text sizing gets twice the limit as available width.
                view.setAvailableWidthInternal(mKpiUseDynamicTextSize ? statusLimit * 2 : statusLimit);
                view.setUseDynamicTextSizeInternal(mKpiUseDynamicTextSize);
                measureChildFixed(view, statusLimit, maxStatusHeight);
                mStatusHeight += view.getMeasuredHeight();
                kpiWidth = Math.max(view.getMeasuredWidth() + getHorizontalMargins(view), 0);
                mChildState = View.combineMeasuredStates(mChildState, view.getMeasuredState());
            }
            if (kpiWidth > 0) {
                mFinalWidth = Math.min(kpiWidth, mMaxStatusSize);
                mWidthUsed += mFinalWidth;
                mWidthUsed += mColumnPadding + mSmallMargin;
            }
            return this;
        }
    }
}
