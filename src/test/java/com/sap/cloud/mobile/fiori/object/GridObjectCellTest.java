/*
 * Robolectric tests for GridObjectCell and GridTableRow. On a tablet-sized configuration the
 * cell's contents go into a GridTableRow, whose columns are placed by fixed, ratio and dynamic
 * widths. On the default phone configuration the same contents fill an ObjectCell through a column
 * mapping, either derived from the column types or given explicitly. The tests also check the call
 * order the cell needs: column types before contents, a contents count that matches the types, and
 * a secondary action listener that may come earlier. Bad line counts and width lists are refused.
 */
package com.sap.cloud.mobile.fiori.object;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GridObjectCellTest {

    /**
     * Each test gets a fresh AppCompatActivity with an empty FrameLayout as content. The Config
     * qualifiers on a test decide whether the screen counts as a tablet.
     */
    private static FrameLayout screen() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        return root;
    }

    /** On a tablet the cell is a table row: columns of the given types, placed by their widths. */
    @Test
    @Config(qualifiers = "sw800dp-w1000dp-h800dp-mdpi")
    public void u3_gridObjectCellAsTableRowOnTablet() {
        FrameLayout root = screen();
        GridObjectCell cell = new GridObjectCell(root.getContext());
        assertFalse(cell.isCompact());
        cell.setColumnTypes(ImageView.class, TextView.class, TextView.class, TextView.class);
        // The width list gives, in column order: a 100f fixed width, -1f for the one dynamic
        // column, and two 0.25f ratio columns.
        cell.setColumnWidths(100f, -1f, 0.25f, 0.25f);
        // Contents go in column order: the drawable to the ImageView column and the strings to the
        // TextView columns.
        cell.setContents(new ColorDrawable(0xff00ff00), "Pump 12", "In stock", "High");
        root.addView(cell, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Running the main looper lets the row measure and lay out before positions are read.
        shadowOf(Looper.getMainLooper()).idle();

        GridTableRow row = cell.getGridTableRow();
        assertEquals(4, row.getColumnWidths().length);
        assertTrue(row.getColumn(0) instanceof ImageView);
        assertEquals("Pump 12", ((TextView) row.getColumn(1)).getText().toString());
        assertEquals("High", ((TextView) row.getColumn(3)).getText().toString());
        // 1000px wide, 100px fixed: the two quarter columns take 225px each of the remaining 900px
        int padding = (row.getColumn(3).getLeft() - row.getColumn(2).getRight());
        assertTrue(padding > 0);
        // Worked: (1000 − 100) × 0.25 = 225, so column 3's slot starts at 775 and column 2's at
        // 550. The dynamic column starts right after the 100px fixed one.
        assertEquals(1000 - 225, row.getColumn(3).getLeft() - padding / 2);
        assertEquals(1000 - 450, row.getColumn(2).getLeft() - padding / 2);
        assertEquals(100, row.getColumn(1).getLeft() - padding / 2);
        assertTrue(row.getColumn(1).getWidth() > 0);
        assertTrue(row.getHeight() > 0);
    }

    /** On a phone the same contents fill an ObjectCell through the column mapping. */
    @Test
    public void u3_gridObjectCellAsObjectCellOnPhone() {
        FrameLayout root = screen();
        GridObjectCell cell = new GridObjectCell(root.getContext());
        // Without tablet qualifiers the screen is expected to be compact, so the contents go to an
        // ObjectCell instead of a table row.
        assertTrue(cell.isCompact());
        List<String> clicks = new ArrayList<>();
        cell.setColumnTypes(ImageView.class, TextView.class, TextView.class, TextView.class, ImageView.class);
        // The last ImageView column becomes the secondary action, and the click below shows that
        // this listener reached it.
        cell.setSecondaryActionOnClickListener(v -> clicks.add("action"));
        cell.setContents(new ColorDrawable(0xff00ff00), "Pump 12", "In stock", "Due today", new ColorDrawable(0xff0000ff));
        root.addView(cell, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();

        // The derived mapping for image, three texts, image is: detail image, headline,
        // subheadline, footnote, secondary action.
        ObjectCell objectCell = cell.getObjectCell();
        assertEquals("Pump 12", objectCell.getHeadline().toString());
        assertEquals("In stock", objectCell.getSubheadline().toString());
        assertEquals("Due today", objectCell.getFootnote().toString());
        assertNotNull(objectCell.getDetailImage());
        objectCell.getSecondaryActionView().performClick();
        assertEquals(1, clicks.size());
        assertTrue(objectCell.getHeight() > 0);

        // an explicit mapping moves the texts
        cell.setColumnMapping(GridObjectCell.ObjectCellField.DETAIL_IMAGE, GridObjectCell.ObjectCellField.STATUS,
                GridObjectCell.ObjectCellField.HEADLINE, GridObjectCell.ObjectCellField.NONE, GridObjectCell.ObjectCellField.SECONDARY_ACTION);
        // The mapping has one entry per column: column 1 to STATUS, column 2 to HEADLINE and
        // column 3 to NONE. The footnote is emptied without setContents being called again.
        assertEquals("In stock", objectCell.getHeadline().toString());
        assertEquals("Pump 12", ((TextView) objectCell.getStatusView(0)).getText().toString());
        assertTrue(objectCell.getFootnote() == null || objectCell.getFootnote().length() == 0);
    }

    /** The automatic mapping of column types to the phone's ObjectCell, and the calls it refuses. */
    @Test
    public void u3_columnMappingRulesAndErrors() {
        FrameLayout root = screen();
        GridObjectCell cell = new GridObjectCell(root.getContext());
        // Contents given before any column types throw IllegalStateException. View itself is
        // refused as a column type with IllegalArgumentException.
        assertThrows(IllegalStateException.class, () -> cell.setContents("a"));
        assertThrows(IllegalArgumentException.class, () -> cell.setColumnTypes(TextView.class, View.class));

        // texts before three icons are icons; then headline, subheadline, footnote, statuses
        cell.setColumnTypes(TextView.class, TextView.class, TextView.class, TextView.class, TextView.class,
                TextView.class, TextView.class, TextView.class);
        // With eight texts, the first three go to icons, then Pump to headline, In stock to
        // subheadline and Due to footnote, with High and Low as the two statuses.
        cell.setContents("1", "2", "3", "Pump", "In stock", "Due", "High", "Low");
        ObjectCell objectCell = cell.getObjectCell();
        assertEquals("1", ((TextView) objectCell.getIconView(0)).getText().toString());
        assertEquals("Pump", objectCell.getHeadline().toString());
        assertEquals("Due", objectCell.getFootnote().toString());
        assertEquals("High", ((TextView) objectCell.getStatusView(0)).getText().toString());
        assertEquals("Low", ((TextView) objectCell.getStatusView(1)).getText().toString());
        // Two values against eight column types are refused, because the count must match.
        assertThrows(IllegalArgumentException.class, () -> cell.setContents("too", "few"));

        // an image followed by texts is the detail image; new column types drop the old contents' mapping
        cell.setColumnTypes(ImageView.class, TextView.class, TextView.class);
        // Image, text, text maps to detail image, headline and subheadline. The earlier icons and
        // statuses no longer take part.
        cell.setContents(new ColorDrawable(0xff00ff00), "Valve", "In repair");
        assertNotNull(objectCell.getDetailImage());
        assertEquals("Valve", objectCell.getHeadline().toString());
        assertEquals("In repair", objectCell.getSubheadline().toString());
        // a string resource id is read as its text
        cell.setContents(null, R.string.timeline_add_event, null);
        assertEquals("Add Event", objectCell.getHeadline().toString());
        assertTrue(objectCell.getSubheadline() == null || objectCell.getSubheadline().length() == 0);
    }

    /** Column widths: dp, ratios of the width, one dynamic column; bad values are refused. */
    @Test
    @Config(qualifiers = "sw800dp-w1000dp-h800dp-mdpi")
    public void u3_gridTableRowWidthRules() {
        FrameLayout root = screen();
        // A bare GridTableRow, used without a GridObjectCell, is given its views and widths
        // directly.
        GridTableRow row = new GridTableRow(root.getContext());
        TextView a = new TextView(root.getContext());
        TextView b = new TextView(root.getContext());
        TextView c = new TextView(root.getContext());
        // On the 1000px width the slot edges are expected at 0, 200, 700 and 1000. The 0.2f column
        // gets 200px, the fixed column its 300px, and the dynamic column the 500px left between
        // them.
        row.setColumnWidths(0.2f, -1f, 300f);
        row.setColumns(a, b, c);
        root.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Screen.idle();
        int pad = (b.getLeft() - a.getRight()) / 2;
        assertEquals(0, a.getLeft() - pad);
        assertEquals(200, a.getRight() + pad);
        assertEquals(700, b.getRight() + pad);
        assertEquals(1000, c.getRight() + pad);
        // With one line, the minimum height is the one-line row height dimension.
        assertEquals(root.getResources().getDimensionPixelSize(R.dimen.grid_table_row_height_1line), row.getMinHeight());

        // two lines make the row taller
        row.setLines(2);
        Screen.idle();
        assertEquals(root.getResources().getDimensionPixelSize(R.dimen.grid_table_row_height_2lines), row.getMinHeight());
        // Only one or two lines are allowed. An empty width list and a list with two dynamic -1f
        // columns are refused as well.
        assertThrows(IllegalArgumentException.class, () -> row.setLines(3));
        assertThrows(IllegalArgumentException.class, () -> row.setColumnWidths());
        assertThrows(IllegalArgumentException.class, () -> row.setColumnWidths(-1f, 100f, -1f));
    }

    /** The secondary action listener may be set before the column types; it is used once they are set. */
    @Test
    public void u3_secondaryActionListenerBeforeColumnTypes() {
        FrameLayout root = screen();
        GridObjectCell cell = new GridObjectCell(root.getContext());
        List<String> clicks = new ArrayList<>();
        // The cell is never added to the screen, so the click works without any layout pass.
        cell.setSecondaryActionOnClickListener(v -> clicks.add("action"));
        cell.setColumnTypes(ImageView.class, TextView.class, TextView.class, TextView.class, ImageView.class);
        cell.setContents(new ColorDrawable(0xff00ff00), "Pump 12", "In stock", "Due today", new ColorDrawable(0xff0000ff));
        cell.getObjectCell().getSecondaryActionView().performClick();
        assertEquals(1, clicks.size());
    }

    /** A null entry among the columns leaves its column empty; the others keep their indexes. */
    @Test
    @Config(qualifiers = "sw800dp-w1000dp-h800dp-mdpi")
    public void u3_gridTableRowNullColumnLeavesItsSlotEmpty() {
        FrameLayout root = screen();
        GridTableRow row = new GridTableRow(root.getContext());
        TextView b = new TextView(root.getContext());
        TextView c = new TextView(root.getContext());
        row.setColumnWidths(0.2f, -1f, 300f);
        // No layout is run, so the slots are checked directly after setColumns.
        row.setColumns(null, b, c);
        assertNull(row.getColumn(0));
        assertSame(b, row.getColumn(1));
        assertSame(c, row.getColumn(2));
    }
}
