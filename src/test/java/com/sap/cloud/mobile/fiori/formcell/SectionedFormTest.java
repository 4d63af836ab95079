/*
 * Robolectric tests for the sectioned form adapter and the filter dialog. FormAdapter plays a
 * caller's form: it maps each section and offset to a view type, registers a creator for its own
 * rating type, and binds text into each cell. The adapter flattens the sections into one list of
 * headers, items, separators and optional footers. The tests check the flat positions, view types
 * and created cells. They then drive StatusFilter through the footer apply button, the reset menu
 * item, and the confirmation shown when it is closed with unsaved changes.
 */
package com.sap.cloud.mobile.fiori.formcell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.footer.PersistentFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionedFormTest {

    /**
     * Caller-chosen view type for the rating cell. The adapter can build it only because the
     * constructor registers a creator under this number.
     */
    static final int RATING = 100;

    /** A caller's form: section 0 a switch and a custom rating cell, section 1 a note; headers and separators on. */
    static class FormAdapter extends SectionedRecyclerViewAdapter {
        /**
         * Headers and separators are on from construction, so getItemCount counts them before any
         * layout; footers stay off unless a test enables them.
         */
        FormAdapter() {
            setHeaderEnabled(true);
            setSeparatorEnabled(true);
            // Without this registration, onCreateViewHolder refuses the RATING type with
            // UnsupportedOperationException, as the unregistered type 4242 shows in the position
            // test.
            registerCellCreator(RATING, new FormCellCreator() {
                @Override public View onCreateCell(ViewGroup parent) { return new TextView(parent.getContext()); }
            });
        }
        @Override public int getNumberOfSections() { return 2; }
        @Override public int getItemCountForSection(int section) { return section == 0 ? 2 : 1; }
        /**
         * Section 0, offset 0 is the switch and offset 1 the rating cell; every item in section 1
         * is a note.
         */
        @Override public int getItemViewType(int section, int offset) {
            if (section == 0) return offset == 0 ? FormCell.WidgetType.SWITCH.ordinal() : RATING;
            return FormCell.WidgetType.NOTE.ordinal();
        }
        /**
         * Picks what to set by the created view's class. Anything that is neither a switch nor a
         * note is taken to be the rating TextView.
         */
        @Override public void onBindCellHolder(FormCellHolder holder, int section, int offset) {
            if (holder.itemView instanceof SwitchFormCell) ((SwitchFormCell) holder.itemView).setText("Urgent");
            else if (holder.itemView instanceof NoteFormCell) ((NoteFormCell) holder.itemView).setKey("Notes");
            else ((TextView) holder.itemView).setText("★★★");
        }
        @Override protected void onBindHeader(FormCellHolder holder, int section) {
            ((SectionHeaderFooter) holder.itemView).setValue("Section " + section);
        }
    }

    /**
     * Same fixed-width layout pass as elsewhere, but 4000 high, so all six rows are attached at
     * once.
     */
    private static void layout(AppCompatActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void u31_sectionedAdapter_buildsCellsFromRegisteredCreators() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        FormAdapter adapter = new FormAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        layout(activity);

        // header, switch, rating, separator, header, note
        assertEquals(6, adapter.getItemCount());
        // All six rows are attached, which depends on the 4000 high layout.
        assertEquals(6, list.getChildCount());
        assertTrue(list.getChildAt(0) instanceof SectionedRecyclerViewAdapter.SectionHeaderFooter);
        assertEquals("Section 0", ((SectionedRecyclerViewAdapter.SectionHeaderFooter) list.getChildAt(0)).getValue().toString());
        assertEquals("Urgent", ((SwitchFormCell) list.getChildAt(1)).getText().toString());
        assertEquals("★★★", ((TextView) list.getChildAt(2)).getText().toString());
        // The separator comes after section 0's last item and before section 1's header.
        assertTrue(list.getChildAt(3) instanceof SeparatorFormCell);
        assertEquals("Section 1", ((SectionedRecyclerViewAdapter.SectionHeaderFooter) list.getChildAt(4)).getValue().toString());
        assertTrue(list.getChildAt(5) instanceof NoteFormCell);
    }

    @Test
    public void u31_positionRules_footersAndUnknownType() {
        // No RecyclerView is involved; the adapter is queried directly, so positions come from its
        // own counting.
        FormAdapter adapter = new FormAdapter();
        adapter.setFooterEnabled(true);
        // header, 2 items, footer, separator, header, 1 item, footer
        assertEquals(8, adapter.getItemCount());
        int headerFooter = FormCell.WidgetType.SECTION_HEADER_FOOTER.ordinal();
        // Position 3 is section 0's footer, which shares the header view type.
        assertEquals(headerFooter, adapter.getItemViewType(3));
        assertEquals(adapter.getSeparatorViewType(), adapter.getItemViewType(4));
        // Position 6 is section 1's only item, right after its header at 5.
        assertEquals(FormCell.WidgetType.NOTE.ordinal(), adapter.getItemViewType(6));
        assertEquals(headerFooter, adapter.getItemViewType(7));
        adapter.setSeparatorEnabled(false);
        adapter.setHeaderEnabled(false);
        // Footers are still on: section 0 gives 2+1 and section 1 gives 1+1, so 5. With no header
        // first, position 1 is now the rating cell.
        assertEquals(5, adapter.getItemCount());
        assertEquals(RATING, adapter.getItemViewType(1));
        try {
            // No creator is registered for 4242, so creating a holder for it must throw.
            adapter.onCreateViewHolder(new android.widget.FrameLayout(org.robolectric.RuntimeEnvironment.getApplication()), 4242);
            fail("an unregistered view type is refused");
        } catch (UnsupportedOperationException expected) {
        }
    }

    /** A caller's filter dialog: one filter cell whose choice is applied on the footer button. */
    public static class StatusFilter extends FilterDialogFragment {
        /**
         * Holds what the apply listener last copied from pending; filterHasChanged compares
         * against it.
         */
        final List<Integer> applied = new ArrayList<>();
        /**
         * The choice not yet applied. The cell's change listener replaces it with each new value,
         * and the tests also assign it directly to create an unsaved change.
         */
        List<Integer> pending = new ArrayList<>();
        boolean reset;
        @Override protected int getCountOfItemsInSection(int section) { return 1; }
        @Override protected int getNumberOfSections() { return 1; }
        /**
         * Every row is a filter cell, so the dialog's list holds exactly one FilterFormCell.
         */
        @Override protected FormCell.WidgetType getCellTypeInSectionAtRow(int section, int row) { return FormCell.WidgetType.FILTER; }
        @Override protected void fillCellAtPosition(int section, int row, FormCell cell) {
            FilterFormCell filter = (FilterFormCell) cell;
            filter.setKey("Status");
            filter.setValueOptions(new String[]{"Open", "Closed"});
            // Seeds the cell from pending, so a rebound row shows the choice that has not been
            // applied yet.
            filter.setValue(pending);
            filter.setCellValueChangeListener(new FormCell.CellValueChangeListener<List<Integer>>() {
                @Override protected void cellChangeHandler(List<Integer> value) { pending = value; }
            });
        }
        /**
         * Any difference between pending and applied counts as a change; the dismiss test relies
         * on this to get the confirmation dialog.
         */
        @Override protected boolean filterHasChanged() { return !pending.equals(applied); }
        /**
         * Records that reset ran and clears pending, which makes filterHasChanged false while
         * applied is empty.
         */
        @Override protected void resetChangeHandler() { reset = true; pending = new ArrayList<>(); }
    }

    /**
     * Depth-first search for the first FilterFormCell in the tree, or null if there is none.
     */
    private static FilterFormCell findFilter(View view) {
        if (view instanceof FilterFormCell) return (FilterFormCell) view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            FilterFormCell f = findFilter(((ViewGroup) view).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void u31_filterDialog_choiceAppliedFromFooter() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StatusFilter dialog = new StatusFilter();
        List<String> events = new ArrayList<>();
        // Logs the call and copies pending into applied, so filterHasChanged turns false after an
        // apply.
        dialog.setApplyListener(() -> { events.add("apply"); dialog.applied.clear(); dialog.applied.addAll(dialog.pending); });
        dialog.show(activity.getSupportFragmentManager(), "filter");
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getView();
        // The dialog's view is laid out by hand so its list attaches the filter row that
        // findFilter looks for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        FilterFormCell cell = findFilter(root);
        assertNotNull("the dialog's list holds the filter cell", cell);
        // Tapping the second chip selects index 1, and the cell's listener copies that choice into
        // pending.
        FormCellsTest.chips(cell).get(1).performClick();
        assertEquals(Arrays.asList(1), dialog.pending);
        // Puts the count into the footer's primary text; the test only checks that 3 appears in
        // it.
        dialog.setFooterButtonText(3);
        PersistentFooter footer = root.findViewById(R.id.filter_footer);
        assertTrue(footer.getPrimaryText().toString().contains("3"));
        footer.getPrimaryButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("apply"), events);
        assertEquals(Arrays.asList(1), dialog.applied);
        // Pressing the apply button also removes the dialog.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void u31_filterDialog_unsavedChangesAreConfirmed_resetFromMenu() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StatusFilter dialog = new StatusFilter();
        List<String> events = new ArrayList<>();
        dialog.setDismissListener(() -> events.add("discarded"));
        dialog.show(activity.getSupportFragmentManager(), "filter");
        shadowOf(Looper.getMainLooper()).idle();
        // A pending choice with nothing applied, so filterHasChanged is true.
        dialog.pending = Arrays.asList(0);

        // The reset menu item runs resetChangeHandler, which clears pending.
        dialog.onMenuItemClick(new RoboMenuItem(R.id.resetFilterButton));
        assertTrue(dialog.reset);
        // Set again after the reset so the dismiss below still finds an unsaved change.
        dialog.pending = Arrays.asList(0);

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // While filterHasChanged is true, dismiss leaves the dialog in place and shows a
        // confirmation instead.
        assertTrue("closing with changes asks first", dialog.isAdded());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof AlertDialog);
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button discards: the dismiss listener fires once and the dialog is removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("discarded"), events);
        assertFalse(dialog.isAdded());
    }
}
