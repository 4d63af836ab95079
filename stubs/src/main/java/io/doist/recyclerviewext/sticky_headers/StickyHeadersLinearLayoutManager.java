/*
 * Stand-in for io.doist:recyclerviewext's StickyHeadersLinearLayoutManager
 * (io.doist.recyclerviewext.sticky_headers), a library published only on JitPack, which no registry
 * here serves. It keeps only what fiori.object.DataTableView uses: the (Context) constructor,
 * setShowStickyHeader, and the sticky header itself for a vertical list: the latest header at or
 * above the first visible row is drawn at the top while the rows under it scroll, pushed up by the
 * next header as that one arrives.
 */
package io.doist.recyclerviewext.sticky_headers;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical {@link LinearLayoutManager} that keeps the adapter's sticky header (see
 * {@link StickyHeaders}) drawn at the top of the list while the items after it scroll.
 *
 * The sticky header is an extra child view, bound to the header's position, that this manager
 * lays out at the top and that the recycler ignores; it is taken out of the children while the
 * {@link LinearLayoutManager} lays out, scrolls or looks for visible items, so it never counts as
 * one of the list's rows.
 *
 * @param <T> the adapter
 */
public class StickyHeadersLinearLayoutManager<T extends RecyclerView.Adapter & StickyHeaders>
        extends LinearLayoutManager {

    private T mAdapter;
    /** Adapter positions of the sticky headers, ascending. */
    private final List<Integer> mHeaderPositions = new ArrayList<>();
    private final RecyclerView.AdapterDataObserver mHeaderPositionsObserver = new HeaderPositionsObserver();

    private View mStickyHeader;
    private int mStickyHeaderPosition = RecyclerView.NO_POSITION;
    private boolean mShowStickyHeader = true;

    /**
     * Only this constructor is kept. The library's other one also takes an orientation and a
     * reverse-layout flag, while the header logic here handles only a vertical, top-down list.
     */
    public StickyHeadersLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Shows or hides the sticky header; a hidden one leaves the header row to scroll with the others.
     *
     * @param showStickyHeader true to keep the header at the top
     */
    public void setShowStickyHeader(boolean showStickyHeader) {
        mShowStickyHeader = showStickyHeader;
        requestLayout();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        setAdapter(view.getAdapter());
    }

    @Override
    public void onAdapterChanged(@Nullable RecyclerView.Adapter oldAdapter, @Nullable RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        setAdapter(newAdapter);
    }

    @SuppressWarnings("unchecked")
    private void setAdapter(RecyclerView.Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mHeaderPositionsObserver);
        }
        // The old view belongs to the old adapter, so it is dropped rather than recycled.
        if (mStickyHeader != null) {
            scrapStickyHeader(null);
        }
        if (adapter instanceof StickyHeaders) {
            mAdapter = (T) adapter;
            mAdapter.registerAdapterDataObserver(mHeaderPositionsObserver);
            updateHeaderPositions();
        } else {
            mAdapter = null;
            mHeaderPositions.clear();
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachStickyHeader();
        super.onLayoutChildren(recycler, state);
        attachStickyHeader();
        if (!state.isPreLayout()) {
            updateStickyHeader(recycler, true);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachStickyHeader();
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        attachStickyHeader();
        if (scrolled != 0) {
            updateStickyHeader(recycler, false);
        }
        return scrolled;
    }

    @Override
    public int findFirstVisibleItemPosition() {
        detachStickyHeader();
        int position = super.findFirstVisibleItemPosition();
        attachStickyHeader();
        return position;
    }

    @Override
    public int findLastVisibleItemPosition() {
        detachStickyHeader();
        int position = super.findLastVisibleItemPosition();
        attachStickyHeader();
        return position;
    }

    @Override
    public int computeVerticalScrollOffset(@NonNull RecyclerView.State state) {
        detachStickyHeader();
        int offset = super.computeVerticalScrollOffset(state);
        attachStickyHeader();
        return offset;
    }

    @Override
    public int computeVerticalScrollExtent(@NonNull RecyclerView.State state) {
        detachStickyHeader();
        int extent = super.computeVerticalScrollExtent(state);
        attachStickyHeader();
        return extent;
    }

    @Override
    public int computeVerticalScrollRange(@NonNull RecyclerView.State state) {
        detachStickyHeader();
        int range = super.computeVerticalScrollRange(state);
        attachStickyHeader();
        return range;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        detachStickyHeader();
        Parcelable state = super.onSaveInstanceState();
        attachStickyHeader();
        return state;
    }

    private void detachStickyHeader() {
        if (mStickyHeader != null) {
            detachView(mStickyHeader);
        }
    }

    private void attachStickyHeader() {
        if (mStickyHeader != null) {
            attachView(mStickyHeader);
        }
    }

    /**
     * Shows, rebinds, moves or removes the sticky header for the rows now on screen.
     *
     * @param layout true after a layout, when the header's view is bound again (its data may have
     *               changed)
     */
    private void updateStickyHeader(RecyclerView.Recycler recycler, boolean layout) {
        if (!mShowStickyHeader || mHeaderPositions.isEmpty()) {
            if (mStickyHeader != null) {
                scrapStickyHeader(recycler);
            }
            return;
        }

        // The first row that is still (partly) visible below the top padding.
        int listTop = getPaddingTop();
        int anchorPosition = RecyclerView.NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mStickyHeader) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (params.isItemRemoved() || params.isViewInvalid()) {
                continue;
            }
            if (child.getY() + child.getHeight() > listTop) {
                anchorPosition = getPosition(child);
                break;
            }
        }

        int headerPosition = RecyclerView.NO_POSITION;
        int nextHeaderPosition = RecyclerView.NO_POSITION;
        if (anchorPosition != RecyclerView.NO_POSITION) {
            for (int position : mHeaderPositions) {
                if (position <= anchorPosition) {
                    headerPosition = position;
                } else {
                    nextHeaderPosition = position;
                    break;
                }
            }
        }
        if (headerPosition == RecyclerView.NO_POSITION) {
            if (mStickyHeader != null) {
                scrapStickyHeader(recycler);
            }
            return;
        }

        // While the header's own row is fully in place at the top, that row shows itself.
        View headerRow = findRowView(headerPosition);
        if (headerRow != null && headerRow.getY() >= listTop) {
            if (mStickyHeader != null) {
                scrapStickyHeader(recycler);
            }
            return;
        }

        if (mStickyHeader == null) {
            createStickyHeader(recycler, headerPosition);
        } else if (layout || mStickyHeaderPosition != headerPosition) {
            bindStickyHeader(recycler, headerPosition);
        }

        // The next header pushes this one up as it reaches it.
        float y = listTop;
        View nextHeaderRow = nextHeaderPosition == RecyclerView.NO_POSITION ? null : findRowView(nextHeaderPosition);
        if (nextHeaderRow != null) {
            y = Math.min(y, nextHeaderRow.getY() - mStickyHeader.getHeight());
        }
        mStickyHeader.setTranslationY(y);
    }

    /** The laid-out row of an adapter position, other than the sticky header. */
    private View findRowView(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mStickyHeader && getPosition(child) == position) {
                return child;
            }
        }
        return null;
    }

    private void createStickyHeader(RecyclerView.Recycler recycler, int position) {
        View stickyHeader = recycler.getViewForPosition(position);
        if (mAdapter instanceof StickyHeaders.ViewSetup) {
            ((StickyHeaders.ViewSetup) mAdapter).setupStickyHeaderView(stickyHeader);
        }
        // Added last, so it is drawn over the rows.
        addView(stickyHeader);
        measureAndLayout(stickyHeader);
        // The recycler leaves it alone; this manager scraps it itself.
        ignoreView(stickyHeader);
        mStickyHeader = stickyHeader;
        mStickyHeaderPosition = position;
    }

    private void bindStickyHeader(RecyclerView.Recycler recycler, int position) {
        recycler.bindViewToPosition(mStickyHeader, position);
        mStickyHeaderPosition = position;
        measureAndLayout(mStickyHeader);
    }

    /** Lays the header out at the top; its translation then places it. */
    private void measureAndLayout(View stickyHeader) {
        measureChildWithMargins(stickyHeader, 0, 0);
        int left = getPaddingLeft();
        layoutDecoratedWithMargins(stickyHeader, left, 0, left + getDecoratedMeasuredWidth(stickyHeader),
                getDecoratedMeasuredHeight(stickyHeader));
    }

    /**
     * Removes the sticky header's view, and hands it back to the recycler when one is given.
     */
    private void scrapStickyHeader(@Nullable RecyclerView.Recycler recycler) {
        View stickyHeader = mStickyHeader;
        mStickyHeader = null;
        mStickyHeaderPosition = RecyclerView.NO_POSITION;
        stickyHeader.setTranslationY(0);
        if (mAdapter instanceof StickyHeaders.ViewSetup) {
            ((StickyHeaders.ViewSetup) mAdapter).teardownStickyHeaderView(stickyHeader);
        }
        stopIgnoringView(stickyHeader);
        removeView(stickyHeader);
        if (recycler != null) {
            recycler.recycleView(stickyHeader);
        }
    }

    private void updateHeaderPositions() {
        mHeaderPositions.clear();
        if (mAdapter == null) {
            return;
        }
        int itemCount = mAdapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (mAdapter.isStickyHeader(i)) {
                mHeaderPositions.add(i);
            }
        }
        // A header that is gone is removed at once; the layout that follows the change shows the
        // right one.
        if (mStickyHeader != null && !mHeaderPositions.contains(mStickyHeaderPosition)) {
            scrapStickyHeader(null);
        }
    }

    /** Keeps the header positions in step with the adapter's data. */
    private class HeaderPositionsObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            updateHeaderPositions();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            updateHeaderPositions();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateHeaderPositions();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateHeaderPositions();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            updateHeaderPositions();
        }
    }
}
