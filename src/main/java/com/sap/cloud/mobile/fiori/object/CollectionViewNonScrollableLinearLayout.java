/*
 * Variant of the collection layout manager that cannot scroll horizontally and sizes items so that
 * only whole items fit, spreading the leftover width across them.
 */
package com.sap.cloud.mobile.fiori.object;

import android.content.Context;

class CollectionViewNonScrollableLinearLayout extends CollectionViewLinearLayout{
    CollectionViewNonScrollableLinearLayout(Context context) {
            super(context);
        }

        @SuppressWarnings("deprecation")
        @Override
        @Deprecated
        protected double calculateChildWidth(int recyclerViewContainerWidth, Double children, boolean areMultipleRows) {
            return calculateChildWidth(recyclerViewContainerWidth);
        }

        @Override
        protected double calculateChildWidth(int recyclerViewContainerWidth) {
            // Example: width 1000, minimum 200 and margin 16 give 5 items, but 5*200 + 4*16
            // overflows by 64, so the count drops to 4, leaving 1000 - 800 - 48 = 152 spare and a
            // width of (800+152)/4 = 238.
            int childCount = (int) Math.floor(((double)recyclerViewContainerWidth) / (mItemMinWidth));
            if (childCount < 1) {
                return mItemMinWidth;
            }
            double convertedWidth = recyclerViewContainerWidth - (childCount*mItemMinWidth) - (mItemMargin*(childCount-1));
            if (convertedWidth < 0) {
                childCount = childCount -1;
                convertedWidth = recyclerViewContainerWidth - (childCount*mItemMinWidth) - (mItemMargin*(childCount-1));
            }
            convertedWidth = Math.max(convertedWidth, 0);
            // Spare space is spread over the items; a width below one minimum item has already
            // returned the minimum width above, so the count here is at least 1.
            convertedWidth = ((childCount*mItemMinWidth) + convertedWidth)/childCount;

            return Math.round(convertedWidth);
        }

        @Override
        public boolean canScrollHorizontally() {
            // Returning false keeps the RecyclerView from scrolling the row sideways.
            return false;
        }
}
