/*
 * Robolectric tests for the form cells. Each test adds a cell to a vertical LinearLayout that is
 * the content of a fresh AppCompatActivity and attaches a Recorder as its value listener. It then
 * acts as a user would, by typing, clicking chips, switches and checkboxes, moving a slider or
 * confirming dialogs, and checks the value, the reports and the read-only state. The chips and
 * collectBoxes helpers find the inner controls by walking the view tree. Recorder is also used by
 * the list picker tests in this package.
 */
package com.sap.cloud.mobile.fiori.formcell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.slider.Slider;
import com.sap.cloud.mobile.fiori.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FormCellsTest {

    /** Records the values a cell reports to its listener. */
    static class Recorder<T> extends FormCell.CellValueChangeListener<T> {
        /**
         * Every reported value in arrival order. Tests read the last entry for the latest report
         * and the size for how many reports happened.
         */
        final List<T> values = new ArrayList<>();
        @Override protected void cellChangeHandler(T newValue) { values.add(newValue); }
    }

    private AppCompatActivity activity;
    private LinearLayout form;

    /**
     * Runs before each test, so each gets its own activity and an empty form. Cells added through
     * add() are attached and can take focus and clicks.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(form);
    }

    /**
     * Adds the cell at full width and wrap-content height and returns it with its own type, so
     * building and attaching fit in one expression.
     */
    private <V extends View> V add(V cell) {
        form.addView(cell, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return cell;
    }

    /**
     * Visible chips in tree order, which for the cells here is option order, as "Medium" at index
     * 1 shows.
     */
    static List<Chip> chips(View view) {
        List<Chip> chips = new ArrayList<>();
        collect(view, chips);
        return chips;
    }

    private static void collect(View view, List<Chip> chips) {
        // A chip counts only when it and its direct parent are visible, so chips in a hidden group
        // are skipped. Higher ancestors are not checked.
        if (view instanceof Chip && view.getVisibility() == View.VISIBLE && ((View) view.getParent()).getVisibility() == View.VISIBLE) chips.add((Chip) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), chips);
        }
    }

    @Test
    public void u28_simpleProperty_typedValue_error_helper_readOnly() {
        SimplePropertyFormCell cell = add(new SimplePropertyFormCell(activity));
        Recorder<CharSequence> rec = new Recorder<>();
        cell.setKey("Name");
        cell.setCellValueChangeListener(rec);
        // The text is set on the focused value view, as typing would set it, and must reach both
        // getValue and the listener.
        cell.getValueView().requestFocus();
        cell.getValueView().setText("Ada");
        assertEquals("Ada", cell.getValue().toString());
        assertEquals("Ada", rec.values.get(rec.values.size() - 1).toString());
        assertEquals("Name", cell.getKey().toString());
        assertEquals("Name", cell.getKeyView().getText().toString());

        cell.setValue("Ada");
        assertEquals("the same value is not reported again", 1, rec.values.size());

        cell.setHelperEnabled(true);
        cell.setHelperText("Your full name");
        assertEquals("Your full name", cell.getHelperText().toString());
        cell.setErrorEnabled(true);
        cell.setError("Required");
        assertEquals("Required", cell.getError().toString());
        assertTrue(cell.isErrorEnabled());
        cell.setError(null);
        assertNull(cell.getError());

        cell.setEditable(false);
        assertFalse(cell.isEditable());
        // Read-only means at least one of focusable, enabled, text editor or key listener is off.
        // The check does not fix which one the cell turns off.
        assertFalse(cell.getValueView().isFocusable() && cell.getValueView().isEnabled() && cell.getValueView().onCheckIsTextEditor() && cell.getValueView().getKeyListener() != null);
    }

    @Test
    public void simpleProperty_counterColorsFromXml() {
        // Builds the cell from an attribute set, as XML inflation would, to check that the
        // constructor reads both counter colour attributes.
        SimplePropertyFormCell cell = add(new SimplePropertyFormCell(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.counterTextColor, "@android:color/holo_green_dark")
                .addAttribute(R.attr.counterOverflowTextColor, "@android:color/holo_purple")
                .build()));
        assertEquals(activity.getColor(android.R.color.holo_green_dark), cell.getCharacterCounterTextColor().getDefaultColor());
        assertEquals(activity.getColor(android.R.color.holo_purple), cell.getCharacterCounterOverflowTextColor().getDefaultColor());
    }

    @Test
    public void u28_note_multiLineValue() {
        NoteFormCell note = add(new NoteFormCell(activity));
        Recorder<CharSequence> rec = new Recorder<>();
        note.setCellValueChangeListener(rec);
        note.setHint("Notes");
        // A value with a newline stays one value and is reported once.
        note.getValueView().setText("line 1\nline 2");
        assertEquals("line 1\nline 2", note.getValue().toString());
        assertEquals(1, rec.values.size());
    }

    @Test
    public void u28_choice_userPicksOption_noDeselect() {
        ChoiceFormCell cell = add(new ChoiceFormCell(activity));
        Recorder<Integer> rec = new Recorder<>();
        cell.setKey("Priority");
        cell.setValueOptions(new String[]{"Low", "Medium", "High"});
        cell.setCellValueChangeListener(rec);
        List<Chip> chips = chips(cell);
        assertEquals(3, chips.size());
        assertEquals("Medium", chips.get(1).getText().toString());

        // Clicking chip 2 picks "High". Clicking it again keeps value 2 checked instead of
        // clearing it.
        chips.get(2).performClick();
        assertEquals(Integer.valueOf(2), cell.getValue());
        chips.get(2).performClick();
        assertEquals("without allowDeselect the choice stays", Integer.valueOf(2), cell.getValue());
        assertTrue(chips.get(2).isChecked());

        cell.setValue(0);
        assertTrue(chips.get(0).isChecked());
        // -1 means no choice. It unchecks chip 0 and, unlike the repeated click, is reported to
        // the listener.
        cell.setValue(-1);
        assertEquals(Integer.valueOf(-1), cell.getValue());
        assertFalse(chips.get(0).isChecked());
        assertEquals(Integer.valueOf(-1), rec.values.get(rec.values.size() - 1));
        assertTrue(rec.values.contains(2));

        cell.setEditable(false);
        // Read-only disables the chips themselves.
        assertFalse(chips(cell).get(1).isEnabled());
        cell.setErrorEnabled(true);
        cell.setError("Pick one");
        assertEquals("Pick one", cell.getErrorView().getText().toString());
    }

    @Test
    public void u28_switchAndButton() {
        SwitchFormCell sw = add(new SwitchFormCell(activity));
        Recorder<Boolean> rec = new Recorder<>();
        sw.setText("Notify me");
        sw.setCellValueChangeListener(rec);
        // performClick on the cell flips the switch from false to true. setValue(null) then reads
        // as false, and both changes are reported.
        sw.performClick();
        assertTrue(sw.getValue());
        sw.setValue(null);
        assertFalse(sw.getValue());
        assertEquals("[true, false]", rec.values.toString());
        sw.setEditable(false);
        assertFalse(sw.isEditable());

        ButtonFormCell button = add(new ButtonFormCell(activity));
        Recorder<Void> clicks = new Recorder<>();
        button.setText("Submit");
        button.setCellValueChangeListener(clicks);
        // A button cell reports each click with a Void value, so only the number of reports
        // matters.
        button.performClick();
        assertEquals(1, clicks.values.size());
        button.setEditable(false);
        assertFalse(button.isEnabled());
    }

    @Test
    public void u28_filterAndFilterChip_multiSelection() {
        FilterFormCell filter = add(new FilterFormCell(activity));
        Recorder<List<Integer>> rec = new Recorder<>();
        filter.setKey("Status");
        filter.setValueOptions(new String[]{"Open", "Closed", "Rejected"});
        filter.setCellValueChangeListener(rec);
        List<Chip> chips = chips(filter);
        assertEquals(3, chips.size());
        // Chips 0 and 2 turn on, then chip 0 turns off. Three clicks give three reports and the
        // value [2]. sorted() is used while two are selected because the test does not fix the
        // list order.
        chips.get(0).performClick();
        chips.get(2).performClick();
        assertEquals(Arrays.asList(0, 2), sorted(filter.getValue()));
        chips.get(0).performClick();
        assertEquals(Arrays.asList(2), filter.getValue());
        assertEquals(3, rec.values.size());
        // setValue replaces the selection: [1] checks chip 1 and clears chip 2, which was selected
        // before.
        filter.setValue(Arrays.asList(1));
        assertTrue(chips(filter).get(1).isChecked());
        assertFalse(chips(filter).get(2).isChecked());
        filter.setEditable(false);
        assertFalse(chips(filter).get(0).isEnabled());

        FilterChipFormCell chipCell = add(new FilterChipFormCell(activity));
        Recorder<Object> chipRec = new Recorder<>();
        chipCell.setKey("Tags");
        chipCell.setValueOptions(new String[]{"Red", "Green", "Blue"});
        chipCell.setCellValueChangeListener(chipRec);
        List<Chip> tagChips = chips(chipCell);
        assertEquals(3, tagChips.size());
        tagChips.get(1).performClick();
        // Picking chip 1 gives the index list [1], both as the value and as the last report.
        assertEquals(Arrays.asList(1), chipCell.getValue());
        assertEquals(Arrays.asList(1), chipRec.values.get(chipRec.values.size() - 1));
        chipCell.setErrorEnabled(true);
        chipCell.setError("Too many");
        assertEquals("Too many", chipCell.getErrorView().getText().toString());
        chipCell.setHelperEnabled(true);
        chipCell.setHelperText("Pick colours");
        assertEquals("Pick colours", chipCell.getHelperText().toString());
    }

    @Test
    public void choice_chipsBuiltWhileReadOnly_canBePickedOnceEditable() {
        ChoiceFormCell cell = add(new ChoiceFormCell(activity));
        // Options set while read-only must still give chips that can be picked once the cell is
        // editable again.
        cell.setEditable(false);
        cell.setValueOptions(new String[]{"Low", "High"});
        cell.setEditable(true);
        chips(cell).get(1).performClick();
        assertEquals(Integer.valueOf(1), cell.getValue());
    }

    @Test
    public void filterChip_shorterOptions_dropStaleSelection() {
        FilterChipFormCell cell = add(new FilterChipFormCell(activity));
        cell.setValueOptions(new String[]{"Red", "Green", "Blue"});
        chips(cell).get(2).performClick();
        // Index 2 was selected. With only two options it has no chip left, so the selection
        // becomes empty rather than stale.
        cell.setValueOptions(new String[]{"Red", "Green"});
        assertEquals(2, chips(cell).size());
        assertEquals(new ArrayList<Integer>(), cell.getValue());
    }

    private static List<Integer> sorted(List<Integer> values) {
        // Sorts a copy so the cell's own list is left unchanged.
        List<Integer> copy = new ArrayList<>(values);
        java.util.Collections.sort(copy);
        return copy;
    }

    @Test
    public void u28_slider_userMovesThumb() {
        SliderFormCell slider = add(new SliderFormCell(activity));
        Recorder<Integer> rec = new Recorder<>();
        slider.setKey("Volume");
        slider.setMaximumValue(100);
        slider.setMinimumValue(10);
        slider.setCellValueChangeListener(rec);
        // Moving the inner Slider to 40 is within 10 to 100 and is reported as 40. Moving it to 5
        // falls below the minimum, so the cell's value is 10.
        slider.getSeekbar().setValue(40f);
        assertEquals(Integer.valueOf(40), slider.getValue());
        assertEquals(Integer.valueOf(40), rec.values.get(rec.values.size() - 1));
        assertEquals("40", slider.getDisplayValue().toString());
        slider.getSeekbar().setValue(5f);
        assertEquals("a value under the minimum goes back to it", Integer.valueOf(10), slider.getValue());
        slider.setEditable(false);
        assertFalse(slider.getSeekbar().isEnabled());
    }

    @Test
    public void u28_dateTime_userPicksDateInDialog() {
        DateTimePickerFormCell cell = add(new DateTimePickerFormCell(activity));
        Recorder<Date> rec = new Recorder<>();
        cell.setKey("Due");
        // Date-only mode. The cell needs the activity's fragment manager to show its picker
        // dialog.
        cell.setDateTimePickerMode(DateTimePicker.DateTimePickerMode.DATE_PICKER);
        cell.setManager(activity.getSupportFragmentManager());
        cell.setCellValueChangeListener(rec);
        assertTrue(cell.performClick());
        // Idling the main looper runs the fragment transaction so the picker can be found by its
        // "date" tag.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDatePicker<?> picker = (MaterialDatePicker<?>) activity.getSupportFragmentManager().findFragmentByTag("date");
        assertNotNull("the date picker opens", picker);

        // The user picks 3 March 2025 and confirms.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field before the day is set, so the millis mark the start of that
        // day in UTC, the form MaterialDatePicker selections use.
        utc.clear();
        utc.set(2025, Calendar.MARCH, 3);
        ((MaterialDatePicker<Long>) picker).getSelection();
        // Calls select on the picker's internal date selector by reflection to make the selection
        // a calendar tap would make, then presses the dialog's confirm button.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(
                org.robolectric.util.ReflectionHelpers.getField(picker, "dateSelector"), "select",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(long.class, utc.getTimeInMillis()));
        picker.getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Read back in the default time zone. Year, month and day must match the picked day.
        Calendar value = Calendar.getInstance();
        value.setTime(cell.getValue());
        assertEquals(2025, value.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, value.get(Calendar.MONTH));
        assertEquals(3, value.get(Calendar.DAY_OF_MONTH));
        assertEquals(cell.getValue(), rec.values.get(0));
        assertNotEquals("", cell.getDisplayValue().toString());

        // Read-only: clicking no longer opens the picker, and performClick returns false.
        cell.setEditable(false);
        assertFalse(cell.performClick());
    }

    @Test
    public void u28_duration_userSetsTimeInDialog() {
        DurationPickerFormCell cell = add(new DurationPickerFormCell(activity));
        Recorder<Duration> rec = new Recorder<>();
        cell.setKey("Effort");
        cell.setCellValueChangeListener(rec);
        // The click opens a plain Dialog holding a TimePicker. ShadowDialog returns the latest one
        // shown.
        cell.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        picker.setHour(2);
        picker.setMinute(3); // the third 5-minute slot
        // The picker's minute value 3 becomes 15 minutes in the cell's Duration, with hour 2 as
        // set, as the checks below show.
        dialog.findViewById(R.id.okButton).performClick();
        assertEquals(2, cell.getValue().getHour());
        assertEquals(15, cell.getValue().getMinute());
        assertEquals(15, rec.values.get(0).getMinute());
        assertEquals(cell.getValue().toString(), cell.getDisplayValue().toString());

        cell.setValue(2, 15);
        assertEquals("an unchanged value is not reported", 1, rec.values.size());
    }

    @Test
    public void u28_multiSort_checkedOptionsKeepTheirOrder() {
        MultiSortFormCell cell = add(new MultiSortFormCell(activity));
        Recorder<List<String>> rec = new Recorder<>();
        cell.setKey("Sort by");
        cell.setValueOptions(Arrays.asList("Name", "Date", "Price"));
        cell.setCellValueChangeListener(rec);
        List<CheckBox> boxes = new ArrayList<>();
        collectBoxes(cell, boxes);
        assertEquals(3, boxes.size());
        // Checking Price and then Name still yields them in option order, not click order.
        // Unchecking Price removes it.
        boxes.get(2).performClick();
        boxes.get(0).performClick();
        assertEquals(Arrays.asList("Name", "Price"), cell.getValue());
        assertEquals(Arrays.asList("Name", "Price"), rec.values.get(rec.values.size() - 1));
        boxes.get(2).performClick();
        assertEquals(Arrays.asList("Name"), cell.getValue());
    }

    @Test
    public void multiSort_givenToggleStatesAreKept() {
        MultiSortFormCell cell = add(new MultiSortFormCell(activity));
        cell.setValueOptions(Arrays.asList("Name", "Date"));
        cell.setToggles(Arrays.asList(new android.util.Pair<>("A-Z", "Z-A"), new android.util.Pair<>("Old", "New")));
        java.util.Map<String, Boolean> states = new java.util.HashMap<>();
        states.put("Date", false);
        // Only Date's state is given. Name, left out of the map, reads back as true.
        cell.setTogglesStates(states);
        assertEquals(Boolean.FALSE, cell.getTogglesStates().get("Date"));
        assertEquals(Boolean.TRUE, cell.getTogglesStates().get("Name"));
    }

    private static void collectBoxes(View view, List<CheckBox> boxes) {
        // Collects every CheckBox regardless of visibility, in tree order, which gives one box per
        // option here.
        if (view instanceof CheckBox) boxes.add((CheckBox) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectBoxes(((ViewGroup) view).getChildAt(i), boxes);
    }
}
