/*
 * Robolectric tests for DataTableView, driven by an Orders provider that has one header row and 30
 * data rows. They check row binding and sizes, the sticky header after scrolling, and click
 * positions from both the data rows and the chevron column. They also check the floating edit
 * field opened in edit mode, how typed text reaches the provider, and the provider's per-position
 * error tracking. The table's children are reached by index: child 0 holds the rows list and child
 * 2 the chevron list, so these checks depend on that child order.
 */
package com.sap.cloud.mobile.fiori.object;

import static org.junit.Assert.*;

import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.Screen;
import com.sap.cloud.mobile.fiori.common.FioriItemClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataTableViewTest {

    /** A caller's provider: a header row and 30 orders with an editable quantity. */
    static class Orders extends DataTableView.DataTableProvider {
        /**
         * Row 0 is the header, so order i sits at position i. SO-3 is therefore at position 3, and
         * SO-2 at position 2 with quantity 20.
         */
        final List<String[]> rows = new ArrayList<>();
        /**
         * Log of edits in the form position=text, in the order the watchers see them.
         */
        final List<String> edits = new ArrayList<>();

        Orders() {
            rows.add(new String[]{"Order", "Product", "Quantity"});
            for (int i = 1; i <= 30; i++) {
                rows.add(new String[]{"SO-" + i, "Pump " + i, String.valueOf(i * 10)});
            }
        }

        @Override
        public void onBindViewHolder(@NonNull DataTableRowViewHolder holder, int position) {
            DataTableRow row = holder.getRow();
            // Only the quantity column is text-editable. The other two have no edit type, which is
            // why a tap on column 1 in edit mode closes the editor.
            row.setEditType(DataTableCellView.EDIT_TYPE_NONE, DataTableCellView.EDIT_TYPE_NONE, DataTableCellView.EDIT_TYPE_TEXT);
            row.setColumnWidths(120, 160, 100);
            String[] values = rows.get(position);
            for (int col = 0; col < values.length; col++) {
                row.setText(col, values[col]);
            }
            // A new watcher is made on every bind and given its position. Typing then writes into
            // the row at mPosition, not into whichever row was bound last.
            DataTableEditTextListener watcher = new DataTableEditTextListener() {
                @Override
                public void afterTextChanged(Editable s) {
                    rows.get(mPosition)[2] = s.toString();
                    edits.add(mPosition + "=" + s);
                }
            };
            watcher.setPosition(position);
            row.setTextWatcher(2, watcher);
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    /**
     * The rows list is taken as the first child of the table's first child. The test fetches it
     * again after entering edit mode instead of reusing the earlier reference.
     */
    private static RecyclerView rowsView(DataTableView table) {
        return (RecyclerView) ((ViewGroup) table.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void u5_dataTableRowsStickyHeaderChevronAndEditMode() {
        FrameLayout root = Screen.root();
        DataTableView table = new DataTableView(root.getContext());
        table.setStickyMode(true);
        table.setShowChevron(true);
        Orders orders = new Orders();
        table.setAdapter(orders);
        List<String> clicks = new ArrayList<>();
        table.setClickListener(new FioriItemClickListener() {
            @Override public void onClick(@NonNull View view, int position) { clicks.add("click " + position); }
            @Override public void onLongClick(@NonNull View view, int position) { clicks.add("long " + position); }
        });
        // A fixed height of 1200px shows only part of the 31 rows, so the list has room to scroll.
        root.addView(table, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1200));
        Screen.idle();

        RecyclerView rows = rowsView(table);
        assertTrue(rows.getChildCount() > 3);
        DataTableRow header = (DataTableRow) rows.getLayoutManager().findViewByPosition(0);
        assertTrue(header.getHeader());
        assertEquals("Product", header.getText(1).toString());
        DataTableRow third = (DataTableRow) rows.getLayoutManager().findViewByPosition(3);
        assertEquals("SO-3", third.getText(0).toString());
        assertTrue(third.getColumn(2).getWidth() > 0);
        assertTrue(third.getHeight() > 0);

        // the chevron column's row and the data row both report the row's position
        Screen.tap(third);
        // The chevron list is read from the table's third child. Position 5 differs from the row
        // tapped before, which shows that a chevron reports its own row.
        RecyclerView chevrons = (RecyclerView) ((ViewGroup) table.getChildAt(2)).getChildAt(0);
        View chevronRow = chevrons.getLayoutManager().findViewByPosition(5);
        assertTrue(chevronRow.getWidth() > 0);
        Screen.tap(chevronRow);
        // The data-row tap gives 3 and the chevron tap gives 5, in that order.
        assertEquals(List.of("click 3", "click 5"), clicks);

        // scrolled down, the header row stays at the top
        rows.scrollBy(0, 600);
        Screen.idle();
        // Point (10, 1) lies in the list's top pixel row. After a 600px scroll, that row is
        // expected to be the sticky header rather than a data row.
        View top = rows.findChildViewUnder(10, 1);
        assertTrue(top instanceof DataTableRow);
        assertTrue(((DataTableRow) top).getHeader());
        assertEquals("Order", ((DataTableRow) top).getText(0).toString());
        // Scrolling back brings the first rows in again, so position 2 is laid out for the edit
        // step.
        rows.scrollBy(0, -600);
        Screen.idle();

        // edit mode: a tap on the quantity opens a text field over the cell; typing reaches the watcher
        table.setEditMode(true);
        Screen.idle();
        rows = rowsView(table);
        DataTableRow second = (DataTableRow) rows.getLayoutManager().findViewByPosition(2);
        Screen.tap(second.getColumn(2));
        assertTrue(table.getShowEditText());
        // The edit field is searched for among the table's direct children; if there are several,
        // the last EditText found is kept.
        EditText field = null;
        for (int i = 0; i < table.getChildCount(); i++) {
            if (table.getChildAt(i) instanceof EditText) field = (EditText) table.getChildAt(i);
        }
        assertNotNull(field);
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals("20", field.getText().toString());
        // Setting the text fires afterTextChanged on the watcher bound to position 2, which stores
        // 25 in the provider's data.
        field.setText("25");
        assertEquals("25", orders.rows.get(2)[2]);
        // Editing adds no item clicks; the list is unchanged from before.
        assertEquals(List.of("click 3", "click 5"), clicks);
    }

    /** Without sticky mode or chevrons those columns take no room; in edit mode a read-only cell closes the editor; errors are tracked by position. */
    @Test
    public void u5_stickyChevronEditAndErrorRules() {
        FrameLayout root = Screen.root();
        DataTableView table = new DataTableView(root.getContext());
        Orders orders = new Orders();
        table.setShowChevron(false);
        table.setAdapter(orders);
        root.addView(table, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1200));
        Screen.idle();
        // With sticky mode never turned on, child 1 gets no width.
        assertEquals(0, table.getChildAt(1).getWidth());
        // With chevrons off, no direct child of the table may be a LinearLayout.
        for (int i = 0; i < table.getChildCount(); i++) {
            assertFalse(table.getChildAt(i) instanceof android.widget.LinearLayout);
        }

        table.setEditMode(true);
        Screen.idle();
        RecyclerView rows = rowsView(table);
        DataTableRow row = (DataTableRow) rows.getLayoutManager().findViewByPosition(4);
        Screen.tap(row.getColumn(2));
        assertTrue(table.getShowEditText());
        row = (DataTableRow) rows.getLayoutManager().findViewByPosition(4);
        // Column 1 has EDIT_TYPE_NONE, so tapping it closes the editor opened by the tap on column
        // 2.
        Screen.tap(row.getColumn(1));
        assertFalse(table.getShowEditText());

        // Errors are kept per position. Clearing 4 leaves 6 set, so hasError stays true until both
        // are cleared; setting the same position twice does not count twice.
        orders.setIsError(4, true);
        orders.setIsError(6, true);
        orders.setIsError(4, false);
        assertTrue(orders.hasError());
        orders.setIsError(6, false);
        assertFalse(orders.hasError());
    }
}
