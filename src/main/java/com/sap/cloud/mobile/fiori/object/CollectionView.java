package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.AutoSpanGridLayoutManager;
import com.sap.cloud.mobile.fiori.common.CustomFadingEdgeRecyclerView;
import com.sap.cloud.mobile.fiori.common.FioriItemClickListener;
import com.sap.cloud.mobile.fiori.common.FioriItemTouchListener;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.Objects;

/**
 * CollectionView is a ConstraintLayout that shows a header, a RecyclerView of items and a footer,
 * following the Fiori guidelines.
 *
 * Customize your CollectionView list using the following:
 * CollectionView.CollectionViewAdapter - adapter for use specifically with CollectionViews
 * {@link LayoutType} - the type of layout used for the list.
 *
 */
@SuppressWarnings("unused")
public class CollectionView extends ConstraintLayout {

    private LinearLayout mLayout;
    private CustomFadingEdgeRecyclerView mRecyclerView;
    private TextView mHeader;
    private TextView mFooter;
    private FioriItemClickListener mFioriItemClickListener;

    /**
     * Create a programmatic instance of collection view.
     */
    public CollectionView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Create a collection view from XML.
     */
    public CollectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Create a collection view from XML and apply a class-specific base style.
     */
    public CollectionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.collection_view, this);

        mLayout = findViewById(R.id.layout);
        mRecyclerView = findViewById(R.id.recyclerView);
        mHeader = findViewById(R.id.header);
        mFooter = findViewById(R.id.footer);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setFadingEdgeLength((int) getResources().getDimension(R.dimen.collection_view_fading_edge_length));

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CollectionView, defStyleAttr, 0);
        // The stored integer indexes LayoutType by ordinal, so 0 selects LINEAR. Reordering the
        // enum changes what existing XML values mean, and a value past the last constant throws.
        LayoutType layoutType = LayoutType.values()[a.getInteger(R.styleable.CollectionView_collectionLayoutType, 0)];
        // The new manager is never attached or stored, so this line has no effect on this view.
        new CollectionViewLinearLayout(getContext()).setOrientation(RecyclerView.HORIZONTAL);
        setCollectionLayoutType(layoutType);

        // manage spacing between items
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final int mItemMargin;
            private boolean mNeedLeftSpacing = false;

            {
                mItemMargin = (int) getResources().getDimension(R.dimen.collection_view_item_width_margin);
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, View view, RecyclerView parent, @NonNull RecyclerView.State state) {
                final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int itemPosition = parent.getChildLayoutPosition(view);
                    // Only linear layouts get spacing here, and only before items after the first.
                    // For example, items 1..n each get a leading margin and item 0 gets none. Grid
                    // spacing comes from the grid manager's horizontal margin instead.
                    if (layoutManager instanceof CollectionViewLinearLayout && itemPosition > 0) {
                        // In right-to-left layouts the leading edge is the right side, so the
                        // margin moves there.
                        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                            outRect.right= mItemMargin;
                        } else {
                            outRect.left= mItemMargin;
                        }
                    }
                }
            }
        });

        // The inner listener is registered once. It reads mFioriItemClickListener on each event,
        // so a later setItemClickListener call takes effect without touching the RecyclerView, and
        // a null listener simply drops the events.
        mRecyclerView.addOnItemTouchListener(new FioriItemTouchListener(mRecyclerView, new FioriItemClickListener(){
            @Override
            public void onClick(View view, int position) {
                if (mFioriItemClickListener != null) mFioriItemClickListener.onClick(view, position);
            }
            @Override
            public void onLongClick(View view, int position) {
                if (mFioriItemClickListener != null) mFioriItemClickListener.onLongClick(view, position);
            }
        }));
        // These calls read from the TypedArray, so they must run before a.recycle().
        setHeader(a.getString(R.styleable.CollectionView_header));
        setFooter(a.getString(R.styleable.CollectionView_footer));
        a.recycle();
        adjustMargins();
    }

    /**
     * Sets the partial child gradient of the linear layout of collection view
     *
     * @param fadingFraction the gradient effect applied at the border of collection view
     */
    public void setPartialChildGradient(int fadingFraction) {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof CollectionViewLinearLayout) {
            ((CollectionViewLinearLayout)layoutManager).setPartialChildGradient(fadingFraction);
        }
    }

    /**
     * Specifies the CollectionView Adapter to {@link #mRecyclerView},
     * a custom adapter used to bind the items.
     *
     * @param adapter The adapter to be linked RecyclerView
     */
    public void setCollectionViewAdapter(@NonNull CollectionViewAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Sets the header of the given {@link #setHeader(CharSequence)} and makes it visible to collection view
     *
     * @param headerResId is the String resource to be set as header of collection view.
     */
    public void setHeader(@StringRes int headerResId) {
        setHeader(getContext().getString(headerResId));
    }

    /**
     * Sets the header of the given {@link #setHeader(CharSequence)} and makes it visible to collection view
     *
     * @param headerText is the string to be set as header of collection view.
     */
    public void setHeader(@Nullable CharSequence headerText) {
        mHeader.setText(headerText);
        // Only null hides the header. An empty string still leaves it visible.
        if (headerText == null){
            mHeader.setVisibility(GONE);
        } else {
            mHeader.setVisibility(VISIBLE);
        }
    }

    /**
     * Sets the footer of the given {@link #setFooter(CharSequence)} and makes it visible to collection view
     *
     * @param footerResId is the String resource to be set as footer of collection view.
     */

    public void setFooter(@StringRes int footerResId) {
        setFooter(getContext().getString(footerResId));
    }

    /**
     * Sets the footer of the given {@link #setFooter(CharSequence)} and makes it visible to collection view
     *
     * @param footerText is the string to be set as footer of collection view.
     */
    public void setFooter(@Nullable CharSequence footerText) {
        mFooter.setText(footerText);
        // Only null hides the footer. An empty string still leaves it visible.
        if (footerText == null){
            mFooter.setVisibility(GONE);
        } else {
            mFooter.setVisibility(VISIBLE);
        }
    }

    /**
     * Sets the layout type of LayoutManager ({@link LayoutType}
     *
     * LINEAR LayoutType of LayoutManager ({@link CollectionViewLinearLayout} follows the Horizontal Linear Layout Scroll
     * GRID LayoutType of LayoutManager ({@link AutoSpanGridLayoutManager}} follows the Grid Layout Scroll
     * LINEAR_NON_SCROLLABLE LayoutType of LayoutManager ({@link CollectionViewNonScrollableLinearLayout} follows the Horizontal Non-Scroll Layout
     *
     * @param layoutType is the type of Layout to be set among {@link LayoutType}
     */
    public void setCollectionLayoutType(LayoutType layoutType) {
        // clear layout manager
        mRecyclerView.setLayoutManager(null);
        // Fading edges are enabled only for the scrollable LINEAR type.
        mRecyclerView.setHorizontalFadingEdgeEnabled(layoutType == LayoutType.LINEAR);

        final Context context = getContext();
        CollectionViewLinearLayout linearLayout;

        if (layoutType == LayoutType.LINEAR || layoutType == LayoutType.LINEAR_NON_SCROLLABLE) {
            // CollectionViewNonScrollableLinearLayout is assigned to a CollectionViewLinearLayout
            // variable, so it passes the instanceof checks for the linear type. The adapter
            // therefore treats it as view type 0.
            linearLayout = (layoutType == LayoutType.LINEAR)
                    ? new CollectionViewLinearLayout(context)
                    : new CollectionViewNonScrollableLinearLayout(context);

            mRecyclerView.setLayoutManager(linearLayout);
        } else {
            AutoSpanGridLayoutManager gridLayoutManager = new AutoSpanGridLayoutManager.Builder(getContext(),null,0,0)
                    .horizontalMarginStandard((int) getResources().getDimension(R.dimen.collection_view_item_width_margin))
                    .itemWidthMin(getResources().getDimension(R.dimen.collection_view_item_width_min))
                    .build();
            mRecyclerView.setLayoutManager(gridLayoutManager);
        }
        // adapter needs to re-bind, in case the item dimens have changed
        final RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // Clearing the cached placeholder makes the next reset size it for the new manager's child
        // width.
        if (adapter != null && adapter instanceof CollectionViewAdapter)
            ((CollectionViewAdapter) adapter).invalidatePlaceholder();
        // Setting the same adapter again makes RecyclerView drop its recycled views and bind
        // everything afresh under the new manager.
        mRecyclerView.setAdapter(adapter);
    }

    public void removeRecycleOnMeasurementChange(boolean remove) {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // This has an effect only while the GRID layout is active; for other layouts it does
        // nothing.
        if (layoutManager instanceof AutoSpanGridLayoutManager) {
            ((AutoSpanGridLayoutManager) layoutManager).setRemoveRecycleOnMeasurementChange(remove);
        }
    }

    /**
     * Sets FioriItemClickListener to the CollectionView
     *
     * @param listener This is the listener that is notified of clicks and long clicks
     * on the items of the CollectionView.
     */

    public void setItemClickListener(FioriItemClickListener listener) {
        mFioriItemClickListener = listener;
    }

    /**
     * Sets FooterClickListener to the CollectionView
     * @param listener This is the OnClickListener implementation that should be
     * added to the footer subview of the CollectionView.
     */
    public void setFooterClickListener(OnClickListener listener) {
        mFooter.setOnClickListener(listener);
    }

    /**
     * Returns the header subview of {@link CollectionView}
     */
    public TextView getHeaderView() {
        return mHeader;
    }

    /**
     * Returns the footer subview of {@link CollectionView}
     */
    public TextView getFooterView() {
        return mFooter;
    }

    /**
     * Returns the recyclerView of {@link CollectionView}
     */
    RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Base class for enabling {@link CollectionView} data binding.
     *
     * Every view holder wraps a {@code CollectionViewItem} which has headline, subheadline, description
     * and detail image subviews.
     *
     * To create a CollectionViewAdapter:
     * 1. Extend {@code CollectionViewAdapter}
     * 2. Override {@code onBindViewHolder(@NonNull CollectionViewItemHolder holder, final int position)}
     *
     */
    abstract public static class CollectionViewAdapter extends RecyclerView.Adapter<CollectionViewAdapter.CollectionViewItemHolder> {
        private Drawable mPlaceHolderDrawable;
        private RecyclerView mRecyclerView;
        private @DrawableRes
        int mDetailPlaceHolderIcon = R.drawable.ic_sap_icon_background;

        /**
         * New CollectionViewItemHolder objects are constructed with new {@link CollectionViewItem}.
         *
         * @param viewType the view type: 0 for the linear layout, 1 for the grid layout
         */
        public final CollectionViewItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CollectionViewItem view = new CollectionViewItem(parent.getContext());
            return new CollectionViewItemHolder(view);
        }

        /**
         * Resets the recycled CollectionViewItem view.
         *
         */
        public void onViewRecycled(CollectionViewItemHolder holder) {
            super.onViewRecycled(holder);
            reset(holder);
        }

        /**
         * The view type follows the current layout manager: 0 for linear, 1 for grid. After a
         * layout switch, views recycled under the old type are therefore not reused with the wrong
         * placeholder size.
         */
        public int getItemViewType(int position) {
            //  the layout hasn't been set yet, don't determine type of layout
            //  This is for when the dimensions change and need to rebind the data with the appropriate sized placeholder (determined by view type).
            if (mRecyclerView != null) {
                if (mRecyclerView.getLayoutManager() instanceof CollectionViewLinearLayout) {
                    return 0;
                } else if (mRecyclerView.getLayoutManager() instanceof AutoSpanGridLayoutManager) {
                    return 1;
                }
            }
            // This fallback applies when the adapter is detached or the manager is of another
            // kind.
            return super.getItemViewType(position);
        }

        /**
         * Resets all subviews of CollectionViewItem holder
         */
        protected void reset(@NonNull CollectionViewItemHolder holder) {
            Objects.requireNonNull(holder);
            holder.collectionViewItem.setHeadline(null);
            holder.collectionViewItem.setSubheadline(null);
            holder.collectionViewItem.setDescription(null);
            holder.collectionViewItem.setDetailImageCharacter(null);

            // The detail image is replaced only when the item has a detail image view.
            if (holder.collectionViewItem.getDetailImageView() != null )
                holder.collectionViewItem.setDetailImage(getDefaultPlaceHolder(holder.collectionViewItem.getContext()));
        }

        /**
         *
         * Gets default placeholder drawable for the CollectionViewItem Holder, sized after the child width
         * of the current layout manager of {@link #mRecyclerView}.
         *
         * @param context is context of current view to get resources
         */
        private Drawable getDefaultPlaceHolder(@NonNull Context context) {
            // This returns null whenever a cached drawable exists.
            if (mPlaceHolderDrawable != null) return null;

            RecyclerView recyclerView = this.mRecyclerView;
            RecyclerView.LayoutManager layoutManager = (recyclerView != null) ? recyclerView.getLayoutManager() : null;
            Double width = 0.;
            if (layoutManager != null) {
                if (layoutManager instanceof CollectionViewLinearLayout) {
                    CollectionViewLinearLayout collectionViewLinearLayout = (CollectionViewLinearLayout)layoutManager;
                    // The child width is read again after generateDefaultLayoutParams, so that
                    // call must be what fills it in. The linear manager reports a width of 0 or
                    // less when it is unknown, while the grid manager reports null.
                    if (collectionViewLinearLayout.getChildWidth() <= 0) {
                        layoutManager.generateDefaultLayoutParams();
                    }
                    width = collectionViewLinearLayout.getChildWidth();
                } else if (layoutManager instanceof AutoSpanGridLayoutManager) {
                    AutoSpanGridLayoutManager gridLayoutManager = (AutoSpanGridLayoutManager)layoutManager;
                    if (gridLayoutManager.getChildWidth() == null) {
                        layoutManager.generateDefaultLayoutParams();
                    }
                    // The grid may still report null here, and the later width.intValue() then
                    // throws.
                    width = gridLayoutManager.getChildWidth();
                }
            }


            // create new drawable background for placeholder
            ShapeDrawable shape = new ShapeDrawable(new RectShape());

            // fill the background with color sap_fiori_color_accent_7
            // or using the default placeholder color
            int tintColor = MaterialColors.getColor(context, R.attr.sap_fiori_color_accent_7, context.getResources().getColor(R.color.sap_ui_collection_view_default_color, null));
            shape.setTintList(ColorStateList.valueOf(tintColor));

            // takes care of inflating in a version-aware manner
            Drawable detailImage = ResourcesCompat.getDrawable(context.getResources(), mDetailPlaceHolderIcon, context.getTheme());
            if (detailImage != null) {
                int fillColor = context.getResources().getColor(R.color.sap_ui_background_color, null);
                detailImage.setTintList(ColorStateList.valueOf(MaterialColors.getColor(context, R.attr.sap_fiori_color_s0, fillColor)));
                // This alpha is 222 out of 255.
                detailImage.setAlpha(222); // 87% opacity
            }


            // The icon is centred by insetting it equally on all sides. For example, a width of
            // 200 and an icon of 48 give (200 - 48) / 2 = 76. If the width is still 0, the inset
            // comes out negative.
            int margin = (((int) width.intValue()
                    - (int) context.getResources().getDimension(R.dimen.collection_view_place_holder_icon)) / 2);
            final InsetDrawable inset = new InsetDrawable(detailImage, margin);
            // combine the background shape layer with the detail image fore layer
            return new LayerDrawable(new Drawable[]{shape, inset});
        }

        /**
         * Keeps the attached recycler view, so when the layout changes, the placeholder changes sizing
         * @param recyclerView The RecyclerView this adapter is attached to
         */
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // The reference is kept only while attached, so getItemViewType and placeholder sizing
            // can read the current layout manager.
            mRecyclerView = recyclerView;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            mRecyclerView = null;
        }

        /**
         * Sets the placeholder icon to be used for CollectionViewItems rendered with this adapter.
         *
         * @param iconResId the resource to use for the placeholder of detailImage.
         */
        public void setDetailPlaceHolderIcon(@DrawableRes int iconResId) {
            mDetailPlaceHolderIcon = iconResId;
        }

        void invalidatePlaceholder() {
            mPlaceHolderDrawable = null;
        }

        /**
         * The holder of a {@link CollectionViewItem}, whose subviews are bound in the adapter.
         *
         */
        public static class CollectionViewItemHolder extends RecyclerView.ViewHolder {

            public CollectionViewItem collectionViewItem;

            CollectionViewItemHolder(View itemView) {
                super(itemView);
                // The cast holds only because onCreateViewHolder is final and always supplies a
                // CollectionViewItem.
                collectionViewItem = (CollectionViewItem)itemView;
            }
        }
    }

    /** Used to define the type of LayoutManager of the CollectionView.
     *
     */
    public enum LayoutType {
        /**
         * The constant order matters, because the collectionLayoutType attribute is mapped through
         * ordinal().
         */
        LINEAR, // horizontal
        GRID,
        LINEAR_NON_SCROLLABLE // Horizontal non scrollable
    }

    private void adjustMargins() {
        int horizontalMargin = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());
        ViewGroup.LayoutParams lp = mLayout.getLayoutParams();
        // Margins are applied only when the parent supplies MarginLayoutParams; otherwise the
        // window-based margin is skipped.
        if(lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lp;
            params.setMarginStart(horizontalMargin);
            params.setMarginEnd(horizontalMargin);
        }
    }

}
