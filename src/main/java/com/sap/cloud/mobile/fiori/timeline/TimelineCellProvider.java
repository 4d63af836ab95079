/*
 * Adapts a list of timeline entries for a RecyclerView. setCellList sorts the entries by timestamp
 * and splits any entry spanning several calendar days into one entry per day. It then builds
 * mOrderedCellDataList, inserting a marker row at each new month or day, at most one row for the
 * current date, an optional add row and an optional trailing loading row. Every row is shown in a
 * TimelineCellView: onBindViewHolder binds the row's data, the shared display flags and the line
 * width, then sets the chronology bar from the position and item count. Group mode, loading and
 * add-row settings take effect only on the next setCellList call, while display flags and line
 * width are applied at every bind.
 */
package com.sap.cloud.mobile.fiori.timeline;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineLineView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class TimelineCellProvider extends RecyclerView.Adapter<TimelineCellViewHolder> implements TimelineStickyHeader.TimelineHeaderInterface {

    /**
     * Values for setGroupMode. setCellList checks only for the month value, so any other value
     * groups marker rows by calendar day.
     */
    public static final int TIMELINE_GROUP_MODE_MONTH = 0;
    public static final int TIMELINE_GROUP_MODE_DATE = 1;

    /**
     * Indexes into the int arrays returned by getTimestampInfo and into the three-element date
     * arrays built in setCellList; they are not Calendar field constants. The comparator reads the
     * first five, year through minute.
     */
    private static final int YEAR = 0;
    private static final int MONTH = 1;
    private static final int DAY_OF_MONTH = 2;
    private static final int HOUR_OF_DAY = 3;
    private static final int MINUTE = 4;

    /**
     * mContext is set by setCellList and used to create cell data, load string resources and
     * measure in getHeight. mParentContext is taken from the parent in onCreateViewHolder and is
     * preferred for sticky header views. Both are weak references, so get() can return null once
     * the context has been collected.
     */
    protected WeakReference<Context> mContext;
    protected WeakReference<Context> mParentContext;

    /**
     * Handed to each view holder when onCreateViewHolder creates it.
     */
    protected TimelineItemTouchListener.TimelineItemClickListener mClickListener;

    /**
     * The rows shown, in display order: data cells plus the inserted marker, today, add and
     * loading rows. Every adapter position indexes this list, and setCellList rebuilds it from
     * scratch.
     */
    protected List<TimelineCellData> mOrderedCellDataList = new ArrayList<>();
    /**
     * Position in mOrderedCellDataList that setCellList or createListWithCreateCell records for
     * the current date.
     */
    protected int mTodayIndex;
    protected int mGroupMode;
    /**
     * When true during setCellList, a LOADING row is appended as the last row. setIsLoading(false)
     * removes it again.
     */
    protected boolean mIsLoading;
    protected float mTimelineLineWidth;

    /**
     * Applied to each cell view in onBindView, so a change shows once rows are rebound.
     * setCellList also reads mShouldDisplayDuplicateTimestamp: when it is false, repeated
     * timestamps are marked DUPLICATE. mShouldAddCreateCell makes setCellList add an ADD row right
     * after the today row.
     */
    protected boolean mShouldDisplayTimestamp = true;
    protected boolean mShouldDisplayDuplicateTimestamp = false;
    protected boolean mShouldAddCreateCell = false;

    /**
     * Binds the data first and then the display flags and line width, so a reused view always
     * picks up the current settings.
     */
    public void onBindView(TimelineCellView timelineCellView, int position, int itemViewType) {
        timelineCellView.bind(mOrderedCellDataList.get(position));
        timelineCellView.setShouldDisplayTimestamp(mShouldDisplayTimestamp);
        timelineCellView.setShouldDisplayDuplicateTimestamp(mShouldDisplayDuplicateTimestamp);
        timelineCellView.setTimelineLineWidth(mTimelineLineWidth);
    }

    // call this function to get celltype for a particular cell
    public TimelineCellView.TimelineCellType getTimelineCellType(int position) {
        return mOrderedCellDataList.get(position).getCellType();
    }

    @Override
    public int getItemCount() {
        return (mOrderedCellDataList == null) ? 0 : mOrderedCellDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only three cell types are accepted, and the enum ordinal becomes the view type.
        // onCreateViewHolder builds the same view whatever the type, so the value only keeps
        // RecyclerView's recycled views separated by cell type.
        TimelineCellView.TimelineCellType cellType = getTimelineCellType(position);
        if (cellType == TimelineCellView.TimelineCellType.DETAILED
                || cellType == TimelineCellView.TimelineCellType.MARKER
                || cellType == TimelineCellView.TimelineCellType.LOADING) {
            return cellType.ordinal();
        }
        // Reached for a row whose data carries any other cell type, including types copied in from
        // caller data.
        throw new IllegalArgumentException("TimelineCellProvider only accepts DETAILED, MARKER, and LOADING cell types.");
    }

    @Override
    public final TimelineCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept so getHeaderAtPosition can build header views in the RecyclerView's own context. It
        // is overwritten each time a holder is created.
        mParentContext = new WeakReference<>(parent.getContext());
        TimelineCellView timelineCellView = new TimelineCellView(parent.getContext());
        TimelineCellViewHolder viewHolder = new TimelineCellViewHolder(timelineCellView, mClickListener);

        // Full width, with height taken from the content.
        timelineCellView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(TimelineCellViewHolder holder, int position) {
        int viewType = holder.getItemViewType();

        onBindView(holder.getTimelineCell(), position, viewType);
        // Runs after onBindView, so it works on the newly bound row.
        holder.checkClickable();
        // The bar type depends on the current item count as well as the position. A change in
        // count therefore needs other rows rebound, which is why setIsLoading notifies the whole
        // range.
        holder.getTimelineCell().setChronologyBarType( TimelineLineView.getTimelineViewType(position, getItemCount(), false) );
    }

    @Override
    public void onViewRecycled(TimelineCellViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    /**
     * Adds up the measured height of every row. Each row gets a fresh view bound with its data
     * alone, measured at exactly the screen width with unbounded height. With an empty list it
     * returns 0 without reading mContext; otherwise setCellList must already have set mContext.
     * Cost grows with the row count, since one view is built per row.
     */
    public int getHeight() {
        int sum = 0;
        if (mOrderedCellDataList.size() > 0) {
            for (int i = 0; i < mOrderedCellDataList.size(); i++) {
                TimelineCellView timelineCellView = new TimelineCellView(mContext.get());
                timelineCellView.bind(mOrderedCellDataList.get(i));
                timelineCellView.measure(
                        View.MeasureSpec.makeMeasureSpec(Resources.getSystem().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );
                sum += timelineCellView.getMeasuredHeight();
            }
        }
        return sum;
    }

    /**
     * Walks back from position to the nearest row for which isHeader is true. For rows [marker, a,
     * b, marker, c], position 2 gives 0 and position 4 gives 3. If no header lies at or before the
     * position, the walk stops at 0 anyway. A negative position is clamped to 0, and a positive
     * one must be within the list.
     */
    @Override
    public TimelineCellView getHeaderAtPosition(int position) {
        while (position > 0) {
            if (isHeader(position)) {
                break;
            }
            position--;
        }
        if (position < 0) {
            position = 0;
        }

        // A new view is built on each call and bound through onBindView, so the header shows the
        // same flags as list rows. The parent context is used once a view holder exists; before
        // that, mContext is used.
        TimelineCellView header = new TimelineCellView(mParentContext != null ? mParentContext.get() : mContext.get());
        onBindView(header, position, TimelineCellView.TimelineCellType.MARKER.ordinal());
        return header;
    }

    @Override
    public boolean isHeader(int position) {
        // In the rows this class creates, only marker rows get the MONTH state, in both day and
        // month grouping.
        return mOrderedCellDataList.get(position).getState() == TimelineCellView.TimelineCellState.MONTH;
    }

    public boolean getIsLoading() {
        return mIsLoading;
    }

    /**
     * Turning loading on only sets the flag; the row itself is added by the next setCellList.
     * Turning it off removes a trailing LOADING row. setCellList appends that row only to a
     * non-empty list, so another row precedes it and becomes LAST. Example: 5 rows with loading at
     * 4; after removal the count is 4, notifyItemRemoved(4) fires, then rows 0 to 3 are
     * re-notified for their bar types.
     */
    public void setIsLoading(boolean isLoading) {
        mIsLoading = isLoading;
        if (!mIsLoading && getItemCount() > 0 && mOrderedCellDataList.get(getItemCount()-1).getCellType() == TimelineCellView.TimelineCellType.LOADING) {
            mOrderedCellDataList.remove(getItemCount()-1);
            mOrderedCellDataList.get(getItemCount()-1).setOrderType(TimelineCellView.TimelineOrderType.LAST);
            notifyItemRemoved(getItemCount());
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    public void setClickListener(TimelineItemTouchListener.TimelineItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    protected void setShouldDisplayTimestamp(boolean shouldDisplayTimestamp) {
        mShouldDisplayTimestamp = shouldDisplayTimestamp;
    }

    public void setShouldDisplayDuplicateTimestamp(boolean shouldDisplayDuplicateTimestamp) {
        mShouldDisplayDuplicateTimestamp = shouldDisplayDuplicateTimestamp;
    }

    /**
     * Read only by setCellList, so set it before that call.
     */
    public void setShouldAddCreateCell(boolean shouldAddCreateCell) {
        mShouldAddCreateCell = shouldAddCreateCell;
    }

    public void setTimelineLineWidth(float width) {
        mTimelineLineWidth = width;
    }

    /**
     * Read only by setCellList, which copies it into every row it builds, so set it before that
     * call.
     */
    public void setGroupMode(int mode) {
        mGroupMode = mode;
    }

    public int getTodayIndex() {
        return mTodayIndex;
    }

    /**
     * Returns the adapter's own list, so changes made through it alter the rows without any
     * notification.
     */
    public List<TimelineCellData> getOrderedCellsList() {
        return mOrderedCellDataList;
    }

    public void setCellList(Context context, List<TimelineCellData> cells) {
        mContext = new WeakReference<>(context);

        // sort the cells by date
        Comparator<TimelineCellData> timelineCellComparator = new Comparator<TimelineCellData>() {
            @Override
            public int compare(TimelineCellData timelineCell1, TimelineCellData timelineCell2) {
                for (int i = 0; i < 5; i++) {
                    if (timelineCell1.getTimestampInfo()[i] < timelineCell2.getTimestampInfo()[i]) {
                        return -1;
                    } else if (timelineCell1.getTimestampInfo()[i] > timelineCell2.getTimestampInfo()[i]) {
                        return 1;
                    }
                }
                return 1;
            }
        };
        TreeSet<TimelineCellData> orderedCells = new TreeSet<>(timelineCellComparator);
        mOrderedCellDataList.clear();

        // adds the first marker, the first today, and the last create timelineCell if there is no data
        TimelineCellView.TimelineCellType cellViewType = TimelineCellView.TimelineCellType.DETAILED;

        // With null or empty input and the add row enabled, the list becomes marker, today, add.
        // With the add row disabled, the else branch runs on nothing and leaves the list empty.
        if ((cells == null || cells.size() == 0) && mShouldAddCreateCell) {
            createListWithCreateCell(cellViewType);
            notifyDataSetChanged();
        } else {
            if (cells != null) {
                // expands events that are multiday/multitime into multiple events
                TimelineCellData timelineCell;
                for (int i = 0; i < cells.size(); i++) {
                    // Each input entry is copied into a new TimelineCellData, and every data entry
                    // is made DETAILED.
                    timelineCell = new TimelineCellData(mContext.get());
                    timelineCell.copy(cells.get(i));
                    timelineCell.setCellType(cellViewType);
                    // Date.equals compares exact instants, so even a minutes-long entry on one day
                    // enters this branch; diff then decides whether it is split.
                    if (!timelineCell.getStartDate().equals(timelineCell.getEndDate())) {
                        Calendar start = Calendar.getInstance();
                        start.setTime(timelineCell.getStartDate());
                        int[] currDate, endDate;
                        currDate = new int[3];
                        Calendar end = Calendar.getInstance();
                        end.setTime(timelineCell.getEndDate());
                        currDate[YEAR] = start.get(Calendar.YEAR);
                        currDate[MONTH] = start.get(Calendar.MONTH);
                        currDate[DAY_OF_MONTH] = start.get(Calendar.DAY_OF_MONTH);
                        endDate = new int[3];
                        endDate[YEAR] = end.get(Calendar.YEAR);
                        endDate[MONTH] = end.get(Calendar.MONTH);
                        endDate[DAY_OF_MONTH] = end.get(Calendar.DAY_OF_MONTH);
                        int diff = 0;
                        // Counts calendar days from the start day to the end day, stepping one day
                        // at a time. Example: start 3 March 22:00 and end 5 March 01:00 give diff
                        // 2. The loop only moves forward, so it expects the end day to be on or
                        // after the start day.
                        while (!areDatesSame(currDate, endDate)) {
                            start.add(Calendar.DATE, 1);
                            currDate[YEAR] = start.get(Calendar.YEAR);
                            currDate[MONTH] = start.get(Calendar.MONTH);
                            currDate[DAY_OF_MONTH] = start.get(Calendar.DAY_OF_MONTH);
                            diff++;
                        }

                        // Same calendar day with different times: kept as one entry.
                        if (diff == 0) {
                            orderedCells.add(timelineCell);
                            continue;
                        }
                        // Creates diff + 1 day entries. Entry j gets the start date plus j - 1
                        // days, keeping the start time of day, and a headline formatted from the
                        // original headline, j and diff + 1. For diff 2 this gives three entries
                        // numbered 1, 2 and 3 of 3.
                        for (int j = 1; j <= diff + 1; j++) {
                            TimelineCellData additionalCell = new TimelineCellData(mContext.get());
                            additionalCell.copy(timelineCell);
                            Calendar newDate = Calendar.getInstance();
                            newDate.setTime(timelineCell.getStartDate());
                            newDate.add(Calendar.DATE, j - 1);
                            additionalCell.setDueDate(newDate.getTime());
                            String headline = mContext.get().getResources().getString(R.string.timeline_preview_multiday, timelineCell.getHeadline(), j, diff + 1);
                            additionalCell.setHeadline(headline);
                            additionalCell.setCellType(cellViewType);
                            orderedCells.add(additionalCell);
                        }
                    } else {
                        orderedCells.add(timelineCell);
                    }
                }
            }

            // prevTimestamp and prevCell track the last row placed (a data cell, today row or add
            // row). hasPassedToday turns true once the today row is in the list. Rows are compared
            // with now both by instant, through cal.compareTo(today), and by calendar day, through
            // todayTimestamp.
            int[] currTimestamp, prevTimestamp, todayTimestamp;
            // The first cell is kept out of the same-day branch by prevCell being null, not by
            // this array's contents.
            prevTimestamp = new int[6];
            TimelineCellData prevCell = null;
            TimelineCellData todayCell;
            Calendar today = Calendar.getInstance();
            boolean hasPassedToday = false;
            Iterator<TimelineCellData> i = orderedCells.iterator();
            todayTimestamp = new int[3];
            todayTimestamp[YEAR] = today.get(Calendar.YEAR);
            todayTimestamp[MONTH] = today.get(Calendar.MONTH);
            todayTimestamp[DAY_OF_MONTH] = today.get(Calendar.DAY_OF_MONTH);
            while (i.hasNext()) {
                TimelineCellData timelineCell = i.next();
                currTimestamp = timelineCell.getTimestampInfo();
                Calendar cal = Calendar.getInstance();

                cal.setTime(timelineCell.getStartDate());

                if (areDatesSame(currTimestamp, prevTimestamp) && prevCell != null) {
                    // Two untimed entries on today's date: the earlier one becomes
                    // TODAY_EVENT_EARLY and the later one takes TODAY_EVENT, so only the latest
                    // carries TODAY_EVENT.
                    if (prevCell.getTimeState() == TimelineCellView.TimelineTimeState.TODAY_EVENT) {
                        if (prevCell.getTimestampType() != TimelineCellView.TimelineCellTimestampType.TIME && timelineCell.getTimestampType() != TimelineCellView.TimelineCellTimestampType.TIME) {
                            prevCell.setTimeState(TimelineCellView.TimelineTimeState.TODAY_EVENT_EARLY);
                            timelineCell.setTimeState(TimelineCellView.TimelineTimeState.TODAY_EVENT);
                            setPastTense(timelineCell);
                        }
                    } else if (hasPassedToday) {
                        timelineCell.setTimeState(TimelineCellView.TimelineTimeState.FUTURE);
                    } else if (timelineCell.getTimestampType() != TimelineCellView.TimelineCellTimestampType.TIME) {
                        timelineCell.setTimeState(TimelineCellView.TimelineTimeState.PAST);
                        setPastTense(timelineCell);
                    }

                    // duplicated info
                    if (prevCell.getTimestampType() == TimelineCellView.TimelineCellTimestampType.TIME && timelineCell.getTimestampType() == TimelineCellView.TimelineCellTimestampType.TIME) {
                        if (currTimestamp[HOUR_OF_DAY] == prevTimestamp[HOUR_OF_DAY] && currTimestamp[MINUTE] == prevTimestamp[MINUTE]) {
                            if (!mShouldDisplayDuplicateTimestamp) {
                                timelineCell.setTimestampType(TimelineCellView.TimelineCellTimestampType.DUPLICATE);
                            }
                            timelineCell.setDueDate(timelineCell.getStartDate());
                        } else if (!hasPassedToday && cal.compareTo(today) >= 0) {
                            TimelineCellData todayCellData = new TimelineCellData(mContext.get());
                            todayCellData.setCellType(cellViewType);
                            todayCellData.setState(TimelineCellView.TimelineCellState.TODAY);
                            todayCellData.setTimestampType(TimelineCellView.TimelineCellTimestampType.TODAY);
                            todayCellData.setGroupMode(mGroupMode);
                            todayCellData.setDueDate(today.getTime());
                            todayCellData.setTimeState(TimelineCellView.TimelineTimeState.TODAY_ONLY_NO_EVENT);

                            mOrderedCellDataList.add(todayCellData);
                            prevCell.setShouldDisplayDecoration(false);
                            timelineCell.setTimeState(TimelineCellView.TimelineTimeState.FUTURE);
                            hasPassedToday = true;

                            mTodayIndex = mOrderedCellDataList.size()-1;
                        }
                    } else {
                        if (!mShouldDisplayDuplicateTimestamp) {
                            timelineCell.setTimestampType(TimelineCellView.TimelineCellTimestampType.DUPLICATE);
                        }
                        timelineCell.setDueDate(timelineCell.getStartDate());
                    }
                } else if (!hasPassedToday && cal.compareTo(today) > 0) {
                    if (prevCell != null) {
                        prevCell.setShouldDisplayDecoration(false);
                    }
                    timelineCell.setTimeState(TimelineCellView.TimelineTimeState.FUTURE);
                    // "today" is before all events on that day
                    todayCell = new TimelineCellData(mContext.get());
                    todayCell.setCellType(cellViewType);
                    todayCell.setState(TimelineCellView.TimelineCellState.TODAY);
                    todayCell.setTimeState(TimelineCellView.TimelineTimeState.TODAY_ONLY_NO_EVENT);
                    todayCell.setTimestampType(TimelineCellView.TimelineCellTimestampType.TODAY);
                    todayCell.setGroupMode(mGroupMode);
                    todayCell.setDueDate(today.getTime());

                    //add first marker if no markers yet
                    if (mGroupMode == TIMELINE_GROUP_MODE_MONTH) {
                        if (mOrderedCellDataList.size() == 0 || !areMonthsSame(todayTimestamp, prevTimestamp)) {
                            // The row just before a new marker gets BEFORE_MONTH; the same holds
                            // in day grouping.
                            if (mOrderedCellDataList.size() != 0) {
                                mOrderedCellDataList.get(mOrderedCellDataList.size() - 1).setOrderType(TimelineCellView.TimelineOrderType.BEFORE_MONTH);
                            }

                            // A marker for today's group is dated now and marked PAST.
                            TimelineCellData marker = new TimelineCellData(mContext.get());
                            marker.setCellType(TimelineCellView.TimelineCellType.MARKER);
                            marker.setState(TimelineCellView.TimelineCellState.MONTH);
                            marker.setTimeState(TimelineCellView.TimelineTimeState.PAST);
                            marker.setGroupMode(mGroupMode);
                            marker.setDueDate(today.getTime());

                            mOrderedCellDataList.add(marker);
                        }
                    } else {
                        if (mOrderedCellDataList.size() == 0 || !areDatesSame(todayTimestamp, prevTimestamp)) {
                            if (mOrderedCellDataList.size() != 0) {
                                mOrderedCellDataList.get(mOrderedCellDataList.size() - 1).setOrderType(TimelineCellView.TimelineOrderType.BEFORE_MONTH);
                            }

                            TimelineCellData marker = new TimelineCellData(mContext.get());
                            marker.setCellType(TimelineCellView.TimelineCellType.MARKER);
                            marker.setState(TimelineCellView.TimelineCellState.MONTH);
                            marker.setTimeState(TimelineCellView.TimelineTimeState.PAST);
                            marker.setGroupMode(mGroupMode);
                            marker.setDueDate(today.getTime());

                            mOrderedCellDataList.add(marker);
                        }
                    }

                    mOrderedCellDataList.add(todayCell);
                    mTodayIndex = mOrderedCellDataList.size() - 1;
                    prevTimestamp = todayCell.getTimestampInfo();
                    prevCell = todayCell;
                    hasPassedToday = true;

                    // The add row directly follows today and becomes prevCell, so it loses its
                    // decoration if a marker comes next. prevTimestamp stays today's.
                    if (mShouldAddCreateCell) {
                        prevCell = new TimelineCellData(mContext.get());
                        prevCell.setCellType(cellViewType);
                        prevCell.setState(TimelineCellView.TimelineCellState.ADD);
                        prevCell.setTimeState(TimelineCellView.TimelineTimeState.TODAY_EVENT);
                        prevCell.setGroupMode(mGroupMode);
                        prevCell.setHeadline(mContext.get().getResources().getString(R.string.timeline_add_event));
                        prevCell.setDescription(mContext.get().getResources().getString(R.string.timeline_add_event_description));
                        mOrderedCellDataList.add(prevCell);
                    }
                } else if (cal.compareTo(today) < 0 && !areDatesSame(currTimestamp, todayTimestamp)) { // before today's date
                    timelineCell.setTimeState(TimelineCellView.TimelineTimeState.PAST);
                    setPastTense(timelineCell);
                } else if (cal.compareTo(today) > 0) {
                    timelineCell.setTimeState(TimelineCellView.TimelineTimeState.FUTURE);
                }

                // A marker starts when the list is empty or the month changes from prevTimestamp.
                // Before it is added, the previous cell loses its decoration and the last row gets
                // BEFORE_MONTH. The marker is PAST if the entry starts before now, FUTURE
                // otherwise, and is dated at the entry's start.
                if (mGroupMode == TIMELINE_GROUP_MODE_MONTH) {
                    if (mOrderedCellDataList.size() == 0 || !areMonthsSame(currTimestamp, prevTimestamp)) { // a new month starts a new marker
                        if (prevCell != null) {
                            prevCell.setShouldDisplayDecoration(false);
                        }
                        if (mOrderedCellDataList.size() != 0) {
                            mOrderedCellDataList.get(mOrderedCellDataList.size() - 1).setOrderType(TimelineCellView.TimelineOrderType.BEFORE_MONTH);
                        }

                        TimelineCellData marker = new TimelineCellData(mContext.get());

                        marker.setCellType(TimelineCellView.TimelineCellType.MARKER);
                        marker.setState(TimelineCellView.TimelineCellState.MONTH);
                        if (cal.compareTo(today) < 0) {
                            marker.setTimeState(TimelineCellView.TimelineTimeState.PAST);
                        } else {
                            marker.setTimeState(TimelineCellView.TimelineTimeState.FUTURE);
                        }
                        marker.setGroupMode(mGroupMode);
                        marker.setDueDate(timelineCell.getStartDate());

                        mOrderedCellDataList.add(marker);
                    }
                } else {
                    // Day grouping: the same steps, triggered by a change of calendar day.
                    if (mOrderedCellDataList.size() == 0 || !areDatesSame(currTimestamp, prevTimestamp)) {
                        if (prevCell != null) {
                            prevCell.setShouldDisplayDecoration(false);
                        }
                        if (mOrderedCellDataList.size() != 0) {
                            mOrderedCellDataList.get(mOrderedCellDataList.size() - 1).setOrderType(TimelineCellView.TimelineOrderType.BEFORE_MONTH);
                        }

                        TimelineCellData marker = new TimelineCellData(mContext.get());

                        marker.setCellType(TimelineCellView.TimelineCellType.MARKER);
                        marker.setState(TimelineCellView.TimelineCellState.MONTH);
                        if (cal.compareTo(today) < 0) {
                            marker.setTimeState(TimelineCellView.TimelineTimeState.PAST);
                        } else {
                            marker.setTimeState(TimelineCellView.TimelineTimeState.FUTURE);
                        }
                        marker.setGroupMode(mGroupMode);
                        marker.setDueDate(timelineCell.getStartDate());

                        mOrderedCellDataList.add(marker);
                    }
                }

                // First entry on today's date while no today row exists. For an untimed entry, a
                // TODAY_NO_EVENT today row goes before it and the entry becomes TODAY_EVENT with
                // the TODAY timestamp type. For a timed entry starting before now, the entry
                // becomes PAST and the today row waits for a later entry or the end of the list.
                // For example, at 10:00 an 08:00 entry adds no today row yet.
                if (!hasPassedToday && areDatesSame(currTimestamp, todayTimestamp)) {
                    // if today's date is within the timeline
                    if (prevCell != null) {
                        prevCell.setShouldDisplayDecoration(false);
                    }

                    todayCell = new TimelineCellData(mContext.get());
                    todayCell.setCellType(cellViewType);
                    todayCell.setState(TimelineCellView.TimelineCellState.TODAY);
                    todayCell.setTimestampType(TimelineCellView.TimelineCellTimestampType.TODAY);
                    todayCell.setGroupMode(mGroupMode);
                    todayCell.setDueDate(today.getTime());
                    if (timelineCell.getTimestampType() != TimelineCellView.TimelineCellTimestampType.TIME) {
                        todayCell.setTimeState(TimelineCellView.TimelineTimeState.TODAY_NO_EVENT);

                        mOrderedCellDataList.add(todayCell);
                        timelineCell.setTimeState(TimelineCellView.TimelineTimeState.TODAY_EVENT);
                        timelineCell.setTimestampType(TimelineCellView.TimelineCellTimestampType.TODAY);
                        setPastTense(timelineCell);
                        hasPassedToday = true;
                    } else {
                        todayCell.setTimeState(TimelineCellView.TimelineTimeState.TODAY_ONLY_NO_EVENT);
                        if (cal.compareTo(today) < 0) {
                            timelineCell.setTimeState(TimelineCellView.TimelineTimeState.PAST);
                            setPastTense(timelineCell);
                        } else {
                            mOrderedCellDataList.add(todayCell);
                            timelineCell.setTimeState(TimelineCellView.TimelineTimeState.FUTURE);
                            hasPassedToday = true;
                        }
                    }
                    mTodayIndex = mOrderedCellDataList.size() - 1;
                }

                // The data cell is appended after any marker or today row inserted for it above.
                timelineCell.setGroupMode(mGroupMode);
                mOrderedCellDataList.add(timelineCell);
                prevTimestamp = timelineCell.getTimestampInfo();
                prevCell = timelineCell;
            }
            // Finishing steps run only for a non-empty list.
            if (mOrderedCellDataList.size() > 0) {
                // Every entry started before now, so the today row goes last. Example: entries
                // only from last week give ..., last entry, today.
                if (!hasPassedToday) {
                    if (prevCell != null) {
                        prevCell.setShouldDisplayDecoration(false);
                    }
                    // "today" is after all events
                    todayCell = new TimelineCellData(mContext.get());
                    todayCell.setCellType(cellViewType);
                    todayCell.setState(TimelineCellView.TimelineCellState.TODAY);
                    todayCell.setTimeState(TimelineCellView.TimelineTimeState.TODAY_ONLY_NO_EVENT);
                    todayCell.setTimestampType(TimelineCellView.TimelineCellTimestampType.TODAY);
                    todayCell.setGroupMode(mGroupMode);
                    todayCell.setDueDate(today.getTime());

                    mOrderedCellDataList.add(todayCell);
                    mTodayIndex = mOrderedCellDataList.size() - 1;
                }

                // Added after the today row, so the loading row is always the final row.
                if (mIsLoading) {
                    TimelineCellData loadMore =  new TimelineCellData(mContext.get());
                    loadMore.setCellType(TimelineCellView.TimelineCellType.LOADING);

                    mOrderedCellDataList.add(loadMore);
                }

                // Order types are set last so they land on the final first and last rows,
                // replacing any BEFORE_MONTH set earlier. The last row also loses its decoration.
                mOrderedCellDataList.get(0).setOrderType(TimelineCellView.TimelineOrderType.FIRST);
                mOrderedCellDataList.get(mOrderedCellDataList.size()-1).setOrderType(TimelineCellView.TimelineOrderType.LAST);
                mOrderedCellDataList.get(mOrderedCellDataList.size()-1).setShouldDisplayDecoration(false);
            }
            // The whole list was rebuilt and its item count may have changed, so the whole data set
            // is notified.
            notifyDataSetChanged();
        }
    }

    /**
     * Builds marker, today and add rows in that order, so mTodayIndex is 1.
     */
    private void createListWithCreateCell(TimelineCellView.TimelineCellType cellViewType) {
        TimelineCellData todayCell = new TimelineCellData(mContext.get());
        todayCell.setCellType(cellViewType);
        todayCell.setState(TimelineCellView.TimelineCellState.TODAY);
        todayCell.setTimeState(TimelineCellView.TimelineTimeState.TODAY_ONLY_NO_EVENT);
        todayCell.setTimestampType(TimelineCellView.TimelineCellTimestampType.TODAY);
        todayCell.setGroupMode(mGroupMode);

        TimelineCellData marker = new TimelineCellData(mContext.get());
        marker.setCellType(cellViewType);
        marker.setCellType(TimelineCellView.TimelineCellType.MARKER);
        marker.setState(TimelineCellView.TimelineCellState.MONTH);
        marker.setTimeState(TimelineCellView.TimelineTimeState.PAST);
        marker.setGroupMode(mGroupMode);

        mOrderedCellDataList.add(marker);
        mOrderedCellDataList.add(todayCell);
        mTodayIndex = mOrderedCellDataList.size() - 1;

        TimelineCellData addCell = new TimelineCellData(mContext.get());
        addCell.setCellType(cellViewType);
        addCell.setState(TimelineCellView.TimelineCellState.ADD);
        addCell.setTimeState(TimelineCellView.TimelineTimeState.TODAY_EVENT);
        addCell.setGroupMode(mGroupMode);
        addCell.setHeadline(mContext.get().getResources().getString(R.string.timeline_add_event));
        addCell.setDescription(mContext.get().getResources().getString(R.string.timeline_add_event_description));
        mOrderedCellDataList.add(addCell);
    }

    /**
     * Month-level match: year and month only.
     */
    private boolean areMonthsSame(int[] dates1, int[] dates2) {
        return dates1[YEAR] == dates2[YEAR] && dates1[MONTH] == dates2[MONTH];
    }

    /**
     * Day-level match: year, month and day of month.
     */
    private boolean areDatesSame(int[] dates1, int[] dates2) {
        return (dates1[YEAR] == dates2[YEAR]) && (dates1[MONTH] == dates2[MONTH]) && (dates1[DAY_OF_MONTH] == dates2[DAY_OF_MONTH]);
    }

    private void setPastTense(TimelineCellData cell) {
        // switches UPCOMING/PROGRESS/START/DONE/END timelineCell states to PAST states if the dates are in the past
        if (cell.getState() == TimelineCellView.TimelineCellState.START) {
            cell.setState(TimelineCellView.TimelineCellState.PAST_START);
        } else if (cell.getState() == TimelineCellView.TimelineCellState.END) {
            cell.setState(TimelineCellView.TimelineCellState.PAST_END);
        } else if (cell.getState() == TimelineCellView.TimelineCellState.DONE) {
            cell.setState(TimelineCellView.TimelineCellState.PAST);
        } else if (cell.getState() == TimelineCellView.TimelineCellState.PROGRESS) {
            cell.setState(TimelineCellView.TimelineCellState.PAST_PROGRESS);
        } else if (cell.getState() == TimelineCellView.TimelineCellState.UPCOMING) {
            cell.setState(TimelineCellView.TimelineCellState.PAST_UPCOMING);
        }
    }
}
