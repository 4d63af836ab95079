/*
 * Robolectric tests for the timeline: TimelineView with a TimelineCellProvider as its adapter,
 * TimelinePreviewView, a single TimelineCellView, and the provider's ordering rules on their own
 * or behind a caller's RecyclerView. The event helper sets due dates relative to now, so the same
 * relative order holds on any day the tests run. The provider turns a plain event list into an
 * ordered cell list that also holds month markers, a today cell and, optionally, add and loading
 * rows. Assertions read that list through getOrderedCellsList, or read the list's shown children
 * after Screen.idle lets layout catch up. Several tests replace the cell list and check that no
 * rows of the old list remain.
 */
package com.sap.cloud.mobile.fiori.timeline;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.Screen;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView;
import com.sap.cloud.mobile.fiori.timeline.views.TimelinePreviewCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimelineViewTest {

    /**
     * Every event has the same description and the TIME timestamp type; the due date is today
     * moved by daysFromNow days, so -3 lands three days ago.
     */
    private static TimelineCellData event(Context context, String headline, int daysFromNow) {
        TimelineCellData data = new TimelineCellData(context);
        data.setHeadline(headline);
        data.setDescription("Work order");
        data.setTimestampType(TimelineCellView.TimelineCellTimestampType.TIME);
        Calendar when = Calendar.getInstance();
        // A negative amount moves back in time, and Calendar carries the change across month and
        // year boundaries.
        when.add(Calendar.DATE, daysFromNow);
        data.setDueDate(when.getTime());
        return data;
    }

    /**
     * The events are deliberately out of date order, so the tests check sorting; 40 days ahead
     * always falls in a later month than today, because no month has more than 31 days.
     */
    private static List<TimelineCellData> events(Context context) {
        List<TimelineCellData> events = new ArrayList<>();
        events.add(event(context, "Repair", 2));
        events.add(event(context, "Inspection", -3));
        events.add(event(context, "Audit", 40));
        return events;
    }

    @Test
    public void u6_timelineViewWithProviderAndCellList() {
        FrameLayout root = Screen.root();
        TimelineView timeline = new TimelineView(root.getContext());
        // The empty headline is set before any cells exist, so the first layout shows it.
        timeline.setEmptyHeadline("No events");
        TimelineCellProvider provider = new TimelineCellProvider();
        timeline.setAdapter(provider);
        List<String> clicks = new ArrayList<>();
        timeline.setClickListener(new TimelineItemTouchListener.TimelineItemClickListener() {
            @Override public void onCardClick(View view, int position) { clicks.add("card " + position); }
            @Override public void onClick(@NonNull View view, int position) { clicks.add("click " + position); }
            @Override public void onLongClick(@NonNull View view, int position) { clicks.add("long " + position); }
        });
        // A fixed height of 2000 gives the list room to lay out all rows, so the Repair cell is
        // expected among the children.
        root.addView(timeline, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        Screen.idle();
        // no events yet: the empty state
        assertTrue(timeline.getEmptyHeadlineView().isShown());
        assertEquals("No events", timeline.getEmptyHeadlineView().getText().toString());

        // Replacing the cells must hide the empty state again.
        timeline.setCellListAndScroll(root.getContext(), events(root.getContext()));
        Screen.idle();
        assertFalse(timeline.getEmptyHeadlineView().isShown());

        // sorted by date, today placed between the past and the coming events, months marked
        List<String> order = new ArrayList<>();
        // The today cell is recognised by its state and markers are skipped, so the order compares
        // only events and today: Inspection at -3, today, Repair at +2, Audit at +40.
        for (TimelineCellData cell : provider.getOrderedCellsList()) {
            if (cell.getState() == TimelineCellView.TimelineCellState.TODAY) order.add("today");
            else if (cell.getCellType() == TimelineCellView.TimelineCellType.MARKER) continue;
            else order.add(cell.getHeadline().toString());
        }
        assertEquals(List.of("Inspection", "today", "Repair", "Audit"), order);
        // The first position holds a header.
        assertTrue(provider.isHeader(0));
        // getTodayIndex must point at the cell whose state is TODAY.
        assertEquals(TimelineCellView.TimelineCellState.TODAY, provider.getOrderedCellsList().get(provider.getTodayIndex()).getState());

        RecyclerView list = timeline.getRecyclerView();
        TimelineCellView repair = null;
        // Cells are found by headline rather than by position, because markers and the today row
        // shift positions; headlines can be null, so that is checked first.
        for (int i = 0; i < list.getChildCount(); i++) {
            TimelineCellView cell = (TimelineCellView) list.getChildAt(i);
            if (cell.getHeadline() != null && "Repair".contentEquals(cell.getHeadline())) repair = cell;
        }
        assertNotNull(repair);
        assertTrue(repair.isShown() && repair.getHeight() > 0);
        assertEquals(TimelineCellView.TimelineTimeState.FUTURE, repair.getTimeState());
        // A click on the cell is reported through onCardClick, not onClick, with the cell's
        // adapter position.
        repair.performClick();
        assertEquals(List.of("card " + list.getChildAdapterPosition(repair)), clicks);
    }

    @Test
    public void u6_timelinePreviewShowsTheCellsAroundToday() {
        FrameLayout root = Screen.root();
        TimelinePreviewView preview = new TimelinePreviewView(root.getContext());
        // The cell list is set before the preview is shown, so the first layout already holds the
        // cells.
        preview.setCellList(root.getContext(), events(root.getContext()));
        List<String> clicks = new ArrayList<>();
        preview.setButtonClickListener(v -> clicks.add("see all"));
        Screen.show(root, preview);

        List<TimelinePreviewCellView> cells = preview.getOrderedCellsList();
        // Only the events on either side of today, Inspection before and Repair after, make the
        // preview; Audit is left out.
        assertEquals(2, cells.size());
        assertEquals("Inspection", cells.get(0).getHeadline().toString());
        assertEquals("Repair", cells.get(1).getHeadline().toString());
        // The second cell's left edge lies right of the first's, so the cells sit side by side.
        assertTrue(cells.get(0).isShown() && cells.get(1).getLeft() > cells.get(0).getLeft());
        // A click on the preview itself fires the button listener.
        preview.performClick();
        assertEquals(List.of("see all"), clicks);
    }

    @Test
    public void u6_timelinePreviewShowsOnlyTheNewListsCells() {
        FrameLayout root = Screen.root();
        Context context = root.getContext();
        TimelinePreviewView preview = new TimelinePreviewView(context);
        List<TimelineCellData> busyWeek = new ArrayList<>();
        // Six past visits, from six days ago down to yesterday, followed by one coming event.
        for (int day = 6; day >= 1; day--) busyWeek.add(event(context, "Visit " + day, -day));
        busyWeek.add(event(context, "Repair", 2));
        preview.setCellList(context, busyWeek);
        Screen.show(root, preview);

        // a shorter list with past events only: its own first cells, and nothing of the old list
        preview.setCellList(context, List.of(event(context, "Inspection", -3), event(context, "Audit", -1)));
        Screen.idle();
        List<String> shown = new ArrayList<>();
        // Direct children are read instead of getOrderedCellsList, and only shown ones count, so
        // any cell view left over from the longer list would appear here.
        for (int i = 0; i < preview.getChildCount(); i++) {
            View child = preview.getChildAt(i);
            if (child instanceof TimelinePreviewCellView && child.isShown()) {
                shown.add(((TimelinePreviewCellView) child).getHeadline().toString());
            }
        }
        assertEquals(List.of("Inspection", "Audit"), shown);
    }

    @Test
    public void u6_styledRightAttribute() {
        FrameLayout root = Screen.root();
        TimelineCellView cell = new TimelineCellView(root.getContext());
        cell.setHeadline("Repair");
        SpannableString duration = new SpannableString("3 h");
        // Bold covers only the first character, "3"; flags 0 are enough for a span on a
        // SpannableString.
        duration.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
        cell.setRightAttribute(duration);
        Screen.show(root, cell);
        // toString drops the span, so only the text is compared.
        assertEquals("3 h", cell.getRightAttribute().toString());
        assertTrue(cell.isShown() && cell.getHeight() > 0);
    }

    /** The headlines of the rows a list shows. */
    private static List<String> shownHeadlines(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TimelineCellView cell = (TimelineCellView) list.getChildAt(i);
            // Rows without a headline, such as markers, are skipped.
            if (cell.getHeadline() != null) shown.add(cell.getHeadline().toString());
        }
        return shown;
    }

    /** A caller's own list showing the provider's rows for the three events. */
    private static RecyclerView shownList(FrameLayout root, TimelineCellProvider provider) {
        // The provider serves as adapter of a plain RecyclerView instead of a TimelineView.
        RecyclerView list = new RecyclerView(root.getContext());
        list.setLayoutManager(new LinearLayoutManager(root.getContext()));
        list.setAdapter(provider);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        // The list is attached and the adapter set before the cells are given, so the update
        // reaches a list that is already shown.
        provider.setCellList(root.getContext(), events(root.getContext()));
        Screen.idle();
        return list;
    }

    @Test
    public void emptyListWithAddCell_replacesTheShownEvents() {
        FrameLayout root = Screen.root();
        TimelineCellProvider provider = new TimelineCellProvider();
        RecyclerView list = shownList(root, provider);
        assertTrue(shownHeadlines(list).contains("Repair"));

        // The add-cell flag is set before the empty list is given.
        provider.setShouldAddCreateCell(true);
        provider.setCellList(root.getContext(), new ArrayList<>());
        Screen.idle();
        assertEquals(List.of("Add Event"), shownHeadlines(list));
    }

    @Test
    public void shorterList_showsOnlyItsRows() {
        FrameLayout root = Screen.root();
        TimelineCellProvider provider = new TimelineCellProvider();
        RecyclerView list = shownList(root, provider);

        provider.setCellList(root.getContext(), List.of(event(root.getContext(), "Inspection", -3)));
        Screen.idle();
        // As many children as items means no stale rows from the three-event list remain.
        assertEquals(provider.getItemCount(), list.getChildCount());
        assertEquals(List.of("Inspection"), shownHeadlines(list));
    }

    @Test
    public void loadingEnds_loadingRowLeavesTheList() {
        FrameLayout root = Screen.root();
        TimelineCellProvider provider = new TimelineCellProvider();
        // Loading is set before the cells are given, so the first layout already includes a
        // loading row.
        provider.setIsLoading(true);
        RecyclerView list = shownList(root, provider);
        int rows = list.getChildCount();

        provider.setIsLoading(false);
        Screen.idle();
        // Exactly one row, the loading row, must go.
        assertEquals(rows - 1, list.getChildCount());
    }

    /** How the provider orders a cell list: days of a multi-day event, repeated times, the add and loading rows. */
    @Test
    public void u6_cellListRules() {
        Context context = Screen.root().getContext();
        TimelineCellProvider provider = new TimelineCellProvider();

        // a three-day event becomes one cell per day
        TimelineCellData trip = event(context, "Site visit", 5);
        // The end date is two days after the trip's start, so start to end spans three calendar
        // days.
        Calendar end = Calendar.getInstance();
        end.setTime(trip.getStartDate());
        end.add(Calendar.DATE, 2);
        trip.setDueDate(trip.getStartDate(), end.getTime());
        // two events at the same minute: the second one's time is not repeated
        TimelineCellData first = event(context, "Call A", 10);
        TimelineCellData second = new TimelineCellData(context);
        // The copy takes the first call's due date, so both calls fall on the same minute.
        second.copy(first);
        second.setHeadline("Call B");
        provider.setCellList(context, List.of(trip, first, second));
        List<String> headlines = new ArrayList<>();
        for (TimelineCellData cell : provider.getOrderedCellsList()) {
            if (cell.getCellType() == TimelineCellView.TimelineCellType.DETAILED && cell.getHeadline() != null) {
                headlines.add(cell.getHeadline().toString());
            }
        }
        // The trip, 5 to 7 days ahead, sorts before the calls 10 days ahead, and each of its days
        // gets its own numbered headline.
        assertEquals(List.of("Site visit (Day 1 of 3)", "Site visit (Day 2 of 3)", "Site visit (Day 3 of 3)", "Call A", "Call B"), headlines);
        List<TimelineCellData> cells = provider.getOrderedCellsList();
        // Call B, the later of the two same-minute cells, is marked DUPLICATE, while Call A before
        // it keeps TIME.
        assertEquals(TimelineCellView.TimelineCellTimestampType.DUPLICATE, cells.get(cells.size() - 1).getTimestampType());
        assertEquals(TimelineCellView.TimelineCellTimestampType.TIME, cells.get(cells.size() - 2).getTimestampType());
        // The ends of the list are marked FIRST and LAST.
        assertEquals(TimelineCellView.TimelineOrderType.FIRST, cells.get(0).getOrderType());
        assertEquals(TimelineCellView.TimelineOrderType.LAST, cells.get(cells.size() - 1).getOrderType());

        // no events, with the add cell: a marker, today and "Add Event"
        provider.setShouldAddCreateCell(true);
        provider.setCellList(context, new ArrayList<>());
        cells = provider.getOrderedCellsList();
        // Exactly three cells: a marker, the today cell and the add cell at index 2.
        assertEquals(3, cells.size());
        assertEquals(TimelineCellView.TimelineCellType.MARKER, cells.get(0).getCellType());
        assertEquals(TimelineCellView.TimelineCellState.TODAY, cells.get(provider.getTodayIndex()).getState());
        assertEquals("Add Event", cells.get(2).getHeadline().toString());

        // while loading, a loading row ends the list; it goes when loading ends
        provider.setShouldAddCreateCell(false);
        provider.setIsLoading(true);
        // Loading is turned on before the cells are given, so the ordered list ends with the
        // loading row.
        provider.setCellList(context, List.of(event(context, "Repair", 1)));
        cells = provider.getOrderedCellsList();
        assertEquals(TimelineCellView.TimelineCellType.LOADING, cells.get(cells.size() - 1).getCellType());
        int count = provider.getItemCount();
        provider.setIsLoading(false);
        // Turning loading off drops the row at once, without another setCellList call.
        assertEquals(count - 1, provider.getItemCount());
        // The cell before the removed row, at index count - 2, becomes LAST.
        assertEquals(TimelineCellView.TimelineOrderType.LAST, provider.getOrderedCellsList().get(count - 2).getOrderType());
    }
}
