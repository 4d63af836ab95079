package com.sap.cloud.mobile.fiori.timeline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;

import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView.TimelineCellState;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView.TimelineCellTimestampType;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView.TimelineCellType;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView.TimelineOrderType;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView.TimelineTimeState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Object containing data regarding timeline cell view. It is the data source bound to {@link TimelineCellView}.
 */
public class TimelineCellData {

    private Context mContext;

    private CharSequence mContentDescription;

    private TimelineCellType mCellType;
    private TimelineCellState mCellState;

    private Drawable mTimelineNode;
    /**
     * Negative means no override: the view keeps its default node size until a non-negative value
     * is set.
     */
    private float mTimelineNodeSize = -1.0F;

    private CharSequence mHeadline;

    private CharSequence mDescription;
    /**
     * Default maximum of 3 description lines, 1 attribute line below.
     */
    private int mDescriptionLines = 3;

    private CharSequence mAttribute;
    private CharSequence mRightAttribute;
    private int mAttributeLines = 1;

    private Drawable mIcon;
    private CharSequence mIconContentDescription;
    private int mIconColor;

    /**
     * Two slots, index 0 (left) and 1 (right), pre-filled with null so set(index, ...) works
     * without add(); any other index throws IndexOutOfBoundsException.
     */
    private List<Object> mStatusList = new ArrayList<>(Arrays.asList(null, null));
    /**
     * Parallel to mStatusList: slot i holds the content description for status i and only matters
     * when that status is a Drawable.
     */
    private List<CharSequence> mStatusContentDesc = new ArrayList<>(Arrays.asList(null, null));
    /**
     * Parallel to mStatusList; both slots start as Color.TRANSPARENT so getStatusColor never
     * unboxes a null Integer.
     */
    private List<Integer> mStatusColors = new ArrayList<>(Arrays.asList(Color.TRANSPARENT, Color.TRANSPARENT));

    private TimelineCellTimestampType mTimestampType;

    private Date mStartDate;
    private Date mEndDate;
    /**
     * Filled by setDueDate from the start date only, indexed by the YEAR..DAY_OF_WEEK constants
     * below; length 6 must match the number of those constants.
     */
    private int[] mTimestampInfo = new int[6];
    private TimelineTimeState mTimeState;

    private TimelineOrderType mOrderType;

    /**
     * Indices into mTimestampInfo, not Calendar field constants; the values stored there are
     * Calendar values, so MONTH is zero-based (January is 0) and DAY_OF_WEEK runs from
     * Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
     */
    private static final int YEAR = 0;
    private static final int MONTH = 1;
    private static final int DAY_OF_MONTH = 2;
    private static final int HOUR_OF_DAY = 3;
    private static final int MINUTE = 4;
    private static final int DAY_OF_WEEK = 5;

    private DateFormat mDateFormatter;
    private DateFormat mTimeFormatter;
    private DateFormat mDayDateFormatter;
    private DateFormat mMonthFormatter;
    private DateFormat mDateHeaderFormatter;

    private Drawable mDetailImage;
    private CharSequence mDetailImageDescription;
    private CharSequence mDetailImageCharacter;

    private int mImageOutlineShape;
    private int mGroupMode;
    private boolean mPreserveDetailImageSpacing;
    private boolean mShouldDisplayDecoration = true;

    private boolean mIsEnabled = true;

    /**
     * The maximum number of status in the mStatusList
     */
    private static final int MAX_STATUS_NUMBER = 2;

    /**
     * Gets the timeline cell's content description
     *
     * @return {@link CharSequence} the timeline cell's content description.
     */
    public CharSequence getContentDescription() {
        return mContentDescription;
    }

    /**
     * Sets the timeline cell's content description.
     *
     * @param contentDescription A {@link CharSequence} that describes this timeline cell view for accessibility services.
     */
    public void setContentDescription(@Nullable CharSequence contentDescription) {
        this.mContentDescription = contentDescription;
    }

    /**
     * Main constructor of this class. Please pass in the activity
     *
     * @param context Context of the activity owning this view
     */
    public TimelineCellData(Context context) {
        mContext = context;
        // Gives every new instance a start date, an end date and filled timestamp info, so the
        // date getters never return null and getTimestampInfo is never all zeros.
        setDueDate(Calendar.getInstance().getTime());
    }

    /**
     * Copies all values from another TimelineCellData object.
     *
     * @param data Target from which values should be copied
     */
    @SuppressWarnings("ConstantConditions")
    public void copy(TimelineCellData data) {
        // Copies through the setters rather than the fields, so a copied due date also refreshes
        // mTimestampInfo. The Context is not copied; this instance keeps its own for resource
        // lookups.
        setCellType(data.getCellType());

        setState(data.getState());
        setTimelineNode(data.getTimelineNode());
        setNodeSize(data.getNodeSize());
        setHeadline(data.getHeadline());

        setDescriptionLines(data.getDescriptionLines());
        setDescription(data.getDescription());

        setAttributeLines(data.getAttributeLines());
        setAttribute(data.getAttribute());
        setRightAttribute(data.getRightAttribute());

        setIcon(data.getIcon(), data.getIconDescription());
        setIconColor(data.getIconColor());
        // Walks exactly the two status slots. A null status clears this slot and takes the
        // source's description, so an empty source slot is copied as empty.
        for (int i = 0; i < 2; i++) {
            @Nullable Object status = data.getStatus(i);
            // The status type decides which overload is used; only the Drawable form carries a
            // content description, so a text status leaves this slot's description unchanged.
            if (status instanceof CharSequence) {
                setStatus((CharSequence) status, i);
            } else if (status instanceof Drawable) {
                setStatus((Drawable) status, i, data.getStatusDescription(i));
            } else {
                setStatus((Drawable) null, i, data.getStatusDescription(i));
            }
            setStatusColor(data.getStatusColor(i), i);
        }

        setTimestampType(data.getTimestampType());

        setTimeState(data.getTimeState());
        setOrderType(data.getOrderType());

        setDateFormat(data.getDateFormat());
        setTimeFormat(data.getTimeFormat());
        setDayDateFormat(data.getDayDateFormat());
        setMonthFormat(data.getMonthFormat());
        setDateHeaderFormat(data.getDateHeaderFormat());

        // Copies both dates at once; because the source's dates are never null, the current-time
        // fallback in setDueDate does not trigger here.
        setDueDate(data.getStartDate(), data.getEndDate());

        setDetailImage(data.getDetailImage());
        setDetailImageDescription(data.getDetailImageDescription());
        setDetailImageCharacter(data.getDetailImageCharacter());

        setImageOutlineShape(data.getImageOutlineShape());
        setGroupMode(data.getGroupMode());
        setPreserveDetailImageSpacing(data.getPreserveDetailImageSpacing());

        setShouldDisplayDecoration(data.getShouldDisplayDecoration());

        setIsEnabled(data.getIsEnabled());
        setContentDescription(data.getContentDescription());
    }

    /**
     * Retrieves the cell type
     *
     * @return Cell type
     */
    public TimelineCellType getCellType() {
        return mCellType;
    }

    /**
     * Sets the cell type.
     * See {@link TimelineCellView} for details on cell types
     *
     * @param type Cell type
     */
    public void setCellType(TimelineCellType type) {
        mCellType = type;
    }

    /**
     * Retrieves the cell state, i.e. "completed", "upcoming", etc
     *
     * @return Cell state
     */
    public TimelineCellState getState() {
        return mCellState;
    }

    /**
     * Sets the cell state. Clients should set the state themselves during data binding
     * so that it may be used to indicate status. See {@link TimelineCellView} for details
     * on cell states.
     *
     * @param state Cell state
     */
    public void setState(TimelineCellState state) {
        mCellState = state;
    }

    /**
     * Retrieves the timeline node
     *
     * @return Drawable object that will be drawn inside the cell on the timeline side
     */
    @Nullable
    public Drawable getTimelineNode() {
        return mTimelineNode;
    }

    /**
     * Sets the timeline node.
     *
     * @param node Drawable object that which will be drawn inside the cell on the timeline side
     */
    public void setTimelineNode(@Nullable Drawable node) {
        mTimelineNode = node;
    }

    /**
     * Retrieves the timeline node size
     *
     * @return float, size of the timeline node, in density-independent pixels (dp)
     * @see #setNodeSize(float)
     */
    public float getNodeSize() {
        return mTimelineNodeSize;
    }

    /**
     * Sets the timeline node size
     *
     * @param nodeSize float, the node size hint. Set a non-negative value will override default size.
     */
    public void setNodeSize(float nodeSize) {
        mTimelineNodeSize = nodeSize;
    }

    /**
     * Retrieves the headline text
     *
     * @return {@link CharSequence} The headline text
     */
    @Nullable
    public CharSequence getHeadline() {
        return mHeadline;
    }

    /**
     * Sets the headline text
     *
     * @param text {@link CharSequence} that is set as the value of the headline
     */
    public void setHeadline(@Nullable CharSequence text) {
        mHeadline = text;
    }

    /**
     * Sets the headline text
     *
     * @param resId Resource ID of text that is set as the value of the headline
     */
    public void setHeadline(@StringRes int resId) {
        // Resolves the text at call time through the Context given to the constructor; later
        // locale changes do not update the stored text.
        setHeadline(mContext.getText(resId));
    }

    /**
     * Retrieves the description text
     *
     * @return {@link CharSequence} The description text
     */
    @Nullable
    public CharSequence getDescription() {
        return mDescription;
    }

    /**
     * Sets the description text
     *
     * @param text {@link CharSequence} that is set as the value of the description
     */
    public void setDescription(@Nullable CharSequence text) {
        mDescription = text;
    }

    /**
     * Sets the description text
     *
     * @param resId Resource ID of text that is set as the value of the description
     */
    public void setDescription(@StringRes int resId) {
        setDescription(mContext.getText(resId));
    }

    /**
     * Gets the limitation of description text lines
     *
     * @return int Max lines of description text
     */
    public int getDescriptionLines() {
        return mDescriptionLines;
    }

    /**
     * Sets the lines of description text
     *
     * @param lines int that is set as the value of max lines of description text
     */
    public void setDescriptionLines(int lines) {
        mDescriptionLines = lines;
    }

    /**
     * Retrieves the text of the left attribute
     *
     * @return {@link CharSequence} Text of the left attribute
     */
    @Nullable
    public CharSequence getAttribute() {
        return mAttribute;
    }

    /**
     * Sets the text for the left attribute
     *
     * @param text {@link CharSequence} that is set as the text of the left attribute
     */
    public void setAttribute(@Nullable CharSequence text) {
        mAttribute = text;
    }

    /**
     * Sets the text for the left attribute
     *
     * @param resId Resource ID of text that is set as the text of the left attribute
     */
    public void setAttribute(@StringRes int resId) {
        setAttribute(mContext.getText(resId));
    }

    /**
     * Retrieves the text of the right attribute
     *
     * @return {@link CharSequence} Text of the right attribute
     */
    @Nullable
    public CharSequence getRightAttribute() {
        return mRightAttribute;
    }

    /**
     * Sets the text for the right attribute
     *
     * @param text {@link CharSequence} that is set as the text of the right attribute
     */
    public void setRightAttribute(@Nullable CharSequence text) {
        mRightAttribute = text;
    }

    /**
     * Sets the text for the right attribute
     *
     * @param resId Resource ID of text that is set as the text of the right attribute
     */
    public void setRightAttribute(@StringRes int resId) {
        setRightAttribute(mContext.getText(resId));
    }

    /**
     * Gets the limitation of attribute text lines
     *
     * @return int Max lines of attribute text
     */
    public int getAttributeLines() {
        return mAttributeLines;
    }

    /**
     * Sets the lines of attribute text
     *
     * @param lines int that is set as the value of max lines of attribute text
     */
    public void setAttributeLines(int lines) {
        mAttributeLines = lines;
    }

    /**
     * Retrieves the line icon
     *
     * @return Drawable object that is displayed as the line icon
     */
    @Nullable
    public Drawable getIcon() {
        return mIcon;
    }

    /**
     * Gets the icon's content description
     *
     * @return {@link CharSequence} the icon's content description.
     */
    public CharSequence getIconDescription() {
        return mIconContentDescription;
    }

    /**
     * Sets the line icon.
     *
     * @param icon Drawable, usually a 16x16dp icon
     * @param contentDescription A {@link CharSequence} that describes this icon for accessibility services.
     */
    public void setIcon(@Nullable Drawable icon, @Nullable CharSequence contentDescription) {
        mIcon = icon;
        mIconContentDescription = contentDescription;
    }

    /**
     * Sets the line icon.
     *
     * @param resId Resource ID of a line icon, usually a 16x16dp icon
     * @param contentDescription A {@link CharSequence} that describes this icon for accessibility services.
     */
    public void setIcon(@DrawableRes int resId, @Nullable CharSequence contentDescription) {
        // AppCompatResources resolves vector and themed drawables on all API levels; the result is
        // stored as is, so a null is stored if it returns one.
        setIcon(AppCompatResources.getDrawable(mContext, resId), contentDescription);
    }

    /**
     * Retrieves the color of the line icon
     *
     * @return color (integer) of the line icon
     */
    @ColorInt
    public int getIconColor() {
        return mIconColor;
    }

    /**
     * Sets the color of the line icon
     *
     * @param color color of the line icon
     */
    public void setIconColor(@ColorInt int color) {
        mIconColor = color;
    }

    /**
     * Retrieves the specified status, either a text or a drawable
     *
     * @param index Index of the specified status
     * @return the specified status as {@link CharSequence} or {@link Drawable}
     */
    public Object getStatus(int index) {
        // index must be 0 or 1; the result is a CharSequence, a Drawable or null, and callers must
        // check which with instanceof.
        return mStatusList.get(index);
    }

    /**
     * Gets the content description for the specified status.
     *
     * @param index Index of the specified status
     * @return {@link CharSequence} content description of the specified status
     */
    public CharSequence getStatusDescription(int index) {
        return mStatusContentDesc.get(index);
    }

    /**
     * Sets the text for the specified status. Valid index: 0 (left status) and 1 (right status)
     *
     * @param text {@link CharSequence} that is set as the text of the specified status
     * @param index Index of the specified status
     */
    public void setStatus(@Nullable CharSequence text, int index){
        // Replaces any Drawable in this slot but keeps its old content description, which then no
        // longer applies to a text status.
        mStatusList.set(index, text);
    }

    /**
     * Sets the image for the specified status. Valid index: 0 (left status) and 1 (right status)
     *
     * @param resId Resource ID of a drawable for status image
     * @param index Index of the specified status
     * @param contentDescription Content description of this status for accessibility services.
     */
    public void setStatus(@DrawableRes int resId, int index, @Nullable CharSequence contentDescription){
        // Valid index: 0 or 1; any other value throws IndexOutOfBoundsException.
        setStatus(AppCompatResources.getDrawable(mContext, resId), index, contentDescription);
    }

    /**
     * Sets the image for the specified status. Valid index: 0 (left status) and 1 (right status)
     *
     * @param drawable Drawable for status image
     * @param index Index of the specified status
     * @param contentDescription Content description of this status for accessibility services.
     */
    public void setStatus(@Nullable Drawable drawable, int index, @Nullable CharSequence contentDescription){
        // Writes to the same two slots, so a Drawable status and a text status for the same index
        // replace each other.
        mStatusList.set(index, drawable);
        mStatusContentDesc.set(index, contentDescription);
    }

    /**
     * Retrieves the color of the specified status
     *
     * @param index Index of the specified status
     * @return color (integer) of the specified status
     */
    @ColorInt
    public int getStatusColor(int index) {
        // Unboxes the stored Integer; slots start as TRANSPARENT, so this never sees a null.
        return mStatusColors.get(index);
    }

    /**
     * Sets the color of the specified status
     *
     * @param color color for the status
     * @param index Index of the specified status
     */
    public void setStatusColor(@ColorInt int color, int index){
        mStatusColors.set(index, color);
    }

    /**
     * Retrieves the timestamp type
     *
     * @return TimelineCellTimestampType All the possible timestamp types
     */
    public TimelineCellTimestampType getTimestampType() {
        return mTimestampType;
    }

    /**
     * Sets the type of timestamp that this card view should have.
     * See {@link TimelineCellView} for information on the allowed timestamp types
     *
     * @param type TimelineCellview.TimelineCellTimestampType, includes all the possible timestamp types
     */
    public void setTimestampType(TimelineCellTimestampType type) {
        mTimestampType = type;
    }

    /**
     * Retrieves the start date
     *
     * @return Date object representing the start date
     */
    public Date getStartDate() {
        return mStartDate;
    }

    /**
     * Retrieves the end date
     *
     * @return Date object representing the end date
     */
    public Date getEndDate() {
        return mEndDate;
    }

    /**
     * Sets both the start date and end date
     * @param date the start date; cannot be null
     *
     * @see #setDueDate(Date, Date)
     */
    public void setDueDate(@NonNull Date date) {
        // Passing the same Date twice makes start and end equal, the form used for a single point
        // in time.
        setDueDate(date, date);
    }

    /**
     * Sets both the start date and end date. A null start date falls back to the current time;
     * a null end date falls back to the start date.
     *
     * @param dueDateStart start date
     * @param dueDateEnd end date
     */
    public void setDueDate(@Nullable Date dueDateStart, @Nullable Date dueDateEnd) {

        // A null start falls back to the moment of the call, so two calls with null yield
        // different times.
        if (null == dueDateStart) {
            dueDateStart = Calendar.getInstance().getTime();
        }

        mStartDate = dueDateStart;
        // A null end collapses the range to the start date, so end is never null after this call.
        mEndDate = (null == dueDateEnd) ? dueDateStart : dueDateEnd;

        // Timestamp info uses the device's default time zone and locale, and is taken from the
        // start date only, never the end date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mStartDate);
        mTimestampInfo[YEAR] = calendar.get(Calendar.YEAR);
        mTimestampInfo[MONTH] = calendar.get(Calendar.MONTH);
        mTimestampInfo[DAY_OF_MONTH] = calendar.get(Calendar.DAY_OF_MONTH);
        mTimestampInfo[HOUR_OF_DAY] = calendar.get(Calendar.HOUR_OF_DAY);
        mTimestampInfo[MINUTE] = calendar.get(Calendar.MINUTE);
        // DAY_OF_WEEK follows Calendar numbering, e.g. a Wednesday start date stores 4.
        mTimestampInfo[DAY_OF_WEEK] = calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Retrieves the timestamp info cached when {@link TimelineCellData#setDueDate(Date, Date)} is called
     *
     * @return int array containing the timestamp info of the start date:
     * year, month, day of the month, hour of the day, minute of the hour, day of week.
     * See {@link Calendar} for full constants definition
     */
    public int[] getTimestampInfo() {
        // Returns the internal array itself, so writes by the caller change this object's cached
        // values until the next setDueDate.
        return mTimestampInfo;
    }

    /**
     * Retrieves the time state
     *
     * @return time state (i.e. this date is now, is in future, or in past)
     */
    public TimelineTimeState getTimeState() {
        return mTimeState;
    }

    /**
     * Sets the time state
     *
     * @param state Date time of this card
     */
    public void setTimeState(TimelineTimeState state) {
        mTimeState = state;
    }

    /**
     * Retrieves the order type
     *
     * @return order type (i.e. is within the same day, week, month, or year of last card)
     */
    public TimelineOrderType getOrderType() {
        return mOrderType;
    }

    /**
     * Sets the order state
     *
     * @param type Chronological order of this card
     */
    public void setOrderType(TimelineOrderType type) {
        mOrderType = type;
    }

    /**
     * Gets the formatter for date with month and numeral day representation
     *
     * @return Date formatter used to display the date
     */
    public DateFormat getDateFormat() {
        return mDateFormatter;
    }

    /**
     * Sets the formatter for date with month and numeral day representation
     *
     * @param format Date format used to display the date
     */
    public void setDateFormat(String format) {
        // Builds the formatter with the default locale; a pattern that SimpleDateFormat cannot
        // parse throws IllegalArgumentException here, not when the formatter is used.
        setDateFormat(new SimpleDateFormat(format));
    }

    /**
     * Sets the formatter for date with month and numeral day representation
     *
     * @param dateFormatter Date formatter used to display the date
     */
    public void setDateFormat(DateFormat dateFormatter) {
        mDateFormatter = dateFormatter;
    }

    /**
     * Gets the formatter for time, i.e. hour and minute
     *
     * @return Time formatter for the time
     */
    public DateFormat getTimeFormat() {
        return mTimeFormatter;
    }

    /**
     * Sets the formatter for time, i.e. hour and minute
     *
     * @param format Time format used to display the time
     */
    public void setTimeFormat(String format) {
        setTimeFormat(new SimpleDateFormat(format));
    }

    /**
     * Sets the formatter for time, i.e. hour and minute
     *
     * @param timeFormatter Time formatter used to display the time
     */
    public void setTimeFormat(DateFormat timeFormatter) {
        mTimeFormatter = timeFormatter;
    }

    /**
     * Gets the formatter of date with day of the week and day of the month representation
     *
     * @return Date formatter used to display the date
     */
    public DateFormat getDayDateFormat() {
        return mDayDateFormatter;
    }

    /**
     * Sets the formatter for date with day of the week and day of the month representation
     *
     * @param format Date format used to display the date with day of the week and day of the month
     */
    public void setDayDateFormat(String format) {
        setDayDateFormat(new SimpleDateFormat(format));
    }

    /**
     * Sets the formatter for date with day of the week and day of the month representation
     *
     * @param dateFormatter Date formatter used to display the date with day of the week and day of the month
     */
    public void setDayDateFormat(DateFormat dateFormatter) {
        mDayDateFormatter = dateFormatter;
    }

    /**
     * Gets the formatter for month representation
     *
     * @return Date formatter used to display the date with month representation
     */
    public DateFormat getMonthFormat() {
        return mMonthFormatter;
    }

    /**
     * Sets the formatter for month representation
     *
     * @param format Date format used to display the date with month representation, for example, MMMM
     */
    public void setMonthFormat(String format) {
        setMonthFormat(new SimpleDateFormat(format));
    }

    /**
     * Sets the formatter for month representation
     *
     * @param dateFormatter Date formatter used to display the date with month representation
     */
    public void setMonthFormat(DateFormat dateFormatter) {
        mMonthFormatter = dateFormatter;
    }

    /**
     * Gets the formatter for date header
     *
     * @return Date formatter used to display date header
     */
    public DateFormat getDateHeaderFormat() {
        return mDateHeaderFormatter;
    }

    /**
     * Sets the formatter for the date header
     *
     * @param format Date format used to display date header
     */
    public void setDateHeaderFormat(String format) {
        setDateHeaderFormat(new SimpleDateFormat(format));
    }

    /**
     * Sets the formatter for the date header
     *
     * @param dateFormatter Date formatter used to display date header
     */
    public void setDateHeaderFormat(DateFormat dateFormatter) {
        mDateHeaderFormatter = dateFormatter;
    }

    /**
     * Gets the detail image
     *
     * @return Detail image as drawable object
     */
    @Nullable
    public Drawable getDetailImage() {
        return mDetailImage;
    }

    /**
     * Sets the detail image
     *
     * @param image Detailed image as drawable
     */
    public void setDetailImage(@Nullable Drawable image) {
        mDetailImage = image;
    }

    /**
     * Gets the description for {@link TimelineCellData#getDetailImage()}
     *
     * @return the description for the detailed image as {@link CharSequence}
     */
    public CharSequence getDetailImageDescription() {
        return mDetailImageDescription;
    }

    /**
     * Sets the description for {@link TimelineCellData#getDetailImage()}
     *
     * @param description A {@link CharSequence} that describes the detailed image for accessibility services.
     */
    public void setDetailImageDescription(@Nullable CharSequence description) {
        mDetailImageDescription = description;
    }

    /**
     * Gets the detail image character
     *
     * @return the character as {@link CharSequence}
     */
    public CharSequence getDetailImageCharacter() {
        return mDetailImageCharacter;
    }

    /**
     * Sets the detail image character
     *
     * @param character image character
     */
    public void setDetailImageCharacter(@Nullable CharSequence character) {
        mDetailImageCharacter = character;
    }

    /**
     * @return the shape type of the image outline.
     */
    public int getImageOutlineShape() {
        return mImageOutlineShape;
    }

    /**
     * Sets the outline shape of the image associated with this card
     *
     * @param shape Shape of the outline
     */
    public void setImageOutlineShape(int shape) {
        mImageOutlineShape = shape;
    }

    /**
     * @return the group mode associated with this card
     */
    public int getGroupMode() {
        return mGroupMode;
    }

    /**
     * Sets the group mode associated with this card
     *
     * @param mode group mode of this card
     */
    public void setGroupMode(int mode) {
        mGroupMode = mode;
    }

    /**
     * @return the preserve detail image flag
     */
    public boolean getPreserveDetailImageSpacing() {
        return mPreserveDetailImageSpacing;
    }

    /**
     * Sets whether the detail image spacing should be preserved
     *
     * @param isPreserve whether the image place in card align with the place in group header
     */
    public void setPreserveDetailImageSpacing(boolean isPreserve) {
        mPreserveDetailImageSpacing = isPreserve;
    }

    /**
     * @return whether to display the decoration around this cell
     */
    public boolean getShouldDisplayDecoration() {
        return mShouldDisplayDecoration;
    }

    /**
     * Whether to display the decoration around this cell
     *
     * @param shouldDisplay true if should display a line separator; otherwise, False.
     */
    public void setShouldDisplayDecoration(boolean shouldDisplay) {
        mShouldDisplayDecoration = shouldDisplay;
    }

    /**
     * @return whether to enable this cell
     */
    public  boolean getIsEnabled() {
        return mIsEnabled;
    }

    /**
     * Whether to enable this cell
     *
     * @param isEnabled true if enable this cell; otherwise, False.
     */
    public void setIsEnabled(boolean isEnabled) {
        this.mIsEnabled = isEnabled;
    }
}
