package com.sap.cloud.mobile.fiori.timeline.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.StaticLayoutTextView;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.indicator.FioriProgressBar;
import com.sap.cloud.mobile.fiori.object.AbstractEntityCell;
import com.sap.cloud.mobile.fiori.timeline.TimelineCellData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The default Timeline view. A cell represents an item in a list of timeline items.
 */
public class TimelineCellView extends AbstractEntityCell {
    private static final int MAX_STATUS_NUMBER = 2;

    /**
     * The timestamp text view
     */
    protected StaticLayoutTextView mTimestampTextView;
    protected float mTimestampHeight;
    protected float mTimestampWidth;
    protected CharSequence mTimestamp;
    protected StaticLayout mTimestampLayout;
    protected TextPaint mTimestampPaint;
    protected int mTimestampTextAppearance;

    /**
     * The right attribute text view
     */
    protected StaticLayoutTextView mRightAttributeTextView;
    protected int mRightAttributeTextAppearance;
    protected CharSequence mRightAttribute;
    protected StaticLayout mRightAttributeLayout;

    /**
     * The month text view
     */
    protected StaticLayoutTextView mMonthTextView;
    protected float mMonthHeight;
    protected CharSequence mMonth;
    protected StaticLayout mMonthLayout;
    protected TextPaint mMonthPaint;
    protected int mMonthTextAppearance;
    protected float mMonthCellHeight;
    protected float mPaddingTop;
    protected float mPaddingBottom;
    protected float mPaddingStart;
    protected float mPaddingEnd;
    protected float mMonthPadding;
    protected float mMaxStatusWidth;
    protected float mStatusPadding;
    protected TimelineCellType mCellType;

    /**
     * The date formats for timestamps and month in Month mode and headers in Day mode
     */
    protected DateFormat mMonthFormatter;
    protected DateFormat mDateHeaderFormatter;
    protected DateFormat mDateFormatter;
    protected DateFormat mDayDateFormatter;
    protected DateFormat mTimeFormatter;

    protected Date mStartDate;
    protected Date mEndDate;

    /**
     * Timestamp types that can be used for the timestamp text view.
     */
    public enum TimelineCellTimestampType {
        DATE, TIME, DAY_DATE, DUPLICATE, TODAY
    }

    protected TimelineCellTimestampType mTimestampType;

    /**
     * The text used for today.
     */
    protected String mTodayFormat;

    private int mCachedDescriptionLines;
    private CharSequence mCachedAttribute;
    private int mCachedAttributeTextAppearance;
    private CharSequence mCachedRightAttribute;
    private int mCachedRightAttributeTextAppearance;
    private int mCachedAttributeLines;
    private int mCachedTimestampTextAppearance;
    private int mCachedMonthTextAppearance;
    private int mCachedTodayColor;
    private int mCachedTodayLineColor;
    private String mCachedMonthFormat;
    private String mCachedDateFormat;
    private String mCachedTimeFormat;
    private String mCachedDayDateFormat;
    private String mCachedDateHeaderFormat;
    private boolean mCachedPreserveDetailImageSpacing;
    protected int mGroupMode;
    protected float mTimelineLineWidth;
    protected float mFirstCellMarginTop;
    protected float mLastCellMarginBottom;
    protected float mBarPaddingStart;
    protected float mBarPaddingEnd;
    protected float mDecorationHeight;
    protected float mDecorationOffset;
    protected float mCardMargin;
    protected int mDefaultStatusColor;
    protected float mStatusIconSize;
    protected float mStatusPaddingTop;
    protected boolean mIsHeaderRtl;

    protected int mParentWidth;

    private CharSequence mContentDescription;
    protected CharSequence mStateContentDescription;

    /**
     * The width of the today row line.
     */
    protected float mTimelineTodayLineWidth;

    /**
     * The paint to draw the background today circle.
     */
    protected Paint mTodayPaint;

    /**
     * The Paint to draw the line.
     */
    protected Paint mTodayLinePaint;

    private TextPaint mAttributePaint;
    private TextPaint mRightAttributePaint;
    protected CharSequence mAttribute;
    protected float mAttributeHeight;
    protected StaticLayout mAttributeLayout;
    protected StaticLayoutTextView mAttributeTextView;
    protected int mAttributeTextAppearance;
    protected int mAttributeLines = 1;
    protected int mIconColor;
    protected ImageView mIconView;
    protected boolean mShouldDisplayTimestamp = true;
    protected boolean mShouldDisplayDuplicateTimestamp = false;
    protected boolean mShouldDisplayDecoration = true;
    protected boolean mIsEnabled = true;

    // The chronology bar drawn beside the timestamp
    protected TimelineLineView mChronologyBar;
    protected List<View> mStatusViews;
    protected List<Integer> mStatusColors;
    protected List<Integer> mStatusTextAppearances;

    // Type of the timeline line, like PAST, START, UPCOMING
    protected TimelineCellState mState;

    // The cell state is calculated based on the time.
    // Like TODAY_NO_EVENT, FUTURE, TODAY_EVENT, PAST
    protected TimelineTimeState mTimeState;

    // The position of the cell in the list, like FIRST, MIDDLE, LAST
    protected TimelineOrderType mOrderType;

    private FioriProgressBar mLoadingBar;

    /**
     * The view that displays the cell background
     */
    protected View mHighlightView;

    /**
     * The ripple drawable used as the foreground of a clickable cell
     */
    protected RippleDrawable mRippleDrawable;

    /**
     * The view that displays the footer
     */
    protected View mDecorationView;

    public TimelineCellView(Context context) {
        this(context, null);
    }

    public TimelineCellView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.timelineCellViewStyle);
    }

    public TimelineCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.TimelineCellView);
    }

    public TimelineCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mStatusViews = new ArrayList<>();
        // Status colours and text appearances start as two zero slots so index 0 and 1 can be read
        // and set without bounds growth; zero means "use the default" in setStatus.
        mStatusColors = new ArrayList<>(Arrays.asList(0, 0));
        mStatusTextAppearances = new ArrayList<>(Arrays.asList(0, 0));

        initializeStyledAttributes(attrs, defStyleAttr, defStyleRes);

        init();

        setBackgroundColor(MaterialColors.getColor(this, R.attr.sap_fiori_color_s0,
                getResources().getColor(R.color.colorSurface, getContext().getTheme())));
        mHighlightView = new View(context);
        ColorStateList color = new ColorStateList(
                new int[][]{{}},
                new int[]{
                        MaterialColors.getColor(
                                context,
                                R.attr.sap_fiori_color_r3,
                                getResources().getColor(
                                        R.color.sap_ui_flat_button_ripple_color,
                                        getContext().getTheme()))
                });
        mRippleDrawable = new RippleDrawable(color, null, null);
        setForeground(mRippleDrawable);
        addSystemView(mHighlightView);
        mDecorationView = new View(context);
        mDecorationView.setBackgroundColor(MaterialColors.getColor(context, R.attr.sap_fiori_color_section_divider,
                getResources().getColor(R.color.sap_ui_list_border_color, getContext().getTheme())));
        addSystemView(mDecorationView);

        mChronologyBar = new TimelineLineView(context, attrs, defStyleAttr);
        mChronologyBar.setIsPreview(false);
        addSystemView(mChronologyBar);

        mLoadingBar = new FioriProgressBar(context);
        mLoadingBar.setIndeterminate(true);
        mLoadingBar.setIndeterminateDrawable(context.getDrawable(R.drawable.progress_indeterminate_anim_circular_material));
        addSystemView(mLoadingBar);

        setState(TimelineCellState.NOT_SPECIFIED);
        setTimeState(TimelineTimeState.FUTURE);
        setOrderType(TimelineOrderType.MIDDLE);
    }

    protected void initializeStyledAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.TimelineCellView, defStyleAttr, defStyleRes);
        TypedArray absEntityCellAttributeArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.AbstractEntityCell, defStyleAttr, defStyleRes);

        // The number of lines we should show for the description
        mCachedDescriptionLines = a.getInt(R.styleable.TimelineCellView_timelineDescriptionLines, 3);

        // Get the attribute
        mCachedAttribute = a.getText(R.styleable.TimelineCellView_timelineAttribute);

        // Get the attribute text appearance
        mCachedAttributeTextAppearance = a.getResourceId(R.styleable.TimelineCellView_timelineAttributeTextAppearance, 0);


        // Get the right attribute
        mCachedRightAttribute = a.getText(R.styleable.TimelineCellView_timelineRightAttribute);

        // Get the right attribute text appearance
        mCachedRightAttributeTextAppearance = a.getResourceId(R.styleable.TimelineCellView_timelineRightAttributeTextAppearance, 0);

        mCachedAttributeLines = a.getInt(R.styleable.TimelineCellView_timelineAttributeLines, 1);

        mCachedTimestampTextAppearance = a.getResourceId(R.styleable.TimelineCellView_timelineTimestampTextAppearance, 0);

        mCachedMonthTextAppearance = a.getResourceId(R.styleable.TimelineCellView_timelineMonthTextAppearance, 0);

        mCachedTodayColor = a.getInt(R.styleable.TimelineCellView_timelineTodayColor, MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t4, ContextCompat.getColor(getContext(), R.color.timeline_today_circle)));

        mCachedTodayLineColor = a.getInt(R.styleable.TimelineCellView_timelineTodayLineColor, MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t4, ContextCompat.getColor(getContext(), R.color.timeline_today_circle)));

        mCachedDateFormat = a.getString(R.styleable.TimelineCellView_timelineDateFormat);
        mCachedDateFormat = (mCachedDateFormat == null) ? "d" : mCachedDateFormat;

        mCachedTimeFormat = a.getString(R.styleable.TimelineCellView_timelineTimeFormat);
        mCachedTimeFormat = (mCachedTimeFormat == null) ? "h:mm a" : mCachedTimeFormat;

        mCachedDayDateFormat = a.getString(R.styleable.TimelineCellView_timelineDayDateFormat);
        mCachedDayDateFormat = (mCachedDayDateFormat == null) ? "EEE\nd" : mCachedDayDateFormat;

        mCachedMonthFormat = a.getString(R.styleable.TimelineCellView_timelineMonthFormat);
        mCachedMonthFormat = (mCachedMonthFormat == null) ? "MMMM y" : mCachedMonthFormat;

        mCachedDateHeaderFormat = a.getString(R.styleable.TimelineCellView_timelineDateHeaderFormat);
        mCachedDateHeaderFormat = (mCachedDateHeaderFormat == null) ? "MMMM d, y" : mCachedDateHeaderFormat;

        mCachedPreserveDetailImageSpacing = absEntityCellAttributeArray.getBoolean(R.styleable.AbstractEntityCell_preserveDetailImageSpacing, false);
        a.recycle();
        absEntityCellAttributeArray.recycle();
    }

    protected void init() {
        mTodayFormat = getResources().getString(R.string.timeline_today);

        setCellType(TimelineCellType.DETAILED);
        // Set the default number of lines for the description
        setDescriptionLines(mCachedDescriptionLines);
        // Set the default number of lines for the attribute
        setAttributeLines(mCachedAttributeLines);
        // Set the default attribute text appearance
        setAttributeTextAppearance(mCachedAttributeTextAppearance);
        // Set the default attribute right text appearance
        setRightAttributeTextAppearance(mCachedRightAttributeTextAppearance);
        // Set the default attribute
        if (mCachedAttribute != null) {
            setAttribute(mCachedAttribute);
        }

        // Set the right default attribute
        if (mCachedRightAttribute != null) {
            setRightAttribute(mCachedRightAttribute);
        }

        // Set the default status text appearance
        setStatusTextAppearance(mCachedAttributeTextAppearance, 0);
        setStatusTextAppearance(mCachedAttributeTextAppearance, 1);
        // Set the default timestamp text appearance
        setTimestampTextAppearance(mCachedTimestampTextAppearance);
        // Set the default month text appearance
        setMonthTextAppearance(mCachedMonthTextAppearance);
        // Set the default date format
        setDateFormat(mCachedDateFormat);
        // Set the default time format
        setTimeFormat(mCachedTimeFormat);
        // Set the default day date format
        setDayDateFormat(mCachedDayDateFormat);
        // Set the default month format
        setMonthFormat(mCachedMonthFormat);
        //Set the default month header date format
        setDateHeaderFormat(mCachedDateHeaderFormat);
        // Initialize the start and end dates
        setDueDate(Calendar.getInstance().getTime());
        // Initialize the timestamp type
        setTimestampType(TimelineCellTimestampType.DATE);
        setPreserveDetailImageSpacing(mCachedPreserveDetailImageSpacing);

        Resources resources = getResources();

        mHeadlineHeight = resources.getDimension(R.dimen.timeline_headline_height);
        mDescriptionHeight = resources.getDimension(R.dimen.timeline_description_height);
        mAttributeHeight = resources.getDimension(R.dimen.timeline_attribute_height);

        mTimestampWidth = resources.getDimension(R.dimen.timeline_timestamp_width);
        mTimestampHeight = resources.getDimension(R.dimen.timeline_timestamp_height);
        mMonthCellHeight = resources.getDimension(R.dimen.timeline_month_cell_height);
        mMonthHeight = resources.getDimension(R.dimen.timeline_month_height);
        mMonthPadding = resources.getDimension(R.dimen.timeline_month_padding);
        mPaddingStart = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());
        mPaddingEnd = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());
        mPaddingTop = resources.getDimension(R.dimen.timeline_padding_top);
        mPaddingBottom = resources.getDimension(R.dimen.timeline_padding_bottom);
        mBarPaddingStart = resources.getDimension(R.dimen.timeline_bar_padding_start);
        mBarPaddingEnd = resources.getDimension(R.dimen.timeline_bar_padding_end);
        mDecorationHeight = resources.getDimension(R.dimen.timeline_decoration_height);
        mDecorationOffset = resources.getDimension(R.dimen.timeline_decoration_offset);
        mFirstCellMarginTop = resources.getDimension(R.dimen.timeline_first_cell_margin_top);
        mLastCellMarginBottom = resources.getDimension(R.dimen.timeline_last_cell_margin_bottom);
        mTimelineTodayLineWidth = resources.getDimension(R.dimen.timeline_today_line_width);
        mCardMargin = resources.getDimension(R.dimen.timeline_card_margin);
        mDefaultStatusColor = MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t2, getResources().getColor(R.color.sap_ui_neutral_text, getContext().getTheme()));
        mMaxStatusWidth = resources.getDimension(R.dimen.timeline_status_max_width);
        mStatusIconSize = resources.getDimension(R.dimen.timeline_status_icon_size);
        mStatusPaddingTop = resources.getDimension(R.dimen.timeline_status_padding_top);
        mStatusPadding = resources.getDimension(R.dimen.timeline_status_padding);
        mTodayPaint = new Paint();
        mTodayPaint.setStyle(Paint.Style.FILL);
        mTodayPaint.setAntiAlias(true);
        mTodayPaint.setColor(mCachedTodayColor);

        mTodayLinePaint = new Paint();
        mTodayLinePaint.setStyle(Paint.Style.STROKE);
        mTodayLinePaint.setAntiAlias(true);
        mTodayLinePaint.setStrokeWidth(mTimelineTodayLineWidth);
        mTodayLinePaint.setColor(mCachedTodayLineColor);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        setFocusable(true);
    }


    public TimelineCellType getCellType() {
        return mCellType;
    }

    public void setCellType(TimelineCellType newType) {
        this.mCellType = newType;
    }

    public void recycle() {
        setHeadline(null);
        setDescriptionLines(mCachedDescriptionLines);
        setDescription(null);
        setAttributeLines(mCachedAttributeLines);
        setAttribute(null);
        setRightAttribute(null);
        setIcon(null, null);
        setIconColor(0);

        // Every status view is detached first so the setStatus calls below start from views that
        // are no longer children.
        for (int index = 0; index < mStatusViews.size(); index++) {
            if (mStatusViews.get(index) != null)
                removeView(mStatusViews.get(index));
        }
        // Both text and icon forms are cleared for each index because a slot may hold either type.
        setStatus(null, 0);
        setStatus(null, 1);
        setStatus(null, 0, null);
        setStatus(null, 1, null);
        setStatusColor(0, 0);
        setStatusColor(0, 1);
        setTimestamp(null);
        setMonth(null);
        setDateFormat(mCachedDateFormat);
        setTimeFormat(mCachedTimeFormat);
        setDayDateFormat(mCachedDayDateFormat);
        setMonthFormat(mCachedMonthFormat);
        setDateHeaderFormat(mCachedDateHeaderFormat);
        setGroupMode(0);
        setDueDate(null);
        setCellType(TimelineCellType.DETAILED);
        setState(TimelineCellState.NOT_SPECIFIED);
        setTimeState(TimelineTimeState.FUTURE);
        setOrderType(TimelineOrderType.MIDDLE);
        setDetailImage(null);
        setDetailImageCharacter(null);
        setImageOutlineShape(0);
        setPreserveDetailImageSpacing(mCachedPreserveDetailImageSpacing);
        // Restores the cached description, which setContentDescription only stores; it never
        // forwards to the View.
        setContentDescription(mContentDescription);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The loading bar is hidden on every pass and shown again only for the LOADING cell type
        // further down.
        mLoadingBar.setVisibility(View.GONE);

        int width;
        int height;

        if (mShouldDisplayTimestamp) {
            configureTimestampLayout();
            measureChildFixed(mTimestampTextView, (int) mTimestampWidth, (int) mTimestampHeight);

            width = (int) mTimestampWidth;
            // The timestamp column height includes its top margin; a visible icon below it adds
            // one small icon size.
            height = (int) (mTimestampHeight + getResources().getDimension(R.dimen.timeline_timestamp_margin));

            if (shouldLayout(mIconView)) {
                measureChildFixed(mIconView, mSmallIconSize, mSmallIconSize);
                height += mSmallIconSize;
            }
        } else {
            width = 0;
            height = 0;
        }
        mChronologyBar.setVisibility(VISIBLE);

        // The bar start padding applies only when there is a timestamp column to separate it from;
        // e.g. no timestamp gives hpaddings equal to mBarPaddingEnd alone.
        int hpaddings = (int) ((mShouldDisplayTimestamp ? mBarPaddingStart : 0) + mBarPaddingEnd);
        measureChildConstrained(mChronologyBar, widthMeasureSpec, width + hpaddings, ViewGroup.LayoutParams.WRAP_CONTENT,
                heightMeasureSpec, 0, ViewGroup.LayoutParams.MATCH_PARENT);
        width += mChronologyBar.getMeasuredWidth() + hpaddings;
        // The bar height is a lower bound for the final cell height so the timeline line always
        // spans the timestamp column.
        int barHeight = Math.max(height, mChronologyBar.getMeasuredHeight());

        if (mCellType != TimelineCellType.MARKER && mCellType != TimelineCellType.LOADING) {
            setBackgroundColor(MaterialColors.getColor(this, R.attr.sap_fiori_color_s0,
                    getResources().getColor(R.color.colorSurface, getContext().getTheme())));
            if ((mTimeState == TimelineTimeState.TODAY_EVENT
                    || mTimeState == TimelineTimeState.TODAY_NO_EVENT
                    || mTimeState == TimelineTimeState.TODAY_EVENT_EARLY)
                    && mState != TimelineCellState.ADD) {
                // Highlight cell for the today row
                mHighlightView.setBackgroundColor(MaterialColors.getColor(this, R.attr.sap_fiori_color_s5,
                        getResources().getColor(R.color.selectedColor, getContext().getTheme())));
            } else {
                mHighlightView.setBackgroundColor(MaterialColors.getColor(this, R.attr.sap_fiori_color_s0,
                        getResources().getColor(R.color.colorSurface, getContext().getTheme())));
            }

            // Today rows without an event have no content, only a node and a line, so the height
            // is the node size plus a margin that depends on list position.
            if (mTimeState == TimelineTimeState.TODAY_NO_EVENT || mTimeState == TimelineTimeState.TODAY_ONLY_NO_EVENT) {
                // Serve the today row cell
                int nodeSize = (int) getResources().getDimension(R.dimen.timeline_small_node_size);
                float heightOffset;
                if (mOrderType == TimelineOrderType.FIRST)
                    heightOffset = mFirstCellMarginTop;
                else if (mOrderType == TimelineOrderType.LAST)
                    heightOffset = mLastCellMarginBottom;
                else
                    heightOffset = getResources().getDimension(R.dimen.timeline_today_cell_margin);

                height = (int) (nodeSize + heightOffset);
            } else {
                // Set highlight cell
                mHighlightView.setVisibility(VISIBLE);
                int hPadding = (int) (mPaddingStart + mPaddingEnd);
                int vPadding = (int) (mPaddingTop + mPaddingBottom);
                // The last cell swaps top and bottom padding for the card margin plus the extra
                // bottom margin.
                if (mOrderType == TimelineOrderType.LAST)
                    vPadding = (int) (mCardMargin + mLastCellMarginBottom);

                int textViewWidth = width;
                int detailImageHeight = 0;
                if ((shouldLayout(mAvatarStack) && mAvatarStack.hasNonNullImage())
                        || mPreserveDetailImageSpacing
                        || shouldLayout(mDetailProgressBar)
                ) {
                    DetailImageMeasurement measurePair = new DetailImageMeasurement(textViewWidth, detailImageHeight).invoke();
                    textViewWidth = measurePair.getWidthUsed();
                    detailImageHeight = measurePair.getImageHeight();
                }

                int statusesHeight = (int) mStatusPaddingTop;
                int maxStatusWidth = 0;

                for (int index = 0; index < MAX_STATUS_NUMBER && index < mStatusViews.size(); index++) {
                    View statusView = mStatusViews.get(index);
                    if (shouldLayout(statusView)) {
                        if (statusView instanceof ImageView) {
                            measureChildFixed(statusView, (int) mStatusIconSize, (int) mStatusIconSize);
                        } else if (statusView instanceof TextView) {
                            statusView.measure(MeasureSpec.makeMeasureSpec((int) mMaxStatusWidth, MeasureSpec.AT_MOST),
                                    adjustMeasureSpec(getChildMeasureSpec(heightMeasureSpec, 0, ViewGroup.LayoutParams.WRAP_CONTENT), ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                        maxStatusWidth = Math.max(statusView.getMeasuredWidth(), maxStatusWidth);
                        // Each visible status adds one icon size plus spacing, even for text
                        // statuses, so layout steps through the same fixed row height.
                        statusesHeight += mStatusIconSize + mStatusPadding;
                    }
                }

                // The small margin separates statuses from text only when at least one status has
                // width.
                maxStatusWidth += (maxStatusWidth > 0 ? mSmallMargin : 0);
                textViewWidth += maxStatusWidth + (int) mPaddingEnd;
                // mTitleWidth must be set before the configure calls below because they build
                // their StaticLayouts with getTitleWidth().
                mTitleWidth = getRemainedWidth(widthMeasureSpec, textViewWidth);

                int contentWidth = width;
                int textHeight = 0;

                configureHeadlineLayout();
                if (shouldLayout(mHeadlineTextView)) {
                    measureChildConstrained(mHeadlineTextView, widthMeasureSpec, textViewWidth, -2, heightMeasureSpec, 0, -2);
                    contentWidth = mHeadlineTextView.getMeasuredWidth() + hPadding + width;
                    textHeight = mHeadlineTextView.getMeasuredHeight();
                }

                configureDescriptionLayout();
                if (shouldLayout(mDescriptionTextView)) {
                    measureChildConstrained(mDescriptionTextView, widthMeasureSpec, textViewWidth, -2, heightMeasureSpec, 0, -2);
                    contentWidth = Math.max(contentWidth, mDescriptionTextView.getMeasuredWidth() + width + hPadding);
                    textHeight += mDescriptionTextView.getMeasuredHeight();
                }

                // The trailing status spacing is removed so the status column counts only up to
                // its last row.
                textHeight = Math.max(textHeight, statusesHeight - (int) mStatusPadding);

                int attributeHeight = 0;
                configureRightAttributeLayout();
                if (shouldLayout(mRightAttributeTextView)) {
                    int statusWidthSpec = MeasureSpec.makeMeasureSpec((int) mMaxStatusWidth, MeasureSpec.AT_MOST);
                    int statusHeightMeasureSpec = adjustMeasureSpec(getChildMeasureSpec(heightMeasureSpec, 0, ViewGroup.LayoutParams.WRAP_CONTENT), ViewGroup.LayoutParams.WRAP_CONTENT);
                    mRightAttributeTextView.measure(statusWidthSpec, statusHeightMeasureSpec);

                    contentWidth = Math.max(contentWidth, mRightAttributeTextView.getMeasuredWidth() + width + hPadding);
                    attributeHeight = Math.max(0, mRightAttributeTextView.getMeasuredHeight());
                }

                // The attribute shares its row with the right attribute instead of the statuses
                textViewWidth -= maxStatusWidth;
                textViewWidth += (mRightAttributeTextView.getMeasuredWidth() > 0 ? mSmallMargin : 0) + mRightAttributeTextView.getMeasuredWidth();
                // Recomputed so configureAttributeLayout wraps at the width left beside the right
                // attribute.
                mTitleWidth = getRemainedWidth(widthMeasureSpec, textViewWidth);

                configureAttributeLayout();
                if (shouldLayout(mAttributeTextView)) {
                    measureChildConstrained(mAttributeTextView, widthMeasureSpec, textViewWidth, -2, heightMeasureSpec, 0, -2);
                    contentWidth = Math.max(contentWidth, width + mAttributeTextView.getMeasuredWidth() + hPadding);
                    attributeHeight = Math.max(attributeHeight, mAttributeTextView.getMeasuredHeight());
                }
                width = contentWidth;

                int attributeMargin = attributeHeight > 0 ? (int) getResources().getDimension(R.dimen.timeline_attribute_margin) : 0;

                // make the height at least size of detail image and of the chronology bar
                height = Math.max(barHeight,
                        Math.max(textHeight + attributeHeight + attributeMargin, detailImageHeight) + vPadding);
            }
        } else {
            if (mCellType == TimelineCellType.MARKER) {
                // Serve the month divider cell
                if(Utility.isNightMode(getContext())) {
                    setBackgroundColor(MaterialColors.layer(MaterialColors.getColor(this, R.attr.sap_fiori_color_s0,
                            getResources().getColor(R.color.sap_fiori_android_off_black, null)), MaterialColors.getColor(this, R.attr.sap_fiori_color_s4,
                            getResources().getColor(R.color.sap_horizon_gray_6_20, null))));
                } else {
                    setBackgroundColor(MaterialColors.getColor(this, R.attr.sap_fiori_color_s4,
                            getResources().getColor(R.color.sap_ui_formcell_hint_color, null)));
                }
                mHighlightView.setVisibility(GONE);
                mChronologyBar.setVisibility(GONE);
                if (mShouldDisplayTimestamp) {
                    configureMonthLayout();
                }
                height = (int) mMonthCellHeight;
            } else {
                mHighlightView.setVisibility(GONE);
                mChronologyBar.setVisibility(GONE);
                mLoadingBar.setVisibility(VISIBLE);
                height = (int) getResources().getDimension(R.dimen.timeline_loading_margin);
            }
        }

        // EXACTLY is passed as child state, which resolveSizeAndState uses only to mark a
        // too-small size.
        setMeasuredDimension(
                resolveSizeAndState(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec, MeasureSpec.EXACTLY),
                resolveSizeAndState(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;

        int w = getWidth();
        int h = getHeight();

        int x = (int) mPaddingStart;
        // The right border uses mPaddingStart on both sides, so the content is symmetric even if
        // mPaddingEnd differs.
        int borderRight = (int) (w - mPaddingStart);

        if (mCellType == TimelineCellType.MARKER || mCellType == TimelineCellType.LOADING) {
            if (mCellType == TimelineCellType.MARKER) {
                if (shouldLayout(mMonthTextView) && mShouldDisplayTimestamp) {
                    // The cast assumes mMonth is a String; a styled CharSequence would throw
                    // ClassCastException here.
                    int widthText = (int) mMonthPaint.measureText((String) mMonth);
                    int monthHeight = (int) mMonthCellHeight;
                    if (isRtl) {
                        borderRight = (int) (borderRight - mTimestampWidth);
                        mMonthTextView.layout((int) (getWidth() - mPaddingStart - widthText), 0,
                                (int) (getWidth() - mPaddingStart), monthHeight);
                    } else if (mIsHeaderRtl) {
                        int headerRight = (int) (mParentWidth - mPaddingStart);
                        borderRight = (int) (headerRight - mTimestampWidth);
                        mMonthTextView.layout(headerRight - widthText, 0, headerRight, monthHeight);
                    } else {
                        x = (int) (x + mTimestampWidth);
                        mMonthTextView.layout((int) mPaddingStart, 0, (int) (mPaddingStart + widthText), monthHeight);
                    }
                }

                // The first cell gets no bar above its month header.
                if (shouldLayout(mChronologyBar) && mOrderType != TimelineOrderType.FIRST) {
                    if (isRtl) {
                        int barRightMargin = (int) (mShouldDisplayTimestamp ? mBarPaddingStart : 0);
                        int barRight = borderRight - barRightMargin;
                        int barLeft = barRight - mChronologyBar.getMeasuredWidth();
                        mChronologyBar.layout(barLeft, 0, barRight, h);
                    } else {
                        int barLeftMargin = (int) (mShouldDisplayTimestamp ? mBarPaddingStart : 0);
                        int barLeft = x + barLeftMargin;
                        int barRight = barLeft + mChronologyBar.getMeasuredWidth();
                        mChronologyBar.layout(barLeft, 0, barRight, h);
                    }
                }
            } else {
                if (shouldLayout(mLoadingBar)) {
                    int top1 = (int) mPaddingTop;
                    int size = (int) getResources().getDimension(R.dimen.timeline_loading_size);
                    mLoadingBar.layout(
                            getWidth() / 2 - size / 2,
                            top1,
                            getWidth() / 2 + size / 2,
                            top1 + size
                    );
                }
            }
            return;
        }

        if (mShouldDisplayTimestamp) {
            // Set margin
            int y = (int) (mCardMargin + (mTimeState == TimelineTimeState.TODAY_NO_EVENT ? 0 : getResources().getDimension(R.dimen.timeline_timestamp_margin)));
            int bottomY = y + mTimestampTextView.getMeasuredHeight();

            if (isRtl) {
                int xOffset = borderRight - mTimestampTextView.getMeasuredWidth();
                // Only display the timestamp when the TimelineTimeState is not TODAY_NO_EVENT
                // or mShouldDisplayDuplicateTimestamp is true.
                if (mTimeState == TimelineTimeState.TODAY_NO_EVENT
                        || mTimeState == TimelineTimeState.TODAY_ONLY_NO_EVENT
                        || (mTimestampType == TimelineCellTimestampType.DUPLICATE && !mShouldDisplayDuplicateTimestamp)) {
                    // A zero-size layout hides the timestamp while keeping it a measured child;
                    // no-event today rows and hidden duplicate timestamps show no text.
                    mTimestampTextView.layout(0, 0, 0, 0);
                } else {
                    mTimestampTextView.layout(xOffset, y, borderRight, bottomY);
                }

                if (shouldLayout(mIconView)) {
                    mIconView.layout(xOffset, bottomY, xOffset + mSmallIconSize, bottomY + mSmallIconSize);
                }
                borderRight = xOffset;
            } else {
                int xOffset = x + mTimestampTextView.getMeasuredWidth();
                // Only display the timestamp when the TimelineTimeState is not TODAY_NO_EVENT
                // or mShouldDisplayDuplicateTimestamp is true.
                if ((mTimeState == TimelineTimeState.TODAY_NO_EVENT
                        || mTimeState == TimelineTimeState.TODAY_ONLY_NO_EVENT)
                        || (mTimestampType == TimelineCellTimestampType.DUPLICATE && !mShouldDisplayDuplicateTimestamp)) {
                    mTimestampTextView.layout(0, 0, 0, 0);
                } else {
                    mTimestampTextView.layout(x, y, xOffset, bottomY);
                }

                if (shouldLayout(mIconView)) {
                    mIconView.layout(xOffset - mSmallIconSize, bottomY, xOffset, bottomY + mSmallIconSize);
                }
                x = xOffset;
            }
        }

        if (shouldLayout(mChronologyBar)) {
            if (isRtl) {
                int barRightMargin = (int) (mShouldDisplayTimestamp ? mBarPaddingStart : 0);
                int barRight = borderRight - barRightMargin;
                int barLeft = barRight - mChronologyBar.getMeasuredWidth();
                mChronologyBar.layout(barLeft, 0, barRight, h);
                borderRight = barLeft - (int) mBarPaddingEnd;
            } else {
                int barLeftMargin = (int) (mShouldDisplayTimestamp ? mBarPaddingStart : 0);
                int barLeft = x + barLeftMargin;
                int barRight = barLeft + mChronologyBar.getMeasuredWidth();
                mChronologyBar.layout(barLeft, 0, barRight, h);
                x = barRight + (int) mBarPaddingEnd;
            }
        }

        // The highlight starts at the centre of the bar so the background runs out from the line,
        // not from the text.
        int hightlightPadding = shouldLayout(mChronologyBar) ? (int) (mBarPaddingEnd + mChronologyBar.getMeasuredWidth() / 2) : 0;

        // Serve the today row cell
        if (mTimeState == TimelineTimeState.TODAY_NO_EVENT || mTimeState == TimelineTimeState.TODAY_ONLY_NO_EVENT) {
            // The last no-event-only today row gets no highlight at all.
            if (mOrderType == TimelineOrderType.LAST && mTimeState == TimelineTimeState.TODAY_ONLY_NO_EVENT) {
                mHighlightView.layout(0, 0, 0, 0);
            } else if (isRtl) {
                // Only the lower half is highlighted on today rows, from the line's y position
                // down.
                mHighlightView.layout(0, h / 2, borderRight + hightlightPadding, h);
            } else {
                mHighlightView.layout(x - hightlightPadding, h / 2, w, h);
            }
            // Text views are collapsed to zero size because today rows without an event show only
            // the line.
            if (shouldLayout(mHeadlineTextView))
                mHeadlineTextView.layout(0, 0, 0, 0);
            if (shouldLayout(mDescriptionTextView))
                mDescriptionTextView.layout(0, 0, 0, 0);
            if (shouldLayout(mAttributeTextView))
                mAttributeTextView.layout(0, 0, 0, 0);

            return;
        }

        // bounds of the (detail) elements
        int y = (int) mPaddingTop;

        // Set highlight cell
        if (shouldLayout(mHighlightView)) {
            if (isRtl) {
                mHighlightView.layout(0, 0, borderRight + hightlightPadding, h);
            } else {
                mHighlightView.layout(x - hightlightPadding, 0, w, h);
            }
        }

        if (shouldLayout(mAvatarStack)) {
            // A small elevation draws the avatar stack above the highlight view, which shares its
            // z-order by default.
            mAvatarStack.setElevation(0.01f);
        }

        if ((shouldLayout(mAvatarStack) && mAvatarStack.hasNonNullImage())
                || mPreserveDetailImageSpacing
                || shouldLayout(mDetailProgressBar)
        ) {
            DetailImageLayout pair1 = new DetailImageLayout(isRtl, y, x, borderRight).invoke();
            x = pair1.getNextLeft();
            borderRight = pair1.getNextRight();
        }

        int statusTop = (int) (mPaddingTop + mStatusPaddingTop);
        int statusLeft = (int) mPaddingStart;
        int statusRight = (int) (w - mPaddingEnd);

        // Statuses are placed at the opposite edge from the text: right in LTR and left in RTL,
        // one fixed row height per status.
        for (int index = 0; index < MAX_STATUS_NUMBER && index < mStatusViews.size(); index++) {
            View statusView = mStatusViews.get(index);
            if (shouldLayout(statusView)) {
                if (isRtl) {
                    statusView.layout(statusLeft, statusTop, statusLeft + statusView.getMeasuredWidth(), statusTop + statusView.getMeasuredHeight());
                } else {
                    statusView.layout(statusRight - statusView.getMeasuredWidth(), statusTop, statusRight, statusTop + statusView.getMeasuredHeight());
                }
                statusTop += mStatusIconSize + mStatusPadding;
            }
        }

        if (shouldLayout(mHeadlineTextView)) {
            if (isRtl) {
                // Text is right-aligned in RTL by moving the left edge and left-aligned in LTR by
                // moving the right edge; both start from the content border set above.
                x = borderRight - mHeadlineTextView.getMeasuredWidth();
            } else {
                borderRight = x + mHeadlineTextView.getMeasuredWidth();
            }
            int bottomY = y + mHeadlineTextView.getMeasuredHeight();
            mHeadlineTextView.layout(x, y, borderRight, bottomY);
            y = bottomY;
        }

        if (shouldLayout(mDescriptionTextView)) {
            if (isRtl) {
                x = borderRight - mDescriptionTextView.getMeasuredWidth();
            } else {
                borderRight = x + mDescriptionTextView.getMeasuredWidth();
            }
            int bottomY = y + mDescriptionTextView.getMeasuredHeight();
            mDescriptionTextView.layout(x, y, borderRight, bottomY);
            y = bottomY;
        }

        // The attribute row begins below whichever is lower, the text or the status column,
        // matching the height used in onMeasure.
        int contentBottom = Math.max(y, statusTop - (int) mStatusPadding);

        if (isRtl) {
            x = borderRight - mTitleWidth;
        } else {
            borderRight = x + mTitleWidth;
        }

        int attributeTop = contentBottom + (int) (getResources().getDimension(R.dimen.timeline_attribute_margin));

        if (shouldLayout(mRightAttributeTextView)) {
            int attributeBottom = attributeTop + mRightAttributeTextView.getMeasuredHeight();
            if (isRtl) {
                mRightAttributeTextView.layout(statusLeft, attributeTop, statusLeft + mRightAttributeTextView.getMeasuredWidth(), attributeBottom);
            } else {
                mRightAttributeTextView.layout(statusRight - mRightAttributeTextView.getMeasuredWidth(), attributeTop, statusRight, attributeBottom);
            }
        }

        if (shouldLayout(mAttributeTextView)) {
            mAttributeTextView.layout(x, attributeTop, borderRight, attributeTop + mAttributeTextView.getMeasuredHeight());
        }

        if (mShouldDisplayDecoration) {
            if (isRtl) {
                // The divider is inset from the bar side by mDecorationOffset and reaches the far
                // edge.
                mDecorationView.layout(0, h - (int) mDecorationHeight, borderRight - (int) mDecorationOffset, h);
            } else {
                mDecorationView.layout(x + (int) mDecorationOffset, h - (int) mDecorationHeight, w, h);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTimeState == TimelineTimeState.TODAY_NO_EVENT || mTimeState == TimelineTimeState.TODAY_ONLY_NO_EVENT) {
            boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;

            // Taller cells place the line at the node centre; cells no taller than the last-cell
            // bottom margin put it in the vertical middle.
            int startY = (getHeight() > (int) getResources().getDimension(R.dimen.timeline_last_cell_margin_bottom)) ?
                    (int) (getResources().getDimension(R.dimen.timeline_node_offset_2dp) + getResources().getDimension(R.dimen.timeline_small_node_size) / 2.0f) :
                    (getHeight() - (int) mTimelineTodayLineWidth) / 2;

            float startX = mPaddingStart;
            if (mShouldDisplayTimestamp) {
                startX += mTimestampWidth + mBarPaddingStart;
            }

            if (isRtl) {
                // Draw the right portion of the line
                canvas.drawLine(0, startY, (float) (getWidth() - startX - getResources().getDimension(R.dimen.timeline_small_node_size) * 1.5), startY, mTodayLinePaint);
            } else {
                // Draw the left portion of the line
                canvas.drawLine((float) (startX + getResources().getDimension(R.dimen.timeline_small_node_size) * 1.5), startY, getWidth(), startY, mTodayLinePaint);
            }
        }
    }

    public void copy(TimelineCellView cell) {
        setCellType(cell.getCellType());
        setState(cell.getState());
        setShouldDisplayDecoration(cell.getShouldDisplayDecoration());
        setIsEnabled(cell.getIsEnabled());
        setTimelineLineWidth(cell.getTimelineLineWidth());
        setTimelineNode(cell.getTimelineNode());
        setNodeSize(cell.getNodeSize());
        setHeadline(cell.getHeadline());
        setDescriptionLines(cell.getDescriptionLines());
        setDescription(cell.getDescription());
        setAttributeLines(cell.getAttributeLines());
        setAttribute(cell.getAttribute());
        setRightAttribute(cell.getRightAttribute());

        if (cell.getIconView() != null) {
            setIcon(cell.getIconView().getDrawable(), cell.getIconView().getContentDescription());
        }
        setIconColor(cell.getIconColor());
        for (int index = 0; index < MAX_STATUS_NUMBER; index++) {
            View statusView = cell.getStatusView(index);
            if (statusView instanceof TextView) {
                setStatus(((TextView) statusView).getText(), index);
            } else if (statusView instanceof ImageView) {
                setStatus(((ImageView) statusView).getDrawable(), index, statusView.getContentDescription());
            }
            setStatusColor(cell.getStatusColor(index), index);
        }
        setShouldDisplayTimestamp(cell.getShouldDisplayTimestamp());
        setShouldDisplayDuplicateTimestamp(cell.getShouldDisplayDuplicateTimestamp());
        setTimestampType(cell.getTimestampType());
        setTimeState(cell.getTimeState());
        setOrderType(cell.getOrderType());
        setDateFormat(cell.getDateFormat());
        setTimeFormat(cell.getTimeFormat());
        setDayDateFormat(cell.getDayDateFormat());
        setMonthFormat(cell.getMonthFormat());
        setDateHeaderFormat(cell.getDateHeaderFormat());
        setGroupMode(cell.getGroupMode());
        setDueDate(cell.getStartDate(), cell.getEndDate());
        setDetailImage(cell.getDetailImage());
        setDetailImageCharacter(cell.getDetailImageCharacter());
        setImageOutlineShape(cell.getImageOutlineShape());
        setPreserveDetailImageSpacing(cell.getPreserveDetailImageSpacing());
        setContentDescription(cell.getContentDescription());
    }

    public void bind(TimelineCellData cellData) {
        setCellType(cellData.getCellType());
        setState(cellData.getState());
        setShouldDisplayDecoration(cellData.getShouldDisplayDecoration());
        setIsEnabled(cellData.getIsEnabled());
        setTimelineNode(cellData.getTimelineNode());
        setNodeSize(cellData.getNodeSize());
        setHeadline(cellData.getHeadline());
        setDescriptionLines(cellData.getDescriptionLines());
        setDescription(cellData.getDescription());
        setAttributeLines(cellData.getAttributeLines());
        setAttribute(cellData.getAttribute());
        setRightAttribute(cellData.getRightAttribute());
        setIcon(cellData.getIcon(), cellData.getIconDescription());
        setIconColor(cellData.getIconColor());
        for (int i = 0; i < MAX_STATUS_NUMBER; i++) {
            Object status = cellData.getStatus(i);
            if (status instanceof CharSequence) {
                setStatus((CharSequence) status, i);
            } else if (status instanceof Drawable) {
                setStatus((Drawable) status, i, cellData.getStatusDescription(i));
            }
            setStatusColor(cellData.getStatusColor(i), i);
        }
        setTimestampType(cellData.getTimestampType());
        setTimeState(cellData.getTimeState());
        setOrderType(cellData.getOrderType());
        setDateFormat(cellData.getDateFormat());
        setTimeFormat(cellData.getTimeFormat());
        setDayDateFormat(cellData.getDayDateFormat());
        setMonthFormat(cellData.getMonthFormat());
        setDateHeaderFormat(cellData.getDateHeaderFormat());
        setGroupMode(cellData.getGroupMode());
        setDueDate(cellData.getStartDate(), cellData.getEndDate());
        setDetailImage(cellData.getDetailImage());
        setDetailImageCharacter(cellData.getDetailImageCharacter());
        setImageOutlineShape(cellData.getImageOutlineShape());
        setPreserveDetailImageSpacing(cellData.getPreserveDetailImageSpacing());
        setContentDescription(cellData.getContentDescription());
    }

    public void setIsHeaderRtl(boolean isHeaderRtl, int parentWidth) {
        this.mIsHeaderRtl = isHeaderRtl;
        this.mParentWidth = parentWidth;
    }

    @Override
    protected void configureHeadlineLayout() {
        if (!mIsEnabled) {
            mHeadlinePaint.setColor(ContextCompat.getColor(getContext(), R.color.timeline_past_headline_color));
        } else if (mState == TimelineCellState.ADD) {
            int color = MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t4, ContextCompat.getColor(getContext(), R.color.timeline_today_circle));

            mHeadlinePaint.setColor(color);
        } else {
            int color = MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t1, ContextCompat.getColor(getContext(), R.color.sap_ui_base_text));
            mHeadlinePaint.setColor(color);
        }
        // A placeholder keeps a visible layout height when there is no headline; the content
        // description still uses the real value.
        CharSequence headlineText = TextUtils.isEmpty(mHeadline) ? "__" : mHeadline;

        checkTextAlignment(headlineText);

        mHeadlineLayout = obtainStaticLayout(headlineText, mHeadlinePaint, getTitleWidth(), 2, mHeadlineHeight);

        mHeadlineTextView = setTextView(mHeadlineTextView, mHeadlineLayout);
        if (mHeadlineId != View.NO_ID) {
            mHeadlineTextView.setId(mHeadlineId);
        }
        mHeadlineTextView.setPadding(0, 0, 0, 0);
        mHeadlineTextView.setGravity(Gravity.CENTER_VERTICAL);
        mHeadlineTextView.setContentDescription(mHeadline);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDescription(int resId) {
        setDescription(getContext().getText(resId));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDescription(CharSequence description) {
        if (TextUtils.equals(mDescription, description))
            return;
        mDescription = description;
        configureDescriptionLayout();
        mDescriptionTextView.requestLayout();
        mDescriptionTextView.invalidate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CharSequence getContentDescription() {
        return mContentDescription;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setContentDescription(CharSequence description) {
        // Stored only and never passed to super, so View accessibility uses
        // onInitializeAccessibilityNodeInfo's text instead.
        this.mContentDescription = description;

    }

    @Override
    protected void configureDescriptionLayout() {
        if (!mIsEnabled) {
            mDescriptionPaint.setColor(ContextCompat.getColor(getContext(), R.color.timeline_past_description_color));
        } else {
            int color = MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t1, ContextCompat.getColor(getContext(), R.color.timeline_upcoming_description));
            mDescriptionPaint.setColor(color);
        }
        checkTextAlignment(mDescription);

        mDescriptionLayout = obtainStaticLayout(mDescription, mDescriptionPaint,
                getTitleWidth(), mDescriptionLines, mDescriptionHeight);
        mDescriptionTextView = setTextView(mDescriptionTextView, mDescriptionLayout);
        if (mDescriptionId != View.NO_ID) {
            mDescriptionTextView.setId(mDescriptionId);
        }
        mDescriptionTextView.setPadding(0, 0, 0, 0);
        mDescriptionTextView.setGravity(Gravity.CENTER_VERTICAL);
        mDescriptionTextView.setContentDescription(mDescription);
    }

    /**
     * Gets the number of lines for the description
     *
     * @return int The number of lines for the description
     */
    @Override
    public int getDescriptionLines() {
        return mDescriptionLines;
    }

    /**
     * Sets the number of lines for the description
     *
     * @param descriptionLines The number of lines for the description
     */
    @Override
    public void setDescriptionLines(int descriptionLines) {
        this.mDescriptionLines = descriptionLines;
    }

    /**
     * Returns the title/timeline_attribute.
     *
     * @return The title/timeline_attribute
     */
    public CharSequence getAttribute() {
        return mAttribute;
    }

    /**
     * Sets the title/timeline_attribute.
     *
     * @param resId Resource ID of the title/timeline_attribute
     */
    public void setAttribute(int resId) {
        setAttribute(getContext().getText(resId));
    }

    /**
     * Sets the title/timeline_attribute.
     *
     * @param attribute The title/timeline_attribute
     */
    public void setAttribute(CharSequence attribute) {
        if (TextUtils.equals(mAttribute, attribute))
            return;
        mAttribute = attribute;
        configureAttributeLayout();
        mAttributeTextView.requestLayout();
        mAttributeTextView.invalidate();
    }

    /**
     * Configures the title/timeline_attribute layout.
     */
    protected void configureAttributeLayout() {
        if (!mIsEnabled) {
            mAttributePaint.setColor(ContextCompat.getColor(getContext(), R.color.timeline_past_attribute_color));
        } else {
            int color = MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t2, ContextCompat.getColor(getContext(), R.color.sap_ui_neutral_text));
            mAttributePaint.setColor(color);
        }

        checkTextAlignment(mAttribute);

        mAttributeLayout = obtainStaticLayout(mAttribute, mAttributePaint, getTitleWidth(), mAttributeLines, mAttributeHeight);
        mAttributeTextView = setTextView(mAttributeTextView, mAttributeLayout);
        mAttributeTextView.setPadding(0, 0, 0, 0);
        mAttributeTextView.setGravity(Gravity.CENTER_VERTICAL);
        mAttributeTextView.setContentDescription(mAttribute);
    }

    /**
     * Sets the title/timeline_attribute text appearance.
     *
     * @param resId The text appearance ID
     */
    public void setAttributeTextAppearance(int resId) {
        mAttributeTextAppearance = resId;
        mAttributePaint = createTextPaint(resId);

        if (mAttribute != null) {
            configureAttributeLayout();
            mAttributeTextView.invalidate();
        }
    }


    /**
     * Returns the right title/timeline_attribute.
     *
     * @return The title/timeline_attribute
     */
    public CharSequence getRightAttribute() {
        return mRightAttribute;
    }

    /**
     * Sets the right title/timeline_attribute.
     *
     * @param resId Resource ID of the title/timeline_attribute
     */
    public void setRightAttribute(int resId) {
        setRightAttribute(getContext().getText(resId));
    }

    /**
     * Sets the right title/timeline_attribute.
     *
     * @param rightAttribute The title/timeline_attribute
     */
    public void setRightAttribute(CharSequence rightAttribute) {
        if (TextUtils.equals(mRightAttribute, rightAttribute))
            return;
        mRightAttribute = rightAttribute;
        configureRightAttributeLayout();
        mRightAttributeTextView.requestLayout();
        mRightAttributeTextView.invalidate();
    }

    /**
     * Configures the right title/timeline_attribute layout.
     */
    protected void configureRightAttributeLayout() {
        if (!mIsEnabled) {
            mRightAttributePaint.setColor(ContextCompat.getColor(getContext(), R.color.timeline_past_attribute_color));
        } else {
            int color = MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t2, ContextCompat.getColor(getContext(), R.color.sap_ui_neutral_text));
            mRightAttributePaint.setColor(color);
        }

        checkTextAlignment(mRightAttribute);

        mRightAttributeLayout = obtainStaticLayout(mRightAttribute, mRightAttributePaint,
                getCharacterMeasurement(mRightAttribute, mRightAttributePaint), mAttributeLines, mAttributeHeight);

        mRightAttributeTextView = setTextView(mRightAttributeTextView, mRightAttributeLayout);
        mRightAttributeTextView.setPadding(0, 0, 0, 0);
        mRightAttributeTextView.setGravity(Gravity.CENTER_VERTICAL);
        mRightAttributeTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        mRightAttributeTextView.setContentDescription(mRightAttribute);
    }

    /**
     * Sets the right title/timeline_attribute text appearance.
     *
     * @param resId The text appearance ID
     */
    public void setRightAttributeTextAppearance(int resId) {
        mRightAttributeTextAppearance = resId;
        mRightAttributePaint = createTextPaint(resId);

        if (mRightAttribute != null) {
            configureRightAttributeLayout();
            mRightAttributeTextView.invalidate();
        }
    }


    /**
     * Gets the maximum number of lines for the attribute text
     *
     * @return int The maximum number of lines for the attribute text
     */
    public int getAttributeLines() {
        return mAttributeLines;
    }

    /**
     * Sets the maximum number of lines for the attribute text
     *
     * @param attributeLines The maximum number of lines for the attribute text
     */
    public void setAttributeLines(int attributeLines) {
        mAttributeLines = attributeLines;
    }

    /**
     * Gets the icon displayed below the timestamp
     *
     * @return ImageView The icon view
     */
    public ImageView getIconView() {
        return mIconView;
    }

    /**
     * Sets the icon used by the item.
     *
     * @param resId   Resource ID if the icon
     * @param iconDes The content description
     */
    public void setIcon(int resId, CharSequence iconDes) {
        setIcon(AppCompatResources.getDrawable(getContext(), resId), iconDes);
    }

    /**
     * Sets the icon used by the item. Use a null drawable to remove the currently displayed icon
     *
     * @param drawable The icon drawable
     * @param iconDes  The content description
     */
    public void setIcon(Drawable drawable, CharSequence iconDes) {
        if (drawable != null) {
            if (mIconView == null) {
                mIconView = new ImageView(getContext());
            }

            if (!isChild(mIconView)) {
                addView(mIconView);
            }
        } else if (mIconView != null) {
            removeView(mIconView);
        }
        if (mIconView != null) {
            mIconView.setImageDrawable(drawable);
            mIconView.setContentDescription(iconDes);
            if (mIconColor != 0 && drawable != null) {
                drawable.mutate().setTint(mIconColor);
            }
            mIconView.setAlpha(mIsEnabled ? 1 : 0.5f);
        }
    }

    /**
     * Gets the icon tint color.
     *
     * @return int Color for the icon
     */
    public int getIconColor() {
        return mIconColor;
    }

    /**
     * Sets the icon tint color.
     *
     * @param color Color for the icon
     */
    public void setIconColor(int color) {
        mIconColor = color;
        if (mIconView != null) {
            mIconView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Gets the status view
     *
     * @return View The status view
     */
    public View getStatusView(int index) {
        return mStatusViews.isEmpty() || mStatusViews.size() <= index || index < 0 ? null : mStatusViews.get(index);
    }

    /**
     * Sets the status text
     *
     * @param resId The resource ID of the status
     * @param index The index of the status
     */
    public void setStatus(int resId, int index) {
        setStatus(getContext().getText(resId), index);
    }

    /**
     * Sets the status text. Use an empty string to remove the currently displayed status
     *
     * @param status The status text
     * @param index  The index of the status
     */
    public void setStatus(CharSequence status, int index) {
        // Indices outside 0 and 1 are ignored silently, matching the pre-sized colour and text
        // appearance lists.
        if (index < 0 || index >= MAX_STATUS_NUMBER) {
            return;
        }
        TextView statusTextView = null;
        if (mStatusViews.size() > index) {
            View statusView = mStatusViews.get(index);
            if (statusView instanceof TextView) {
                statusTextView = (TextView) statusView;
            } else {
                // A slot holding an ImageView is cleared here and the old view is removed from
                // the hierarchy.
                removeView(statusView);
                mStatusViews.set(index, null);
            }
        } else {
            // Grows the list with null slots so set(index, ...) below cannot throw; e.g. size 0
            // and index 1 adds two nulls.
            for (int i = mStatusViews.size(); i <= index; i++) {
                mStatusViews.add(null);
            }
        }
        // Empty or null text removes the text view, but the slot still references it, so
        // shouldLayout decides whether it is measured.
        if (!TextUtils.isEmpty(status)) {
            if (statusTextView == null) {
                statusTextView = new AppCompatTextView(getContext());
                statusTextView.setLines(1);
                statusTextView.setEllipsize(TextUtils.TruncateAt.END);
            }
            mStatusViews.set(index, statusTextView);
            if (!isChild(statusTextView)) {
                addView(statusTextView);
            }
        } else if (statusTextView != null) {
            removeView(statusTextView);
        }
        if (statusTextView != null) {
            if (mStatusTextAppearances.get(index) != 0) {
                statusTextView.setTextAppearance(mStatusTextAppearances.get(index));
            }
            if (mStatusColors.get(index) != 0) {
                statusTextView.setTextColor(mStatusColors.get(index));
            } else {
                statusTextView.setTextColor(mDefaultStatusColor);
            }
            statusTextView.setAlpha(mIsEnabled ? 1 : 0.5f);
            statusTextView.setText(status);
        }
    }

    /**
     * Sets the status icon
     *
     * @param resId The resource ID of the icon
     * @param index The index of the status
     * @param des   The content description
     */
    public void setStatus(int resId, int index, CharSequence des) {
        setStatus(AppCompatResources.getDrawable(getContext(), resId), index, des);
    }


    /**
     * Sets the status icon. Use a null drawable to remove the currently displayed status.
     *
     * @param status The status drawable
     * @param index  The index of the status
     * @param des    The content description
     */
    public void setStatus(Drawable status, int index, CharSequence des) {
        if (index < 0 || index >= MAX_STATUS_NUMBER) {
            return;
        }
        ImageView statusIconView = null;
        if (mStatusViews.size() > index) {
            View statusView = mStatusViews.get(index);
            if (statusView instanceof ImageView) {
                statusIconView = (ImageView) statusView;
            } else {
                // A slot holding a TextView is cleared here and that view is removed from the
                // hierarchy.
                removeView(statusView);
                mStatusViews.set(index, null);
            }
        } else {
            for (int i = mStatusViews.size(); i <= index; i++) {
                mStatusViews.add(null);
            }
        }
        if (status != null) {
            if (statusIconView == null) {
                statusIconView = new ImageView(getContext());
            }
            mStatusViews.set(index, statusIconView);
            if (!isChild(statusIconView)) {
                addView(statusIconView);
            }
        } else if (statusIconView != null) {
            removeView(statusIconView);
        }
        if (statusIconView != null) {
            statusIconView.setImageDrawable(status);
            statusIconView.setContentDescription(des);
            // The tint is applied only for a non-zero stored colour; otherwise the drawable keeps
            // its own colours.
            if (status != null && mStatusColors.get(index) != 0) {
                status.mutate().setTint(mStatusColors.get(index));
            }
            statusIconView.setAlpha(mIsEnabled ? 1 : 0.5f);
        }
    }

    /**
     * Gets status or icon tint color.
     *
     * @param index The index of the status
     * @return int Color for the status
     */
    public int getStatusColor(int index) {
        if (index < 0 || index >= mStatusColors.size()) {
            return 0;
        }
        return mStatusColors.get(index);
    }

    /**
     * Sets the status or icon tint color.
     *
     * @param color Color for the status or icon
     * @param index The index of the status
     */
    public void setStatusColor(int color, int index) {
        // The bound 2 matches the two pre-filled slots in mStatusColors; raising MAX_STATUS_NUMBER
        // without growing that list would make set() throw for the new index.
        if (index < 0 || index >= 2) {
            return;
        }
        // A zero colour is stored but not applied, so an already displayed status keeps its
        // current tint until setStatus runs again and falls back to the default colour.
        mStatusColors.set(index, color);
        if (color == 0) {
            return;
        }
        if (mStatusViews.size() > index) {
            View statusView = mStatusViews.get(index);
            if (statusView instanceof TextView) {
                ((TextView) statusView).setTextColor(color);
            } else if (statusView instanceof ImageView) {
                ((ImageView) statusView).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Sets the status text appearance.
     *
     * @param resId The text appearance ID
     * @param index The index of the status
     */
    public void setStatusTextAppearance(int resId, int index) {
        if (index < 0 || index >= MAX_STATUS_NUMBER) {
            return;
        }
        mStatusTextAppearances.set(index, resId);
        if (mStatusViews.size() > index && mStatusViews.get(index) instanceof TextView) {
            TextView statusTextView = (TextView) mStatusViews.get(index);
            statusTextView.setTextAppearance(resId);
            statusTextView.invalidate();
        }
    }

    /**
     * Returns the timestamp.
     *
     * @return The timestamp
     */
    public CharSequence getTimestamp() {
        return mTimestamp;
    }

    /**
     * Sets the timestamp.
     *
     * @param timestamp The timestamp
     */
    protected void setTimestamp(CharSequence timestamp) {
        mTimestamp = timestamp;
        if (mShouldDisplayTimestamp) {
            configureTimestampLayout();
            mTimestampTextView.requestLayout();
            mTimestampTextView.invalidate();
        }
    }

    /**
     * Configures the timestamp layout.
     */
    protected void configureTimestampLayout() {
        boolean isRtl = Utility.isRTL();
        // The alignment is set on this view, not on the timestamp text view, and is set again
        // below with the opposite mapping, so the second call is the one that remains.
        setTextAlignment(isRtl ? TEXT_ALIGNMENT_TEXT_START : TEXT_ALIGNMENT_TEXT_END);
        if (!mIsEnabled) {
            mTimestampPaint.setColor(ContextCompat.getColor(getContext(), R.color.timeline_past_timestamp_color));
        } else {
            int color = MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t1, ContextCompat.getColor(getContext(), R.color.sap_ui_base_text));
            mTimestampPaint.setColor(color);
        }
        mTimestampLayout = obtainStaticLayout(mTimestamp, mTimestampPaint, (int) mTimestampWidth, 2, mTimestampHeight);
        mTimestampTextView = setTextView(mTimestampTextView, mTimestampLayout);
        mTimestampTextView.setPadding(0, 0, 0, 0);
        mTimestampTextView.setGravity(Gravity.CENTER_VERTICAL);
        setTextAlignment(!Utility.isRTL() ? View.TEXT_ALIGNMENT_TEXT_START : View.TEXT_ALIGNMENT_TEXT_END);
        mTimestampTextView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Sets the timestamp text appearance.
     *
     * @param resId The text appearance ID
     */
    public void setTimestampTextAppearance(int resId) {
        mTimestampTextAppearance = resId;
        mTimestampPaint = createTextPaint(resId);

        if (mTimestamp != null && mShouldDisplayTimestamp) {
            configureTimestampLayout();
            mTimestampTextView.invalidate();
        }
    }

    /**
     * Gets the timestamp type.
     *
     * @return {@link TimelineCellTimestampType} The timestamp type
     */
    public TimelineCellTimestampType getTimestampType() {
        return mTimestampType;
    }

    /**
     * Sets the timestamp type.
     *
     * @param timestampType The timestamp type can be one of the following values:
     *                      <ul>
     *                      <li>{@link TimelineCellTimestampType#DATE}</li>
     *                      <li>{@link TimelineCellTimestampType#DAY_DATE}</li>
     *                      <li>{@link TimelineCellTimestampType#TIME}</li>
     *                      </ul>
     */
    public void setTimestampType(TimelineCellTimestampType timestampType) {
        mTimestampType = timestampType;
        // Re-runs the date setter so the timestamp text is rebuilt for the new type.
        setDueDate(mStartDate, mEndDate);
    }

    /**
     * Returns the start date.
     *
     * @return The start date
     */
    public Date getStartDate() {
        return mStartDate;
    }

    /**
     * Returns the end date.
     *
     * @return The end date
     */
    public Date getEndDate() {
        return mEndDate;
    }

    /**
     * Sets the due date for this item.
     *
     * @param dueDate The due date
     */
    public void setDueDate(Date dueDate) {
        setDueDate(dueDate, dueDate);
    }

    /**
     * Sets the start and end dates for this item.
     *
     * @param startDate The start date
     * @param endDate   The end date
     */
    public void setDueDate(Date startDate, Date endDate) {
        // Default the start date to today and the end date to the start date
        Calendar calToday = Calendar.getInstance();
        // A null start means now; a null end means the start, so setDueDate(null) gives a
        // single-instant item dated today.
        if (startDate == null) {
            startDate = calToday.getTime();
        }
        mStartDate = startDate;

        if (endDate == null) {
            endDate = mStartDate;
        }
        mEndDate = endDate;

        // The dates are swapped so that mStartDate is never after mEndDate.
        if (mStartDate.compareTo(mEndDate) > 0) {
            Date dateSwap = mStartDate;
            mStartDate = mEndDate;
            mEndDate = dateSwap;
        }
        setTimestamp(getDayTime(mStartDate));

        // Group mode 0 shows the month header; any other mode shows a day header prefixed with the
        // today text when the start is today.
        if (mGroupMode == 0) {
            // Set the month portion of the dates if we have it
            if (mMonthFormatter != null) {
                setMonth(mMonthFormatter.format(mStartDate));
            }
        } else if (mDateHeaderFormatter != null) {
            Calendar calStart = Calendar.getInstance();
            calStart.setTime(mStartDate);

            if (calStart.get(Calendar.YEAR) == calToday.get(Calendar.YEAR)
                    && calStart.get(Calendar.MONTH) == calToday.get(Calendar.MONTH)
                    && calStart.get(Calendar.DAY_OF_MONTH) == calToday.get(Calendar.DAY_OF_MONTH)) {
                setMonth(mTodayFormat + ", " + mDateHeaderFormatter.format(mStartDate));
            } else {
                setMonth(mDateHeaderFormatter.format(mStartDate));
            }
        }
    }

    public String getDayTime(Date date) {
        if (date == null) return "";

        if (mTimestampType == TimelineCellTimestampType.TIME) {
            // In TIME mode, today events get the today prefix before the time, and today rows
            // without an event show no time.
            return (mTimeFormatter != null) ? ((mTimeState == TimelineTimeState.TODAY_EVENT || mTimeState == TimelineTimeState.TODAY_EVENT_EARLY) ? mTodayFormat + ", " : "")
                    + ((mTimeState == TimelineTimeState.TODAY_NO_EVENT || mTimeState == TimelineTimeState.TODAY_ONLY_NO_EVENT) ? "" : mTimeFormatter.format(date)) : "";
        } else {
            if (mTimeState == TimelineTimeState.TODAY_EVENT || mTimeState == TimelineTimeState.TODAY_EVENT_EARLY)
                return mTodayFormat;

            if (mTimestampType == TimelineCellTimestampType.DAY_DATE) {
                return (mDayDateFormatter != null) ? mDayDateFormatter.format(date) : "";
            } else if (mTimestampType == TimelineCellTimestampType.DATE) {
                //Show Date Only
                return (mDateFormatter != null) ? mDateFormatter.format(date) : "";
            } else {
                // DUPLICATE and TODAY types fall back to a day-of-month format built here,
                // ignoring the configured formatters.
                return new SimpleDateFormat("d").format(date);
            }
        }
    }

    /**
     * Gets the date format for the timestamp
     *
     * @return DateFormat The date format for the timestamp
     */
    public DateFormat getDateFormat() {
        return mDateFormatter;
    }

    /**
     * Sets the date format for the timestamp
     * <p>
     * This method calls {@link #setDateFormat(DateFormat)}
     *
     * @param format The date format
     */
    public void setDateFormat(String format) {
        if (format != null) {
            setDateFormat(new SimpleDateFormat(format));
        }
    }

    /**
     * Sets the date format for the timestamp
     *
     * @param formatter The date formatter
     */
    public void setDateFormat(DateFormat formatter) {
        // Don't accept null formatters
        if (formatter != null) {
            mDateFormatter = formatter;
            setTimestamp(getDayTime(mStartDate));
        }
    }

    /**
     * Gets the time format for the timestamp
     *
     * @return DateFormat The date format for the timestamp
     */
    public DateFormat getTimeFormat() {
        return mTimeFormatter;
    }

    /**
     * Sets the time format for the timestamp
     * <p>
     * This method calls {@link #setTimeFormat(DateFormat)}
     *
     * @param format The date format
     */
    public void setTimeFormat(String format) {
        if (format != null) {
            setTimeFormat(new SimpleDateFormat(format));
        }
    }

    /**
     * Sets the time format for the timestamp
     *
     * @param formatter The date formatter
     */
    public void setTimeFormat(DateFormat formatter) {
        // Don't accept null formatters
        if (formatter != null) {
            mTimeFormatter = formatter;
            setTimestamp(getDayTime(mStartDate));
        }
    }

    /**
     * Gets the day date format for the timestamp
     *
     * @return DateFormat The date format for the day date text
     */
    public DateFormat getDayDateFormat() {
        return mDayDateFormatter;
    }

    /**
     * Sets the day date format for the timestamp
     * <p>
     * This method calls {@link #setDayDateFormat(DateFormat)}
     *
     * @param format The date format
     */
    public void setDayDateFormat(String format) {
        if (format != null) {
            setDayDateFormat(new SimpleDateFormat(format));
        }
    }

    /**
     * Sets the day date format for the timestamp
     *
     * @param formatter The date formatter
     */
    public void setDayDateFormat(DateFormat formatter) {
        // Don't accept null formatters
        if (formatter != null) {
            mDayDateFormatter = formatter;
            setTimestamp(getDayTime(mStartDate));
        }
    }

    /**
     * Gets the date format for the month divider text
     *
     * @return DateFormat The date format for the month text
     */
    public DateFormat getMonthFormat() {
        return mMonthFormatter;
    }

    /**
     * Sets the date format for the month divider text
     * <p>
     * This method calls {@link #setMonthFormat(DateFormat)}
     *
     * @param format The date format
     */
    public void setMonthFormat(String format) {
        if (format != null) {
            setMonthFormat(new SimpleDateFormat(format));
        }
    }

    /**
     * Sets the date format for the month divider text
     *
     * @param formatter The date formatter
     */
    public void setMonthFormat(DateFormat formatter) {
        // Don't accept null formatters
        if (formatter != null) {
            mMonthFormatter = formatter;
            // Make sure we update the month's text if needed
            if (mStartDate != null) {
                // This overwrites the header even in day group mode, and setDueDate rewrites it
                // with the mode-correct text the next time it runs.
                setMonth(mMonthFormatter.format(mStartDate));
            }
        }
    }

    /**
     * Gets the date format for the date header
     *
     * @return DateFormat The date format for the header text
     */
    public DateFormat getDateHeaderFormat() {
        return mDateHeaderFormatter;
    }

    /**
     * Sets the date format for the header in day mode
     * <p>
     * This method calls {@link #setDateHeaderFormat(DateFormat)}
     *
     * @param format The date format
     */
    public void setDateHeaderFormat(String format) {
        if (format != null) {
            setDateHeaderFormat(new SimpleDateFormat(format));
        }
    }

    /**
     * Sets the date format for the header in day mode
     *
     * @param formatter The date formatter
     */
    public void setDateHeaderFormat(DateFormat formatter) {
        // Don't accept null formatters
        if (formatter != null) {
            mDateHeaderFormatter = formatter;
            // Make sure we update the month's text if needed
            if (mStartDate != null) {
                // This sets the header without the today prefix; setDueDate adds the prefix when
                // it recomputes.
                setMonth(mDateHeaderFormatter.format(mStartDate));
            }
        }
    }

    /**
     * Gets the month divider text
     *
     * @return CharSequence The month text
     */
    public CharSequence getMonth() {
        return mMonth;
    }

    /**
     * Sets the month divider text
     *
     * @param month The month text
     */
    protected void setMonth(CharSequence month) {
        mMonth = month;
        if (mShouldDisplayTimestamp) {
            configureMonthLayout();
            mMonthTextView.requestLayout();
            mMonthTextView.invalidate();
        }
    }

    /**
     * Configure the month divider text layout
     */
    protected void configureMonthLayout() {
        // The width comes from the display, not the parent, so the header text can wrap wider than
        // this cell.
        int width = (int) (getResources().getDisplayMetrics().widthPixels - mPaddingStart - mPaddingEnd);
        checkHeaderTextAlignment(mMonth);
        mMonthLayout = obtainStaticLayout(mMonth, mMonthPaint, width, 1, mMonthCellHeight);
        mMonthTextView = setTextView(mMonthTextView, mMonthLayout);
        mMonthTextView.setGravity(Gravity.CENTER_VERTICAL);
        mMonthTextView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Sets the month divider text appearance
     *
     * @param resId The text appearance ID
     */
    public void setMonthTextAppearance(int resId) {
        mMonthTextAppearance = resId;
        mMonthPaint = createTextPaint(resId);

        if (mMonth != null && mShouldDisplayTimestamp) {
            configureMonthLayout();
            mMonthTextView.invalidate();
        }
    }

    /**
     * Gets the group mode to use for dividing items between Months and Days.
     *
     * @return int The group mode
     */
    protected int getGroupMode() {
        return mGroupMode;
    }

    /**
     * Sets the group mode to use for dividing items between Months and Days.
     *
     * @param group The group mode
     */
    protected void setGroupMode(int group) {
        mGroupMode = group;
    }

    /**
     * Gets whether to display the timestamp.
     *
     * @return boolean Whether to display the timestamp
     */
    public boolean getShouldDisplayTimestamp() {
        return mShouldDisplayTimestamp;
    }

    /**
     * Sets whether to display the timestamp.
     *
     * @param shouldDisplay Whether to display the timestamp
     */
    public void setShouldDisplayTimestamp(boolean shouldDisplay) {
        if (mShouldDisplayTimestamp != shouldDisplay) {
            mShouldDisplayTimestamp = shouldDisplay;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Gets whether to display the duplicate timestamp.
     *
     * @return boolean Whether to display the duplicate timestamp
     */
    public boolean getShouldDisplayDuplicateTimestamp() {
        return mShouldDisplayDuplicateTimestamp;
    }

    /**
     * Sets whether to display the duplicate timestamp.
     *
     * @param shouldDisplay Whether to display the duplicate timestamp
     */
    public void setShouldDisplayDuplicateTimestamp(boolean shouldDisplay) {
        if (mShouldDisplayDuplicateTimestamp != shouldDisplay) {
            mShouldDisplayDuplicateTimestamp = shouldDisplay;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Gets whether to display the footer divider on the cell.
     *
     * @return boolean Whether to display the footer divider
     */
    protected boolean getShouldDisplayDecoration() {
        return mShouldDisplayDecoration;
    }

    /**
     * Sets whether to display the footer divider.
     *
     * @param shouldDisplay Whether to display the footer divider
     */
    protected void setShouldDisplayDecoration(boolean shouldDisplay) {
        if (mShouldDisplayDecoration != shouldDisplay) {
            mShouldDisplayDecoration = shouldDisplay;
            if (mShouldDisplayDecoration) {
                // Make sure the system footer view is a member of the view group
                if (mDecorationView.getParent() == null) {
                    addSystemView(mDecorationView);
                }
            } else {
                // Removing the divider from the view group stops onLayout placing it; it is added
                // again when decoration is turned back on.
                removeView(mDecorationView);
            }
            requestLayout();
            invalidate();
        }
    }

    /**
     * Gets whether this item is enabled. Disabled items are faded out.
     *
     * @return boolean Whether the item is enabled
     */
    public boolean getIsEnabled() {
        return mIsEnabled;
    }

    /**
     * Sets whether this item is enabled. Disabled items are faded out.
     *
     * @param isEnabled Whether this item is enabled
     */
    public void setIsEnabled(boolean isEnabled) {
        if (mIsEnabled != isEnabled) {
            mIsEnabled = isEnabled;
            for (int index = 0; index < mStatusViews.size(); index++) {
                View statusView = getStatusView(index);
                if (statusView != null) {
                    statusView.setAlpha(mIsEnabled ? 1 : 0.5f);
                }
            }
            if (mIconView != null) {
                mIconView.setAlpha(mIsEnabled ? 1 : 0.5f);
            }
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void addSystemView(View v) {
        ViewGroup.LayoutParams vlp = v.getLayoutParams();
        if (vlp == null) {
            vlp = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(vlp)) {
            vlp = generateLayoutParams(vlp);
        }
        addView(v, vlp);
    }

    /**
     * Sets the Paint used to draw the timeline node today circle
     *
     * @param paint The paint
     */
    @Deprecated
    public void setTodayPaint(Paint paint) {
        this.mTodayPaint = paint;
    }

    /**
     * Sets the Paint used to draw the today line
     *
     * @param paint The paint
     */
    public void setTodayLinePaint(Paint paint) {
        this.mTodayLinePaint = paint;
    }

    /**
     * Sets the color used to draw the timeline node today circle
     *
     * @param color The color
     */
    @Deprecated
    public void setTodayColor(int color) {
        mTodayPaint.setColor(color);
    }

    /**
     * Sets the color used to draw the line on today row
     *
     * @param color The color
     */
    public void setTodayLineColor(int color) {
        mTodayLinePaint.setColor(color);
    }

    /**
     * Sets the line type of the chronology bar
     */
    public void setChronologyBarType(TimelineLineView.LineType type) {
        mChronologyBar.initLine(type);
    }

    /**
     * Gets the timeline line width
     *
     * @return float The timeline line width
     */
    public float getTimelineLineWidth() {
        return mTimelineLineWidth;
    }

    /**
     * Sets the timeline line width
     *
     * @param lineWidth The timeline line width
     */
    public void setTimelineLineWidth(float lineWidth) {
        // Negative widths are clamped to 0 for the stored value, but the bar is given the raw
        // argument.
        mTimelineLineWidth = (int) lineWidth < 0 ? 0 : lineWidth;
        mChronologyBar.setWidth(lineWidth);
    }

    /**
     * Gets the timeline node drawable
     *
     * @return Drawable The timeline node drawable
     */
    public Drawable getTimelineNode() {
        return mChronologyBar.getTimelineNode();
    }

    /**
     * Sets the timeline node drawable shown in view mode
     *
     * @param timelineNode The timeline node drawable
     */
    public void setTimelineNode(Drawable timelineNode) {
        mChronologyBar.setTimelineNode(timelineNode);
    }

    /**
     * Sets the timeline node drawable for that state
     *
     * @param timelineNode The timeline node drawable
     * @param stateType    The state ID
     */
    public void setTimelineNode(Drawable timelineNode, int stateType) {
        mChronologyBar.setTimelineNode(timelineNode, stateType);
    }

    /**
     * Sets the timeline node drawable color
     *
     * @param color The timeline node drawable color
     */
    public void setTimelineNodeColor(int color) {
        mChronologyBar.setTimelineNodeColor(color);
    }

    /**
     * Gets the timeline node size
     *
     * @return float The timeline node size
     */
    public float getNodeSize() {
        return mChronologyBar.getNodeSize();
    }

    /**
     * Sets the timeline node size
     *
     * @param nodeSize The timeline node size
     */
    public void setNodeSize(float nodeSize) {
        mChronologyBar.setNodeSize(nodeSize);
    }

    /**
     * Sets the timeline line drawable
     *
     * @param startLine The timeline start line drawable
     */
    public void setStartLine(Drawable startLine) {
        mChronologyBar.setStartLine(startLine);
    }

    /**
     * Sets the timeline line drawable
     *
     * @param endLine The timeline end line drawable
     */
    public void setEndLine(Drawable endLine) {
        mChronologyBar.setEndLine(endLine);
    }

    /**
     * Sets the timeline line color
     *
     * @param color The timeline start line color
     */
    public void setStartLine(int color) {
        mChronologyBar.setStartLine(color);
    }

    /**
     * Sets the timeline line color
     *
     * @param color The timeline end line color
     */
    public void setEndLine(int color) {
        mChronologyBar.setEndLine(color);
    }

    /**
     * Sets the timeline line size
     *
     * @param size The timeline line size
     */
    public void setLineSize(float size) {
        mChronologyBar.setLineSize(size);
    }

    /**
     * Sets the timeline line padding
     *
     * @param padding The timeline line padding
     */
    public void setLinePadding(float padding) {
        mChronologyBar.setLinePadding(padding);
    }

    /**
     * Gets the type of the timeline line, like PAST, START, UPCOMING
     *
     * @return TimelineCellState The type of the timeline line
     */
    public TimelineCellState getState() {
        return mState;
    }

    /**
     * Sets the type of the timeline line, like PAST, START, UPCOMING
     *
     * @param state The type of the timeline line
     */
    public void setState(TimelineCellState state) {
        if (state == null)
            state = TimelineCellState.NOT_SPECIFIED;
        mState = state;
        mChronologyBar.setState(mState);
        switch (mState) {
            case END:
            case PAST_END:
                mStateContentDescription = getContext().getResources().getString(R.string.timeline_end);
                break;
            case PROGRESS:
            case PAST_PROGRESS:
                mStateContentDescription = getContext().getResources().getString(R.string.timeline_progress);
                break;
            case START:
            case PAST_START:
                mStateContentDescription = getContext().getResources().getString(R.string.timeline_start);
                break;
            case UPCOMING:
            case PAST_UPCOMING:
                mStateContentDescription = getContext().getResources().getString(R.string.timeline_upcoming);
                break;
            case DONE:
            case PAST:
                mStateContentDescription = getContext().getResources().getString(R.string.timeline_done);
                break;
            case ADD:
                mStateContentDescription = getContext().getResources().getString(R.string.timeline_add);
                break;
            default:
                mStateContentDescription = getContext().getResources().getString(R.string.timeline_not_specified);
        }
    }

    public TimelineTimeState getTimeState() {
        return mTimeState;
    }

    public void setTimeState(TimelineTimeState type) {
        mTimeState = type;
        mChronologyBar.setTimeState(type);
    }

    public TimelineOrderType getOrderType() {
        return mOrderType;
    }

    public void setOrderType(TimelineOrderType type) {
        mOrderType = type;
    }

    /**
     * Measures a child view with the given space already used. When a
     * non-negative child width or height is given and the spec is not exact,
     * that dimension is made exact, capped by the available size.
     */
    protected void measureChildConstrained(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int childWidth, int parentHeightMeasureSpec, int heightUsed, int childHeight) {
        final ViewGroup.LayoutParams lp = child.getLayoutParams();
        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + widthUsed, lp.width);
        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + heightUsed, lp.height);
        int width = MeasureSpec.getMode(childWidthMeasureSpec);
        if (width != MeasureSpec.EXACTLY && childWidth >= 0) {
            // With an AT_MOST spec the requested size is capped by the available size; with
            // UNSPECIFIED it is used as given. For example, AT_MOST 300 and a request of 500 gives
            // EXACTLY 300.
            width = width != MeasureSpec.UNSPECIFIED ?
                    Math.min(MeasureSpec.getSize(childWidthMeasureSpec), childWidth) : childWidth;
            width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        } else {
            width = childWidthMeasureSpec;
        }
        int height = MeasureSpec.getMode(childHeightMeasureSpec);
        if (height != MeasureSpec.EXACTLY && childHeight >= 0) {
            height = height != MeasureSpec.UNSPECIFIED ?
                    Math.min(MeasureSpec.getSize(childHeightMeasureSpec), childHeight) : childHeight;
            height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            height = childHeightMeasureSpec;
        }

        child.measure(width, height);
    }

    private int getCharacterMeasurement(CharSequence rightAttribute, TextPaint mRightAttributePaint) {
        if (rightAttribute == null)
            return -1;

        int length = rightAttribute.length();
        float[] widths = new float[length];
        mRightAttributePaint.getTextWidths(rightAttribute, 0, length, widths);
        float res = 0;
        for (int i = 0; i < length; i++) {
            res += widths[i];
        }
        return (int) Math.ceil(res);
    }

    /**
     * Checks whether the user clicked on a clickable cell.
     *
     * @param ev The motion event
     * @return boolean Whether the user clicked on this view and the cell is clickable
     */
    public boolean isCardClicked(MotionEvent ev, View view) {
        boolean clicked = false;
        if (isCellClickable()) {
            int[] local = new int[2];
            getLocationOnScreen(local);
            Rect v = new Rect(local[0], local[1], local[0] + this.getWidth(), local[1] + this.getHeight());
            clicked = v.contains(Float.valueOf(ev.getRawX()).intValue(), Float.valueOf(ev.getRawY()).intValue());
            if (clicked) {
                Drawable foreground = getForeground();
                if (foreground instanceof RippleDrawable) {
                    RippleDrawable rippleDrawable = (RippleDrawable) foreground;
                    rippleDrawable.setHotspot(ev.getRawX() - local[0], ev.getRawY() - local[1]);

                    // Show the pressed ripple briefly
                    int[] drawableState = {android.R.attr.state_pressed, android.R.attr.state_enabled};
                    rippleDrawable.setState(drawableState);
                    // The pressed state is cleared after 200 ms on the main looper, so the ripple
                    // plays as a short tap even without a real press.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int[] drawableState = {};
                            rippleDrawable.setState(drawableState);
                        }
                    }, 200);
                }
            }
        }

        return clicked;
    }

    /**
     * Checks whether a cell is clickable
     */
    public boolean isCellClickable() {
        boolean isClickable = mIsEnabled && mTimeState != TimelineTimeState.TODAY_NO_EVENT && mTimeState != TimelineTimeState.TODAY_ONLY_NO_EVENT
                && mCellType == TimelineCellType.DETAILED;
        // Called on every click check; this adds the ripple foreground when the cell can be
        // clicked and removes it when it cannot.
        if (isClickable) {
            // enable the foreground drawable to give the ripple effect.
            if (getForeground() == null) setForeground(mRippleDrawable);
        } else {
            setForeground(null);
        }
        return isClickable;
    }

    protected void checkHeaderTextAlignment(CharSequence month) {
        if (!TextUtils.isEmpty(month)) {
            boolean isRtl = Utility.isRTL();

            boolean isRtlText =
                    (Character.getDirectionality(month.charAt(0))
                            == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                            || Character.getDirectionality(month.charAt(0))
                            == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC);

            // Only RTL layouts adjust the header alignment, based on the direction of the header's
            // first character.
            if (isRtl) {
                if (isRtlText) {
                    setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                } else {
                    setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                }
            }
        }
    }

    /**
     * Generates the appropriate AccessibilityNodeInfo object given a cell's state.
     * @param info - node info used to send information down to the accessibility service.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        StringBuilder accessString = new StringBuilder("");

        if (mCellType == TimelineCellType.MARKER) {
            accessString = new StringBuilder(getContext().getResources().getString(R.string.timeline_cell_header_content_description));
            accessString.append(" ").append(mMonth);

        } else if (mTimeState == TimelineTimeState.TODAY_NO_EVENT
                || mTimeState == TimelineTimeState.TODAY_ONLY_NO_EVENT) {
            // Unset fields append as "null" through StringBuilder.
            accessString.append(getContext().getResources().getString(R.string.timeline_now)).append(" ").append(mTimestamp).append(" ").append(mMonth);
        } else {
            accessString.append(mTimestamp).append(" ").append(mMonth);
            if (mTimeState == TimelineTimeState.PAST) {
                accessString.append(" ").append(getContext().getResources().getString(R.string.timeline_past));
            } else if (mTimeState == TimelineTimeState.FUTURE) {
                accessString.append(" ").append(getContext().getResources().getString(R.string.timeline_future));
            }
            accessString.append(" ").append(mStateContentDescription);
        }

        if (!mIsEnabled) {
            accessString.append(" ").append(getContext().getResources().getString(R.string.timeline_cell_disabled));
        }
        info.setText(accessString);
    }

    public enum TimelineCellState {
        START,
        PAST,
        PAST_UPCOMING,
        TODAY,
        DONE,
        UPCOMING,
        END,
        MONTH,
        NOT_SPECIFIED,
        PAST_PROGRESS,
        PROGRESS,
        PAST_START,
        PAST_END,
        ADD
    }

    public enum TimelineTimeState {
        PAST,
        TODAY_NO_EVENT,
        TODAY_EVENT,
        FUTURE,
        TODAY_EVENT_EARLY,
        TODAY_ONLY_NO_EVENT
    }

    public enum TimelineOrderType {
        FIRST,
        MIDDLE,
        LAST,
        BEFORE_MONTH
    }

    public enum TimelineCellType {
        DETAILED,
        MARKER,
        PREVIEW,
        LOADING
    }
}
