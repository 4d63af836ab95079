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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GridObjectCellTest {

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
        cell.setColumnWidths(100f, -1f, 0.25f, 0.25f);
        cell.setContents(new ColorDrawable(0xff00ff00), "Pump 12", "In stock", "High");
        root.addView(cell, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();

        GridTableRow row = cell.getGridTableRow();
        assertEquals(4, row.getColumnWidths().length);
        assertTrue(row.getColumn(0) instanceof ImageView);
        assertEquals("Pump 12", ((TextView) row.getColumn(1)).getText().toString());
        assertEquals("High", ((TextView) row.getColumn(3)).getText().toString());
        // 1000px wide, 100px fixed: the two quarter columns take 225px each of the remaining 900px
        int padding = (row.getColumn(3).getLeft() - row.getColumn(2).getRight());
        assertTrue(padding > 0);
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
        assertTrue(cell.isCompact());
        List<String> clicks = new ArrayList<>();
        cell.setColumnTypes(ImageView.class, TextView.class, TextView.class, TextView.class, ImageView.class);
        cell.setSecondaryActionOnClickListener(v -> clicks.add("action"));
        cell.setContents(new ColorDrawable(0xff00ff00), "Pump 12", "In stock", "Due today", new ColorDrawable(0xff0000ff));
        root.addView(cell, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();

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
        assertEquals("In stock", objectCell.getHeadline().toString());
        assertEquals("Pump 12", ((TextView) objectCell.getStatusView(0)).getText().toString());
        assertTrue(objectCell.getFootnote() == null || objectCell.getFootnote().length() == 0);
    }
}
