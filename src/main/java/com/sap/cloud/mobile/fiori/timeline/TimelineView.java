package com.sap.cloud.mobile.fiori.timeline;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

import java.util.List;

/**
 * TimelineView contains an adapter for the Timeline card views. In normal use,
 * toggle between using TimelineAdapter or the TimelineView. TimelineAdapter
 * allows flexibility with a RecyclerView and toggling between Timeline and
 * List; TimelineView allows out of the box functionality.
 * <p>
 * To set up custom empty images, headlines, or descriptions use the setters:
 * {@link #setEmptyDrawable(Drawable) setEmptyDrawable},
 * {@link #setEmptyHeadline(CharSequence) setEmptyHeadline},
 * {@link #setEmptyDescription(CharSequence) setEmptyDescription},
 * <p>
 * Items shown in the timeline are the data structure TimelineCellData.
 * Call scrollToToday() to ensure the TimelineView is centered around
 * today's events.
 */
public class TimelineView extends ViewGroup {

    protected TimelineCellProvider mAdapter;
    private RecyclerView mRecyclerView;

    protected Drawable mEmptyDrawable;
    protected CharSequence mEmptyHeadline;
    protected CharSequence mEmptyDesc;

    protected ImageView mEmptyImage;
    protected TextView mEmptyHeadlineView;
    protected TextView mEmptyDescView;

    private Drawable mCachedEmptyDrawable;
    private CharSequence mCachedEmptyHeadline;
    private int mCachedEmptyHeadlineTextAppearance;
    private CharSequence mCachedEmptyDesc;
    private int mCachedEmptyDescTextAppearance;
    protected float mEmptyHeight;
    protected float mEmptyWidth;
    protected float mTimelineLineWidth;
    private float mCachedTimelineLineWidth;
    private boolean mFirstLoad = true;
    protected boolean mShouldDisplayTimestamp = true;
    private boolean mCachedShouldDisplayTimestamp;
    protected TimelineItemTouchListener.TimelineItemClickListener mClickListener;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.timelineViewStyle);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.TimelineView);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        addView(mRecyclerView);

        // Attributes are only read into cached fields here; init applies them, which needs the
        // empty-state views it creates.
        initializeStyledAttributes(attrs, defStyleAttr, defStyleRes);
        init();
    }

    protected void initializeStyledAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TimelineView, defStyleAttr,
            defStyleRes);

        mCachedEmptyDrawable = typedArray.getDrawable(R.styleable.TimelineView_timelineEmptyDrawable);
        mCachedEmptyHeadline = typedArray.getText(R.styleable.TimelineView_timelineEmptyHeadline);
        mCachedEmptyHeadlineTextAppearance = typedArray.getResourceId(
            R.styleable.TimelineView_timelineEmptyHeadlineTextAppearance, 0);
        mCachedEmptyDesc = typedArray.getText(R.styleable.TimelineView_timelineEmptyDescription);
        mCachedEmptyDescTextAppearance = typedArray.getResourceId(
            R.styleable.TimelineView_timelineEmptyDescriptionTextAppearance, 0);

        mCachedShouldDisplayTimestamp = typedArray.getBoolean(R.styleable.TimelineView_timelineShouldDisplayTimestamp,
            true);
        // The attribute is read as a float, and the bar-width dimension in pixels is the fallback
        // when it is unset.
        mCachedTimelineLineWidth = typedArray.getFloat(R.styleable.TimelineView_timelineLineWidth,
            getResources().getDimension(R.dimen.timeline_bar_width));

        typedArray.recycle();
    }

    protected void init() {
        // Initialize default image and empty-state texts
        mEmptyImage = new ImageView(getContext());
        // The setters also update the child views, so the views must exist before the setters are
        // called.
        setEmptyDrawable(mCachedEmptyDrawable);
        addView(mEmptyImage);

        mEmptyHeadlineView = new AppCompatTextView(getContext());
        mEmptyHeadlineView.setMaxLines(1);
        mEmptyHeadlineView.setGravity(Gravity.CENTER);
        mEmptyHeadlineView.setEllipsize(TextUtils.TruncateAt.END);
        mEmptyHeadlineView.setTextAppearance(mCachedEmptyHeadlineTextAppearance);
        setEmptyHeadline(mCachedEmptyHeadline);
        addView(mEmptyHeadlineView);

        mEmptyDescView = new AppCompatTextView(getContext());
        mEmptyDescView.setMaxLines(3);
        mEmptyDescView.setGravity(Gravity.CENTER);
        mEmptyDescView.setEllipsize(TextUtils.TruncateAt.END);
        mEmptyDescView.setTextAppearance(mCachedEmptyDescTextAppearance);
        setEmptyDescription(mCachedEmptyDesc);
        addView(mEmptyDescView);

        setShouldDisplayTimestamp(mCachedShouldDisplayTimestamp);
        setTimelineLineWidth(mCachedTimelineLineWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int minHeight = getMinimumHeight();

        // The empty block's height is rebuilt on every measure pass; onLayout uses it to center
        // the icon, headline and description vertically.
        mEmptyWidth = getResources().getDimension(R.dimen.timeline_empty_width);
        mEmptyHeight = getResources().getDimension(R.dimen.timeline_empty_icon_size);

        // An empty headline adds neither its margin nor its height, yet onLayout still adds the
        // icon margin, so the empty block is drawn lower than centered.
        if (!TextUtils.isEmpty(mEmptyHeadline)) {
            mEmptyHeight += getResources().getDimension(R.dimen.timeline_empty_icon_margin);
            int widthSpec = MeasureSpec.makeMeasureSpec((int) mEmptyWidth, MeasureSpec.AT_MOST);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mEmptyHeadlineView.measure(widthSpec, heightSpec);
            mEmptyHeight += mEmptyHeadlineView.getMeasuredHeight();
        }

        if (!TextUtils.isEmpty(mEmptyDesc)) {
            mEmptyHeight += getResources().getDimension(R.dimen.timeline_empty_headline_margin);
            int widthSpec = MeasureSpec.makeMeasureSpec((int) mEmptyWidth, MeasureSpec.AT_MOST);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

            mEmptyDescView.measure(widthSpec, heightSpec);
            mEmptyHeight += mEmptyDescView.getMeasuredHeight();
        }

        // If the height is unconstrained, set it appropriately
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            if (mAdapter != null && mAdapter.getItemCount() > 0) {
                // Timeline should be the size of all its cells
                height = mAdapter.getHeight();
            }
        }
        // A height at or below the minimum is raised: to at least the preview height when there
        // are items, otherwise to at least the empty block's height.
        if (height <= minHeight) {
            if (mAdapter != null && mAdapter.getItemCount() != 0) {
                // Timeline doesn't have minimum but should be at least the preview height
                height = Math.max((int) getResources().getDimension(R.dimen.timeline_preview_height), minHeight);
            } else {
                // Timeline showing empty drawable should have minimum size of the all icons/headline/description
                height = Math.max((int) mEmptyHeight, minHeight);
            }
        }
        // Both dimensions are wrapped as EXACTLY specs before being stored as the measured width
        // and height.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Visibility is switched during layout, so an adapter count change shows up only after the
        // next layout pass.
        if (mAdapter != null && mAdapter.getItemCount() != 0) {
            mEmptyImage.setVisibility(View.GONE);
            mEmptyHeadlineView.setVisibility(View.GONE);
            mEmptyDescView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            // The RecyclerView is laid out at the full bounds but is never measured by this view.
            mRecyclerView.layout(0, 0, getWidth(), getHeight());
        } else {
            mEmptyImage.setVisibility(View.VISIBLE);
            mEmptyHeadlineView.setVisibility(View.VISIBLE);
            mEmptyDescView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);

            // Layout each item stacked vertically, with separation margin between them
            float currentRowPosition = (getHeight() - mEmptyHeight) / 2;
            float emptyIconWidth = getResources().getDimension(R.dimen.timeline_empty_icon_size);
            mEmptyImage.layout((int) ((getWidth() - emptyIconWidth) / 2), (int) currentRowPosition,
                (int) ((getWidth() + emptyIconWidth) / 2), (int) (currentRowPosition + emptyIconWidth));

            currentRowPosition += emptyIconWidth;
            currentRowPosition += getResources().getDimension(R.dimen.timeline_empty_icon_margin);
            // Headline and description use the widths measured in onMeasure; when their text was
            // empty they were not measured this pass.
            int emptyHeadlineWidth = mEmptyHeadlineView.getMeasuredWidth();
            mEmptyHeadlineView.layout((getWidth() - emptyHeadlineWidth) / 2, (int) currentRowPosition,
                (getWidth() + emptyHeadlineWidth) / 2,
                (int) (currentRowPosition + mEmptyHeadlineView.getMeasuredHeight()));

            currentRowPosition += mEmptyHeadlineView.getMeasuredHeight();
            currentRowPosition += getResources().getDimension(R.dimen.timeline_empty_headline_margin);
            int emptyDescWidth = mEmptyDescView.getMeasuredWidth();
            mEmptyDescView.layout((getWidth() - emptyDescWidth) / 2, (int) (currentRowPosition),
                (getWidth() + emptyDescWidth) / 2, (int) (currentRowPosition + mEmptyDescView.getMeasuredHeight()));
        }
    }

    /**
     * Retrieves the drawable object representing the empty image of the Timeline.
     *
     * @return The drawable object representing the empty image of the Timeline.
     */
    public Drawable getEmptyDrawable() {
        return mEmptyDrawable;
    }

    /**
     * Sets the drawable object to the Empty Image.
     *
     * @param drawable Drawable to replace the appearance of the Empty Image of Timeline.
     */
    public void setEmptyDrawable(Drawable drawable) {
        mEmptyDrawable = drawable;
        mEmptyImage.setImageDrawable(drawable);
        mEmptyImage.requestLayout();
        mEmptyImage.invalidate();
    }

    /**
     * Returns the headline text shown when the Timeline is empty.
     *
     * @return the headline text shown when the Timeline is empty.
     */
    @Nullable
    public CharSequence getEmptyHeadline() {
        return mEmptyHeadline;
    }

    /**
     * Sets the headline text for Timeline.
     *
     * @param headline New text to replace old in the empty headline of Timeline
     */
    public void setEmptyHeadline(@Nullable CharSequence headline) {
        mEmptyHeadline = headline;
        mEmptyHeadlineView.setText(headline);
        mEmptyHeadlineView.requestLayout();
        mEmptyHeadlineView.invalidate();
    }

    /**
     * Returns the description text shown when the Timeline is empty.
     *
     * @return the description text shown when the Timeline is empty.
     */
    @Nullable
    public CharSequence getEmptyDescription() {
        return mEmptyDesc;
    }

    /**
     * Sets the description text for Timeline.
     *
     * @param description New text to replace old in the empty description of Timeline
     */
    public void setEmptyDescription(@Nullable CharSequence description) {
        mEmptyDesc = description;
        mEmptyDescView.setText(description);
        mEmptyDescView.requestLayout();
        mEmptyDescView.invalidate();
    }

    // Getters for package-private test access
    @VisibleForTesting
    ImageView getEmptyImage() {
        return mEmptyImage;
    }

    @VisibleForTesting
    TextView getEmptyHeadlineView() {
        return mEmptyHeadlineView;
    }

    @VisibleForTesting
    TextView getEmptyDescriptionView() {
        return mEmptyDescView;
    }

    @VisibleForTesting
    RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Sets the provided Timeline adapter to the Timeline View.
     *
     * @param timelineCellProvider Adapter containing the list of valid CellData
     */
    public void setAdapter(@Nullable TimelineCellProvider timelineCellProvider) {
        if (timelineCellProvider != null) {
            mAdapter = timelineCellProvider;

            // Set cached attribute values now that adapter exists
            mAdapter.setShouldDisplayTimestamp(mShouldDisplayTimestamp);
            mAdapter.setTimelineLineWidth(mTimelineLineWidth);
            mAdapter.setClickListener(mClickListener);

            mRecyclerView.setAdapter(mAdapter);

            // ItemDecoration as month headers overlaying Timeline line
            mRecyclerView.addItemDecoration(new TimelineStickyHeader(mAdapter));

            // The initial scroll runs only once, on the first adapter that already has items; an
            // empty adapter leaves it for setCellListAndScroll.
            if (mFirstLoad && mAdapter.getItemCount() > 0) {
                scrollToToday();
                mFirstLoad = false;
            }
        } else {
            // Passing null detaches the RecyclerView but keeps mAdapter, so measure and layout
            // still read the old adapter's item count.
            mRecyclerView.setAdapter(null);
        }
    }

    /**
     * Set a new list of data to be shown in the adapter. Automatically scrolls
     * to the relevant content after the first data load
     *
     * @param context   Context required for resource data
     * @param cellList  List of valid CellData items. Non-valid data will
     *                  cause UNDEFINED behavior.
     */
    public void setCellListAndScroll(@NonNull Context context, @Nullable List<TimelineCellData> cellList) {
        if (mAdapter != null) {
            mAdapter.setCellList(context, cellList);

            // The flag is cleared even if the new list is empty, because scrollToToday then does
            // nothing and no later load will scroll.
            if (mFirstLoad) {
                scrollToToday();
                mFirstLoad = false;
            }
        }
    }

    /**
     * Tells the RecyclerView containing cell data to center around today's date
     */
    public void scrollToToday() {
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            // Targets the item just before today so one earlier item stays visible above it;
            // Math.max keeps an index of 0 from becoming -1.
            mRecyclerView.getLayoutManager().scrollToPosition(Math.max(0, mAdapter.getTodayIndex() - 1));
        }
    }

    /**
     * Forwards scrolling to the inner RecyclerView instead of scrolling the whole TimelineView.
     */
    @VisibleForTesting
    @Override
    public void scrollBy(int x, int y) {
        mRecyclerView.scrollBy(x, y);
    }

    /**
     * Sets the timeline item click listener.
     *
     * @param listener Pass null to remove the timeline item click listener.
     */
    public void setClickListener(@Nullable TimelineItemTouchListener.TimelineItemClickListener listener) {
        mClickListener = listener;
        if (mAdapter != null) {
            mAdapter.setClickListener(listener);
        }
    }

    /**
     * Decide whether to show TimeStamp and bar if available.
     *
     * @param shouldDisplayTimestamp Decide to show TimeStamp and bar information here.
     */
    public void setShouldDisplayTimestamp(boolean shouldDisplayTimestamp) {
        mShouldDisplayTimestamp = shouldDisplayTimestamp;
        if (mAdapter != null) {
            mAdapter.setShouldDisplayTimestamp(shouldDisplayTimestamp);
        }
    }

    /**
     * Set the width for timestamp line if the timestamp is not intended to be hidden.
     *
     * @param width The timeline line width
     */
    public void setTimelineLineWidth(float width) {
        mTimelineLineWidth = width;
        if (mAdapter != null) {
            mAdapter.setTimelineLineWidth(width);
        }
    }
}
