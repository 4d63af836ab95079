package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Defines the single row of the grid table with multiple columns.
 * Provides the fundamental functionalities of how to create, add and update columns,
 * and how to configure the column as TextView or ImageView, and constraint the columns
 * to a number of lines in the actual row.
 *
 * @see GridTable
 */
public class GridTableRow extends ConstraintLayout {

    /**
     * Layout parameters for children of GridTableRow.
     */
    public static class LayoutParams extends ConstraintLayout.LayoutParams {
        /**
         * The column index for the child.
         */
        public int columnIndex = -1;

        /**
         * The column width for the child.
         */
        public float columnWidth = 0;

        /**
         * Instantiates LayoutParams.
         *
         * @param c Context
         * @param attrs Attribute set
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            // columnIndex stays -1 unless layout_column is set, and addView only registers
            // children whose index is 0 or more as columns.
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.GridTableRow_Layout);
            columnIndex = a.getInt(R.styleable.GridTableRow_Layout_layout_column, columnIndex);
            columnWidth = a.getFloat(R.styleable.GridTableRow_Layout_layout_columnWidth, columnWidth);
            a.recycle();
        }

        /**
         * Instantiates LayoutParams.
         *
         * @param width Layout width
         * @param height Layout height
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Instantiates LayoutParams.
         *
         * @param source Layout parameters
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            // A plain ViewGroup.LayoutParams has no column fields, so the result keeps columnIndex
            // -1 and the child is not tracked as a column.
            super(source);
        }

        /**
         * Instantiates LayoutParams.
         *
         * @param source Layout parameters
         */
        public LayoutParams(LayoutParams source) {
            // Only this copy keeps the column index and width; parameters of any other type lose
            // them.
            super(source);
            columnIndex = source.columnIndex;
            columnWidth = source.columnWidth;
        }
    }

    // The column paddings in px.
    protected int mColumnPaddingH;
    protected int mColumnPaddingV;

    // The default preferred column width if the width is not set (not in ratio).
    protected int mColumnDefaultWidth;

    // The default text size in px.
    protected int mDefaultTextSize;

    // The default line height in px.
    protected int mDefaultLineHeight;

    // The default header text size in px.
    protected int mDefaultHeaderTextSize;

    // The default header line height in px.
    protected int mDefaultHeaderLineHeight;

    // The fixed height for row with 2 lines of text.
    protected int m2linesHeight;

    // The fixed height for row with only 1 line of text.
    protected int m1lineHeight;

    // The minimum height for row with 1 line text, and single image.
    protected int m1lineImageHeight;

    // The fixed height for header in all lines.
    protected int mHeaderHeight;

    // The actual minimum row height.
    protected int mMinHeight;

    // The maximum image size.
    protected int mMaxImageSize;

    // Indicates whether to use the default text size, or customize.
    private boolean mUseDefaultTextSize = true;

    // Indicates whether this is for header.
    protected boolean mIsHeader = true;

    /**
     * The child views added to the row, by column index.
     * NB: Do not directly modify this list.
     *
     * @see #removeAllViews()
     * @see #removeViewAt(int)
     * @see #removeView(View)
     * @see #addView(View, int, android.view.ViewGroup.LayoutParams)
     * @see #setColumns(View...)
     */
    protected List<View> mColumns = new ArrayList<>();

    // The maximum number of lines for each row.
    protected int mLines = 1;

    // The widths for each child, which can be pixel dp, ratio of parent's width when direct addView,
    // or ratio of parent's width in XML when using setColumns.
    protected float[] mRawColumnWidths = new float[]{};

    // The columns widths in pixels.
    protected int[] mPixelColumnWidths;

    // Indicates layout in between.
    protected boolean mInColumnLayout = false;

    // Indicates re-layout should be done when onMeasure.
    protected boolean mNeedsColumnLayout = false;

    // Indicates whether the grid percentage column width is out of the remaining width, e.g. 50%
    // means 50% of the remaining width, so dynamic columns would be aligned, and constant columns
    // would not be affected its position by the width size specification.
    private boolean mIsPercentageOutOfRemainingWidth = false;

    // THe internal guidelines that builds columns of constraint layout.
    protected int[] mGuidelineIds;

    // The ConstraintSet to save various column layout for internal guidelines and constraint settings.
    protected ConstraintSet mColumnConstraintSet;

    /**
     * Instantiates a grid table row.
     *
     * @param context Context
     */
    public GridTableRow(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a grid table row.
     *
     * @param context Context
     * @param attrs Attribute set
     */
    public GridTableRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a grid table row.
     *
     * @param context Context
     * @param attrs Attribute set
     * @param defStyle Resource ID
     */
    public GridTableRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Fixed property values.
        mColumnPaddingH = (int)getResources().getDimension(R.dimen.grid_table_columns_padding_h);
        mColumnPaddingV = (int)getResources().getDimension(R.dimen.grid_table_columns_padding_v);
        mColumnDefaultWidth = getResources().getInteger(R.integer.grid_table_column_default_width);

        // Default text size.
        mDefaultTextSize = (int)getResources().getDimension(R.dimen.grid_table_column_default_text_size);
        mDefaultLineHeight = (int)getResources().getDimension(R.dimen.grid_table_column_default_line_height);
        mDefaultHeaderTextSize = (int)getResources().getDimension(R.dimen.grid_table_column_default_header_text_size);
        mDefaultHeaderLineHeight = (int)getResources().getDimension(R.dimen.grid_table_column_default_header_line_height);

        m2linesHeight = (int)getResources().getDimension(R.dimen.grid_table_row_height_2lines);
        m1lineHeight = (int)getResources().getDimension(R.dimen.grid_table_row_height_1line);
        m1lineImageHeight = (int)getResources().getDimension(R.dimen.grid_table_row_height_1line_image);
        mHeaderHeight = (int)getResources().getDimension(R.dimen.grid_table_row_height_header);
        // Non-header rows start at the one-line height; calculateMinHeight replaces it on every
        // completed column layout.
        mMinHeight = m1lineHeight;

        // The fixed image size for each row.
        mMaxImageSize = (int)getResources().getDimension(R.dimen.object_cell_image_size);
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GridTableRow, defStyle, 0);
        // mLines is 1 here, so a textLines value of 1 returns early in setLines without laying
        // out.
        setLines(a.getInt(R.styleable.GridTableRow_textLines, mLines));
        // mIsHeader starts as true, so this call is what makes a row a non-header by default;
        // setHeader(false) leaves mMinHeight unchanged.
        setHeader(a.getBoolean(R.styleable.GridTableRow_isHeader, false));
        setUseDefaultTextSize(a.getBoolean(R.styleable.GridTableRow_useDefaultTextSize, true));
        setPercentageOutOfRemainingWidth(a.getBoolean(R.styleable.GridTableRow_isPercentageOutOfRemainingWidth, false));
        a.recycle();

        // Columns are laid out again when the width changed or a layout is pending. This is
        // skipped while layoutColumns is running, so applying constraints cannot re-enter it.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Calculate the constraints.
                if (!mInColumnLayout && ((right - left != oldRight - oldLeft) || mNeedsColumnLayout)) {
                    layoutColumns(0);
                }
            }
        });
    }

    /**
     * Gets the maximum lines. 1 or 2.
     *
     * @return A number
     */
    public int getLines() {
        return mLines;
    }

    /**
     * Sets the maximum lines for the row. Cannot be less than 1 or greater than 2.
     *
     * @param lines A number
     */
    public void setLines(int lines) {
        // Only 1 or 2 lines are accepted; any other value throws before any state changes.
        if (lines <= 0 || lines > 2) {
            throw new IllegalArgumentException("Text lines must be greater than 0 and less than 3.");
        }

        if (mLines == lines) {
            return;
        }

        // layoutColumns(0) uses the current width and returns early while the row is still 0 wide,
        // leaving the layout pending for the next measure.
        mLines = lines;
        layoutColumns(0);
        requestLayout();
    }

    /**
     * Gets whether the grid percentage column width is out of the remaining width, e.g. 50% means
     * 50% of the remaining width.
     *
     * @return True if it percentage out of its remaining
     */
    public boolean isPercentageOutOfRemainingWidth() {
        return mIsPercentageOutOfRemainingWidth;
    }

    /**
     * Considers the width percentage as based on the remaining width, instead of the full width.
     * For example, 50% means 50% of the remaining width, so dynamic columns would be aligned, and
     * constant columns would not be affected its position by the width size specification.
     *
     * @param value True to indicate width ratio is out of its remaining width
     */
    public void setPercentageOutOfRemainingWidth(boolean value) {
        if (value != mIsPercentageOutOfRemainingWidth) {
            // This only flags the layout and makes no requestLayout, so the new mode shows on the
            // next measure or width change.
            mIsPercentageOutOfRemainingWidth = value;
            mNeedsColumnLayout = true;
        }
    }

    /**
     * Indicates whether the default text size is applied to text columns.
     *
     * @return True if the default text size is used.
     */
    public boolean isUseDefaultTextSize() {
        return mUseDefaultTextSize;
    }

    /**
     * Enables the default text size for text columns added afterwards.
     *
     * @param useDefault True to configure the text columns with default text size, line spacing and letter spacing.
     */
    public void setUseDefaultTextSize(boolean useDefault) {
        // configureText reads this when a TextView is added; columns already present keep their
        // styling.
        mUseDefaultTextSize = useDefault;
    }

    /**
     * Indicates this row is used for header.
     *
     * @return True if it's the original header element.
     */
    public boolean isHeader() {
        return mIsHeader;
    }

    /**
     * Enables header behavior.
     *
     * @param isHeader True to indicate this is the original header element.
     */
    public void setHeader(boolean isHeader) {
        mIsHeader = isHeader;
        // Turning the header off leaves mMinHeight as it is until calculateMinHeight runs.
        if (isHeader) {
            mMinHeight = mHeaderHeight;
        }
        this.requestLayout();
    }

    /**
     * Gets the array of column widths. It may in dp pixels, or 0 to 1 for ratio of the parent size.
     *
     * @return A copy of float array
     * @see #mRawColumnWidths
     */
    public float[] getColumnWidths() {
        return mRawColumnWidths.clone();
    }

    /**
     * Sets the column widths. See {@link #mRawColumnWidths} for how to interpret the value.
     *
     * @param widths The column widths
     */
    public void setColumnWidths(float... widths) {
        if (widths.length == 0) {
            throw new IllegalArgumentException("Column widths must be provided.");
        }

        // The array is stored, not copied, so later changes by the caller reach the next layout.
        // Values of 1 or more are dp, values below 1 are ratios of the width, and -1 marks the
        // single dynamic column that takes the rest.
        mRawColumnWidths = widths;
        layoutColumns(0);
    }

    /**
     * Sets the array of child views to their default column indexes.
     * Sets the text and image views. The widths can be pixel dp, or a float for the ratio of its parent,
     * or ratio as samples in XML.
     * The old columns would be removed first.
     *
     * @param columns An array of child views, which can be TextView or ImageView
     */
    public void setColumns(View... columns) {
        // IDs are assigned before the views are added because every constraint and guideline
        // connection is keyed by view ID.
        for (int i = 0; i < columns.length; i++) {
            View column = columns[i];
            if (column == null) {
                continue;
            }

            int id = column.getId();
            if (id == View.NO_ID) {
                column.setId(generateViewId());
            }
        }

        // Removing the children does not touch mColumns, so it is cleared separately.
        removeAllViews();
        mColumns.clear();

        // A null entry is skipped but still uses its index, leaving that column empty.
        for (int i = 0; i < columns.length; i++) {
            View column = columns[i];
            if (column == null) {
                continue;
            }

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.columnIndex = i;

            // Add the corresponding column width here.
            // NB: Need to distinguish the ratio or samples for text or image, and columns' widths in pixel dp.
            if (null != mRawColumnWidths && mRawColumnWidths.length > i) {
                // addView writes this width back into mRawColumnWidths, so a missing width becomes
                // mColumnDefaultWidth there.
                params.columnWidth = mRawColumnWidths[i];
            } else {
                params.columnWidth = mColumnDefaultWidth;
            }

            addView(column, getChildCount(), params);
        }

        // One layout runs after all columns are added rather than one per addView.
        layoutColumns(0);
    }

    /**
     * Gets the column of the given index.
     *
     * @param index The column index
     * @return Null if there is no column at the index, or the view
     */
    @Nullable
    public View getColumn(int index) {
        // Returns null both past the end of the list and for a slot that was left empty.
        return (null != mColumns && mColumns.size() > index) ? mColumns.get(index) : null;
    }

    /**
     * Lays out the column and calculates guidelines from input widths.
     *
     * @param partialParentSpec Either 0 or the width measure spec of the parent
     */
    protected void layoutColumns(int partialParentSpec) {
        // This is set first so every early return below leaves the layout pending for onMeasure or
        // the layout listener.
        mNeedsColumnLayout = true;

        if (null == mRawColumnWidths || 0 == mRawColumnWidths.length || 0 == mColumns.size()) {
            return;
        }

        // With no current width and no measure spec, pixel widths cannot be computed yet.
        if (getWidth() == 0 && partialParentSpec == 0) {
            return;
        }

        // Guards the layout change listener against re-entering while constraints are applied.
        mInColumnLayout = true;

        // The IDs of the guidelines. The n+1 guidelines define the n columns.
        calculateGuidelines(partialParentSpec);

        // Constraints the columns according to the guidelines.
        View firstTextView = null;
        int maxImageHeight = 0;
        // Pads mColumns with nulls so get(i) is valid for every width index, including columns
        // never added.
        for (int i = mColumns.size(); i <= mRawColumnWidths.length; i++) {
            mColumns.add(i, null);
        }

        for (int i = 0; i < mRawColumnWidths.length; i++) {
            View column = mColumns.get(i);
            if (null != column) {
                // Calculates the image size if it is image view.
                mColumnConstraintSet.constrainWidth(column.getId(), 0);
                // Width 0 with the spread default is match-constraint, so the view fills the space
                // between its two guidelines minus padding.
                mColumnConstraintSet.constrainDefaultWidth(column.getId(), 0);
                mColumnConstraintSet.constrainHeight(column.getId(), ConstraintSet.WRAP_CONTENT);

                // All TextViews are aligned to the baseline of the first TextView.
                if (column instanceof TextView) {
                    // Aligns to the baseline of the first text view.
                    if (firstTextView == null)
                        firstTextView = column;
                    else
                        mColumnConstraintSet.connect(column.getId(), ConstraintSet.BASELINE, firstTextView.getId(), ConstraintSet.BASELINE, 0);
                } else if (column instanceof ImageView) {
                    // Calculates maximum image height, and other column heights depend on the image height.
                    int size = Math.min(mPixelColumnWidths[i] - mColumnPaddingH * 2, mMaxImageSize);
                    // The image is square and capped by the column's inner width and by
                    // mMaxImageSize. For example, a 100 px column with 16 px padding gives 68,
                    // then 48 if mMaxImageSize is 48.
                    mColumnConstraintSet.constrainWidth(column.getId(), size);
                    mColumnConstraintSet.constrainHeight(column.getId(), size);
                    maxImageHeight = Math.max(size, maxImageHeight);
                }

                // Align the column to guidelines within current parent (this).
                connectColumns(column, i);
            }
        }

        // This needs the image heights gathered above, so it runs after the loop. Header and
        // two-line rows keep their fixed height whatever the image size.
        calculateMinHeight(maxImageHeight);

        // Set the min height before applying the constraints.
        setMinHeight(mMinHeight);
        // setMinHeight comes first so the height floor is already in place when the constraints
        // are applied.
        mColumnConstraintSet.applyTo(this);
        // The flag is cleared only after setMinHeight and applyTo, since any requestLayout they
        // trigger sets it again through the override.
        mNeedsColumnLayout = false;
        mInColumnLayout = false;
    }

    /**
     * Constrains the column to its corresponding guidelines.
     * Override this function to do customized constraints.
     * NB: Do not call {@code ConstraintSet.applyTo(this);} here.
     *
     * @param column A child view in the row
     * @param index The index of column
     */
    protected void connectColumns(View column, int index) {
        // Top and bottom are tied to the row with vertical padding. mGuidelineIds[index] and
        // mGuidelineIds[index + 1] are the column's leading and trailing edges, and either may be
        // the row's own ID.
        mColumnConstraintSet.connect(column.getId(), ConstraintSet.TOP, getId(), ConstraintSet.TOP, mColumnPaddingV);
        mColumnConstraintSet.connect(column.getId(), ConstraintSet.BOTTOM, getId(), ConstraintSet.BOTTOM, mColumnPaddingV);
        // START and END follow the layout direction, matching the swapped guideline offsets in
        // RTL.
        mColumnConstraintSet.connect(column.getId(), ConstraintSet.START, mGuidelineIds[index], ConstraintSet.START, mColumnPaddingH);
        mColumnConstraintSet.connect(column.getId(), ConstraintSet.END, mGuidelineIds[index + 1], ConstraintSet.END, mColumnPaddingH);
    }

    /**
     * Calculates the minimum height for this row based on maxImageHeight, number of lines, and isHeader.
     *
     * @param maxImageHeight The maximum height for all ImageView children
     */
    protected void calculateMinHeight(int maxImageHeight) {
        // Calculate the min height for this row.
        if (mIsHeader) {
            // Same as the fixed header height in Style guideline.
            mMinHeight = mHeaderHeight;
        } else if (mLines == 2) {
            // Same as the fixed height in Style guideline, defined for line height and spacing and font size.
            mMinHeight = m2linesHeight;
        } else {
            // The image is the height guide in this row if there is one ImageView.
            if (maxImageHeight > 0) {
                // One-line rows with an image grow to the image plus vertical padding, but never
                // below m1lineImageHeight. For example, a 48 px image with 8 px padding gives
                // max(m1lineImageHeight, 64).
                mMinHeight = Math.max(m1lineImageHeight, maxImageHeight + mColumnPaddingV * 2);
            } else {
                // Same as the m1lineHeight in Style guideline, defined for line height and spacing.
                mMinHeight = m1lineHeight;
            }
        }
    }

    /**
     * Check if the specified id is internal generated guideline.
     *
     * @param id  View ID
     * @return true if the specified view is guideline.
     */
    private boolean containsGuideline(int id) {
        // Only IDs from the last calculateGuidelines count; a row that was never laid out has
        // none.
        if (null != mGuidelineIds) {
            for (int i = 0; i < mGuidelineIds.length; i++) {
                if (mGuidelineIds[i] == id) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Resets all the guidelines that has been generated after applying {@link #layoutColumns(int)}.
     */
    private void clearGuidelines() {
        if (null == mGuidelineIds) {
            return;
        }

        // Remove any existing guidelines after the columns have been removed by removeAllViews or removeView.
        // NB: Need to remove from bottom up, otherwise child index becomes disordered.
        for (int i = getChildCount(); i >= 0; i--) {
            // The loop starts at getChildCount(), one past the last child; getChildAt gives null
            // there and the instanceof test skips it.
            View view = getChildAt(i);
            if ((view instanceof Guideline) && containsGuideline(view.getId())) {
                // removeViewInLayout does not request a new layout, which would flag another
                // column layout from inside this one.
                removeViewInLayout(view);
            }
        }
    }

    /**
     * Assigns the guidelines to each column according to their widths.
     * After calling this to layout each column by their assigned widths.
     * @param partialParentSpec Either 0 or the width measure spec of the parent
     */
    protected void calculateGuidelines(int partialParentSpec) {

        // Remove any existing guidelines after the columns have been removed by removeAllViews or removeView.
        // NB: Need to remove from the bottom up, otherwise there is index disorder.
        clearGuidelines();

        // The set is cloned after the old guidelines are removed, so none of them carry over.
        mPixelColumnWidths = new int[mRawColumnWidths.length];
        mColumnConstraintSet = new ConstraintSet();
        mColumnConstraintSet.clone(this);

        // Attach the first guideline to the start of current container, and the last guideline to the end.
        mGuidelineIds = new int[mRawColumnWidths.length + 1];
        // The row's ID is used for the outer edges in mGuidelineIds and as the TOP and BOTTOM
        // anchor, so the row must have one.
        if (getId() == View.NO_ID) {
            setId(generateViewId());
        }

        // In RTL the leading columns start at the right edge, so begin and end offsets are swapped
        // below.
        boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int leftColumnsSum = 0;
        int rightColumnsSum = 0;

        int leftColumnsIndex;
        mGuidelineIds[0] = getId();

        // A measure spec of 0, or one whose size is 0, falls back to the current width.
        int parentWidth = MeasureSpec.getSize(partialParentSpec);
        if (0 == parentWidth) {
            parentWidth = getWidth();
        }

        // The width the ratio widths are based on.
        int remainingWidth = parentWidth;

        // Subtracts the fixed widths when the ratios are out of the remaining width.
        if (mIsPercentageOutOfRemainingWidth) {
            // Only dp columns are subtracted; ratio columns then share what is left, clamped at 0.
            // For example, at 1000 px wide with one 200 px fixed column, a 0.5 column gets 400 px
            // instead of 500.
            for (int j = 0; j < mRawColumnWidths.length; j++) {
                if (mRawColumnWidths[j] >= 1.0f) {
                    remainingWidth -= Utility.dpToPx((int)mRawColumnWidths[j]);
                }
            }

            if (remainingWidth < 0) {
                remainingWidth = 0;
            }
        }

        // In the leading pass, columns before the first -1 are stacked from the start edge, each
        // guideline at the running sum of widths. Without a -1, every column is placed here and
        // the last guideline sits at the total, not at the row's end.
        for (leftColumnsIndex = 0; leftColumnsIndex < mRawColumnWidths.length; leftColumnsIndex++) {
            if (mRawColumnWidths[leftColumnsIndex] == -1) {
                break;
            }

            // Creates constant column, and calculate the pixel width, and attach the leading edge
            // to previous guideline, or attach the trailing edge to parent if no previous column.
            int leftGuideline = generateViewId();
            mGuidelineIds[leftColumnsIndex + 1] = leftGuideline;
            mColumnConstraintSet.create(leftGuideline, ConstraintSet.VERTICAL_GUIDELINE);
            // The int casts truncate: 48.7 dp counts as 48 dp, and ratio widths round down to
            // whole pixels.
            if (mRawColumnWidths[leftColumnsIndex] >= 1.0f) {
                // The width value is pixel.
                mPixelColumnWidths[leftColumnsIndex] = Utility.dpToPx((int)mRawColumnWidths[leftColumnsIndex]);
            } else {
                // Calculates the pixel widths based on parent width if the width is in ratio of parent.
                mPixelColumnWidths[leftColumnsIndex] = (int)(remainingWidth * mRawColumnWidths[leftColumnsIndex]);
            }

            leftColumnsSum += mPixelColumnWidths[leftColumnsIndex];
            if (isRtl) {
                mColumnConstraintSet.setGuidelineEnd(leftGuideline, leftColumnsSum);
            } else {
                mColumnConstraintSet.setGuidelineBegin(leftGuideline, leftColumnsSum);
            }
        }

        // With a dynamic column, the trailing edge of the last column is the row's own edge.
        if (leftColumnsIndex < mRawColumnWidths.length) {
            // The last item in the ids must be the row itself.
            mGuidelineIds[mRawColumnWidths.length] = getId();
        }

        // Creates the trailing constant columns from the trailing edge, up to the dynamic column,
        // which takes the rest of the width.
        // NB: Only one dynamic column can exist.
        for (int j = mRawColumnWidths.length - 1; j >= leftColumnsIndex; j--) {
            // In the trailing pass, columns after the dynamic one are stacked back from the end
            // edge. mGuidelineIds[j] is column j's leading edge, placed at the sum of its own and
            // all later widths.
            if (mRawColumnWidths[j] == -1) {
                if (j == leftColumnsIndex) {
                    // The dynamic column gets what is left. For example, 1000 px with widths {0.2,
                    // -1, 0.3} gives 200, 500 and 300 px.
                    mPixelColumnWidths[j] = parentWidth - leftColumnsSum - rightColumnsSum;
                    break;
                }

                // This is reached when a second -1 lies after the first, so only one dynamic
                // column is allowed.
                throw new IllegalArgumentException("Only 1 dynamic column (-1F) can be specified.");
            }

            int rightGuideline = generateViewId();
            mGuidelineIds[j] = rightGuideline;
            mColumnConstraintSet.create(rightGuideline, ConstraintSet.VERTICAL_GUIDELINE);

            if (mRawColumnWidths[j] >= 1.0f) {
                // The width value is pixel.
                mPixelColumnWidths[j] = Utility.dpToPx((int)mRawColumnWidths[j]);
            } else {
                // Calculates the pixel widths based on parent width if the width is in ratio of parent.
                mPixelColumnWidths[j] = (int)(remainingWidth * mRawColumnWidths[j]);
            }

            rightColumnsSum += mPixelColumnWidths[j];

            if (isRtl) {
                mColumnConstraintSet.setGuidelineBegin(rightGuideline, rightColumnsSum);
            } else {
                mColumnConstraintSet.setGuidelineEnd(rightGuideline, rightColumnsSum);
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other parameter type is converted through
        // generateLayoutParams(ViewGroup.LayoutParams), which drops the column fields.
        return p instanceof LayoutParams;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Adds the view and layout params to internal lists.
        if (params instanceof LayoutParams) {
            // Every addView overload ends here, so this is the one place columns are registered.
            LayoutParams lp = (LayoutParams)params;
            int columnIndex = lp.columnIndex;
            float columnWidth = lp.columnWidth;
            // Children with columnIndex -1 are added as plain views and take no part in column
            // layout.
            if (columnIndex >= 0) {
                // Configures the text before the column layout.
                configureText(child, index);

                // Pads with nulls so set(columnIndex) is in range when columns arrive out of
                // order.
                for (int i = mColumns.size(); i <= columnIndex; i++) {
                    mColumns.add(i, null);
                }

                mColumns.set(columnIndex, child);

                // Grows the widths array; new slots between the old end and columnIndex start at
                // 0.
                if (mRawColumnWidths.length <= columnIndex) {
                    mRawColumnWidths = Arrays.copyOf(mRawColumnWidths, columnIndex + 1);
                }

                mRawColumnWidths[columnIndex] = columnWidth;
            }
        }

        super.addView(child, index, params);
        // Set after super.addView, so the next measure lays out columns with the new child
        // present.
        mNeedsColumnLayout = true;
    }

    /**
     * Applies default text styling and the row's line limit to a TextView when it is added. Later
     * calls to setLines, setHeader or setUseDefaultTextSize do not restyle existing columns.
     */
    protected void configureText(View child, int index) {
        if (child instanceof TextView) {
            if (isUseDefaultTextSize()) {
                if (mIsHeader) {
                    ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultHeaderTextSize);
                    ((TextView) child).setLineSpacing(Utility.getSpacingAdd(((TextView) child).getPaint(), mDefaultHeaderLineHeight), 1f);
                    ((TextView) child).setLetterSpacing(Utility.getFloat(getResources(), R.string.caption_letter_spacing));
                } else {
                    ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize);
                    ((TextView) child).setLineSpacing(Utility.getSpacingAdd(((TextView) child).getPaint(), mDefaultLineHeight), 1f);
                    ((TextView) child).setLetterSpacing(Utility.getFloat(getResources(), R.string.body1_letter_spacing));
                }
            }

            // NB: Set lines and ellipsize.
            ((TextView) child).setLines(mLines);
            ((TextView) child).setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mNeedsColumnLayout) {
            // Laying out before super.onMeasure lets the new constraints apply in the same pass,
            // using the parent's width spec before the row has a width of its own.
            layoutColumns(widthMeasureSpec);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void requestLayout() {
        // Every layout request also flags a column layout for the next measure.
        mNeedsColumnLayout = true;
        super.requestLayout();
    }

    /**
     * Gets the guideline IDs for test purpose.
     *
     * @return The guideline IDs.
     */
    @VisibleForTesting
    @Nullable
    int[] getGuidelineIds() {
        // Returns a copy so tests cannot change the live IDs.
        return (mGuidelineIds == null) ? null : mGuidelineIds.clone();
    }
}
