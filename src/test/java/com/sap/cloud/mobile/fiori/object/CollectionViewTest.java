/*
 * Robolectric tests that build a CollectionView, attach it through Screen and check what the
 * laid-out RecyclerView shows and how it reacts to input. Each test follows the same order:
 * construct the view from an attribute set, set the adapter and any listeners, then show it so
 * that layout runs before any child is read. The first test covers header and footer text, item
 * and footer clicks, hiding the header and switching to a grid. The other two check the
 * non-scrolling row layout and that taps still arrive after a child asks its parent not to
 * intercept touches.
 */
package com.sap.cloud.mobile.fiori.object;

import static org.junit.Assert.*;

import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.Screen;
import com.sap.cloud.mobile.fiori.common.AutoSpanGridLayoutManager;
import com.sap.cloud.mobile.fiori.common.FioriItemClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollectionViewTest {

    /**
     * Fixed four-item adapter used by every test; position indexes names directly, so getItemCount
     * must equal the array length or binding would run past the end.
     */
    static class Products extends CollectionView.CollectionViewAdapter {
        final String[] names = {"Laptop", "Phone", "Tablet", "Watch"};

        @Override
        public void onBindViewHolder(@NonNull CollectionViewItemHolder holder, int position) {
            holder.collectionViewItem.setHeadline(names[position]);
            holder.collectionViewItem.setSubheadline("In stock");
            // substring(0, 1) takes the first letter, so "Laptop" gives "L"; every name here is
            // non-empty, so this cannot throw.
            holder.collectionViewItem.setDetailImageCharacter(names[position].substring(0, 1));
        }

        @Override
        public int getItemCount() {
            return names.length;
        }
    }

    @Test
    public void u4_collectionViewFromXmlWithHeaderFooterAndClicks() {
        FrameLayout root = Screen.root();
        // Header and footer come in as XML attributes rather than through setters, so the
        // assertions below check the constructor's attribute parsing.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.header, "Products")
                .addAttribute(R.attr.footer, "See all (4)")
                .build();
        CollectionView collection = new CollectionView(root.getContext(), attrs);
        collection.setCollectionViewAdapter(new Products());
        List<String> events = new ArrayList<>();
        // Both callbacks log into one list, so the assertion can check exactly which events fired
        // and in what order; a stray long press would show up as an extra entry.
        collection.setItemClickListener(new FioriItemClickListener() {
            @Override public void onClick(@NonNull View view, int position) { events.add("click " + position); }
            @Override public void onLongClick(@NonNull View view, int position) { events.add("long " + position); }
        });
        collection.setFooterClickListener(v -> events.add("footer"));
        // Shown only after the adapter and listeners are set, so the first layout already binds
        // items; getChildAt would return null before any layout.
        Screen.show(root, collection);

        assertEquals("Products", collection.getHeaderView().getText().toString());
        assertEquals(View.VISIBLE, collection.getHeaderView().getVisibility());
        assertEquals("See all (4)", collection.getFooterView().getText().toString());
        RecyclerView list = collection.getRecyclerView();
        // No layout type attribute was given, so the linear layout manager is expected as the
        // default.
        assertTrue(list.getLayoutManager() instanceof CollectionViewLinearLayout);
        assertTrue(list.getChildCount() > 0);
        CollectionViewItem first = (CollectionViewItem) list.getChildAt(0);
        assertEquals("Laptop", first.getHeadline().toString());
        // A non-zero size proves the item was measured and laid out, not just attached.
        assertTrue(first.getWidth() > 0 && first.getHeight() > 0);

        Screen.tap(list.getChildAt(1));
        collection.getFooterView().performClick();
        // The tap on child 1 is logged as position 1 because the list is unscrolled, so the child
        // index equals the adapter position.
        assertEquals(List.of("click 1", "footer"), events);

        // The cast selects the CharSequence overload of setHeader; null hides the header, while
        // the second test shows that an empty string keeps it visible.
        collection.setHeader((CharSequence) null);
        assertEquals(View.GONE, collection.getHeaderView().getVisibility());

        collection.setCollectionLayoutType(CollectionView.LayoutType.GRID);
        // Changing the layout type swaps the layout manager; idling lets the pending relayout run
        // before the children are counted.
        Screen.idle();
        assertTrue(list.getLayoutManager() instanceof AutoSpanGridLayoutManager);
        // All four items are expected as children, so the grid fits every item on screen at once.
        assertEquals(4, list.getChildCount());
        assertEquals("Watch", ((CollectionViewItem) list.getChildAt(3)).getHeadline().toString());
        // a grid puts several items in a row
        assertEquals(list.getChildAt(0).getTop(), list.getChildAt(1).getTop());
    }

    /** The non-scrolling row fits whole items only, with the item margin between them; an empty header still shows. */
    @Test
    public void u4_nonScrollableRowAndHeaderRules() {
        FrameLayout root = Screen.root();
        // The assertion below expects the attribute value "2" to select the non-scrolling linear
        // layout.
        CollectionView collection = new CollectionView(root.getContext(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.collectionLayoutType, "2")
                .build());
        collection.setCollectionViewAdapter(new Products());
        collection.setHeader("");
        Screen.show(root, collection);
        RecyclerView list = collection.getRecyclerView();
        assertTrue(list.getLayoutManager() instanceof CollectionViewNonScrollableLinearLayout);
        assertFalse(list.getLayoutManager().canScrollHorizontally());
        assertEquals(View.VISIBLE, collection.getHeaderView().getVisibility());
        // Neither a footer attribute nor a footer setter is used here, so the footer stays hidden.
        assertEquals(View.GONE, collection.getFooterView().getVisibility());
        // every item shown is whole
        int margin = root.getResources().getDimensionPixelSize(R.dimen.collection_view_item_width_margin);
        for (int i = 0; i < list.getChildCount(); i++) {
            // No child's right edge may pass the list's width, so no item is drawn clipped at the
            // end of the row.
            assertTrue(list.getChildAt(i).getRight() <= list.getWidth());
        }
        // The gap can only be measured between two children; with a single item the check is
        // skipped.
        if (list.getChildCount() > 1) {
            assertEquals(margin, list.getChildAt(1).getLeft() - list.getChildAt(0).getRight());
        }
        // The first item sits flush with the left edge, so the margin appears only between items.
        assertEquals(0, list.getChildAt(0).getLeft());
    }

    /** A row that asks the list not to intercept its touches, as a nested scroller does, leaves taps working. */
    @Test
    public void u4_rowDisallowingInterceptKeepsClicks() {
        FrameLayout root = Screen.root();
        // An empty attribute set gives the default layout type and no header or footer.
        CollectionView collection = new CollectionView(root.getContext(), Robolectric.buildAttributeSet().build());
        collection.setCollectionViewAdapter(new Products());
        List<String> events = new ArrayList<>();
        collection.setItemClickListener(new FioriItemClickListener() {
            @Override public void onClick(@NonNull View view, int position) { events.add("click " + position); }
            @Override public void onLongClick(@NonNull View view, int position) { events.add("long " + position); }
        });
        Screen.show(root, collection);
        RecyclerView list = collection.getRecyclerView();

        // The parent of a RecyclerView child is the list itself; setting disallow-intercept on it
        // mimics a nested scroller, and the tap that follows must still be reported.
        list.getChildAt(0).getParent().requestDisallowInterceptTouchEvent(true);
        Screen.tap(list.getChildAt(1));
        assertEquals(List.of("click 1"), events);
    }
}
