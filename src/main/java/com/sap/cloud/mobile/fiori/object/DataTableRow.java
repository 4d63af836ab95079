/*
 * Lays out one row of a data table as a custom ViewGroup. Its children are one DataTableCellView
 * per column, a separator, per-column error underlines and, in chevron mode, a gradient, a chevron
 * background and a chevron icon. Callers set mode flags such as header, sticky, edit and edit
 * types first, then call setColumnWidths, which turns raw widths into pixel widths and creates,
 * styles and attaches the cells; text, image and listener setters reach only cells that already
 * exist. On tablets one column can be dynamic and take the screen width the others leave, with a
 * fallback to fixed widths. onMeasure and onLayout size and place the cells start to end, and the
 * touch hooks record the hit cell for triggerRipple.
 */
package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.formcell.Duration;
import com.sap.cloud.mobile.fiori.formcell.FormCell;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataTableRow extends ViewGroup {

    /**
     * Widths as passed to setColumnWidths, in the units of the max-width limits, converted with
     * Utility.dpToPx; a negative entry gives a zero-width column. The array stays empty until the
     * first setColumnWidths, so the recomputing setters skip work until then.
     */
    protected float[] mRawColumnWidths = new float[0];

    /**
     * Pixel widths derived from mRawColumnWidths, one per column; null before setColumnWidths,
     * which getRowWidth and getFirstColumnWidth check for.
     */
    protected int[] mPixelColumnWidths;

    protected boolean mIsHeader;
    /**
     * Text lines per cell, kept at 1 or 2 by setLines; it drives the max lines of body text and
     * the row height.
     */
    protected int mLines = 1;
    protected boolean mShowStickyHeader = true;

    /**
     * Column that absorbs the leftover screen width on tablets; -1, or any index outside the width
     * array, means no dynamic column.
     */
    protected int mDynamicIndex = -1;
    protected boolean mDetectDynamicWidth = true;

    /**
     * Width limits in raw-width units; zero or less means unset, and calculateMaxColumnWidth then
     * uses a share of the screen width.
     */
    protected int mColumnMaxWidth;
    protected int mStickyMaxWidth;
    protected int mDynamicColumnMinWidth;

    /**
     * Per-column ALIGN_START or ALIGN_END, applied only when setText runs; columns past the end of
     * the array align to start.
     */
    protected int[] mAlignments = new int[0];
    public static final int ALIGN_START = 0;
    public static final int ALIGN_END = 1;

    /**
     * Cells indexed by column; the dynamic column's slot holds null until its width is known. The
     * lists that follow hold error underlines, edit types, text watchers, and date and duration
     * listeners, each indexed by column, the setters padding the gaps.
     */
    protected List<View> mColumns = new ArrayList<>();
    protected List<View> mErrorLines = new ArrayList<>();
    protected List<Integer> mEditTypeList = new ArrayList<>();
    protected List<TextWatcher> mWatcherList = new ArrayList<>();
    protected List<FormCell.CellValueChangeListener<Date>> mPickerListenerList = new ArrayList<>();
    protected List<FormCell.CellValueChangeListener<Duration>> mDurationListenerList = new ArrayList<>();

    /**
     * Row-level mode flags; most have plain setters and take effect only on the next
     * setColumnWidths or layout pass.
     */
    protected boolean mIsChevronColumn;
    protected boolean mIsStickyColumn;
    protected boolean mStickyMode;
    protected boolean mIsError;

    protected boolean mEditMode;
    protected boolean mShowChevron;
    protected boolean mShowSeparator;
    protected boolean mForceClick;

    private boolean mIsRtl;
    private boolean mIsTablet;
    /**
     * True while any cell shows an image; on tablets it selects the taller one-line row height.
     */
    protected boolean mRowHasImage;

    protected int mMinHeight;
    /**
     * Pixel sizes read once from dimension resources in the constructor, except
     * mColumnDefaultWidth, which comes from an integer resource.
     */
    protected int mSeparatorWidth;
    protected int mErrorLineHeight;
    protected int mColumnDefaultWidth;
    protected int mEdgePaddingH;
    protected int mColumnPaddingH;
    protected int mImageColumnOffset;
    protected int mHeaderHeight;
    protected int m1lineHeight;
    protected int m1lineImageHeight;
    protected int m2linesHeight;
    protected int mDefaultTextSize;
    protected int mDefaultLineHeight;
    protected int mDefaultHeaderTextSize;
    protected int mDefaultHeaderLineHeight;

    protected int mChevronSize;
    protected int mChevronPaddingStart;
    protected int mChevronPaddingEnd;
    /**
     * Full horizontal slot of the chevron, icon plus both paddings; it is added to the row width
     * whenever the chevron is shown outside edit mode.
     */
    protected int mChevronWidth;
    protected View mChevronBackground;
    protected ImageView mChevron;

    protected int mGradientWidth;
    protected ImageView mGradient;

    protected View mSeparator;
    /**
     * Child found under the last intercepted touch, and whether the touch fell inside that child's
     * own bounds rather than just its column strip.
     */
    protected View mClickedView;
    protected boolean mIsCellClicked;

    /**
     * Reads every size from resources once and builds the separator, chevron and gradient views.
     * It gives the row a theme surface background and a ripple foreground. Only the separator is
     * attached here; the chevron views wait for setIsChevronColumn(true) and the cells for
     * setColumnWidths.
     */
    public DataTableRow(Context context) {
        super(context);

        mIsRtl = Utility.isRTL();
        mIsTablet = Utility.isTablet(context);

        mSeparatorWidth = (int) getResources().getDimension(R.dimen.data_table_separator);
        mErrorLineHeight = (int) getResources().getDimension(R.dimen.data_table_error_line);
        mColumnDefaultWidth = getResources().getInteger(R.integer.grid_table_column_default_width);
        mEdgePaddingH = (int) getResources().getDimension(R.dimen.data_table_edge_padding_h);
        mColumnPaddingH = (int) getResources().getDimension(R.dimen.data_table_columns_padding_h);
        mImageColumnOffset = (int) getResources().getDimension(R.dimen.data_table_padding_offset);
        mHeaderHeight = (int) getResources().getDimension(R.dimen.data_table_row_height_header);
        m1lineHeight = (int) getResources().getDimension(R.dimen.data_table_row_height_1line);
        m1lineImageHeight = (int) getResources().getDimension(R.dimen.data_table_row_height_1line_image);
        m2linesHeight = (int) getResources().getDimension(R.dimen.data_table_row_height_2lines);
        mDefaultTextSize = (int) getResources().getDimension(R.dimen.data_table_text_size);
        mDefaultLineHeight = (int) getResources().getDimension(R.dimen.data_table_line_height);
        mDefaultHeaderTextSize = (int) getResources().getDimension(R.dimen.data_table_header_text_size);
        mDefaultHeaderLineHeight = (int) getResources().getDimension(R.dimen.data_table_header_line_height);

        mChevronSize = (int) getResources().getDimension(R.dimen.data_table_chevron_size);
        mChevronPaddingStart = (int) getResources().getDimension(R.dimen.data_table_chevron_padding_start);
        mChevronPaddingEnd = (int) getResources().getDimension(R.dimen.data_table_chevron_padding_end);
        // For example, a 24 px icon with 8 px padding on each side gives a 40 px chevron slot.
        mChevronWidth = mChevronSize + mChevronPaddingStart + mChevronPaddingEnd;

        mChevronBackground = new View(context);
        mChevronBackground.setBackgroundColor(MaterialColors.getColor(this,
                R.attr.sap_fiori_color_t5,
                getResources().getColor(R.color.colorSurface, context.getTheme())));

        mChevron = new ImageView(context);
        mChevron.setPadding(mChevronPaddingStart, 0, mChevronPaddingEnd, 0);
        mChevron.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp, context.getTheme()));
        mChevron.setBackgroundColor(MaterialColors.getColor(this,
                R.attr.sap_fiori_color_t5,
                getResources().getColor(R.color.colorSurface, context.getTheme())));

        mGradientWidth = (int) getResources().getDimension(R.dimen.data_table_gradient_width);
        mGradient = new ImageView(context);
        // The mirrored gradient drawable is chosen once, from the layout direction at construction
        // time.
        if (mIsRtl) {
            mGradient.setImageDrawable(getResources().getDrawable(R.drawable.data_table_gradient_rtl, context.getTheme()));
        } else {
            mGradient.setImageDrawable(getResources().getDrawable(R.drawable.data_table_gradient, context.getTheme()));
        }

        mSeparator = new View(context);
        mSeparator.setBackgroundColor(MaterialColors.getColor(this,
                R.attr.sap_fiori_color_section_divider,
                getResources().getColor(R.color.sap_ui_list_border_color, context.getTheme())));
        // Attached once and positioned in onLayout, which collapses it to an empty rectangle
        // whenever it should not show.
        this.addView(mSeparator);

        this.setBackgroundColor(MaterialColors.getColor(this,
                R.attr.sap_fiori_color_t5,
                getResources().getColor(R.color.colorSurface, context.getTheme())));

        // A single empty state set matches every state, so the ripple has one color whatever its
        // state; triggerRipple presses and releases this drawable.
        int[][] selectorState = { {} };
        int[] selectorColor = new int[] {
                MaterialColors.getColor(context,
                        R.attr.sap_fiori_color_r3,
                        getResources().getColor(R.color.sap_ui_flat_button_ripple_color, context.getTheme())) };
        ColorStateList colorStateList = new ColorStateList(selectorState, selectorColor);
        this.setForeground(new RippleDrawable(colorStateList, null, null));
    }

    /**
     * Builds the row. It stores the raw widths, computes pixel widths, creates or reuses, styles
     * and attaches the cells, then syncs the error underlines. The dynamic path runs only on
     * tablets with an index inside the array; when it reports too little room, the fixed-width
     * path reruns over all columns and reuses any cells already made. Set mode flags, header and
     * edit types before calling, because cells read them only here.
     */
    public void setColumnWidths(float... widths) {
        // An empty array is rejected, so a row always has at least one column once widths are set.
        if (widths.length == 0) {
            throw new IllegalArgumentException("Column widths must be provided.");
        }
        mRawColumnWidths = widths;
        // A fresh array is made on each call, so a changed column count resizes the pixel widths;
        // cells beyond the new count stay in mColumns.
        mPixelColumnWidths = new int[widths.length];
        if (mIsTablet && mDynamicIndex >= 0 && mDynamicIndex < widths.length) {
            if (!calculateDynamicWidth() && mDetectDynamicWidth) {
                mRawColumnWidths = widths;
                calculateNonDynamicWidth();
            }
        } else {
            calculateNonDynamicWidth();
        }
        populateErrorLines();
    }

    /**
     * Keeps one underline view per column, created lazily in the semantic negative color and
     * reused afterwards. Lines are attached only in edit mode and detached otherwise. onLayout
     * then shows an attached line by giving it a real rectangle, or hides it with an empty one.
     */
    protected void populateErrorLines() {
        for (int i = 0; i < mRawColumnWidths.length; i++) {
            View line;
            if (mErrorLines.size() > i && mErrorLines.get(i) != null) {
                line = (View) mErrorLines.get(i);
            } else {
                line = new View(getContext());
                line.setBackgroundColor(MaterialColors.getColor(this,
                        R.attr.sap_fiori_color_semantic_negative,
                        getResources().getColor(R.color.sap_ui_negative_text, null)));
            }
            // Set or append at index i so line i always belongs to column i.
            if (mErrorLines.size() > i) {
                mErrorLines.set(i, line);
            } else {
                mErrorLines.add(i, line);
            }

            if (mEditMode) {
                if (line.getParent() == null) {
                    this.addView(line);
                }
            } else {
                this.removeView(line);
            }
        }
    }

    /**
     * Splits the display width among the columns. Each fixed column takes its clamped width from a
     * running remainder; the dynamic column gets what is left after the separator, capped at its
     * own limit. With detection on, it returns false as soon as the remainder drops below the
     * minimum dynamic width, leaving the earlier cells already built, and the caller falls back to
     * fixed widths. Returns true once the dynamic cell is configured.
     */
    protected boolean calculateDynamicWidth() {
        DataTableCellView column;
        // Starts from the full physical display width in the system resources, not from the width
        // the parent offers.
        int remainingWidthPx = Resources.getSystem().getDisplayMetrics().widthPixels;

        // traverse columns from left to right, ignoring dynamic column
        for (int col = 0; col < mRawColumnWidths.length; col++) {
            if (col == mDynamicIndex) {
                if (mColumns.size() <= col) {
                    // A null placeholder keeps later indices aligned; the dynamic cell is built
                    // after the loop, once its width is known.
                    mColumns.add(col, null);
                }
            } else {
                // check raw column width against the max column width limit
                int maxColumnWidth = calculateMaxColumnWidth((mStickyMode && col == 0) ? mStickyMaxWidth : mColumnMaxWidth, (mStickyMode && col == 0));
                if (mRawColumnWidths[col] > maxColumnWidth) {
                    // exceeding maximum column width, use max
                    remainingWidthPx -= Utility.dpToPx(maxColumnWidth);
                    if (remainingWidthPx >= 0) {
                        mPixelColumnWidths[col] = Utility.dpToPx(maxColumnWidth);
                    } else {
                        // Overshoot is taken off this column: with 200 px left and a 300 px
                        // column, the remainder becomes -100 and the column gets 300 - 100 = 200
                        // px. Every later column then gets 0.
                        mPixelColumnWidths[col] = Math.max(0, Utility.dpToPx(maxColumnWidth) + remainingWidthPx);
                    }
                } else {
                    // column is within max width
                    if (mRawColumnWidths[col] < 0) {
                        // A negative raw width gives an empty column that uses no space.
                        mPixelColumnWidths[col] = 0;
                    } else {
                        // use given column width
                        remainingWidthPx -= Utility.dpToPx((int) mRawColumnWidths[col]);
                        if (remainingWidthPx >= 0) {
                            mPixelColumnWidths[col] = Utility.dpToPx((int) mRawColumnWidths[col]);
                        } else {
                            // Same squeeze as for clamped columns: the column keeps only the part
                            // that still fits, never below 0.
                            mPixelColumnWidths[col] = Math.max(0, Utility.dpToPx((int) mRawColumnWidths[col]) + remainingWidthPx);
                        }
                    }
                }

                // check remaining space for the dynamic column
                if (mDetectDynamicWidth && remainingWidthPx < Utility.dpToPx(mDynamicColumnMinWidth)) {
                    // not enough room left, do not create children
                    return false;
                }
                else {
                    // create column
                    if (mColumns.size() > col && mColumns.get(col) != null) {
                        column = (DataTableCellView) mColumns.get(col);
                    } else {
                        column = new DataTableCellView(getContext());
                    }
                    // The id is generated only once, so a reused cell keeps its id across width
                    // recalculations.
                    if (column.getId() == View.NO_ID) {
                        column.setId(View.generateViewId());
                    }
                    // The header and sticky flags are only ever switched on here, never off.
                    if (mIsHeader) {
                        column.setHeader(true);
                    }
                    if (mStickyMode && col == 0) {
                        column.setStickyMode(true);
                    }
                    column.setColumnWidth(mPixelColumnWidths[col]);
                    column.setIndex(col);
                    column.setRowSize(mPixelColumnWidths.length);
                    if (mEditTypeList.size() > col) {
                        column.setEditType(mEditTypeList.get(col));
                    }
                    column.setEditMode(mEditMode);
                    column.setForceClick(mForceClick);
                    configureText(column);
                    if (mColumns.size() > col) {
                        mColumns.set(col, column);
                    } else {
                        mColumns.add(col, column);
                    }
                    // In a sticky row only column 0 is attached; the other cells are built and
                    // kept in mColumns but are not added as children.
                    if (!(mIsStickyColumn && col != 0)) {
                        if (column.getParent() == null) {
                            this.addView(column);
                        }
                    }
                }
            }
        }

        int separatorWidth = (int) getResources().getDimension(R.dimen.data_table_separator);
        // The separator's width is taken from the dynamic column's share before capping.
        remainingWidthPx -= separatorWidth;
        int remainingColumnWidth = Utility.dpToPx(calculateMaxColumnWidth((mStickyMode && mDynamicIndex == 0) ? mStickyMaxWidth : mColumnMaxWidth, (mStickyMode && mDynamicIndex == 0)));
        // For example, with 700 px left and a 540 px cap the dynamic column gets 540 px; with
        // detection off and -20 px left it gets 0.
        if (remainingWidthPx > remainingColumnWidth) {
            remainingWidthPx = remainingColumnWidth;
        } else if (mDetectDynamicWidth && remainingWidthPx < Utility.dpToPx(mDynamicColumnMinWidth)) {
            return false;
        } else if (remainingWidthPx < 0) {
            remainingWidthPx = 0;
        }
        mPixelColumnWidths[mDynamicIndex] = remainingWidthPx;

        // The slot holds either the placeholder from the loop or a cell from an earlier pass, so
        // get is within range here.
        if (mColumns.get(mDynamicIndex) != null) {
            column = (DataTableCellView) mColumns.get(mDynamicIndex);
        } else {
            column = new DataTableCellView(getContext());
        }
        if (column.getId() == View.NO_ID) {
            column.setId(View.generateViewId());
        }
        if (mIsHeader) {
            column.setHeader(true);
        }
        if (mStickyMode && mDynamicIndex == 0) {
            column.setStickyMode(true);
        }
        column.setColumnWidth(mPixelColumnWidths[mDynamicIndex]);
        column.setIndex(mDynamicIndex);
        column.setRowSize(mPixelColumnWidths.length);
        if (mEditTypeList.size() > mDynamicIndex) {
            column.setEditType(mEditTypeList.get(mDynamicIndex));
        }
        column.setEditMode(mEditMode);
        column.setForceClick(mForceClick);
        configureText(column);
        // Replaces the placeholder with the real dynamic cell.
        mColumns.set(mDynamicIndex, column);
        // Unlike the loop above, the dynamic cell is also kept detached in a chevron row.
        if (!(mIsChevronColumn || mIsStickyColumn && mDynamicIndex != 0)) {
            if (column.getParent() == null) {
                this.addView(column);
            }
        }
        return true;
    }

    /**
     * Gives every column its own clamped width regardless of screen size, so the row may be wider
     * than the display. It reuses or creates each cell, including a null dynamic placeholder left
     * by a failed dynamic pass. It applies the row's flags and text style and attaches each cell
     * except in chevron rows and on a sticky row's non-first columns.
     */
    protected void calculateNonDynamicWidth() {
        // display all columns and ignore dynamic width
        DataTableCellView column;
        for (int col = 0; col < mRawColumnWidths.length; col++) {
            int maxColumnWidth = calculateMaxColumnWidth((mStickyMode && col == 0) ? mStickyMaxWidth : mColumnMaxWidth, (mStickyMode && col == 0));
            // A width above the limit uses the limit, and a negative width gives 0. Otherwise the
            // raw value is cast to int before conversion, so 120.7 is treated as 120.
            if (mRawColumnWidths[col] > maxColumnWidth) {
                mPixelColumnWidths[col] = Utility.dpToPx(maxColumnWidth);
            } else {
                if (mRawColumnWidths[col] < 0) {
                    mPixelColumnWidths[col] = 0;
                } else {
                    mPixelColumnWidths[col] = Utility.dpToPx((int) mRawColumnWidths[col]);
                }
            }

            if (mColumns.size() > col && mColumns.get(col) != null) {
                column = (DataTableCellView) mColumns.get(col);
            } else {
                column = new DataTableCellView(getContext());
            }
            if (column.getId() == View.NO_ID) {
                column.setId(View.generateViewId());
            }
            if (mIsHeader) {
                column.setHeader(true);
            }
            if (mStickyMode && col == 0) {
                column.setStickyMode(true);
            }
            column.setColumnWidth(mPixelColumnWidths[col]);
            column.setIndex(col);
            column.setRowSize(mPixelColumnWidths.length);
            if (mEditTypeList.size() > col) {
                column.setEditType(mEditTypeList.get(col));
            }
            column.setEditMode(mEditMode);
            column.setForceClick(mForceClick);
            configureText(column);
            if (mColumns.size() > col) {
                mColumns.set(col, column);
            } else {
                mColumns.add(col, column);
            }
            // chevron column is drawn in a special way (at the end)
            // only draw sticky column at 0
            if (!(mIsChevronColumn || mIsStickyColumn && col != 0)) {
                if (column.getParent() == null) {
                    this.addView(column);
                }
            }
        }
    }

    /**
     * Returns the width limit in raw-width units. A positive limit is returned as is. Zero or less
     * means unset, and a share of the display width, converted back with Utility.pxToDp, is used
     * instead: a third for the sticky column, half for the others. The normalized value is written
     * back to the matching field, so a negative setting is stored as 0.
     */
    protected int calculateMaxColumnWidth(int maxWidth, boolean sticky) {
        if (sticky) {
            if (maxWidth <= 0) {
                // take 1/3 screen width if not set
                mStickyMaxWidth = 0;
                // On a 1080 px wide display, for example, this is pxToDp(360).
                return Utility.pxToDp(Resources.getSystem().getDisplayMetrics().widthPixels / 3);
            } else {
                mStickyMaxWidth = maxWidth;
                return maxWidth;
            }
        } else {
            if (maxWidth <= 0) {
                // take half of screen width if not set
                mColumnMaxWidth = 0;
                return Utility.pxToDp(Resources.getSystem().getDisplayMetrics().widthPixels / 2);
            } else {
                mColumnMaxWidth = maxWidth;
                return maxWidth;
            }
        }
    }

    /**
     * Each of these setters stores its value and, once widths exist, reruns setColumnWidths with
     * the same raw widths, so cells are resized and restyled in place.
     */
    public void setMaxColumnWidth(int width) {
        mColumnMaxWidth = width;
        if (mRawColumnWidths != null && mRawColumnWidths.length > 0) {
            setColumnWidths(mRawColumnWidths);
        }
    }

    public void setMaxStickyColumnWidth(int width) {
        mStickyMaxWidth = width;
        if (mRawColumnWidths != null && mRawColumnWidths.length > 0) {
            setColumnWidths(mRawColumnWidths);
        }
    }

    public void setMinDynamicColumnWidth(int width) {
        mDynamicColumnMinWidth = width;
        if (mRawColumnWidths != null && mRawColumnWidths.length > 0) {
            setColumnWidths(mRawColumnWidths);
        }
    }

    /**
     * Pass -1 to turn the dynamic column off; the value matters only on tablets.
     */
    public void setDynamicColumn(int index) {
        mDynamicIndex = index;
        if (mRawColumnWidths != null && mRawColumnWidths.length > 0) {
            setColumnWidths(mRawColumnWidths);
        }
    }

    public void setDetectDynamicWidth(boolean detect) {
        mDetectDynamicWidth = detect;
        if (mRawColumnWidths != null && mRawColumnWidths.length > 0) {
            setColumnWidths(mRawColumnWidths);
        }
    }

    /**
     * Plain flag setters that recompute nothing; call them before setColumnWidths or before the
     * next layout pass for them to apply.
     */
    protected void setIsStickyColumn(boolean mark) {
        mIsStickyColumn = mark;
    }

    /**
     * Switches the row to chevron mode, where onLayout places only the gradient, background and
     * chevron and no cells. It attaches those three views once. Unless the row is a header shown
     * as a sticky header, it makes the row background transparent. Turning the mode off detaches
     * the three views but leaves the background unchanged. Repeated calls with the same value do
     * nothing.
     */
    protected void setIsChevronColumn(boolean mark) {
        if (mIsChevronColumn == mark) {
            // no op
            return;
        }

        mIsChevronColumn = mark;

        if (mIsChevronColumn) {
            if (mChevronBackground.getParent() == null) {
                this.addView(mChevronBackground);
            }

            if (mChevron.getParent() == null) {
                this.addView(mChevron);
            }

            if (mGradient.getParent() == null) {
                this.addView(mGradient);
            }

            if (!mIsHeader || !mShowStickyHeader) {
                this.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            this.removeView(mChevronBackground);
            this.removeView(mChevron);
            this.removeView(mGradient);
        }
    }

    protected void setStickyMode(boolean enabled) {
        mStickyMode = enabled;
    }

    protected void setShowStickyHeader(boolean enabled) {
        mShowStickyHeader = enabled;
    }

    protected void setEditMode(boolean mode) {
        mEditMode = mode;
    }

    protected void setShowChevron(boolean mark) {
        mShowChevron = mark;
    }

    protected void setShowSeparator(boolean mark) {
        mShowSeparator = mark;
    }

    protected void setForceClick(boolean mark) {
        mForceClick = mark;
    }

    /**
     * Stores edit types from column 0 upward, growing the list as needed, and pushes each one to
     * its cell if it exists. Cells built later read their type from the list during width
     * calculation. Columns past the end of the given array keep their previous type.
     */
    public void setEditType(int... types) {
        DataTableCellView cell;
        for (int i = 0; i < types.length; i++) {
            if (mEditTypeList.size() <= i) {
                mEditTypeList.add(types[i]);
            } else {
                mEditTypeList.set(i, types[i]);
            }
            if (getColumn(i) instanceof DataTableCellView) {
                cell = (DataTableCellView) getColumn(i);
                cell.setEditType(types[i]);
            }
        }
    }

    /**
     * Skipped columns are padded with type 0: setting column 3 on an empty list gives [0, 0, 0,
     * type].
     */
    public void setCellEditType(int col, int type) {
        DataTableCellView cell;
        if (mEditTypeList.size() <= col) {
            for (int j = mEditTypeList.size(); j <= col; j++) {
                mEditTypeList.add(0);
            }
        }
        mEditTypeList.set(col, type);
        if (getColumn(col) instanceof DataTableCellView) {
            cell = (DataTableCellView) getColumn(col);
            cell.setEditType(type);
        }
    }

    /**
     * Sums the computed pixel widths and adds the chevron slot under the same condition as
     * onMeasure; it returns 0 before setColumnWidths.
     */
    public int getRowWidth() {
        int rowWidth = 0;
        if (mPixelColumnWidths != null && mPixelColumnWidths.length > 0) {
            for (int i = 0; i < mPixelColumnWidths.length; i++) {
                rowWidth += mPixelColumnWidths[i];
            }
        }
        if (mShowChevron && !mEditMode) {
            rowWidth += mChevronWidth;
        }
        return rowWidth;
    }

    public int getFirstColumnWidth() {
        if (mPixelColumnWidths != null && mPixelColumnWidths.length > 0) {
            return mPixelColumnWidths[0];
        }
        return 0;
    }

    /**
     * Accepts only 1 or 2. An unchanged value returns early; otherwise the cells are rebuilt so
     * configureText applies the new max lines.
     */
    public void setLines(int lines) {
        if (lines <= 0 || lines > 2) {
            throw new IllegalArgumentException("Text lines must be greater than 0 and less than 3.");
        }
        if (mLines == lines) {
            return;
        }
        mLines = lines;

        if (mRawColumnWidths != null && mRawColumnWidths.length > 0) {
            setColumnWidths(mRawColumnWidths);
        }
        requestLayout();
    }

    /**
     * Header styling and the cells' header flag are applied only during width calculation, so call
     * this before setColumnWidths. Turning it off leaves mMinHeight and any cell's header flag as
     * they were.
     */
    public void setHeader(boolean enable) {
        mIsHeader = enable;
        if (mIsHeader) {
            mMinHeight = mHeaderHeight;
        }
        requestLayout();
    }

    public boolean getHeader() {
        return mIsHeader;
    }

    /**
     * Null slots and views that are not cells are passed over by the instanceof test.
     */
    public boolean hasError() {
        for (int i = 0; i < mColumns.size(); i++) {
            View column = (View) mColumns.get(i);
            if (column instanceof DataTableCellView && ((DataTableCellView)column).getIsError()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Measures each cell with the row's own specs and sums the widths. The row height is the
     * tallest cell's slot height from resources, not the cells' measured heights. Stored date and
     * duration listeners are reapplied to the cells here, so listeners set before a cell existed
     * still reach it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalWidth = 0;
        int maxHeight = 0;
        DataTableCellView dtcv;
        for (int i = 0; i < mColumns.size(); i++) {
            dtcv = (DataTableCellView) mColumns.get(i);
            if (i < mPickerListenerList.size()) {
                dtcv.setPickerListener(mPickerListenerList.get(i));
            }
            if (i < mDurationListenerList.size()) {
                dtcv.setDurationPickerListener(mDurationListenerList.get(i));
            }
            dtcv.measure(widthMeasureSpec, heightMeasureSpec);
            totalWidth += dtcv.getMeasuredWidth();

            int cellHeight;
            // On phones a header is always one line; the two-line height is used only when
            // setLines(2) was called and the cell's message spans more than one line.
            if (!mIsTablet) {
                int lines = mIsHeader ? 1 : (mLines == 1 || dtcv.getMessageLines() <= 1) ? 1 : 2;
                switch (lines) {
                    case 1:
                    default:
                        cellHeight = mIsHeader ? mHeaderHeight : m1lineHeight;
                        break;
                    case 2:
                        cellHeight = m2linesHeight;
                        break;
                }
            } else if (mIsHeader) {
                cellHeight = mHeaderHeight;
            } else if (mLines == 1) {
                if (!mRowHasImage) {
                    cellHeight = m1lineHeight;
                } else {
                    cellHeight = m1lineImageHeight;
                }
            } else {
                if (dtcv.getMessageLines() <= 1) {
                    cellHeight = m1lineHeight;
                } else {
                    cellHeight = m2linesHeight;
                }
            }
            maxHeight = Math.max(maxHeight, cellHeight);
        }

        if (mIsChevronColumn) {
            mChevron.measure(widthMeasureSpec, heightMeasureSpec);
        }

        // Same chevron condition as getRowWidth, so the measured width and getRowWidth agree on
        // the chevron slot.
        if (mShowChevron && !mEditMode) {
            totalWidth += mChevronWidth;
        }
        int rowWidth = MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY);
        int rowHeight = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);

        setMeasuredDimension(rowWidth, rowHeight);
    }

    /**
     * Outside chevron mode it places cells one after another from the start edge. Each cell is
     * vertically centered, with its underline along the bottom and the separator at the first
     * column's edge. In chevron mode it places only the gradient, chevron background and chevron.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cells follow the direction read now, while the separator and chevron use mIsRtl, read at
        // construction.
        boolean isRtl = Utility.isRTL();
        // use measured dimensions because we do not want to include translation when calculating
        // highlight animations, etc.
        int height = getMeasuredHeight();
        DataTableCellView cell;
        int left;

        if (!mIsChevronColumn) {
            left = 0;
            int right = getWidth();
            for (int i = 0; i < mColumns.size(); i++) {
                // A sticky row lays out only its first column.
                if (!mIsStickyColumn || i == 0) {
                    cell = (DataTableCellView) mColumns.get(i);

                    // Zero-width cells are skipped and do not move the position.
                    if (cell.getMeasuredWidth() > 0) {
                        // Centers the cell: a 40 px cell in a 56 px row gets top 8.
                        int cellTop = (height - cell.getMeasuredHeight()) / 2;
                        // In RTL each cell ends where the previous one started, walking left from
                        // the row's right edge.
                        if (isRtl) {
                            left = right - cell.getMeasuredWidth();
                            cell.layout(
                                    left,
                                    cellTop,
                                    right,
                                    cellTop + cell.getMeasuredHeight());
                            if (mErrorLines.size() > i) {
                                View errorLine = (View) mErrorLines.get(i);
                                if (errorLine != null) {
                                    // The underline shows only in edit mode for a cell that
                                    // reports an error; otherwise it gets an empty rectangle, so
                                    // an attached line draws nothing.
                                    if (!mEditMode || !cell.getIsError()) {
                                        errorLine.layout(0, 0, 0, 0);
                                    } else {
                                        errorLine.layout(
                                                left,
                                                height - mErrorLineHeight,
                                                right,
                                                height);
                                    }
                                }
                            }
                        } else {
                            int cellRight = left + cell.getMeasuredWidth();
                            cell.layout(
                                    left,
                                    cellTop,
                                    cellRight,
                                    cellTop + cell.getMeasuredHeight());
                            if (mErrorLines.size() > i) {
                                View errorLine = (View) mErrorLines.get(i);
                                if (errorLine != null) {
                                    if (!mEditMode || !cell.getIsError()) {
                                        errorLine.layout(0, 0, 0, 0);
                                    } else {
                                        errorLine.layout(
                                                left,
                                                height - mErrorLineHeight,
                                                cellRight,
                                                height);
                                    }
                                }
                            }
                            left += cell.getMeasuredWidth();
                        }

                        // draw separator only if marked
                        if (!mShowSeparator && !mStickyMode) {
                            mSeparator.layout(0, 0, 0, 0);
                        } else {
                            // draw the separator after the first column regardless of anything
                            if (i == 0) {
                                // The separator overlaps the first cell's inner edge: in RTL it
                                // starts at that cell's left edge, and in LTR it ends at its right
                                // edge.
                                if (mIsRtl) {
                                    mSeparator.layout(
                                            left,
                                            0,
                                            left + mSeparatorWidth,
                                            getMeasuredHeight());
                                } else {
                                    mSeparator.layout(
                                            left - mSeparatorWidth,
                                            0,
                                            left,
                                            getMeasuredHeight());
                                }
                            }
                        }
                        // Only the RTL walk reads right; it becomes the next cell's end.
                        right = left;
                    }
                }
            }
        } else {
            // nothing to lay out for the header, in edit mode or when the chevron is hidden
            if (mIsHeader || mEditMode || !mShowChevron) {
                return;
            }

            // Centers the icon: a 56 px row and a 24 px icon give top 16.
            int chevronTop = (getHeight() - mChevronSize) / 2;
            if (mIsRtl) {
                // Mirrored layout: the gradient hugs the right edge and the chevron slot sits just
                // to its left.
                int chevronBgLeft = getWidth() - mGradientWidth;
                mGradient.layout(chevronBgLeft, 0,
                        getWidth(), getHeight());
                mChevronBackground.layout(chevronBgLeft - mChevronWidth, 0,
                        chevronBgLeft, getHeight());
                mChevron.layout(chevronBgLeft - mChevronWidth, chevronTop,
                        chevronBgLeft, chevronTop + mChevronSize);
            } else {
                // The gradient starts at the left edge and the chevron slot follows right after
                // it.
                mGradient.layout(0, 0,
                        mGradientWidth, getHeight());
                mChevronBackground.layout(mGradientWidth, 0,
                        mGradientWidth + mChevronWidth, getHeight());
                mChevron.layout(mGradientWidth, chevronTop,
                        mGradientWidth + mChevronWidth, chevronTop + mChevronSize);
            }
        }
    }

    /**
     * Stores the date listener for a column, padding earlier slots with null, and passes it to the
     * cell if it exists. Cells built later receive it in onMeasure.
     */
    public void setPickerListener(int col, FormCell.CellValueChangeListener<Date> listener) {
        if (mPickerListenerList.size() <= col) {
            for (int j = mPickerListenerList.size(); j <= col; j++) {
                mPickerListenerList.add(null);
            }
        }
        mPickerListenerList.set(col, listener);
        if (getColumn(col) instanceof DataTableCellView) {
            DataTableCellView cell = (DataTableCellView) getColumn(col);
            cell.setPickerListener(listener);
        }
    }

    /**
     * Same storage and padding as the date listener; onMeasure hands it to cells created after
     * this call.
     */
    public void setDurationPickerListener(int col, FormCell.CellValueChangeListener<Duration> listener) {
        if (mDurationListenerList.size() <= col) {
            for (int j = mDurationListenerList.size(); j <= col; j++) {
                mDurationListenerList.add(null);
            }
        }
        mDurationListenerList.set(col, listener);
        if (getColumn(col) instanceof DataTableCellView) {
            DataTableCellView cell = (DataTableCellView) getColumn(col);
            cell.setDurationPickerListener(listener);
        }
    }

    /**
     * Watchers are only stored, with gaps padded by null. getTextWatcher exposes them, and nothing
     * in this class attaches them to cells.
     */
    public void setTextWatcher(int col, TextWatcher watcher) {
        if (mWatcherList.size() <= col) {
            for (int j = mWatcherList.size(); j <= col; j++) {
                mWatcherList.add(null);
            }
        }
        mWatcherList.set(col, watcher);
    }

    /**
     * Returns null for a column without a stored watcher, including any index past the list.
     */
    public TextWatcher getTextWatcher(int col) {
        if (mWatcherList.size() > col) {
            return mWatcherList.get(col);
        }
        return null;
    }

    /**
     * Styles a cell's text for a header or a body row: size, line height, theme color and letter
     * spacing. Letter spacing is a dimension divided by the text size, because TextView takes it
     * in ems; 1.2 px at 12 px text gives 0.1. Headers keep one line and body text wraps to mLines.
     */
    protected void configureText(View view) {
        if (view instanceof DataTableCellView) {
            DataTableCellView cell = (DataTableCellView) view;
            TextView text = cell.getTextView();

            if (mIsHeader) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultHeaderTextSize);
                text.setLineSpacing(Utility.getSpacingAdd(text.getPaint(), mDefaultHeaderLineHeight), 1f);
                text.setTextColor(MaterialColors.getColor(this,
                        R.attr.sap_fiori_color_t2,
                        getResources().getColor(R.color.sap_ui_neutral_text, getContext().getTheme())));
                text.setLetterSpacing((float) getResources().getDimension(R.dimen.data_table_header_letter_spacing) / mDefaultHeaderTextSize);
                text.setMaxLines(1);
            } else {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize);
                text.setLineSpacing(Utility.getSpacingAdd(text.getPaint(), mDefaultLineHeight), 1f);
                text.setTextColor(MaterialColors.getColor(this,
                        R.attr.sap_fiori_color_t1,
                        getResources().getColor(R.color.sap_ui_base_text, getContext().getTheme())));
                text.setLetterSpacing((float) getResources().getDimension(R.dimen.data_table_letter_spacing) / mDefaultTextSize);
                text.setMaxLines(mLines);
            }
            cell.setLines(mLines);

            // Overflowing text is cut with an end ellipsis, padding is removed, and the text gets
            // the row's surface background.
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setPadding(0, 0, 0, 0);

            text.setBackgroundColor(MaterialColors.getColor(this,
                    R.attr.sap_fiori_color_t5,
                    getResources().getColor(R.color.colorSurface, getContext().getTheme())));
        }
    }

    /**
     * Does nothing when the column has no cell. Header cells also get a spoken description made of
     * the text plus a fixed suffix. Alignment is read at this moment, so a later setTextAlignment
     * shows only after the next setText.
     */
    public void setText(int col, CharSequence text) {
        DataTableCellView cell;
        if (getColumn(col) instanceof DataTableCellView) {
            cell = (DataTableCellView) getColumn(col);
            cell.setText(text);
            if (mIsHeader) {
                cell.setContentDescription(text + " " +
                        getContext().getResources().getString(R.string.data_table_column_content_description));
            }
            if (col < mAlignments.length) {
                cell.getTextView().setTextAlignment(mAlignments[col] == ALIGN_END ? View.TEXT_ALIGNMENT_VIEW_END : View.TEXT_ALIGNMENT_VIEW_START);
            } else {
                cell.getTextView().setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            }
        }
    }

    /**
     * Returns null when the column has no cell.
     */
    public CharSequence getText(int col) {
        DataTableCellView cell;
        if (getColumn(col) instanceof DataTableCellView) {
            cell = (DataTableCellView) getColumn(col);
            return cell.getTextView().getText();
        }
        return null;
    }

    /**
     * Sets the text alignment ({@link #ALIGN_START} or {@link #ALIGN_END}) for each column.
     */
    public void setTextAlignment(int... alignments) {
        // Keeps the given array itself; the values are used on the next setText for each column.
        mAlignments = alignments;
    }

    /**
     * Sets the text alignment ({@link #ALIGN_START} or {@link #ALIGN_END}) for a single column.
     */
    public void setCellTextAlignment(int col, int type) {
        // Grows the array to col + 1: with length 2 and col 4, slots 2 and 3 default to 0, which
        // is ALIGN_START.
        if (mAlignments.length <= col) {
            int[] newArray = new int[col + 1];
            System.arraycopy(mAlignments, 0, newArray, 0, mAlignments.length);
            newArray[col] = type;
            mAlignments = newArray;
        } else {
            mAlignments[col] = type;
        }
    }

    /**
     * Returns null for a column out of range, and also for a dynamic slot still holding its
     * placeholder.
     */
    public View getColumn(int col) {
        if (mColumns == null || mColumns.size() <= col) {
            return null;
        }
        return mColumns.get(col);
    }

    /**
     * Sets the image and keeps mRowHasImage current. Setting an image raises the flag. Clearing
     * one rescans every column and keeps the flag only if another cell still shows an image. The
     * flag feeds the tablet row height in onMeasure, and this method requests no layout itself.
     */
    public void setImage(int col, Drawable image) {
        DataTableCellView cell = (DataTableCellView) getColumn(col);
        if (cell != null) {
            cell.setImage(image);
            if (!mRowHasImage && image != null) {
                mRowHasImage = true;
            } else if (mRowHasImage && image == null) {
                for (int i = 0; i < mRawColumnWidths.length; i++) {
                    mRowHasImage = false;
                    cell = (DataTableCellView) getColumn(i);
                    if (cell.isImage()) {
                        mRowHasImage = true;
                        break;
                    }
                }
            }
        }
    }

    public void setImageDescription(int col, int id) {
        DataTableCellView cell = (DataTableCellView) getColumn(col);
        if (cell != null) {
            cell.setImageDescription(id);
        }
    }

    public void setImageDescription(int col, CharSequence description) {
        DataTableCellView cell = (DataTableCellView) getColumn(col);
        if (cell != null) {
            cell.setImageDescription(description);
        }
    }

    public ImageView getImageView(int col) {
        DataTableCellView cell = (DataTableCellView) getColumn(col);

        if (cell != null) {
            return cell.getImageView();
        }
        return null;
    }

    /**
     * Shows press feedback at the touch point. In edit mode it uses the foreground of the last
     * touched cell, but only if that cell has a non-zero edit type; otherwise it uses the row's
     * own ripple. Any other drawable type is ignored.
     */
    public void triggerRipple(MotionEvent e) {
        Drawable ripple = null;

        if (mEditMode) {
            if (mClickedView instanceof DataTableCellView) {
                if (((DataTableCellView)mClickedView).getEditType() != 0) {
                    ripple = mClickedView.getForeground();
                }
            }
        } else {
            ripple = getForeground();
        }

        if (ripple instanceof RippleDrawable) {
            RippleDrawable r = (RippleDrawable) ripple;
            r.setHotspot(e.getX(), e.getY());
            int[] state = {android.R.attr.state_pressed, android.R.attr.state_enabled};
            r.setState(state);
            // The Handler is bound to the calling thread's looper; after 200 ms it clears the
            // state, which ends the pressed look.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    r.setState(new int[]{});
                }
            }, 200);
        }
    }

    /**
     * Never steals the gesture; it only records which child lies under the touch so triggerRipple
     * and the click getters can use it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mClickedView = findChildUnder(ev.getX(), ev.getY());
        return false;
    }

    /**
     * Searches columns from last to first, allowing for each child's translation. A point inside a
     * cell's own bounds sets mIsCellClicked. A point inside the cell's horizontal span but above
     * or below it, still within the row height, returns that column with the flag false. For
     * example, y = 5 in a 56 px row with a cell whose top is 8 hits the column but not the cell.
     */
    protected View findChildUnder(float x, float y) {
        for (int i = mColumns.size() - 1; i >= 0; i--) {
            final View child = mColumns.get(i);
            final float childLeft = child.getTranslationX();
            final float childTop = child.getTranslationY();
            mIsCellClicked = false;
            if (x < child.getLeft() + childLeft
                    || x > child.getRight() + childLeft
                    || y < child.getTop() + childTop
                    || y > child.getBottom() + childTop) {
                if (x < child.getLeft() + childLeft
                        || x > child.getRight() + childLeft
                        || y < 0 || y > getMeasuredHeight()) {
                    continue;
                } else {
                    mClickedView = child;
                    return child;
                }
            } else {
                mIsCellClicked = true;
                mClickedView = child;
                return child;
            }
        }
        // No match returns null, and onInterceptTouchEvent then clears mClickedView.
        return null;
    }

    protected View getClickedView() {
        return mClickedView;
    }

    protected boolean getIsCellClicked() {
        return mIsCellClicked;
    }

}
