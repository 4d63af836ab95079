/*
 * Drives the circular and linear progress bars through their four states and checks what each
 * state shows and announces: the indicator's progress and indeterminate flag, the message text and
 * its colour, the icon spanned into the message, and a content description that joins a state
 * phrase to the message. The helpers read a bar's children by position, so the indicator must be
 * child 0 and the message TextView child 1. A second test pins how a raw state number maps to a
 * state and when the spanned message gets an icon. It also checks how the query-type bar rotates
 * as it switches between indeterminate and determinate.
 */
package com.sap.cloud.mobile.fiori.indicator;

import static org.junit.Assert.*;

import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.progressindicator.BaseProgressIndicator;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressBarTest {

    /**
     * Casts child 0 without checking it, so a bar that put any other view first would fail here
     * with a ClassCastException.
     */
    private static BaseProgressIndicator<?> indicator(ViewGroup bar) {
        return (BaseProgressIndicator<?>) bar.getChildAt(0);
    }

    /**
     * Child 1 is taken as the message; the layout check in the first test also expects it below
     * the indicator.
     */
    private static TextView message(ViewGroup bar) {
        return (TextView) bar.getChildAt(1);
    }

    /**
     * True only for exactly one ImageSpan over the whole text, so a message with two icons would
     * count as having none.
     */
    private static boolean hasIcon(SpannableString text) {
        return text.getSpans(0, text.length(), ImageSpan.class).length == 1;
    }

    @Test
    public void u12_circularAndLinearProgressThroughTheirStates() {
        FrameLayout root = Screen.root();
        LinearLayout screen = new LinearLayout(root.getContext());
        screen.setOrientation(LinearLayout.VERTICAL);
        // Built from an attribute set, so messageText and progressValue are parsed as XML
        // inflation would pass them; the linear bar below is set up through setters, covering both
        // paths.
        FioriCircularProgressBar circular = new FioriCircularProgressBar(root.getContext(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.messageText, "Uploading")
                .addAttribute(R.attr.progressValue, "40")
                .build());
        FioriLinearProgressBar linear = new FioriLinearProgressBar(root.getContext());
        linear.setMessage("Syncing");
        linear.setProgress(25);
        screen.addView(circular);
        screen.addView(linear, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Shown before any assertion so that isShown, getTop and getBottom reflect a real layout
        // pass.
        Screen.show(root, screen);
        // The 0 is only the fallback for a missing attribute; the later comparisons expect the
        // themed semantic colours.
        int positive = MaterialColors.getColor(root, R.attr.sap_fiori_color_semantic_positive, 0);
        int negative = MaterialColors.getColor(root, R.attr.sap_fiori_color_semantic_negative, 0);

        // determinate: the percentage
        assertEquals(FioriProgressBarState.STATE.DEFAULT, circular.getState());
        // The string attribute "40" reaches the inner indicator as the progress 40.
        assertEquals(40, indicator(circular).getProgress());
        assertFalse(indicator(circular).isIndeterminate());
        assertEquals("Uploading", message(circular).getText().toString());
        // The percentage phrase, a comma and a space, then the message: 40 and "Uploading" give
        // "40% complete, Uploading".
        assertEquals("40% complete, Uploading", circular.getContentDescription().toString());
        assertEquals("25% complete, Syncing", linear.getContentDescription().toString());
        assertTrue(indicator(circular).isShown() && message(circular).isShown());
        // The message sits below the indicator, its top at or past the indicator's bottom, rather
        // than beside it.
        assertTrue(message(circular).getTop() >= indicator(circular).getBottom());

        // indeterminate
        circular.setState(FioriProgressBarState.STATE.INDETERMINATE);
        linear.setState(FioriProgressBarState.STATE.INDETERMINATE);
        assertTrue(indicator(circular).isIndeterminate());
        assertTrue(indicator(linear).isIndeterminate());
        // While indeterminate, "In progress" replaces the percentage and the message is kept.
        assertEquals("In progress, Uploading", circular.getContentDescription().toString());
        assertEquals("In progress, Syncing", linear.getContentDescription().toString());

        // success: positive colour, an icon before the message
        circular.setState(FioriProgressBarState.STATE.SUCCESS);
        linear.setState(FioriProgressBarState.STATE.SUCCESS);
        // Moving to an outcome state turns the indicator back to determinate.
        assertFalse(indicator(circular).isIndeterminate());
        assertEquals("Complete, Uploading", circular.getContentDescription().toString());
        // Success paints both the message text and the indicator with the positive colour.
        assertEquals(positive, message(circular).getCurrentTextColor());
        assertEquals(positive, circular.getIndicatorColor());
        assertTrue(hasIcon(circular.getMessageText()));
        // A leading space is put before the message to separate it from the icon span, so the
        // plain text is " Syncing".
        assertEquals(" Syncing", linear.getMessageText().toString());
        assertTrue(hasIcon(linear.getMessageText()));

        // error
        circular.setState(FioriProgressBarState.STATE.ERROR);
        linear.setState(FioriProgressBarState.STATE.ERROR);
        assertEquals("Failed, Uploading", circular.getContentDescription().toString());
        assertEquals("Failed, Syncing", linear.getContentDescription().toString());
        // For the linear bar, error changes the track colour as well as the message colour.
        assertEquals(negative, message(linear).getCurrentTextColor());
        assertEquals(negative, linear.getTrackColor());

        // without a message only the state is told, and the text takes no room
        circular.setState(FioriProgressBarState.STATE.DEFAULT);
        // A null message is accepted; the description then drops the comma and the message.
        circular.setMessage(null);
        // Lets the layout pass caused by the message change finish before the height is read.
        Screen.idle();
        assertEquals("40% complete", circular.getContentDescription().toString());
        // The bar is exactly as tall as its indicator, so the empty message adds no height to the
        // layout.
        assertEquals(indicator(circular).getMeasuredHeight(), circular.getHeight());
    }

    /** The state from its XML number, the icon only for an outcome, and the query bar's rotation. */
    @Test
    public void u12_stateRulesAndQueryBar() {
        FrameLayout root = Screen.root();
        FioriProgressBarState state = new FioriProgressBarState(root.getContext());
        // Numbers 0 to 3 give DEFAULT, INDETERMINATE, SUCCESS and ERROR; 4, past the known
        // numbers, falls back to DEFAULT, as does -1 below.
        FioriProgressBarState.STATE[] expected = {FioriProgressBarState.STATE.DEFAULT, FioriProgressBarState.STATE.INDETERMINATE,
                FioriProgressBarState.STATE.SUCCESS, FioriProgressBarState.STATE.ERROR, FioriProgressBarState.STATE.DEFAULT};
        for (int value = 0; value < 5; value++) {
            state.setCurState(value);
            assertEquals(expected[value], state.getCurState());
            // Only SUCCESS (2) and ERROR (3) add an icon; the same text and third argument are
            // passed for every state.
            assertEquals(value == 2 || value == 3, hasIcon(state.getSpannedMessageText(root.getContext(), "Done", 10)));
        }
        state.setCurState(-1);
        assertEquals(FioriProgressBarState.STATE.DEFAULT, state.getCurState());
        // A null message gives null, not an empty spanned string.
        assertNull(state.getSpannedMessageText(root.getContext(), null, 10));

        // a bar created from XML in error state
        FioriLinearProgressBar failed = new FioriLinearProgressBar(root.getContext(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progressState, "3").addAttribute(R.attr.messageText, "Upload failed").build());
        // The progressState attribute "3" selects ERROR, the same mapping as setCurState(3).
        assertEquals(FioriProgressBarState.STATE.ERROR, failed.getState());
        assertEquals("Failed, Upload failed", failed.getContentDescription().toString());

        // the query bar turns while indeterminate and turns back when it knows its progress
        FioriProgressBar query = new FioriProgressBar(root.getContext(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.type, "0").build());
        // The type attribute "0" makes this a query bar; setIndeterminate then sets both its mode
        // flags and its rotation.
        query.setIndeterminate(true);
        assertTrue(query.isQueryIndeterminate());
        // While indeterminate the bar is turned 180 degrees, and going determinate restores 0, so
        // the rotation follows the mode instead of being set once.
        assertEquals(180f, query.getRotation(), 0f);
        query.setIndeterminate(false);
        assertTrue(query.isQueryDeterminate());
        assertEquals(0f, query.getRotation(), 0f);
    }
}
