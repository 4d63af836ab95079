/*
 * Robolectric tests for the signature form cells: one opens a capture dialog, one holds the pad
 * inline above a footer, and an inline variant adds a scrim and a re-enter footer. sign draws a
 * stroke by dispatching raw touch events to the pad that findPad locates. layout must give the
 * view a fixed size first, because sign refuses a pad with no width or height. Each test then
 * checks the resulting SignatureInfo, the listener calls, and the cell's enabled, editable and
 * error states.
 */
package com.sap.cloud.mobile.fiori.formcell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.fiori.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignatureCaptureTest {

    /** The user's finger drawing a stroke across the pad. */
    static void sign(View pad) {
        // Touch coordinates mean nothing on an unmeasured view, so the stroke will not run on a
        // pad that was never laid out.
        assertTrue("the pad is laid out", pad.getWidth() > 0 && pad.getHeight() > 0);
        long t = SystemClock.uptimeMillis();
        // The stroke runs along the vertical middle of the pad.
        float y = pad.getHeight() / 2f;
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Ten moves, 16 ms apart, each step 20 px right and 15 px down on odd steps (i=1 gives x
        // 30, y+15; i=2 gives x 50, y). The path runs from x 10 to x 210, so it has length rather
        // than being a single point.
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 10 + i * 20, y + (i % 2) * 15, 0));
        }
        // Ends at x 210 on the midline, 200 ms after the down event, closing the stroke; the
        // looper is then idled so queued work runs.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 210, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View padOf(View root) {
        return findPad(root);
    }

    /**
     * Depth-first search for the first SignaturePadFiori, returning null if the tree has none.
     */
    private static View findPad(View view) {
        if (view instanceof SignaturePadFiori) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findPad(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void u29_formCell_signedInDialogAndSubmitted() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SignatureFormCell cell = new SignatureFormCell(activity);
        // The dialog fragment's tag is DIALOG_TAG plus this id, so the cell needs a real id for
        // the lookup below.
        cell.setId(View.generateViewId());
        activity.setContentView(cell);
        List<SignatureInfo> values = new ArrayList<>();
        cell.setCellValueChangeListener(new FormCell.CellValueChangeListener<SignatureInfo>() {
            @Override protected void cellChangeHandler(SignatureInfo value) { values.add(value); }
        });
        Button add = cell.findViewById(R.id.add_signature_button);
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(SignatureFormCell.DIALOG_TAG + cell.getId());
        assertTrue(fragment instanceof SignatureCaptureDialogFragment);
        SignatureCaptureDialogFragment dialog = (SignatureCaptureDialogFragment) fragment;
        // The dialog's view is laid out by hand so that sign's size check passes.
        layout(dialog.requireView());
        sign(padOf(dialog.requireView()));
        assertTrue(dialog.getSignatureCapture().isSigned());
        // Submitting hands the signature back to the cell, which reports it to the listener.
        dialog.onMenuItemClick(new RoboMenuItem(R.id.submit_menu_item));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, values.size());
        assertTrue(values.get(0).isValid());
        assertNotNull(values.get(0).getBitmap());
        assertNotNull(values.get(0).getDate());
        // The cell keeps the very SignatureInfo object it passed to the listener.
        assertSame(values.get(0), cell.getValue());
        assertEquals(activity.getString(R.string.signature_form_signed), ((TextView) cell.findViewById(R.id.description)).getText().toString());
        assertFalse("a signed cell cannot be signed again", add.isEnabled());
    }

    @Test
    public void u29_dialogCancelled_requiredCellShowsError() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SignatureFormCell cell = new SignatureFormCell(activity);
        cell.setId(View.generateViewId());
        activity.setContentView(cell);
        // Required is set before the dialog opens, so leaving without signing should show an
        // error.
        cell.setIsRequired(true);
        cell.showDialog();
        shadowOf(Looper.getMainLooper()).idle();
        SignatureCaptureDialogFragment dialog = (SignatureCaptureDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(SignatureFormCell.DIALOG_TAG + cell.getId());
        // The home item leaves the dialog without a signature.
        dialog.onMenuItemClick(new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cell.isErrorEnabled());
        assertNull(cell.getValue());
    }

    @Test
    public void u29_captureCellAndInline_saveClearReenter() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SignatureCaptureFormCell capture = new SignatureCaptureFormCell(activity);
        activity.setContentView(capture);
        layout(capture);
        List<SignatureInfo> saved = new ArrayList<>();
        capture.setCellValueChangeListener(new FormCell.CellValueChangeListener<SignatureInfo>() {
            @Override protected void cellChangeHandler(SignatureInfo value) { saved.add(value); }
        });
        // Before any stroke, the cell holds a SignatureInfo that is present but not valid.
        assertFalse(capture.getValue().isValid());
        sign(padOf(capture));
        assertTrue(capture.isSigned());
        // Save is the footer's secondary button, Clear the primary one.
        capture.getFooter().getSecondaryButton().performClick();
        // Save delivered a valid signature to the listener.
        assertTrue(saved.get(0).isValid());
        capture.getFooter().getPrimaryButton().performClick();
        // Clear empties the pad.
        assertFalse(capture.isSigned());

        SignatureCaptureInline inline = new SignatureCaptureInline(activity);
        activity.setContentView(inline);
        layout(inline);
        List<String> events = new ArrayList<>();
        inline.setOnSaveListener(v -> events.add("save"));
        inline.setOnReenterClickListener(v -> events.add("reenter"));
        // The inline cell starts under a scrim; the user taps it to start signing.
        assertTrue(inline.isScrimEnabled());
        assertFalse(inline.isEditable());
        ArrayList<View> scrim = new ArrayList<>();
        // The scrim is found by a content description equal to the helper text, not by visible
        // text.
        inline.findViewsWithText(scrim, inline.getHelperText(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        scrim.get(0).performClick();
        assertTrue(inline.isEditable());
        sign(padOf(inline));
        // The inline cell puts Save first.
        inline.getFooter().getPrimaryButton().performClick();
        assertFalse("a saved inline signature is locked", inline.isEditable());
        assertTrue(inline.getValue().isValid());
        // The re-enter footer's primary button unlocks the pad and clears the previous stroke.
        inline.getReenterFooter().getPrimaryButton().performClick();
        assertTrue(inline.isEditable());
        assertFalse(inline.isSigned());
        // Each listener fired once, save before reenter.
        assertEquals("[save, reenter]", events.toString());
    }
}
