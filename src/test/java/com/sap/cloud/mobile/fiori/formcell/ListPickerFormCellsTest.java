/*
 * Robolectric tests for the list picker cells, which choose items in a separate activity. Each
 * test clicks the cell and takes the started intent from the Robolectric shadow. It then builds
 * the picker activity from that intent, lays it out at a fixed size so the RecyclerView creates
 * rows, and clicks a row. The result reaches the cell once the picker finishes.
 * FruitFilterActivity and FruitPickerActivity supply the rows and item ids over the three FRUITS.
 */
package com.sap.cloud.mobile.fiori.formcell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListPickerFormCellsTest {
    /**
     * Both pickers use this list, and positions index it, so position 1 is "Banana".
     */
    static final List<String> FRUITS = Arrays.asList("Apple", "Banana", "Cherry");

    /** A caller's filter activity for ListPickerFormCell: the items travel in the intent. */
    public static class FruitFilterActivity extends ListFormCellFilterActivity<TextView, String> {
        /**
         * Filled from the intent extras in getItems rather than from FRUITS directly, so the rows
         * reach the picker through the intent.
         */
        private final List<String> items = new ArrayList<>();
        /**
         * Writes the list under "fruits", the key getItems reads back.
         */
        @Override protected void saveItems(Intent intent) { intent.putStringArrayListExtra("fruits", new ArrayList<>(FRUITS)); }
        @Override protected void getItems(Bundle extras) { items.addAll(extras.getStringArrayList("fruits")); }
        @Override protected TextView onCreateView(int viewType, Context context) { return new TextView(context); }
        @Override protected void onBindView(TextView view, int position) { view.setText(items.get(position)); }
        @Override protected int getItemViewType(int position) { return 0; }
        @Override protected int getItemCount() { return items.size(); }
    }

    /** A caller's picker activity for GenericListPickerFormCell, identifying each fruit by its name. */
    public static class FruitPickerActivity extends GenericListPickerFormCellActivity<TextView, String> {
        @Override protected void onBindView(TextView valueItem, String id) { valueItem.setText(id); }
        @Override protected int getItemViewType(int position) { return 0; }
        @Override protected TextView onCreateView(int viewType, Context context) { return new TextView(context); }
        /**
         * A row's id is its fruit name, so the cell's value is a list of names rather than
         * positions.
         */
        @Override protected String getId(int position) { return FRUITS.get(position); }
        @Override protected int getItemCount() { return FRUITS.size(); }
    }

    /** A picker that turns search on from the user data it restores. */
    public static class SearchingFruitPickerActivity extends FruitPickerActivity {
        /**
         * Turns search on while restoring data. The test checks that this setting is still in
         * effect after the picker's own setup.
         */
        @Override protected void restoreData(Bundle data) { setSearchEnabled(true); }
    }

    private static void layout(AppCompatActivity activity) {
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the decor view at a fixed 1080 × 1920 so the RecyclerView has room
        // to create and bind rows. Without layout it would have no child rows to click.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View rowShowing(RecyclerView list, String text) {
        // Looks only at rows already attached to the list. It returns the first row holding a view
        // with the given text, or null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArrayList<View> out = new ArrayList<>();
            row.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
            if (!out.isEmpty()) return row;
        }
        return null;
    }

    @Test
    public void u28_listPicker_choiceComesBackFromFilterActivity() {
        AppCompatActivity form = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ListPickerFormCell<TextView> cell = new ListPickerFormCell<>(form);
        form.setContentView(cell);
        cell.setKey("Fruit");
        // Starts from an empty list, with single selection.
        cell.setValue(new ArrayList<>());
        cell.setSingleSelectOn(true);
        cell.setListFormCellFilterActivity(new FruitFilterActivity());
        FormCellsTest.Recorder<List<Integer>> rec = new FormCellsTest.Recorder<>();
        cell.setCellValueChangeListener(rec);

        cell.performClick();
        // Robolectric records the intent instead of starting it. The picker is then built from
        // that same intent, so it sees what the cell put in it.
        Intent started = shadowOf(form).getNextStartedActivity();
        assertEquals(FruitFilterActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<FruitFilterActivity> picker = Robolectric.buildActivity(FruitFilterActivity.class, started).setup();
        layout(picker.get());
        RecyclerView list = picker.get().findViewById(R.id.filterList);
        assertEquals(3, list.getAdapter().getItemCount());
        // Clicking the "Banana" row selects position 1. Leaving with the home item finishes the
        // picker and delivers [1] to the cell and its listener.
        rowShowing(list, "Banana").performClick();
        // The user leaves the picker with the up button.
        picker.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(picker.get().isFinishing());
        assertEquals(Arrays.asList(1), cell.getValue());
        assertEquals(Arrays.asList(1), rec.values.get(0));
    }

    @Test
    public void listPicker_opensBeforeAnyValueIsSet() {
        AppCompatActivity form = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ListPickerFormCell<TextView> cell = new ListPickerFormCell<>(form);
        form.setContentView(cell);
        cell.setListFormCellFilterActivity(new FruitFilterActivity());

        cell.performClick();
        Intent started = shadowOf(form).getNextStartedActivity();
        assertEquals(FruitFilterActivity.class.getName(), started.getComponent().getClassName());
        // With no value ever set, the cell still sends an empty selection list under
        // SELECTED_POS_OR_IDS.
        assertEquals(new ArrayList<Integer>(), started.getIntegerArrayListExtra(ListPickerFormCell.SELECTED_POS_OR_IDS));
    }

    @Test
    public void u28_genericListPicker_singleSelectionDismissesAndIsSaved() {
        AppCompatActivity form = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GenericListPickerFormCell<TextView, String> cell = new GenericListPickerFormCell<>(form);
        form.setContentView(cell);
        cell.setKey("Fruit");
        cell.setSingleSelectOnly(true);
        // Single selection plus dismiss-on-selection: one row click both selects and finishes the
        // picker.
        cell.setDismissOnSingleSelection(true);
        cell.setPickerActivity(new FruitPickerActivity());
        FormCellsTest.Recorder<List<String>> rec = new FormCellsTest.Recorder<List<String>>() {
            // The listener supplies the display text by joining the selected names with commas.
            @Override public CharSequence updatedDisplayText(List<String> value) { return String.join(", ", value); }
        };
        cell.setCellValueChangeListener(rec);

        cell.performClick();
        Intent started = shadowOf(form).getNextStartedActivity();
        assertNotNull("the picker activity is started", started);
        ActivityController<FruitPickerActivity> picker = Robolectric.buildActivity(FruitPickerActivity.class, started).setup();
        layout(picker.get());
        RecyclerView list = picker.get().findViewById(R.id.filterList);
        assertNotNull(list);
        rowShowing(list, "Cherry").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(picker.get().isFinishing());
        assertEquals(Arrays.asList("Cherry"), cell.getValue());
        assertEquals(Arrays.asList("Cherry"), rec.values.get(rec.values.size() - 1));
        // The display value is the listener's text for the list ["Cherry"].
        assertEquals("Cherry", cell.getDisplayValue().toString());
    }

    @Test
    public void genericListPicker_settingFromRestoreDataIsKept() {
        AppCompatActivity form = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GenericListPickerFormCell<TextView, String> cell = new GenericListPickerFormCell<>(form);
        form.setContentView(cell);
        // SearchingFruitPickerActivity enables search in restoreData. The checks show that the
        // setting and a visible search item remain after setup and layout.
        cell.setPickerActivity(new SearchingFruitPickerActivity());

        cell.performClick();
        Intent started = shadowOf(form).getNextStartedActivity();
        ActivityController<SearchingFruitPickerActivity> picker = Robolectric.buildActivity(SearchingFruitPickerActivity.class, started).setup();
        layout(picker.get());
        assertTrue(picker.get().isSearchEnabled());
        assertTrue(picker.get().getSearchMenuItem().isVisible());
    }
}
