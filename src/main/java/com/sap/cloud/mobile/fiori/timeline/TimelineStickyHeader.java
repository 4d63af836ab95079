/*
 * Draws a pinned month header over a RecyclerView. On each frame, onDrawOver asks the listener for
 * the header view matching the topmost visible item, measures and lays it out by hand, then paints
 * it at the top. If the child crossing a contact line near the top is a header by the listener's
 * test, the pinned header is shifted up by that child's distance from the line, so the next header
 * appears to push it away. mContactPoint is recomputed every frame before moveHeader reads it.
 */
package com.sap.cloud.mobile.fiori.timeline;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView;

public class TimelineStickyHeader extends RecyclerView.ItemDecoration {

    private int mContactPoint;
    private TimelineHeaderInterface mListener;

    public TimelineStickyHeader(TimelineHeaderInterface listener) {
        mListener = listener;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }

        // A child being removed or animated can report NO_POSITION, so nothing is drawn for that
        // frame.
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }

        View currentHeader = getHeaderView(topChildPosition);
        ((TimelineCellView) currentHeader).setIsHeaderRtl(parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL,
                parent.getWidth());
        // The header view is not attached to the RecyclerView, so it must be measured and laid out
        // here or it would draw with zero size.
        measureHeader(parent, currentHeader);

        mContactPoint = (int) (parent.getResources().getDimension(R.dimen.timeline_first_cell_margin_top)
                - parent.getResources().getDimension(R.dimen.timeline_card_margin));
        View childInContact = getChildInContact(parent, mContactPoint);

        if (childInContact != null && mListener.isHeader(parent.getChildAdapterPosition(childInContact))) {
            moveHeader(c, currentHeader, childInContact);
            return;
        }

        drawHeader(c, currentHeader);
    }

    private View getHeaderView(int position) {
        return mListener.getHeaderAtPosition(position);
    }

    private void measureHeader(ViewGroup parent, View header) {
        int headerHeight = (int) header.getResources().getDimension(R.dimen.timeline_month_cell_height);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, 0, ViewGroup.LayoutParams.MATCH_PARENT);
        // An exact child size passed to getChildMeasureSpec gives an EXACTLY spec, so the header
        // is always headerHeight tall whatever the parent's height is.
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, 0, headerHeight);

        header.measure(childWidthSpec, childHeightSpec);
        header.layout(0, 0, parent.getWidth(), headerHeight);
    }

    private View getChildInContact(RecyclerView parent, int contactPoint) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Only the first child straddling the contact line is checked; a FIRST-ordered cell
            // there stops the search, so the header is drawn unshifted.
            if (child.getTop() <= contactPoint && child.getBottom() > contactPoint) {
                if (((TimelineCellView) child).getOrderType() != TimelineCellView.TimelineOrderType.FIRST) {
                    return child;
                }
                break;
            }
        }
        return null;
    }

    private void moveHeader(Canvas c, View currentHeader, View nextHeader) {
        c.save();
        // For example, a next header whose top is 5 against a contact point of 12 shifts the
        // pinned header up by 7.
        c.translate(0, nextHeader.getTop() - mContactPoint);
        currentHeader.draw(c);
        c.restore();
    }

    private void drawHeader(Canvas c, View header) {
        c.save();
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }

    /**
     * Lets the decoration query the adapter by adapter position.
     */
    public interface TimelineHeaderInterface {
        boolean isHeader(int itemPosition);

        TimelineCellView getHeaderAtPosition(int headerPosition);
    }
}
