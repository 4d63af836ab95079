/*
 * Exercises FastFilterView's chips: options with a repeated label appear once, checked chips lead
 * in the order chosen, and an unchecked chip returns to its place in the option list. The helpers
 * read the chips as text, with "*" marking checked ones, so order and selection compare as one
 * list. Each view sits in a started AppCompatActivity. One test also has a second activity's
 * FeedbackDialogLifecycleObserver report filters on pause to a FastFilterValueReceiver. It checks
 * that options only that report offered are added checked and removed once unchecked.
 */
package com.sap.cloud.mobile.fiori.listControls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FastFilterViewTest {

    /**
     * Follows the group's child order, so it reflects the on-screen chip order, not the option
     * list.
     */
    private static List<String> chipTexts(FastFilterView view) {
        ChipGroup group = findChipGroup(view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            Chip chip = (Chip) group.getChildAt(i);
            texts.add(chip.getText() + (chip.isChecked() ? "*" : ""));
        }
        return texts;
    }

    /**
     * Depth-first; returns the first ChipGroup found, or null, which the other helpers do not
     * check before use.
     */
    private static ChipGroup findChipGroup(View view) {
        if (view instanceof ChipGroup) return (ChipGroup) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ChipGroup g = findChipGroup(((ViewGroup) view).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }

    /**
     * Matches by text, so with repeated labels the first chip wins; returns null when none
     * matches.
     */
    private static Chip chip(FastFilterView view, String text) {
        ChipGroup group = findChipGroup(view);
        for (int i = 0; i < group.getChildCount(); i++) {
            Chip chip = (Chip) group.getChildAt(i);
            if (chip.getText().toString().equals(text)) return chip;
        }
        return null;
    }

    @Test
    public void u27_optionsAndValueChanges() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FastFilterView view = new FastFilterView(activity);
        activity.setContentView(view);
        FastFilterOption a = new FastFilterOption("A"), b = new FastFilterOption("B"),
                c = new FastFilterOption("C"), d = new FastFilterOption("D");
        // The second "A" is a separate object with the same label, yet only four chips are made.
        view.setFastFilterOptions(Arrays.asList(a, b, c, d, new FastFilterOption("A")));
        List<List<FastFilterOption>> changes = new ArrayList<>();
        // Each reported list is copied so later changes by the view cannot alter what was
        // recorded.
        view.setValueChangeListener(value -> changes.add(new ArrayList<>(value)));
        assertEquals(Arrays.asList("A", "B", "C", "D"), chipTexts(view));

        // A click checks the chip and reports the new selection to the listener.
        chip(view, "C").performClick();
        assertEquals(Arrays.asList(c), changes.get(0));
        assertEquals("selected chips move to the front", Arrays.asList("C*", "A", "B", "D"), chipTexts(view));

        // The checked chips lead in the order passed, D before B, although B comes first among the
        // options.
        view.setValue(Arrays.asList(d, b));
        assertEquals(Arrays.asList(d, b), view.getValue());
        assertEquals(Arrays.asList("D*", "B*", "A", "C"), chipTexts(view));

        // Unchecking D leaves B checked; D goes back after C, its place in A, B, C, D.
        chip(view, "D").performClick();
        assertEquals(Arrays.asList(b), view.getValue());
        assertEquals("unchecked chip returns to its original place", Arrays.asList("B*", "A", "C", "D"), chipTexts(view));
    }

    @Test
    public void u27_feedbackBroadcastAddsSelectedOptions_removedOnUncheck() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FastFilterView view = new FastFilterView(activity);
        activity.setContentView(view);
        view.setFastFilterOptions(Arrays.asList(new FastFilterOption("A"), new FastFilterOption("B")));
        // The receiver is not kept; the test relies only on constructing it with the view and
        // activity.
        new FastFilterValueReceiver(view, activity);

        // A feedback dialog's host reports its filters when it pauses.
        ActivityController<AppCompatActivity> dialogHost = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // getFilters reports B, which the view already offers, and Z twice.
        dialogHost.get().getLifecycle().addObserver(new FeedbackDialogLifecycleObserver(dialogHost.get()) {
            @Override
            public ArrayList<FastFilterOption> getFilters() {
                return new ArrayList<>(Arrays.asList(new FastFilterOption("B"), new FastFilterOption("Z"), new FastFilterOption("Z")));
            }
        });
        // Pausing the host sends the report; idling the main looper delivers it before the chips
        // are read.
        dialogHost.pause();
        shadowOf(Looper.getMainLooper()).idle();

        // Reported options lead, checked, with Z only once; unreported A follows unchecked.
        assertEquals(Arrays.asList("B*", "Z*", "A"), chipTexts(view));
        chip(view, "Z").performClick();
        assertEquals("an option only the dialog offered goes when unchecked", Arrays.asList("B*", "A"), chipTexts(view));
        chip(view, "B").performClick();
        // Unchecking B puts it back after A, its original place, and leaves no chip checked.
        assertEquals(Arrays.asList("A", "B"), chipTexts(view));
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void u27_restyleKeepsSelection() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FastFilterView view = new FastFilterView(activity);
        activity.setContentView(view);
        FastFilterOption a = new FastFilterOption("A"), b = new FastFilterOption("B");
        view.setFastFilterOptions(Arrays.asList(a, b));
        chip(view, "B").performClick();

        // Restyling the chips keeps both their order and the checked option.
        view.setOutlined(true);
        assertEquals(Arrays.asList("B*", "A"), chipTexts(view));
        assertEquals(Arrays.asList(b), view.getValue());
    }
}
