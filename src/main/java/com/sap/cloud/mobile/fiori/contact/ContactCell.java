/*
 * Lays out a contact row with an optional detail image at the start, a headline and optional
 * subheadline, a tablet-only description column, and a row of action icon buttons at the end.
 * Actions come either from the comma-separated contactActions style attribute, parsed at
 * construction, or from setContactActions, which rebuilds one ImageButton per ContactAction. Every
 * child added in the action group is tracked in mContactActionViews through the addView and
 * removeView overrides. onMeasure adds up the widths of the image, actions and description to find
 * what is left for the title text. onLayout then places the same pieces, filling actions inward
 * from the end edge and collapsing any beyond getContactActionLimit to zero size.
 */
package com.sap.cloud.mobile.fiori.contact;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageButton;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.object.AbstractEntityCell;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ContactCell is a cell view to help the user represent a contact information for a object.
 *
 * <P>ContactCell layout four parts: (in LTR layout)
 *
 * <ul>
 *  <li>The optional detail image displays a object image for a Contact. Usually it may be left empty,
 *   unless there is a object image. </li>
 *  <li>The title headline is a big text view.
 *   You can use app:objectHeadline to define the content.</li>
 *  <li>The optional subheadline is a big text view. It is only visible when the app:objectSubheadline property is set to a non-empty string. This subheadline is not bold.
 *      You can use app:objectSubheadline to define its content.</li>
 *  <li>The description is a small sized TextView, which is optional and only visible when ContactCell is displayed on a tablet. Its width percent can be customized via app:descriptionWidthPercent.
 *      You can use app:objectDescription to define its content.</li>
 *  <li>The contact actions are icon buttons present on the right side (for left to right languages). The icon is chosen by the ContactAction.</li>
 * </ul>
 *
 * <p>The headline supports one or two lines.</p>
 */
@SuppressWarnings({"unused"})
public class ContactCell extends AbstractEntityCell {

    private final static Logger logger = LoggerFactory.getLogger(ContactCell.class);

    // Every ImageButton added to the action group, in the order added, including ones inflated
    // from XML. Only addView and removeView change its contents, apart from clearContactActions.
    private List<ImageButton> mContactActionViews = new ArrayList<>();
    // The actions last passed to setContactActions, kept so that an identical call can return
    // without rebuilding the buttons.
    private List<ContactAction> mContactActions = new ArrayList<>();
    // Raw contactActions attribute string read at construction; resetCell parses it again to
    // restore the inflated actions.
    private String mCachedActions;
    // Cell height fixed by setLines; getRecommendedHeight overwrites it with a computed height
    // while getLines() is 0.
    protected int mCellHeight;

    @Override
    protected @NonNull
    ContactCell.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Converts foreign params while keeping as much as possible: the layout group if the
        // source is already a GroupLayoutParams, otherwise its margins if it has them, otherwise
        // only width and height.
        if (p instanceof GroupLayoutParams) {
            return new LayoutParams((GroupLayoutParams) p);
        } else if (p instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) p);
        } else {
            return new LayoutParams(p);
        }
    }

    @NonNull
    @Override
    public ContactCell.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Used for children inflated from XML, so their group comes from app:layout_contact_group.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected @NonNull
    ContactCell.LayoutParams generateDefaultLayoutParams() {
        // Wraps the parent's default params so the child gets this class's LayoutParams, whose
        // default group is the action group.
        return new LayoutParams(super.generateDefaultLayoutParams());
    }

    /**
     * LayoutParams for children of ContactCell. All children should add the app:layout_contact_group in the XML to describe the position of the action.
     */
    public static class LayoutParams extends GroupLayoutParams {
        /**
         * By default children are placed in the action layout group.
         */
        public static final int LAYOUT_GROUP_ACTION = 1;

        /**
         * Source-only marker that limits the group arguments of addViewToGroup to the declared
         * constants.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {LAYOUT_GROUP_ACTION})
        public @interface LayoutGroup {
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // When app:layout_contact_group is absent, the child falls into the action group, so
            // addView requires it to be an ImageButton.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ContactCell_Layout);
            setLayoutGroup(a.getInt(R.styleable.ContactCell_Layout_layout_contact_group, LAYOUT_GROUP_ACTION));
            a.recycle();
        }

        @Override
        protected int getDefaultGroup() {
            // Group applied when none is given explicitly; it matches the XML default in the
            // constructor above.
            return LAYOUT_GROUP_ACTION;
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(GroupLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }
    }

    public ContactCell(Context context) {
        // Chains to the attribute constructor with no attributes, so only the default style and
        // theme apply.
        this(context, null);
    }

    public ContactCell(Context context, AttributeSet attrs) {
        // Uses the contactCellStyle theme attribute as the default style, falling back to the
        // ContactCell style resource in the next constructor.
        this(context, attrs, R.attr.contactCellStyle);
    }

    public ContactCell(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, R.style.ContactCell);
    }

    public ContactCell(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        // Attributes must be read first, because initContactCell builds the buttons from
        // mCachedActions.
        initializeStyledContactCellAttributes(attrs, defStyle, defStyleRes);
        initContactCell();
    }

    private void initializeStyledContactCellAttributes(AttributeSet attrs, int defStyle, int defStyleRes) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ContactCell, defStyle, defStyleRes);
        // May be null when the attribute is not set; initContactCell then creates no actions.
        mCachedActions = a.getString(R.styleable.ContactCell_contactActions);
        a.recycle();
    }

    private void initContactCell() {
        if (!TextUtils.isEmpty(mCachedActions)) {
            setContactActions(parseActions(mCachedActions));
        }
        // The cell takes focus as a whole, so it can be reached by keyboard or accessibility
        // navigation.
        setFocusable(true);
    }

    @Override
    public void resetCell() {
        // Calling with no arguments removes every current action button, unless there are none
        // already, in which case the equality check returns early. initContactCell then restores
        // the actions declared in XML, so a reused cell goes back to its inflated state.
        setContactActions();
        super.resetCell();
        initContactCell();
    }

    @Override
    public void setHeadlineLines(int headlineLines) {
        // Clamps to the range 1 to 2 and logs a warning when clamping. For example, 0 becomes 1
        // and 5 becomes 2.
        if (headlineLines < 1) {
            logger.warn("headlineLines: " + headlineLines + " cannot be less than 1.");
            mHeadlineLines = 1;
        } else if (headlineLines > 2) {
            logger.warn("headlineLines: " + headlineLines + " cannot be greater than 2.");
            mHeadlineLines = 2;
        } else {
            mHeadlineLines = headlineLines;
        }
        // The headline view may not exist yet. The clamped value is still stored and used when the
        // view is configured later.
        if (mHeadlineTextView != null) {
            configureHeadlineLayout();
            mHeadlineTextView.requestLayout();
        }
    }

    @Override
    protected int getMaxLines() {
        // Phones allow at most two text lines; tablets use the parent's limit.
        return mIsTablet ? super.getMaxLines() : 2;
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        // Stores the height the parent derived from the line count, so getRecommendedHeight uses
        // it instead of a dynamic height.
        mCellHeight = mHeight;
    }

    /**
     * Single action in PREDEFINED action range
     */
    @Keep
    public enum ContactAction {
        /**
         * This action can initiate a new call session.
         */
        CALL,
        /**
         * This action can initiate a new message session.
         */
        MESSAGE,
        /**
         * This action can initiate a new video call session.
         */
        VIDEO_CALL,
        /**
         * This action can initiate a new Email session.
         */
        EMAIL,
        /**
         * This action can initiate a new page or focus.
         */
        DETAIL,
        /**
         * This action can initiate a new CUSTOM session.
         */
        CUSTOM;
        static {
            // Each constant starts with its default accessibility description;
            // setActionDescriptionResId can replace it later.
            CALL.mActionDescriptionResId = R.string.call_contact_action_description;
            MESSAGE.mActionDescriptionResId = R.string.message_contact_action_description;
            VIDEO_CALL.mActionDescriptionResId = R.string.video_call_contact_action_description;
            EMAIL.mActionDescriptionResId = R.string.email_contact_action_description;
            DETAIL.mActionDescriptionResId = R.string.detail_contact_action_description;
            CUSTOM.mActionDescriptionResId = R.string.custom_contact_action_description;
        }

        String getActionDescription(Context context) {
            // Looks up the string each time it is called, so the result follows the current
            // resource id and the context's locale.
            return context.getResources().getString(mActionDescriptionResId);
        }

        /**
         * Held on the enum constant itself, so it is shared by every ContactCell in the process.
         */
        private int mActionDescriptionResId;

        /**
         * Set the action description resource id for custom action.
         * Fiori cell does nothing with the action. There is a content description on the action button for accessibility.
         * The default content description for CUSTOM is R.string.custom_contact_action_description
         *
         * @param actionDescriptionResId String resources id for the action description
         */
        public void setActionDescriptionResId(int actionDescriptionResId) {
            // Works on any constant, not only CUSTOM. Because the constant is shared, the change
            // affects every cell. Only buttons created after the call pick it up, since
            // createActionButton reads the description once.
            mActionDescriptionResId = actionDescriptionResId;
        }
    }

    private ContactAction[] parseActions(String actionName) {
        // StringTokenizer skips empty tokens, so "CALL,,EMAIL" yields two actions and the array is
        // sized exactly by countTokens.
        StringTokenizer st = new StringTokenizer(actionName, ",");
        ContactAction[] actions = new ContactAction[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            // Trimming and upper-casing with a fixed English locale make " video_call" match
            // VIDEO_CALL whatever the device locale is.
            String actionNameStr = st.nextToken().trim().toUpperCase(Locale.ENGLISH);
            try {
                actions[i++] = ContactAction.valueOf(actionNameStr);
            } catch (IllegalArgumentException e) {
                // Any name that is not a constant aborts inflation, with the enum lookup error as
                // the cause.
                throw new InflateException("Unknown action type in contactActions: '" + actionNameStr + "'", e);
            }
        }
        return actions;
    }

    /**
     * Sets the actions on the ContactCell. One action button is created for each action.
     *
     * @param actions                   The actions you want to show on the ContactCell.
     *                                  It supports following actions: {@link ContactCell.ContactAction#CALL},
     *                                  {@link ContactCell.ContactAction#MESSAGE}, {@link ContactCell.ContactAction#VIDEO_CALL},
     *                                  {@link ContactCell.ContactAction#EMAIL}, {@link ContactCell.ContactAction#DETAIL} and {@link ContactCell.ContactAction#CUSTOM}.
     *                                  Actions beyond the contact action limit are not displayed. If you pass nothing inside, no action will be created inside ContactCell.
     */
    public void setContactActions(final ContactAction... actions) {
        // The list is backed by the caller's array, so mContactActions reflects later changes the
        // caller makes to that array.
        List<ContactAction> actionsList = Arrays.asList(actions);
        // Skips the rebuild only when both lists hold the same actions in the same order. For
        // example, [CALL, EMAIL] after [EMAIL, CALL] still rebuilds. A null element in the array
        // would throw here when sizes match.
        if (actionsList.size() == mContactActions.size()) {
            boolean actionsAreEqual = true;
            for (int i = 0; i < actionsList.size(); i++) {
                if (!actionsList.get(i).equals(mContactActions.get(i))) {
                    actionsAreEqual = false;
                    break;
                }
            }
            if (actionsAreEqual) {
                return;
            }
        }
        // Old buttons are removed before new ones are added. Otherwise the new buttons would be
        // appended after the old ones in mContactActionViews and shift their indexes.
        clearContactActions();
        for (ContactAction action : actions) {
            // Each button registers itself in mContactActionViews through addViewToGroup and
            // addView, so the list order follows the actions order.
            createActionButton(action);
        }
        mContactActions = actionsList;
    }

    private void clearContactActions() {
        // Copies the list before clearing it. removeView would also remove from
        // mContactActionViews, and after the clear that removal finds nothing.
        List<ImageButton> tmpToRemove = new ArrayList<>(mContactActionViews);
        mContactActionViews.clear();
        for (ImageButton btn : tmpToRemove) {
            // Skips buttons that are no longer children of this cell, so removeView is called only
            // for attached views.
            if (btn != null && isChild(btn)) {
                removeView(btn);
            }
        }
    }

    @NonNull
    private ImageButton createActionButton(ContactAction action) {
        // Built in code with the toolbar navigation button style rather than inflated; the created
        // button is returned, though setContactActions does not use it.
        ImageButton actionView = new AppCompatImageButton(getContext(), null, R.attr.toolbarNavigationButtonStyle);
        actionView.setImageResource(getImageResource(action));
        actionView.setBackground(getContext().getResources().getDrawable(R.drawable.cell_action_icon_border, getContext().getTheme()));
        // Keeps the button at least one icon wide; measureActions later measures it at exactly the
        // icon size.
        actionView.setMinimumWidth(mIconSize);
        actionView.setImageTintList(getContactActionImageTintList());
        // Stores the action on the button under contactActionTag, so code holding the view can
        // read back which action it stands for.
        actionView.setTag(R.id.contactActionTag, action);
        actionView.setContentDescription(action.getActionDescription(getContext()));
        // Goes through addViewToGroup so that addView sees the action group and records the
        // button.
        addViewToGroup(actionView, LayoutParams.LAYOUT_GROUP_ACTION);
        return actionView;
    }

    protected ColorStateList mImageTintList;

    // Loads the tint list once and caches it. A subclass can assign mImageTintList beforehand to
    // use its own tint for every button created afterward.
    protected ColorStateList getContactActionImageTintList() {
        if (mImageTintList == null) {
            mImageTintList = AppCompatResources.getColorStateList(getContext(), R.color.image_tint);
        }
        return mImageTintList;
    }

    private int getImageResource(ContactAction action) {
        int imgRes;
        switch (action) {
            case CALL:
                imgRes = R.drawable.ic_sap_icon_call;
                break;
            case EMAIL:
                imgRes = R.drawable.ic_sap_icon_email;
                break;
            case VIDEO_CALL:
                imgRes = R.drawable.ic_sap_icon_video_call;
                break;
            case MESSAGE:
                imgRes = R.drawable.ic_sap_icon_comment;
                break;
            case DETAIL:
                imgRes = R.drawable.ic_sap_icon_hint;
                break;
            case CUSTOM:
            // CUSTOM and any value not listed share the help icon.
            default:
                imgRes = R.drawable.ic_sap_icon_sys_help;
                break;
        }
        return imgRes;
    }

    public int getContactActionCounts() {
        // Counts every tracked action view, including any beyond getContactActionLimit that are
        // laid out with zero size.
        return mContactActionViews.size();
    }

    @NonNull
    public ImageButton getContactActionView(int index) {
        // Rejects indexes past the end; a negative index reaches the list's get, which also throws
        // IndexOutOfBoundsException.
        if (mContactActionViews == null || mContactActionViews.isEmpty() || index >= mContactActionViews.size()) {
            throw new IndexOutOfBoundsException();
        }
        return mContactActionViews.get(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The start and end margins come from the window width, not from the view's own left and
        // right padding.
        int start = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());
        int end = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int horizontalPadding = start + end;
        int usedWidth = 0;
        int usedHeight = 0;
        int childState = 0;
        // The detail image is measured first, and its width seeds usedWidth for the action
        // measurement.
        DetailImageMeasurement detailImageMeasurement = new DetailImageMeasurement(childState, usedWidth).invoke();
        childState = detailImageMeasurement.getChildState();

        usedWidth = detailImageMeasurement.getWidthUsed();

        Measurement actionMeasurement = measureActions(widthMeasureSpec, usedWidth, childState);
        // measureActions began from the image width, so subtracting it leaves only the width of
        // the actions. This is the amount taken from the description's share of the width.
        int descriptionUsedWidth = actionMeasurement.getWidth() - detailImageMeasurement.getWidthUsed();
        usedWidth += descriptionUsedWidth;
        if (shouldLayoutContactActions()) {
            // layoutActions extends the buttons by half the gap between touch size and icon size
            // into the end margin. That half is given back here; for example, a touch size of 48
            // and icon size of 24 return 12 px.
            usedWidth -= (mMinTouchSize - mIconSize) / 2; // reduce button padding
            descriptionUsedWidth -= (mMinTouchSize - mIconSize) / 2; // reduce button padding
        }
        childState = actionMeasurement.getChildState();

        // The width left for the title text after the image, the actions and both lateral margins;
        // the worked example is in getRemainedWidth.
        int remainedTextWidth = getRemainedWidth(widthMeasureSpec, usedWidth);
        int remainedDescriptionWidth = getRemainedDescriptionWidth(widthMeasureSpec, descriptionUsedWidth);
        checkTextWidth(remainedTextWidth, remainedDescriptionWidth);
        int curInlineHeight = 0;
        int curTextOnlyHeight = 0;
        // The description is measured only on tablets, with a positive width percent and non-empty
        // text; onLayout uses the same condition.
        if (mIsTablet && mDescriptionWidthPercent > 0
                && shouldLayout(mDescriptionTextView)
                && !TextUtils.isEmpty(getDescription())) {
            measureTextLayout(mDescriptionTextView, getDescriptionWidth());
            usedWidth += mDescriptionTextView.getMeasuredWidth() + getHorizontalMargins(mDescriptionTextView) + mLargeMargin;
            curInlineHeight = mDescriptionTextView.getMeasuredHeight() + getVerticalMargins(mDescriptionTextView);
            childState = combineMeasuredStates(childState, mDescriptionTextView.getMeasuredState());
        }
        if (shouldLayout(mHeadlineTextView)) {
            measureTextLayout(mHeadlineTextView, getTitleWidth());
            curTextOnlyHeight += mHeadlineTextView.getMeasuredHeight();
            childState = combineMeasuredStates(childState, mHeadlineTextView.getMeasuredState());
        }
        if (shouldLayout(mSubheadlineTextView)) {
            measureTextLayout(mSubheadlineTextView, getTitleWidth());
            curTextOnlyHeight += mSubheadlineTextView.getMeasuredHeight();
            childState = combineMeasuredStates(childState, mSubheadlineTextView.getMeasuredState());
        }

        // The title text takes all remaining width, so the sum normally reaches the full spec
        // width.
        usedWidth += remainedTextWidth + horizontalPadding;

        // When the title is top aligned and both headline and description are shown,
        // offset the description height by the baseline difference between headline and description.
        // The content height is the larger of that height and the headline plus subheadline height.
        if (!shouldLayout(mHeadlineTextView)
            || !shouldLayout(mDescriptionTextView)
            || verticalCenterAlignTitle()){
            // verticalCenterAlignTitle returns true in this class, so only subclasses that return
            // false reach the baseline-offset branch.
            usedHeight = curInlineHeight;
        } else {
            // Lowers the description by the headline-to-description baseline gap so their first
            // lines line up. For example, baselines of 30 and 20 add 10 px to the description
            // height.
            usedHeight = curInlineHeight + (mHeadlineTextView.getBaseline() - mDescriptionTextView.getBaseline());
        }
        usedHeight = Math.max(usedHeight, curTextOnlyHeight) + verticalPadding;

        // The cell is never shorter than the recommended height from getLines or the dynamic line
        // count.
        usedHeight = Math.max(getRecommendedHeight(), usedHeight);

        // Width goes through resolveSizeAndState and may be clipped by the spec. Height is always
        // EXACTLY the computed value, whatever heightMeasureSpec was.
        setMeasuredDimension(
                resolveSizeAndState(
                        Math.max(usedWidth, getSuggestedMinimumWidth()),
                        widthMeasureSpec,
                        childState & MEASURED_STATE_MASK),
                MeasureSpec.makeMeasureSpec(usedHeight, MeasureSpec.EXACTLY));
    }

    // With getLines() at 0 the height is recomputed from the current layout lines and cached in
    // mCellHeight. Otherwise the value setLines stored is returned unchanged.
    protected int getRecommendedHeight() {
        // Respect the setLines
        mCellHeight = getLines() == 0 ? calculateDynamicHeight(getLayoutLines()) : mCellHeight;

        return mCellHeight;
    }

    @Override
    protected void onLayout(boolean changed, int p_left, int p_top, int p_right, int p_bottom) {

        final boolean isRTL = (getLayoutDirection() == LAYOUT_DIRECTION_RTL);

        final int width = getWidth();
        final int height = getHeight();
        final int start = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());
        final int end = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        int innerRightEdge = width - end;
        int realBottom = height - paddingBottom;
        int paddedHeight = realBottom - paddingTop;
        // This first top, centered on the image size, is used only to place the detail image; the
        // title top is recomputed below.
        int titleTop = verticalCenterAlignTitle() ? (paddedHeight - mImageSize) / 2 + paddingTop : paddingTop;

        DetailImageLayout detailImageLayout = new DetailImageLayout(isRTL, titleTop, start, innerRightEdge).invoke();
        // The image layout returns the edges still free after the image, on the left in LTR and on
        // the right in RTL.
        int innerLeftEdge = detailImageLayout.getNextLeft();
        innerRightEdge = detailImageLayout.getNextRight();

        int titleRight = innerLeftEdge + getTitleWidth();
        int titleLeft;
        if (isRTL) {
            // In RTL the title is placed against the right inner edge and extends leftward by its
            // measured width.
            titleRight = innerRightEdge;
            titleLeft = innerRightEdge - getTitleWidth();
        } else {
            titleLeft = innerLeftEdge;
        }
        int maxRequiredTopSpace = 0;
        if (shouldLayout(mHeadlineTextView)) {
            int maxHeadlineLine = mHeadlineTextView.getLineCount();
            // The block height is taken from line count times line height, not from the measured
            // height. For example, 2 headline lines of 20 px add 40.
            int requireLineHeight = maxHeadlineLine * mHeadlineTextView.getLineHeight();
            maxRequiredTopSpace += requireLineHeight;
        }
        if (shouldLayout(mSubheadlineTextView)) {
            maxRequiredTopSpace += mSubheadlineTextView.getLineCount() * mSubheadlineTextView.getLineHeight();
        }
        titleTop = paddingTop;
        if(verticalCenterAlignTitle()) {
            if (shouldLayout(mHeadlineTextView) && shouldLayout(mSubheadlineTextView)) {
                // All three branches center the text block in the padded height. For example, a
                // padded height of 80 and a 40 px block give paddingTop + 20. With neither view
                // shown, the top stays at paddingTop.
                titleTop += (paddedHeight - maxRequiredTopSpace) / 2;
            } else if (shouldLayout(mHeadlineTextView)) {
                // it is not a 2-lines layout
                titleTop += (paddedHeight - maxRequiredTopSpace) / 2 ;
            } else if (shouldLayout(mSubheadlineTextView)) {
                titleTop += (paddedHeight - maxRequiredTopSpace) / 2;
            }
        }

        if (shouldLayout(mHeadlineTextView)) {
            GroupLayoutParams lp = (GroupLayoutParams) mHeadlineTextView.getLayoutParams();
            int height1 = mHeadlineTextView.getMeasuredHeight() + titleTop;
            mHeadlineTextView.layout(titleLeft, titleTop, titleRight, height1);
            // The headline's bottom margin is the gap before the subheadline.
            titleTop = height1 + lp.bottomMargin;
        }
        if (shouldLayout(mSubheadlineTextView)) {
            int height1 = mSubheadlineTextView.getMeasuredHeight() + titleTop;
            mSubheadlineTextView.layout(titleLeft, titleTop, titleRight, height1);
        }
        if (mIsTablet && mDescriptionWidthPercent > 0
                && shouldLayout(mDescriptionTextView)
                && !TextUtils.isEmpty(getDescription())) {
            int right;
            int left;
            if (isRTL) {
                // The description sits one large margin beyond the title, on the left in RTL and
                // on the right in LTR, and uses its measured width.
                right = titleLeft - mLargeMargin;
                left = right - mDescriptionTextView.getMeasuredWidth();
            } else {
                left = titleRight + mLargeMargin;
                right = left + mDescriptionTextView.getMeasuredWidth();
            }

            int top;
            if (verticalCenterAlignTitle()) {
                // When centered, the description spans the full padded height and centers its text
                // within it through gravity.
                mDescriptionTextView.setGravity(Gravity.CENTER_VERTICAL);
                top = paddingTop;
            } else {
                top = shouldLayout(mHeadlineTextView)
                        ? paddingTop + mHeadlineTextView.getBaseline() - mDescriptionTextView.getBaseline()
                        : paddingTop;
                mDescriptionTextView.setGravity(Gravity.TOP);
            }

            mDescriptionTextView.layout(left, top, right, realBottom);
        }

        // Actions use the edges left after the detail image; they start from the end side, so they
        // do not depend on the title position.
        layoutActions(isRTL, paddingTop, paddedHeight, innerLeftEdge, innerRightEdge);

        // Use the window-size based margin on the start side and the fixed cell padding on the end side.
        int rightPadding = (int) getResources().getDimension(R.dimen.hierarchy_object_cell_padding_right);
        if(getLayoutDirection() == LAYOUT_DIRECTION_RTL){
            // The padding is written after layout has run. In RTL the window-based margin goes on
            // the right and the fixed cell padding on the left; LTR is the mirror.
            setPadding(rightPadding, getPaddingTop(), Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext()), getPaddingBottom());
        } else {
            setPadding(Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext()), getPaddingTop(), rightPadding, getPaddingBottom());
        }
    }

    @Override
    protected int getRemainedWidth(int widthMeasureSpec, int usedWidth) {
        // Calculate the remained width for other elements
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Remove both marginStart and marginEnd from the remained width
        int lateralMargin = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());
        // Both lateral margins are removed. For example, a 1080 px spec with 16 px margins and 300
        // px used leaves 1080 - 32 - 300 = 748, and negative results become 0.
        availableWidth = availableWidth - lateralMargin * 2;
        int remainedWidth = availableWidth - usedWidth;
        remainedWidth = Math.max(0, remainedWidth);
        return remainedWidth;
    }

    @Override
    protected int getRemainedDescriptionWidth(int widthMeasureSpec, int usedWidth) {
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Remove one lateral margin and the used width from the description share of the width
        int lateralMargin = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());
        // Only one lateral margin is removed from the description's share. For example, 1200 px at
        // 0.3 with a 24 px margin and 100 px used gives 360 - 24 - 100 = 236, floored at 0.
        int remainedDescriptionWidth = (int) (availableWidth * mDescriptionWidthPercent) - lateralMargin- usedWidth;
        remainedDescriptionWidth = Math.max(0, remainedDescriptionWidth);
        return remainedDescriptionWidth;
    }


    @Override
    protected void configureDescriptionLayout() {
        // Adds to the parent's configuration the gravity that matches the title alignment, the
        // same gravity onLayout applies.
        super.configureDescriptionLayout();
        if (mDescriptionTextView != null) {
            if (verticalCenterAlignTitle()) {
                mDescriptionTextView.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                mDescriptionTextView.setGravity(Gravity.TOP);
            }
        }
    }

    protected void layoutActions(boolean isRTL, int top, int paddedHeight, int leftEdge, int rightEdge) {
        int limit = getContactActionLimit();
        int buttonSpace = (mMinTouchSize - mIconSize) / 2;
        // Widens both edges by the half gap between touch size and icon size, so button padding
        // reaches into the margin and the icon lines up with the edge.
        leftEdge -= buttonSpace;
        rightEdge += buttonSpace;
        // Walks from the last action to the first, so in LTR the last action within the limit is
        // rightmost and the first is innermost; RTL mirrors this from the left edge.
        for (int i = mContactActionViews.size() - 1; i >= 0; i--) {
            ImageButton button = mContactActionViews.get(i);
            if (i >= limit) {
                // hide the views beyond the limit
                button.layout(0, 0, 0, 0);
                continue;
            }
            if (!shouldLayout(button)) {
                continue;
            }
            // Centers each button in the padded height, or pins it to the top when title centering
            // is off.
            int buttonTop = verticalCenterAlignTitle() ? (paddedHeight - button.getMeasuredHeight()) / 2 + top : top;
            int buttonBottom = buttonTop + button.getMeasuredHeight();
            if (isRTL) {
                int buttonRight = leftEdge + button.getMeasuredWidth();
                button.layout(leftEdge, buttonTop, buttonRight, buttonBottom);
                // Each button moves the next position outward by its width plus a small margin.
                leftEdge = buttonRight + mSmallMargin;
            } else {
                int buttonLeft = rightEdge - button.getMeasuredWidth();
                button.layout(buttonLeft, buttonTop, rightEdge, buttonBottom);
                rightEdge = buttonLeft - mSmallMargin;
            }
        }
    }

    /**
     * Maximum of contact action views that can be displayed, subclasses may override this if needed
     *
     * @return the maximum allowed contact action views
     */
    protected int getContactActionLimit() {
        // Tablets show up to 4 actions. Phones show 3 when an avatar stack is shown or the detail
        // image space is kept, and 4 otherwise.
        return mIsTablet ? 4 : (shouldLayout(mAvatarStack) || mPreserveDetailImageSpacing ? 3 : 4);
    }

    protected boolean shouldLayoutContactActions() {
        // Decides from the whole action list whether action spacing and the touch-padding
        // adjustment in onMeasure apply.
        return shouldLayout(mContactActionViews);
    }

    protected Measurement measureActions(int widthMeasureSpec, int usedWidth, int childState) {
        if (shouldLayoutContactActions()) {
            int actionCount = getContactActionLimit();
            // Measures only actions within the limit, in list order, each as an icon-sized square
            // plus its margins and a small margin.
            for (int i = 0; i < mContactActionViews.size() && i < actionCount; ++i) {
                ImageButton detailView = mContactActionViews.get(i);
                if (!shouldLayout(detailView)) {
                    continue;
                }
                measureChildFixed(detailView, mIconSize, mIconSize, true);
                usedWidth += detailView.getMeasuredWidth() + getHorizontalMargins(detailView) + mSmallMargin;
                childState = combineMeasuredStates(childState, detailView.getMeasuredState());
            }
            // Adds one extra small margin after the group, and on tablets also a tiny margin.
            usedWidth += mSmallMargin + (mIsTablet ? mTinyMargin : 0);
        }
        return new Measurement(usedWidth, childState);
    }

    protected boolean verticalCenterAlignTitle() {
        // Always align headline, subheadline and detail icons vertically.
        return true;
    }

    @Override
    protected void addViewToGroup(View child, @LayoutParams.LayoutGroup int group) {
        // Keeps compatible params, converts others, and creates defaults when there are none; the
        // group is then set before addView sees the params.
        ViewGroup.LayoutParams childParams = child.getLayoutParams();
        LayoutParams lp;
        if (childParams == null) {
            lp = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(childParams)) {
            lp = generateLayoutParams(childParams);
        } else {
            lp = (LayoutParams) childParams;
        }
        lp.setLayoutGroup(group);
        addView(child, lp);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only children in the action group are checked and tracked; other groups pass straight to
        // the parent.
        if (params instanceof LayoutParams
                && ((LayoutParams) params).getLayoutGroup() == LayoutParams.LAYOUT_GROUP_ACTION) {

            if (!(child instanceof ImageButton)) {
                // A non-ImageButton in the action group aborts with InflateException, including
                // XML children that leave app:layout_contact_group unset.
                throw new InflateException("Only ImageButton is allowed as contact action view");
            }

            ImageButton actionView = (ImageButton) child;
            mContactActionViews.add(actionView);
        }

        super.addView(child, index, params);
    }

    @Override
    public void removeView(View child) {
        // Removes the child from tracking before detaching it, so getContactActionCounts and
        // layout no longer see it.
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp != null && lp.getLayoutGroup() == LayoutParams.LAYOUT_GROUP_ACTION) {
            mContactActionViews.remove(child);
        }
        super.removeView(child);
    }

    // Pairs the width used so far with the combined measured state, so measureActions can return
    // both to onMeasure.
    protected static class Measurement {
        private int mWidth;
        private int mChildState;

        public Measurement(int width, int childState) {
            mWidth = width;
            mChildState = childState;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getChildState() {
            return mChildState;
        }
    }

}
