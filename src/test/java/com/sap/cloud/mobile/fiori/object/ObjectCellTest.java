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
        final List<String> orders = new ArrayList<>(Arrays.asList("Pump 1", "Pump 2", "Pump 3"));
        final List<Integer> actionClicks = new ArrayList<>();
        int binds;

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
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
                adapter.orders.remove(position);
                adapter.notifyItemRemoved(position);
            }
        });
        swipe.setLeftBackgroundColor(Color.GREEN);
        swipe.setRightBackgroundColor(Color.RED);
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
        assertEquals(2, adapter.getItemCount());

        // a changed item reported through ItemChangedCallback is rebound
        int binds = adapter.binds;
        adapter.orders.set(0, "Valve");
        adapter.onItemChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.binds > binds);
        assertEquals("Valve", ((ObjectCell) list.getLayoutManager().findViewByPosition(0)).getHeadline().toString());
    }
}
