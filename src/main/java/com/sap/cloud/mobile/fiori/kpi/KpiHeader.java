/*
 * Packs a list of KpiViews into pages and shows each page as one item of a ViewPager2, with a
 * TabLayout below acting as page dots. Callers fill mList, and calculatePages rebuilds mPages from
 * it by measured width, an optional per-page item limit and whether views show progress; it also
 * runs at the end of every onMeasure and after an orientation callback. The inner KpiPage reads
 * the header's shared width, keyline, margin and height fields during its own measure and layout.
 * The adapter serves pages straight from mPages, and notifyHeaderChanged keeps the current page in
 * range and shows the dots only for several pages.
 */
package com.sap.cloud.mobile.fiori.kpi;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.FioriOrientationListener;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * KpiHeader groups KpiViews into ordered pages that fit the available width and shows them in a swipeable pager.
 * <p>When there is more than one page, a tab indicator is shown below the pager.</p>
 */
public class KpiHeader extends ViewGroup {
    /**
     * Width in pixels left for KPIs after the start keyline and right padding. It is set from the
     * display width in init, from the measure spec in onMeasure, and from the display height in
     * the orientation listener. It is pushed into every KpiView by KpiPage.onMeasure.
     */
    protected int mAvailableWidth;

    /**
     * Source order of the KpiViews; mPages below is derived from it and thrown away on every
     * calculatePages call.
     */
    protected List<KpiView> mList = new ArrayList<>();
    protected List<KpiPage> mPages = new ArrayList<>();

    protected float mKeylineStart;
    protected float mViewMargin;
    protected float mProgressViewMargin;
    protected float mLargeMargin;
    protected float mMediumMargin;
    protected float mSmallMargin;
    /**
     * Tallest KpiView measured height plus small and medium margins, recomputed by calculatePages;
     * every KpiPage uses it as its exact height, so all pages are equally tall.
     */
    protected int mMaxHeight;
    /**
     * Zero or negative means no item limit, since shouldUseNewPage only checks it when it is above
     * zero.
     */
    protected int mMaxItemsPerPage;
    protected int mPaginatorDotSize;
    private FioriOrientationListener mOrientationListener;

    /**
     * Defaults to false, so the setter call at the end of init only disables and drops a listener
     * unless the flag was already true.
     */
    protected boolean mShouldAttachOrientationListener;

    private ViewPager2 mPager;
    private TabLayout mTabLayout;

    /**
     * Tablet or landscape selects the large margin in calculatePages; mIsLandscape is also updated
     * by the orientation listener.
     */
    protected boolean mIsTablet;
    protected boolean mIsLandscape;

    protected boolean mUseDynamicTextSize;

    private KpiHeaderPagerAdapter mKpiHeaderPagerAdapter;

    protected void init() {
        mIsTablet = Utility.isTablet(getContext());
        mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        mKeylineStart = getResources().getDimension(R.dimen.object_cell_text_key_line_2);
        mViewMargin = getResources().getDimension(R.dimen.kpi_header_view_margin);
        mProgressViewMargin = getResources().getDimension(R.dimen.kpi_header_progress_view_margin);
        mSmallMargin = getResources().getDimension(R.dimen.object_header_padding_top);
        mMediumMargin = getResources().getDimension(R.dimen.object_cell_medium_margin);
        mLargeMargin = getResources().getDimension(R.dimen.object_cell_large_margin);
        mPaginatorDotSize = (int) getResources().getDimension(R.dimen.object_header_page_dot_size);

        // Starts from the full screen width rather than this view's width; onMeasure replaces it.
        // For example, a 1080 px screen with a 72 px keyline and 16 px padding gives 992.
        mAvailableWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels - mKeylineStart - getResources().getDimension(R.dimen.object_cell_padding_right));

        // attachToRoot is true, so the returned group is this header and the pager and tab layout
        // become its direct children, positioned in onLayout.
        ViewGroup group = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.objectheader_pager, this, true);

        mPager = group.findViewById(R.id.pager);
        // The adapter reports zero items until calculatePages fills mPages.
        mKpiHeaderPagerAdapter = new KpiHeaderPagerAdapter();
        mPager.setAdapter(mKpiHeaderPagerAdapter);

        mTabLayout = group.findViewById(R.id.header_tab_layout);
        // The mediator creates one tab per adapter item and needs the pager to already have an
        // adapter when attach runs, hence setAdapter first; the empty strategy leaves tabs without
        // text so they act as dots.
        TabLayoutMediator mediator = new TabLayoutMediator(mTabLayout, mPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                //do nothing
            }
        });
        mediator.attach();
        setShouldAttachOrientationListener(mShouldAttachOrientationListener);
    }

    public KpiHeader(Context context) {
        this(context, null);
    }

    public KpiHeader(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.kpiViewStyle);
    }

    public KpiHeader(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        // The shorter constructors all chain here, defaulting to the kpiViewStyle attribute and
        // the KpiView style.
        this(context, attrs, defStyleAttr, R.style.KpiView);
    }

    /**
     * Constructor that accepts a custom style
     *
     * @param context             the current context for the view
     * @param attrs               xml attributes passed in
     * @param defStyleAttr        reference to a custom style attribute
     * @param defStyleRes default style resource if style resource is not used
     */
    public KpiHeader(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Add KpiView to the end of the object
     *
     * @param view The KpiView
     */
    public void addKpiView(KpiView view) {
        // Only changes the list; pages and pager reflect it after the next calculatePages, for
        // example on the next measure pass.
        mList.add(view);
    }

    /**
     * Add KpiView to the object at given index
     *
     * @param index Add the KpiView at this index
     * @param view  The KpiView
     */
    public void addKpiView(int index, KpiView view) {
        mList.add(index, view);
    }

    /**
     * Remove KpiView from given index
     *
     * @param index Remove the KpiView at this index
     */
    public void removeKpiView(int index) {
        // The removed view stays in its old page until calculatePages or clear detaches all views
        // of the current pages.
        mList.remove(index);
    }

    /**
     * Clear all KpiViews
     */
    public void clear() {
        // Views must be detached while their pages are still in mPages, because removeKpi only
        // removes a view whose parent is found in mPages; otherwise they could not be added to a
        // new parent later.
        for (KpiPage page : mPages) {
            page.removeKpiList();
        }
        mList.clear();
        mPages.clear();
        notifyHeaderChanged();
    }

    /**
     * Calculate the number of paging pages for the header
     */
    public void calculatePages() {
        // Same order as in clear: detach first, then clear mPages, or addView in setKpiList would
        // get views that still have a parent.
        for (KpiPage page : mPages) {
            page.removeKpiList();
        }
        mPages.clear();
        mMaxHeight = 0;

        int keyline = (int) mKeylineStart;
        // The margin only matters when a page starts with a progress view, where keyline minus
        // margin is given back to the width budget.
        int margin = (int) (mIsTablet || mIsLandscape ? mLargeMargin : mMediumMargin);
        int width = mAvailableWidth;

        KpiPage page = new KpiPage(getContext());
        List<KpiView> list = new ArrayList<>();

        // UNSPECIFIED specs give each view its natural size, which is the width used for packing.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (KpiView view : mList) {
            view.measure(widthSpec, heightSpec);
            mMaxHeight = Math.max(mMaxHeight, (int) (view.getMeasuredHeight() + mSmallMargin + mMediumMargin));
            int base = view.getMeasuredWidth();
            // The width is charged before the check, so a negative value means this view does not
            // fit on the current page.
            width -= base;
            // Example: 1000 px available, 16 px view margin, three 400 px non-progress views. The
            // first leaves 600, then 584 after its margin; the second leaves 184, then 168; the
            // third gives -232, so a new page starts with 1000-400-16=584 left. Pages come out as
            // [v1, v2] and [v3].
            if (shouldUseNewPage(width, list, getProgressCount(list), view)) {
                page.setKpiList(list);
                mPages.add(page);

                page = new KpiPage(getContext());
                list = new ArrayList<>();

                // The view that triggered the break opens the new page, so the new budget already
                // has its width and trailing margin removed.
                width = getNewPageRemainingWidth(base, view, keyline, margin);
            } else {
                // The first progress view on a page adds back keyline minus margin, matching what
                // getNewPageRemainingWidth does for a progress view that opens a page.
                if (view.getIsProgressEnabled() && list.size() == 0) {
                    width = (int) (width - mProgressViewMargin) + (keyline - margin);
                } else {
                    width = (int) (width - (view.getIsProgressEnabled() ? mProgressViewMargin : mViewMargin));
                }
            }
            // The view is always added, either to the running list or to the one just started, so
            // no view is dropped.
            list.add(view);
        }
        // Flushes the last page; with an empty mList no page is created and mPages stays empty.
        if (list.size() > 0) {
            page.setKpiList(list);
            mPages.add(page);
        }
        // Setting the same adapter again makes the pager rebuild its page views from the new
        // mPages.
        mPager.setAdapter(mKpiHeaderPagerAdapter);
        notifyHeaderChanged();
    }

    /**
     * A new page starts when the view overflowed a non-empty page (so a single oversized view
     * still gets a page of its own), when the item limit is reached, or when a progress view would
     * follow non-progress views or the reverse. Each page therefore holds only one kind of view.
     */
    protected boolean shouldUseNewPage(int remainingWidth, List<KpiView> list, int progressCount, KpiView view) {
        final boolean maxItemsLimitReached = mMaxItemsPerPage > 0 && (list.size() >= mMaxItemsPerPage);
        return ((remainingWidth < 0 && list.size() > 0) || maxItemsLimitReached
                || (progressCount == 0 && view.getIsProgressEnabled() && list.size() > 0)
                || (progressCount > 0 && !view.getIsProgressEnabled()));
    }

    /**
     * Example: 1000 available, a 300 px progress view, 24 progress margin, keyline 72 and margin
     * 32 give 1000-300-24+(72-32)=716.
     */
    protected int getNewPageRemainingWidth(int base, KpiView view, int keyline, int margin) {
        int remainingWidth = (int) (mAvailableWidth - base - (view.getIsProgressEnabled() ? mProgressViewMargin : mViewMargin));
        remainingWidth += view.getIsProgressEnabled() ? (keyline - margin) : 0;
        return remainingWidth;
    }

    /**
     * Only compared with zero by shouldUseNewPage, to tell whether the page so far is a progress
     * page.
     */
    protected int getProgressCount(List<KpiView> list) {
        int count = 0;
        for (KpiView view : list) {
            if (view.getIsProgressEnabled()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns number of KpiViews attached
     *
     * @return mList count
     */
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Returns number of Pages
     *
     * @return mPages count
     */
    public int getPageCount() {
        return mPages.size();
    }

    /**
     * @param index the index of the requested KpiView
     * @return     KpiView object at the given index
     */
    public KpiView getItem(int index) {
        return mList.get(index);
    }

    /**
     * Get a KpiPage (page of KpiViews)
     *
     * @param index The index of the requested KpiPage
     * @return      The requested KpiPage
     */
    public KpiPage getPage(int index) {
        return mPages.get(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mPager.measure(widthMeasureSpec, heightMeasureSpec);
        // The tab layout's height is fixed to the dot size, whatever height the header is given.
        int heightSpec = MeasureSpec.makeMeasureSpec(mPaginatorDotSize, MeasureSpec.EXACTLY);
        mTabLayout.measure(widthMeasureSpec, heightSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // calculatePages at the end of this method packs against this width instead of the
        // display-based one.
        mAvailableWidth = (int) (width - mKeylineStart - getResources().getDimension(R.dimen.object_cell_padding_right));

        int pageHeight = 0;
        // These are the pages from the previous calculatePages call; each KpiPage reports
        // mMaxHeight as its measured height.
        for (KpiPage page : mPages) {
            page.measure(widthMeasureSpec, heightMeasureSpec);
            pageHeight = Math.max(pageHeight, page.getMeasuredHeight());
        }

        int height = pageHeight;
        // Room for the dots is added on tablets even with a single page, but onLayout only gives
        // it to the tab layout when there are several pages.
        if (mIsTablet || (mPages.size() > 1)) {
            height += (int) getResources().getDimension(R.dimen.kpi_header_dots_height);
        }
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        // Pages are rebuilt on every measure pass; calculatePages then notifies the adapter.
        calculatePages();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getWidth();
        int height = getHeight();
        // With one page the tab layout is not laid out and the pager fills the header;
        // notifyDataSetChangedInternal also hides the tab layout then.
        if (mPages.size() > 1) {
            mPager.layout(0, 0, width, (int) (height - getResources().getDimension(R.dimen.kpi_header_dots_height)));
            mTabLayout.layout(0, (int) (height - getResources().getDimension(R.dimen.kpi_header_dots_height)), width, height);
        } else {
            mPager.layout(0, 0, width, height);
        }
    }

    public void notifyHeaderChanged() {
        // Does nothing when no adapter has been created yet.
        if (mKpiHeaderPagerAdapter != null) {
            mKpiHeaderPagerAdapter.notifyDataSetChangedInternal();
        }
    }

    /**
     * Takes effect on the next calculatePages; zero turns the limit off.
     */
    public void setMaxItemsPerPage(int maxItems) {
        mMaxItemsPerPage = maxItems;
    }

    public int getMaxItemsPerPage() {
        return mMaxItemsPerPage;
    }

    /**
     * Read by each KpiPage.onMeasure and passed to its KpiViews.
     */
    public void setUseDynamicTextSize(boolean useDynamicTextSize) {
        mUseDynamicTextSize = useDynamicTextSize;
    }

    private class KpiHeaderPagerAdapter extends RecyclerView.Adapter<KpiHeaderPagerAdapter.PageHolder> {
        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view type equals the position, so each holder wraps one existing KpiPage instead
            // of an inflated view, and no holder ever needs rebinding, which is why
            // onBindViewHolder is empty.
            KpiPage page = mPages.get(viewType);
            return new PageHolder(page);
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            //do nothing
        }

        @Override
        public int getItemViewType(int position) {
            //the view type is the page index, so onCreateViewHolder can look up the page
            return position;
        }

        @Override
        public int getItemCount() {
            return mPages.size();
        }

        void notifyDataSetChangedInternal() {
            // Keeps the current page in range. For example, on index 2 of 3 pages and repaged to
            // 2, currentPage equals pageCount and the pager moves to index 1; an index past the
            // count goes back to 0. The visibility check after it is a separate statement and runs
            // in every case.
            int currentPage = mPager.getCurrentItem();
            int pageCount = getItemCount();
            if (currentPage == pageCount) {
                mPager.setCurrentItem(currentPage - 1, true);
            } else if (currentPage > pageCount) {
                mPager.setCurrentItem(0, true);
            } if (pageCount > 1) {
                mTabLayout.setVisibility(View.VISIBLE);
            } else {
                mTabLayout.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
        }

        class PageHolder extends RecyclerView.ViewHolder {
            KpiPage headerPage;

            PageHolder(@NonNull KpiPage headerPage) {
                super(headerPage);
                this.headerPage = headerPage;
            }
        }
    }

    /**
     * One pager page: lays its KpiViews out in a row from the keyline, or centered when it starts
     * with a progress view, with the header's margins between them and mMaxHeight as its height.
     */
    class KpiPage extends ViewGroup {
        protected List<KpiView> mKpiList = new ArrayList<>();

        public KpiPage(Context context) {
            super(context);
            // MATCH_PARENT on both sides is needed because ViewPager2 rejects pages that do not
            // fill it.
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            for (KpiView view : mKpiList) {
                // Each view gets the header's current width budget and text-size flag before
                // measuring.
                view.setAvailableWidth(mAvailableWidth);
                view.setUseDynamicTextSize(mUseDynamicTextSize);
                view.measure(widthMeasureSpec, heightMeasureSpec);
            }
            setMeasuredDimension(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.EXACTLY));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            boolean isRTL = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            int keyline = (int) mKeylineStart;
            int left = keyline;
            int top = (int) getResources().getDimension(R.dimen.object_header_padding_top);

            int groupWidth = getWidth();
            float viewTotalWidth;
            int right = groupWidth - left;
            // Example: a 1080 px page with two 300 px progress views and a 24 px margin gives a
            // total of 624, so left becomes 228 and right 852.
            if (!mKpiList.isEmpty() && mKpiList.get(0).getIsProgressEnabled()) {
                viewTotalWidth = (mKpiList.size() - 1) * mProgressViewMargin;
                for (KpiView view : mKpiList) {
                    viewTotalWidth += view.getMeasuredWidth();
                }
                left = (int) ((groupWidth - viewTotalWidth) / 2);
                right = groupWidth - left;
            }
            for (KpiView view : mKpiList) {
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                // RTL places views from the right edge leftward and mirrors the LTR step; without
                // centering it starts at the page width minus the keyline.
                if (isRTL) {
                    view.layout(right - width, top, right, height + top);

                    right = (int) (right - (width + (view.getIsProgressEnabled() ? mProgressViewMargin : mViewMargin)));
                } else {
                    view.layout(left, top, left + width, height + top);

                    left = (int) (left + (width + (view.getIsProgressEnabled() ? mProgressViewMargin : mViewMargin)));
                }
            }
            // Child positions above are computed from getWidth and the keyline and do not read
            // this padding.
            setPaddingRelative(0, 0, (int) getResources().getDimension(R.dimen.object_cell_padding_right), 0);
        }

        public void setKpiList(List<KpiView> kpiList) {
            // Copies the list so later changes to the caller's list do not touch the page, and
            // detaches each view from any current page before addView.
            mKpiList = new ArrayList<>(kpiList);
            for (KpiView view : mKpiList) {
                removeKpi(view);
                this.addView(view);
            }
        }

        public List<KpiView> getKpiList() {
            return mKpiList;
        }

        public void removeKpiList() {
            for (KpiView view : mKpiList) {
                this.removeKpi(view);
            }
            mKpiList.clear();
        }

        /**
         * Only detaches when the parent is one of the pages in mPages; a view with any other
         * parent is left attached.
         */
        public void removeKpi(KpiView kpiView) {
            ViewParent p = kpiView.getParent();
            if (p != null) {
                for (KpiPage page : mPages) {
                    if (p == page) {
                        page.removeView(kpiView);
                        break;
                    }
                }
            }
        }

        public int getSize() {
            return mKpiList.size();
        }

        public KpiView getItem(int index) {
            return mKpiList.get(index);
        }
    }

    /**
     * Set whether KpiHeader should attach to the Android OrientationListener to receive orientation changed callbacks.
     *
     * @param shouldAttach true if KpiHeader should attach to the Android OrientationListener
     */
    public void setShouldAttachOrientationListener(boolean shouldAttach) {
        // Turning it on creates or enables the listener right away; turning it off disables and
        // discards it.
        mShouldAttachOrientationListener = shouldAttach;
        setOrientationListener();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Enables the listener again after reattaching, since onDetachedFromWindow disables it but
        // keeps the instance.
        if (mShouldAttachOrientationListener) {
            setOrientationListener();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        super.onDetachedFromWindow();
    }

    private void setOrientationListener() {
        if (mShouldAttachOrientationListener) {
            // Created once and reused by later enable calls.
            if (mOrientationListener == null) {
                mOrientationListener = new FioriOrientationListener(getContext()) {
                    @Override
                    public void changeOrientation(int orientation) {
                        // Width is derived from the display's heightPixels minus the
                        // orientation-specific keyline and margin, then pages are rebuilt; in
                        // portrait a tablet uses the landscape keyline with the large margin.
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            mIsLandscape = false;
                            if (mIsTablet) {
                                mKeylineStart = getResources().getDimension(R.dimen.kpi_header_keyline_landscape);
                                mAvailableWidth = (int) (Resources.getSystem().getDisplayMetrics().heightPixels - mKeylineStart - mLargeMargin);
                            } else {
                                mKeylineStart = getResources().getDimension(R.dimen.kpi_header_keyline_portrait);
                                mAvailableWidth = (int) (Resources.getSystem().getDisplayMetrics().heightPixels - mKeylineStart - mMediumMargin);
                            }
                            calculatePages();

                        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            mIsLandscape = true;
                            mKeylineStart = getResources().getDimension(R.dimen.kpi_header_keyline_landscape);
                            mAvailableWidth = (int) (Resources.getSystem().getDisplayMetrics().heightPixels - mKeylineStart - mLargeMargin);
                            calculatePages();
                        }
                    }
                };
            }
            // Without orientation detection no callbacks arrive, and the values from init and
            // onMeasure stay in use.
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            }
        } else {
            // Dropping the instance means a later true creates a fresh listener.
            if (mOrientationListener != null) {
                mOrientationListener.disable();
                mOrientationListener = null;
            }
        }
    }
}
