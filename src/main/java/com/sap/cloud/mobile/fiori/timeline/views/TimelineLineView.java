/*
 * Draws one timeline cell's track: a node drawable plus up to two solid line segments, one before
 * and one after the node, laid out vertically or horizontally. The constructor reads styled
 * attributes into cached fields, and init then pushes them through the setters, starting in the
 * NOT_SPECIFIED state with future-colored segments. setState picks the node drawable and size,
 * setTimeState replaces the segments with past- or future-colored ColorDrawables, and initLine
 * chooses which segments are visible. initDrawable recomputes all drawable bounds on each measure
 * and size change, and onDraw paints the visible parts with those bounds.
 */
package com.sap.cloud.mobile.fiori.timeline.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView.TimelineCellState;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView.TimelineTimeState;

public class TimelineLineView extends View {
    /**
     * Set only by initLine; while null, initDrawable skips initLine and keeps the current segment
     * visibilities.
     */
    private LineType mLineType;

    private boolean mIsPreview;
    /**
     * These hold View.VISIBLE or View.GONE and gate both bound computation and drawing,
     * independently of the view's own visibility.
     */
    private int mTimelineNodeVisibility = View.VISIBLE;
    private int mStartLineVisibility = View.VISIBLE;
    private int mEndLineVisibility = View.VISIBLE;

    private Drawable mTimelineNode;  // Timeline node, for the start of the event 
    private Drawable mStartLine;      // Line segment from previous event to current one  
    private Drawable mEndLine;        // Line segment from current event to next one

    private float mTimelineNodeSize;
    private float mLineSize;
    private float mLinePadding;
    /**
     * Extent across the bar: the measured width when vertical, the measured height when
     * horizontal; the node is centered within it.
     */
    private float  mTimelineWidth;
    /**
     * Bounds of the node after positioning; segment ends are placed relative to its edges, so the
     * node must be positioned before the segments.
     */
    private Rect mBounds;
    
    /**
     * Past and future colors are only stored here; they take effect when setTimeState builds new
     * segment drawables.
     */
    private int mPastLineColor;

    private int mFutureLineColor;

    private LineOrientation mLineOrientation;

    /**
     * mState picks the node drawable and its vertical offset in initDrawable; mTimeState records
     * the last non-null value given to setTimeState.
     */
    private TimelineCellState mState;
    private TimelineTimeState mTimeState;

    /**
     * START is the segment before the node (top or left), END the one after it; in horizontal
     * right-to-left layouts initLine swaps the one-sided cases.
     */
    public enum LineType {
        START_AND_END,
        END_ONLY,
        START_ONLY,
        NO_LINE
    }

    public enum LineOrientation {
        HORIZONTAL,
        VERTICAL
    }

    /**
     * Values read from styled attributes; init applies them through the setters.
     */
    private float mCachedTimelineNodeSize;
    private int  mCachedPastLineColor;
    private int  mCachedFutureLineColor;
    private float mCachedLineSize;
    private float mCachedLinePadding;
    private LineOrientation mCachedLineOrientation;

    public TimelineLineView(Context context) {
        this(context,null);
    }

    public TimelineLineView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.timelineLineViewStyle);
    }

    public TimelineLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.TimelineLineViewStyle);
    }

    /**
     * Attributes must be read before init, because init copies the cached fields into the live
     * ones.
     */
    public TimelineLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeStyledAttributes(attrs, defStyleAttr, defStyleRes);
        init();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        // Vertical bar: bar width by node size, e.g. bar 24px and node 19.2px give a 24x19
        // request; the parent's spec can still override it.
        int width = (int) mTimelineWidth;
        int height =  (int) mTimelineNodeSize;

        // A horizontal line swaps the roles of bar width and node size
        if(mLineOrientation== LineOrientation.HORIZONTAL){
            width = (int) mTimelineNodeSize;
            height = (int)mTimelineWidth;
        }
        setMeasuredDimension(resolveSizeAndState(width,widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0));
        // getWidth and getHeight still report the last laid-out size here, so onSizeChanged
        // repeats this once the new size is applied.
        initDrawable();
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initDrawable();
    }

    /**
     * Non-preview: size 2 gives NO_LINE for every position before position is checked; otherwise
     * position 1 is END_ONLY and the last is START_ONLY. E.g. size 5: position 1 END_ONLY, 2 and 3
     * START_AND_END, 4 START_ONLY, and position 0 also START_AND_END. Preview: size 3 gives
     * END_ONLY for 0 and 1 and NO_LINE for 2.
     */
    public static LineType getTimelineViewType(int position, int size, boolean isPreview) {
        if(!isPreview){
            if (size == 2) {
                return LineType.NO_LINE;
            } else if (position == 1) {
                return LineType.END_ONLY;
            } else if (position == size -1) {
                return LineType.START_ONLY;
            } else return LineType.START_AND_END;
        }
        else{
            if(size==1 || position==size-1) return LineType.NO_LINE;
            else return LineType.END_ONLY;
        }
    }

    public LineType getLineType(){
        return mLineType;
    }

    /**
     * Read only by setTimeState for today cells, so it has to be set before that call.
     */
    protected void setIsPreview(boolean isPreview){ mIsPreview = isPreview; }

    private void initializeStyledAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Values resolve from the XML attributes first, then the defStyleAttr theme style, then
        // defStyleRes.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TimelineLineView, defStyleAttr, defStyleRes);
        final int defaultColor = ContextCompat.getColor(getContext(), R.color.sap_ui_button_text_color);

        // Theme color with a resource fallback; both line colors default to it.
        final int themedColor = MaterialColors.getColor(this, R.attr.sap_fiori_color_s2, defaultColor);

        mCachedPastLineColor = typedArray.getColor(R.styleable.TimelineLineView_pastLine, themedColor);
        mCachedFutureLineColor = typedArray.getColor(R.styleable.TimelineLineView_line, themedColor);
        // Pixel sizes come back as ints; the dimension defaults are truncated to int.
        mCachedTimelineNodeSize = typedArray.getDimensionPixelSize(R.styleable.TimelineLineView_markerSize,(int)getResources().getDimension(R.dimen.timeline_large_node_size));
        mCachedLineSize = typedArray.getDimensionPixelSize(R.styleable.TimelineLineView_lineSize,(int)getResources().getDimension(R.dimen.timeline_line_width));

        // The enum attribute uses 1 for vertical, which is also the default; any other value means
        // horizontal.
        int orientation = typedArray.getInt(R.styleable.TimelineLineView_lineOrientation, 1);
        mCachedLineOrientation = orientation==1? LineOrientation.VERTICAL : LineOrientation.HORIZONTAL;

        mCachedLinePadding = typedArray.getDimensionPixelSize(R.styleable.TimelineLineView_linePadding,(int)getResources().getDimension(R.dimen.timeline_node_padding));

        // The TypedArray must not be read after recycle.
        typedArray.recycle();
    }

    private void init() {
        // setState gives the view a node drawable before layout; the cached marker size applied
        // next overrides the size it chose. The bar width comes from a dimension, not from an
        // attribute.
        setState(TimelineCellState.NOT_SPECIFIED);

        mTimelineWidth = getResources().getDimension(R.dimen.timeline_bar_width);
        setNodeSize(mCachedTimelineNodeSize);
        setLineSize(mCachedLineSize);
        setLineOrientation(mCachedLineOrientation);
        setLinePadding(mCachedLinePadding);
        setPastLineColor(mCachedPastLineColor);
        setFutureLineColor(mCachedFutureLineColor);
        // Both segments begin in the future color until setTimeState chooses otherwise.
        setStartLine(mFutureLineColor);
        setEndLine(mFutureLineColor);
    }

    private void initDrawable() {
        boolean isLayoutRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int h,w;
        h = getHeight();
        w = getWidth();
        float paddingTop = getResources().getDimension(R.dimen.timeline_padding_top);
        // Re-applied on each pass so segment visibility follows the current layout direction and
        // orientation.
        if(getLineType()!=null){
            initLine(getLineType());
        }

        float y;
        // Start, end and upcoming states (past or not) sit 4dp below the top padding; unlisted
        // states fall to the 2dp branch.
        if(mState==TimelineCellState.START ||
                mState==TimelineCellState.PAST_START ||
                mState==TimelineCellState.END ||
                mState==TimelineCellState.PAST_END ||
                mState==TimelineCellState.UPCOMING ||
                mState==TimelineCellState.PAST_UPCOMING ){
            float offset = getResources().getDimension(R.dimen.timeline_node_offset_4dp);
            y = paddingTop + offset;
        }
        else if(mState==TimelineCellState.TODAY) {
            // Centered: h=40 and node 10 give y=15; a cell taller than the last-cell bottom margin
            // pins the node at the node padding instead.
            y = (h-mTimelineNodeSize)/2;
            final float timelineBottomSpacing = getResources().getDimension(R.dimen.timeline_last_cell_margin_bottom);
            if(h>(int)timelineBottomSpacing) y = getResources().getDimension(R.dimen.timeline_node_padding);
        }
        else {
            float offset = getResources().getDimension(R.dimen.timeline_node_offset_2dp);
            y = paddingTop + offset;
        }
        int x = (w/2);
        int y2 = (h/2);
        if (mTimelineNode != null) {
            if (mLineOrientation==LineOrientation.VERTICAL){
                // Vertical node centered across the bar: bar 24 and node 12 give left 6, right 18,
                // top y, bottom y+12.
                mTimelineNode.setBounds((int) ((mTimelineWidth-mTimelineNodeSize)/2), (int) y,
                    (int) ((mTimelineWidth+mTimelineNodeSize)/2), (int) (mTimelineNodeSize + y));
            } else if (isLayoutRtl) {
                // Horizontal node is centered across the bar height and placed flush right in
                // right-to-left layouts, flush left otherwise.
                mTimelineNode.setBounds((int) (w - mTimelineNodeSize), (int)((mTimelineWidth-mTimelineNodeSize)/2),
                        w, (int) ((mTimelineWidth+mTimelineNodeSize)/2));
            } else {
                mTimelineNode.setBounds(0,(int) ((mTimelineWidth-mTimelineNodeSize)/2),
                        (int) mTimelineNodeSize, (int) ((mTimelineWidth+mTimelineNodeSize)/2));
            }
            mBounds = mTimelineNode.getBounds();
        }

        int x2 = x - ((int) mLineSize >> 1);
        int y3 = y2 - ((int) mLineSize >> 1);
        if(mLineOrientation==LineOrientation.HORIZONTAL) {
            if (mStartLine != null && mStartLineVisibility==VISIBLE) {
                // Horizontal segments run from the padding to the node's left edge, and from its
                // right edge to the far side, each leaving the padding as a gap.
                mStartLine.setBounds((int)mLinePadding, y3, (int)(mBounds.left-mLinePadding), (int)(mLineSize + y3));
            }
            if (mEndLine != null && mEndLineVisibility==VISIBLE) {
                mEndLine.setBounds((int)(mBounds.right+mLinePadding), y3, (int)(w-mLinePadding), (int)(mLineSize + y3));
            }
        }
        else if(mState==TimelineCellState.MONTH){
            // MONTH draws one full-height segment; setState gives MONTH a node size of 0, so no
            // node is drawn.
            mStartLine.setBounds(x2, 0, (int) (mLineSize + x2), h);
        }
        else {
            if (mStartLine != null && mStartLineVisibility==VISIBLE) {
                // Vertical segments run from the top to just above the node and from just below it
                // to the bottom, with the padding as the gap.
                mStartLine.setBounds(x2, 0, (int)(mLineSize + x2), (int) (mBounds.top-mLinePadding));
            }
            if (mEndLine != null && mEndLineVisibility==VISIBLE) {
                mEndLine.setBounds(x2,(int) (mBounds.bottom+mLinePadding), (int) (mLineSize + x2), h);
            }
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawables paint with the bounds from the last initDrawable; setters only invalidate, so
        // size changes show after the next measure or resize.
        if (mTimelineNodeVisibility==VISIBLE) mTimelineNode.draw(canvas);
        if (mStartLine != null && mStartLineVisibility==VISIBLE) mStartLine.draw(canvas);
        if (mEndLine != null && mEndLineVisibility==VISIBLE) mEndLine.draw(canvas);
    }

    /**
     * A value whose int part is negative is stored as 0; it is applied at the next measure, since
     * no layout is requested.
     */
    public void setWidth(float w){ mTimelineWidth = (int)w<0? 0 : w; }

    public Drawable getTimelineNode() {
        return mTimelineNode;
    }
    
    public void setTimelineNode(Drawable d){
        // Null restores the current state's default node; MONTH sets no drawable, so there the
        // previous node stays.
        if(d==null){
            setState(mState);
        }
        else
            mTimelineNode = d;
        invalidate();
    }

    public void setTimelineNode(Drawable d, int color){
        // Mutating keeps the tint from spreading to other drawables loaded from the same resource.
        d = d.mutate();
        d.setTint(color);
        setTimelineNode(d);
    }

    public void setTimelineNodeColor(int color){
        setTimelineNode(mTimelineNode,color);
    }

    public float getNodeSize() {
        return mTimelineNodeSize;
    }

    public void setNodeSize(float size) {
        // A size truncating to -1 leaves everything unchanged; zero or less hides the node with
        // size 0; anything positive shows it.
        int s = (int)size;
        if(s == (int) -1) return;
        if(s <= 0) {
            mTimelineNodeSize = 0;
            mTimelineNodeVisibility = View.GONE;
        }
        else {
            mTimelineNodeSize = size;
            mTimelineNodeVisibility = View.VISIBLE;
        }
        invalidate();
    }

    public void setPastLineColor(int pastLineColor) {
        mPastLineColor = pastLineColor;
    }

    public void setFutureLineColor(int futureLineColor) {
        mFutureLineColor = futureLineColor;
    }

    public void setStartLine(Drawable d){
        // Null only hides the segment and keeps the old drawable, which initLine can make visible
        // again.
        if(d==null){
            mStartLineVisibility = View.GONE;
        }
        else {
            mStartLine = d;
            mStartLineVisibility = View.VISIBLE;
        }
        invalidate();
    }

    public void setEndLine(Drawable d){
        if(d==null){
            mEndLineVisibility = View.GONE;
        }
        else {
            mEndLine = d;
            mEndLineVisibility = View.VISIBLE;
        }
        invalidate();
    }

    public void setStartLine(@ColorInt int color) {
        // Each call replaces the segment with a fresh ColorDrawable of that color.
        setStartLine(new ColorDrawable(color));
    }

    public void setEndLine(@ColorInt int color) {
        setEndLine(new ColorDrawable(color));
    }

    /**
     * Line size and padding are only read when initDrawable recomputes bounds.
     */
    public void setLineSize(float lineSize) {
        mLineSize = lineSize;
        invalidate();
    }

    public void setLinePadding(float linePadding) {
        mLinePadding = linePadding;
        invalidate();
    }

    public void initLine(LineType type) {
        int layoutDirection = getLayoutDirection();
        boolean rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL;
        mLineType = type;
        switch (type){
            case NO_LINE:
                mStartLineVisibility = View.GONE;
                mEndLineVisibility = View.GONE;
                break;
            case START_ONLY:
                // START_ONLY normally shows only the start segment; horizontal right-to-left shows
                // only the end one, and END_ONLY mirrors this.
                mStartLineVisibility = rtl && mLineOrientation==LineOrientation.HORIZONTAL?View.GONE:View.VISIBLE;
                mEndLineVisibility = rtl && mLineOrientation==LineOrientation.HORIZONTAL ?View.VISIBLE:View.GONE;
                break;
            case END_ONLY:
                mEndLineVisibility = rtl && mLineOrientation==LineOrientation.HORIZONTAL ?View.GONE:View.VISIBLE;
                mStartLineVisibility = rtl && mLineOrientation==LineOrientation.HORIZONTAL ?View.VISIBLE:View.GONE;
                break;
            case START_AND_END:
                mStartLineVisibility = View.VISIBLE;
                mEndLineVisibility = View.VISIBLE;
                break;
        }
        // Requesting layout makes onMeasure run initDrawable again with the new visibilities.
        requestLayout();
    }
 
    /**
     * Most states use the large size times 1.2, e.g. 16px gives 19.2px; start and end states use
     * the medium size, upcoming and ADD the plain large size, and TODAY the small size times 1.2.
     * ADD shares the past-upcoming drawable.
     */
    public void setState(TimelineCellState type) {
        mState = type;
        switch (type){
            case DONE:
                setTimelineNode(ContextCompat.getDrawable(getContext(),R.drawable.ic_timeline_done_node));
                setNodeSize((float) (getResources().getDimension(R.dimen.timeline_large_node_size)*1.2));
                break;

            case PROGRESS:
                setTimelineNode(ContextCompat.getDrawable(getContext(),R.drawable.ic_timeline_progress_node));
                setNodeSize((float) (getResources().getDimension(R.dimen.timeline_large_node_size)*1.2));
                break;

            case PAST_PROGRESS:
                setTimelineNode(ContextCompat.getDrawable(getContext(),R.drawable.ic_timeline_past_progress_node));
                setNodeSize((float) (getResources().getDimension(R.dimen.timeline_large_node_size)*1.2));
                break;

            case START:
            case END:
                setTimelineNode(ContextCompat.getDrawable(getContext(),R.drawable.ic_timeline_end_node));
                setNodeSize(getResources().getDimension(R.dimen.timeline_medium_node_size));
                break;

            case PAST:
                setTimelineNode(ContextCompat.getDrawable(getContext(),R.drawable.ic_timeline_past_node));
                setNodeSize((float) (getResources().getDimension(R.dimen.timeline_large_node_size)*1.2));
                break;

            case PAST_END:
            case PAST_START:
                setTimelineNode(ContextCompat.getDrawable(getContext(),R.drawable.ic_timeline_past_end_node));
                setNodeSize(getResources().getDimension(R.dimen.timeline_medium_node_size));
                break;

            case ADD:
            case PAST_UPCOMING:
                setTimelineNode(ContextCompat.getDrawable(getContext(),R.drawable.ic_timeline_past_upcoming_node));
                setNodeSize(getResources().getDimension(R.dimen.timeline_large_node_size));
                break;

            case UPCOMING:
                setTimelineNode(ContextCompat.getDrawable(getContext(),R.drawable.ic_timeline_upcoming_node));
                setNodeSize(getResources().getDimension(R.dimen.timeline_large_node_size));
                break;

            case TODAY:
                setTimelineNode(ContextCompat.getDrawable(getContext(),R.drawable.ic_timeline_today_node));
                setNodeSize((float) (getResources().getDimension(R.dimen.timeline_small_node_size)*1.2));
                break;
            case MONTH:
                setNodeSize(0);
                break;

            case NOT_SPECIFIED:
            default:
                setTimelineNode(ContextCompat.getDrawable(getContext(),R.drawable.ic_timeline_not_specified_node));
                setNodeSize((float) (getResources().getDimension(R.dimen.timeline_large_node_size)*1.2));
                break;
        }
    }

    /**
     * Null is ignored. Today cells get a past-colored start segment and an end segment that is
     * future-colored only in preview; future cells are future on both sides, and every other time
     * state is past on both.
     */
    public void setTimeState(TimelineTimeState type) {
        if(type != null){
            mTimeState = type;
            switch (type){
                case TODAY_EVENT:
                case TODAY_NO_EVENT:
                    setStartLine(mPastLineColor);
                    setEndLine(mIsPreview? mFutureLineColor: mPastLineColor);
                    break;

                case FUTURE:
                    setStartLine(mFutureLineColor);
                    setEndLine(mFutureLineColor);
                    break;

                default:
                    setStartLine(mPastLineColor);
                    setEndLine(mPastLineColor);
                    break;
            }
        }
    }
    public int getTimelineNodeVisibility() {
        return mTimelineNodeVisibility;
    }
    
    public int getTimelineStartVisibility() {
        return mStartLineVisibility;
    }
    
    public int getTimelineEndVisibility() {
        return mEndLineVisibility;
    }
    
    public LineOrientation getLineOrientation() {
        return mLineOrientation;
    }
    
    /**
     * Stored only; it takes effect at the next measure.
     */
    public void setLineOrientation(LineOrientation lineOrientation){
        this.mLineOrientation = lineOrientation;
    }
}
