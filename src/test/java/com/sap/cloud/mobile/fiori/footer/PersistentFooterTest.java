/*
 * Robolectric tests for PersistentFooter. Each test hosts a fresh footer as the whole content view
 * of an AppCompatActivity, drives it through its setters, and checks buttons, listeners, action
 * modes and each child's parent. Whether a button or the helper text is still a child of the
 * footer is how the tests tell if it is present.
 */
package com.sap.cloud.mobile.fiori.footer;

import static org.junit.Assert.*;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersistentFooterTest {

    /**
     * Makes the footer the whole content view so its buttons are attached and clickable.
     */
    private PersistentFooter footer(AppCompatActivity activity) {
        PersistentFooter footer = new PersistentFooter(activity);
        activity.setContentView(footer);
        return footer;
    }

    @Test
    public void u17_buttonsOverflowAndListeners() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PersistentFooter footer = footer(activity);
        List<String> clicks = new ArrayList<>();
        footer.setPrimaryText("Save");
        footer.setSecondaryText("Cancel");
        footer.setPrimaryActionClickListener(v -> clicks.add("primary"));
        footer.setSecondaryActionClickListener(v -> clicks.add("secondary"));
        footer.showOverflowButton(true, null, v -> clicks.add("overflow"), "More");

        assertTrue(footer.getPrimaryButton().performClick());
        assertTrue(footer.getSecondaryButton().performClick());
        // The overflow button is found by the id the footer reports.
        View overflow = footer.findViewById(footer.getOverflowButtonId());
        assertNotNull(overflow);
        assertEquals(View.VISIBLE, overflow.getVisibility());
        assertEquals("More", overflow.getContentDescription());
        overflow.performClick();
        // The clicks are recorded in the order they were made, which shows each listener is wired
        // to its own button.
        assertEquals("[primary, secondary, overflow]", clicks.toString());
        assertEquals("Save", footer.getPrimaryText().toString());
        assertEquals(PersistentFooter.ActionMode.RELATED_ACTIONS, footer.getActionMode());

        // Swapping keeps each text with its listener.
        footer.swapButtons();
        assertEquals("Cancel", footer.getPrimaryText().toString());
        clicks.clear();
        // After the swap, the primary slot fires the listener that came with "Cancel".
        footer.getPrimaryButton().performClick();
        assertEquals("[secondary]", clicks.toString());
    }

    @Test
    public void u17_modes_helperTextAndSingleAction() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PersistentFooter footer = footer(activity);
        footer.setSecondaryText("Back");
        footer.showTertiaryButton(true);
        assertTrue(footer.isTertiaryPresent());

        footer.setHelperText("2 selected");
        // Showing helper text switches the footer to opposing actions and drops the tertiary
        // button turned on above.
        footer.showHelperText(true);
        assertEquals(PersistentFooter.ActionMode.OPPOSING_ACTIONS, footer.getActionMode());
        assertEquals("2 selected", footer.getHelperTextView().getText().toString());
        assertSame(footer, footer.getHelperTextView().getParent());
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) footer.getHelperTextView().getLayoutParams();
        assertEquals("shown in code, it is placed too", ConstraintLayout.LayoutParams.PARENT_ID, params.bottomToBottom);
        assertFalse("opposing actions show no tertiary button", footer.isTertiaryPresent());

        // The single full-width mode removes the secondary button and detaches the helper text,
        // while the primary button stays attached.
        footer.setActionMode(PersistentFooter.ActionMode.SINGLE_ACTION_FILL_MAX_WIDTH);
        assertFalse(footer.isSecondaryPresent());
        assertNull(footer.getHelperTextView().getParent());
        assertSame(footer, footer.getPrimaryButton().getParent());

        // Hiding the primary detaches it, yet its enabled state can still be set and read.
        footer.showPrimaryButton(false);
        assertNull(footer.getPrimaryButton().getParent());
        footer.setPrimaryEnabled(false);
        assertFalse(footer.isPrimaryEnabled());
    }

    @Test
    public void overflowShownTwice_staysInTheFooter() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PersistentFooter footer = footer(activity);
        footer.showOverflowButton(true, null, null, "More");
        // a refresh shows it again
        footer.showOverflowButton(true, null, null, "More");

        View overflow = footer.findViewById(footer.getOverflowButtonId());
        // After the second call, the view found by id is still a child of the footer and visible.
        assertSame(footer, overflow.getParent());
        assertEquals(View.VISIBLE, overflow.getVisibility());
    }

    @Test
    public void disabledPrimary_staysDisabledWhenRestyledOrSwapped() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PersistentFooter footer = footer(activity);
        footer.setPrimaryEnabled(false);
        // Restyling the primary as an icon button with no icon or listener must keep the disabled
        // state set before it.
        footer.setPrimaryActionAsIconButton(null, null, "Send");
        assertFalse(footer.isPrimaryEnabled());

        // the disabled action moves to the secondary slot
        footer.swapButtons();
        // Enabled state travels with the action: after the swap the secondary is disabled and the
        // primary enabled.
        assertFalse(footer.isSecondaryEnabled());
        assertTrue(footer.isPrimaryEnabled());
    }
}
