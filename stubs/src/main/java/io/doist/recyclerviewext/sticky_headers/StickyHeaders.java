/*
 * Stand-in for io.doist:recyclerviewext's sticky headers (io.doist.recyclerviewext.sticky_headers),
 * a library published only on JitPack, which no registry here serves. It holds just what
 * fiori.object.DataTableView uses: this interface, its ViewSetup, and
 * StickyHeadersLinearLayoutManager (constructor, setShowStickyHeader), so that the table's header
 * row stays drawn at the top while the rows under it scroll.
 */
package io.doist.recyclerviewext.sticky_headers;

import android.view.View;

/**
 * Implemented by an adapter to tell {@link StickyHeadersLinearLayoutManager} which of its items are
 * headers that stick to the top while the items after them scroll.
 */
public interface StickyHeaders {

    /**
     * @param position adapter position
     * @return true if the item at the position is a sticky header
     */
    boolean isStickyHeader(int position);

    /**
     * Implemented by an adapter that changes a header's view while it sticks (for example raises it
     * above the rows).
     */
    interface ViewSetup {
        /**
         * Called when the view starts to stick at the top.
         *
         * @param stickyHeader the header's view
         */
        void setupStickyHeaderView(View stickyHeader);

        /**
         * Called when the view stops sticking, before it goes back to the recycler.
         *
         * @param stickyHeader the header's view
         */
        void teardownStickyHeaderView(View stickyHeader);
    }
}
