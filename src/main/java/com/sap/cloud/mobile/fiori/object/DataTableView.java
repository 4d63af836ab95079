/*
 * Builds a scrollable table from three RecyclerView lists that share one DataTableProvider: the
 * full rows inside a horizontal scroll view, an optional pinned first column and an optional
 * chevron column at the trailing edge. Scroll listeners on each list replay its scroll onto the
 * other two, and horizontal drags seen by any list are forwarded to the shared horizontal scroll
 * view. onLayout sizes the lists from the first row's widths, so the sticky and chevron columns
 * are placed only once row 0 has a view holder. In edit mode, a click on an editable cell moves
 * one shared EditText over that cell and binds it to that row's text watcher. The configuration
 * setters store flags and, once an adapter exists, call setAdapter again so the provider copies
 * the new flags into freshly created rows.
 */
package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.text.LineBreaker;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.Target;
import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.FioriItemClickListener;
import com.sap.cloud.mobile.fiori.common.FioriOrientationListener;
import com.sap.cloud.mobile.fiori.common.Utility;

import io.doist.recyclerviewext.sticky_headers.StickyHeaders;
import io.doist.recyclerviewext.sticky_headers.StickyHeadersLinearLayoutManager;

import org.apache.commons.lang3.Validate;

/**
 * Data table view is used to create a 2D tabular data structure with rows and columns. A {@link DataTableView}
 * is made up of several {@link DataTableRow}s. A {@link DataTableRow} is made up of several
 * {@link DataTableCellView}s. A {@link DataTableView} can be used in either regular mode or edit mode. In addition, a
 * sticky header and first column can be optionally defined.
 */
@SuppressWarnings("WeakerAccess")
public class DataTableView extends ViewGroup {

    /**
     * One provider backs all three lists, so a position refers to the same row in the main list,
     * the sticky column and the chevron column.
     */
    protected DataTableProvider mAdapter;
    protected boolean mEditMode;
    protected boolean mStickyMode;
    protected boolean mShowStickyHeader = true;
    protected boolean mShowChevron = true;
    protected boolean mShowSeparator = true;
    protected boolean mShowItemDecoration = true;
    protected boolean mForceClick;
    protected FioriItemClickListener mClickListener;

    /**
     * Watcher currently attached to mEditText, taken from the row being edited; it must be removed
     * before the field is rebound or cleared, or text typed for one cell would reach another.
     */
    protected TextWatcher mEditTextWatcher;

    /**
     * Overlay geometry in table coordinates, captured in editModeClick and applied in onMeasure
     * and onLayout; width and height come from the clicked cell and its row.
     */
    protected int mEditTextX;
    protected int mEditTextY;
    protected int mEditTextWidth;
    protected int mEditTextHeight;
    /**
     * True while the overlay is placed over a cell; the two lists keep their own copy, which is
     * updated alongside this one.
     */
    protected boolean mShowEditText;
    /**
     * Cell under the overlay; onLayout reads its error state to choose the outline, so it must be
     * set before mShowEditText becomes true.
     */
    protected DataTableCellView mEditTextCell;

    /**
     * Scratch buffer reused for both getLocationOnScreen calls in editModeClick.
     */
    protected int[] mEditTextCoords = new int[2];

    /**
     * Lets the RTL start scroll in onLayout run once per load; the orientation listener sets it
     * back to true so the scroll repeats after rotation.
     */
    private boolean mInitialLoad = true;
    /**
     * Layout direction is read once at construction, whereas DataTableRecyclerView reads it again
     * on every touch.
     */
    private boolean mIsRtl = Utility.isRTL();

    /**
     * Pixel sizes read from dimension resources in the constructor; the chevron column is
     * mChevronWidth plus mGradientWidth wide.
     */
    protected int mHeaderHeight;
    protected int mChevronWidth;
    protected int mGradientWidth;

    /**
     * Container that clips the chevron list, so the list can be shifted up under a sticky header
     * without covering it.
     */
    private LinearLayout mChevronLayout;
    private DataTableRecyclerView mRecyclerView;
    private DataTableRecyclerView mStickyView;
    private DataTableRecyclerView mChevronView;
    private DataTableHorizontalScrollView mHorizontalScrollView;
    protected EditText mEditText;
    protected StickyHeadersLinearLayoutManager<DataTableProvider> mManager;
    protected StickyHeadersLinearLayoutManager<DataTableProvider> mStickyManager;
    protected StickyHeadersLinearLayoutManager<DataTableProvider> mChevronManager;

    /**
     * Defaults to false, so no orientation listener exists until
     * setShouldAttachOrientationListener(true) is called.
     */
    protected boolean mShouldAttachOrientationListener;
    private FioriOrientationListener mOrientationListener;

    /**
     * Instantiates a {@link DataTableView} from the specified {@link Context}, with {@link AttributeSet}.
     *
     * @param context the {@link Context}.
     * @param attrs {@link AttributeSet}.
     * @param defStyleAttr the {@code defStyleAttr}.
     */
    public DataTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Chains to the four-argument constructor with no default style resource.
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Instantiates a {@link DataTableView} from the specified {@link Context}, with {@link AttributeSet}.
     *
     * @param context the {@link Context}.
     * @param attrs {@link AttributeSet}.
     * @param defStyleAttr the {@code defStyleAttr}.
     * @param defStyleRes the {@code defStyleRes}.
     */
    @SuppressWarnings("unchecked")
    public DataTableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Builds all child views here; the setters called later only toggle and re-attach these
        // same instances.
        super(context, attrs, defStyleAttr, defStyleRes);

        mHeaderHeight = (int)getResources().getDimension(R.dimen.data_table_row_height_header);
        // The three dimensions are summed as floats before one int cast, so fractional pixels are
        // truncated once and not once per term.
        mChevronWidth = (int)(getResources().getDimension(R.dimen.data_table_chevron_size) +
                            getResources().getDimension(R.dimen.data_table_chevron_padding_start) +
                            getResources().getDimension(R.dimen.data_table_chevron_padding_end));
        mGradientWidth = (int)getResources().getDimension(R.dimen.data_table_gradient_width);

        mHorizontalScrollView = new DataTableHorizontalScrollView(context);
        mHorizontalScrollView.setFocusable(false);

        // mStickyView is still null at this point; the main list gets its partner later through
        // setRecyclerView, after the sticky list exists.
        mRecyclerView = new DataTableRecyclerView(context, mHorizontalScrollView, mStickyView);
        mRecyclerView.setFocusable(false);

        // Wrap-content width lets the main list grow wider than the table; onLayout then sets its
        // real width to the row width.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        mRecyclerView.setLayoutParams(params);

        // Auto-measure is turned off, so RecyclerView does not measure its children through the
        // layout manager; the table instead sizes each list with explicit layout calls.
        mManager = new StickyHeadersLinearLayoutManager<DataTableProvider>(context) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return false;
            }
        };

        mRecyclerView.setLayoutManager(mManager);

        // Outside edit mode, clicks go to the client listener; in edit mode, or when no listener
        // is set, they go to editModeClick, which returns at once unless edit mode is on.
        mRecyclerView.addOnItemTouchListener(new DataTableItemTouchListener(mRecyclerView,
                new FioriItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        if (!mEditMode && mClickListener != null) {
                            mClickListener.onClick(view, position);
                        } else {
                            editModeClick(view);
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                        if (mClickListener != null) {
                            mClickListener.onLongClick(view, position);
                        }
                    }
                }));

        mRecyclerView.setHasFixedSize(true);
        // Nested scrolling is off, so scrolls are not passed to nested-scrolling parents; parent
        // interception is handled in DataTableRecyclerView.dispatchTouchEvent instead.
        mRecyclerView.setNestedScrollingEnabled(false);
        // Surface background from the theme attribute, falling back to colorSurface when the
        // attribute is not defined.
        mRecyclerView.setBackgroundColor(MaterialColors.getColor(this, R.attr.sap_fiori_color_t5,
                getResources().getColor(R.color.colorSurface, null)));
        mRecyclerView.setDataTable(this);
        mHorizontalScrollView.setRecyclerView(mRecyclerView);
        // Only the horizontal scroll view is added directly here; the main list was handed to it
        // through setRecyclerView.
        addView(mHorizontalScrollView);

        // The sticky column's partner is the main list; that link is used for the row width and
        // for the shadow.
        mStickyView = new DataTableRecyclerView(context, mHorizontalScrollView, mRecyclerView);

        params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mStickyView.setLayoutParams(params);

        mStickyManager = new StickyHeadersLinearLayoutManager<DataTableProvider>(context) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return false;
            }
        };

        mStickyView.setLayoutManager(mStickyManager);

        mStickyView.setHasFixedSize(true);
        mStickyView.setNestedScrollingEnabled(false);
        mStickyView.setBackgroundColor(MaterialColors.getColor(this, R.attr.sap_fiori_color_t5,
                getResources().getColor(R.color.colorSurface, null)));
        mStickyView.addOnItemTouchListener(new DataTableItemTouchListener(mStickyView, new FioriItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (!mEditMode && mClickListener != null) {
                    mClickListener.onClick(view, position);
                } else {
                    editModeClick(view);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                if (mClickListener != null) {
                    mClickListener.onLongClick(view, position);
                }
            }
        }));
        // Rows created for this list learn from this flag that they belong to the sticky column,
        // through onCreateViewHolder.
        mStickyView.setIsStickyColumn(true);
        mStickyView.setDataTable(this);
        // Completes the two-way link now that the sticky list exists.
        mRecyclerView.setRecyclerView(mStickyView);

        addView(mStickyView);

        // The chevron list gets no DataTableView and no EditText; its onTouchEvent checks
        // mIsChevronColumn first, so neither is read for it.
        mChevronView = new DataTableRecyclerView(context, mHorizontalScrollView, mRecyclerView);

        params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mChevronView.setLayoutParams(params);

        mChevronManager = new StickyHeadersLinearLayoutManager<DataTableProvider>(context) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return false;
            }
        };

        mChevronView.setLayoutManager(mChevronManager);

        mChevronView.setHasFixedSize(true);
        mChevronView.setNestedScrollingEnabled(false);
        // Chevron taps never start editing; they reach the client listener only outside edit mode.
        mChevronView.addOnItemTouchListener(new DataTableItemTouchListener(mChevronView, new FioriItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (!mEditMode && mClickListener != null) {
                    mClickListener.onClick(view, position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                if (mClickListener != null) {
                    mClickListener.onLongClick(view, position);
                }
            }
        }));
        mChevronView.setIsChevronColumn(true);
        // Runs after all three lists exist, because setShowItemDecoration touches each of them.
        setShowItemDecoration(mShowItemDecoration);

        // The container is added here and removed or re-added by setEditMode and setShowChevron.
        mChevronLayout = new LinearLayout(context);
        addView(mChevronLayout);
        mChevronLayout.addView(mChevronView);

        // The shared editor is not added as a child yet; setEditMode(true) attaches it.
        mEditText = new EditText(context);
        mEditText.setBreakStrategy(LineBreaker.BREAK_STRATEGY_SIMPLE);
        mEditText.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
        mEditText.setBackgroundColor(MaterialColors.getColor(this, R.attr.sap_fiori_color_t5,
                getResources().getColor(R.color.colorSurface, null)));
        // Suggestions are turned off while the other input-type bits are kept.
        mEditText.setInputType(mEditText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Both lists that can hide the overlay on touch get the same EditText instance.
        mRecyclerView.setEditText(mEditText);
        mStickyView.setEditText(mEditText);

        // An array lets each anonymous listener refer to listeners created after it. Listener 0
        // drives the sticky list, 1 drives the main list and 2 drives the chevron list; each list
        // carries the two that drive the other lists.
        final RecyclerView.OnScrollListener[] scrollListeners = new RecyclerView.OnScrollListener[3];
        scrollListeners[0] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The target's own listeners are detached during scrollBy, or its scroll would be
                // replayed back onto the source and its sibling in an endless echo.
                mStickyView.removeOnScrollListener(scrollListeners[1]);
                mStickyView.removeOnScrollListener(scrollListeners[2]);
                mStickyView.scrollBy(dx, dy);
                mStickyView.addOnScrollListener(scrollListeners[1]);
                mStickyView.addOnScrollListener(scrollListeners[2]);
            }
        };
        scrollListeners[1] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mRecyclerView.removeOnScrollListener(scrollListeners[0]);
                mRecyclerView.removeOnScrollListener(scrollListeners[2]);
                mRecyclerView.scrollBy(dx, dy);
                mRecyclerView.addOnScrollListener(scrollListeners[0]);
                mRecyclerView.addOnScrollListener(scrollListeners[2]);
            }
        };
        scrollListeners[2] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mChevronView.removeOnScrollListener(scrollListeners[0]);
                mChevronView.removeOnScrollListener(scrollListeners[1]);
                mChevronView.scrollBy(dx, dy);
                mChevronView.addOnScrollListener(scrollListeners[0]);
                mChevronView.addOnScrollListener(scrollListeners[1]);
            }
        };
        mRecyclerView.addOnScrollListener(scrollListeners[0]);
        mRecyclerView.addOnScrollListener(scrollListeners[2]);
        mStickyView.addOnScrollListener(scrollListeners[1]);
        mStickyView.addOnScrollListener(scrollListeners[2]);
        mChevronView.addOnScrollListener(scrollListeners[0]);
        mChevronView.addOnScrollListener(scrollListeners[1]);

        // With the default false this only makes sure no orientation listener exists;
        // onAttachedToWindow calls the same method again.
        setShouldAttachOrientationListener(mShouldAttachOrientationListener);
    }

    /**
     * Instantiates a {@link DataTableView} from the specified {@link Context}.
     * @param context the {@link Context}.
     */
    public DataTableView(Context context) {
        // Chains to the constructor that takes attributes, passing null.
        this(context, null);
    }

    /**
     * Instantiates a {@link DataTableView} from the specified {@link Context}, with {@link AttributeSet}.
     * @param context the {@link Context}.
     * @param attrs {@link AttributeSet}.
     */
    public DataTableView(Context context, AttributeSet attrs) {
        // Chains with no default style attribute.
        this(context, attrs, 0);
    }

    /**
     * Measure the given view with an exact width and an unspecified height.
     * @param view The view to measure.
     * @param width The exact width to measure with.
     */
    protected void measureTextLayout(View view, int width){
        // Exact width with unspecified height makes the measured height the height that the
        // wrapped text needs at that width.
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        view.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The overlay is measured at the cell width so onLayout can grow it past the row height
        // when the text wraps to more lines.
        measureTextLayout(mEditText, mEditTextWidth);

        // The table takes the sizes in the parent's specs as exact, whatever their mode; the lists
        // themselves are not measured here.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The table never steals a gesture; each list handles its own touches and decides about
        // parent interception itself.
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-enables a listener that was disabled on detach, or creates one if the flag was set
        // while the view was detached.
        setOrientationListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disabled but kept, so the next attach can enable the same instance again.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Gives the main list a frame first so it lays out its rows; row 0 is looked up only after
        // this.
        mRecyclerView.layout(0, 0, getWidth(), getHeight());

        int stickyWidth = 0;

        // Without an adapter or a laid-out row 0, the sticky and chevron columns keep their
        // previous bounds and the RTL start scroll waits.
        if (mRecyclerView.getAdapter() != null && mRecyclerView.findViewHolderForAdapterPosition(0) != null) {
            stickyWidth = ((DataTableProvider.DataTableRowViewHolder)mRecyclerView
                    .findViewHolderForAdapterPosition(0)).getRow().getFirstColumnWidth();
            int rowWidth = ((DataTableProvider.DataTableRowViewHolder)mRecyclerView
                    .findViewHolderForAdapterPosition(0)).getRow().getRowWidth();

            // The main list gets the full row width, which may be wider than the table; the
            // horizontal scroll view scrolls across the extra width.
            mRecyclerView.layout(0, 0, rowWidth, getHeight());

            // The sticky column sits at the leading edge with the first column's width, on the
            // right in RTL; when sticky mode is off it collapses to zero size.
            if (mStickyMode) {
                if (mIsRtl) {
                    mStickyView.layout(getWidth() - stickyWidth, 0, getWidth(), getHeight());
                } else {
                    mStickyView.layout(0, 0, stickyWidth, getHeight());
                }
            } else {
                mStickyView.layout(0, 0, 0, 0);
            }

            // The chevron column is placed only outside edit mode, at the trailing edge, on the
            // left in RTL.
            if (mShowChevron && !mEditMode) {
                if (mShowStickyHeader) {
                    if (mIsRtl) {
                        mChevronLayout.layout(0, mHeaderHeight, mChevronWidth + mGradientWidth, getHeight());
                    } else {
                        int chevronLayoutLeft = getWidth() - mChevronWidth - mGradientWidth;
                        int chevronLayoutTop = mHeaderHeight;
                        int chevronLayoutRight = getWidth();
                        int chevronLayoutBottom = getHeight();
                        mChevronLayout.layout(chevronLayoutLeft, chevronLayoutTop, chevronLayoutRight, chevronLayoutBottom);
                    }
                    // The container starts below the header, and the list is shifted up by the
                    // same amount. For header 48 and height 600, the container spans 48 to 600 and
                    // the list spans -48 to 552 inside it, which is 0 to 600 in table coordinates,
                    // so chevron rows line up with the data rows while the chevron header row is
                    // clipped.
                    mChevronView.layout(0, -mHeaderHeight, mGradientWidth + mChevronWidth, getHeight() - mHeaderHeight);
                } else {
                    if (mIsRtl) {
                        mChevronLayout.layout(0, 0, mChevronWidth + mGradientWidth, getHeight());
                    } else {
                        int chevronLayoutLeft = getWidth() - mChevronWidth - mGradientWidth;
                        int chevronLayoutTop = 0;
                        int chevronLayoutRight = getWidth();
                        int chevronLayoutBottom = getHeight();
                        mChevronLayout.layout(chevronLayoutLeft, chevronLayoutTop, chevronLayoutRight, chevronLayoutBottom);
                    }
                    mChevronView.layout(0, 0, mGradientWidth + mChevronWidth, getHeight());
                }
            }
        }

        // The horizontal scroll view always fills the table.
        mHorizontalScrollView.layout(0, 0, getWidth(), getHeight());

        if (mShowEditText) {
            // The overlay is at least as tall as the row and grows when the measured text needs
            // more height.
            int height = Math.max(mEditTextHeight, mEditText.getMeasuredHeight());
            mEditText.layout(mEditTextX, mEditTextY, mEditTextX + mEditTextWidth, mEditTextY + height);

            // The outline is chosen again on each layout, so an error state set after the click
            // shows up on the next pass.
            if (mEditTextCell.getIsError()) {
                Drawable drawable = getResources().getDrawable(R.drawable.data_table_edit_text_outline_error,
                        getContext().getTheme());
                mEditText.setBackground(drawable);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.data_table_edit_text_outline,
                        getContext().getTheme());
                mEditText.setBackground(drawable);
            }
        } else {
            // A hidden overlay is collapsed to zero size at the origin.
            mEditText.layout(0, 0, 0, 0);
        }

        // Runs once stickyWidth shows that row 0 was laid out. In RTL it scrolls by the full width
        // toward the right end, where an RTL row starts; in LTR it only clears the flag.
        if (mInitialLoad && stickyWidth > 0) {
            if (mIsRtl) {
                mHorizontalScrollView.scrollBy(mHorizontalScrollView.getWidth(), 0);
            }
            mInitialLoad = false;
        }
    }

    /**
     * Runs only in edit mode for clicks on a DataTableRow; any other view is ignored.
     */
    protected void editModeClick(View view) {
        if (mEditMode && view instanceof DataTableRow) {
            DataTableRow row = (DataTableRow)view;
            View cell = row.getClickedView();    // The clicked column view in the row
            if (cell instanceof DataTableCellView) {
                DataTableCellView tableCell = (DataTableCellView)cell;

                // Detach the text field from the previously edited cell.
                mEditText.removeTextChangedListener(mEditTextWatcher);

                // Header rows never open the editor; clicking one only hides an overlay that is
                // shown.
                if (!row.getHeader()) {
                    // The cell's own click is fired when the row has not already handled the tap
                    // on a cell, or always when force click is on.
                    if (!row.getIsCellClicked() || mForceClick) {
                        cell.performClick();
                    }

                    // Show the text field only if the clicked column in the row is of type EditText
                    if (tableCell.getEditType() == 1) {
                        mEditText.setVisibility(VISIBLE);
                        mShowEditText = true;
                        mRecyclerView.setShowEditText(true);
                        mStickyView.setShowEditText(true);

                        // When the sticky column is raised because the table is scrolled sideways,
                        // an overlay on the first column gets the same elevation so it is not
                        // drawn beneath it.
                        if (mStickyMode && mRecyclerView.getIsScrolled() && tableCell.getIndex() == 0) {
                            mEditText.setTranslationZ(getResources().getDimension(R.dimen.data_table_header_elevation));
                        } else {
                            mEditText.setTranslationZ(0);
                        }

                        // Get the X position of the clicked column within the row
                        tableCell.getLocationOnScreen(mEditTextCoords);
                        mEditTextX = mEditTextCoords[0];

                        // Get the X position of row in horizontal scrollview
                        mHorizontalScrollView.getLocationOnScreen(mEditTextCoords);
                        // Screen X of the cell minus screen X of the scroll view gives the offset
                        // in table coordinates; a cell at 420 with the scroll view at 20 gives
                        // 400.
                        mEditTextX -= mEditTextCoords[0];

                        // The Y value is the row's top within its list, so it assumes the list
                        // starts at the table's top.
                        mEditTextY = row.getTop();
                        mEditTextWidth = tableCell.getMeasuredWidth();
                        mEditTextHeight = row.getMeasuredHeight();

                        if (tableCell.getIsError()) {
                            Drawable drawable = getResources().getDrawable(R.drawable.data_table_edit_text_outline_error,
                                    getContext().getTheme());
                            mEditText.setBackground(drawable);
                        } else {
                            Drawable drawable = getResources().getDrawable(R.drawable.data_table_edit_text_outline,
                                    getContext().getTheme());
                            mEditText.setBackground(drawable);
                        }

                        // Remembered so onLayout can refresh the outline from this cell's error
                        // state.
                        mEditTextCell = tableCell;
                        // Padding matches the cell so the text does not jump when the overlay
                        // covers it.
                        mEditText.setPadding(tableCell.getHorizontalPadding(), 0, tableCell.getHorizontalPadding(), 0);
                        // The text is copied before the new watcher is attached, so copying the
                        // cell's current value is not reported as an edit.
                        mEditText.setText(tableCell.getTextView().getText());

                        // Bind the text field to the clicked cell through the row's text watcher for the cell index.
                        mEditTextWatcher = row.getTextWatcher(tableCell.getIndex());
                        mEditText.addTextChangedListener(mEditTextWatcher);

                        // Rebinds every list so rows can react to the new overlay state.
                        mAdapter.notifyDataSetChanged();
                    } else if (mShowEditText) {
                        mEditText.setVisibility(INVISIBLE);
                        mShowEditText = false;
                        mRecyclerView.setShowEditText(false);
                        mStickyView.setShowEditText(false);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (mShowEditText) {
                    mEditText.setVisibility(INVISIBLE);
                    mShowEditText = false;
                    mRecyclerView.setShowEditText(false);
                    mStickyView.setShowEditText(false);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Define the {@link DataTableProvider} used by the {@link RecyclerView}.
     * @param provider The {@link DataTableProvider}.
     */
    public void setAdapter(DataTableProvider provider) {
        // The flags are pushed into the provider first, because onCreateViewHolder copies them
        // into each new row.
        if (provider != null) {
            provider.setStickyMode(mStickyMode);
            provider.setShowStickyHeader(mShowStickyHeader);
            provider.setEditMode(mEditMode);
            provider.setShowChevron(mShowChevron);
            provider.setShowSeparator(mShowSeparator);
            provider.setForceClick(mForceClick);

            mAdapter = provider;
            // Layout manager state is saved and restored around setAdapter so the scroll position
            // survives the reset, which recreates rows with the current flags.
            Parcelable state = mManager.onSaveInstanceState();
            mRecyclerView.setAdapter(mAdapter);
            mManager.onRestoreInstanceState(state);

            // The sticky list gets the adapter only in sticky mode, and the chevron list only when
            // chevrons are shown.
            if (mStickyMode) {
                Parcelable stickyState = mStickyManager.onSaveInstanceState();
                mStickyView.setAdapter(mAdapter);
                mStickyManager.onRestoreInstanceState(stickyState);
            }

            if (mShowChevron) {
                Parcelable chevronState = mChevronManager.onSaveInstanceState();
                mChevronView.setAdapter(mAdapter);
                mChevronManager.onRestoreInstanceState(chevronState);
            }
        } else {
            // A null provider detaches the adapter from all three lists.
            mAdapter = null;
            mRecyclerView.setAdapter(null);
            mStickyView.setAdapter(null);
            mChevronView.setAdapter(null);
        }
    }

    /**
     * Set true to show separator line in row data table.
     * @param showSeparator boolean
     */
    public void setShowSeparator(boolean showSeparator) {
        // Only stores the value; rows pick it up the next time setAdapter runs.
        mShowSeparator = showSeparator;
    }

    /**
     * Set true to show separator line.
     * @param showItemDecoration boolean
     */
    public void setShowItemDecoration(boolean showItemDecoration) {
        mShowItemDecoration = showItemDecoration;

        // A divider is added only to a list with no decoration yet, so calling this repeatedly
        // adds one at most.
        if (mShowItemDecoration) {
            if (mRecyclerView.getItemDecorationCount() == 0) {
                mRecyclerView.addItemDecoration(new KeylineDividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
            }
            if (mStickyView.getItemDecorationCount() == 0) {
                mStickyView.addItemDecoration(new KeylineDividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
            }
            if (mChevronView.getItemDecorationCount() == 0) {
                mChevronView.addItemDecoration(new KeylineDividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
            }
        } else {
            // Removes the decoration at index 0 only, which is the divider added above when it is
            // the sole decoration.
            if (mRecyclerView.getItemDecorationCount() > 0) {
                mRecyclerView.removeItemDecorationAt(0);
            }
            if (mStickyView.getItemDecorationCount() > 0) {
                mStickyView.removeItemDecorationAt(0);
            }
            if (mChevronView.getItemDecorationCount() > 0) {
                mChevronView.removeItemDecorationAt(0);
            }
        }
    }

    /**
     * Set true to always handle item clicks regardless of what was clicked on.
     * @param forceClick boolean
     */
    public void setForceClick(boolean forceClick) {
        // Re-applying the adapter pushes the new flag into rows that are created again.
        mForceClick = forceClick;

        if (mAdapter != null) {
            setAdapter(mAdapter);
        }
    }

    /**
     * Private, but DataTableRecyclerView can still reach it because it is nested in this class.
     */
    private boolean getForceClick() {
        return mForceClick;
    }

    /**
     * Set true to keep the first column fixed while scrolling horizontally.
     * @param stickyMode boolean
     */
    public void setStickyMode(boolean stickyMode) {
        mStickyMode = stickyMode;

        if (mAdapter != null) {
            setAdapter(mAdapter);
        }
    }

    /**
     * Set false to not show sticky header.
     * @param showStickyHeader boolean
     */
    public void setShowStickyHeader(boolean showStickyHeader) {
        mShowStickyHeader = showStickyHeader;
        // The pinned header depends on the layout managers, so all three are updated as well as
        // the provider.
        mManager.setShowStickyHeader(mShowStickyHeader);
        mStickyManager.setShowStickyHeader(mShowStickyHeader);
        mChevronManager.setShowStickyHeader(mShowStickyHeader);

        if (mAdapter != null) {
            setAdapter(mAdapter);
        }
    }

    /**
     * Set true for edit mode.
     * @param editMode boolean
     */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;

        // While editing, the chevron container is detached in LTR; leaving edit mode re-attaches
        // it and drops the overlay state.
        if (mShowChevron) {
            if (mEditMode) {
                if (!mIsRtl && mChevronLayout.getParent() == this) {
                    removeView(mChevronLayout);
                }
            } else {
                if (mChevronLayout.getParent() == null) {
                    addView(mChevronLayout);
                }
                mShowEditText = false;
                mRecyclerView.setShowEditText(false);
                mStickyView.setShowEditText(false);
            }
        }

        // The editor is added after the existing children, so it draws above them.
        if (mEditMode) {
            if (mEditText.getParent() == null) {
                addView(mEditText);
            }
        } else {
            // The watcher is detached before the editor is removed, so the last edited cell
            // receives no more changes.
            mEditText.removeTextChangedListener(mEditTextWatcher);
            mShowEditText = false;
            mRecyclerView.setShowEditText(false);
            mStickyView.setShowEditText(false);
            removeView(mEditText);
        }

        if (mAdapter != null) {
            setAdapter(mAdapter);
        }
    }

    /**
     * Set false to not show the chevron column.
     * @param showChevron boolean
     */
    public void setShowChevron(boolean showChevron) {
        mShowChevron = showChevron;
        // The container is added only if it has no parent, so repeated calls do not add it twice.
        if (mShowChevron) {
            if (mChevronLayout.getParent() == null) {
                addView(mChevronLayout);
            }
        } else {
            removeView(mChevronLayout);
        }

        if (mAdapter != null) {
            setAdapter(mAdapter);
        }
    }

    /**
     * Set to show {@link EditText} for the clicked view.
     * @param showEditText boolean
     */
    protected void setShowEditText(boolean showEditText) {
        // Used by the lists to report that a touch has hidden the overlay.
        mShowEditText = showEditText;
    }

    /**
     * Get whether the {@link EditText} is currently being shown.
     * @return boolean
     */
    public boolean getShowEditText() {
        return mShowEditText;
    }

    /**
     * Set the custom item click listener for the {@link DataTableRow} in the {@link DataTableView}.
     * @param listener {@link FioriItemClickListener}
     */
    public void setClickListener(FioriItemClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Set true to disallow intercept touch event for parent.
     * @param disallow boolean
     */
    public void setDisallowParentTouch(boolean disallow) {
        // Each list decides on its own when the parent may intercept; see
        // DataTableRecyclerView.dispatchTouchEvent.
        mRecyclerView.setDisallowParentTouch(disallow);
        mStickyView.setDisallowParentTouch(disallow);
        mChevronView.setDisallowParentTouch(disallow);
    }

    /**
     * Set true to handle change in orientation and notify adapter.
     * @param shouldAttach boolean
     */
    public void setShouldAttachOrientationListener(boolean shouldAttach) {
        mShouldAttachOrientationListener = shouldAttach;
        setOrientationListener();
    }

    private void setOrientationListener() {
        // The listener is created once and then only enabled or disabled; turning the flag off
        // disables it and drops the instance.
        if (mShouldAttachOrientationListener) {
            if (mOrientationListener == null) {
                mOrientationListener = new FioriOrientationListener(getContext()) {
                    @Override
                    public void changeOrientation(int orientation) {
                        // The reaction waits for the next global layout after rotation, then
                        // removes itself so it runs once per orientation change.
                        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // Setting mInitialLoad again makes the next onLayout repeat the
                                // RTL start scroll, and the rebind refreshes all rows for the new
                                // width.
                                mInitialLoad = true;
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                };
            }
            // Enabled only when the device can report orientation; otherwise no rotation callbacks
            // arrive.
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            }
        } else {
            if (mOrientationListener != null) {
                mOrientationListener.disable();
            }
            mOrientationListener = null;
        }
    }

    /**
     * {@code DataTableRecyclerView} holds {@link DataTableRow}s of one part of the table: the full rows, the
     * sticky first column or the chevron column.
     */
    public static class DataTableRecyclerView extends RecyclerView {
        /**
         * Partner list: for the main list it is the sticky column, and for the sticky and chevron
         * lists it is the main list.
         */
        private RecyclerView mRecyclerView;
        private DataTableHorizontalScrollView mHorizontalScrollView;
        private EditText mEditText;
        private DataTableView mDataTable;

        /**
         * Last raw X used for horizontal drag deltas, plus the Y and per-event X used by
         * dispatchTouchEvent.
         */
        private float mX;
        private float mX2;
        private float mY;
        private boolean mIsRtl;
        /**
         * True until the first MOVE or UP of a gesture resets mX, and set back to true after UP.
         */
        private boolean mScrollBegin = true;
        private boolean mShowEditText;
        private boolean mIsScrolled;
        private boolean mIsStickyColumn;
        private boolean mIsChevronColumn;
        private boolean mDisallowParentTouch;
        /**
         * Width of the full row, cached from row 0 of the main list on each touch and used for the
         * RTL scrolled test.
         */
        private int mRowWidth;

        public DataTableRecyclerView(Context context) {
            super(context);
        }

        public DataTableRecyclerView(Context context, DataTableHorizontalScrollView horizontal,
                                     RecyclerView second) {
            super(context);
            mHorizontalScrollView = horizontal;
            mRecyclerView = second;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The list first handles its own vertical scroll and taps; the horizontal part is
            // forwarded below.
            super.onTouchEvent(event);

            mIsRtl = Utility.isRTL();

            // Any touch on a non-chevron list hides a shown overlay unless force click is on; the
            // chevron check comes first, so the chevron list never reads its unset mDataTable.
            if (!mIsChevronColumn && mShowEditText && !mDataTable.getForceClick()) {
                mEditText.setVisibility(INVISIBLE);
                getAdapter().notifyDataSetChanged();
                mShowEditText = false;
                mDataTable.setShowEditText(false);
            }

            // The sticky column reads the row width from the main list, the other lists from their
            // own row 0.
            if (mIsStickyColumn) {
                if (mRecyclerView != null && mRecyclerView.getAdapter() != null &&
                        mRecyclerView.findViewHolderForAdapterPosition(0) != null) {
                    mRowWidth = ((DataTableProvider.DataTableRowViewHolder)mRecyclerView
                            .findViewHolderForAdapterPosition(0)).getRow().getRowWidth();
                }
            } else {
                if (getAdapter() != null && findViewHolderForAdapterPosition(0) != null) {
                    mRowWidth = ((DataTableProvider.DataTableRowViewHolder)findViewHolderForAdapterPosition(0))
                                    .getRow().getRowWidth();
                }
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mX = event.getRawX();
                    if (!mIsChevronColumn && mShowEditText) {
                        mEditText.setVisibility(INVISIBLE);
                        getAdapter().notifyDataSetChanged();
                        mShowEditText = false;
                        mDataTable.setShowEditText(false);
                    }
                    break;
                // The drag is forwarded as the change in raw X: mX 300 and raw X 260 give deltaX
                // 40, so the scroll view moves 40 px toward its right end.
                case MotionEvent.ACTION_MOVE:
                    if (mScrollBegin) {
                        mX = event.getRawX();
                        mScrollBegin = false;
                    }
                    final float x = event.getRawX();
                    final int deltaX = (int)(mX - x);
                    mHorizontalScrollView.scrollBy(deltaX, 0);
                    mX = x;
                    break;
                // The final delta is applied, then mScrollBegin is reset so the next gesture
                // starts from its own first point.
                case MotionEvent.ACTION_UP:
                    if (mScrollBegin) {
                        mX = event.getRawX();
                        mScrollBegin = false;
                    }
                    final float currentX = event.getRawX();
                    final int currentDeltaX = (int)(mX - currentX);
                    mHorizontalScrollView.scrollBy(currentDeltaX, 0);
                    mScrollBegin = true;
                    break;
            }

            // In LTR the table counts as scrolled when scrollX is not 0. In RTL it counts as
            // scrolled while scrollX is below the row width minus the screen width from system
            // metrics; with a 1500 row on a 1080 screen, that is below 420.
            mIsScrolled = (mIsRtl || mHorizontalScrollView.getScrollX() != 0) &&
                                (!mIsRtl || mHorizontalScrollView.getScrollX() < mRowWidth -
                                                    Resources.getSystem().getDisplayMetrics().widthPixels);

            // Draw shadow when horizontal scrollbar is at any x-position
            if (!mIsScrolled) {
                // Only the sticky column is lifted: this list itself when it is the sticky column,
                // otherwise the partner.
                if (mIsStickyColumn) {
                    setTranslationZ(0);
                } else {
                    mRecyclerView.setTranslationZ(0);
                }
            } else {
                if (mIsStickyColumn) {
                    setTranslationZ(getResources().getDimension(R.dimen.data_table_header_elevation));
                } else {
                    mRecyclerView.setTranslationZ(getResources().getDimension(R.dimen.data_table_header_elevation));
                }
            }

            // Always consumes the event, so the parent does not get it through onTouchEvent.
            return true;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // On DOWN the parent is always blocked; on MOVE it may intercept only at a vertical
            // edge and only when no horizontal motion happens with every row visible.
            if (mDisallowParentTouch) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mY = event.getY();
                    mX2 = event.getX();

                    getParent().requestDisallowInterceptTouchEvent(true);

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The vertical offset is measured from the DOWN point, while the horizontal
                    // offset is measured from the previous event.
                    float y = event.getY() - mY;

                    float x = event.getX();
                    float dx = x - mX2;
                    mX2 = x;

                    LinearLayoutManager layoutManager = (LinearLayoutManager)getLayoutManager();

                    if (layoutManager != null) {
                        int current = layoutManager.findFirstVisibleItemPosition();
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        int totalItemCount = layoutManager.getItemCount();

                        // At the top while dragging down, or at the bottom while dragging up, the
                        // list cannot scroll further, so an outer scrolling parent may take over.
                        boolean vScrollEdge = (current == 0 && y > 0) || (lastVisibleItem == totalItemCount - 1 && y < 0);
                        boolean hScrollEdge = (dx != 0) && current == 0 && lastVisibleItem == totalItemCount - 1;

                        getParent().requestDisallowInterceptTouchEvent(!vScrollEdge || hScrollEdge);
                    }
                }
            }

            return super.dispatchTouchEvent(event);
        }

        protected void setDisallowParentTouch(boolean disallow) {
            mDisallowParentTouch = disallow;

            // Clearing the flag releases a block the parent may still hold from a gesture in
            // progress.
            if (!disallow) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        protected void setRecyclerView(DataTableRecyclerView recyclerView) {
            mRecyclerView = recyclerView;
        }

        protected void setIsStickyColumn(boolean isStickyColumn) {
            mIsStickyColumn = isStickyColumn;
        }

        public boolean getIsStickyColumn() {
            return mIsStickyColumn;
        }

        protected void setIsChevronColumn(boolean isChevronColumn) {
            mIsChevronColumn = isChevronColumn;
        }

        public boolean getIsChevronColumn() {
            return mIsChevronColumn;
        }

        protected void setEditText(EditText editText) {
            mEditText = editText;
        }

        protected void setShowEditText(boolean showEditText) {
            mShowEditText = showEditText;
        }

        protected boolean getIsScrolled() {
            return mIsScrolled;
        }

        protected void setDataTable(DataTableView dataTable) {
            mDataTable = dataTable;
        }
    }

    /**
     * Adapter to bridge a {@link RecyclerView} and {@code DataTableView}. Since this is an abstract class,
     * developers have to define their own {@link DataTableProvider} so that developers can have more
     * extensibility over providing their own custom {@link RecyclerView.Adapter}.
     */
    public static abstract class DataTableProvider
            extends RecyclerView.Adapter<DataTableProvider.DataTableRowViewHolder>
            implements StickyHeaders, StickyHeaders.ViewSetup {
        /**
         * Position 0 is always the header row: it gets HEADER_TYPE and is the only sticky header.
         */
        static final int ITEM_TYPE = 0;
        static final int HEADER_TYPE = -1;

        protected RecyclerView mRecyclerView;
        protected boolean mStickyMode;
        protected boolean mShowStickyHeader;
        protected boolean mEditMode;
        protected boolean mShowChevron;
        protected boolean mShowSeparator;
        protected boolean mForceClick;
        /**
         * Sparse set of positions in error; a position is present only while it is in error.
         */
        protected SparseBooleanArray mError = new SparseBooleanArray();

        @SuppressWarnings("SameReturnValue")
        @Override
        public DataTableRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DataTableRow view = new DataTableRow(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));

            // Rows are fixed at creation as header or data, and as sticky, chevron or main column,
            // by the list they are created for.
            if (viewType == HEADER_TYPE) {
                view.setHeader(true);
            }

            if (parent instanceof DataTableRecyclerView) {
                DataTableRecyclerView recyclerView = (DataTableRecyclerView)parent;
                view.setIsStickyColumn(recyclerView.getIsStickyColumn());
                view.setIsChevronColumn(recyclerView.getIsChevronColumn());
            }

            // Flags pushed in by DataTableView.setAdapter are copied here, so rows built earlier
            // keep their old values until the lists recreate them.
            view.setStickyMode(mStickyMode);
            view.setShowStickyHeader(mShowStickyHeader);
            view.setEditMode(mEditMode);
            view.setShowChevron(mShowChevron);
            view.setShowSeparator(mShowSeparator);
            view.setForceClick(mForceClick);

            return new DataTableRowViewHolder(view);
        }

        protected void setStickyMode(boolean stickyMode) {
            mStickyMode = stickyMode;
        }

        protected void setShowStickyHeader(boolean showStickyHeader) {
            mShowStickyHeader = showStickyHeader;
        }

        protected void setEditMode(boolean editMode) {
            mEditMode = editMode;
        }

        protected void setShowChevron(boolean showChevron) {
            mShowChevron = showChevron;
        }

        protected void setShowSeparator(boolean showSeparator) {
            mShowSeparator = showSeparator;
        }

        protected void setForceClick(boolean forceClick) {
            mForceClick = forceClick;
        }

        /**
         * Set a cell at position in the {@code DataTableView} to an error state.
         * @param position the position of the cell.
         * @param isError whether there is an error.
         */
        public void setIsError(int position, boolean isError) {
            // Clearing deletes the entry, so hasError only counts positions that are still in
            // error: setting 3 and 5, then clearing 3, leaves one entry and hasError returns true.
            if (isError) {
                mError.put(position, true);
            } else {
                mError.delete(position);
            }
        }

        /**
         * Check if any cell in the {@code DataTableView} is in an error state.
         * @return {@code true} if at least one cell is in an error state, {@code false} otherwise.
         */
        public boolean hasError() {
            return mError.size() > 0;
        }

        @Override
        public void setupStickyHeaderView(View stickyHeader) {
            // The pinned header gets the header elevation while it floats, and teardown sets it
            // back to 0 when it returns to the list.
            stickyHeader.setElevation(stickyHeader.getContext().getResources().getDimension(R.dimen.data_table_header_elevation));
        }

        @Override
        public void teardownStickyHeaderView(View stickyHeader) {
            stickyHeader.setElevation(0);
        }

        @Override
        public int getItemViewType(int position) {
            return (position == 0 ? HEADER_TYPE : ITEM_TYPE);
        }

        @Override
        public boolean isStickyHeader(int position) {
            return (position == 0);
        }

        /**
         * {@code ViewHolder} for {@code DataTableView}. This class holds each {@link DataTableRow}.
         */
        public static class DataTableRowViewHolder extends RecyclerView.ViewHolder {
            public DataTableRow mRow;
            public Target target;

            DataTableRowViewHolder(View view) {
                super(view);

                // Validate throws IllegalArgumentException for a view that is not a DataTableRow,
                // before the cast can fail.
                Validate.isInstanceOf(DataTableRow.class, view);
                mRow = (DataTableRow)view;
            }

            public DataTableRow getRow() {
                return mRow;
            }
        }

        /**
         * TextWatcher {@code DataTableEditTextListener} to bind an editable cell in a {@code DataTableView}
         * according to its index.
         */
        public static class DataTableEditTextListener implements TextWatcher {
            /**
             * Index of the bound cell, set through setPosition; all three callbacks here are
             * empty, so only an overriding subclass reacts to edits.
             */
            protected int mPosition;

            public void setPosition(int position) {
                mPosition = position;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
    }
}
