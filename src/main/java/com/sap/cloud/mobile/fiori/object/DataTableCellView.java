/*
 * Draws one cell of a data table row, showing either text or a rounded image. The row code sets
 * the column width, index, row size, header and edit flags before measuring; onMeasure and
 * onLayout then use them to choose padding, height and where the text, image and chevron go. In
 * edit mode the edit type sets what a tap does: a list picker shows a chevron, the date, time and
 * duration types open a picker, and the text type has no click action. Picker results are written
 * back into the text view and then passed to the listeners set by the caller.
 */
package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.formcell.DateTimePicker;
import com.sap.cloud.mobile.fiori.formcell.Duration;
import com.sap.cloud.mobile.fiori.formcell.DurationPickerFormCell;
import com.sap.cloud.mobile.fiori.formcell.FormCell;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A single cell view of a {@link DataTableRow}.
 */
public class DataTableCellView extends ViewGroup {
    /**
     * Fractions of the line height used by getMessageLines as the lowest text height that counts
     * as one or two lines.
     */
    public static final float ONE_LINE_MULT = 0.5f;
    public static final float TWO_LINE_MULT = 1.5f;

    /**
     * Edit type codes read by setEditType, setEditMode, onMeasure and onLayout; any value not
     * listed acts like EDIT_TYPE_NONE.
     */
    public static final int EDIT_TYPE_NONE = 0;
    public static final int EDIT_TYPE_TEXT = 1;
    public static final int EDIT_TYPE_LIST_PICKER = 2;
    public static final int EDIT_TYPE_DATE_TIME_PICKER = 3;
    public static final int EDIT_TYPE_DATE_PICKER = 4;
    public static final int EDIT_TYPE_TIME_PICKER = 5;
    public static final int EDIT_TYPE_DURATION_PICKER = 6;

    protected TextView mTextView;
    protected ImageView mImageView;
    protected ImageView mChevron;
    protected RippleDrawable mRippleDrawable;
    protected int mColumnWidth;
    protected int mCellHeight;
    protected int mLines = 1;
    protected TextWatcher mWatcher;

    /**
     * Dimensions are read once from resources when the view is built, so later resource changes do
     * not reach an existing cell.
     */
    protected int mSeparatorWidth = (int)(getResources().getDimension(R.dimen.data_table_separator));
    protected int mLineHeight = (int)(getResources().getDimension(R.dimen.data_table_line_height));
    protected int m1lineHeight = (int)(getResources().getDimension(R.dimen.data_table_row_height_1line));
    protected int m2linesHeight = (int)(getResources().getDimension(R.dimen.data_table_row_height_2lines));
    protected int mHeaderHeight = (int)(getResources().getDimension(R.dimen.data_table_row_height_header));
    /**
     * Leading padding used by the last layout pass, swapped for right-to-left; it is exposed
     * through getHorizontalPadding.
     */
    protected int mHorizontalPadding;
    protected int mEdgePaddingH;
    protected int mPaddingH = (int)(getResources().getDimension(R.dimen.data_table_columns_padding_h));
    protected int mPaddingOffset = (int)(getResources().getDimension(R.dimen.data_table_padding_offset));
    protected int mHeaderPaddingV = (int)(getResources().getDimension(R.dimen.data_table_columns_padding_v_header));
    protected int mMaxImageSize = (int)(getResources().getDimension(R.dimen.object_cell_image_size));
    protected int mChevronSize = (int)(getResources().getDimension(R.dimen.data_table_cell_chevron_size));
    /**
     * Image side length from the last measure pass, limited to the range 0 to mMaxImageSize.
     */
    protected int mImageSize;
    protected int mIndex;
    protected int mRowSize;

    protected boolean mIsHeader;
    protected boolean mStickyMode;
    protected boolean mForceClick;
    protected boolean mEditMode;
    protected boolean mIsError;
    protected int mEditType;
    protected DateTimePicker mDateTimePicker;
    protected DurationPickerFormCell mDurationPicker;
    protected DateFormat mDateTimeFormatter;
    protected FormCell.CellValueChangeListener<Date> mChangeListener;
    protected FormCell.CellValueChangeListener<Duration> mDurationChangeListener;
    private boolean mIsRtl;
    private boolean mIsTablet;

    /**
     * One shared provider for all cells; it reads the view's size on each call, so cells of any
     * size get rounded corners of the same radius.
     */
    protected static ViewOutlineProvider  sRoundRectOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            int r = (int) (view.getResources().getDimension(R.dimen.object_cell_image_radius));
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), r);
        }
    };

    public DataTableCellView(Context context) {
        super(context);
        mIsRtl = Utility.isRTL();
        mIsTablet = Utility.isTablet(context);
        mEdgePaddingH = Utility.getHorizontalMarginBasedOnWindowWidthSize(context);

        mTextView = new AppCompatTextView(context);
        mImageView = new AppCompatImageView(context);
        mImageView.setOutlineProvider(sRoundRectOutlineProvider);
        mImageView.setClipToOutline(true);
        mChevron = new ImageView(context);
        // The chevron is created here but is only added as a child while the edit type is
        // EDIT_TYPE_LIST_PICKER.
        mChevron.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp, context.getTheme()));

        ColorStateList colorStateList = new ColorStateList(
                new int[][] { new int[]{ }}, // Need to pass in empty array!
                new int[] {
                        MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_r3, getResources().getColor(R.color.sap_ui_flat_button_ripple_color, getContext().getTheme()))
                }
        );
        mRippleDrawable = new RippleDrawable(colorStateList, null, null);
        setBackground(null);
        setFocusable(true);
        mDateTimePicker = new DateTimePicker(context);
        mDateTimeFormatter = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
        // The handler reads mDateTimeFormatter when it runs, so it formats with the pattern set by
        // the latest setEditType call, then passes the date on to the caller's listener if one is
        // set.
        mDateTimePicker.setCellValueChangeListener(new FormCell.CellValueChangeListener<Date>() {
            @Override
            protected void cellChangeHandler(Date value) {
                mTextView.setText(mDateTimeFormatter.format(value));
                if (mChangeListener != null) {
                    mChangeListener.cellChanged(value);
                }
            }
        });
    }

    public void setHeader(boolean bool) { mIsHeader = bool; }

    public void setStickyMode (boolean bool) { mStickyMode = bool; }

    /**
     * The ripple foreground appears only when editing is on, the cell has an edit type and it is
     * not a header; setEditType runs the same check, so either may be called first.
     */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        if (mEditMode && this.mEditType != EDIT_TYPE_NONE && !mIsHeader) {
            setForeground(mRippleDrawable);
        } else {
            setForeground(null);
        }
    }

    public void setForceClick(boolean forceClick) { mForceClick = forceClick; }

    /**
     * Reads mIsHeader, so setHeader must be called first; for a header only the foreground and
     * chevron are updated, and the click listener and clickable state are left as they were. When
     * mForceClick is set, the cell itself is not clickable.
     */
    public void setEditType(int type) {
        this.mEditType = type;
        if (!mIsHeader) {
            if (this.mEditType == EDIT_TYPE_LIST_PICKER) {
                if (mChevron.getParent() == null) {
                    addView(mChevron);
                }
                setClickable(!mForceClick);
                // The list picker returns early so that it keeps the chevron; every other path
                // ends by removing it.
                return;
            } else if (this.mEditType == EDIT_TYPE_DATE_TIME_PICKER) {
                mDateTimePicker.setDateTimePickerMode(DateTimePicker.DateTimePickerMode.DATE_TIME_PICKER);
                mDateTimeFormatter = new SimpleDateFormat("MMM dd, yyyy hh:mm a");

                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDateTimePicker.show();
                    }
                });
                setClickable(!mForceClick);
            } else if (this.mEditType == EDIT_TYPE_DATE_PICKER) {
                mDateTimePicker.setDateTimePickerMode(DateTimePicker.DateTimePickerMode.DATE_PICKER);
                mDateTimeFormatter = new SimpleDateFormat("MMM dd, yyyy");

                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDateTimePicker.show();
                    }
                });
                setClickable(!mForceClick);
            } else if (this.mEditType == EDIT_TYPE_TIME_PICKER) {
                mDateTimePicker.setDateTimePickerMode(DateTimePicker.DateTimePickerMode.TIME_PICKER);
                mDateTimeFormatter = new SimpleDateFormat("hh:mm a");

                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDateTimePicker.show();
                    }
                });
                setClickable(!mForceClick);
            } else if (this.mEditType == EDIT_TYPE_DURATION_PICKER) {
                // The duration picker is created on first use, and a tap is passed to it through
                // performClick.
                ensureDurationPicker();

                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDurationPicker.performClick();
                    }
                });
                setClickable(!mForceClick);
            } else if (this.mEditType == EDIT_TYPE_TEXT) {
                this.setOnClickListener(null);
                setClickable(!mForceClick);
            } else {
                this.setOnClickListener(null);
                setClickable(false);
            }
        }
        if (mEditMode && this.mEditType != EDIT_TYPE_NONE && !mIsHeader) {
            setForeground(mRippleDrawable);
        } else {
            setForeground(null);
        }
        // Removing the chevron here means that switching away from a list picker takes it off the
        // cell.
        removeView(mChevron);
    }

    public int getEditType() { return mEditType; }

    public void setIsError(boolean bool) {
        this.mIsError = bool;
        if (bool) {
            this.mTextView.setTextColor(MaterialColors.getColor(this, R.attr.sap_fiori_color_semantic_negative, getResources().getColor(R.color.sap_ui_negative_text, null)));
        } else {
            this.mTextView.setTextColor(MaterialColors.getColor(this, R.attr.sap_fiori_color_t1, getResources().getColor(R.color.sap_ui_base_text, null)));
        }
    }
    
    public boolean getIsError() { return mIsError; }

    public void setPickerListener(FormCell.CellValueChangeListener<Date> listener) {
        mChangeListener = listener;
    }

    public void setDurationPickerListener(FormCell.CellValueChangeListener<Duration> listener) {
        mDurationChangeListener = listener;
    }

    public void setManager(FragmentManager fragmentManager) {
        mDateTimePicker.setManager(fragmentManager);
    }

    public DateTimePicker getDateTimePicker() {
        return mDateTimePicker;
    }

    public DurationPickerFormCell getDurationPicker() {
        ensureDurationPicker();
        return mDurationPicker;
    }

    /**
     * Builds the picker only once; its handler writes the duration's toString into the text view
     * and then calls the caller's listener if one is set.
     */
    private void ensureDurationPicker() {
        if (mDurationPicker == null) {
            mDurationPicker = new DurationPickerFormCell(getContext());
            mDurationPicker.setCellValueChangeListener(new FormCell.CellValueChangeListener<Duration>() {
                @Override
                protected void cellChangeHandler(Duration value) {
                    mTextView.setText(value.toString());
                    if (mDurationChangeListener != null) {
                        mDurationChangeListener.cellChanged(value);
                    }
                }
            });
        }
    }

    public DateFormat getDateTimeFormatter() {
        return mDateTimeFormatter;
    }

    public void setLines(int lines) { this.mLines = lines; }

    /**
     * Sets the cell text.
     */
    public void setText(CharSequence text) {
        // The text view gets this group's default layout params when it has none, before it is
        // added as a child.
        if (mTextView.getLayoutParams() == null) {
            mTextView.setLayoutParams(super.generateDefaultLayoutParams());
        }
        mTextView.setText(text);
        // Adds the text view only when it has no parent, so repeated calls don't add it twice.
        if (mTextView.getParent() == null) {
            addView(mTextView);
        }
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        // The old watcher is always removed and the new one is always stored, but it is attached
        // only when the text view is an EditText. A null argument just clears the watcher.
        mTextView.removeTextChangedListener(mWatcher);
        mWatcher = textWatcher;
        if (mTextView instanceof EditText && textWatcher != null) {
            mTextView.addTextChangedListener(mWatcher);
        }
    }

    public TextWatcher getTextChangedListener() {
        return mWatcher;
    }

    /**
     * Text and image take turns as children: a non-null drawable adds the image and removes the
     * text, and null does the reverse. isImage follows the drawable, so layout follows as well.
     */
    public void setImage(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
        if (drawable != null && mImageView.getParent() == null) {
            addView(mImageView);
            if (mTextView.getParent() == this) {
                removeView(mTextView);
            }
        } else if (drawable == null && mImageView.getParent() == this){
            removeView(mImageView);
            if (mTextView.getParent() == null) {
                addView(mTextView);
            }
        }
    }

    public void setImageDescription(int resourceID) {
        setImageDescription(getContext().getText(resourceID));
    }

    public void setImageDescription(CharSequence description) {
        mImageView.setContentDescription(description);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    /**
     * Measure cell
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cellWidth = mColumnWidth;
        // The first and last cells use the wider edge padding on one side, and every other cell
        // uses mPaddingH. Example: width 200, edge 16, padding 8 gives 200-16-8 = 176 for the
        // first cell, or 152 with a 24 px chevron.
        int padding = (mIndex == 0 || mIndex == mRowSize - 1) ? mEdgePaddingH : mPaddingH;
        int availableWidth = cellWidth - padding - mPaddingH - (!mIsHeader && mEditMode && mEditType == EDIT_TYPE_LIST_PICKER? mChevronSize: 0);
        // The text is measured at an exact width with unlimited height, so its measured height
        // shows how many lines it wraps to, which getMessageLines reads below.
        mTextView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mImageView.measure(widthMeasureSpec, heightMeasureSpec);

        int width = cellWidth < 0 ? 0 : cellWidth;
        // The image may fill the padded width, plus two offsets on tablets. Example: 60-16-8 = 36
        // is capped at mMaxImageSize, and a negative result becomes 0.
        mImageSize = Math.min(Math.max(width - padding - mPaddingH + (mIsTablet? mPaddingOffset*2: 0), 0), mMaxImageSize);

        int cellHeight;
        if (mIsHeader) {
            cellHeight = mHeaderHeight;
        } else {
            // A cell that allows two lines gets the taller height only when its text measures more
            // than one line, which is why the text must be measured first.
            cellHeight = (mLines == 1 || getMessageLines() <= 1) ? m1lineHeight : m2linesHeight;
        }
        mCellHeight = cellHeight;
        setMeasuredDimension(width, cellHeight);
    }

    /**
     * Lay out cell
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Header text sits at a fixed top padding; other text is centred vertically in the height
        // from onMeasure.
        int textTop = (mIsHeader) ? mHeaderPaddingV : (mCellHeight - mTextView.getMeasuredHeight()) / 2;
        // l0 and rt are the leading and trailing paddings. In right-to-left the edge padding
        // moves, so the last cell gets it on the left and the first cell on the right.
        int l0 = (mIndex == 0) ? mEdgePaddingH : mPaddingH;
        int rt = (mIndex == mRowSize - 1) ? mEdgePaddingH : mPaddingH;
        if (mIsRtl) {
            l0 = (mIndex == mRowSize - 1) ? mEdgePaddingH : mPaddingH;
            rt = (mIndex == 0) ? mEdgePaddingH : mPaddingH;
        }
        mHorizontalPadding = l0;
        
        if(!isImage()) {
            // The right edge leaves room for the separator, so text and chevron don't draw over
            // it.
            int rightEdge = getMeasuredWidth() - rt - mSeparatorWidth;
            int chevronTop = (mCellHeight - mChevronSize) / 2;
            if (!mIsHeader && mEditMode && mEditType == EDIT_TYPE_LIST_PICKER) {
                // The chevron goes on the trailing side: at the left padding in right-to-left, or
                // just inside rightEdge otherwise, and the text fills the rest.
                if (mIsRtl) {
                    mChevron.layout(l0, chevronTop, l0 + mChevronSize, chevronTop + mChevronSize);
                    mTextView.layout(l0 + mChevronSize, textTop, rightEdge, textTop + mTextView.getMeasuredHeight());
                } else {
                    mChevron.layout(rightEdge - mChevronSize, chevronTop, rightEdge, chevronTop + mChevronSize);
                    mTextView.layout(l0, textTop, rightEdge - mChevronSize, textTop + mTextView.getMeasuredHeight());
                }
            } else {
                // Views that are not shown are laid out to an empty rectangle, so nothing from an
                // earlier layout stays visible.
                mChevron.layout(0, 0, 0, 0);
                mTextView.layout(l0, textTop, l0 + mTextView.getMeasuredWidth(), textTop + mTextView.getMeasuredHeight());
            }
        } else {
            // The first cell, and the last cell on phones, centre the image between their
            // paddings; other cells centre it in the full width, and it never starts left of 0.
            int imageLeft = ((mIndex == 0 || (mIndex == mRowSize - 1 && !mIsTablet))) ? (getWidth() - rt - l0 - mImageSize) / 2 + l0 : Math.max((getWidth() - mImageSize) / 2, 0);
            int imageTop = (mCellHeight - mImageSize) / 2;
            mImageView.layout(imageLeft, imageTop, imageLeft + mImageSize, imageTop + mImageSize);
            mTextView.layout(0, 0, 0, 0);
            mChevron.layout(0, 0, 0, 0);
        }
    }
    
    /**
     * Turns the measured text height into a line count. Example: with line height 20, a height of
     * 30 or more gives 2, a height from 10 to 29 gives 1, and anything below 10 gives 0.
     */
    protected int getMessageLines() {
        if (mTextView != null) {
            int height = mTextView.getMeasuredHeight();
            if (height >= (int)(mLineHeight * TWO_LINE_MULT)) {
                return 2;
            } else if (height >= (int)(mLineHeight * ONE_LINE_MULT)) {
                return 1;
            }
        }
        return 0;
    }

    public void setColumnWidth(int columnWidth) {
        mColumnWidth = columnWidth;
    }

    public int getCellHeight() {
        return mCellHeight;
    }

    public boolean isImage() {
        return mImageView.getDrawable() != null;
    }

    /**
     * Set the index of this cell within its row
     * @param index cell index
     */
    public void setIndex(int index) {
        mIndex = index;
    }

    /**
     * get the index of this cell within its row
     * @return cell index
     */
    public int getIndex() {
        return mIndex;
    }

    public void setRowSize(int size) {
        mRowSize = size;
    }

    public int getHorizontalPadding() {
        return mHorizontalPadding;
    }
}
