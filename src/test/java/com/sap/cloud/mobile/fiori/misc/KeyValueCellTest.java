/*
 * Checks how a KeyValueCell lays out a key above a value and moves between the collapsed, expanded
 * and default states. A value longer than its line count makes the cell collapsible, with a toggle
 * button, and taps on the cell or the toggle flip the state. A short value or a non-expandable
 * cell stays in the default state with no toggle. Native graphics mode gives real text layout, so
 * line counts and heights come from measuring the actual text.
 */
package com.sap.cloud.mobile.fiori.misc;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyValueCellTest {

    private static final String LONG_NOTE = "The pump was inspected on site. The seals are worn and must be replaced "
            + "before the next season. A spare part was ordered from the central warehouse and should arrive "
            + "within two weeks. Until then the pump runs at reduced pressure. The customer was informed and "
            + "agreed to the plan. Please check the vibration levels again after the repair is done.";

    /**
     * Returns the first direct child that is an ImageButton, or null when the cell has none.
     */
    private static ImageButton toggle(KeyValueCell cell) {
        for (int i = 0; i < cell.getChildCount(); i++) {
            if (cell.getChildAt(i) instanceof ImageButton) return (ImageButton) cell.getChildAt(i);
        }
        return null;
    }

    @Test
    public void u13_keyValueCellFromXmlExpandsAndCollapses() {
        FrameLayout root = Screen.root();
        // Built as if inflated from XML, with the value limited to two lines.
        KeyValueCell cell = new KeyValueCell(root.getContext(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.keyText, "Notes")
                .addAttribute(R.attr.valueText, LONG_NOTE)
                .addAttribute(R.attr.valueLines, "2")
                .build());
        Screen.show(root, cell);

        assertEquals("Notes", cell.getKeyView().getText().toString());
        assertEquals(LONG_NOTE, cell.getValueView().getText().toString());
        // too long for two lines: collapsed, with a toggle
        assertEquals("COLLAPSED", String.valueOf((Object) cell.getState()));
        assertEquals(2, cell.getValueView().getMaxLines());
        ImageButton toggle = toggle(cell);
        assertTrue(toggle.isShown());
        int collapsedHeight = cell.getHeight();

        Screen.tap(cell);
        assertEquals("EXPANDED", String.valueOf((Object) cell.getState()));
        // Expanded means there is no line limit.
        assertEquals(Integer.MAX_VALUE, cell.getValueView().getMaxLines());
        assertTrue(cell.getHeight() > collapsedHeight);
        assertTrue(toggle.isShown());

        Screen.tap(toggle);
        assertEquals("COLLAPSED", String.valueOf((Object) cell.getState()));
        // Collapsing restores exactly the collapsed height.
        assertEquals(collapsedHeight, cell.getHeight());

        // a short value: nothing to expand
        cell.setValue("Pump 12");
        Screen.idle();
        assertEquals("DEFAULT", String.valueOf((Object) cell.getState()));
        assertEquals(View.GONE, toggle.getVisibility());
        // With nothing to toggle, the cell no longer takes clicks.
        assertFalse(cell.isClickable());

        // a value listener takes the cell's clicks
        List<String> clicks = new ArrayList<>();
        cell.setValueOnClickListener(v -> clicks.add(cell.getValueView().getText().toString()));
        Screen.idle();
        // Setting a value listener makes the cell clickable again, and a tap on the cell reaches
        // that listener with the current value.
        assertTrue(cell.isClickable());
        Screen.tap(cell);
        assertEquals(List.of("Pump 12"), clicks);
    }

    /** Not expandable: a long value stays cut at its lines and offers no toggle; without a key the value keeps its place. */
    @Test
    public void u13_notExpandableAndWithoutKey() {
        FrameLayout root = Screen.root();
        KeyValueCell cell = new KeyValueCell(root.getContext());
        cell.setExpandable(false);
        cell.setLines(2);
        cell.setValue(LONG_NOTE);
        Screen.show(root, cell);
        // With expansion turned off, no toggle button is added to the cell.
        assertNull(toggle(cell));
        assertEquals("DEFAULT", String.valueOf((Object) cell.getState()));
        assertEquals(2, cell.getValueView().getMaxLines());
        // The long note truly fills both lines rather than fitting in fewer.
        assertEquals(2, cell.getValueView().getLineCount());
        assertFalse(cell.isClickable());
        // The key view exists only once a key is set.
        assertNull(cell.getKeyView());
        // the key's line is kept free even without a key
        assertTrue(cell.getValueView().getTop() >= root.getResources().getDimensionPixelSize(R.dimen.key_value_cell_key_line_height));
        cell.setKey("Notes");
        Screen.idle();
        assertTrue(cell.getKeyView().isShown());
        // Once the key exists, it sits above the value.
        assertTrue(cell.getValueView().getTop() >= cell.getKeyView().getBottom());
    }
}
