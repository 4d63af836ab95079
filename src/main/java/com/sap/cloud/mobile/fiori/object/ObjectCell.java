package com.sap.cloud.mobile.fiori.object;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.FontRes;
import androidx.annotation.IntDef;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.StaticLayoutTextView;
import com.sap.cloud.mobile.fiori.common.Tag;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A list cell that shows a title (headline), subtitle (subheadline), descriptive text (description),
 * data/status (status), tags and icons in a fixed layout. This type of list cell is one of Fiori's "entity cells."
 * An Object Cell may have a checkbox and a secondary action.
 *
 */
public class ObjectCell extends AbstractEntityCell {

    /**
     * Indicate that the status is a negative status.
     */
    public static final int NEGATIVE = R.drawable.ic_sap_icon_status_diamond_filled;
    /**
     * Indicate that the status is a critical status.
     */
    public static final int CRITICAL = R.drawable.ic_sap_icon_message_warning;
    /**
     * Indicate that the status is a positive status.
     */
    public static final int POSITIVE = R.drawable.ic_sap_icon_sys_enter;
    /**
     * The animation duration when the object cell is shown.
     */
    public static final int SHOW_DURATION = 200;
    /**
     * The animation duration when the object cell is dismissed.
     */
    public static final int DISMISS_DURATION = 150;
    /**
     * Upper bound for status rows. It sizes mStatusColors and mStatusIconsPlacements and is the
     * limit passed to assertItemInBounds for status indices, so only indices 0 and 1 are accepted.
     */
    private static final int MAX_STATUS_NUMBER = 2;
    /**
     * Upper bound for icon-stack entries; setIcon, setIconColor and getIconColor reject any index
     * other than 0 or 1.
     */
    private static final int MAX_ICON_NUMBER = 2;
    /**
     * Prefix for the IndexOutOfBoundsException messages thrown by the tag methods when a negative
     * tag index is passed.
     */
    private static final String mWrongIndex = "Wrong index ";
    /**
     * Receives the warnings from setFootnoteLines clamping and the errors logged by
     * assertItemInBounds; neither case throws.
     */
    private static final Logger logger = LoggerFactory.getLogger(ObjectCell.class);
    /**
     * Line height multiplier for detecting one line of text.
     */
    private static final float ONE_LINE_MULT = 0.5f;
    /**
     * Line height multiplier for detecting two lines of text.
     */
    private static final float TWO_LINE_MULT = 1.5f;
    /**
     * Line height multiplier for detecting three lines of text.
     */
    private static final float THREE_LINE_MULT = 2.5f;

    /**
     * List of icons (Icon Stack).
     */
    private List<View> mIconViews;
    /**
     * Pool of icon-stack views detached from the cell. setGroupItem draws on it before creating a
     * new view, addView takes a view out again once it is reattached, and clearGroupItems empties
     * it.
     */
    private List<View> mRemovedIconViews;
    /**
     * Per-index explicit icon colors, where 0 means no explicit color. It starts with three zero
     * entries, so getIconColor for index 0 or 1 returns 0 before any color is set.
     */
    private List<Integer> mIconColors;
    private float mIconTextSize;
    /**
     * Column width every icon-stack child is laid out in, whether it shows an image or text.
     */
    private int mIconStackWidth;
    /**
     * Icon-stack width plus the medium margin; one keyline step used by retrieveKeylineIndent,
     * IconStackMeasurement and IconStackLayout when the stack takes or keeps space.
     */
    private int mIconStackWidthWithMargin;
    /**
     * Gap placed between stacked icons; the measurement and layout code subtract the trailing one
     * after the last icon.
     */
    private int mIconVerticalPadding;
    /**
     * Fixed height given to text entries in the icon stack, and the target line height for their
     * line spacing in addView.
     */
    private int mIconLineHeight;

    /**
     * Paint built from mFootnoteTextAppearance. The footnote font, size and color setters change
     * it in place and then rebuild the layout.
     */
    protected TextPaint mFootnotePaint;
    /**
     * Static layout of the footnote text, rebuilt by configureFootnoteLayout at the current title
     * width and line limit.
     */
    protected StaticLayout mFootnoteLayout;
    /**
     * View that draws mFootnoteLayout. configureFootnoteLayout passes it to setTextView and stores
     * the result, so it can stay null until a footnote layout is first built.
     */
    protected StaticLayoutTextView mFootnoteTextView;
    /**
     * Unwrapped pixel width of the footnote text, measured by the footnote paint in onMeasure each
     * time the footnote is laid out.
     */
    protected int mFootnoteWidth;

    /**
     * Views of the data and status area.
     */
    protected List<View> mStatusViews;
    /**
     * Pool of status views detached from the cell, reused by setGroupItem while
     * isReusingGroupItems returns true.
     */
    protected List<View> mRemovedStatusViews;
    /**
     * Text labels paired by index with status views. They are added with plain addView and
     * detached with the parent's removeView, so the group bookkeeping in this class never touches
     * them.
     */
    protected List<View> mStatusLabelViews;
    /**
     * Per-index status colors, 0 meaning the default status color. It holds MAX_STATUS_NUMBER
     * zeros after construction and after clearStatuses, and setStatusColor applies each value to
     * both the status view and its label.
     */
    protected List<Integer> mStatusColors;
    /**
     * Per-index flag read by layoutStatus for image statuses that have a label. True puts the icon
     * before the label toward the start edge, and false puts the icon at the end edge with the
     * label before it.
     */
    protected List<Boolean> mStatusIconsPlacements;
    protected float mStatusTextSize;
    protected int mStatusVerticalPadding;
    protected int mStatusLineHeight;
    /**
     * Consumers can set the width of the Object Cell's Status area using a value other than the default
     * by using the property, mStatusWidth.
     */
    protected int mStatusWidth;
    /**
     * Width the status column reported in the last onMeasure pass. It is a fixed mStatusWidth or
     * the widest measured status, and 0 when no status was measured.
     */
    protected int mMeasuredStatusWidth;
    /**
     * Width reserved for the selection checkbox. Together with the large or medium margin it also
     * gives the slide offset of show and dismiss.
     */
    private int mCheckBoxWidth;
    /**
     * The Object Cell resizes its Status area from its default width up to this maximum width when necessary
     * in order to show data and status elements.
     */
    protected int mMaxStatusSize;
    /**
     * Text appearance resource used to build mFootnotePaint; 0 when no style attribute supplied
     * one.
     */
    private int mFootnoteTextAppearance;
    /**
     * Spacing added above the subheadline and the footnote in both measure and layout; it is
     * loaded from the icon vertical padding dimension.
     */
    private int mTextVerticalPadding;

    /**
     * Touch rectangle last given to the TouchDelegate. onLayout compares against it so that a new
     * delegate is only installed when the action bounds change.
     */
    private Rect mSecondaryActionRect;
    /**
     * Footnote text; null or empty means no footnote line is counted by retrieveLines.
     */
    private CharSequence mFootnote;
    /**
     * Height given to each tag when TagMeasurement measures it, and the target line height for tag
     * line spacing.
     */
    protected int mTagLineHeight;
    private float mTagTextSize;

    /**
     * Attribute icons shown below the status rows at the end edge. This group has no upper index
     * bound, and entries may be null placeholders.
     */
    protected List<View> mAttributeIconViews;
    private List<View> mRemovedAttributeIconViews;
    private List<Integer> mAttributeIconColors;
    /**
     * The mCached fields hold values read from styled attributes in the constructor.
     * initObjectCell copies them into the live fields, so resetCell can restore the styled state.
     */
    private Drawable mCachedUnreadIcon;
    private Drawable mCachedActionImage;
    private CharSequence mCachedSecondaryActionDescription;
    private boolean mActionTopAlign;
    private boolean mDynamicStatusWidth;
    private int mCachedFootnoteLines;
    private int mCachedFootnoteTextAppearance;
    private CharSequence mCachedFootnote;
    private int mCachedStatusWidth;
    private boolean mCachedDynamicStatusWidth;
    private boolean mCachedActionTopAlign;
    /**
     * End-side width worked out in onMeasure: the action button, the action spacing, and the
     * larger of the status column or the attribute icon row. onLayout subtracts it from the tag
     * row width when the statuses take the whole row count or on tablets.
     */
    private int mEndWidth;

    /**
     * Tag views in display order. mTagTints and mTagColors are parallel lists, and addView appends
     * a 0 to both for each new tag.
     */
    protected List<View> mTagViews;
    protected List<Integer> mTagTints;
    protected List<Integer> mTagColors;
    /**
     * Default tag text color from the theme, used by setTag when no explicit text color is stored
     * for that index.
     */
    protected int mDefaultTagTextColor;
    private int mDefaultIconLabelColor;
    private int mDefaultIconColor;
    protected int mDefaultStatusTextColor;

    /**
     * When true, onLayout shows the checkbox at the start edge, shifts the text column past it,
     * and measurement reserves its width; the detail image is then not swapped for the check icon
     * on selection.
     */
    protected boolean mIsSelectable;
    protected CheckBox mCheckBox;
    private ImageButton mSecondaryActionView;
    protected ImageView mUnreadIcon;
    private View.OnClickListener mSecondaryActionOnClickListener;
    private CharSequence mSecondaryActionDescription;
    /**
     * When true, the icon-stack column keeps its width even without icons, both in
     * retrieveKeylineIndent and in the stack measure and layout.
     */
    private boolean mPreserveIconStackSpacing;
    private boolean mCachedPreserveIconStackSpacing;
    /**
     * When true, both the detail image space and the icon-stack space are reserved, and
     * retrieveKeylineIndent always returns the second keyline.
     */
    private boolean mPreserveIconImageContainer;
    private boolean mCachedPreserveIconImageContainer;
    /**
     * Text start offset when only one of the icon stack or detail image takes space; it is
     * recomputed by retrieveKeylineIndent.
     */
    private int mKeylineIndentOne;
    /**
     * Text start offset when both the detail image and the icon stack take space: the first
     * keyline plus the icon-stack width with margin.
     */
    private int mKeylineIndentTwo;
    /**
     * Clamped footnote line limit; values of 0 or less make configureFootnoteLayout fall back to
     * getMaxLines.
     */
    protected int mFootnoteLines;
    /**
     * Description line count taken from a throwaway layout when rendering is asynchronous. The
     * tablet branch of onMeasure uses it instead of the view's current line count.
     */
    private int mDescLineCount;

    /**
     * Whether the checkbox is considered shown. show sets it up front, and the shared animator
     * listener clears it when a dismiss animation ends.
     */
    protected boolean mIsShown;

    /**
     * True from the start of dismiss until the first of its animator sets ends. While set,
     * onLayout keeps the checkbox visible outside the content and onMeasure still reserves its
     * width.
     */
    protected boolean mIsDismissing;

    /**
     * Set on any animator set start and cleared on any end. show and dismiss do nothing while it
     * is true, so a new slide cannot begin before one set has finished.
     */
    protected boolean mIsAnimating;

    /**
     * Listener shared by every AnimatorSet that startAnimate creates. Each set calls it
     * separately, so the start and end logic runs once per animated view.
     */
    private AnimatorListenerAdapter mAnimatorListener;

    /**
     * Every list is built before the styled attributes are applied, because initObjectCell calls
     * setters that read these lists.
     */
    public ObjectCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Three zero entries seed mIconColors so that color lookups by icon index find a stored 0
        // instead of running past the list.
        Integer[] intArr = new Integer[3];
        Arrays.fill(intArr, 0);
        mIconViews = new ArrayList<>();
        mRemovedIconViews = new ArrayList<>();
        mIconColors = new ArrayList<>(Arrays.asList(intArr));
        mStatusViews = new ArrayList<>();
        mRemovedStatusViews = new ArrayList<>();
        mStatusLabelViews = new ArrayList<>();
        // Status colors and leading-icon flags start as MAX_STATUS_NUMBER entries, so
        // setGroupItemColor can set either index directly without appending.
        Integer[] statusColors = new Integer[MAX_STATUS_NUMBER];
        Arrays.fill(statusColors, 0);
        mStatusColors = new ArrayList<>(Arrays.asList(statusColors));
        Boolean[] statusIconPlacements = new Boolean[MAX_STATUS_NUMBER];
        Arrays.fill(statusIconPlacements, false);
        mStatusIconsPlacements = new ArrayList<>(Arrays.asList(statusIconPlacements));
        mAttributeIconViews = new ArrayList<>();
        mRemovedAttributeIconViews = new ArrayList<>();
        // The attribute icon colors are copied from the same zero array, so they start as two
        // independent zero entries; a new ArrayList copies the elements, so later changes do not
        // affect mStatusColors.
        mAttributeIconColors = new ArrayList<>(Arrays.asList(statusColors));
        mTagViews = new ArrayList<>();
        mTagTints = new ArrayList<>();
        mTagColors = new ArrayList<>();
        // The listener adjusts padding to go with the margin animation. Showing drops the start
        // padding to 0 so the animated left margins alone place the views, and the end padding is
        // always reset to the window-width-based margin.
        mAnimatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimating = true;
                // Only a show removes the start padding at start; a dismiss keeps it until its
                // end.
                if (!mIsDismissing) {
                    setPaddingRelative(0, getPaddingTop(),
                            Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext()), getPaddingBottom());
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimating = false;
                // The first set to end after a dismiss clears mIsDismissing, marks the cell as not
                // shown and puts the cached start padding back. Sets that end later see the flag
                // cleared and only reset mIsAnimating.
                if (mIsDismissing) {
                    mIsDismissing = false;
                    setIsShown(false);
                    setPaddingRelative(mCachedPaddingStart, getPaddingTop(),
                            Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext()), getPaddingBottom());
                }
            }
        };

        // Order matters: the styled values must be cached before initObjectCell copies them into
        // the live fields and calls the setters that use them.
        initializeStylizedObjectCellAttributes(attrs, defStyleAttr, defStyleRes);
        initObjectCell();
    }
    public ObjectCell(Context context) {
        // Chains to the attribute-set constructor with no attributes, which in turn applies the
        // cell's default style attribute and default style.
        this(context, null);
    }
    public ObjectCell(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.objectCellStyle);
    }
    public ObjectCell(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.ObjectCell);
    }

    /**
     * Called by constructors to initialize a subset of ObjectCell's stylable properties.
     */
    private void initializeStylizedObjectCellAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Reads the cell's styleable attributes, falling back to the given default style attribute
        // and default style resource.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ObjectCell, defStyleAttr, defStyleRes);

        // A footnote line count missing from the style becomes 1; setFootnoteLines clamps it
        // later.
        mCachedFootnoteLines = a.getInt(R.styleable.ObjectCell_footnoteLines, 1);
        mCachedFootnoteTextAppearance = a.getResourceId(R.styleable.ObjectCell_footnoteTextAppearance, 0);
        // The status width falls back to the library's default status width dimension, truncated
        // to whole pixels.
        mCachedStatusWidth = a.getDimensionPixelSize(R.styleable.ObjectCell_statusWidth, (int)getResources().getDimension(R.dimen.object_cell_status_width));
        mCachedPreserveIconStackSpacing = a.getBoolean(R.styleable.ObjectCell_preserveIconStackSpacing, false);
        mCachedPreserveIconImageContainer = a.getBoolean(R.styleable.ObjectCell_preserveIconImageContainer, false);
        mCachedDynamicStatusWidth = a.getBoolean(R.styleable.ObjectCell_dynamicStatusWidth, false);
        mCachedActionTopAlign = a.getBoolean(R.styleable.ObjectCell_actionTopAlign, false);
        mCachedFootnote = a.getString(R.styleable.ObjectCell_footnote);
        // Drawables and strings are kept unresolved here; initObjectCell only applies them when
        // they are non-null or non-empty.
        mCachedActionImage = a.getDrawable(R.styleable.ObjectCell_secondaryActionIcon);
        mCachedSecondaryActionDescription = a.getString(R.styleable.ObjectCell_secondaryActionDescription);
        mCachedUnreadIcon = a.getDrawable(R.styleable.ObjectCell_unreadIcon);
        // The TypedArray is recycled right after reading, so it must not be touched again here.
        a.recycle();
    }

    private void initObjectCell() {
        // Cap for the status column. StatusMeasurement never lets a status column grow past this,
        // even with dynamic width.
        mMaxStatusSize = (int)getResources().getDimension(R.dimen.object_cell_status_max_size);

        // The footnote paint must exist before setFootnote runs below, because
        // configureFootnoteLayout measures text with it.
        setFootnoteTextAppearance(mCachedFootnoteTextAppearance);

        mStatusWidth = mCachedStatusWidth;
        mStatusTextSize = getResources().getDimension(R.dimen.object_cell_status_font_size);
        mStatusLineHeight = (int)getResources().getDimension(R.dimen.object_cell_status_line_height);

        mCheckBoxWidth = (int) getResources().getDimension(R.dimen.object_cell_checkbox_width);


        mIconStackWidth = (int)getResources().getDimension(R.dimen.object_cell_icon_stack_width);
        // One keyline step: the icon-stack width plus the medium margin between the stack and the
        // next column.
        mIconStackWidthWithMargin = mIconStackWidth + mMediumMargin;
        mIconTextSize = getResources().getDimension(R.dimen.object_cell_icon_stack_font_size);
        mIconLineHeight = (int)getResources().getDimension(R.dimen.object_cell_icon_stack_line_height);
        mIconVerticalPadding = (int)getResources().getDimension(R.dimen.object_cell_icon_vertical_padding);

        mStatusVerticalPadding = (int)getResources().getDimension(R.dimen.object_cell_status_vertical_padding);

        // The text gap between stacked text lines uses the icon vertical padding dimension.
        mTextVerticalPadding = (int)getResources().getDimension(R.dimen.object_cell_icon_vertical_padding);

        mTagLineHeight = (int)getResources().getDimension(R.dimen.object_header_tag_line_height);
        mTagTextSize = getResources().getDimension(R.dimen.object_header_tag_font_size);

        // Each default color comes from the theme attribute when the theme defines it; otherwise
        // it comes from the given color resource.
        mDefaultTagTextColor = MaterialColors.getColor(this,
                R.attr.sap_fiori_color_t2, getResources().getColor(R.color.tagTextColor, getContext().getTheme()));

        mDefaultIconLabelColor = MaterialColors.getColor(getContext(),
                R.attr.sap_fiori_color_t2, getResources().getColor(R.color.sap_ui_content_label_color,null));

        mDefaultIconColor = MaterialColors.getColor(getContext(),
                R.attr.sap_fiori_color_t2, getResources().getColor(R.color.sap_ui_content_non_interactive_icon_color,null));

        mDefaultStatusTextColor = MaterialColors.getColor(getContext(),
                R.attr.sap_fiori_color_t2, getResources().getColor(R.color.sap_ui_neutral_text, null));

        mPreserveIconStackSpacing = mCachedPreserveIconStackSpacing;
        mPreserveIconImageContainer = mCachedPreserveIconImageContainer;

        mDynamicStatusWidth = mCachedDynamicStatusWidth;
        mActionTopAlign = mCachedActionTopAlign;

        final CharSequence footnote = mCachedFootnote;

        // Line clamping runs before the footnote is set, so the first footnote layout is built
        // with the clamped count.
        setFootnoteLines(mCachedFootnoteLines);

        // A styled footnote is only applied when the headline is limited to fewer than two lines
        // and the text is not empty.
        if (mHeadlineLines < 2 && !TextUtils.isEmpty(footnote)) {
            setFootnote(footnote);
        }

        Drawable actionImage = mCachedActionImage;
        if (actionImage != null) {
            setSecondaryActionIcon(actionImage);
        }

        final CharSequence secondaryActionDescription = mCachedSecondaryActionDescription;
        if (!TextUtils.isEmpty(secondaryActionDescription)) {
            setSecondaryActionIconDescription(secondaryActionDescription);
        }

        // The unread marker view is created every time, but it only becomes a child when
        // setUnreadIcon receives a drawable.
        mUnreadIcon = new ImageView(getContext());

        Drawable unreadIcon = mCachedUnreadIcon;
        if (unreadIcon != null) {
            setUnreadIcon(unreadIcon);
        }
        // Sets the unread marker visibility from the current read-state flags right after the view
        // exists.
        updateUiOnRead();

        // Keylines are seeded from the current image width; retrieveKeylineIndent recomputes them
        // whenever it is called.
        mKeylineIndentOne = mImageWidthWithMargin;
        mKeylineIndentTwo = mKeylineIndentOne + mIconStackWidthWithMargin;

        // The checkbox is made non-focusable in both touch and non-touch modes. It is added as a
        // system view, and onLayout sets its visibility.
        mCheckBox = new AppCompatCheckBox(getContext());
        mCheckBox.setFocusable(false);
        mCheckBox.setFocusableInTouchMode(false);

        mCheckBox.setButtonTintList(getResources().getColorStateList(R.color.fiori_check_box,
                getContext().getTheme()));

        addSystemView(mCheckBox);
    }
    /**
     * Reset all data inside a cell.
     */
    @Override
    public void resetCell() {
        // Content is cleared first. The parent reset follows, and then initObjectCell restores the
        // styled values and rebuilds the unread marker and checkbox.
        this.setHeadline((CharSequence)null);
        this.setSubheadline((CharSequence)null);
        this.setDescription((CharSequence)null);
        this.setDetailImage((Drawable)null);
        // Statuses, attribute icons and icons are cleared through their group helpers so that
        // their pools and color lists reset as well.
        this.clearStatuses();
        this.clearAttributeIcons();
        this.clearIcons();
        super.resetCell();
        this.initObjectCell();
    }

    @Override
    public void updateUiOnRead() {
        // INVISIBLE rather than GONE keeps the marker's slot; onLayout always lays out mUnreadIcon
        // at a fixed offset.
        if (mUnreadIcon != null) {
            if (mIsReadStateEnabled && !mIsRead) {
                mUnreadIcon.setVisibility(View.VISIBLE);
            } else {
                mUnreadIcon.setVisibility(View.INVISIBLE);
            }
        }

        super.updateUiOnRead();
    }
    @Override
    public void updateUiOnSelected() {
        // The avatar is only swapped for the check icon when the checkbox is not in use and the
        // avatar is shown or its space is kept.
        boolean avatarVisible = !mIsSelectable && (shouldLayout(mAvatarStack) || mPreserveDetailImageSpacing);
        if (mIsSelected) {
            if (avatarVisible) {
                // The original drawable is captured only once, so repeated selection does not
                // overwrite it with the check icon.
                mOriginalDetailImageDrawable =
                        mOriginalDetailImageDrawable == null ? getDetailImage() : mOriginalDetailImageDrawable;
                setDetailImage(mCheckIconDrawable);
            }
        } else {
            if (avatarVisible) {
                // On deselect a captured drawable is restored and forgotten; failing that, a
                // detail image character is shown again after clearing the image.
                if (mOriginalDetailImageDrawable != null) {
                    setDetailImage(mOriginalDetailImageDrawable);
                    mOriginalDetailImageDrawable = null;
                } else if (mDetailImageCharacter != null) {
                    setDetailImage(null);
                    setDetailImageCharacter(mDetailImageCharacter);
                }
            }
        }
        super.updateUiOnSelected();
    }
    /**
     * Set the passed-in id for the footnote's text appearance.
     */
    public void setFootnoteTextAppearance(int resId) {
        // Replaces the footnote paint, which drops any typeface, size or color set earlier through
        // the other footnote setters.
        mFootnoteTextAppearance = resId;
        mFootnotePaint = createTextPaint(mFootnoteTextAppearance);
        // The layout is only rebuilt when footnote text exists; the paint change alone takes
        // effect on the next configureFootnoteLayout.
        if (mFootnote != null) {
            configureFootnoteLayout();
            mFootnoteTextView.invalidate();
        }
    }
    /**
     * Set the passed-in id for the footnote font.
     */
    public void setFootnoteFont(@FontRes int fontResId) {
        // Resolves the font resource and delegates to the Typeface overload.
        setFootnoteFont(ResourcesCompat.getFont(getContext(), fontResId));
    }
    /**
     * Set the footnote font from the passed-in Typeface.
     */
    public void setFootnoteFont(Typeface typeFace) {
        // Changes the shared footnote paint in place, then rebuilds the static layout so the new
        // typeface affects wrapping.
        mFootnotePaint.setTypeface(typeFace);
        if (mFootnote != null) {
            configureFootnoteLayout();
            mFootnoteTextView.invalidate();
        }
    }
    /**
     * Set the footnote size from the passed-in value.
     */
    public void setFootnoteSize(float size) {
        // Text size is set in pixels on the paint, and the layout is rebuilt because the line
        // breaks may move.
        mFootnotePaint.setTextSize(size);
        if (mFootnote != null) {
            configureFootnoteLayout();
            mFootnoteTextView.invalidate();
        }
    }
    /**
     * Set the footnote color from the passed-in value.
     */
    public void setFootnoteColor(int color) {
        // Color is set on the paint; the layout is rebuilt because the static layout draws with
        // this paint.
        mFootnotePaint.setColor(color);
        if (mFootnote != null) {
            configureFootnoteLayout();
            mFootnoteTextView.invalidate();
        }
    }
    /**
     * Retrieve the contents of an ObjectCell's 'footnote' field.
     */
    public CharSequence getFootnote() {
        return mFootnote;
    }
    /**
     * Display the field's string, which is retrieved using its resource id.
     */
    public void setFootnote(int resId) {
        // Resolves the string resource and goes through the CharSequence overload, including its
        // equality short-cut.
        setFootnote(getContext().getText(resId));
    }
    /**
     * Display the ObjectCell's footnote field using a CharSequence value.
     */
    public void setFootnote(CharSequence footnote) {
        // TextUtils.equals treats two nulls as equal and compares contents, so setting the same
        // text again skips the rebuild and the invalidate.
        if (!TextUtils.equals(mFootnote, footnote)) {
            mFootnote = footnote;
            configureFootnoteLayout();
            mFootnoteTextView.invalidate();
        }
    }
    /**
     * Determine the number of lines available for rendering the footnote.
     */
    public void setFootnoteLines(int footnoteLines) {
        // Clamps the request. A negative value becomes 1. Above a fixed line count, for example
        // mLines 2 with a request of 3, it becomes mLines. Otherwise it is capped at getMaxLines.
        // A request of 0 is kept and means no limit for configureFootnoteLayout.
        final int oldFootnoteLines = mFootnoteLines;
        if (footnoteLines < 0) {
            logger.warn("footnoteLines: {} cannot be less than 0.", footnoteLines);
            mFootnoteLines = 1;
        } else if (footnoteLines > mLines && mLines > 0) {
            logger.warn("footnoteLines: {} cannot be greater than {}.", footnoteLines, mLines);
            mFootnoteLines = mLines;
        } else if (footnoteLines > getMaxLines()) {
            logger.warn("footnoteLines: {} cannot be greater than {}.", footnoteLines, getMaxLines());
            mFootnoteLines = getMaxLines();
        } else {
            mFootnoteLines = footnoteLines;
        }
        // The layout is only rebuilt and relaid out when the footnote view already exists and the
        // clamped value actually changed.
        if (mFootnoteTextView != null && oldFootnoteLines != mFootnoteLines) {
            configureFootnoteLayout();
            mFootnoteTextView.requestLayout();
            requestLayout();
        }
    }
    /**
     * Set up the layout for the Footnote field.
     */
    protected void configureFootnoteLayout() {
        // Rebuilds the footnote layout at getFootnoteWidth, which is the title width, using the
        // clamped line count or getMaxLines when the count is 0 or less. The layout is then handed
        // to the footnote view, which may be created by setTextView on first use.
        checkTextAlignment(mFootnote);
        mFootnoteLayout = obtainStaticLayout(mFootnote, mFootnotePaint,
                getFootnoteWidth(), mFootnoteLines <= 0 ? getMaxLines() : mFootnoteLines, mFootnoteHeight);
        mFootnoteTextView = setTextView(mFootnoteTextView, mFootnoteLayout);
        // The footnote text is centered vertically in its view, and the view's accessibility
        // description is the raw footnote text.
        mFootnoteTextView.setGravity(Gravity.CENTER_VERTICAL);
        mFootnoteTextView.setContentDescription(mFootnote);
    }
    /**
     * Return the number of footnote lines.
     */
    public int getFootnoteLines() {
        return mFootnoteLines;
    }
    /**
     * Based on the number of status items, tags, and footnotes.
     */
    @Override
    protected int retrieveLines() {
        // Adds a line for a non-empty footnote and one for any tags to the parent's count. The
        // result is then raised to the status rows (at most 2) plus one row for attribute icons,
        // and capped at getMaxLines. Example: headline only, footnote, tags gives 3; with two
        // statuses and one icon, max(3, 2+1) stays 3.
        int lines = super.retrieveLines();
        if (!TextUtils.isEmpty(mFootnote)) {
            lines++;
        }
        // Add a line for the tags if we have them.
        if (mTagViews != null && mTagViews.size() > 0) {
            lines++;
        }
        if(mStatusViews != null) {
            lines = Math.max(lines, Math.min(2, mStatusViews.size()) +
                    (getNonNullAttributeIconCount() > 0 ? 1 : 0));
        }
        return Math.min(lines, getMaxLines());
    }
    /**
     * Determine the number of lines based on their respective heights.
     */
    protected int retrieveTotalLines() {
        // Counts lines from measured heights instead of content: each text view adds 1 to 3 lines
        // via calculateLines against its line height, and any laid-out tag row adds 1. onLayout
        // compares this with the status rows to decide whether tags must avoid the end column.
        int totalLines = 0;
        if (shouldLayout(mHeadlineTextView)) {
            totalLines += calculateLines(mHeadlineTextView.getMeasuredHeight(), mHeadlineHeight);
        }
        if (shouldLayout(mSubheadlineTextView)) {
            totalLines += calculateLines(mSubheadlineTextView.getMeasuredHeight(), mSubHeadlineHeight);
        }
        if (shouldLayout(mFootnoteTextView)) {
            totalLines += calculateLines(mFootnoteTextView.getMeasuredHeight(), mFootnoteHeight);
        }
        if (shouldLayout(mTagViews)) {
            totalLines += 1;
        }
        return totalLines;
    }

    /**
     * Set up the dynamic layout for the description text.
     */
    @Override
    protected void configureDescriptionLayout() {
        // After the parent builds the description layout, gravity becomes CENTER_VERTICAL only for
        // a multi-line description with a centered headline. verticalCenterAlignHeadline returns
        // false here, so TOP is chosen.
        super.configureDescriptionLayout();
        if(mDescriptionTextView != null && mDescriptionLayout != null ) {
            if (verticalCenterAlignHeadline() && mDescriptionLayout.getLineCount() > 1) {
                mDescriptionTextView.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                mDescriptionTextView.setGravity(Gravity.TOP);
            }
        }
        // For asynchronous rendering a separate static layout is built only to learn the line
        // count; onMeasure uses mDescLineCount in place of the view's own line count.
        if (mAsyncRendering) {
            StaticLayout tmp = obtainStaticLayout(mDescription, mDescriptionPaint, getDescriptionWidth(),
                    mDescriptionLines > 0 ? mDescriptionLines : getMaxLines(), mDescriptionHeight);
            if (tmp != null) {
                mDescLineCount = tmp.getLineCount();
            }
        }
    }
    /**
     * Set the secondary action event listener for ObjectCell.
     */
    public void setSecondaryActionOnClickListener(View.OnClickListener listener) {
        // A non-null listener makes sure the action view exists. The listener is attached whenever
        // the view exists, including a null listener that clears it, and focusability follows
        // whether a listener is present.
        mSecondaryActionOnClickListener = listener;

        if (mSecondaryActionOnClickListener != null) {
            ensureSecondaryActionView();
        }

        if (mSecondaryActionView != null) {
            mSecondaryActionView.setOnClickListener(mSecondaryActionOnClickListener);
            mSecondaryActionView.setFocusable(mSecondaryActionOnClickListener != null);
        }
    }
    /**
     * Set the icon for the secondary action area using the passed-in resource id.
     */
    public void setSecondaryActionIcon(@DrawableRes int secondaryActionIconDrawableResId) {
        // The drawable is resolved through AppCompatResources, then handled by the Drawable
        // overload, which decides whether the button is attached.
        setSecondaryActionIcon(AppCompatResources.getDrawable(getContext(), secondaryActionIconDrawableResId));
    }

    /**
     * Set the icon for the secondary action area using the drawable.
     */
    public void setSecondaryActionIcon(Drawable secondaryActionIconDrawable) {
        // A non-null drawable creates the button if needed and attaches it once; a null drawable
        // detaches an attached button but keeps the instance and its listener.
        if (secondaryActionIconDrawable != null) {
            ensureSecondaryActionView();

            if (!isChild(mSecondaryActionView)) {
                addSystemView(mSecondaryActionView);
            }
        } else if (mSecondaryActionView != null && isChild(mSecondaryActionView)) {
            removeView(mSecondaryActionView);
        }

        // The drawable and the bordered background are applied whenever the button exists, so
        // passing null clears the image on a detached button.
        if (mSecondaryActionView != null) {
            mSecondaryActionView.setImageDrawable(secondaryActionIconDrawable);
            mSecondaryActionView.setBackground(getContext().getResources()
                    .getDrawable(R.drawable.cell_action_icon_border,getContext().getTheme()));
        }
    }

    /**
     * Get the secondary action icon drawable.
     * @return icon drawable. Null if not found.
     */
    public Drawable getSecondaryActionIcon() {
        // Reads the drawable back from the button, so it is null before any action view was
        // created.
        return mSecondaryActionView != null ? mSecondaryActionView.getDrawable() : null;
    }
    /**
     * Set the accessibility description for the secondary action icon.
     */
    public void setSecondaryActionIconDescription(@StringRes int secondaryActionIconDescriptionResId) {
        setSecondaryActionIconDescription(getContext().getText(secondaryActionIconDescriptionResId));
    }
    /**
     * Set the accessibility description for the secondary action icon.
     */
    public void setSecondaryActionIconDescription(CharSequence secondaryActionIconDescription) {
        // An empty description does not create the button; if the button already exists, its
        // description is still overwritten, even with null.
        if (!TextUtils.isEmpty(secondaryActionIconDescription)) {
            ensureSecondaryActionView();
        }

        if (mSecondaryActionView != null) {
            mSecondaryActionView.setContentDescription(secondaryActionIconDescription);
        }
    }
    /**
     * @return description for secondary action icon. Null if not found.
     */
    public CharSequence getSecondaryActionIconDescription() {
        // Returns the button's content description, or null when no action button has been
        // created.
        return mSecondaryActionView != null ? mSecondaryActionView.getContentDescription() : null;
    }
    /**
     * Ensure that an ObjectCell has a secondary action view.
     */
    private void ensureSecondaryActionView() {
        // Lazily creates the action button with the toolbar navigation button style, zero padding,
        // fit-center scaling and no focus. Focus is turned on later by
        // setSecondaryActionOnClickListener.
        if (mSecondaryActionView == null) {
            mSecondaryActionView = new AppCompatImageButton(
                    getContext(), null, R.attr.toolbarNavigationButtonStyle);
            mSecondaryActionView.setPadding(0, 0, 0, 0);
            mSecondaryActionView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mSecondaryActionView.setFocusable(false);
        }
    }

    /**
     * INVISIBLE rather than GONE; a relayout is requested even when no action view exists.
     */
    public void hideSecondaryActionView() {
        if (mSecondaryActionView != null) {
            mSecondaryActionView.setVisibility(View.INVISIBLE);
        }
        requestLayout();
    }

    /**
     * Creates the button if needed and makes it visible, but does not attach it; only
     * setSecondaryActionIcon adds it as a child.
     */
    public void showSecondaryActionView() {
        ensureSecondaryActionView();
        mSecondaryActionView.setVisibility(View.VISIBLE);
        requestLayout();
    }
    /**
     * Set the unread icon drawable. The unread icon shows only when read state is enabled and the
     * cell has not been read yet.
     */
    public void setUnreadIcon(Drawable unreadIconDrawable) {
        // A non-null drawable attaches the unread marker once; null detaches it. The drawable is
        // then set on the view in either case.
        if (unreadIconDrawable != null) {
            if (!isChild(mUnreadIcon)) {
                addSystemView(mUnreadIcon);
            }
        } else if (mUnreadIcon != null && isChild(mUnreadIcon)) {
            removeView(mUnreadIcon);
        }

        mUnreadIcon.setImageDrawable(unreadIconDrawable);
    }
    /**
     * Returns true if the action view is kept in the top row of the cell.
     */
    public boolean isActionTopAlign() {
        // Reports the flag only; the shown layout code places the action button at the top padding
        // in every case.
        return mActionTopAlign;
    }
    /**
     * @param actionTopAlign
     *            pass true to keep the action view in the top row of the cell.
     *            This property has no effect when the action view is gone.
     */
    @Deprecated
    public void setActionTopAlign(boolean actionTopAlign) {
        // Only a change with an existing action view triggers a relayout.
        if (actionTopAlign != mActionTopAlign) {
            mActionTopAlign = actionTopAlign;
            if (mSecondaryActionView != null) {
                requestLayout();
            }
        }
    }
    /**
     * Returns true if the status width should size to its content
     * instead of using a fixed width.
     */
    public boolean isDynamicStatusWidth() {
        // When true, StatusMeasurement sizes the status column to its widest child (up to
        // mMaxStatusSize) and ignores mStatusWidth.
        return mDynamicStatusWidth;
    }
    /**
     * @param mDynamicStatusWidth
     *            Determines whether the status view should dynamically
     *            size its width instead of using a fixed one.
     */
    public void setDynamicStatusWidth(boolean mDynamicStatusWidth) {
        // Takes effect on the next measure pass, which the requestLayout call schedules.
        this.mDynamicStatusWidth = mDynamicStatusWidth;
        requestLayout();
    }
    /**
     * @param status String resource id corresponding to the status.
     * @param index
     *            Zero-based index of the status to set.
     */
    public void setStatus(@StringRes int status, int index) {
        // Resolves the string resource and delegates to the text overload.
        setStatus(getContext().getText(status), index);
    }
    /**
     * @param status Status to be displayed. Supports emphasized text.
     * @param index
     *            Zero-based index of the status to set.
     */
    public void setStatus(CharSequence status, int index) {
        // Text statuses share the status group machinery with image statuses. An index holds
        // either a text or an image view, and setting the other kind replaces it.
        setGroupItem(status, index, LayoutParams.LAYOUT_GROUP_STATUS, mStatusViews, mRemovedStatusViews, MAX_STATUS_NUMBER, getStatusColor(index));
    }
    /**
     * Puts text into slot index of a group. It reuses a TextView already in that slot, otherwise
     * it parks the old view in the pool, nulls the slot, and either takes a pooled TextView or
     * creates a single-line ellipsized one. Empty text removes the view. The stored color, or the
     * default status color, is applied last.
     */
    void setGroupItem(CharSequence charSequenceItem, int index, int layoutGroup, List<View> groupViews, List<View> removedGroupViews, final int maxItemNumber, int color) {
        // An out-of-range index is logged and ignored; nothing is thrown.
        if (!assertItemInBounds(index, maxItemNumber)) {
            return;
        }

        TextView item =null;
        // The slot exists, so its current occupant decides between reuse and replacement.
        if (groupViews.size()>index) {
            View itemView=groupViews.get(index);


            // If the previously existing item is of TextView, it can be reused.
            // Keep the reference of that to be used later.
            if(itemView instanceof TextView){
                item=(TextView) itemView;
            }else{

                // The view cannot be reused here; remember it as unused.
                if(isReusingGroupItems()) {
                    removedGroupViews.add(itemView);
                }
                super.removeView(itemView);

                groupViews.set(index, null);
            }
        }else{
            // Create as many placeholders (nulls) as entries before the requested index are missing.
            if (!TextUtils.isEmpty(charSequenceItem)) {
                for ( int i=groupViews.size();i<=index;i++){
                    groupViews.add(null);

                }
            }
        }

        if (!TextUtils.isEmpty(charSequenceItem)) {
            // Any TextView from the pool is taken; addView removes it from the pool once it is
            // attached again.
            if(item == null && isReusingGroupItems()) {
                for(View potentialItem : removedGroupViews) {
                    if (potentialItem instanceof TextView) {
                        item = (TextView) potentialItem;
                        break;
                    }
                }
            }

            if (item == null) {
                item = new AppCompatTextView(getContext());
                item.setLines(1);
                item.setEllipsize(TextUtils.TruncateAt.END);
            }

            // The slot is filled before the view is attached, so addView's contains check finds it
            // already listed and does not append it a second time.
            groupViews.set(index, item);
            if (!isChild(item)) {
                addViewToGroup(item, layoutGroup);
            }
        } else {
            // Clearing goes through this class's removeView, which removes the view from the group
            // list altogether (later entries move down one index) and pools it.
            if (item != null) {
                removeView(item);
            }
        }
        // Even a removed view gets the color and the (empty) text, so a later reuse starts from a
        // clean value.
        if(item != null) {
            if(color != 0) {
                item.setTextColor(color);
            } else {
                item.setTextColor(getDefaultStatusColor());
            }
            item.setText(charSequenceItem);
        }
    }
    /**
     * Use this when you just want a static label.
     * @param status Status to be displayed. Supports Emphasized text.
     * @param index
     *            Zero-based index of the status to set.
     * If you need an image, use
     * {@link #setStatus(Drawable, int, CharSequence)}.
     */
    public void setStatusLabel(CharSequence status, int index) {
        // Always builds a fresh single-line label. The old label at that index is detached with
        // the parent's removeView, and the list is padded with nulls up to index. A negative index
        // passes the guards and reaches List.set, which throws IndexOutOfBoundsException.
        View item;

        item = new AppCompatTextView(getContext());
        ((TextView) item).setLines(1);
        ((TextView) item).setEllipsize(TextUtils.TruncateAt.END);
        ((TextView) item).setText(status);
        // The label takes the color stored for the status at the same index, or the default status
        // color when none is stored.
        int color = getStatusColor(index);
        if(color != 0) {
            ((TextView) item).setTextColor(color);
        } else {
            ((TextView) item).setTextColor(getDefaultStatusColor());
        }

        if (index >= 0 && index < mStatusLabelViews.size()) {
            super.removeView(mStatusLabelViews.get(index));
        }
        addStatusLabelView(item);
        for ( int i=mStatusLabelViews.size();i<=index;i++){
            mStatusLabelViews.add(null);
        }
        mStatusLabelViews.set(index, item);
    }
    /**
     * Adds a status label view to this cell.
     *
     * @param view
     */
    protected void addStatusLabelView(View view) {
        // Plain addView with no group, so the label is not listed in any group; it can be
        // overridden to attach labels differently.
        addView(view);
    }
    /**
     * @param statusImage   Drawable/Resource id of the image to be displayed e.g. NEGATIVE, CRITICAL, POSITIVE
     * @param index
     *            Zero-based index of the status to set.
     * @param textResId     String resource id corresponding to the status text.
     */
    public void setStatus(@DrawableRes int statusImage, int index, int textResId) {
        // Sets the image and text description first, then picks a semantic theme color by
        // comparing the resource id with NEGATIVE, CRITICAL or POSITIVE. Any other id leaves the
        // stored color unchanged.
        setStatus(AppCompatResources.getDrawable(getContext(), statusImage), index, getContext().getText(textResId));
        if (statusImage == NEGATIVE) {
            setStatusColor(
                    MaterialColors.getColor(this, R.attr.sap_fiori_color_semantic_negative, getResources().getColor(R.color.sap_ui_negative_text, null)),
                    index);
        } else if (statusImage == CRITICAL) {
            setStatusColor(
                    MaterialColors.getColor(this, R.attr.sap_fiori_color_semantic_critical, getResources().getColor(R.color.sap_ui_critical_text, null)),
                    index);
        } else if (statusImage == POSITIVE) {
            setStatusColor(
                    MaterialColors.getColor(this, R.attr.sap_fiori_color_semantic_positive, getResources().getColor(R.color.sap_ui_positive_text, null)),
                    index);
        }
    }
    /**
     * @param   statusImage Drawable of the image to be displayed or null.
     * @param index
     *            Zero-based index of the status to set.
     * @param textDescription Description for status e.g. 'Negative', 'Critical'
     *            of a drawable.
     */
    public void setStatus(Drawable statusImage, int index, CharSequence textDescription) {
        // Image statuses use the Drawable variant of setGroupItem with the status bound and the
        // color currently stored for that index.
        setGroupItem(statusImage, index, textDescription, MAX_STATUS_NUMBER, mStatusViews, mRemovedStatusViews, LayoutParams.LAYOUT_GROUP_STATUS, getStatusColor(index));
    }
    /**
     * Set the status icon on leading/trailing side.
     * @param index
     *              Zero-based index of the status to set.
     * @param value
     *              If true use leading field for display status icon in ObjectCell.All values are false by default.
     */
    public void setStatusLeadingIcon(int index, boolean value) {
        // Only indices 0 to MAX_STATUS_NUMBER - 1 are stored; other indices are ignored without a
        // log.
        if(index >= 0 && index <= MAX_STATUS_NUMBER-1) {
            mStatusIconsPlacements.set(index, value);
        }
    }

    /**
     * Image counterpart of the text setGroupItem: it reuses an ImageView in the slot, otherwise
     * pools the old view, takes a pooled ImageView or creates one, and removes the view for a null
     * drawable. The attribute icon group skips the index bound check entirely.
     */
    void setGroupItem(Drawable imageItem, int index, CharSequence textDescription, final int maxItemNumber, List<View> groupViews, List<View> removedGroupViews, int layoutGroup, int color) {
        if (layoutGroup!= LayoutParams.LAYOUT_GROUP_ATTRIBUTE_ICON && !assertItemInBounds(index, maxItemNumber)) {
            return;
        }
        ImageView item = null;

        // The slot exists, so an ImageView there is reused and anything else is pooled and
        // detached without shifting indices.
        if(groupViews.size()>index){
            View previousImageView =groupViews.get(index);

            // If the previously existing item is of ImageView, it can be reused.
            // Keep the reference of that to be used later.
            if(previousImageView instanceof ImageView){
                item=(ImageView) previousImageView;
            }else{

                // The view cannot be reused here; remember it as unused.
                if(isReusingGroupItems()) {
                    removedGroupViews.add(previousImageView);
                }
                super.removeView(previousImageView);

                groupViews.set(index, null);

            }


        }else{
            // Create as many placeholders (nulls) as entries before the requested index are missing.
            if (imageItem!=null) {
                for ( int i=groupViews.size();i<=index;i++){
                    groupViews.add(null);

                }
            }
        }

        // Searches the pool for any ImageView before creating a new one; addView drops it from the
        // pool once it is reattached.
        if (imageItem != null) {
            if(item == null && isReusingGroupItems()) {
                // Currently there is no ImageView at the added position. Search list for a possibly reusable view and use it.
                for(View potentialItem : removedGroupViews) {
                    if (potentialItem instanceof ImageView) {
                        item = (ImageView) potentialItem;
                        break;
                    }
                }
            }

            if (item == null) {
                item = new ImageView(getContext());
            }

            // The slot is filled before attaching, so addView's contains check does not add it
            // twice.
            groupViews.set(index, item);
            if (!isChild(item)) {
                addViewToGroup(item, layoutGroup);
            }
        } else {
            if (item != null) {
                removeView(item);
            }
        }
        // The drawable and description are applied even to a removed view. A non-zero color tints
        // a mutated copy of the drawable, so other users of the same resource drawable keep their
        // tint.
        if (item != null) {
            item.setImageDrawable(imageItem);
            item.setContentDescription(textDescription);
            if(color != 0 && imageItem != null) {
                imageItem.mutate().setTint(color);
            }
        }
    }
    /**
     * Add color into list of status and status's label color
     * @param color color of the status
     */
    public void setStatusColor(int color, int position) {
        // Stores the color once per index and applies it to both the status view and its label.
        // The second call writes the same value to the same color list.
        setGroupItemColor(color, position, MAX_STATUS_NUMBER, mStatusViews, mStatusColors);
        setGroupItemColor(color, position, MAX_STATUS_NUMBER, mStatusLabelViews, mStatusColors);
    }
    /**
     * Stores a color for index and applies it to an existing text (text color) or image (color
     * filter) view. A negative maxItemNumber turns off the bound check. The list can only grow by
     * one: with size 2, index 2 appends and index 3 throws IndexOutOfBoundsException.
     */
    void setGroupItemColor(int color, int index, final int maxItemNumber, List<View> groupViews,List<Integer> groupColors) {

        if (maxItemNumber >= 0) {
            if(!assertItemInBounds(index, maxItemNumber)) {
                return;
            }
        }
        if(groupColors.size() < index){
            throw new IndexOutOfBoundsException("Index out of bound");
        }
        if (groupColors.size() == index) {
            groupColors.add(color);
        } else {
            groupColors.set(index,color);
        }
        // A 0 is stored as "use default" but leaves the current view colors untouched.
        if(color == 0) return;

        if (groupViews.size() > index) {
            View statusChild = groupViews.get(index);
            if (statusChild instanceof TextView) {
                ((TextView)statusChild).setTextColor(color);
            } else if (statusChild instanceof ImageView) {
                setImageViewTint(color, statusChild);
            }
        }
    }
    /**
     * Set the text appearance of the status.
     * @param status An id to the new text appearance
     * @param index status index which is zero-based
     * status index is the index of status fields, which starts from left to right e.g. the first field has index 0
     */
    public void setStatusTextAppearance(int status, int index) {
        // Applies the appearance to both the status view and its label at that index, skipping
        // whichever is missing or not text.
        if(!assertItemInBounds(index, MAX_STATUS_NUMBER)) {
            return;
        }
        if (mStatusViews.size() > index && mStatusViews.get(index) instanceof TextView) {
            TextView status1 = (TextView)mStatusViews.get(index);
            status1.setTextAppearance(status);
            status1.invalidate();
        }
        if (mStatusLabelViews.size() > index && mStatusLabelViews.get(index) instanceof TextView) {
            TextView status2 = (TextView)mStatusLabelViews.get(index);
            status2.setTextAppearance(status);
            status2.invalidate();
        }
    }
    /**
     * Set the text font of the status.
     * @param status An id to the new text font
     * @param index status index which is zero-based
     * status index is the index of status fields, which starts from left to right e.g. the first field has index 0
     */
    public void setStatusTextFont(@FontRes int status, int index) {
        // Resolves the font resource and delegates to the Typeface overload.
        setStatusTextFont(ResourcesCompat.getFont(getContext(), status), index);
    }
    /**
     * Set the text font of the status.
     * @param status the text typeface to be set
     * @param index status index which is zero-based
     * status index is the index of status fields, which starts from left to right e.g. the first field has index 0
     */
    public void setStatusTextFont(Typeface status, int index) {
        // Same pairing as the appearance setter: status view first, then its label, each only when
        // it is a TextView.
        if(!assertItemInBounds(index, MAX_STATUS_NUMBER)) {
            return;
        }
        if (mStatusViews.size() > index && mStatusViews.get(index) instanceof TextView) {
            TextView status1 = (TextView)mStatusViews.get(index);
            status1.setTypeface(status);
            status1.invalidate();
        }
        if (mStatusLabelViews.size() > index && mStatusLabelViews.get(index) instanceof TextView) {
            TextView status2 = (TextView)mStatusLabelViews.get(index);
            status2.setTypeface(status);
            status2.invalidate();
        }
    }
    /**
     * Set the text size of the status.
     * @param status the text size to be set
     * @param index status index which is zero-based
     * status index is the index of status fields, which starts from left to right e.g. the first field has index 0
     */
    public void setStatusTextSize(float status, int index) {
        // The float overload of TextView.setTextSize uses scaled-pixel units, unlike the pixel
        // size addView applies to status text.
        if(!assertItemInBounds(index, MAX_STATUS_NUMBER)) {
            return;
        }
        if (mStatusViews.size() > index && mStatusViews.get(index) instanceof TextView) {
            TextView status1 = (TextView)mStatusViews.get(index);
            status1.setTextSize(status);
            status1.invalidate();
        }
        if (mStatusLabelViews.size() > index && mStatusLabelViews.get(index) instanceof TextView) {
            TextView status2 = (TextView)mStatusLabelViews.get(index);
            status2.setTextSize(status);
            status2.invalidate();
        }
    }
    //this function is to set tint color to the image view
    private void setImageViewTint(int color, View statusChild) {
        ((ImageView)statusChild).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
    /**
     * get default color of status
     */
    public int getDefaultStatusColor() {
        // Color chosen for status text when no explicit color is stored; it comes from the theme
        // with a fallback resource.
        return mDefaultStatusTextColor;
    }
    /**
     * get default color of icon label
     */
    public int getDefaultIconLabelColor() {
        return mDefaultIconLabelColor;
    }
    /**
     * get default color of icon
     */
    public int getDefaultIconColor() {
        return mDefaultIconColor;
    }
    /**
     * get color of specific status
     */
    public int getStatusColor(int statusIndex) {
        // Returns 0 both for an unset color and for an out-of-range index (after logging).
        return getGroupItemColor(statusIndex, MAX_STATUS_NUMBER, mStatusColors);
    }
    /**
     * Returns the stored color, or 0 when the index is outside the bound or beyond the list. A
     * negative maxItemNumber skips the bound check.
     */
    int getGroupItemColor(int index, final int maxItemNumber, List<Integer> groupColors) {

        if (maxItemNumber >= 0) {
            if (!assertItemInBounds(index, maxItemNumber)) {
                return 0;
            }
        }
        if (groupColors.size() <= index) {
            return 0;
        }
        return groupColors.get(index);
    }
    /**
     * Accepts 0 to maxItemNumber - 1. With maxItemNumber 2, index 2 gives 3 > 2, so it is logged
     * and rejected.
     */
    private boolean assertItemInBounds(int index, final int maxItemNumber) {
        if (index < 0 || index + 1 > maxItemNumber) {
            logger.error("Wrong index {}. Only 0 to {} is allowed.",index,maxItemNumber-1);
            return false;
        }
        return true;
    }
    /**
     * Clear the currently displayed object cell data and status.
     */
    public void clearStatuses() {
        // Resets the status group through clearGroupItems, then detaches and recolors every label
        // before dropping the label list.
        clearGroupItems(mRemovedStatusViews, mStatusViews, mStatusColors, MAX_STATUS_NUMBER);

        for(View constraintLayoutChild : mStatusLabelViews) {
            super.removeView(constraintLayoutChild); //use super.removeView here to avoid the group handling of removeView.
            if(constraintLayoutChild != null) {
                ((TextView) constraintLayoutChild).setTextColor(getDefaultStatusColor());
            }
        }
        mStatusLabelViews.clear();
    }
    /**
     * The pool is emptied first. Removing each view then puts it back into the pool through
     * removeView, so the pool ends up holding exactly the views that were just cleared. The list
     * is copied and cleared before the loop because removeView would otherwise change it during
     * iteration.
     */
    void clearGroupItems(List<View> removedGroupViews, List<View> groupViews, List<Integer> groupColors, final int maxItemNumber ) {
        removedGroupViews.clear();
        List<View> groupViewsCopy = new ArrayList<>(groupViews);
        groupViews.clear();

        for(View child : groupViewsCopy) {
            // Null placeholders are skipped by removeView's null check.
            removeView(child);

            // Views may be reused. Make sure that previously set properties are reset.
            if(child instanceof TextView) {
                ((TextView) child).setTextColor(getDefaultStatusColor());
            }
            else if(child instanceof  ImageView){
                ((ImageView) child).setColorFilter(null);
            }
        }

        // The color list is rebuilt as maxItemNumber zeros, so every index reads as unset
        // afterwards.
        groupColors.clear();
        for (int i = 0; i < maxItemNumber; i++) {
            groupColors.add(0);
        }
    }
    /**
     * The Status width could be bigger than the default width of Status when content is dynamic.
     *@return the layout width of the status.
     */
    public int getStatusWidth() {
        // The configured width, not the measured one; getMeasuredStatusWidth gives what the last
        // measure pass actually used.
        return mStatusWidth;
    }
    /**
     * The measured width of the status could be different from status width.
     * @return the measured width of the status.
     */
    public int getMeasuredStatusWidth() {
        return mMeasuredStatusWidth;
    }
    /**
     * Set the layout display width of the status in the object cell.
     * @param width will assign the width of the status
     */
    public void setStatusWidth(int width) {
        // Takes effect on the next measure unless dynamic status width is on, which ignores this
        // value.
        mStatusWidth = width;
        requestLayout();
    }

    /**
     * @param attributeIcon Drawable resource id corresponding to the attribute's icon.
     * @param index Zero-based index of the attribute to set.
     * @param attributeText String resource id corresponding to the attribute's text.
     */
    public void setAttributeIcon(@DrawableRes int attributeIcon, int index, @StringRes int attributeText) {
        // Resolves both resources and delegates to the Drawable overload.
        setAttributeIcon(AppCompatResources.getDrawable(getContext(),attributeIcon), index, getContext().getText(attributeText));
    }
    /**
     * Set the icon as attributes of the object cell.
     * @param attributeIcon   Drawable of the image to be displayed.
     * @param index Zero-based index of the attribute icon to set.
     * @param textDescription description of attribute icon, may be null if there is no description.
     * <p>
     * Do notice that this set of APIs assumes that icons should only be set in sequence.
     *
     */
    public void setAttributeIcon(Drawable attributeIcon, int index, CharSequence textDescription) {
        // Passing -1 as the bound lets attribute icons use any non-negative index, within the
        // padding rules of setGroupItem.
        setGroupItem(attributeIcon, index, textDescription, -1, mAttributeIconViews, mRemovedAttributeIconViews, LayoutParams.LAYOUT_GROUP_ATTRIBUTE_ICON, getAttributeIconColor(index));
    }
    /**
     * @param color   color to be displayed.
     * @param index Zero-based index of the attribute to set.
     */
    public void setAttributeIconColor(int color, int index) {
        // No upper bound, but the color list can still only grow by one entry per call.
        setGroupItemColor(color, index, -1, mAttributeIconViews, mAttributeIconColors);
    }
    /**
     * @param index Zero-based index of the attribute icon color.
     * @return return the icon color of an attribute with index given.
     */
    public int getAttributeIconColor(int index) {
        // Returns 0 when no color has been stored at that index.
        return getGroupItemColor(index, -1, mAttributeIconColors);
    }
    /**
     * Clear the displayed attribute.
     */
    public void clearAttributeIcons() {
        // Passing the current color count keeps the color list the same length, now all zeros.
        clearGroupItems(mRemovedAttributeIconViews, mAttributeIconViews, mAttributeIconColors, mAttributeIconColors.size() /*do not impose max number*/);
    }
    /**
     * @param iconResourceId Drawable resource id corresponding to the icon.
     * @param index            Zero-based index of the icon to set.
     * @param textDescription  String resource id corresponding to the description of the icon.
     */
    public void setIcon(@DrawableRes int iconResourceId, int index, @StringRes int textDescription) {
        // Resolves both resources and delegates to the Drawable overload.
        setIcon(AppCompatResources.getDrawable(getContext(),iconResourceId), index, getContext().getText(textDescription));
    }

    /**
     * @param icon            Drawable of the image to be displayed or null.
     * @param index           Zero-based index of the icon to set.
     * @param textDescription description of icon, may be null if there is no description.
     */
    public void setIcon(Drawable icon, int index, CharSequence textDescription) {
        // An icon slot holds either an image or text, and setting one kind replaces the other at
        // that index.
        setGroupItem(icon, index, textDescription, MAX_ICON_NUMBER, mIconViews, mRemovedIconViews, LayoutParams.LAYOUT_GROUP_ICON_STACK, getIconColor(index));
    }

    /**
     * @param iconLabel String resource id corresponding to the iconLabel.
     * @param index        Zero-based index of the iconLabel to set.
     */
    public void setIcon(@StringRes int iconLabel, int index) {
        // Resolves the string resource and delegates to the text overload.
        setIcon(getContext().getText(iconLabel), index);
    }

    /**
     * @param iconLabel        data/description of an icon or null.
     * @param index            Zero-based index of the icon to set.
     */
    public void setIcon(CharSequence iconLabel, int index) {
        // Text icons are styled in addView: centered, with icon text size and letter spacing.
        setGroupItem(iconLabel, index, LayoutParams.LAYOUT_GROUP_ICON_STACK, mIconViews, mRemovedIconViews, MAX_ICON_NUMBER, getIconColor(index));
    }

    /**
     * @param color   color to be displayed.
     * @param index Zero-based index of the icon.
     */
    public void setIconColor(int color, int index) {
        // Bounded by MAX_ICON_NUMBER, so only indices 0 and 1 are accepted.
        setGroupItemColor(color, index, MAX_ICON_NUMBER, mIconViews, mIconColors);
    }
    /**
     * @param index Zero-based index of the icon.
     * @return return the icon color of an icon with index given.
     */
    public int getIconColor(int index) {
        // Returns 0 for an unset or out-of-range index.
        return getGroupItemColor(index, MAX_ICON_NUMBER, mIconColors);
    }

    /**
     * Clear the displayed icons.
     */
    public void clearIcons() {
        // Resets the icon views, the pool and the two-entry color list.
        clearGroupItems(mRemovedIconViews, mIconViews, mIconColors, MAX_ICON_NUMBER);
    }
    /**
     * Check if the tag index is in the order.
     * @param tagIndex Zero-based index of the tag in the ObjectCell.
     */
    protected void checkTagIndexInOrder(int tagIndex) {
        // A tag index may equal the current count (append) but not skip ahead. With one tag, index
        // 1 is allowed and index 2 throws.
        if (tagIndex < 0) {
            throw new IndexOutOfBoundsException(mWrongIndex + tagIndex + ". Only an integer 0 or greater is allowed for tag index.");
        }
        if(mTagViews.size() < tagIndex){
            throw new IndexOutOfBoundsException("Index out of bound");
        }
    }
    /**
     * Set tag for ObjectCell.
     * @param tagText tag text given by string resource id
     * @param tagIndex Zero-based index of the tag in the ObjectCell.
     */
    public void setTag(@StringRes int tagText, int tagIndex) {
        // Resolves the string resource and delegates to the CharSequence overload.
        setTag(getResources().getString(tagText), tagIndex);
    }
    /**
     *
     * @param tagText Tag text
     * @param tagIndex Zero-based index of the tag in the ObjectCell.
     */
    public void setTag(CharSequence tagText, int tagIndex) {

        // Validates before reading any list, so an out-of-order index throws before anything
        // changes.
        checkTagIndexInOrder(tagIndex);

        Tag item = null;

        // in order to add tag view in a specific position, Tag could be null after setting it
        if (mTagViews.size() > tagIndex) {
            View tagView = mTagViews.get(tagIndex);

            if (tagView instanceof Tag) {
                item = (Tag) tagView;
            }
        }

        // A new tag is attached through the tag group, and addView appends it to mTagViews, so it
        // lands at the index only when that index equals the current count.
        if (!TextUtils.isEmpty(tagText)) {
            if (item == null) {
                item = new Tag(getContext());
                item.setLines(1);
                item.setEllipsize(TextUtils.TruncateAt.END);
            }

            if (!isChild(item)) {
                addViewToGroup(item, LayoutParams.LAYOUT_GROUP_TAG);
            }
        } else {
            // Removal goes through removeView, which takes the view out of mTagViews; the tint and
            // color lists keep their entries.
            if (item != null) {
                removeView(item);
            }
        }
        // A tint is applied from the stored value. Otherwise the theme color is stored with
        // setTagTint, which also tints the view at that index. The text color is handled the same
        // way with the default tag text color.
        if (item != null) {
            int color = getTagTint(tagIndex);
            if(color != 0) {
                item.setTint(color);
            } else {
                setTagTint(MaterialColors.getColor(item, R.attr.sap_fiori_color_s4),tagIndex);
            }
            color = getTagTextColor(tagIndex);
            if(color != 0) {
                item.setTextColor(color);
            } else {
                setTagTextColor(mDefaultTagTextColor,tagIndex);
            }
            item.setText(tagText);
            // The text appearance is applied after the colors on every call.
            item.setTextAppearance(R.style.TextAppearance_Fiori_Body2);
        }
    }
    /**
     * Set background for ObjectCell.
     * @param tint tag background tint color id
     * @param tagIndex Zero-based index of the tag in the ObjectCell.
     */
    public void setTagTint(int tint, int tagIndex) {
        // Same growth rule as the color lists: an index equal to the size appends, a larger one
        // throws, and a negative one throws with the tag message.
        if (tagIndex < 0) {
            throw new IndexOutOfBoundsException(mWrongIndex + tagIndex + ". Only an integer 0 or greater is allowed for tag index.");
        }
        if (mTagTints.size() < tagIndex){
            throw new IndexOutOfBoundsException("Index out of bound");
        }
        if (mTagTints.size() == tagIndex) {
            mTagTints.add(tint);
        } else {
            mTagTints.set(tagIndex,tint);
        }
        // The tint is only applied when a Tag sits at that index; otherwise it is just stored for
        // later.
        if (mTagViews.size() > tagIndex) {
            View itemView = mTagViews.get(tagIndex);

            if (itemView instanceof Tag) {
                ((Tag) itemView).setTint(tint);
            }
        }
    }
    /**
     * Set TextColor for tag.
     * @param tagTextColor tag text color
     * @param tagIndex Zero-based index of the tag in the ObjectCell.
     */
    public void setTagTextColor(int tagTextColor, int tagIndex) {
        // Stores and applies the text color under the same index rules as setTagTint.
        if (tagIndex < 0) {
            throw new IndexOutOfBoundsException(mWrongIndex + tagIndex + ". Only an integer 0 or greater is allowed for tag index.");
        }
        if (mTagColors.size() < tagIndex){
            throw new IndexOutOfBoundsException("Index out of bound");
        }
        if (mTagColors.size() == tagIndex) {
            mTagColors.add(tagTextColor);
        } else {
            mTagColors.set(tagIndex,tagTextColor);
        }
        if (mTagViews.size() > tagIndex) {
            View itemView = mTagViews.get(tagIndex);

            if (itemView instanceof Tag) {
                ((Tag) itemView).setTextColor(tagTextColor);
            }
        }
    }
    /**
     * get tag's background color.
     * @param tagIndex Zero-based index of the tag in the ObjectCell.
     * @return tag's background color.
     */
    public int getTagTint(int tagIndex) {
        // Returns 0, meaning unset, for an index beyond the stored tints; a negative index throws.
        if (tagIndex < 0) {
            throw new IndexOutOfBoundsException(mWrongIndex + tagIndex + ". Only an integer 0 or greater is allowed for tag index.");
        }
        if(mTagTints.size()<=tagIndex){
            return 0;
        }
        return mTagTints.get(tagIndex);
    }
    /**
     * get tag's text color.
     * @param tagIndex Zero-based index of the tag in the ObjectCell.
     * @return tag's text color.
     */
    public int getTagTextColor(int tagIndex) {
        // Returns 0 for an index beyond the stored colors; a negative index throws.
        if (tagIndex < 0) {
            throw new IndexOutOfBoundsException(mWrongIndex + tagIndex + ". Only an integer 0 or greater is allowed for tag index.");
        }
        if(mTagColors.size()<=tagIndex) {
            return 0;
        }
        return mTagColors.get(tagIndex);
    }

    /**
     * Clear all the tags.
     */
    public void clearTags() {
        // Walks backwards because each setTag(null, i) removes that tag from mTagViews; going
        // forward would skip entries as the list shrinks.
        for(int i = mTagViews.size() - 1; i >=0 ; i-- ) {
            setTag(null, i);
        }
    }
    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Group params are checked before margin params so that an existing layout group survives
        // the conversion.
        if (p instanceof GroupLayoutParams) {
            return new LayoutParams((GroupLayoutParams) p);
        } else if (p instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }

        return new LayoutParams(p);
    }
    @Override
    public ObjectCell.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Params inflated from XML read their group from the layout_group attribute, defaulting to
        // the status group.
        return new LayoutParams(getContext(), attrs);
    }
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Wraps the parent's defaults so every child without explicit params still carries this
        // class's LayoutParams type.
        return new LayoutParams(super.generateDefaultLayoutParams());
    }
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams pass, so other params are converted through
        // generateLayoutParams.
        return super.checkLayoutParams(p) && p instanceof LayoutParams;
    }
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every child with group params is styled and registered with its group before it is
        // attached; children without group params are attached unchanged.
        if (params instanceof GroupLayoutParams) {
            GroupLayoutParams lp = (GroupLayoutParams) params;
            if (lp.getLayoutGroup() == LayoutParams.LAYOUT_GROUP_STATUS) {
                if (child instanceof TextView) {
                    TextView tv = (TextView) child;
                    // Status text is start-aligned, sized in pixels from the status dimension, and
                    // given extra line spacing so its line height matches mStatusLineHeight.
                    tv.setGravity(Gravity.START);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mStatusTextSize);
                    tv.setLineSpacing(Utility.getSpacingAdd(tv.getPaint(), mStatusLineHeight), 1);
                    tv.setLetterSpacing(Utility.getFloat(getResources(), R.string.body2_letter_spacing));
                }

                // The contains check avoids a duplicate entry when setGroupItem has already put
                // the view into its slot.
                if (!mStatusViews.contains(child)) {
                    mStatusViews.add(child);
                }

                // A pooled view that is reattached leaves the pool, so it cannot be handed out
                // twice.
                if (isReusingGroupItems()) {
                    mRemovedStatusViews.remove(child);
                }
            } else if (lp.getLayoutGroup() == LayoutParams.LAYOUT_GROUP_ICON_STACK) {
                // Text icons are centered in the stack column, with fixed letter spacing and a
                // line height matching mIconLineHeight.
                if (child instanceof TextView) {
                    TextView tv = (TextView) child;
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIconTextSize);
                    tv.setLetterSpacing(0.1f);
                    tv.setLineSpacing(Utility.getSpacingAdd(tv.getPaint(), mIconLineHeight), 1);
                }
                if (!mIconViews.contains(child)) {
                    mIconViews.add(child);
                }
                if (isReusingGroupItems()) {
                    mRemovedIconViews.remove(child);
                }
            } else if (lp.getLayoutGroup() == LayoutParams.LAYOUT_GROUP_ATTRIBUTE_ICON) {
                if (!mAttributeIconViews.contains(child)) {
                    mAttributeIconViews.add(child);
                }
                if (isReusingGroupItems()) {
                    mRemovedAttributeIconViews.remove(child);
                }
            } else if (lp.getLayoutGroup() == LayoutParams.LAYOUT_GROUP_TAG) {
                // Tag children are cast to TextView without checking, so anything added to the tag
                // group must be a TextView.
                TextView tv = (TextView) child;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTagTextSize);
                tv.setLineSpacing(Utility.getSpacingAdd(tv.getPaint(), mTagLineHeight), 1);
                tv.setLetterSpacing(Utility.getFloat(getResources(), R.string.caption_letter_spacing));
                tv.setGravity(Gravity.CENTER_VERTICAL);
                // Each new tag gets matching zero tint and color entries, keeping the three tag
                // lists aligned for appended tags.
                if (!mTagViews.contains(child)) {
                    mTagViews.add(child);
                    mTagTints.add(0);
                    mTagColors.add(0);
                }
            }
        }
        super.addView(child, index, params);
    }
    @Override
    public void removeView(View child) {
        // Null slots from the group lists are ignored, which lets the clear helpers pass
        // placeholders through.
        if (child == null) {
            return;
        }
        // The cast assumes the child carries group params, which holds for children given params
        // by this layout.
        ObjectCell.GroupLayoutParams lp = (ObjectCell.GroupLayoutParams)child.getLayoutParams();
        if (lp != null) {
            if (lp.getLayoutGroup() == ObjectCell.LayoutParams.LAYOUT_GROUP_STATUS) {
                // Group views are dropped from their list, which shifts later indices, and pooled
                // for reuse when pooling is on.
                mStatusViews.remove(child);
                if (isReusingGroupItems()) {
                    mRemovedStatusViews.add(child);
                }
            } else if (lp.getLayoutGroup() == ObjectCell.LayoutParams.LAYOUT_GROUP_ICON_STACK) {
                mIconViews.remove(child);
                if (isReusingGroupItems()) {
                    mRemovedIconViews.add(child);
                }
            } else if (lp.getLayoutGroup() == ObjectCell.LayoutParams.LAYOUT_GROUP_ATTRIBUTE_ICON) {
                mAttributeIconViews.remove(child);
                if(isReusingGroupItems()) {
                    mRemovedAttributeIconViews.add(child);
                }
            }
            else if (lp.getLayoutGroup() == ObjectCell.LayoutParams.LAYOUT_GROUP_TAG){
                // Tags are taken out of mTagViews only; they are not pooled.
                mTagViews.remove(child);
            }
        }
        // The parent removeView always runs, also for children that belong to no group.
        super.removeView(child);

    }
    /**
     * Returns true if the space of the icon stack and the detail image is kept
     * whether they have content or not.
     */
    public boolean getPreserveIconImageContainer() {
        // Reports the flag read by retrieveKeylineIndent and onLayout.
        return mPreserveIconImageContainer;
    }
    /**
     * @param leftMarginStaysWithSpace
     *            Determines whether the space of the icon stack and the detail image
     *            is always kept.
     */
    public void setPreserveIconImageContainer(boolean leftMarginStaysWithSpace) {
        // Stores the flag only; the new value is used on the next measure and layout.
        mPreserveIconImageContainer = leftMarginStaysWithSpace;
    }
    /**
     * Recomputes both keylines from the current image width, then returns the text start offset.
     * Keeping the container returns the second keyline. Otherwise it counts how many of the icon
     * stack and detail image take space: 1 gives the first keyline, 2 the second, and none gives
     * 0.
     */
    private int retrieveKeylineIndent() {
        mKeylineIndentOne = mImageWidthWithMargin;
        mKeylineIndentTwo = mKeylineIndentOne + mIconStackWidthWithMargin;
        if (mPreserveIconImageContainer) {
            return mKeylineIndentTwo;
        }
        int start = 0;
        if(shouldLayout(mIconViews) || mPreserveIconStackSpacing) {
            start++;
        }
        if(shouldLayout(mAvatarStack) || mPreserveDetailImageSpacing) {
            start++;
        }

        if (start == 1) {
            return mKeylineIndentOne;
        } else if (start == 2) {
            return mKeylineIndentTwo;
        } else {
            return 0;
        }
    }

    @Override
    protected void checkTextWidth(int remainedContentWidth, int remainedDescriptionWidth) {
        // The footnote layout is built at the title width, so it is rebuilt only when the parent's
        // width check changed mTitleWidth.
        final int prevTitleWidth = mTitleWidth;
        super.checkTextWidth(remainedContentWidth, remainedDescriptionWidth);
        if (mTitleWidth != prevTitleWidth) {
            configureFootnoteLayout();
        }
    }

    private int getStatusLimit() {
        // A one-line cell shows a single status row; any other line count allows both.
        return getLayoutLines() == 1 ? MAX_STATUS_NUMBER - 1 : MAX_STATUS_NUMBER;
    }

    private int getIconLimit() {
        // A one-line cell with no avatar and no kept avatar space stacks only one icon; otherwise
        // two are allowed.
        return getLayoutLines() == 1 && !shouldLayout(mAvatarStack) && !mPreserveDetailImageSpacing ? 1 : MAX_ICON_NUMBER;
    }

    public void setIsSelectable(boolean isSelectable) {
        // Stores the flag only; it takes effect through onMeasure and onLayout and through
        // updateUiOnSelected.
        mIsSelectable = isSelectable;
    }

    public boolean getIsSelectable() {
        return mIsSelectable;
    }

    public CheckBox getCheckBox() {
        return mCheckBox;
    }

    public void setIsChecked(boolean checked) {
        // Forwards to the checkbox created in initObjectCell.
        mCheckBox.setChecked(checked);
    }

    public boolean getIsChecked() {
        return mCheckBox.isChecked();
    }

    /**
     * The listener is attached to the checkbox itself, not to the cell.
     */
    public void setCheckBoxListener(View.OnClickListener listener) {
        mCheckBox.setOnClickListener(listener);
    }

    /**
     * True while any of the slide animator sets is running.
     */
    public boolean getIsAnimating() {
        return mIsAnimating;
    }

    /**
     * Only stores the flag; it does not animate or change the layout.
     */
    public void setIsShown(boolean isShown) {
        mIsShown = isShown;
    }

    public boolean getIsShown() {
        return mIsShown;
    }

    public boolean getIsDismissing() {
        return mIsDismissing;
    }

    /**
     * Slide in the checkbox with the default duration.
     */
    public void show() {
        // Uses the default show duration with no delay.
        show(SHOW_DURATION, 0);
    }

    /**
     * Slide in the checkbox.
     * @param duration animation duration in milliseconds
     * @param delay animation start delay in milliseconds
     */
    public void show(int duration, int delay) {
        // Ignored while a slide is running. The offset is negative in left-to-right layouts, so
        // the views move in from the start side by the checkbox width plus margin. For a checkbox
        // width of 40 and margin 16, they travel from -56 to 0.
        if (!mIsAnimating) {
            setIsShown(true);
            initAnimate((Utility.isRTL() ? 1 : -1) * (mCheckBoxWidth + (mIsTablet ? mLargeMargin : mMediumMargin)),
                    duration, delay);
        }
    }

    /**
     * Slide out the checkbox with the default duration.
     */
    public void dismiss() {
        // Uses the default dismiss duration with no delay.
        dismiss(DISMISS_DURATION, 0);
    }

    /**
     * Slide out the checkbox.
     * @param duration animation duration in milliseconds
     * @param delay animation start delay in milliseconds
     */
    public void dismiss(int duration, int delay) {
        // Ignored while animating. A zero or negative duration becomes 1 ms. mIsDismissing is set
        // before the animators start, so onLayout keeps the checkbox visible during the slide and
        // the listener can finish the dismiss at the end.
        if (!mIsAnimating) {
            int animDuration = duration <= 0 ? 1 : duration;
            mIsDismissing = true;
            initAnimate((Utility.isRTL() ? -1 : 1) * (mCheckBoxWidth + (mIsTablet ? mLargeMargin : mMediumMargin)),
                    animDuration, delay);
        }
    }

    /**
     * Animates translationX of each start-side view from offset to 0 together with its left
     * margin. One margin animator updates every fixed view's margin and requests a layout per
     * frame. Icons and tags each get their own pair of animators.
     */
    private void initAnimate(int offset, int duration, int delay) {
        ViewGroup.MarginLayoutParams checkBoxParams = getViewMarginLayoutParams(mCheckBox);
        ViewGroup.MarginLayoutParams imageParams = getViewMarginLayoutParams(mAvatarStack);
        ViewGroup.MarginLayoutParams gridParams = getViewMarginLayoutParams(mAvatarGrid);
        ViewGroup.MarginLayoutParams headlineParams = getViewMarginLayoutParams(mHeadlineTextView);
        ViewGroup.MarginLayoutParams subheadlineParams = getViewMarginLayoutParams(mSubheadlineTextView);
        ViewGroup.MarginLayoutParams footnoteParams = getViewMarginLayoutParams(mFootnoteTextView);
        ViewGroup.MarginLayoutParams unreadParams = getViewMarginLayoutParams(mUnreadIcon);
        ViewGroup.MarginLayoutParams descParams = getViewMarginLayoutParams(mDescriptionTextView);
        float startX = offset;
        ObjectAnimator checkBoxAnimator = ObjectAnimator.ofFloat(mCheckBox, View.TRANSLATION_X, startX, 0.0f);
        ObjectAnimator imageAnimator = ObjectAnimator.ofFloat(mAvatarStack, View.TRANSLATION_X, startX, 0.0f);
        ObjectAnimator gridAnimator = ObjectAnimator.ofFloat(mAvatarGrid, View.TRANSLATION_X, startX, 0.0f);
        ObjectAnimator headlineAnimator = ObjectAnimator.ofFloat(mHeadlineTextView, View.TRANSLATION_X, startX, 0.0f);
        ObjectAnimator subheadlineAnimator = ObjectAnimator.ofFloat(mSubheadlineTextView, View.TRANSLATION_X, startX, 0.0f);
        ObjectAnimator footnoteAnimator = ObjectAnimator.ofFloat(mFootnoteTextView, View.TRANSLATION_X, startX, 0.0f);
        ObjectAnimator unreadAnimator = ObjectAnimator.ofFloat(mUnreadIcon, View.TRANSLATION_X, startX, 0.0f);
        ObjectAnimator descAnimator = ObjectAnimator.ofFloat(mDescriptionTextView, View.TRANSLATION_X, startX, 0.0f);
        ValueAnimator marginAnimator = ValueAnimator.ofInt(offset, 0);
        marginAnimator.addUpdateListener(animation -> {
            setParamsMargin(checkBoxParams, marginAnimator);
            setParamsMargin(imageParams, marginAnimator);
            setParamsMargin(gridParams, marginAnimator);
            setParamsMargin(headlineParams, marginAnimator);
            setParamsMargin(subheadlineParams, marginAnimator);
            setParamsMargin(footnoteParams, marginAnimator);
            setParamsMargin(unreadParams, marginAnimator);
            // The description margin is only animated on phones; on tablets the description sits
            // in its own column, placed in onLayout.
            if (!mIsTablet) {
                setParamsMargin(descParams, marginAnimator);
            }
            requestLayout();
        });
        startAnimate(mCheckBox, checkBoxAnimator, marginAnimator, duration, delay);
        startAnimate(mAvatarStack, imageAnimator, marginAnimator, duration, delay);
        startAnimate(mAvatarGrid, gridAnimator, marginAnimator, duration, delay);
        startAnimate(mHeadlineTextView, headlineAnimator, marginAnimator, duration, delay);
        startAnimate(mSubheadlineTextView, subheadlineAnimator, marginAnimator, duration, delay);
        startAnimate(mFootnoteTextView, footnoteAnimator, marginAnimator, duration, delay);
        startAnimate(mUnreadIcon, unreadAnimator, marginAnimator, duration, delay);
        if (!mIsTablet) {
            startAnimate(mDescriptionTextView, descAnimator, marginAnimator, duration, delay);
        }
        // Each icon view gets its own margin animator bound to its own params.
        for (int i = 0; i < mIconViews.size(); i++) {
            View iconView = mIconViews.get(i);
            ViewGroup.MarginLayoutParams iconParams = getViewMarginLayoutParams(iconView);
            ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(iconView, View.TRANSLATION_X, startX, 0.0f);
            ValueAnimator iconValAnimator = ValueAnimator.ofInt(offset, 0);
            iconValAnimator.addUpdateListener(animation -> {
                setParamsMargin(iconParams, iconValAnimator);
                requestLayout();
            });
            startAnimate(iconView, iconAnimator, iconValAnimator, duration, delay);
        }
        // Tags are animated one by one like the icons, each with its own margin animator.
        for (int i = 0; i < mTagViews.size(); i++) {
            View tagView = mTagViews.get(i);
            ViewGroup.MarginLayoutParams tagParams = getViewMarginLayoutParams(tagView);
            ObjectAnimator tagAnimator = ObjectAnimator.ofFloat(tagView, View.TRANSLATION_X, startX, 0.0f);
            ValueAnimator tagValAnimator = ValueAnimator.ofInt(offset, 0);
            tagValAnimator.addUpdateListener(animation -> {
                setParamsMargin(tagParams, tagValAnimator);
                requestLayout();
            });
            startAnimate(tagView, tagAnimator, tagValAnimator, duration, delay);
        }
    }

    /**
     * Null views are skipped. Each view gets an AnimatorSet with ease-in-out interpolation that
     * plays translation and margin together, carrying the shared listener that flips the animation
     * flags.
     */
    private void startAnimate(View view, ObjectAnimator translationAnimator, ValueAnimator marginAnimator, int duration, int delay) {
        if (view != null) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(translationAnimator, marginAnimator);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.setDuration(duration);
            set.setStartDelay(delay);
            set.addListener(mAnimatorListener);
            set.start();
        }
    }

    private ViewGroup.MarginLayoutParams getViewMarginLayoutParams(View view) {
        // Returns null for a missing view; setParamsMargin then skips it.
        return view == null ? null : (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    }

    private void setParamsMargin(ViewGroup.MarginLayoutParams params, ValueAnimator animator) {
        if (params != null) {
            // Writes the animated integer into leftMargin in both layout directions.
            params.leftMargin = (Integer) animator.getAnimatedValue();
        }
    }

    /**
     * Get the remaining width for the description; on tablets the status width is taken into account.
     */
    protected int getRemainedDescriptionWidth(int widthMeasureSpec, int statusWidth, int widthUsed) {
        // Tablets size the description from the status position; phones give it whatever width
        // remains after widthUsed.
        if (mIsTablet) {
            return getRemainedDescriptionWidth(widthMeasureSpec, statusWidth);
        }
        return getRemainedWidth(widthMeasureSpec, widthUsed);
    }
    /**
     * Get text width of title.
     * @return text width of title
     */
    protected int getFootnoteWidth() {
        // The footnote wraps at the title width.
        return mTitleWidth;
    }
    /**
     * @return the footnote view.
     */
    protected View getFootnoteView() {
        return mFootnoteTextView;
    }
    /**
     * Returns true if the icon stack space is kept even when there are no icons.
     */
    public boolean getPreserveIconStackSpacing() {
        return mPreserveIconStackSpacing;
    }
    /**
     * @param stackSpacingStaysWithSpace
     *            Determines whether the icon stack space is always kept.
     */
    public void setPreserveIconStackSpacing(boolean stackSpacingStaysWithSpace) {
        // Requests a layout because the flag changes both the icon-stack measurement and the text
        // keyline.
        mPreserveIconStackSpacing = stackSpacingStaysWithSpace;
        requestLayout();
    }
    /**
     * Returns true if there is room for another text line below the given number of lines.
     */
    protected boolean hasRoomUnderHeadline(int maxLines) {
        // With automatic lines (getLines() 0) another line fits while maxLines is below
        // getMaxLines; with a fixed count it fits while the count is above maxLines. Example:
        // getLines() 2 allows a second text line under the headline but not a third.
        return (getLines() == 0 && maxLines < getMaxLines()) || getLines() > maxLines;
    }

    protected int calculateLines(int height, float lineHeight) {
        // Rounds a measured height to a line count at half-line thresholds. With a line height of
        // 20, heights 10 to 29 give 1, 30 to 49 give 2, 50 and up give 3, and below 10 gives 0.
        return height >= (int) (lineHeight * THREE_LINE_MULT) ? 3 : height >= (int) (lineHeight * TWO_LINE_MULT) ? 2 :
                height >= (int) (lineHeight * ONE_LINE_MULT) ? 1 : 0;
    }

    protected boolean isReusingGroupItems() {
        // Turns on the removed-view pools for all groups; a subclass returning false makes
        // setGroupItem always create new views.
        return true;
    }

    protected void measureTextWrapped(View textView, int widthSpec, int heightSpec) {
        // The width is measured AT_MOST the given size and the height EXACTLY the given size.
        textView.measure(MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY));
    }

    private boolean verticalCenterAlignHeadline() {
        // Returns false, so every shown caller takes the top-aligned path for the headline,
        // description and icon stack.
        return false;
    }
    /**
     * Adds one tag row to a running height and merges the tags' measured states; invoke must run
     * before the getters are read.
     */
    protected class TagMeasurement {
        private int mHeightUsed;
        private int mChildState;
        private int mLinesUsed;
        public TagMeasurement(int heightUsed, int childState) {
            mHeightUsed = heightUsed;
            mChildState = childState;
        }
        public TagMeasurement(int heightUsed, int childState, int linesUsed) {
            mHeightUsed = heightUsed;
            mChildState = childState;
            mLinesUsed = linesUsed;
        }
        public int getHeightUsed() {
            return mHeightUsed;
        }
        public int getChildState() {
            return mChildState;
        }
        public TagMeasurement invoke() {
            // Every laid-out tag is measured at the fixed tag line height, and the tallest one
            // plus its vertical margins sets the row height.
            int tagLineHeight = 0;
            for (int i = 0; i < mTagViews.size(); i++) {
                View tagView = mTagViews.get(i);
                if (shouldLayout(tagView)) {
                    measureTextWrapped(tagView, ViewGroup.LayoutParams.MATCH_PARENT, mTagLineHeight);
                    tagLineHeight = Math.max(tagView.getMeasuredHeight() + getVerticalMargins(tagView), tagLineHeight);
                    mChildState = combineMeasuredStates(mChildState, tagView.getMeasuredState());
                }
            }
            // If there is a positive tag height, also add in the tiny margin.
            if (tagLineHeight > 0) {
                mHeightUsed += tagLineHeight + mTinyMargin;
            }
            return this;
        }
    }
    /**
     * Measures the status column. The text and image statuses and their labels set the height, the
     * widest entry sets the column width, and the column width plus column padding is added to the
     * width used so far. invoke must be called before the getters are read.
     */
    protected class StatusMeasurement {
        protected int mWidthMeasureSpec;
        protected int mHeightMeasureSpec;
        protected int mWidthUsed;
        protected int mChildState;
        protected int mStatusLimit;
        protected int mHPadding;
        protected int mVPadding;
        protected int mColumnPadding;
        protected int mStatusHeight;
        protected int mFinalWidth;

        public StatusMeasurement(int widthMeasureSpec, int heightMeasureSpec,
                                 int widthUsed, int childState, int statusLimit, int hPadding, int vPadding, int colPadding) {
            mWidthMeasureSpec = widthMeasureSpec;
            mHeightMeasureSpec = heightMeasureSpec;
            mWidthUsed = widthUsed;
            mChildState = childState;
            mStatusLimit = statusLimit;
            mHPadding = hPadding;
            mVPadding = vPadding;
            mColumnPadding = colPadding;
        }
        public int getWidthUsed() {
            return mWidthUsed;
        }
        public int getStatusWidth() {
            return mFinalWidth;
        }
        public int getStatusHeight() {
            return mStatusHeight;
        }
        public int getChildState() {
            return mChildState;
        }
        public StatusMeasurement invoke() {
            // statusMax is the width each status may take: a fixed mStatusWidth capped at
            // mMaxStatusSize, or the whole cap when the width is dynamic or unset. With a fixed
            // 100 and a cap of 160 it is 100; with dynamic width it is 160.
            int statusLimit = Math.min(MAX_STATUS_NUMBER, mStatusLimit);
            int numberOfStatusesShown= Math.min(mStatusViews.size(), statusLimit);
            int statusMax = mStatusWidth > 0 && !mDynamicStatusWidth
                            ? Math.min(mStatusWidth, mMaxStatusSize) : mMaxStatusSize;

            int maxChildWidth = 0;

            mStatusHeight = 0;
            for (int i = 0; i < numberOfStatusesShown; i++) {
                View statusChild = mStatusViews.get(i);
                if (shouldLayout(statusChild)) {
                    // Image statuses are fixed small squares, each followed by the vertical
                    // padding.
                    final boolean isImage = statusChild instanceof ImageView;
                    if (isImage) {
                        measureChildFixed(statusChild, mSmallIconSize, mSmallIconSize);
                        mStatusHeight += mSmallIconSize + mStatusVerticalPadding;

                    } else {
                        // Text statuses are measured AT_MOST statusMax wide and add one line
                        // height to the column.
                        measureDynamicStatus(statusChild, mWidthMeasureSpec, mWidthUsed,
                                statusMax, mHeightMeasureSpec, 0, LayoutParams.WRAP_CONTENT, mHPadding, mVPadding);
                        mStatusHeight += ((TextView)statusChild).getLineHeight();
                        int baseline = 0;
                        if (shouldLayout(mHeadlineTextView)) {
                            baseline = mHeadlineTextView.getBaseline();
                        }
                        baseline = Math.max(baseline, statusChild.getBaseline());
                        }

                        // A label gets whatever width the status leaves inside statusMax after the
                        // label spacing. When nothing is left, the label is not measured this
                        // pass.
                        View labelChild = i < mStatusLabelViews.size() ? mStatusLabelViews.get(i) : null;
                        int labelStartSpacing = (int)getResources().getDimension(R.dimen.object_cell_status_label_padding);
                        if (labelChild != null) {
                            int labelLayoutWidth = statusMax - statusChild.getMeasuredWidth() - labelStartSpacing;
                            ViewGroup.MarginLayoutParams labelLp = (ViewGroup.MarginLayoutParams) statusChild.getLayoutParams();

                            if(labelLayoutWidth > 0) {
                                labelChild.measure(MeasureSpec.makeMeasureSpec(labelLayoutWidth, MeasureSpec.AT_MOST),
                                        getChildMeasureSpec(mHeightMeasureSpec,
                                                mVPadding + labelLp.topMargin + labelLp.bottomMargin, labelLp.height));
                            }
                        }

                    // A fixed offset is added for each shown status, text or image.
                    mStatusHeight += (int)getResources().getDimension(R.dimen.object_cell_status_offset);

                    // A label's width counts toward the column only beside an image status,
                    // because text statuses carry no label width here.
                    int statusIconSpacing = (labelChild != null && isImage) ? labelChild.getMeasuredWidth() + labelStartSpacing : 0;

                    maxChildWidth = Math.max(statusChild.getMeasuredWidth() + statusIconSpacing + getHorizontalMargins(statusChild), maxChildWidth);

                    mChildState = combineMeasuredStates(mChildState, statusChild.getMeasuredState());
                }
            }
            // A fixed width wins when set and not dynamic; otherwise the widest child, capped at
            // mMaxStatusSize, is used. The trailing padding of an image as the last shown status
            // is taken off again.
            if (maxChildWidth > 0) {
                maxChildWidth = Math.min(maxChildWidth, mMaxStatusSize);
                mFinalWidth = mStatusWidth > 0 && !mDynamicStatusWidth ? mStatusWidth : maxChildWidth;
                mWidthUsed += mFinalWidth + mColumnPadding;
                int lastStatusIndex = numberOfStatusesShown-1;
                if (mStatusViews.get(lastStatusIndex) instanceof ImageView)
                    mStatusHeight -= mStatusVerticalPadding;
            }

            //if one line status and icon both need to be rendered, height should add icon height
            if (getLayoutLines() - numberOfStatusesShown > 0 && (getNonNullAttributeIconCount() > 0)) {
                if (numberOfStatusesShown > 0) {
                    if (mStatusViews.get(numberOfStatusesShown - 1) instanceof ImageView) {
                        mStatusHeight += mStatusVerticalPadding;
                    }
                }
                mStatusHeight += mSmallIconSize;
            }
            return this;
        }
    }
    /**
     * With automatic lines, every non-null attribute icon counts. With a fixed line count, icons
     * count only when a line remains after the shown statuses. Example: two lines and two statuses
     * gives 0.
     */
    private int getNonNullAttributeIconCount() {
        int result;
        if(mLines == 0) {
            result = countNonNullAttributeIcons();
        }
        else {
            int statusSize = Math.min(mStatusViews.size(), Math.min(MAX_STATUS_NUMBER, getStatusLimit()));
            result= getLayoutLines() - statusSize  > 0 ? countNonNullAttributeIcons() : 0;
        }
        return result;
    }

    private int countNonNullAttributeIcons() {
        int count = 0;
        for (int i = 0; i < mAttributeIconViews.size(); i++) {
            if (mAttributeIconViews.get(i) != null)
                count++;
        }
        return count;
    }

    /**
     * Places status rows from the end edge downward, starting at paddingTop. Statuses beyond the
     * limit are collapsed to zero size. The returned cursor is where the attribute icons start.
     */
    protected int layoutStatus(boolean isRtl, int h, boolean forceLayoutOnRight, int l, int r, int paddingTop, int statusLimit, int baseline) {
        final int statusCount = Math.min(statusLimit, mStatusViews.size());
        int scy = paddingTop; // Y-coordinate of cursor in the status area.
        for (int i = 0; i < statusCount; i++) {
            View statusChild = mStatusViews.get(i);

            if (statusChild == null || statusChild.getVisibility() == View.GONE) {
                continue;
            }

            GroupLayoutParams lp = (GroupLayoutParams) statusChild.getLayoutParams();

            int statusTop = adjustStatusTop(scy, baseline, statusChild);

            // Each status hugs the end edge: in right-to-left layouts r is moved from the fixed l,
            // otherwise l is moved from the fixed r. The untouched edge stays the same for every
            // row.
            if (isRtl) {
                r = l + statusChild.getMeasuredWidth();
            } else {
                l = r - statusChild.getMeasuredWidth();
            }
            int statusBottom = statusTop + statusChild.getMeasuredHeight();
            if (statusChild instanceof TextView) {
                statusChild.layout(l, statusTop, r, statusBottom);
                // Text rows advance by the line height and bottom margin rather than the measured
                // height.
                scy = statusTop + lp.bottomMargin + ((TextView)statusChild).getLineHeight();
                // After the last text row, when no attribute icon row follows, the status vertical
                // padding is taken off the returned cursor.
                if (i == statusCount - 1) {
                    int iconSize = getLayoutLines() - Math.min(statusLimit, mStatusViews.size()) <= 0 ? 0 :
                            Math.min(MAX_ICON_NUMBER, getNonNullAttributeIconCount());
                    if (iconSize == 0)
                        scy -= mStatusVerticalPadding;
                }
            } else {
                // Image statuses may carry a label from mStatusLabelViews at the same index,
                // placed beside the icon according to mStatusIconsPlacements.
                View statusLabel = i < mStatusLabelViews.size() ? mStatusLabelViews.get(i) : null;
                int statusLabelStartSpacing = (int)getResources().getDimension(R.dimen.object_cell_status_label_padding);

                if (statusLabel != null) {
                    if (isRtl) {
                        // Right-to-left: the icon sits at the start edge and the label follows it,
                        // unless the leading flag swaps them.
                        if (!mStatusIconsPlacements.get(i))  {
                            statusChild.layout(l, statusTop, r, statusBottom);
                            statusLabel.layout(r + statusLabelStartSpacing,statusTop, statusLabel.getMeasuredWidth() + (r + statusLabelStartSpacing), statusTop + statusLabel.getMeasuredHeight());
                        }
                        else {
                            statusChild.layout(statusLabel.getMeasuredWidth() + l + statusLabelStartSpacing, statusTop,
                                    statusLabel.getMeasuredWidth() + l + statusChild.getMeasuredWidth() + statusLabelStartSpacing  , statusBottom);
                            statusLabel.layout(l,statusTop, statusLabel.getMeasuredWidth() + l, statusTop + statusLabel.getMeasuredHeight());
                        }
                    } else {
                        // Left-to-right: without the leading flag the icon keeps the end edge and
                        // the label goes before it; with the flag the label takes the end edge and
                        // the icon goes before it.
                        if (!mStatusIconsPlacements.get(i)) {
                            statusChild.layout(l, statusTop, r, statusBottom);
                            statusLabel.layout(l - statusLabelStartSpacing - statusLabel.getMeasuredWidth(), statusTop, l - statusLabelStartSpacing, statusTop + statusLabel.getMeasuredHeight());
                        } else {
                            statusChild.layout(r - statusLabel.getMeasuredWidth() - statusLabelStartSpacing - statusChild.getMeasuredWidth(), statusTop,
                                    r - statusLabel.getMeasuredWidth() - statusLabelStartSpacing  , statusBottom);
                            statusLabel.layout(r - statusLabel.getMeasuredWidth(), statusTop, r, statusTop + statusLabel.getMeasuredHeight());
                        }
                    }
                } else {
                        statusChild.layout(l, statusTop, r, statusBottom);
                    }
                // Image rows advance by their measured height, bottom margin and padding, and the
                // padding is taken off again after the last row when no icon row follows.
                scy = statusBottom + lp.bottomMargin + mStatusVerticalPadding;
                if (i == statusCount - 1) {
                    int iconSize = getLayoutLines() - Math.min(statusLimit, mStatusViews.size()) <= 0 ? 0 :
                            Math.min(MAX_ICON_NUMBER, getNonNullAttributeIconCount());
                    if (iconSize == 0)
                        scy -= mStatusVerticalPadding;

                }
            }
        }
        // Any extra status fields exceeding our status limit should be hidden.
        for (int i = statusCount; i < mStatusViews.size(); i++) {
            View statusChild = mStatusViews.get(i);
            if (statusChild == null) {
                continue;
            }
            statusChild.layout(0, 0, 0, 0);
        }
        return scy;
    }

    /**
     * Text statuses line up their baseline with the given baseline. Other views are centered
     * within one headline line height; a 16 px icon against a 24 px headline sits 4 px below scy.
     * Without a view, scy is returned.
     */
    protected int adjustStatusTop(int scy, int baseline, View statusChild) {
        int statusChildTop;
        if (statusChild instanceof TextView && baseline > 0) {
            int statusChildOffset = baseline - ((TextView) statusChild).getBaseline();
            statusChildTop = scy + statusChildOffset;
        } else if (statusChild != null) { // Take into account that iconImage's height is different from headlineHeight.
            statusChildTop = (int)(scy + (mHeadlineHeight - statusChild.getMeasuredHeight())/2.0f);
        } else {
            statusChildTop = scy;
        }
        return statusChildTop;
    }

    /**
     * The width spec is AT_MOST statusMax. The height spec comes from the parent spec minus
     * padding and vertical margins, then adjusted with the value passed as heightMeasureSpec,
     * which is WRAP_CONTENT at the call site in this class.
     */
    protected static void measureDynamicStatus(View statusView, int widthSpec, int widthUsed,
                                               int statusMax, int heightSpec, int heightUsed, int heightMeasureSpec, int hPadding, int vPadding) {
        int statusWidthSpec = MeasureSpec.makeMeasureSpec(statusMax, MeasureSpec.AT_MOST);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) statusView.getLayoutParams();

        int usedHeight = vPadding + lp.topMargin + lp.bottomMargin + heightUsed;

        int childHeightSpec = getChildMeasureSpec(heightSpec, usedHeight, lp.height);
        childHeightSpec = adjustMeasureSpec(childHeightSpec, heightMeasureSpec);
        statusView.measure(statusWidthSpec, childHeightSpec);
    }

    /**
     * Measures the icon stack up to mIconLimit entries and adds its column width to the width used
     * when it takes space; invoke must run first.
     */
    protected class IconStackMeasurement {
        private int mWidthUsed;
        private int mHeightUsed;
        private int mChildState;
        private int mIconLimit;
        public IconStackMeasurement(int widthUsed, int childState, int iconLimit) {
            mWidthUsed = widthUsed;
            mChildState = childState;
            mIconLimit = iconLimit;
        }
        public int getWidthUsed() {
            return mWidthUsed;
        }
        public int getHeightUsed() {
            return mHeightUsed;
        }
        public int getChildState() {
            return mChildState;
        }
        public IconStackMeasurement invoke() {
            // Images are small fixed squares, and text entries are the stack width by
            // mIconLineHeight, with the status offset added after a first text entry. The last gap
            // is removed at the end. Two 16 px images with a 4 px gap give 16+4+16 = 36.
            int childWidthSpec = mIconStackWidth;
            mHeightUsed = 0;
            for (int i = 0; i < mIconViews.size() && i < mIconLimit; i++) {
                View iconView = mIconViews.get(i);
                if (shouldLayout(iconView)) {
                    if( iconView instanceof ImageView) {
                        measureChildFixed(iconView, mSmallIconSize, mSmallIconSize);
                        mHeightUsed += mSmallIconSize;
                    } else {
                        measureChildFixed(iconView, childWidthSpec, mIconLineHeight);
                        mHeightUsed += mIconLineHeight;
                        if (i == 0) {
                            mHeightUsed += (int)getResources().getDimension(R.dimen.object_cell_status_offset);
                        }
                    }

                    mHeightUsed += mIconVerticalPadding;

                    mChildState = combineMeasuredStates(mChildState, iconView.getMeasuredState());
                }
            }
            mHeightUsed = Math.max(0, mHeightUsed - mIconVerticalPadding); // remove last padding.

            // The column counts even when empty if its spacing is preserved, matching the keyline
            // logic.
            if (shouldLayout(mIconViews) || mPreserveIconStackSpacing) {
                mWidthUsed += mIconStackWidthWithMargin;
            }

            return this;
        }
    }

    /**
     * Lays out the icon stack at the current start edge and reports the edges moved past it;
     * invoke must run before getNextLeft and getNextRight.
     */
    protected class IconStackLayout {
        private boolean mIsRtl;
        private int mLeft;
        private int mRight;
        private int mBaseline;
        private int mHeadlinePaddingTop;
        private boolean mHeadlineCenterAligned;
        private boolean mImageCenterAligned;
        public IconStackLayout(boolean isRtl, int paddingTop, int baseline, int l, int r, boolean headlineCenterAligned, boolean shouldCenterAlignImage) {
            mIsRtl = isRtl;
            mBaseline = baseline;
            mHeadlinePaddingTop = paddingTop;
            mLeft = l;
            mRight = r;
            mHeadlineCenterAligned = headlineCenterAligned;
            mImageCenterAligned = shouldCenterAlignImage;
        }
        public int getNextLeft() {
            return mLeft;
        }
        public int getNextRight() {
            return mRight;
        }

        public IconStackLayout invoke() {
            final int iconStackCount = Math.min(getIconLimit(), mIconViews.size());
            // The stack is top-aligned when neither centering flag is set, or when it holds a
            // single text entry; && binds tighter than ||. onLayout passes false for image
            // centering and the result of verticalCenterAlignHeadline, so the stack is top-aligned
            // there.
            boolean forceTopWithStackIcon = !mImageCenterAligned && !mHeadlineCenterAligned
                    || iconStackCount == 1 && mIconViews.get(0) instanceof TextView;
            boolean centerIconStack = !forceTopWithStackIcon;
            boolean alignToBaseline = true;
            int topPadding = mHeadlinePaddingTop;

            // Center iconstack.
            if (centerIconStack) {
                // Centering sums each icon's measured height plus gap, removes the last gap, and
                // never starts above the top padding.
                int iconHeightUsed = 0;
                for (int i = 0; i < iconStackCount; i++) {
                    View iconView = mIconViews.get(i);
                    if (iconView != null) {
                        iconHeightUsed += iconView.getMeasuredHeight() + mIconVerticalPadding;
                    }
                }
                if (iconStackCount > 0) // The last has no bottom padding.
                    iconHeightUsed -= mIconVerticalPadding;

                topPadding = (getHeight() - iconHeightUsed) / 2;
                if (topPadding < getPaddingTop()) topPadding = getPaddingTop();
            }

            // Draw the image views.
            for (int i = 0; i < iconStackCount; i++) {
                View iconView = mIconViews.get(i);

                if (iconView == null || iconView.getVisibility() == View.GONE) {
                    continue;
                }
                GroupLayoutParams lp = (GroupLayoutParams) iconView.getLayoutParams();
                // In case we're using a TextView instead of ImageView, adjust topPadding so that the TextView matches the Headline baseline.
                if (alignToBaseline && iconView instanceof TextView && mBaseline > 0 && !centerIconStack) {
                    int iconViewOffset = mBaseline - ((TextView)iconView).getBaseline();
                    topPadding += iconViewOffset;
                    alignToBaseline = false;
                }

                int iconBottom = iconView.getMeasuredHeight() + topPadding;

                // Adjust right/left boundary as iterate over stack icons
                if (mIsRtl) {
                    // Every entry gets the full stack width at the start edge and stacks below the
                    // previous one with its bottom margin and the gap.
                    iconView.layout(mRight - mIconStackWidth, topPadding, mRight, iconBottom);
                } else {
                    iconView.layout(mLeft, topPadding, mLeft + mIconStackWidth, iconBottom);
                }
                topPadding = iconBottom + lp.bottomMargin + mIconVerticalPadding;
            }

            // Hide any extra icon views that are not in use because we are limiting the rendering to mIconLimit.
            for (int i = iconStackCount; i < mIconViews.size(); i++) {
                View iconView = mIconViews.get(i);
                if (iconView == null) {
                    continue;
                }
                iconView.layout(0, 0, 0, 0);
            }

            // Update left-right bounds.
            if (shouldLayout(mIconViews) || mPreserveIconStackSpacing) {
                if (mIsRtl) {
                    mRight -= mIconStackWidthWithMargin;
                } else {
                    mLeft += mIconStackWidthWithMargin;
                }
            }
            return this;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Horizontal padding uses the cached start padding and the window-based end margin rather
        // than the live padding, which the slide listener changes during animation.
        int paddingVertical = getPaddingTop() + getPaddingBottom();
        int paddingHorizontal = mCachedPaddingStart+
                Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());
        // The icon stack and detail image are measured first; the width taken before the statuses
        // comes from retrieveKeylineIndent, not from the measured image.
        IconStackMeasurement iconStackMeasurement = new IconStackMeasurement(0, 0, getIconLimit()).invoke();
        int iconStackHeightUsed = iconStackMeasurement.getHeightUsed();
        int composedChildState = iconStackMeasurement.getChildState();
        DetailImageMeasurement detailImageMeasurement = new DetailImageMeasurement(
                0, composedChildState).invoke();
        composedChildState = detailImageMeasurement.getChildState();
        int imageHeightUsed = detailImageMeasurement.getImageHeight();
        int detailImageTotalWidth = retrieveKeylineIndent();
        int actionAreaWidthUsed = 0;
        int actionAreaHeightUsed = 0;
        // The action button is a fixed icon-size square. Its width with margins is added to the
        // start-side width passed into the status measurement.
        if (shouldLayout(mSecondaryActionView)) {
            measureChildFixed(mSecondaryActionView, mIconSize, mIconSize);
            actionAreaWidthUsed = mSecondaryActionView.getMeasuredWidth() + getHorizontalMargins(mSecondaryActionView);
            actionAreaHeightUsed = mSecondaryActionView.getMeasuredHeight() + getVerticalMargins(mSecondaryActionView);
            composedChildState = combineMeasuredStates(composedChildState, mSecondaryActionView.getMeasuredState());
            detailImageTotalWidth += actionAreaWidthUsed;
        }
        int statusLimit = getStatusLimit();
        // Status measurement starts from the keyline and action width, so its getWidthUsed minus
        // that starting value is the width the status column added.
        StatusMeasurement statusMeasurement = new StatusMeasurement(widthMeasureSpec, heightMeasureSpec, detailImageTotalWidth, composedChildState, statusLimit, paddingHorizontal, paddingVertical, mMediumMargin).invoke();
        // get the default status width
        mMeasuredStatusWidth = statusMeasurement.getStatusWidth();
        // True when the status area takes up width.
        boolean hasStatusWidth = detailImageTotalWidth != statusMeasurement.getWidthUsed();
        // Attribute icons are measured as small squares even when they will not be shown.
        for (int i = 0; i < mAttributeIconViews.size(); i++) {
            View attributeIconView = mAttributeIconViews.get(i);

            if(attributeIconView != null) {
                measureChildFixed(attributeIconView, mSmallIconSize, mSmallIconSize);
            }
        }

        int attributeIconCount = getNonNullAttributeIconCount();
        // Width of the attribute icon row: icons, small gaps between them and a medium margin
        // before the row. Two 16 px icons with a 4 px gap and 16 px margin give 32+4+16 = 52.
        int attributeIconTotalWidth = (attributeIconCount >0 ? (attributeIconCount * mSmallIconSize + (attributeIconCount - 1) * mSmallMargin + mMediumMargin) : 0);

        // End-side width: the action button plus the wider of the status column or the icon row.
        int statusStart = actionAreaWidthUsed
                + Math.max(statusMeasurement.getWidthUsed() - detailImageTotalWidth, attributeIconTotalWidth);
        // Total width taken outside the text: the larger of the status path or keyline, action and
        // icon row.
        int maxWidthUsed = Math.max(statusMeasurement.getWidthUsed(),
                retrieveKeylineIndent() + actionAreaWidthUsed + attributeIconTotalWidth);
        composedChildState = statusMeasurement.getChildState();

        // If we have a secondary action view, add the spacing before it.
        int actionAreaMargin = 0;
        // Spacing before the action button is the small margin when statuses take width and the
        // medium margin otherwise.
        if (shouldLayout(mSecondaryActionView)) {
            if (hasStatusWidth) {
                maxWidthUsed += mSmallMargin;
                statusStart += mSmallMargin;
                actionAreaMargin = mSmallMargin;
            } else {
                maxWidthUsed += mMediumMargin;
                statusStart += mMediumMargin;
                actionAreaMargin = mMediumMargin;
            }
        }
        // Stored for onLayout, which reduces the tag row by this width.
        mEndWidth=statusStart;
        // The checkbox width and margin are reserved while selectable and also during a dismiss
        // slide.
        if(mIsSelectable || mIsDismissing) {
            maxWidthUsed += mCheckBoxWidth + (mIsTablet ? mLargeMargin : mMediumMargin);
        }
        // Calculate constrained-width for text
        int remainedContentWidth = getRemainedWidth(widthMeasureSpec, maxWidthUsed);
        int remainedDescriptionWidth = getRemainedDescriptionWidth(
                widthMeasureSpec, statusStart, maxWidthUsed
                - Math.max(attributeIconTotalWidth, statusMeasurement.getStatusWidth() + (statusMeasurement.getStatusWidth()>0?mMediumMargin:0))
                - actionAreaWidthUsed - actionAreaMargin);
        checkTextWidth(remainedContentWidth, remainedDescriptionWidth);
        final int currentLines = getLayoutLines();
        // With automatic lines the row height is recalculated for the current line count.
        if (getLines() == 0) {
            int rowHeight = calculateDynamicHeight(currentLines);
            if (mHeight != rowHeight) {
                mHeight = rowHeight;
            }
        }

        // Headline, subheadline, footnote and description.
        int textHeightUsed = 0;
        int textLines = 0;

        // The headline always takes the first line when shown. The subheadline and footnote are
        // measured only while hasRoomUnderHeadline allows another line, each with the text gap
        // above.
        if (shouldLayout(mHeadlineTextView)) {
            measureTextLayout(mHeadlineTextView, getTitleWidth());
            composedChildState = combineMeasuredStates(composedChildState, mHeadlineTextView.getMeasuredState());
            textHeightUsed += mHeadlineTextView.getMeasuredHeight();
            textLines = 1;
        }

        if (shouldLayout(mSubheadlineTextView) && hasRoomUnderHeadline(textLines)) {
            measureTextLayout(mSubheadlineTextView,getTitleWidth());
            composedChildState = combineMeasuredStates(composedChildState, mSubheadlineTextView.getMeasuredState());
            textHeightUsed += mSubheadlineTextView.getMeasuredHeight() + mTextVerticalPadding;
            textLines += 1;
        }

        if (shouldLayout(mFootnoteTextView) && hasRoomUnderHeadline(textLines)) {
            // Records the footnote's single-line pixel width before measuring it at the title
            // width.
            mFootnoteWidth = (int)mFootnotePaint.measureText(mFootnote, 0, mFootnote.length());
            measureTextLayout(mFootnoteTextView,getTitleWidth());
            composedChildState = combineMeasuredStates(composedChildState, mFootnoteTextView.getMeasuredState());
            textHeightUsed += mFootnoteTextView.getMeasuredHeight()+ mTextVerticalPadding;
            textLines += 1;
        }

        // Adds the tag row below the text and merges the tags' measured states.
        TagMeasurement tagMeasurement = new TagMeasurement(textHeightUsed, composedChildState, textLines).invoke();
        textHeightUsed = tagMeasurement.getHeightUsed();
        composedChildState = tagMeasurement.getChildState();

        int descHeightUsed;
        // Tablets with a description column measure it beside the text. Its width is added to the
        // width used, and its height is the line count (asynchronous count or the view's count)
        // times the description line height plus offset and margins.
        if (mIsTablet && mDescriptionWidthPercent > 0 && shouldLayout(mDescriptionTextView) && !TextUtils.isEmpty(getDescription())) {
            int statusOffset = (int)getResources().getDimension(R.dimen.object_cell_status_offset);
            int lines = mDescriptionTextView.getLineCount();
            if (lines != currentLines && !loadingDescription()) {
                configureDescriptionLayout();
            }
            measureTextLayout(mDescriptionTextView, getDescriptionWidth());
            maxWidthUsed += mDescriptionTextView.getMeasuredWidth() + getHorizontalMargins(mDescriptionTextView) + mMediumMargin;
            descHeightUsed = Math.max(textHeightUsed, (int)((mAsyncRendering? mDescLineCount: lines) * mDescriptionHeight) + statusOffset + getVerticalMargins(mDescriptionTextView));
            composedChildState = combineMeasuredStates(composedChildState, mDescriptionTextView.getMeasuredState());
        } else {
            descHeightUsed = 0;
            // Phones put the description below whichever is taller, the text block or the status
            // column, with a small gap.
            if (!mIsTablet && shouldLayout(mDescriptionTextView) && !TextUtils.isEmpty(mDescription)) {
                int lines = mDescriptionTextView.getLineCount();
                if (lines != currentLines && !loadingDescription()) {
                    configureDescriptionLayout();
                }
                measureTextLayout(mDescriptionTextView, getDescriptionWidth());
                if (textHeightUsed >= statusMeasurement.getStatusHeight()) {
                    if (textLines > 0) {
                        textHeightUsed += mSmallMargin;
                    }
                    textHeightUsed += mDescriptionTextView.getMeasuredHeight() + getVerticalMargins(mDescriptionTextView);
                } else {
                    textHeightUsed = statusMeasurement.getStatusHeight() + mSmallMargin + mDescriptionTextView.getMeasuredHeight() + getVerticalMargins(mDescriptionTextView);
                }
            }
        }

        // Grid image view
        if (shouldLayout(mAvatarGrid)) {
            int imageSize = (int)getResources().getDimension(R.dimen.object_cell_grid_image_size);
            measureTextWrapped(mAvatarGrid, ViewGroup.LayoutParams.MATCH_PARENT, imageSize);
            if (!mIsTablet && (!shouldLayout(mDescriptionTextView) || TextUtils.isEmpty(mDescription))) {
                if (textHeightUsed < statusMeasurement.getStatusHeight()) {
                    textHeightUsed = statusMeasurement.getStatusHeight();
                }
            } else if (!mIsTablet && shouldLayout(mDescriptionTextView) && !TextUtils.isEmpty(mDescription)) {
                textHeightUsed -= mTextVerticalPadding;
            } else if (mIsTablet && textHeightUsed < statusMeasurement.getStatusHeight()) {
                textHeightUsed = statusMeasurement.getStatusHeight();
            }
            textHeightUsed += mAvatarGrid.getMeasuredHeight() + mSmallerMargin;
        }

        // Leftover height, status, and padding.
        int heightUsed = Math.max(
                statusMeasurement.getStatusHeight(), Math.max(
                        iconStackHeightUsed, Math.max(
                                actionAreaHeightUsed, Math.max(
                                        descHeightUsed, Math.max(textHeightUsed, imageHeightUsed)))))
                + paddingVertical;

        // The width is resolved against the parent spec with the children's state bits; the height
        // is always exact, whatever heightMeasureSpec allowed.
        int measuredWidth = resolveSizeAndState(
                Math.max(maxWidthUsed + remainedContentWidth + paddingHorizontal, getSuggestedMinimumWidth()),
                widthMeasureSpec, composedChildState & MEASURED_STATE_MASK);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(heightUsed, View.MeasureSpec.EXACTLY);
        setMeasuredDimension(measuredWidth, measuredHeight);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;

        final int width = r - l;
        // The height comes from the current view height; centered items use it to find their
        // offsets.
        final int height = getHeight();

        final int paddingStart = mCachedPaddingStart;
        final int paddingEnd = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        // left and right are moving edges: start-side items push one inward and end-side items the
        // other.
        int left = isRtl ? paddingEnd : paddingStart;
        int right = width - (isRtl ? paddingStart : paddingEnd);

        boolean headlineCenterAligned = verticalCenterAlignHeadline();
        int headlineTopPadding;
        // Only used for a centered headline, which verticalCenterAlignHeadline does not request
        // here.
        if (headlineCenterAligned) {
            headlineTopPadding = (height - mHeadlineTextView.getLineHeight())/2;
        } else {
            headlineTopPadding = paddingTop;
        }

        // A baseline of 0 means no headline; status and icon alignment then fall back to
        // centering.
        int headlineBaseline = shouldLayout(mHeadlineTextView) ? mHeadlineTextView.getBaseline() : 0;

        // In selectable mode the checkbox sits at the start edge past the left padding dimension,
        // and the start edge moves past it.
        if (mIsSelectable) {
            mCheckBox.setVisibility(View.VISIBLE);
            if (isRtl) {
                int leftPadding = right - (int)getResources().getDimension(R.dimen.object_cell_padding_left);
                mCheckBox.layout(leftPadding - mCheckBoxWidth, paddingTop, leftPadding + mTinyMargin,
                        paddingTop + mCheckBoxWidth);

                right = leftPadding - mCheckBoxWidth;
            } else {
                int leftPadding = left + (int)getResources().getDimension(R.dimen.object_cell_padding_left);
                mCheckBox.layout(leftPadding - mTinyMargin, paddingTop, leftPadding + mCheckBoxWidth,
                        paddingTop + mCheckBoxWidth);
                left = leftPadding + mCheckBoxWidth;
            }
        } else if (mIsDismissing) {
            int checkBoxOffset = (mCheckBoxWidth + (mIsTablet ? mLargeMargin : mMediumMargin));

            mCheckBox.setVisibility(View.VISIBLE);
            if (isRtl) {
                int leftPadding = right - (int)getResources().getDimension(R.dimen.object_cell_padding_left);
                mCheckBox.layout(leftPadding - mCheckBoxWidth + checkBoxOffset, paddingTop,
                        leftPadding + mTinyMargin + checkBoxOffset, paddingTop + mCheckBoxWidth);

                right = leftPadding + (mIsTablet ? mLargeMargin : mMediumMargin);
            } else {
                int leftPadding = left + (int)getResources().getDimension(R.dimen.object_cell_padding_left);

                mCheckBox.layout(leftPadding - mTinyMargin - checkBoxOffset, paddingTop,
                        leftPadding + mCheckBoxWidth - checkBoxOffset, paddingTop + mCheckBoxWidth);

                left = leftPadding - (mIsTablet ? mLargeMargin : mMediumMargin);
            }
        } else {
            // INVISIBLE keeps the checkbox measurable for the next show animation.
            mCheckBox.setVisibility(View.INVISIBLE);
        }

        // The unread marker is always placed in a small strip straddling the start edge at
        // headline height, then the start edge moves past it.
        int unreadIconMinSize = (int) getResources().getDimension(R.dimen.object_cell_unread_offset);

        if (isRtl) {
            int dr = right - (mIsTablet ? mSmallMargin : mTinyMargin);

            mUnreadIcon.layout(dr-mSmallMargin,paddingTop, dr+unreadIconMinSize, paddingTop+(int)mHeadlineHeight);
            right =dr - (mSmallMargin + (mIsTablet ? mSmallMargin : mTinyMargin));
        } else {
            int dl = left + (mIsTablet ? mSmallMargin : mTinyMargin);

            mUnreadIcon.layout(dl - unreadIconMinSize,paddingTop, dl+mSmallMargin, paddingTop+(int)mHeadlineHeight);
            left =dl + (mSmallMargin + (mIsTablet ? mSmallMargin : mTinyMargin));
        }

        // If configured to keep the image container, reserve the detail image space when there is no detail image.
        if (mPreserveIconImageContainer && !shouldLayout(mAvatarStack)) {
            int dImageTotalWidth = mImageSize + mSmallMargin;
            if (isRtl) {
                right -=dImageTotalWidth;
            } else {
                left += dImageTotalWidth;
            }
        }

        // Draw the icon stack.
        IconStackLayout iconStackLayout = new IconStackLayout(isRtl, headlineTopPadding, headlineBaseline, left, right, headlineCenterAligned, false).invoke();
        left = iconStackLayout.getNextLeft();
        right = iconStackLayout.getNextRight();
        // If configured to keep the image container, reserve the icon stack space when there is no icon stack.
        if (mPreserveIconImageContainer && !shouldLayout(mIconViews)) {
            if (isRtl) {
                right -= mIconStackWidthWithMargin;
            } else {
                left += mIconStackWidthWithMargin;
            }
        }
        // draw the detail image if exists
        DetailImageLayout detailImageLayout = new DetailImageLayout(isRtl, paddingTop, left, right).invoke();
        left = detailImageLayout.getNextLeft();
        right = detailImageLayout.getNextRight();
        // The text column start is recomputed from the cached start padding, the left padding
        // dimension and the keyline, instead of the moving edge built above.
        int keylineIndent = retrieveKeylineIndent();

        // Draw the text views.
        if (isRtl) {
            right = width - mCachedPaddingStart - (int)getResources().getDimension(R.dimen.object_cell_padding_left) - keylineIndent ;
        } else {
            left = mCachedPaddingStart + (int)getResources().getDimension(R.dimen.object_cell_padding_left)+ keylineIndent ;
        }

        // In selectable mode the text moves further by the checkbox width and margin.
        if (mIsSelectable) {
            if (isRtl) {
                right -=  mCheckBoxWidth + (mIsTablet ? mLargeMargin : mMediumMargin);
            } else {
                left += mCheckBoxWidth + (mIsTablet ? mLargeMargin : mMediumMargin);
            }
        }

        int textLeft;
        int textRight;
        // The text column is getTitleWidth wide from the start edge, in either direction.
        if (isRtl) {
            textLeft = right - getTitleWidth();
            textRight = right;
        } else {
            textLeft = left;
            textRight = left + getTitleWidth();
        }
        int headPadding;
        int maxLines;
        // Sometimes a headline might be empty.
        if (shouldLayout(mHeadlineTextView)) {
            GroupLayoutParams lp = (GroupLayoutParams)mHeadlineTextView.getLayoutParams();
            maxLines = 1;
            int bottom = headlineTopPadding + mHeadlineTextView.getMeasuredHeight();
            mHeadlineTextView.layout(textLeft, headlineTopPadding, textRight, bottom);

            headPadding = bottom + lp.bottomMargin;
        } else {
            maxLines = 0;
            headPadding = headlineTopPadding;
        }

        // A subheadline that does not fit is collapsed to zero size rather than detached.
        if (shouldLayout(mSubheadlineTextView)) {
            if (hasRoomUnderHeadline(maxLines)) {
                GroupLayoutParams lp = (GroupLayoutParams)mSubheadlineTextView.getLayoutParams();
                headPadding += mTextVerticalPadding;

                int bottom = headPadding + mSubheadlineTextView.getMeasuredHeight();
                mSubheadlineTextView.layout(textLeft, headPadding, textRight, bottom);

                headPadding = bottom + lp.bottomMargin;
                maxLines += 1;
            } else {
                // Hide the view since it is not drawn.
                mSubheadlineTextView.layout(0, 0, 0, 0);
            }
        }

        // The footnote follows the same rule, but maxLines is not advanced after it.
        if (shouldLayout(mFootnoteTextView)) {
            if (hasRoomUnderHeadline(maxLines)) {
                GroupLayoutParams lp = (GroupLayoutParams)mFootnoteTextView.getLayoutParams();
                headPadding += mTextVerticalPadding;

                int bottom = headPadding + mFootnoteTextView.getMeasuredHeight();
                mFootnoteTextView.layout(textLeft, headPadding, textRight, bottom);

                headPadding = bottom + lp.bottomMargin;
            } else {
                // Hide the view since it is not drawn.
                mFootnoteTextView.layout(0, 0, 0, 0);
            }
        }

        // Align the description text with the headline.
        if (mIsTablet && mDescriptionWidthPercent > 0 && shouldLayout(mDescriptionTextView) && !TextUtils.isEmpty(getDescription())) {
            GroupLayoutParams lp = (GroupLayoutParams)mDescriptionTextView.getLayoutParams();
            int dl;
            int dr;
            if (isRtl) {
                dr = textLeft - mMediumMargin;

                if (mIsDismissing) {
                    dr -=mCheckBoxWidth + (mIsTablet ? mLargeMargin : mMediumMargin);
                }

                dl = dr - mDescriptionTextView.getMeasuredWidth();
            } else {
                dl = textRight + mMediumMargin;

                if (mIsDismissing) {
                    dl += mCheckBoxWidth + (mIsTablet ? mLargeMargin : mMediumMargin);
                }

                dr = dl + mDescriptionTextView.getMeasuredWidth();
            }
            int bottom = height - paddingBottom + lp.bottomMargin;
            int dt;
            if (headlineCenterAligned && getLines() > 1) {
                mDescriptionTextView.setGravity(Gravity.CENTER_VERTICAL);
                dt = paddingTop;
            } else {
                mDescriptionTextView.setGravity(Gravity.TOP);
                if (shouldLayout(mHeadlineTextView)) {
                    int descOffset = mHeadlineTextView.getBaseline() - mDescriptionTextView.getBaseline();
                    dt = headlineTopPadding + descOffset;
                } else {
                    dt = paddingTop;
                }
            }
            mDescriptionTextView.layout(dl, dt, dr, bottom);
        }

        // Draw the tag views.
        if (shouldLayout(mTagViews)) {

            int availableTagWidth = (isRtl ? textRight : width - textLeft) - paddingEnd;
            // The tag row gives up mEndWidth on tablets, or when the text lines do not exceed the
            // status and icon rows.
            if (mIsTablet || retrieveTotalLines() <= Math.min(getStatusLimit(), mStatusViews.size()) + (getNonNullAttributeIconCount() > 0 ? 1 : 0)) {
                availableTagWidth -= mEndWidth;
            }
            if (mIsTablet && mDescriptionWidthPercent > 0 && shouldLayout(mDescriptionTextView) && !TextUtils.isEmpty(getDescription())) {
                availableTagWidth -= (mDescriptionTextView.getMeasuredWidth() + mMediumMargin);
            } else if (mIsTablet && mDescriptionWidthPercent > 0 && getPreserveDescriptionSpacing()) {
                availableTagWidth = textRight - textLeft;
            }

            int tagTop = headPadding + mTinyMargin;
            int tagLeft = textLeft;
            int tagRight = textRight;
            for (int i = 0; i < mTagViews.size(); i++) {
                View tagView = mTagViews.get(i);

                GroupLayoutParams lp = (GroupLayoutParams) tagView.getLayoutParams();
                int bottom = tagTop + tagView.getMeasuredHeight();
                if (tagView.getMeasuredWidth() <= availableTagWidth) {
                    if (isRtl) {
                        tagLeft = tagRight - tagView.getMeasuredWidth();
                        tagView.layout(tagLeft, tagTop, tagRight, bottom);
                        tagRight = tagLeft - mSmallMargin;
                    } else {
                        tagRight = tagLeft + tagView.getMeasuredWidth();
                        tagView.layout(tagLeft, tagTop, tagRight, bottom);
                        tagLeft = tagRight + mSmallMargin;
                    }
                } else {
                    tagView.layout(0, 0, 0, 0);
                }
                headPadding = Math.max(headPadding, bottom + lp.bottomMargin);
                availableTagWidth -= tagView.getMeasuredWidth() + mSmallMargin;
            }
        }

        // Draw the action view.
        int statusLeft = paddingEnd;
        int statusRight = width - paddingEnd;
        if (shouldLayout(mSecondaryActionView)) {
            int actionBottom = paddingTop + mSecondaryActionView.getMeasuredHeight();

            int hPadding = Math.max(0, (mMinTouchSize - mSecondaryActionView.getMeasuredWidth())/2);
            int vPadding = Math.max(0, (mMinTouchSize - mSecondaryActionView.getMeasuredHeight())/2);

            if (isRtl) {
                right = left + mSecondaryActionView.getMeasuredWidth();
                mSecondaryActionView.layout(left, paddingTop, right, actionBottom);
                statusLeft = right + mSmallMargin;
            } else {
                left = right - mSecondaryActionView.getMeasuredWidth();
                mSecondaryActionView.layout(left, paddingTop, right, actionBottom);
                statusRight = left - mSmallMargin;
            }

            // The touch area grows to at least mMinTouchSize around the button. For a 24 px button
            // and a 48 px minimum, 12 px is added on each side. A new delegate is installed only
            // when the rectangle changes.
            Rect rect = new Rect(left - hPadding, paddingTop - vPadding,
                    right + hPadding, actionBottom + vPadding);
            if (!rect.equals(mSecondaryActionRect)) {
                mSecondaryActionRect = rect;
                setTouchDelegate(new TouchDelegate(mSecondaryActionRect, mSecondaryActionView));
            }

            // Put the progress bar at the action view.
            if (shouldLayout(mDetailProgressBar)) {
                mDetailProgressBar.layout(left, paddingTop, right, actionBottom);
                // set spacing for progress bar
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mDetailProgressBar.getLayoutParams();
                lp.setMargins(0, Utility.dpToPx(24), 0, 0);
                lp.setMarginEnd(Utility.dpToPx(8));
                mDetailProgressBar.setLayoutParams(lp);
            }
        } else {
            // Without a visible action button the touch delegate is removed.
            setTouchDelegate(null);
        }

        // Draw the status fields.
        final int statusLimit = getStatusLimit();
        int statusTop = paddingTop;
        if (!shouldLayout(mSecondaryActionView)) {
            if (headlineCenterAligned && statusLimit > 1 && mStatusViews.size() > 1) {
                headlineBaseline = 0;
            } else {
                statusTop = headlineTopPadding;
            }
        }

        int statusBottom = layoutStatus(isRtl, height, false, statusLeft, statusRight, statusTop, statusLimit, headlineBaseline);

        // With a fixed line count and no line left after the statuses, every attribute icon is
        // collapsed.
        if (mLines != 0 && getLayoutLines() - Math.min(statusLimit, mStatusViews.size()) <= 0) {
            // Hide the attribute icons when there is no line left for them.
            for (int i = mAttributeIconViews.size() - 1; i >= 0; i--) {
                View attributeIconView = mAttributeIconViews.get(i);
                if (attributeIconView == null) {
                    continue;
                }
                attributeIconView.layout(0, 0, 0, 0);
            }
        } else {
            // Icons are placed from the end edge inward in reverse index order, so the highest
            // index is outermost and index 0 nearest the text.
            for (int i = mAttributeIconViews.size() - 1; i >= 0; i--) {
                View attributeIconView = mAttributeIconViews.get(i);

                if (attributeIconView == null) {
                    continue;
                }

                if (attributeIconView.getVisibility() == GONE) {
                    continue;
                }
                if (isRtl) {
                    statusRight = statusLeft + mSmallIconSize;
                    attributeIconView.layout(statusLeft, statusBottom, statusRight,
                            statusBottom + mSmallIconSize);
                    statusLeft = statusRight + mSmallMargin;
                } else {
                    statusLeft = statusRight - mSmallIconSize;
                    attributeIconView.layout(statusLeft, statusBottom, statusRight,
                            statusBottom + mSmallIconSize);
                    statusRight = statusLeft - mSmallMargin;
                }
            }
        }

        // Then draw the description below the text and the status area.
        if (headPadding >= statusBottom  + (getLayoutLines() - Math.min(statusLimit, mStatusViews.size()) > 0 ? mSmallIconSize : 0)) {
            headPadding += mSmallMargin;
        } else {
            headPadding = statusBottom + ((getNonNullAttributeIconCount() > 0 && getLayoutLines() - Math.min(statusLimit, mStatusViews.size()) > 0) ? mSmallIconSize : 0) + mSmallMargin;
        }

        // On phones the description goes below the text; on tablets it was placed in its column
        // above.
        if (!mIsTablet && shouldLayout(mDescriptionTextView) && !TextUtils.isEmpty(getDescription())) {
            int bottom = headPadding + mDescriptionTextView.getMeasuredHeight();
            if (isRtl) {
                mDescriptionTextView.layout(textRight - mDescriptionTextView.getMeasuredWidth(), headPadding, textRight, bottom);
            } else {
                mDescriptionTextView.layout(textLeft, headPadding, textLeft + mDescriptionTextView.getMeasuredWidth(), bottom);
            }
            headPadding = bottom + mTinyMargin;
        }

        // Finally draw the avatar grid.
        if (shouldLayout(mAvatarGrid)) {
            if (!mIsTablet && (!shouldLayout(mDescriptionTextView) || TextUtils.isEmpty(mDescription))) {
                headPadding = headPadding - mSmallMargin + (shouldLayout(mTagViews) ? mSmallerMargin : mTinyMargin);
            }

            if (mIsTablet) {
                headPadding -= mTextVerticalPadding;
            }

            int bottom = headPadding + mAvatarGrid.getMeasuredHeight();
            if (isRtl) {
                mAvatarGrid.layout(textRight - mAvatarGrid.getMeasuredWidth(), headPadding, textRight, bottom);
            } else {
                mAvatarGrid.layout(textLeft, headPadding, textLeft + mAvatarGrid.getMeasuredWidth(), bottom);
            }
        }
    }

    /**
     * Returns null for a negative index or one beyond the list; a slot may also hold a null
     * placeholder.
     */
    public View getAttributeIconView(int tagIndex) {
        if (!mAttributeIconViews.isEmpty() && mAttributeIconViews.size() > tagIndex && tagIndex >= 0) {
            return mAttributeIconViews.get(tagIndex);
        } else {
            return null;
        }
    }

    public View getSecondaryActionView() {
        return mSecondaryActionView;
    }

    public View getStatusView(int index) {
        if (!mStatusViews.isEmpty() && mStatusViews.size() > index && index >= 0) {
            return mStatusViews.get(index);
        } else {
            return null;
        }
    }

    /**
     * Returns a copy, so callers cannot change the group list; the views themselves are shared.
     */
    public List<View> getStatusViews() {
        return new ArrayList<View>(mStatusViews);
    }

    public View getStatusLabelView(int index) {
        if (!mStatusLabelViews.isEmpty() && mStatusLabelViews.size() > index && index >= 0) {
            return mStatusLabelViews.get(index);
        } else {
            return null;
        }
    }

    public List<View> getStatusLabelViews() {
        return new ArrayList<View>(mStatusLabelViews);
    }

    public View getIconView(int index) {
        if (!mIconViews.isEmpty() && mIconViews.size() > index && index >= 0) {
            return mIconViews.get(index);
        } else {
            return null;
        }
    }

    public List<View> getIconViews() {
        return new ArrayList<View>(mIconViews);
    }

    public TextPaint getFootnotePaint() {
        return mFootnotePaint;
    }

    public ImageView getUnreadIcon() {
        return mUnreadIcon;
    }

    /**
     * Layout params that carry a layout group number; addView and removeView use it to find the
     * list that owns a child.
     */
    public static class LayoutParams extends GroupLayoutParams {
        public static final int LAYOUT_GROUP_STATUS = 1;
        public static final int LAYOUT_GROUP_ICON_STACK = 2;
        /** Layout group for attribute icons. **/
        public static final int LAYOUT_GROUP_ATTRIBUTE_ICON = 3;
        public static final int LAYOUT_GROUP_TAG = 4;
        @IntDef({LAYOUT_GROUP_STATUS, LAYOUT_GROUP_ICON_STACK, LAYOUT_GROUP_ATTRIBUTE_ICON, LAYOUT_GROUP_TAG})
        @Retention(RetentionPolicy.SOURCE)
        public @interface LayoutGroup {
        }
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ObjectCell_Layout);
            // Inflated children with no layout_group attribute join the status group.
            setLayoutGroup(a.getInt(R.styleable.ObjectCell_Layout_layout_group, LAYOUT_GROUP_STATUS));
            a.recycle();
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
        @Override
        protected int getDefaultGroup() {
            // Params created without a group fall back to the status group.
            return LAYOUT_GROUP_STATUS;
        }
    }
}
