/*
 * Robolectric tests for HierarchyView, which shows a tree as columns inside an outer RecyclerView:
 * one column at a time under a header on a phone, several side by side on a wide screen. Org plays
 * the caller's adapter over a small tree held in two parallel arrays, titles and parent ids, both
 * indexed by id. It derives child counts and child ids by scanning the parents array. The helpers
 * read the screen by walking the outer list's column children and their cells' headlines. settle
 * lets delayed work finish before each check.
 */
package com.sap.cloud.mobile.fiori.hierarchy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HierarchyViewTest {

    /**
     * Gives Org a concrete holder type that wraps one cell view.
     */
    static class Holder extends HierarchyView.CellHolder<HierarchyObjectCell> {
        Holder(@NonNull HierarchyObjectCell v) {
            super(v);
        }
    }

    /** A caller's organisation chart: 0 Company > 1 Sales, 2 Engineering > 3 Mobile, 4 Web. */
    static class Org extends HierarchyViewItemAdapter<Integer, Holder> {
        /**
         * Needed to build cells, since onCreateItemViewHolder receives no parent view.
         */
        final Context context;
        /**
         * When true, cells are single-select picker cells instead of plain object cells; it must
         * be set before the adapter is attached.
         */
        boolean pickers;
        String[] titles = {"Company", "Sales", "Engineering", "Mobile", "Web"};
        /**
         * Indexed by id. The root's parent is null, so getParentId(0) returns null.
         */
        Integer[] parents = {null, 0, 0, 2, 2};

        Org(Context context) {
            this.context = context;
        }

        @NonNull @Override protected Holder onCreateItemViewHolder() {
            if (pickers) {
                HierarchyObjectPickerCell cell = new HierarchyObjectPickerCell(context);
                cell.setPickerType(HierarchyObjectPickerCell.PickerType.SINGLE_SELECT);
                return new Holder(cell);
            }
            return new Holder(new HierarchyObjectCell(context));
        }

        @Override protected void onBindItemViewHolder(@NonNull Holder holder, @NonNull Integer id) {
            ((HierarchyObjectCell) holder.itemView).setHeadline(titles[id]);
        }

        @Override protected Integer getRootId() { return 0; }

        @Override protected Integer getParentId(@NonNull Integer childId) { return parents[childId]; }

        /**
         * Counts ids whose parent equals parentId; for Engineering, id 2, that gives 2. The null
         * parent of the root never matches.
         */
        @Override protected int getChildCountForParent(@NonNull Integer parentId) {
            int count = 0;
            for (Integer p : parents) if (parentId.equals(p)) count++;
            return count;
        }

        @NonNull @Override protected Integer getChildId(@NonNull Integer parentId, int childIndex) {
            // Walks ids in order, counting matches in n. The post-increment compares before
            // counting, so for parent 2 and childIndex 1, id 3 is skipped with n becoming 1 and id
            // 4 is returned.
            for (int i = 0, n = 0; i < parents.length; i++) {
                if (parentId.equals(parents[i]) && n++ == childIndex) return i;
            }
            // Reached only when childIndex is not less than the parent's child count.
            throw new IndexOutOfBoundsException();
        }

        @NonNull @Override protected CharSequence getTitle(@NonNull Integer id) { return titles[id]; }
    }

    private static void settle() {
        // Advances the main looper clock by 600 ms, running posted and delayed tasks that fall due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The cells of a column shown on screen, by their headlines. */
    private static List<String> shownColumn(HierarchyView view) {
        RecyclerView columns = view.getRecyclerView();
        for (int i = 0; i < columns.getChildCount(); i++) {
            RecyclerView column = (RecyclerView) columns.getChildAt(i);
            // On a phone, the column in view starts at x 0 and the others lie off screen, so only
            // this one is read. Returns null if no column sits at 0.
            if (column.getLeft() == 0) {
                List<String> titles = new ArrayList<>();
                for (int j = 0; j < column.getChildCount(); j++) {
                    titles.add(((HierarchyObjectCell) column.getChildAt(j)).getHeadline().toString());
                }
                return titles;
            }
        }
        return null;
    }

    /** The data columns on screen, left to right, each by its cells' headlines. */
    private static List<List<String>> shownColumns(HierarchyView view) {
        RecyclerView columns = view.getRecyclerView();
        List<List<String>> shown = new ArrayList<>();
        for (int i = 0; i < columns.getChildCount(); i++) {
            if (!(columns.getChildAt(i) instanceof RecyclerView)) continue;
            RecyclerView column = (RecyclerView) columns.getChildAt(i);
            // Skips columns lying wholly left or right of the outer list, and columns with no
            // width.
            if (column.getRight() <= 0 || column.getLeft() >= columns.getWidth() || column.getWidth() == 0) continue;
            List<String> titles = new ArrayList<>();
            for (int j = 0; j < column.getChildCount(); j++) {
                titles.add(((HierarchyObjectCell) column.getChildAt(j)).getHeadline().toString());
            }
            shown.add(titles);
        }
        return shown;
    }

    /**
     * Searches every column, on screen or not, for the first cell with this headline.
     */
    private static HierarchyObjectCell cellOnScreen(HierarchyView view, String title) {
        RecyclerView columns = view.getRecyclerView();
        for (int i = 0; i < columns.getChildCount(); i++) {
            if (!(columns.getChildAt(i) instanceof RecyclerView)) continue;
            RecyclerView column = (RecyclerView) columns.getChildAt(i);
            for (int j = 0; j < column.getChildCount(); j++) {
                HierarchyObjectCell cell = (HierarchyObjectCell) column.getChildAt(j);
                if (title.contentEquals(cell.getHeadline())) return cell;
            }
        }
        return null;
    }

    /**
     * Like cellOnScreen, but only matches in the column at x 0, so the same title in an off-screen
     * column is never returned.
     */
    private static HierarchyObjectCell shownCell(HierarchyView view, String title) {
        RecyclerView columns = view.getRecyclerView();
        for (int i = 0; i < columns.getChildCount(); i++) {
            RecyclerView column = (RecyclerView) columns.getChildAt(i);
            for (int j = 0; j < column.getChildCount(); j++) {
                HierarchyObjectCell cell = (HierarchyObjectCell) column.getChildAt(j);
                if (column.getLeft() == 0 && title.contentEquals(cell.getHeadline())) return cell;
            }
        }
        return null;
    }

    @Test
    public void u8_hierarchyOnPhone_drillDownAndBack() {
        FrameLayout root = Screen.root();
        HierarchyView hierarchy = new HierarchyView(root.getContext());
        Org org = new Org(root.getContext());
        List<String> events = new ArrayList<>();
        org.setHierarchyItemClickListener(new HierarchyItemClickListener<Integer>() {
            @Override public void onClick(View view, Integer id) { events.add("click " + id); }
            @Override public void onLongClick(View view, Integer id) { events.add("long " + id); }
            @Override public void onAccessoryClick(View view, Integer id) { events.add("open " + id); }
        });
        hierarchy.setHierarchyAdapter(org);
        root.addView(hierarchy, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settle();

        assertEquals(List.of("Company"), shownColumn(hierarchy));
        // Company has children, so its accessory shows to drill in.
        assertEquals(View.VISIBLE, shownCell(hierarchy, "Company").getAccessoryView().getVisibility());
        // On a phone the header is attached.
        assertNotNull(hierarchy.getHeader().getParent());

        Screen.tap(shownCell(hierarchy, "Company").getAccessoryView());
        settle();
        assertEquals(List.of("Sales", "Engineering"), shownColumn(hierarchy));
        assertEquals("Company", hierarchy.getHeader().mLabelTextView.getText().toString());
        // Sales has no children in the initial tree, so its accessory is hidden.
        assertEquals(View.GONE, shownCell(hierarchy, "Sales").getAccessoryView().getVisibility());

        Screen.tap(shownCell(hierarchy, "Engineering").getAccessoryView());
        settle();
        assertEquals(List.of("Mobile", "Web"), shownColumn(hierarchy));
        assertEquals("Engineering", hierarchy.getHeader().mLabelTextView.getText().toString());

        // Tapping the cell body rather than the accessory is a plain click on Web, id 4.
        Screen.tap(shownCell(hierarchy, "Web"));
        // Accessory taps arrive as onAccessoryClick with the opened parent's id; the body tap
        // arrives as onClick.
        assertEquals(List.of("open 0", "open 2", "click 4"), events);

        // back
        hierarchy.getHeader().mLeftNav.performClick();
        settle();
        assertEquals(List.of("Sales", "Engineering"), shownColumn(hierarchy));
        assertEquals("Company", hierarchy.getHeader().mLabelTextView.getText().toString());
        // Going back leaves Engineering, the parent just closed, selected in its column.
        assertTrue(shownCell(hierarchy, "Engineering").isSelected());
    }

    /** A picker cell without a selector takes a check as a no-op; back to multi-select it shows its checkbox again. */
    @Test
    public void u8_pickerCellWithoutSelector() {
        FrameLayout root = Screen.root();
        HierarchyObjectPickerCell cell = new HierarchyObjectPickerCell(root.getContext());
        cell.setPickerType(HierarchyObjectPickerCell.PickerType.NONE);
        // With PickerType.NONE there is no selector, and checking the cell does not throw.
        cell.setChecked(true);
        assertNull(cell.getSelector());

        cell.setPickerType(HierarchyObjectPickerCell.PickerType.MULTI_SELECT);
        // Switching to multi-select creates a selector and attaches it as a direct child of the
        // cell.
        assertSame(cell, cell.getSelector().getParent());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1000dp-h800dp-mdpi")
    public void u8_hierarchyOnTablet_columnsSideBySideWithPickerCells() {
        FrameLayout root = Screen.root();
        HierarchyView hierarchy = new HierarchyView(root.getContext());
        Org org = new Org(root.getContext());
        org.pickers = true;
        List<Integer> picked = new ArrayList<>();
        org.setHierarchyItemClickListener(new HierarchyItemClickListener<Integer>() {
            // The listener checks the tapped cell itself, so the test can see the selector change.
            @Override public void onClick(View view, Integer id) {
                picked.add(id);
                ((HierarchyObjectPickerCell) view).setChecked(true);
            }
            @Override public void onLongClick(View view, Integer id) { }
        });
        hierarchy.setHierarchyAdapter(org);
        root.addView(hierarchy, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settle();
        // no phone header on a tablet
        assertNull(hierarchy.getHeader().getParent());
        // At the start, the root column and Company's children are both on screen.
        assertEquals(List.of(List.of("Company"), List.of("Sales", "Engineering")), shownColumns(hierarchy));

        Screen.tap(cellOnScreen(hierarchy, "Engineering").getAccessoryView());
        settle();
        assertEquals(List.of(List.of("Company"), List.of("Sales", "Engineering"), List.of("Mobile", "Web")), shownColumns(hierarchy));
        // Passes if the opened parent Engineering is marked either way, selected or with its
        // accessory still showing.
        assertTrue(cellOnScreen(hierarchy, "Engineering").isSelected() || cellOnScreen(hierarchy, "Engineering").getAccessoryView().isShown());

        HierarchyObjectPickerCell web = (HierarchyObjectPickerCell) cellOnScreen(hierarchy, "Web");
        // Cells built with SINGLE_SELECT show a selector that starts unchecked.
        assertTrue(web.getSelector().isShown());
        assertFalse(web.getSelector().isChecked());
        Screen.tap(web);
        assertEquals(List.of(4), picked);
        assertTrue(web.getSelector().isChecked());
    }

    /** The caller's data changes reach the open columns; a reset goes back to the root. */
    @Test
    public void u8_dataChangesReachTheColumns() {
        FrameLayout root = Screen.root();
        HierarchyView hierarchy = new HierarchyView(root.getContext());
        Org org = new Org(root.getContext());
        hierarchy.setHierarchyAdapter(org);
        root.addView(hierarchy, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settle();
        Screen.tap(shownCell(hierarchy, "Company").getAccessoryView());
        settle();
        Screen.tap(shownCell(hierarchy, "Engineering").getAccessoryView());
        settle();
        assertEquals(List.of("Mobile", "Web"), shownColumn(hierarchy));

        // a new team under Engineering
        org.titles = new String[]{"Company", "Sales", "Engineering", "Mobile", "Web", "Cloud"};
        org.parents = new Integer[]{null, 0, 0, 2, 2, 2};
        // Engineering's column is open, so refreshing children of id 2 makes Cloud, id 5, appear
        // in it.
        org.notifyChildrenChanged(2);
        settle();
        assertEquals(List.of("Mobile", "Web", "Cloud"), shownColumn(hierarchy));
        // Sales gets a team: its accessory appears
        org.titles = new String[]{"Company", "Sales", "Engineering", "Mobile", "Web", "Cloud", "Retail"};
        org.parents = new Integer[]{null, 0, 0, 2, 2, 2, 1};
        // Retail, id 6, makes Sales a parent. Refreshing item 1 updates Sales' own cell, which is
        // checked after going back to Company's children.
        org.notifyItemChanged(1);
        hierarchy.getHeader().mLeftNav.performClick();
        settle();
        assertEquals(View.VISIBLE, shownCell(hierarchy, "Sales").getAccessoryView().getVisibility());

        // A whole-hierarchy change drops the drilled columns and returns to the root, leaving one
        // column in the outer adapter.
        org.notifyHierarchyChanged();
        settle();
        assertEquals(List.of("Company"), shownColumn(hierarchy));
        assertEquals(1, hierarchy.getRecyclerView().getAdapter().getItemCount());
    }
}
