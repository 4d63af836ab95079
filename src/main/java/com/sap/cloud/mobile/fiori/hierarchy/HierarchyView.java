/*
 * Shows a hierarchical data set as a row of scrolling columns, with an optional title header above
 * them. The app adapter is stored first, and the real setup waits until the view has a width.
 * Setup then picks phone or tablet mode from the forced layout type or from the width against a
 * threshold, and builds the matching orchestrator (which serves as the RecyclerView adapter) and
 * layout manager. It moves the cached column records from the previous orchestrator and attaches
 * both to the RecyclerView. Size changes rebuild only when the width crosses the threshold. Saved
 * state holds the orchestrator's parcel and a column position, and the next rebuild applies them
 * once.
 */
package com.sap.cloud.mobile.fiori.hierarchy;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;

import java.io.Serializable;
import java.util.Objects;

/**
 * <p>
 * Navigate through multi-level lists with the HierarchyView.
 * </p>
 *
 * <p>
 * To use HierarchyView in your layout, follow these steps:
 * </p>
 *
 * <ol>
 * <li>Use <code>HierarchyView</code> as the root element in your layout. You can also use <code>HierarchyView</code> as a child view.
 * <pre>
 * {@code
 * <com.sap.cloud.mobile.fiori.hierarchy.HierarchyView
 *     android:id="@+id/hierarchy_view"
 *     android:layout_width="match_parent"
 *     android:layout_height="match_parent" />
 * }
 * </pre>
 * </li>
 *
 * <li>Create a ViewHolder class that extends {@link CellHolder}.
 * <pre>{@code
 * public class MyViewHolder extends HierarchyView.CellHolder<ImageTitleDescriptionAbstractedView> {
 *     private MyViewHolder(@NonNull ImageTitleDescriptionAbstractedView v) {
 *         super(v);
 *     }
 * }
 * }</pre>
 * </li>
 *
 * <li>Create a HierarchyViewItemAdapter class that extends {@link HierarchyViewItemAdapter}.
 * <pre>{@code
 *
 * public class MyHierarchyViewItemAdapter extends HierarchyViewItemAdapter<Integer, MyViewHolder> {
 *
 *     private List<MyItem> mRecords = new ArrayList<>();
 *
 *     {@literal @}Override
 *     protected MyViewHolder onCreateItemViewHolder() {
 *         ImageTitleDescriptionAbstractedView v = new ImageTitleDescriptionAbstractedView(mContext);
 *         return new MyViewHolder(v);
 *     }
 *
 *     {@literal @}Override
 *     protected void onBindItemViewHolder(MyViewHolder holder, Integer id) {
 *         holder.getItemView().setTitle(mRecords.get(id).getTitle());
 *         ...
 *     }
 *
 *
 *     {@literal @}Override
 *     protected Integer getParentId(Integer id) {}
 *
 *     {@literal @}Override
 *     protected int getChildCountForParent(Integer id) {}
 *
 *     {@literal @}Override
 *     protected Integer getRootId() {}
 * }
 *
 * }</pre>
 * </li>
 *
 * <li> In <code>Activity.onCreate/Fragment.onViewCreated</code>, connect the HierarchyItemAdapter to the HierarchyView in the layout.
 * <pre>{@code
 * MyHierarchyViewItemAdapter repositorySource = new MyHierarchyViewItemAdapter<>();
 * ((HierarchyView) findViewById(R.id.hierarchy_view)).setHierarchyAdapter(repositorySource);
 * }</pre>
 * </li>
 *
 * </ol>
 *
 * @see HierarchyViewItemAdapter
 */

public class HierarchyView extends LinearLayout {

    /**
     * Layout types
     */
    public enum LayoutType {
        /**
         * Phone mode.
         */
        PHONE,
        /**
         * Tablet mode.
         */
        TABLET,

        /**
         * Unspecified layout mode.
         */
        UNSPECIFIED
    }

    /**
     * A ViewHolder implementation.
     * An app which uses HierarchyView should extend this class.
     *
     * @param <V> cell view
     */
    public abstract static class CellHolder<V extends View & SupportsHierarchyAccessory> extends RecyclerView.ViewHolder {
        /**
         * The view type must also implement SupportsHierarchyAccessory. Each cell is given
         * match-parent width and wrap-content height, so it spans the full width of its column.
         */
        public CellHolder(@NonNull final V v) {
            super(v);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Column header with navigation buttons.
     */
    static class ColumnHeader extends LinearLayout {

        /**
         * In phone mode the RecyclerView listeners set this to the title of the parent of the
         * first fully visible column, or clear it when there is no parent.
         */
        TextView mLabelTextView;

        /**
         * Its click handler scrolls back one column, or asks the orchestrator for a top column
         * when already at the first one.
         */
        AppCompatImageButton mLeftNav;

        /**
         * Its click handler scrolls forward one column unless the last cached column is already
         * fully visible.
         */
        AppCompatImageButton mRightNav;

        public ColumnHeader(Context context) {
            super(context);
            init(context);
        }

        /**
         * Builds one fixed-height horizontal row (left button, label, right button) and a divider
         * below it, then stacks the two vertically inside this header.
         */
        private void init(Context context) {
            LinearLayout tableLayout = new LinearLayout(getContext());
            tableLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayoutCompat.LayoutParams rowParams = new LinearLayoutCompat.LayoutParams(
                    LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.hierarchy_view_column_title_height));
            tableLayout.setLayoutParams(rowParams);

            // Dimension resources come back as floats in pixels; intValue truncates them, so a
            // value of 7.8 becomes 7.
            Float tempMargin = context.getResources().getDimension(R.dimen.hierarchy_view_header_margin_v);
            final int header_margin_v = tempMargin.intValue();
            tempMargin = context.getResources().getDimension(R.dimen.hierarchy_view_nav_btn_padding);
            final int nav_btn_padding = tempMargin.intValue();

            // left navigation button
            mLeftNav = new AppCompatImageButton(context, null, R.style.FioriButton_Flat);
            mLeftNav.setId(View.generateViewId());
            mLeftNav.setImageResource(R.drawable.ic_chevron_left_black_24dp);
            // Reads the theme attribute and falls back to the button text color resource when the
            // theme does not define it. The result tints both buttons and colors the label.
            @ColorInt int t1 = MaterialColors.getColor(context, R.attr.sap_fiori_color_t1, context.getResources().getColor(R.color.sap_ui_button_text_color, context.getTheme()));
            ColorStateList btn_tint_color = ColorStateList.valueOf(t1);
            mLeftNav.setImageTintList(btn_tint_color);
            mLeftNav.setPadding(nav_btn_padding, nav_btn_padding, nav_btn_padding, nav_btn_padding);
            mLeftNav.setContentDescription(getResources().getString(R.string.hierarchy_view_left_nav));
            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            childParams.topMargin = 0;
            childParams.bottomMargin = 0;
            childParams.gravity = Gravity.CENTER_VERTICAL;
            childParams.weight = 0;
            mLeftNav.setLayoutParams(childParams);
            tableLayout.addView(mLeftNav);

            // label
            childParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            childParams.gravity = Gravity.CENTER;
            // Both buttons have weight 0 and the label has weight 1, so the label takes all the
            // width left between them and its text is centered there.
            childParams.weight = 1;
            childParams.topMargin = header_margin_v;
            childParams.bottomMargin = header_margin_v;
            mLabelTextView = new AppCompatTextView(context);
            mLabelTextView.setId(View.generateViewId());
            mLabelTextView.setLayoutParams(childParams);
            mLabelTextView.setTextAppearance(R.style.TextAppearance_Fiori_Body2);
            mLabelTextView.setTextColor(t1);
            mLabelTextView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            tableLayout.addView(mLabelTextView);

            // right navigation button
            mRightNav = new AppCompatImageButton(context, null, R.style.FioriButton_Flat);
            mRightNav.setId(View.generateViewId());
            mRightNav.setImageResource(R.drawable.ic_chevron_right_black_24dp);
            // Starts dimmed. The phone-mode listeners raise it to full alpha once a later column
            // exists.
            mRightNav.setAlpha(0.5f);
            mRightNav.setPadding(nav_btn_padding, nav_btn_padding, nav_btn_padding, nav_btn_padding);
            mRightNav.setImageTintList(btn_tint_color);
            mRightNav.setContentDescription(getResources().getString(R.string.hierarchy_view_right_nav));
            childParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            childParams.gravity = Gravity.CENTER_VERTICAL;
            childParams.weight = 0;
            childParams.topMargin = 0;
            childParams.bottomMargin = 0;
            mRightNav.setLayoutParams(childParams);
            tableLayout.addView(mRightNav);

            // divider
            final View divider = new View(getContext());
            LinearLayoutCompat.LayoutParams dividerParams = new LinearLayoutCompat.LayoutParams(
                    LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.hierarchy_divider_height));
            divider.setLayoutParams(dividerParams);
            divider.setBackgroundResource(R.drawable.list_divider_fiori);

            // The row is added before the divider, so the vertical orientation puts the divider
            // underneath.
            addView(tableLayout);
            addView(divider);
            setOrientation(VERTICAL);
        }
    }

    /**
     * Null until setHierarchyAdapter is called. Every rebuild path checks for null first, so
     * nothing is built without an adapter.
     */
    private HierarchyViewItemAdapter mDataSource;

    /**
     * Created once in the constructor. It is a child of this view only in phone mode; tablet mode
     * removes it.
     */
    private final ColumnHeader mHeader;

    private RecyclerView mRecyclerView;

    /**
     * Replaced on every rebuild. Setting it to null makes shouldReInitialize report true, which
     * forces a full rebuild.
     */
    private HierarchyOrchestrator mHierarchyOrchestrator;

    private HierarchyLayoutManager mHierarchyLayoutManager;

    /**
     * UNSPECIFIED lets the measured width choose the mode; PHONE and TABLET ignore the width.
     */
    private LayoutType mLayoutType;

    /**
     * Save the metadata to be restored.
     */
    private Bundle mOrchestratorMetaData;

    /**
     * Keep track of the last column to scroll.
     */
    private int mScrollToPos = -1;

    /**
     * Threshold width of recyclerview for phone mode
     */
    private final int mThresholdWidth = (int) getResources().getDimension(R.dimen.hierarchy_object_cell_width_threshold);

    /**
     * Created lazily on the first phone-mode rebuild and then reused. Tablet-mode rebuilds detach
     * it.
     */
    private RecyclerView.OnScrollListener mPhoneModeScrollListener;

    /**
     * Same lifecycle as the scroll listener. It refreshes the header after each layout of the
     * RecyclerView.
     */
    private View.OnLayoutChangeListener mPhoneModeLayoutChangeListener;

    /**
     * Every constructor delegates to the four-argument form, so all setup runs in one place.
     */
    public HierarchyView(Context context) {
        this(context, null);
    }

    public HierarchyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HierarchyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The header must exist before init runs, because init attaches click listeners to its
     * buttons. The type starts as UNSPECIFIED and the XML attribute may override it.
     */
    public HierarchyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mHeader = new ColumnHeader(context);
        mLayoutType = LayoutType.UNSPECIFIED;

        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Reads the XML attributes with the given default style attribute and resource. If an
        // attribute is absent, the defaults passed below apply.
        final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.HierarchyView, defStyleAttr, defStyleRes);
        boolean autoLoadSiblings = styledAttributes.getBoolean(R.styleable.HierarchyView_autoLoadSiblings, true);
        setAutoLoadSiblings(autoLoadSiblings);
        // The attribute integer is used as an enum ordinal, so 0 means PHONE, 1 TABLET and 2
        // UNSPECIFIED; the default is UNSPECIFIED.
        int index = styledAttributes.getInteger(R.styleable.HierarchyView_layoutType, LayoutType.UNSPECIFIED.ordinal());
        LayoutType layoutType = LayoutType.values()[index];
        // No adapter can be set yet at construction, so this call only stores the type.
        forceLayoutType(layoutType);
        // The TypedArray is returned to the pool once both values have been read.
        styledAttributes.recycle();

        setOrientation(VERTICAL);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        // The header is set up here but not added. setHierarchyAdapter inserts it at index 0 only
        // when phone mode is chosen.
        mHeader.setId(View.generateViewId());
        mHeader.setLayoutParams(params);
        mHeader.mRightNav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 3 cached columns and column 1 the last fully visible, the view
                // scrolls to 2. If column 2 is fully visible, or no column is fully visible
                // (NO_POSITION), nothing happens.
                int lastVisibleColumn = mHierarchyLayoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisibleColumn != mHierarchyOrchestrator.mRecordCache.size() - 1 && lastVisibleColumn != RecyclerView.NO_POSITION) {
                    mRecyclerView.smoothScrollToPosition(lastVisibleColumn + 1);
                }
            }
        });
        mHeader.mLeftNav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A result of 0 or NO_POSITION (-1) falls to the else branch, which asks the
                // orchestrator for a top column and then scrolls to the start.
                int firstVisibleColumn = mHierarchyLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstVisibleColumn > 0) {
                    mRecyclerView.smoothScrollToPosition(firstVisibleColumn - 1);
                } else {
                    mHierarchyOrchestrator.requestTopColumn();
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }
        });

        // The RecyclerView fills the rest of the view. In phone mode the header is later inserted
        // above it.
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setId(View.generateViewId());
        mRecyclerView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mRecyclerView);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilds only when shouldReInitialize allows it, using the old and new widths.
        if (shouldReInitialize(oldw, w))
            setHierarchyAdapter();
    }

    /**
     * Needs an adapter and a positive width. It then returns true if nothing has been built yet,
     * or if the width changed and crossed the threshold. Say the threshold is 600: 500 to 700
     * gives true, 700 to 800 gives false, and 580 to 590 gives false.
     */
    private boolean shouldReInitialize(int oldWidth, int width) {
        return mDataSource != null && width > 0 && (mHierarchyOrchestrator == null || (width != oldWidth && (oldWidth < mThresholdWidth) != (width < mThresholdWidth)));
    }

    /**
     * Sets an adapter to provide the data and relevant UIs for this view.
     *
     * @param adapter A {@link HierarchyViewItemAdapter} for your data.
     * @param <T>     The type of the foreign key for the underlying data store.
     * @param <K>     A ViewHolder subclass for your views used for indicating the hierarchy level.
     */
    @MainThread
    public <T extends Serializable, K extends CellHolder> void setHierarchyAdapter(@NonNull HierarchyViewItemAdapter<T, K> adapter) {
        // The previous adapter is kept so a change of adapter can be detected after the field is
        // overwritten.
        final HierarchyViewItemAdapter previousDataSource = mDataSource;
        mDataSource = Objects.requireNonNull(adapter);
        // A different adapter on a measured view drops the current orchestrator, so the view is
        // rebuilt from the new adapter's data. A width of 0 before the first measure defers the
        // work to onSizeChanged.
        if (previousDataSource != adapter && getMeasuredWidth() > 0)
            mHierarchyOrchestrator = null;
        // Passes 0 as the old width. With an orchestrator already present, this rebuilds only when
        // the measured width is at or above the threshold, since 0 always counts as below it.
        if (shouldReInitialize(0, getMeasuredWidth()))
            setHierarchyAdapter();
    }

    /**
     * Core rebuild. It chooses the mode, adds or removes the header, creates a new orchestrator
     * and layout manager, carries over cached records, and attaches everything to the
     * RecyclerView.
     */
    private <T extends Serializable, K extends CellHolder> void setHierarchyAdapter() {
        // Without an adapter there is nothing to build; forceLayoutType also relies on this.
        if (mDataSource == null)
            return;

        // determine the mode to use
        final boolean shouldUseTabletMode = mLayoutType == LayoutType.TABLET || (mLayoutType != LayoutType.PHONE && getWidth() >= mThresholdWidth);

        // add or remove the header if mode changes
        if (shouldUseTabletMode && mHeader.getParent() != null) {
            // Tablet mode applies when TABLET is forced, or when the type is UNSPECIFIED and the
            // width is at least the threshold. In tablet mode the header is removed.
            removeView(mHeader);
            // Posts the requestLayout, so it runs after the current pass instead of inside it;
            // this path can start from onSizeChanged during layout.
            HierarchyView.this.layoutChanged();
        } else if (!shouldUseTabletMode && mHeader.getParent() == null) {
            // Phone mode puts the header at index 0, above the RecyclerView.
            addView(mHeader, 0);
            HierarchyView.this.layoutChanged();
        }

        // recreate the layout manager and transfer data from the current orchestrator
        final HierarchyOrchestrator<T, K> currentOrchestrator = mHierarchyOrchestrator;
        // Saved metadata goes into the new orchestrator and is then cleared, so a restored state
        // is applied only once. Tablet mode detaches the phone-only header listeners.
        if (shouldUseTabletMode) {
            mHierarchyOrchestrator = new HierarchyOrchestratorTab<>(mDataSource, mOrchestratorMetaData);
            mOrchestratorMetaData = null;
            mHierarchyLayoutManager = new HierarchyLayoutManagerTab<>(mRecyclerView, mHierarchyOrchestrator);
            mRecyclerView.removeOnScrollListener(mPhoneModeScrollListener);
            mRecyclerView.removeOnLayoutChangeListener(mPhoneModeLayoutChangeListener);
        } else {
            // The phone orchestrator gets the same one-time metadata handoff.
            mHierarchyOrchestrator = new HierarchyOrchestratorPhone<>(mDataSource, mOrchestratorMetaData);
            mOrchestratorMetaData = null;
            mHierarchyLayoutManager = new HierarchyLayoutManagerPhone<>(mRecyclerView, mHierarchyOrchestrator);
            // Both listeners read mHierarchyLayoutManager, mHierarchyOrchestrator and mDataSource
            // when they run, not when they are created. So they stay valid across later rebuilds
            // that replace these fields.
            if (mPhoneModeScrollListener == null) {
                mPhoneModeScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }

                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        // Works from the first fully visible column. The label shows that column's
                        // parent title, and the left button is dimmed when there is no parent. The
                        // right button is dimmed on the last cached column: with 4 columns, a
                        // first visible column of 3 dims it and 2 does not.
                        int firstVisibleCell = mHierarchyLayoutManager.findFirstCompletelyVisibleItemPosition();
                        if (firstVisibleCell >= 0) {
                            HierarchyItemAdapterInternal parent = mHierarchyOrchestrator.mRecordCache.getAdapter(firstVisibleCell);
                            // Update header label and nav
                            if (parent != null) {
                                final T id = (T) parent.getParentId();
                                // The label and left-button change is posted to the header, so it
                                // happens after the current scroll callback. The right-button
                                // alpha just below is set at once.
                                mHeader.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (id != null) {
                                            mHeader.mLabelTextView.setText(mDataSource.getTitle(id));
                                            mHeader.mLeftNav.setAlpha(1f);
                                        } else {
                                            mHeader.mLabelTextView.setText("");
                                            mHeader.mLeftNav.setAlpha(0.5f);
                                        }
                                    }
                                });
                            }
                            if (firstVisibleCell < mHierarchyOrchestrator.mRecordCache.size() - 1)
                                mHeader.mRightNav.setAlpha(1f);
                            else
                                mHeader.mRightNav.setAlpha(0.5f);
                        }
                    }
                };
            }
            if (mPhoneModeLayoutChangeListener == null)
                mPhoneModeLayoutChangeListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Same header update as the scroll listener, with one difference: a null
                        // parent only dims the left button and leaves the label text as it was.
                        int firstVisibleCell = mHierarchyLayoutManager.findFirstCompletelyVisibleItemPosition();
                        if (firstVisibleCell >= 0) {
                            HierarchyItemAdapterInternal parent = mHierarchyOrchestrator.mRecordCache.getAdapter(firstVisibleCell);
                            // Update header label and nav
                            if (parent != null) {
                                final T id = (T) parent.getParentId();
                                if (id != null) {
                                    mHeader.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mHeader.mLabelTextView.setText(mDataSource.getTitle(id));
                                            mHeader.mLeftNav.setAlpha(1f);
                                        }
                                    });
                                } else
                                    mHeader.mLeftNav.setAlpha(0.5f);
                            }
                            if (firstVisibleCell < mHierarchyOrchestrator.mRecordCache.size() - 1)
                                mHeader.mRightNav.setAlpha(1f);
                            else
                                mHeader.mRightNav.setAlpha(0.5f);
                        }
                    }
                };

            // Attaches the phone listeners on each phone-mode rebuild, after the new layout
            // manager and orchestrator are in place.
            mRecyclerView.addOnScrollListener(mPhoneModeScrollListener);
            mRecyclerView.addOnLayoutChangeListener(mPhoneModeLayoutChangeListener);
        }

        // Cached records from the old orchestrator carry over, so the columns already opened
        // survive a rebuild or a mode switch.
        if (currentOrchestrator != null) {
            // keep the cached records, except when switching to tablet mode with fewer than 3 cached columns
            boolean result = true;
            // Phone to phone always keeps the cache. Tablet to phone also keeps it, because
            // neither branch changes the initial true.
            if ((currentOrchestrator instanceof HierarchyOrchestratorPhone) && (mHierarchyOrchestrator instanceof HierarchyOrchestratorPhone)) {
                result = true;
            } else if (mHierarchyOrchestrator instanceof HierarchyOrchestratorTab) {
                // Switching to tablet keeps the cache only if it has at least 3 columns. With 2,
                // the new tablet orchestrator keeps its own records.
                result = 3 <= currentOrchestrator.getRecordCache().size();
            }
            if (result) {
                mHierarchyOrchestrator.mRecordCache = currentOrchestrator.mRecordCache;
            }
        }

        // The column count is taken from the cache after the transfer, so it matches the records
        // that were carried over.
        mHierarchyOrchestrator.updateNumberOfColumns(mHierarchyOrchestrator.mRecordCache.size());

        // The layout manager is set before the adapter, so the orchestrator's items are laid out
        // by the manager for the chosen mode.
        mRecyclerView.setLayoutManager(mHierarchyLayoutManager);
        mRecyclerView.setAdapter(mHierarchyOrchestrator);
        // Applies a restored column position once and resets it to -1, so later rebuilds do not
        // jump back to it.
        if (mScrollToPos >= 0) {
            mRecyclerView.scrollToPosition(mScrollToPos);
            mScrollToPos = -1;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The parent state is nested under "super". Hierarchy data is added only when both the
        // orchestrator and the layout manager exist.
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());
        final HierarchyOrchestrator oldHierarchyOrchestrator = mHierarchyOrchestrator;
        final HierarchyLayoutManager oldHierarchyLayoutManager = mHierarchyLayoutManager;
        if (oldHierarchyOrchestrator != null && oldHierarchyLayoutManager != null) {
            bundle.putBundle("mOrchestratorMetaData", oldHierarchyOrchestrator.parcel());
            // Saves the first visible column, which may be only partly visible, and restores it
            // with scrollToPosition.
            bundle.putInt("lastColumn", oldHierarchyLayoutManager.findFirstVisibleItemPosition());
            Intent parent = new Intent();
            // An empty Intent stored only together with the data above. On restore, its presence
            // marks that metadata and a position were saved.
            bundle.putParcelable("parents", parent);
        }
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Bundles built by onSaveInstanceState are unpacked. Any other Parcelable goes straight to
        // the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("super"));

            // if the parent parcel is nonnull, restore the orchestrator meta data and the last column
            Intent parent = (Intent) bundle.getParcelable("parents");
            if (parent != null) {
                mOrchestratorMetaData = bundle.getBundle("mOrchestratorMetaData");
                // Defaults to NO_POSITION (-1), which the rebuild's check of mScrollToPos >= 0
                // skips.
                mScrollToPos = bundle.getInt("lastColumn", RecyclerView.NO_POSITION);
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Defers requestLayout with post, so it runs on a later message loop pass rather than inside
     * the caller.
     */
    private void layoutChanged() {
        HierarchyView.this.post(new Runnable() {
            @Override
            public void run() {
                HierarchyView.this.requestLayout();
            }
        });
    }

    HierarchyViewItemAdapter getDataSource() {
        return mDataSource;
    }

    ColumnHeader getHeader() {
        return mHeader;
    }

    RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Force HierarchyView to show in a particular mode.
     * <p>If {@link LayoutType#UNSPECIFIED} is set, HierarchyView will determine to use a particular mode based on the detection of real screen space.
     * @param layoutType mode to be set
     */
    public void forceLayoutType(LayoutType layoutType) {
        // Stores the type and rebuilds at once when an adapter is set. With UNSPECIFIED and a zero
        // width, as before the first layout, the rebuild picks phone mode.
        mLayoutType = layoutType;
        if (mDataSource != null)
            setHierarchyAdapter();
    }

    /**
     * Has no effect. The autoLoadSiblings attribute is still read in init, but the value is
     * discarded here.
     */
    @Deprecated
    public void setAutoLoadSiblings(boolean autoLoadSiblings) {
    }
}
