/*
 * Robolectric tests for ObjectCell used in a RecyclerView, with AbstractObjectCellRecyclerAdapter,
 * KeylineDividerItemDecoration and ObjectCellSwipeControl attached through ItemTouchHelper. They
 * check binding of headline, subheadline, footnote, status and detail character. Further checks
 * cover dividers starting at the cell's keyline, the secondary action click, and swipes handed to
 * the listener, which in one case removes the item. They also cover swipe backgrounds chosen by
 * row key and direction, the swap of directions in right-to-left layout, rebinding after
 * onItemChanged, and the fixed two-slot status rules.
 */
package com.sap.cloud.mobile.fiori.object;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.sap.cloud.mobile.fiori.R;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObjectCellTest {

    /** A caller's adapter: one ObjectCell per order, with a secondary action. */
    static class OrderAdapter extends AbstractObjectCellRecyclerAdapter<AbstractObjectCellRecyclerAdapter.ViewHolder> {
        /**
         * The list is mutable so a left swipe can remove an order. binds counts every
         * onBindViewHolder call, so a rebind can be detected.
         */
        final List<String> orders = new ArrayList<>(Arrays.asList("Pump 1", "Pump 2", "Pump 3"));
        final List<Integer> actionClicks = new ArrayList<>();
        int binds;

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Cells are created in code with full width and wrap-content height as RecyclerView
            // layout params.
            ObjectCell cell = new ObjectCell(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(cell);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            binds++;
            ObjectCell cell = holder.objectCell;
            cell.setHeadline(orders.get(position));
            cell.setSubheadline("Order " + (100 + position));
            cell.setFootnote("Due today");
            cell.setStatus("High", 0);
            cell.setDetailImageCharacter("P" + position);
            cell.setSecondaryActionIcon(android.R.drawable.ic_menu_info_details);
            // The listener reads the holder's adapter position when clicked, not the position it
            // was bound at, so the value stays correct after items move.
            cell.setSecondaryActionOnClickListener(v -> actionClicks.add(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }
    }

    @Test
    public void u1_objectCellsInRecyclerView() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        OrderAdapter adapter = new OrderAdapter();
        list.setAdapter(adapter);
        KeylineDividerItemDecoration divider = new KeylineDividerItemDecoration(activity, KeylineDividerItemDecoration.VERTICAL);
        List<Integer> dividerStarts = new ArrayList<>();
        // Instead of painting, the drawable records the left edge of its bounds each time it is
        // drawn. It reports a 2px intrinsic height.
        divider.setDrawable(new ColorDrawable(Color.GRAY) {
            @Override public int getIntrinsicHeight() { return 2; }
            @Override public void draw(Canvas canvas) { dividerStarts.add(getBounds().left); }
        });
        list.addItemDecoration(divider);
        List<String> swiped = new ArrayList<>();
        ObjectCellSwipeControl swipe = new ObjectCellSwipeControl(activity, new ObjectCellSwipeControl.ObjectCellSwipeListener() {
            @Override public void onSwipeToRight(RecyclerView.ViewHolder holder, int position) { swiped.add("right " + position); }
            @Override public void onSwipeToLeft(RecyclerView.ViewHolder holder, int position) {
                swiped.add("left " + position);
                // The left-swipe callback removes the order and notifies the adapter, so after the
                // looper runs the count drops from 3 to 2.
                adapter.orders.remove(position);
                adapter.notifyItemRemoved(position);
            }
        });
        swipe.setLeftBackgroundColor(Color.GREEN);
        swipe.setRightBackgroundColor(Color.RED);
        // The control is an ItemTouchHelper callback and takes part in swipes only once attached.
        new ItemTouchHelper(swipe).attachToRecyclerView(list);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, list.getChildCount());
        ObjectCell first = (ObjectCell) list.getChildAt(0);
        assertEquals("Pump 1", first.getHeadline().toString());
        assertEquals("Order 100", first.getSubheadline().toString());
        assertEquals("Due today", first.getFootnote().toString());
        assertEquals("High", ((TextView) first.getStatusView(0)).getText().toString());
        assertEquals("P0", first.getDetailImageCharacter().toString());
        assertTrue(first.getHeight() > 0);
        assertEquals(View.VISIBLE, first.getHeadlineView().getVisibility());
        assertTrue(first.getHeadlineView().getWidth() > 0);

        // the keyline: the divider starts under the headline, not at the cell's edge
        assertTrue(first.getKeylineStart() > first.getLeft());
        // Drawing the list runs the decoration once per visible cell. All three dividers are
        // expected to start at the first cell's keyline.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(Arrays.asList(first.getKeylineStart(), first.getKeylineStart(), first.getKeylineStart()), dividerStarts);

        // secondary action
        ((ObjectCell) list.getChildAt(1)).getSecondaryActionView().performClick();
        assertEquals(Arrays.asList(1), adapter.actionClicks);

        // swipe: ItemTouchHelper hands the swiped holder to the control
        swipe.onSwiped(list.getChildViewHolder(list.getChildAt(1)), ItemTouchHelper.LEFT);
        swipe.onSwiped(list.getChildViewHolder(list.getChildAt(0)), ItemTouchHelper.RIGHT);
        assertEquals(Arrays.asList("left 1", "right 0"), swiped);
        shadowOf(Looper.getMainLooper()).idle();
        // Three orders, minus the one removed by the left swipe.
        assertEquals(2, adapter.getItemCount());

        // a changed item reported through ItemChangedCallback is rebound
        int binds = adapter.binds;
        adapter.orders.set(0, "Valve");
        // After onItemChanged(0) and an idle looper, the bind count rises and position 0 shows the
        // new headline.
        adapter.onItemChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.binds > binds);
        assertEquals("Valve", ((ObjectCell) list.getLayoutManager().findViewByPosition(0)).getHeadline().toString());
    }

    /** Records the rectangles drawn (the swipe backgrounds) with their colour. */
    static class RectCanvas extends Canvas {
        final List<String> rects = new ArrayList<>();

        RectCanvas() {
            super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawRect(android.graphics.Rect r, android.graphics.Paint paint) {
            // Only rectangles with positive width are recorded, as hex colour and left..right, so
            // an empty draw does not count as a swipe background.
            if (r.width() > 0) rects.add(Integer.toHexString(paint.getColor()) + " " + r.left + ".." + r.right);
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, android.graphics.Paint paint) {
            // The float overload is recorded the same way, with edges cut down to int.
            if (right > left) rects.add(Integer.toHexString(paint.getColor()) + " " + (int) left + ".." + (int) right);
        }
    }

    @Test
    public void u1_swipeMappingsByKeyAndDirection() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        OrderAdapter adapter = new OrderAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // The three visible holders give three cases: mail has a mapped key, plain has no key, and
        // archived has a key with no mapping.
        RecyclerView.ViewHolder mail = list.getChildViewHolder(list.getChildAt(0));
        RecyclerView.ViewHolder plain = list.getChildViewHolder(list.getChildAt(1));
        RecyclerView.ViewHolder archived = list.getChildViewHolder(list.getChildAt(2));

        List<String> swiped = new ArrayList<>();
        ObjectCellSwipeControl swipe = new ObjectCellSwipeControl(activity, new ObjectCellSwipeControl.ObjectCellSwipeListener() {
            @Override public void onSwipeToRight(RecyclerView.ViewHolder holder, int position) { swiped.add("right " + position); }
            @Override public void onSwipeToLeft(RecyclerView.ViewHolder holder, int position) { swiped.add("left " + position); }
            // A null key means the plain left background colour is used for that row.
            @Override public String getLeftKey(RecyclerView.ViewHolder holder) {
                return holder == mail ? "mail" : holder == archived ? "archive" : null;
            }
        });
        swipe.setLeftBackgroundColor(Color.GRAY);
        swipe.addLeftMapping("mail", Color.GREEN, null);
        swipe.setRightBackgroundColor(Color.RED);
        int width = mail.itemView.getWidth();

        // a swipe to the right shows the row's own mapping, a quarter of the row wide
        RectCanvas canvas = new RectCanvas();
        // Here dX is the full row width and the row is actively swiping, yet only width / 4 from
        // the left edge is filled. Example: a 480px row gives 0..120.
        swipe.onChildDraw(canvas, list, mail, width, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        assertEquals(List.of(Integer.toHexString(Color.GREEN) + " 0.." + width / 4), canvas.rects);
        canvas = new RectCanvas();
        swipe.onChildDraw(canvas, list, plain, width, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        assertEquals(List.of(Integer.toHexString(Color.GRAY) + " 0.." + width / 4), canvas.rects);
        // a key without a mapping: no swipe is drawn
        canvas = new RectCanvas();
        swipe.onChildDraw(canvas, list, archived, width, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        // Nothing is drawn for the archive key, not even the plain left colour.
        assertEquals(List.of(), canvas.rects);
        // to the left: the right mapping at the row's end
        canvas = new RectCanvas();
        // A negative dX is a swipe to the left, which draws the right colour from width − width /
        // 4 to width, for example 360..480 on a 480px row. contains is used because other
        // rectangles may also be drawn.
        swipe.onChildDraw(canvas, list, plain, -width, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        assertTrue(canvas.rects.contains(Integer.toHexString(Color.RED) + " " + (width - width / 4) + ".." + width));

        // right to left (for an app that declares RTL support), the physical directions swap
        swipe.onSwiped(plain, ItemTouchHelper.RIGHT);
        // Android applies an RTL layout direction only when the app declares RTL support, so the
        // flag is set first. The same RIGHT swipe then reaches onSwipeToLeft.
        activity.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_SUPPORTS_RTL;
        plain.itemView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        shadowOf(Looper.getMainLooper()).idle();
        swipe.onSwiped(plain, ItemTouchHelper.RIGHT);
        assertEquals(List.of("right 1", "left 1"), swiped);
        // Long-press drag is off, so the helper is used for swiping only.
        assertFalse(swipe.isLongPressDragEnabled());
    }

    @Test
    public void u1_statusesKeepTheirSlots() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ObjectCell cell = new ObjectCell(activity);
        activity.setContentView(cell);
        cell.setHeadline("Pump");
        // the second status alone leaves the first slot empty
        cell.setStatus("Overdue", 1);
        // Two slots exist although only index 1 was set, and slot 0 stays null.
        assertEquals(2, cell.getStatusViews().size());
        assertNull(cell.getStatusView(0));
        assertEquals("Overdue", ((TextView) cell.getStatusView(1)).getText().toString());
        // an index past the two statuses is ignored
        cell.setStatus("Third", 2);
        // Index 2 creates no third slot.
        assertEquals(2, cell.getStatusViews().size());
        // an empty text removes the view but keeps the slot
        View overdue = cell.getStatusView(1);
        cell.setStatus("", 1);
        assertNull(overdue.getParent());
        // a negative status image takes the negative colour
        cell.setStatus(ObjectCell.NEGATIVE, 0, R.string.call_contact_action_description);
        assertEquals(com.google.android.material.color.MaterialColors.getColor(cell, R.attr.sap_fiori_color_semantic_negative, 0), cell.getStatusColor(0));
        assertTrue(cell.getStatusView(0) instanceof android.widget.ImageView);
        // The image view counts as shown only after the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cell.getStatusView(0).isShown());
        cell.clearStatuses();
        // After clearStatuses, slot 0 is either null or detached from its parent; the conditional
        // accepts both.
        assertNull(cell.getStatusView(0) == null ? null : cell.getStatusView(0).getParent());
    }
}
