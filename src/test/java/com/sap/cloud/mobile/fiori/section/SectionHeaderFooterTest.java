/*
 * Builds a SectionHeaderFooter in a Robolectric activity, sets its header text and two action
 * buttons, and checks the texts, the presence flags and click delivery. It also checks that
 * restyling the primary button as filled keeps both its text and its listener.
 */
package com.sap.cloud.mobile.fiori.section;

import static org.junit.Assert.*;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionHeaderFooterTest {

    @Test
    public void u18_headerTextAndButtons() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SectionHeaderFooter header = new SectionHeaderFooter(activity);
        activity.setContentView(header);
        List<String> clicks = new ArrayList<>();
        header.setHeaderText("Details");
        header.setPrimaryText("See All");
        // The clicks list keeps call order, so "[primary, secondary]" shows that each button calls
        // its own listener exactly once.
        header.setPrimaryActionClickListener(v -> clicks.add("primary"));
        header.showPrimaryButton(true);
        header.setSecondaryText("Edit");
        header.setSecondaryActionClickListener(v -> clicks.add("secondary"));
        header.showSecondaryButton(true);

        assertEquals("Details", header.getHeaderText().toString());
        assertEquals("Details", header.getHeaderTextView().getText().toString());
        assertTrue(header.isPrimaryPresent());
        assertTrue(header.isSecondaryPresent());
        // Buttons are found through the ids the header reports, not through fixed resource ids.
        header.findViewById(header.getPrimaryButtonId()).performClick();
        header.findViewById(header.getSecondaryButtonId()).performClick();
        assertEquals("[primary, secondary]", clicks.toString());

        // After the restyle the list is cleared and the button clicked again, so the assertion
        // proves the listener is still attached to the filled button.
        header.setPrimaryActionFilled(true);
        assertTrue(header.isIsPrimaryFilled());
        assertEquals("See All", header.getPrimaryText().toString());
        clicks.clear();
        header.findViewById(header.getPrimaryButtonId()).performClick();
        assertEquals("restyled button keeps its listener", "[primary]", clicks.toString());

        // Hiding the primary button flips isPrimaryPresent back to false.
        header.showPrimaryButton(false);
        assertFalse(header.isPrimaryPresent());
    }
}
