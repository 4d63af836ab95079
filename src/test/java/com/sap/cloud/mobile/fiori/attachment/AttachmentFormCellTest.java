/*
 * Tests AttachmentFormCell as a host screen uses it. A content provider answers name, size and
 * type for a picked document; the add button's sheet offers an AttachmentActionSelectPicture
 * action that starts a document picker under the cell's request code, and the static
 * onReceiveSelection hands the picker's answer back. The window is then measured at a fixed size,
 * so the cell's RecyclerView lays out rows that can be tapped with screen-positioned events,
 * checking the click, delete and value-change listeners. A second test covers a cancelled picker
 * and rows shown while read-only.
 */
package com.sap.cloud.mobile.fiori.attachment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.attachment.actions.AttachmentActionSelectPicture;
import com.sap.cloud.mobile.fiori.formcell.FormCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttachmentFormCellTest {

    /** The device's document provider, answering for the picture the user picks. */
    public static class PhotoProvider extends ContentProvider {
        /**
         * Returning true makes the provider usable once registered.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Every URI is typed image/jpeg, which becomes the attachment's mime type.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One row for any URI or projection, with display name and size; the test reads back
            // only the name.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE});
            cursor.addRow(new Object[]{"receipt.jpg", 2048});
            return cursor;
        }
        /**
         * Nothing is written through this provider.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A tap at screen position (x, y), delivered to the list in its own coordinates. */
    private static void tap(RecyclerView list, float x, float y) {
        int[] origin = new int[2];
        list.getLocationOnScreen(origin);
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        // Screen coordinates become the list's own by subtracting its origin: with the list at
        // (0,200), a tap at (30,260) arrives at (30,60).
        down.offsetLocation(-origin[0], -origin[1]);
        up.offsetLocation(-origin[0], -origin[1]);
        list.dispatchTouchEvent(down);
        // Sent straight to the list, bypassing its parents; the looper is not drained here, so
        // callers idle when handlers post work.
        list.dispatchTouchEvent(up);
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the decor view at exactly 1080 by 1920 pixels, so the RecyclerView
        // creates its rows and they have screen positions to tap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Drains work posted during layout.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void u30_pictureAddedFromPicker_clicked_removed() {
        // The authority matches the picked URI's authority, so the resolver reaches PhotoProvider
        // for it.
        Robolectric.setupContentProvider(PhotoProvider.class, "com.example.photos");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AttachmentFormCell cell = new AttachmentFormCell(activity);
        activity.setContentView(cell);
        cell.setEditable(true);
        cell.addAttachmentActions(Arrays.asList(new AttachmentActionSelectPicture("Photo library", cell)));
        List<String> events = new ArrayList<>();
        cell.setCellValueChangeListener(new FormCell.CellValueChangeListener<List<Attachment>>() {
            @Override protected void cellChangeHandler(List<Attachment> value) { events.add("changed:" + value.size()); }
        });
        cell.addAttachmentTouchListener(new AttachmentItemClickListener() {
            @Override public void onClick(View view, int position) { events.add("click:" + position); }
            @Override public void onLongClick(View view, int position) { }
            @Override public void onClickDelete(Attachment attachment) { events.add("delete:" + attachment.getDisplayName()); }
        });
        // The test runs with opening on touch turned off and expects a tap on the item to reach
        // the click listener as "click:0".
        cell.setOpenAttachmentOnTouch(false);

        // The add button offers the actions.
        cell.getAddButton().performClick();
        // Lets the action sheet show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ListView actions = sheet.findViewById(R.id.attachment_action_list);
        assertEquals(1, actions.getAdapter().getCount());
        // The row is built from the adapter rather than taken from the list, and is the same view
        // performItemClick receives.
        View row = actions.getAdapter().getView(0, null, actions);
        assertEquals("Photo library", ((TextView) row.findViewById(R.id.attachment_action_title)).getText().toString());
        actions.performItemClick(row, 0, 0);

        // Takes the start that the action recorded on the activity.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // The picker runs under the cell's own request code, which onReceiveSelection is later
        // given back.
        assertEquals(cell.getRequestCode(), picker.requestCode);

        // The picker answers; the host activity's onActivityResult hands the answer on, as the cell asks its callers to.
        Intent answer = new Intent().setData(Uri.parse("content://com.example.photos/document/7"));
        // Called as the host's onActivityResult would call it, with the picker's request code and
        // a successful result.
        AttachmentFormCell.onReceiveSelection(picker.requestCode, Activity.RESULT_OK, answer, activity);
        shadowOf(Looper.getMainLooper()).idle();

        // The single attachment takes its name from PhotoProvider's query and its type from
        // getType.
        assertEquals(1, cell.getValue().size());
        assertEquals("receipt.jpg", cell.getValue().get(0).getDisplayName().toString());
        assertEquals("image/jpeg", cell.getValue().get(0).getMimeType());
        // The change listener saw the list grow to one.
        assertTrue(events.contains("changed:1"));

        layout(activity);
        RecyclerView list = cell.getRecyclerView();
        assertEquals(1, list.getChildCount());
        View item = list.getChildAt(0);
        int[] itemAt = new int[2];
        item.getLocationOnScreen(itemAt);
        // A point inside the item near its left edge, halfway down its height.
        tap(list, itemAt[0] + 10, itemAt[1] + item.getHeight() / 2f);
        // events.toString() as the message shows what did arrive if the click is missing.
        assertTrue(events.toString(), events.contains("click:0"));

        View remove = item.findViewById(R.id.remove_btn_icon);
        assertNotNull("edit mode shows a remove button", remove);
        int[] at = new int[2];
        remove.getLocationOnScreen(at);
        // The centre of the remove button, converted to the list's coordinates by tap.
        tap(list, at[0] + remove.getWidth() / 2f, at[1] + remove.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("delete:receipt.jpg"));
        // Removal empties the value, and the change listener sees size 0.
        assertEquals(0, cell.getValue().size());
        assertTrue(events.contains("changed:0"));
    }

    @Test
    public void u30_cancelledPickerAddsNothing_readOnlyCellHasNoRemove() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AttachmentFormCell cell = new AttachmentFormCell(activity);
        activity.setContentView(cell);
        cell.setEditable(true);
        cell.addAttachmentActions(Arrays.asList(new AttachmentActionSelectPicture("Photo library", cell)));
        cell.getAddButton().performClick();
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.attachment_action_list);
        // No row view is passed; the action is chosen by position only.
        actions.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result with no data must add nothing.
        AttachmentFormCell.onReceiveSelection(picker.requestCode, Activity.RESULT_CANCELED, null, activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, cell.getValue().size());

        // Wrapped in an ArrayList because Arrays.asList is fixed-size and the cell's list may
        // change.
        cell.setValue(new ArrayList<>(Arrays.asList(new Attachment(Uri.parse("file:///sdcard/report.pdf"), "application/pdf"))));
        // Set read-only before layout, so the row created for the PDF has no remove icon.
        cell.setEditable(false);
        layout(activity);
        assertEquals(1, cell.getRecyclerView().getChildCount());
        assertNull(cell.getRecyclerView().getChildAt(0).findViewById(R.id.remove_btn_icon));
        assertFalse(cell.isEditable());
    }
}
