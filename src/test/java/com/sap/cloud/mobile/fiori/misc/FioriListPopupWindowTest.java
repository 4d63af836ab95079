/*
 * Checks the Fiori list popup opened from an overflow button. Rows show a label and trailing text,
 * the selected item is highlighted, a null entry becomes a disabled divider, and a disabled item
 * gets a disabled row. Clicking an enabled row passes its item to the callback and closes the
 * popup; clicking a disabled row does nothing and leaves the popup open.
 */
package com.sap.cloud.mobile.fiori.misc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.fiori.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FioriListPopupWindowTest {

    @Test
    public void u19_overflowButtonOpensMenu_itemChosen() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        OverflowButton overflow = new OverflowButton(activity);
        root.addView(overflow);
        activity.setContentView(root);
        // An OverflowButton comes with an id and an icon without any setup.
        assertNotEquals(View.NO_ID, overflow.getId());
        assertNotNull(overflow.getIcon());

        // The second argument is the enabled flag, as the Delete row built with false shows, and
        // the last argument is the trailing text.
        FioriMenuItem edit = new FioriMenuItem("Edit", true, null, null, "Ctrl+E");
        FioriMenuItem share = new FioriMenuItem("Share", true, null, null, null);
        FioriMenuItem delete = new FioriMenuItem("Delete", false, null, null, null);
        List<FioriMenuItem> chosen = new ArrayList<>();
        // A one-element array, so that the click lambda can hand the popup back to the test.
        FioriListPopupWindow[] popup = new FioriListPopupWindow[1];
        overflow.setOnClickListener(v -> {
            // The callback is a Kotlin function returning Unit, so the Java lambda must return
            // Unit.INSTANCE. Share is passed as the selected item.
            popup[0] = new FioriListPopupWindow(activity, v, item -> { chosen.add(item); return kotlin.Unit.INSTANCE; },
                    Arrays.asList(edit, share, null, delete), share, new ListPopupWindowConfig());
            popup[0].show();
        });
        overflow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup[0].isShowing());

        ListView list = popup[0].getListView();
        ListAdapter adapter = list.getAdapter();
        // Rows are built straight from the adapter, so no layout pass is needed.
        View editRow = adapter.getView(0, null, list);
        assertEquals("Edit", ((TextView) editRow.findViewById(R.id.label_text)).getText().toString());
        assertEquals("Ctrl+E", ((TextView) editRow.findViewById(R.id.trailing_text)).getText().toString());
        assertNull("unselected row has no highlight", editRow.getBackground());
        assertNotNull("selected item is highlighted", adapter.getView(1, null, list).getBackground());
        // The null at index 2 becomes a divider row that cannot be clicked.
        View divider = adapter.getView(2, null, list);
        assertNotNull(divider.findViewById(R.id.menu_divider));
        assertFalse(divider.isEnabled());
        assertFalse(adapter.getView(3, null, list).isEnabled());

        // Position 1 is Share. The click goes through the list's own item-click handling, as a tap
        // would.
        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(share), chosen);
        assertFalse(popup[0].isShowing());
    }

    @Test
    public void u19_disabledItemTapped_nothingRuns() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        OverflowButton overflow = new OverflowButton(activity);
        root.addView(overflow);
        activity.setContentView(root);
        FioriMenuItem share = new FioriMenuItem("Share", true, null, null, null);
        FioriMenuItem delete = new FioriMenuItem("Delete", false, null, null, null);
        List<FioriMenuItem> chosen = new ArrayList<>();
        // This time there is no selected item, so null is passed, and the popup is shown directly
        // without the button.
        FioriListPopupWindow popup = new FioriListPopupWindow(activity, overflow, item -> { chosen.add(item); return kotlin.Unit.INSTANCE; },
                Arrays.asList(share, delete), null, new ListPopupWindowConfig());
        popup.show();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = popup.getListView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chosen.isEmpty());
        // A tap on a disabled item neither calls back nor dismisses the popup.
        assertTrue(popup.isShowing());
    }
}
