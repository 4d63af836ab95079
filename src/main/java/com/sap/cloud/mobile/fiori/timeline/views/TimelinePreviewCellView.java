/*
 * Lays out a preview timeline cell as a vertical stack: month and timestamp labels share a top
 * row, a horizontal chronology bar sits below it with fixed padding, and a headline of up to two
 * lines comes last. initialize reads text appearances and date formats from styled attributes,
 * using "EEE d" and "MMM " when those formats are absent, and loads fixed pixel dimensions.
 * onMeasure reuses the inherited mTitleWidth as a scratch width before each configure call: first
 * each label's own text width, then the cell width minus headline padding for the headline.
 * onLayout stacks the children top-down in the same order, mirroring horizontal positions in RTL.
 */
package com.sap.cloud.mobile.fiori.timeline.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;

public class TimelinePreviewCellView extends TimelineCellView {
    protected float mBarPaddingTop;
    protected float mBarPaddingBottom;

    protected float mHeadlineWidth;

    private int mCachedHeadlineTextAppearance;
    private int mCachedMonthTextAppearance;

    private String mCachedDayDateFormat;
    private String mCachedMonthFormat;

    /**
     * Pixel width supplied through setCellWidth; onMeasure resolves the cell's width from it and
     * derives the headline width from it, and it stays 0 until set.
     */
    protected int mCellWidth;

    public TimelinePreviewCellView(Context context) {
        this(context, null);
    }

    public TimelinePreviewCellView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.timelineCellViewStyle);
    }

    public TimelinePreviewCellView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, R.style.TimelineCellView);
    }

    public TimelinePreviewCellView(Context context, AttributeSet attrs, int defStyle, int defRes) {
        super(context, attrs, defStyle, defRes);
        initialize(attrs, defStyle, defRes);
    }

    /**
     * Init method
     */
    protected void initialize(AttributeSet attrs, int defStyle, int defRes) {
        // The TypedArray is held until every attribute is read and is recycled further down.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TimelineCellView, defStyle, defRes);
        this.mDescriptionLines = 2;
        // getResourceId yields 0 when neither attrs, the default style attribute nor the default
        // style resource defines the appearance, and that 0 is passed on unchanged.
        mCachedHeadlineTextAppearance = a.getResourceId(R.styleable.TimelineCellView_timelinePreviewHeadlineTextAppearance, 0);
        setHeadlineTextAppearance(mCachedHeadlineTextAppearance);

        mCachedMonthTextAppearance = a.getResourceId(R.styleable.TimelineCellView_timelineMonthTextAppearance, 0);
        setTimestampTextAppearance(mCachedMonthTextAppearance);

        // use string from resource, or use default
        mCachedDayDateFormat = a.getString(R.styleable.TimelineCellView_timelineDayDateFormat);
        mCachedDayDateFormat = mCachedDayDateFormat == null ? "EEE d" : mCachedDayDateFormat;

        // use string from resource, or use default
        mCachedMonthFormat = a.getString(R.styleable.TimelineCellView_timelineMonthFormat);
        mCachedMonthFormat = mCachedMonthFormat == null ? "MMM " : mCachedMonthFormat;

        // Both formats are applied only after the defaults are filled in, so neither setter
        // receives null.
        setDayDateFormat(mCachedDayDateFormat);
        setMonthFormat(mCachedMonthFormat);

        // getDimension returns float pixels; these values are truncated to int where measuring and
        // layout use them.
        this.mBarPaddingTop = getResources().getDimension(R.dimen.timeline_bar_padding_top);
        this.mBarPaddingBottom = getResources().getDimension(R.dimen.timeline_bar_padding_bottom);
        this.mTimestampWidth = getResources().getDimension(R.dimen.timeline_preview_timestamp_width);
        this.mHeadlineWidth = getResources().getDimension(R.dimen.timeline_preview_headline_width);
        this.mHeadlineHeight = getResources().getDimension(R.dimen.timeline_preview_headline_height);
        mChronologyBar.setIsPreview(true);
        setCellType(TimelineCellType.PREVIEW);
        a.recycle();
        setForeground(null);
        // The cell itself is the focusable accessibility node, while the month and timestamp views
        // below are excluded so they are not reached as separate items.
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        setFocusable(true);
        mMonthTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mTimestampTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public void recycle() {
        super.recycle();
        // Reapplies the PREVIEW type after super.recycle() so a reused cell remains a preview cell
        // whatever the superclass changed.
        setCellType(TimelineCellType.PREVIEW);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentHeight = 0;

        // mMonth and mTimestamp must hold String values here, because the casts throw for any
        // other CharSequence.
        mTitleWidth = (int) mMonthPaint.measureText((String) mMonth);
        configureMonthLayout();
        mTitleWidth = (int) mTimestampPaint.measureText((String) mTimestamp);
        configureTimestampLayout();
        // For example, with a 200 px cell and 16 px headline padding, the headline width is 184
        // px.
        mTitleWidth = mCellWidth - (int) getResources().getDimension(R.dimen.timeline_preview_headline_padding);
        configureHeadlineLayout();


        // Built from the final mTitleWidth, the headline width, so the month, timestamp and
        // headline views all share the same AT_MOST limit.
        int contentWidthSpec = MeasureSpec.makeMeasureSpec(mTitleWidth, MeasureSpec.AT_MOST);
        int unspecifiedSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        // timestamp
        if (mShouldDisplayTimestamp) {
            mMonthTextView.measure(contentWidthSpec, unspecifiedSpec);
            mTimestampTextView.measure(contentWidthSpec, unspecifiedSpec);

            // Month and timestamp sit on one row, so the row is as tall as the taller of the two.
            contentHeight = Math.max(mMonthTextView.getMeasuredHeight(), mTimestampTextView.getMeasuredHeight());
        }

        // bar
        if (shouldLayout(mChronologyBar)) {
            mChronologyBar.setLineOrientation(TimelineLineView.LineOrientation.HORIZONTAL);
            measureChildConstrained(mChronologyBar, widthMeasureSpec, 0, ViewGroup.LayoutParams.WRAP_CONTENT, heightMeasureSpec, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each padding is truncated on its own, for example a 20 px row with 8.5 and 4.5 px
            // padding and a 2 px bar gives 20 + 8 + 2 + 4 = 34.
            contentHeight += (int) mBarPaddingTop + mChronologyBar.getMeasuredHeight() + (int) mBarPaddingBottom;
        }

        // headline
        if (shouldLayout(mHeadlineTextView)) {
            mHeadlineTextView.measure(contentWidthSpec, unspecifiedSpec);
            contentHeight += mHeadlineTextView.getMeasuredHeight();
        }

        // The width passed in here is the cell width set through setCellWidth, and that value
        // is what gets resolved.
        int w = resolveSizeAndState(Math.max(mCellWidth, getSuggestedMinimumWidth()), widthMeasureSpec,
                                    MeasureSpec.EXACTLY);

        // resolveSizeAndState returns the stacked height raised to the suggested minimum when the
        // parent spec is UNSPECIFIED, caps it under AT_MOST, and uses the spec size under EXACTLY.
        int h = resolveSizeAndState(Math.max(contentHeight, getSuggestedMinimumHeight()), heightMeasureSpec,
                                    MeasureSpec.EXACTLY);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        boolean isRTL = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int targetWidth = getWidth();
        // lineTop is used as a horizontal x cursor: it starts at the right edge in RTL and at 0
        // otherwise.
        int lineTop = isRTL ? targetWidth : 0;
        int contentBottom = 0;

        // timestamp
        if (mShouldDisplayTimestamp) {
            int monthTextViewHeight = 0;
            // In the three TODAY states the month view is not laid out and its height stays 0, so
            // the timestamp alone sets the row height.
            if (!(mTimeState == TimelineTimeState.TODAY_EVENT || mTimeState == TimelineTimeState.TODAY_NO_EVENT
                    || mTimeState == TimelineTimeState.TODAY_EVENT_EARLY)) {
                monthTextViewHeight = mMonthTextView.getMeasuredHeight();
                // A DUPLICATE timestamp row is laid out only when mShouldDisplayDuplicateTimestamp
                // is set.
                if (!(getTimestampType() == TimelineCellTimestampType.DUPLICATE) || mShouldDisplayDuplicateTimestamp) {
                    if (isRTL) {
                        lineTop -= mTimestampTextView.getMeasuredWidth();
                        // With width 300, timestamp 60 and month 40, lineTop becomes 240, so the
                        // month spans 200 to 240 just left of the timestamp.
                        mMonthTextView.layout(lineTop - mMonthTextView.getMeasuredWidth(), 0, lineTop, monthTextViewHeight);
                    } else {
                        // In LTR the month spans 0 to its width, and lineTop moves to its right
                        // edge so the timestamp follows it directly.
                        lineTop = mMonthTextView.getMeasuredWidth();
                        mMonthTextView.layout(0, 0, lineTop, monthTextViewHeight);
                    }
                }
            }
            int timestampTextHeight = mTimestampTextView.getMeasuredHeight();
            if (!(getTimestampType() == TimelineCellTimestampType.DUPLICATE) || mShouldDisplayDuplicateTimestamp) {
                if (isRTL) {
                    // In RTL the timestamp is always flush with the right edge, independent of
                    // lineTop.
                    mTimestampTextView.layout(targetWidth - mTimestampTextView.getMeasuredWidth(), 0, targetWidth, timestampTextHeight);
                } else {
                    mTimestampTextView.layout(lineTop, 0, lineTop + mTimestampTextView.getMeasuredWidth(), timestampTextHeight);
                }
            }
            contentBottom = Math.max(monthTextViewHeight, timestampTextHeight);
        }

        // bar
        if (shouldLayout(mChronologyBar)) {
            // The bar spans the full width and uses the same int truncation of padding as
            // onMeasure, so the layout matches the measured height.
            int barTop = contentBottom + (int) mBarPaddingTop;
            int barBottom = barTop + mChronologyBar.getMeasuredHeight();
            mChronologyBar.layout(0, barTop, targetWidth, barBottom);
            contentBottom = barBottom + (int) mBarPaddingBottom;
        }

        // headline
        if (shouldLayout(mHeadlineTextView)) {
            int headlineBottom = contentBottom + mHeadlineTextView.getMeasuredHeight();
            if (isRTL) {
                int l = targetWidth - mHeadlineTextView.getMeasuredWidth();
                // In RTL the headline is aligned to the right edge, otherwise to the left edge.
                mHeadlineTextView.layout(l, contentBottom, targetWidth, headlineBottom);
            } else {
                mHeadlineTextView.layout(0, contentBottom, mHeadlineTextView.getMeasuredWidth(), headlineBottom);
            }
        }
    }

    @Override
    protected void configureHeadlineLayout() {
        // A disabled cell gets the fixed past color, and an enabled cell gets the theme's t1
        // color, or the base text color when the theme lacks it.
        if (!mIsEnabled) {
            getHeadlinePaint().setColor(ContextCompat.getColor(getContext(), R.color.timeline_past_headline_color));
        } else {
            getHeadlinePaint()
                    .setColor(MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t1, ContextCompat.getColor(
                            getContext(), R.color.sap_ui_base_text)));
        }
        // A null or empty headline becomes the placeholder "__", which is also what gets set as
        // the content description.
        CharSequence text = TextUtils.isEmpty(mHeadline) ? "__" : mHeadline;

        checkTextAlignment(text);
        // getTitleWidth() is read here right after onMeasure has set mTitleWidth to the headline
        // width, and the layout allows at most two lines.
        mHeadlineLayout = obtainStaticLayout(text, getHeadlinePaint(), getTitleWidth(), 2,
                                             mHeadlineHeight);
        mHeadlineTextView = setTextView(mHeadlineTextView, mHeadlineLayout);

        // -1 means no id has been assigned, so the view keeps its current id.
        if (mHeadlineId != -1) {
            mHeadlineTextView.setId(mHeadlineId);
        }
        mHeadlineTextView.setPadding(0, 0, 0, 0);
        mHeadlineTextView.setGravity(Gravity.CENTER_VERTICAL);
        mHeadlineTextView.setContentDescription(text);
    }


    @Override
    protected void configureTimestampLayout() {
        // Sets the alignment on the cell itself, not on the timestamp view.
        setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        if (!mIsEnabled) {
            mTimestampPaint.setColor(ContextCompat.getColor(
                    getContext(), R.color.timeline_preview_past_timestamp_color));
        } else {
            mTimestampPaint.setColor(
                    MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t3, ContextCompat.getColor(
                            getContext(), R.color.sap_ui_background_color)));
        }
        // mTitleWidth here is the timestamp's own measured text width, set just before this call,
        // and the layout is limited to one line.
        mTimestampLayout = obtainStaticLayout(mTimestamp, mTimestampPaint, mTitleWidth, 1, mTimestampHeight);
        mTimestampTextView = setTextView(mTimestampTextView, mTimestampLayout);

        mTimestampTextView.setPadding(0, 0, 0, 0);
        mTimestampTextView.setGravity(Gravity.CENTER_VERTICAL);
        mTimestampTextView.setContentDescription(mTimestamp);
    }


    @Override
    protected void configureMonthLayout() {
        setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        if (!mIsEnabled) {
            mMonthPaint.setColor(ContextCompat.getColor(
                    getContext(), R.color.timeline_preview_past_timestamp_color));
        } else {
            mMonthPaint.setColor(MaterialColors
                    .getColor(getContext(), R.attr.sap_fiori_color_t3, ContextCompat.getColor(getContext(), R.color.sap_ui_background_color)));
        }
        // mTitleWidth here is the month text's own measured width, set by onMeasure just before
        // this call.
        mMonthLayout = obtainStaticLayout(mMonth, mMonthPaint, mTitleWidth, 1, mMonthHeight);
        mMonthTextView = setTextView(mMonthTextView, mMonthLayout);

        mMonthTextView.setPadding(0, 0, 0, 0);
        // The month text is centered and painted on an opaque s0 background, falling back to the
        // background color resource.
        mMonthTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mMonthTextView.setBackgroundColor(
                MaterialColors.getColor(this, R.attr.sap_fiori_color_s0,
                        getResources().getColor(R.color.sap_ui_background_color, null)));
        mMonthTextView.setContentDescription(mMonth);
    }


    /**
     * Only stores the value and does not request a new layout; it takes effect on the next measure
     * pass.
     */
    public void setCellWidth(int width) {
        mCellWidth = width;
    }
}
