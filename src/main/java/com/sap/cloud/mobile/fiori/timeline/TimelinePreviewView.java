/*
 * Shows a compact preview of timeline entries: an optional title, a row of up to two cells on
 * phones or four on tablets, a centred headline when there are no entries, and an optional button
 * row whose text carries the entry count. setCellList copies and sorts the given data, splits
 * multi-day items into one entry per day, and marks each entry as past, today or future relative
 * to the current moment. It also hides repeated timestamps within a day and builds preview cell
 * views for a window of entries around today. onMeasure attaches those cells as children and adds
 * up the row heights, and onLayout stacks title, cells or headline, and button from top to bottom.
 * A ripple view holding the styled background is re-added as the last child on every measure and
 * laid over the whole view.
 */
package com.sap.cloud.mobile.fiori.timeline;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView.TimelineCellState;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView.TimelineCellTimestampType;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView.TimelineCellType;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView.TimelineOrderType;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView.TimelineTimeState;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineLineView;
import com.sap.cloud.mobile.fiori.timeline.views.TimelinePreviewCellView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class TimelinePreviewView extends ViewGroup {

	/**
	 * Number of cells shown side by side on a phone; TABLET_MAX is the tablet count. Both size the
	 * window built in setCellList and the cell width in onMeasure.
	 */
	private static final int MOBILE_MAX = 2;
	private static final int TABLET_MAX = 4;
	/**
	 * How many entries before the today index the automatic window starts: one on a phone, two on
	 * a tablet.
	 */
	private static final int MOBILE_OFFSET = 1;
	private static final int TABLET_OFFSET = 2;

	/**
	 * Positions inside the int arrays from getTimestampInfo and those built from Calendar fields
	 * here; areDatesSame reads only the first three.
	 */
	private static final int YEAR = 0;
	private static final int MONTH = 1;
	private static final int DAY_OF_MONTH = 2;
	private static final int HOUR_OF_DAY = 3;
	private static final int MINUTE = 4;

	/**
	 * Every sorted, expanded entry from the last setCellList call, not only the visible ones; the
	 * button text reports its size.
	 */
	protected List<TimelineCellData> mOrderedCellDataList = new ArrayList<>();

	/**
	 * Views for the visible window only, rebuilt by each setCellList and attached as children
	 * during onMeasure.
	 */
	protected List<TimelinePreviewCellView> mOrderedCellsList = new ArrayList<>();

	/**
	 * Index of the entry the automatic window is built around: the first entry dated today or,
	 * failing that, the first one starting after now, moved forward to later timed entries of
	 * today that have already begun. It stays 0 when every entry is past.
	 */
	protected int mTodayIndex;

	/**
	 * A negative value lets setCellList derive the window start from mTodayIndex; any other value
	 * is used directly as the first visible index.
	 */
	protected int mStartPosition = -1;

	protected boolean mShowTitle = true;
	protected boolean mShowButton = true;

	/**
	 * Width of one cell, computed in onMeasure and used by onLayout to step cells across.
	 */
	protected int mCellWidth;

	protected int mPadding;

	/**
	 * Top offset for the title, and for the cell row when the title is hidden but cells exist.
	 */
	protected int mPaddingTop;

	protected boolean mIsTablet;

	/**
	 * Set in onMeasure and read by onLayout, so a layout pass relies on a measure pass having run
	 * first.
	 */
	protected int mNumCells;

	/**
	 * When false, setCellList marks repeated timestamps within a day as DUPLICATE. Onmeasure
	 * passes it to each cell, but changing it alters the already sorted data only on the next
	 * setCellList.
	 */
	protected boolean mShouldDisplayDuplicateTimestamp = false;

	protected TextView mEmptyHeadlineView;
	protected CharSequence mEmptyHeadline;

	protected TextView mTitle;
	protected int mTitleTextAppearance;

	protected Button mButton;
	protected int mButtonTextAppearance;
	protected int mButtonBackground;

	/**
	 * Full-size child carrying the button background drawable; kept as the last child so it draws
	 * over the others.
	 */
	private View mRippleView;

	public TimelinePreviewView(final Context context) {
		this(context, null);
	}

	public TimelinePreviewView(final Context context, final AttributeSet attrs) {
		this(context, attrs, R.attr.timelineCellViewStyle);
	}

	public TimelinePreviewView(final Context context, final AttributeSet attrs, final int defStyle) {
		this(context, attrs, defStyle, R.style.TimelineCellView);
	}

	public TimelinePreviewView(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		mIsTablet = Utility.isTablet(context);
		mPadding = Utility.getHorizontalMarginBasedOnWindowWidthSize(context);
		mPaddingTop = (int) getResources().getDimension(R.dimen.timeline_padding_top);

		// Obtain values from xml
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TimelineCellView, defStyle, defStyleRes);

		// The headline is single-line, centred and ellipsized at the end; it is only measured when
		// there are no cells.
		mEmptyHeadlineView = new AppCompatTextView(getContext());
		mEmptyHeadlineView.setMaxLines(1);
		mEmptyHeadlineView.setGravity(Gravity.CENTER);
		mEmptyHeadlineView.setEllipsize(TextUtils.TruncateAt.END);
		mEmptyHeadlineView.setTextAppearance(R.style.TextAppearance_Fiori_Timeline_EmptyHeadline);
		// setEmptyHeadline writes to mEmptyHeadlineView, so this call must come after the view is
		// created.
		setEmptyHeadline(getResources().getString(R.string.timeline_empty_headline));
		addView(mEmptyHeadlineView);

		mTitle = new AppCompatTextView(context);
		mTitle.setText(getResources().getString(R.string.timeline_preview_header));
		mTitleTextAppearance = attributes.getResourceId(R.styleable.TimelineCellView_timelineMonthTextAppearance, 0);
		mTitle.setTextAppearance(mTitleTextAppearance);
		addView(mTitle);

		mButton = new MaterialButton(context);
		mButton.setPadding(mPadding, 0, mPadding, 0);
		mButton.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
		// The count is 0 here because no data is set yet; setCellList rewrites this text with the
		// real count.
		mButton.setText(getResources().getString(R.string.timeline_preview_see_all, mOrderedCellDataList.size()));
		mButtonTextAppearance = attributes.getResourceId(R.styleable.TimelineCellView_timelineButtonTextAppearance, 0);
		mButtonBackground = attributes.getResourceId(R.styleable.TimelineCellView_timelineButtonBackground, 0);
		mButton.setTextAppearance(mButtonTextAppearance);
		mButton.setBackgroundResource(mButtonBackground);
		// Clearing the background right after setting it leaves the button transparent, so the
		// styled background appears only through mRippleView.
		mButton.setBackground(null);
		// A non-clickable button does not consume taps, so they reach the listener set on this
		// whole view by setButtonClickListener.
		mButton.setClickable(false);
		addView(mButton);

		mRippleView = new View(context);
		mRippleView.setBackgroundResource(mButtonBackground);

		// The theme's surface colour wins, with the colorSurface resource as the fallback.
		int defaultColorSurface = getResources().getColor(R.color.colorSurface, null);
		int colorSurface = MaterialColors.getColor(this, R.attr.sap_fiori_color_s0, defaultColorSurface);
		setBackgroundColor(colorSurface);
	}

	/**
	 * Each of these setters triggers a relayout only when the value actually changes.
	 */
	public void setShowTitle(boolean showTitle) {
		if (mShowTitle != showTitle) {
			mShowTitle = showTitle;
			requestLayout();
			invalidate();
		}
	}

	public void setShowButton(boolean showButton) {
		if (mShowButton != showButton) {
			mShowButton = showButton;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * The listener goes on the whole preview rather than on mButton.
	 */
	public void setButtonClickListener(View.OnClickListener clickListener) {
		setOnClickListener(clickListener);
	}

	public void setShouldDisplayDuplicateTimestamp(boolean shouldDisplayDuplicateTimestamp) {
		if (mShouldDisplayDuplicateTimestamp != shouldDisplayDuplicateTimestamp) {
			mShouldDisplayDuplicateTimestamp = shouldDisplayDuplicateTimestamp;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Height is the sum of the title block, the tallest cell or the headline, and the button row;
	 * width takes the full spec size.
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);

		mNumCells = mIsTablet ? TABLET_MAX : MOBILE_MAX;
		// Example: a width of 1080px with a 48px margin gives (1080 - 96) / 2 = 492px per phone
		// cell.
		mCellWidth = (width - Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext()) * 2) / mNumCells;
		int suggestedHeight = 0;

		// With a title, the top block is the timeline_first_cell_margin_top dimension rather than
		// the title's measured height; without a title, only cells reserve mPaddingTop. These
		// match the offsets used in onLayout.
		if (mShowTitle) {
			mTitle.measure(widthMeasureSpec, heightMeasureSpec);
			suggestedHeight += (int) getResources().getDimension(R.dimen.timeline_first_cell_margin_top);
		} else if (mOrderedCellsList.size() > 0) {
			suggestedHeight += mPaddingTop;
		}

		int cellHeight = 0;
		// Only cells within mNumCells are attached; setCellList already builds at most that many.
		for (int i = 0; i < mNumCells && i < mOrderedCellsList.size(); i++) {
			TimelinePreviewCellView cell = mOrderedCellsList.get(i);
			cell.setCellWidth(mCellWidth);
			cell.setShouldDisplayDuplicateTimestamp(mShouldDisplayDuplicateTimestamp);
			// The addView override detaches an attached cell first, so repeated measure passes can
			// re-add it without failing.
			addView(cell);
			// WRAP_CONTENT is negative, so measureChildConstrained adds no extra cap and the cell
			// keeps the spec derived from its own layout params.
			measureChildConstrained(cell, widthMeasureSpec, 0, LayoutParams.WRAP_CONTENT, heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT);
			cellHeight = Math.max(cellHeight, cell.getMeasuredHeight());
		}

		if (mOrderedCellsList.size() > 0) {
			suggestedHeight += cellHeight;
		} else if (!TextUtils.isEmpty(mEmptyHeadline)) {
			final int emptyWidthSpec = MeasureSpec.makeMeasureSpec((int) getResources().getDimension(R.dimen.timeline_empty_width), MeasureSpec.AT_MOST);
			final int emptyHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mEmptyHeadlineView.measure(emptyWidthSpec, emptyHeightSpec);
			suggestedHeight += mEmptyHeadlineView.getMeasuredHeight();
		}

		// The button row uses the same dimension as the title block.
		if (mShowButton) {
			suggestedHeight += (int) getResources().getDimension(R.dimen.timeline_first_cell_margin_top);
		}

		//Ensure no height less than value provided by minHeight #setMinimumHeight
		final int measuredWidth = resolveSizeAndState(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec, MeasureSpec.EXACTLY);
		final int measuredHeight = resolveSizeAndState(Math.max(suggestedHeight, getSuggestedMinimumHeight()), heightMeasureSpec, MeasureSpec.EXACTLY);
		setMeasuredDimension(measuredWidth, measuredHeight);
		// Removing and re-adding moves the ripple view to the last child index, above the cells
		// attached earlier in this pass.
		removeView(mRippleView);
		addView(mRippleView);
	}

	/**
	 * Positions children from top to bottom using the sizes from onMeasure; top2 tracks the
	 * running top edge.
	 */
	@Override
	protected void onLayout(final boolean hasChanged, final int leftPosition, final int top, final int right, final int bottom) {
		final boolean isLayoutRtl = (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
		final int width = this.getWidth();
		final int buttonHeight = (int) getResources().getDimension(R.dimen.timeline_first_cell_margin_top);
		// Cells start below a title block of the same dimension as the button row, matching the
		// height reserved in onMeasure.
		int top2 = buttonHeight;

		mRippleView.layout(0, 0, getWidth(), getHeight());

		if (mShowTitle) {
			mTitle.layout(mPadding, mPaddingTop,
					width - mPadding, mPaddingTop + mTitle.getMeasuredHeight());
		} else if (mOrderedCellsList.size() > 0) {
			// Hidden children get an empty rectangle at the origin instead of being removed.
			mTitle.layout(0, 0, 0, 0);
			top2 = mPaddingTop;
		} else {
			mTitle.layout(0, 0, 0, 0);
			top2 = 0;
		}

		if (mOrderedCellsList.isEmpty()) {
			// Centres the headline horizontally: a 1080px view and a 400px headline give a left
			// edge of 340.
			final int leftPos = (getMeasuredWidth() - mEmptyHeadlineView.getMeasuredWidth()) / 2;
			final int bottom2 = mEmptyHeadlineView.getMeasuredHeight() + top2;
			mEmptyHeadlineView.layout(leftPos, top2, leftPos + mEmptyHeadlineView.getMeasuredWidth(), bottom2);
			top2 = bottom2;
		} else {
			mEmptyHeadlineView.layout(0, 0, 0, 0);
		}

		// In RTL the first cell sits at the right edge and later ones step left. Example: width
		// 1080, padding 48, cell width 492 puts cell 0 at 540..1032 and cell 1 at 48..540.
		int currentLeft = isLayoutRtl ? width - mPadding : mPadding;
		int maxHeight = 0;
		for (int i = 0; i < mNumCells && i < mOrderedCellsList.size(); i++) {
			TimelinePreviewCellView cell = mOrderedCellsList.get(i);
			int currentHeight = cell.getMeasuredHeight();
			if (isLayoutRtl) {
				cell.layout(currentLeft - mCellWidth, top2, currentLeft, top2 + currentHeight);
				currentLeft -= mCellWidth;
			} else {
				cell.layout(currentLeft, top2, mCellWidth + currentLeft, top2 + currentHeight);
				currentLeft += mCellWidth;
			}
			maxHeight = Math.max(maxHeight, currentHeight);
		}

		if (mOrderedCellsList.size() > 0) {
			top2 += maxHeight;
		}

		if (mShowButton) {
			// Vertical padding centres the text in the row: a 120px row with 42px text gives (120
			// - 42) / 2 = 39px above and below.
			int padding = (int) (buttonHeight - mButton.getTextSize());
			padding /= 2;
			mButton.setPadding(mPadding, padding, mPadding, padding);
			mButton.layout(0, top2, width, top2 + buttonHeight);
		} else {
			mButton.layout(0, 0, 0, 0);
		}
	}

	public CharSequence getEmptyHeadline() {
		return mEmptyHeadline;
	}

	/**
	 * The stored text also decides in onMeasure whether any height is reserved for the headline.
	 */
	public void setEmptyHeadline(final CharSequence emptyHeadline) {
		mEmptyHeadline = emptyHeadline;
		mEmptyHeadlineView.setText(emptyHeadline);
		mEmptyHeadlineView.requestLayout();
		mEmptyHeadlineView.invalidate();
	}

	/**
	 * No relayout happens here; the value takes effect on the next setCellList, and a negative
	 * value restores the automatic window.
	 */
	public void setStartPosition(int startPosition) {
		mStartPosition = startPosition;
	}

	/**
	 * Rebuilds the entry list and the visible cells in three passes: expand and sort, classify in
	 * order, then pick the window and create views.
	 */
	public void setCellList(Context context, List<TimelineCellData> cellList) {
		Comparator<TimelineCellData> comparator = new Comparator<TimelineCellData>() {
			// Orders by the five timestamp fields from year to minute and never returns 0, so
			// equal timestamps are all kept in the TreeSet instead of being merged; each new equal
			// entry sorts after those already added.
			@Override
			public int compare(TimelineCellData left, TimelineCellData right) {
				for (int i = 0; i < 5; i++) {
					if (left.getTimestampInfo()[i] < right.getTimestampInfo()[i]) {
						return -1;
					}
					if (left.getTimestampInfo()[i] > right.getTimestampInfo()[i]) {
						return 1;
					}
				}
				return 1;
			}
		};
		TreeSet<TimelineCellData> sortedCellDataSet = new TreeSet<>(comparator);
		// mTodayIndex is reset here, so a list with no today or future item starts from index 0.
		mTodayIndex = 0;
		mOrderedCellDataList.clear();

		TimelineCellType cellType = TimelineCellType.PREVIEW;

		for (int i = 0; i < cellList.size(); i++) {
			// Each item is copied into a new TimelineCellData before its type, state or timestamp
			// is changed.
			TimelineCellData cellData = new TimelineCellData(context);
			cellData.copy(cellList.get(i));
			cellData.setCellType(cellType);
			// Different start and end instants can still fall on one calendar day; then the day
			// count j stays 0 and the item stays a single entry.
			if (!cellData.getStartDate().equals(cellData.getEndDate())) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(cellData.getStartDate());
				int[] currentTime = {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};

				int j = 0;
				Calendar endCalendar = Calendar.getInstance();
				endCalendar.setTime(cellData.getEndDate());
				int[] endTime = {endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH)};
				// Count the number of days between the start and end date
				while (!areDatesSame(currentTime, endTime)) {
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					currentTime[YEAR] = calendar.get(Calendar.YEAR);
					currentTime[MONTH] = calendar.get(Calendar.MONTH);
					currentTime[DAY_OF_MONTH] = calendar.get(Calendar.DAY_OF_MONTH);
					j++;
				}
				// An item spanning j+1 calendar days becomes j+1 entries with the due date moved
				// k-1 days forward and k and j+1 passed to the multi-day headline. Example: start
				// on the 3rd and end on the 5th give j = 2 and entries for the 3rd, 4th and 5th
				// with k = 1, 2, 3 and total 3.
				if (j != 0) {
					for (int k = 1; k <= j + 1; k++) {
						TimelineCellData multiDayCellData = new TimelineCellData(context);
						multiDayCellData.copy(cellData);
						calendar = Calendar.getInstance();
						calendar.setTime(cellData.getStartDate());
						calendar.add(Calendar.DAY_OF_MONTH, k - 1);
						multiDayCellData.setDueDate(calendar.getTime());
						multiDayCellData.setHeadline(getResources().getString(R.string.timeline_preview_multiday, cellData.getHeadline(), k, j + 1));
						multiDayCellData.setCellType(cellType);
						sortedCellDataSet.add(multiDayCellData);
					}
				} else {
					sortedCellDataSet.add(cellData);
				}
			} else {
				sortedCellDataSet.add(cellData);
			}
		}

		// Starts as zeros; the null currentData check keeps the first entry from being compared
		// with them.
		int[] currentTimestampInfo = new int[6];
		TimelineCellData currentData = null;
		Iterator<TimelineCellData> cellDataIterator = sortedCellDataSet.iterator();
		// Becomes true once the first entry dated today, or else the first one starting after now,
		// is reached; after that the new-day check for today is skipped.
		boolean isFirstTime = false;
		int[] todayTimeStampInfo = new int[3];
		// todayCal holds the current instant; its date fields define today and compareTo against
		// it decides past or future.
		Calendar todayCal = Calendar.getInstance();
		todayTimeStampInfo[YEAR] = todayCal.get(Calendar.YEAR);
		todayTimeStampInfo[MONTH] = todayCal.get(Calendar.MONTH);
		todayTimeStampInfo[DAY_OF_MONTH] = todayCal.get(Calendar.DAY_OF_MONTH);

		// Records each entry's timestamp type before any DUPLICATE marking; it is indexed like
		// mOrderedCellDataList because both grow once per iteration.
		List<TimelineCellView.TimelineCellTimestampType> timestampTypeList = new ArrayList<>();

		while (cellDataIterator.hasNext()) {
			final TimelineCellData nextData = cellDataIterator.next();
			timestampTypeList.add(nextData.getTimestampType());
			int[] nextTimestampInfo = nextData.getTimestampInfo();
			Calendar thisCal = Calendar.getInstance();
			thisCal.setTime(nextData.getStartDate());
			// An entry on the same day as the previous one takes its state from that neighbour
			// rather than from the clock.
			if (areDatesSame(nextTimestampInfo, currentTimestampInfo) && currentData != null) {
				// When the previous entry holds today's marker and neither is timed, the marker
				// passes on and the previous entry becomes early.
				if (currentData.getTimeState() == TimelineTimeState.TODAY_EVENT) {
					if (currentData.getTimestampType() != TimelineCellTimestampType.TIME &&
							nextData.getTimestampType() != TimelineCellTimestampType.TIME) {
						currentData.setTimeState(TimelineTimeState.TODAY_EVENT_EARLY);
						nextData.setTimeState(TimelineTimeState.TODAY_EVENT);
						setPastTense(nextData);
					}
				} else if (isFirstTime) {
					nextData.setTimeState(TimelineTimeState.FUTURE);
				} else {
					nextData.setTimeState(TimelineTimeState.PAST);
					setPastTense(nextData);
				}

				// Two timed entries at the same hour and minute hide the second timestamp. At
				// different minutes, today's marker moves forward, along with the today index when
				// this entry has already begun.
				if (currentData.getTimestampType() == TimelineCellTimestampType.TIME &&
						nextData.getTimestampType() == TimelineCellTimestampType.TIME) {
					if (nextTimestampInfo[HOUR_OF_DAY] == currentTimestampInfo[HOUR_OF_DAY] &&
							nextTimestampInfo[MINUTE] == currentTimestampInfo[MINUTE]) {
						if (!mShouldDisplayDuplicateTimestamp) {
							nextData.setTimestampType(TimelineCellTimestampType.DUPLICATE);
						}
						nextData.setDueDate(nextData.getStartDate());
					} else {
						if (currentData.getTimeState() == TimelineTimeState.TODAY_EVENT) {
							currentData.setTimeState(TimelineTimeState.TODAY_EVENT_EARLY);
							nextData.setTimeState(TimelineTimeState.TODAY_EVENT);
							if (thisCal.compareTo(todayCal) <= 0) {
								setPastTense(nextData);
								mTodayIndex = mOrderedCellDataList.size();
							}
						}
					}
				} else {
					// A same-day pair where either entry is untimed always hides the second
					// timestamp unless duplicates are shown.
					if (!mShouldDisplayDuplicateTimestamp) {
						nextData.setTimestampType(TimelineCellTimestampType.DUPLICATE);
					}
					nextData.setDueDate(nextData.getStartDate());
				}
			} else {
				// First entry dated today: it is put in past tense unless it is timed and still
				// ahead of now.
				if (!isFirstTime && areDatesSame(nextTimestampInfo, todayTimeStampInfo)) {
					nextData.setTimeState(TimelineTimeState.TODAY_EVENT);
					if (nextData.getTimestampType() != TimelineCellTimestampType.TIME || thisCal.compareTo(todayCal) <= 0) {
						setPastTense(nextData);
					}
					isFirstTime = true;
					mTodayIndex = mOrderedCellDataList.size();
				} else if (isFirstTime || thisCal.compareTo(todayCal) <= 0) {
					if (thisCal.compareTo(todayCal) < 0) {
						nextData.setTimeState(TimelineTimeState.PAST);
						setPastTense(nextData);
					} else if (thisCal.compareTo(todayCal) > 0) {
						nextData.setTimeState(TimelineTimeState.FUTURE);
					}
				} else {
					// With no entry dated today, the first one starting after now marks where the
					// future begins and sets the today index.
					nextData.setTimeState(TimelineTimeState.FUTURE);
					isFirstTime = true;
					mTodayIndex = mOrderedCellDataList.size();
				}
			}
			mOrderedCellDataList.add(nextData);
			currentData = nextData;
			currentTimestampInfo = nextData.getTimestampInfo();
		}

		if (mOrderedCellDataList.size() > 0) {
			// A single entry is set FIRST and then LAST, so it ends as LAST.
			mOrderedCellDataList.get(0).setOrderType(TimelineOrderType.FIRST);
			mOrderedCellDataList.get(mOrderedCellDataList.size() - 1).setOrderType(TimelineOrderType.LAST);
		}

		mButton.setText(getResources().getString(R.string.timeline_preview_see_all, mOrderedCellDataList.size()));

		for (TimelinePreviewCellView oldCell : mOrderedCellsList) {
			removeView(oldCell);
		}
		mOrderedCellsList.clear();
		// Example: on a phone with mTodayIndex 5 the window is 4 and 5; on a tablet it is 3
		// through 6; mTodayIndex 0 clamps to 0. A start past the list end creates no cells.
		int startIndexCell = mStartPosition;
		if (startIndexCell < 0) {
			startIndexCell = Math.max(0, mTodayIndex - (mIsTablet ? TABLET_OFFSET : MOBILE_OFFSET));
		}
		int end = startIndexCell + (mIsTablet ? TABLET_MAX : MOBILE_MAX);
		for (int i = startIndexCell; i < end && i < mOrderedCellDataList.size(); i++) {
			TimelinePreviewCellView cell = new TimelinePreviewCellView(context);
			cell.bind(mOrderedCellDataList.get(i));
			// The first visible cell has no visible predecessor, so a timestamp hidden as
			// DUPLICATE gets its recorded original type back on the cell view.
			if (i == startIndexCell && mOrderedCellDataList.get(i).getTimestampType() == TimelineCellTimestampType.DUPLICATE) {
				cell.setTimestampType(timestampTypeList.get(i));
			}
			// Passes the index and size of the full list, not of the visible window.
			cell.setChronologyBarType(TimelineLineView.getTimelineViewType(i, mOrderedCellDataList.size(), true));
			mOrderedCellsList.add(cell);
		}
		requestLayout();
		invalidate();

	}

	/**
	 * Compares only year, month and day, so both arrays need at least three entries and hour and
	 * minute are ignored.
	 */
	private boolean areDatesSame(int[] previousDate, int[] currentDate) {
		return previousDate[YEAR] == currentDate[YEAR] &&
				previousDate[MONTH] == currentDate[MONTH] &&
				previousDate[DAY_OF_MONTH] == currentDate[DAY_OF_MONTH];
	}

	/**
	 * Maps each active state to its past counterpart; any other state, including one already past,
	 * is left as it is, so a second call changes nothing.
	 */
	private void setPastTense(TimelineCellData cellData) {
		TimelineCellState state = cellData.getState();
		if (state == TimelineCellState.START) {
			cellData.setState(TimelineCellState.PAST_START);
		} else if (state == TimelineCellState.DONE) {
			cellData.setState(TimelineCellState.PAST);
		} else if (state == TimelineCellState.PROGRESS) {
			cellData.setState(TimelineCellState.PAST_PROGRESS);
		} else if (state == TimelineCellState.UPCOMING)
			cellData.setState(TimelineCellState.PAST_UPCOMING);
		else if (state == TimelineCellState.END) {
			cellData.setState(TimelineCellState.PAST_END);
		}
	}

	@Override
	public void addView(View view) {
		// ViewGroup.addView throws when the view already has a parent, so it is detached first;
		// this lets onMeasure re-add cells and the ripple view on every pass.
		if (view.getParent() != null) {
			removeView(view);
		}
		super.addView(view);
	}

	/**
	 * Returns the live list, so changes made by callers alter the data this view uses.
	 */
	public List<TimelineCellData> getOrderedCellDataList() {
		return mOrderedCellDataList;
	}

	public List<TimelinePreviewCellView> getOrderedCellsList() {
		return mOrderedCellsList;
	}

	/**
	 * Ensure that the measured height of the view a constrained to parentHeight.
	 *
	 * @param child              The child to measure
	 * @param parentWidthSpec    The physical space our parent has
	 * @param widthUsed          Any padding we need to use for this child
	 * @param childWidthConstraint Max allowed width for the child
	 * @param parentHeightSpec   Same as parentWidthSpec
	 * @param heightUsed         Same as widthUsed
	 * @param childHeightConstraint Max allowed height for the child.
	 */
	protected void measureChildConstrained(View child, int parentWidthSpec, int widthUsed,
										   int childWidthConstraint,
										   int parentHeightSpec, int heightUsed,
										   int childHeightConstraint) {
		final LayoutParams lp =
				child.getLayoutParams();

		// The horizontal space taken is twice the window-based margin plus widthUsed, not this
		// view's own padding.
		int childWidthSpec = getChildMeasureSpec(parentWidthSpec,
				Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext()) * 2 + widthUsed, lp.width);
		int childHeightSpec = getChildMeasureSpec(parentHeightSpec,
				getPaddingTop() + getPaddingBottom() + heightUsed, lp.height);

		// A non-negative constraint turns a non-exact spec into an exact one, capped by the spec
		// size under AT_MOST; under UNSPECIFIED the constraint is used as is. Example: AT_MOST 500
		// with constraint 300 gives EXACTLY 300.
		int mode = MeasureSpec.getMode(childWidthSpec);
		if (mode != MeasureSpec.EXACTLY && childWidthConstraint >= 0) {
			if (mode != MeasureSpec.UNSPECIFIED) {
				childWidthConstraint = Math.min(MeasureSpec.getSize(childWidthSpec), childWidthConstraint);
			}
			childWidthSpec =
					MeasureSpec.makeMeasureSpec(childWidthConstraint, MeasureSpec.EXACTLY);
		}
		mode = MeasureSpec.getMode(childHeightSpec);
		if (mode != MeasureSpec.EXACTLY && childHeightConstraint >= 0) {
			if (mode != MeasureSpec.UNSPECIFIED) {
				childHeightConstraint = Math.min(MeasureSpec.getSize(childHeightSpec), childHeightConstraint);
			}
			childHeightSpec =
					MeasureSpec.makeMeasureSpec(childHeightConstraint, MeasureSpec.EXACTLY);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
