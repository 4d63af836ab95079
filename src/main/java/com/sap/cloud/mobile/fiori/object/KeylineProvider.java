package com.sap.cloud.mobile.fiori.object;

/**
 * A view that gives the keyline its list divider starts at, e.g. the start of a cell's headline.
 *
 * @see KeylineDividerItemDecoration
 */
public interface KeylineProvider {
    /**
     * @return the x coordinate, in the view's parent, of the keyline: the left edge of the
     * leading content in LTR, its right edge in RTL
     */
    int getKeylineStart();
}
