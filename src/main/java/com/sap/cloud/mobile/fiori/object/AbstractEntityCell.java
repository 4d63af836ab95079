package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.FioriAvatar;
import com.sap.cloud.mobile.fiori.common.FioriAvatarStack;
import com.sap.cloud.mobile.fiori.common.StaticLayoutTextView;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.indicator.FioriProgressBar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract ObjectCell container used by other object cell implementations.
 */
public abstract class AbstractEntityCell extends ViewGroup implements KeylineProvider {
    private static final Logger logger = LoggerFactory.getLogger(AbstractEntityCell.class);

    /**
     * Shown in place of an empty headline, so the headline row is always present.
     */
    public static final String HEADLINE_PLACEHOLDER = "__";
    public static final char[] ELLIPSIS_NORMAL = { '\u2026' }; // HORIZONTAL ELLIPSIS (normal cases)
    public static final String ELLIPSIS_STRING = new String(ELLIPSIS_NORMAL);
    private static final int SANS = 1;
    private static final int SERIF = 2;
    private static final int MONOSPACE = 3;

    /** Shape of the outline of the detail image. */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({IMAGE_SHAPE_RECTANGLE, IMAGE_SHAPE_OVAL, IMAGE_SHAPE_ROUND_RECT})
    public @interface ImageShape {
    }

    /** Rectangle image outline shape. The image will be shown in full rectangle. */
    public static final int IMAGE_SHAPE_RECTANGLE = 0;
    /** Oval image outline shape. */
    public static final int IMAGE_SHAPE_OVAL = 1;
    /** RoundedRect image outline shape. */
    public static final int IMAGE_SHAPE_ROUND_RECT = 2;

    private static StaticLayout sDescriptionLoadingLayout;
    protected static CharSequence sLoading;
    private static ScheduledThreadPoolExecutor sExecutor;
    private static Constructor<StaticLayout> sStaticLayoutConstructor;
    private static boolean sStaticLayoutConstructorTried;

    protected CharSequence mHeadlinePlaceholder = HEADLINE_PLACEHOLDER;

    protected boolean mAsyncRendering;
    protected boolean mIsReadStateEnabled = false;
    protected boolean mIsRead = false;
    protected boolean mIsSelected = false;
    protected boolean mIsTablet = false;
    protected int mMediumMargin;
    protected int mLargeMargin;
    protected int mSmallMargin;
    protected int mSmallerMargin;
    protected int mTinyMargin;
    protected int mIconSize;
    protected int mSmallIconSize;
    protected int mMinTouchSize;

    protected int mHeadlineId;
    protected int mSubheadlineId;
    protected int mDescriptionId;
    private boolean mCachedAsyncRendering;
    private CharSequence mCachedHeadline;
    private CharSequence mCachedSubheadline;
    private CharSequence mCachedDescription;
    private CharSequence mCachedDetailImageDescription;
    private CharSequence mCachedDetailImageCharacter;
    private Drawable mCachedDetailImage;
    private int mCachedHeadlineLines;
    private int mCachedSubheadlineLines;
    private int mCachedDescriptionLines;
    private int mCachedLines;
    private int mCachedDetailImageShape;
    private int mCachedHeadlineTextAppearance;
    private int mCachedSubheadlineTextAppearance;
    private int mCachedDescriptionTextAppearance;
    private float mCachedDescriptionWidthPercent;

    private int mCachedHeadlineId;
    private int mCachedSubheadlineId;
    private int mCachedDescriptionId;
    private boolean mCachedPreserveDescriptionSpacing;
    private boolean mCachedPreserveDetailImageSpacing;
    private boolean mCachedIsReadStateEnabled;
    protected int mCachedPaddingStart;

    protected boolean mPreserveDetailImageSpacing;
    protected boolean mHideAvatar;
    protected Drawable mOriginalDetailImageDrawable;

    private Drawable mCachedBackgroundDrawable;
    private Drawable mCachedBackgroundSelected;
    protected Drawable mBackgroundDrawable;
    protected Drawable mBackgroundSelected;
    private Drawable mCachedCheckIcon;
    protected Drawable mCheckIconDrawable;

    protected float mHeadlineHeight;
    protected float mSubHeadlineHeight;
    protected float mDescriptionHeight;
    protected float mFootnoteHeight;

    private HashMap<Integer, TextPaint> sTextPaints = new HashMap<>();
    protected StaticLayout mHeadlineLayout;
    protected TextPaint mHeadlinePaint;
    protected StaticLayoutTextView mHeadlineTextView;

    protected int mHeadlineLines = 1;
    protected int mHeadlineTextAppearance;
    protected int mSubheadlineTextAppearance;
    protected int mDescriptionTextAppearance;

    protected float mDescriptionWidthPercent;

    protected CharSequence mSubheadline;
    protected int mSubheadlineLines = 1;
    protected StaticLayout mSubheadlineLayout;
    protected TextPaint mSubheadlinePaint;
    protected StaticLayoutTextView mSubheadlineTextView;

    private boolean mPreserveDescriptionSpacing;
    protected CharSequence mDescription;
    protected int mDescriptionLines = 3;
    protected StaticLayout mDescriptionLayout;
    protected TextPaint mDescriptionPaint;
    protected StaticLayoutTextView mDescriptionTextView;

    protected CharSequence mDetailImageDescription;
    protected CharSequence mDetailImageCharacter;
    protected FioriAvatarStack mAvatarStack;
    protected ProgressBar mDetailProgressBar;

    protected FioriAvatarStack mAvatarGrid;

    protected int mLines = 3;
    protected int mImageSize;
    protected int mImageOutlineShape;

    private Future<?> mDescLayoutFuture;
    protected int mImageWidthWithMargin;
    protected int mTitleWidth;
    protected int mDescriptionWidth;
    protected int mHeadlinePaddingBottom;
    protected int mSubHeadlinePaddingBottom;
    protected int mHeight;

    protected static ViewOutlineProvider sOvalOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            // The oval fills the view bounds, so a non-square view gets an ellipse.
            outline.setOval(0, 0, view.getWidth(), view.getHeight());
        }
    };
    protected static ViewOutlineProvider sRoundRectOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            // The radius is read from resources on every outline request.
            int radius = (int) view.getResources().getDimension(R.dimen.object_cell_image_radius);
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        }
    };

    /**
     * Attribute values are kept in fields so that resetCell can restore the XML state later
     * without the AttributeSet.
     */
    private void initializeStyledAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AbstractEntityCell, defStyleAttr, defStyleRes);
        mCachedBackgroundDrawable = a.getDrawable(R.styleable.AbstractEntityCell_android_background);
        mCachedBackgroundSelected = a.getDrawable(R.styleable.AbstractEntityCell_backgroundSelected);
        mCachedCheckIcon = a.getDrawable(R.styleable.AbstractEntityCell_checkIcon);
        // Read after the superclass constructor has applied the XML padding. Later padding changes
        // do not update the keyline fallback or the width calculations that use this value.
        mCachedPaddingStart = getPaddingStart();
        mCachedHeadlineLines = a.getInt(R.styleable.AbstractEntityCell_headlineLines, 1);
        mCachedSubheadlineLines = a.getInt(R.styleable.AbstractEntityCell_subheadlineLines, 1);
        mCachedDescriptionLines = a.getInt(R.styleable.AbstractEntityCell_descLines, 3);
        // getDefaultLines() is overridable and runs during construction, before any subclass field
        // initializers.
        mCachedLines = a.getInt(R.styleable.AbstractEntityCell_lines, getDefaultLines());
        mCachedHeadlineTextAppearance = a.getResourceId(R.styleable.AbstractEntityCell_headlineTextAppearance, 0);
        mCachedSubheadlineTextAppearance = a.getResourceId(R.styleable.AbstractEntityCell_subheadlineTextAppearance, 0);
        mCachedDescriptionTextAppearance = a.getResourceId(R.styleable.AbstractEntityCell_descriptionTextAppearance, 0);
        mCachedDescriptionWidthPercent = a.getFloat(R.styleable.AbstractEntityCell_descriptionWidthPercent, 0.5f);
        mCachedPreserveDescriptionSpacing = a.getBoolean(R.styleable.AbstractEntityCell_preserveDescriptionSpacing, false);
        mCachedAsyncRendering = a.getBoolean(R.styleable.AbstractEntityCell_asyncRendering, false);
        mCachedHeadline = a.getString(R.styleable.AbstractEntityCell_headline);
        mCachedSubheadline = a.getString(R.styleable.AbstractEntityCell_subheadline);
        mCachedDescription = a.getString(R.styleable.AbstractEntityCell_description);
        mCachedDetailImage = a.getDrawable(R.styleable.AbstractEntityCell_detailImage);
        mCachedPreserveDetailImageSpacing = a.getBoolean(R.styleable.AbstractEntityCell_preserveDetailImageSpacing, true);
        mCachedDetailImageDescription = a.getString(R.styleable.AbstractEntityCell_detailImageDescription);
        mCachedDetailImageCharacter = a.getString(R.styleable.AbstractEntityCell_detailImageCharacter);
        mCachedDetailImageShape = a.getInt(R.styleable.AbstractEntityCell_detailImageShape, 0);
        mCachedIsReadStateEnabled = a.getBoolean(R.styleable.AbstractEntityCell_isReadStateEnabled, false);
        // -1 equals View.NO_ID and marks an id as unset, so init() leaves the id fields untouched.
        mCachedHeadlineId = a.getInt(R.styleable.AbstractEntityCell_headlineId, -1);
        mCachedSubheadlineId = a.getInt(R.styleable.AbstractEntityCell_subheadlineId, -1);
        mCachedDescriptionId = a.getInt(R.styleable.AbstractEntityCell_descriptionId, -1);
        a.recycle();
    }


    /**
     * Detaches and drops the child text views, avatar stack and progress bar so that the text
     * setters recreate them. The avatar grid, and the text and state fields, are left as they are.
     * The paint cache is cleared, the XML backgrounds are restored, and init() reapplies every
     * value cached from the attributes.
     */
    public void resetCell(){
        if(mHeadlineTextView != null){
            removeView(mHeadlineTextView);
            mHeadlineTextView = null;
        }

        if(mDescriptionTextView != null){
            removeView(mDescriptionTextView);
            mDescriptionTextView = null;
        }

        if(mAvatarStack != null){
            removeView(mAvatarStack);
            mAvatarStack = null;
        }

        if(mSubheadlineTextView != null){
            removeView(mSubheadlineTextView);
            mSubheadlineTextView = null;
        }

        if(mDetailProgressBar != null){
            removeView(mDetailProgressBar);
            mDetailProgressBar = null;
        }

        sTextPaints.clear();
        setBackgroundDefault(mCachedBackgroundDrawable);
        setBackgroundSelected(mCachedBackgroundSelected);
        init();
    }

    private void init() {
        mIsTablet = Utility.isTablet(getContext());
        mImageSize = (int) getResources().getDimension(R.dimen.object_cell_image_size);
        mTinyMargin = (int) (getResources().getDimension(R.dimen.object_cell_tiny_margin));
        mSmallMargin = (int) (getResources().getDimension(R.dimen.object_cell_small_margin));
        mSmallerMargin = (int) (getResources().getDimension(R.dimen.object_cell_smaller_margin));
        mMediumMargin = (int) (getResources().getDimension(R.dimen.object_cell_medium_margin));
        mLargeMargin = (int) (getResources().getDimension(R.dimen.object_cell_large_margin));
        mIconSize = (int) getResources().getDimension(R.dimen.object_cell_icon_size);
        mSmallIconSize = (int) getResources().getDimension(R.dimen.object_cell_small_icon_size);
        mHeadlinePaddingBottom = (int) (getResources().getDimension(R.dimen.object_cell_headline_padding_bottom));
        mSubHeadlinePaddingBottom = (int) (getResources().getDimension(R.dimen.object_cell_subheadline_padding_bottom));

        mHeadlineHeight = getResources().getDimension(R.dimen.object_cell_headline_height);
        mSubHeadlineHeight = getResources().getDimension(R.dimen.object_cell_subheadline_height);
        mDescriptionHeight = getResources().getDimension(R.dimen.object_cell_description_height);
        mFootnoteHeight = getResources().getDimension(R.dimen.object_cell_footnote_height);
        mMinTouchSize = (int) getResources().getDimension(R.dimen.min_touch_size);

        mImageWidthWithMargin = mImageSize + mMediumMargin;

        // Loaded once from the first cell's context and shared by all cells.
        if (sLoading == null) {
            sLoading = getContext().getResources().getString(R.string.loading);
        }

        mCheckIconDrawable = mCachedCheckIcon == null ?
                getResources().getDrawable(R.drawable.circle, null): mCachedCheckIcon;

        // Ids and line counts are applied before text, so the views created by the text setters
        // pick them up. Headline lines are applied before setLines, because setLines rejects
        // values below the headline's line count. The headline-line clamp uses whatever mLines
        // holds at this point: the field default at construction, or the previous value on reset.
        if(mCachedHeadlineId != -1) setHeadlineId(mCachedHeadlineId);
        if(mCachedSubheadlineId != -1) setSubheadlineId(mCachedSubheadlineId);
        if(mCachedDescriptionId != -1) setDescriptionId(mCachedDescriptionId);
        setHeadlineLines(mCachedHeadlineLines);

        setSubheadlineLines(mCachedSubheadlineLines);
        setDescriptionLines(mCachedDescriptionLines);
        setLines(mCachedLines);
        setHeadlineTextAppearance(mCachedHeadlineTextAppearance);
        setSubheadlineTextAppearance(mCachedSubheadlineTextAppearance);
        setDescriptionTextAppearance(mCachedDescriptionTextAppearance);
        setDescriptionWidthPercent(mCachedDescriptionWidthPercent);
        setPreserveDescriptionSpacing(mCachedPreserveDescriptionSpacing);
        setAsyncRendering(mCachedAsyncRendering);
        if(!TextUtils.isEmpty(mCachedHeadline)) setHeadline(mCachedHeadline);
        // A three-line headline uses the full three-line maximum, so the subheadline from XML is
        // applied only when the headline has fewer lines.
        if(mHeadlineLines < 3 && !TextUtils.isEmpty(mCachedSubheadline)) setSubheadline(mCachedSubheadline);
        if(!TextUtils.isEmpty(mCachedDescription)) setDescription(mCachedDescription);
        setPreserveDetailImageSpacing(mCachedPreserveDetailImageSpacing);
        // The image comes before setImageOutlineShape. The shape reaches the avatar only when the
        // avatar stack already exists.
        if(mCachedDetailImage != null) setDetailImage(mCachedDetailImage);
        // The field takes the cached value even when it is empty; the setter runs only for
        // non-empty text.
        if(!TextUtils.isEmpty(mDetailImageDescription = mCachedDetailImageDescription)) setDetailImageDescription(mDetailImageDescription);
        if(!TextUtils.isEmpty(mDetailImageCharacter = mCachedDetailImageCharacter)) setDetailImageCharacter(mDetailImageCharacter);
        setImageOutlineShape(mCachedDetailImageShape);
        // setIsRead and setIsSelected only store flags. The following calls reapply the headline
        // appearance and the background that those flags select.
        setIsRead(false);
        setIsReadStateEnabled(mCachedIsReadStateEnabled);
        setIsSelected(false);
        updateUiOnSelected();
    }

    public AbstractEntityCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeStyledAttributes(attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * When read, the headline takes the subheadline appearance cached from XML, not the current
     * subheadline appearance.
     */
    public void updateUiOnRead() {
        if(mIsReadStateEnabled && mIsRead) {
            setHeadlineTextAppearance(mCachedSubheadlineTextAppearance);
        } else {
            setHeadlineTextAppearance(mCachedHeadlineTextAppearance);
        }
        requestLayout();
    }

    /**
     * A null background is replaced by the XML value or a built-in default, so setBackground
     * always receives a drawable.
     */
    public void updateUiOnSelected() {
        if(mIsSelected) {
            setBackgroundSelected(mBackgroundSelected);
            setBackground(mBackgroundSelected);
        } else {
            setBackgroundDefault(mBackgroundDrawable);
            setBackground(mBackgroundDrawable);
        }
        requestLayout();
    }

    public void setIsReadStateEnabled(boolean enabled){
        mIsReadStateEnabled = enabled;
        updateUiOnRead();
    }

    public boolean getIsReadStateEnabled(){
        return mIsReadStateEnabled;
    }

    /**
     * Only stores the flag; updateUiOnSelected must be called to change the background.
     */
    public void setIsSelected(boolean selected){
        mIsSelected = selected;
    }

    /**
     * Only stores the flag; updateUiOnRead must be called to restyle the headline.
     */
    public void setIsRead(boolean isRead){
        mIsRead = isRead;
    }

    public boolean getIsSelected(){
        return mIsSelected;
    }

    public boolean getIsRead(){
        return mIsRead;
    }

    public void setCheckIcon(int resId) {
        setCheckIcon(AppCompatResources.getDrawable(getContext(), resId));
    }

    public void setCheckIcon(Drawable icon) {
        mCheckIconDrawable = icon;
    }

    /**
     * The XML background wins over the built-in border drawable.
     */
    private void setBackgroundDefault() {
        Drawable res = getContext().getResources().getDrawable(R.drawable.cell_border_background, getContext().getTheme());
        mBackgroundDrawable = mCachedBackgroundDrawable != null ? mCachedBackgroundDrawable : res;
    }

    public void setBackgroundDefault(Drawable background) {
        if (background == null) {
            setBackgroundDefault();
        } else {
            mBackgroundDrawable = background;
        }
    }

    /**
     * The color comes from the theme attribute, falling back to the selectedColor resource. The
     * XML value wins over both.
     */
    private void setBackgroundSelected() {
        Drawable res = new ColorDrawable(MaterialColors.getColor(getContext(),
                R.attr.sap_fiori_color_s5,
                getResources().getColor(R.color.selectedColor, null)));
        mBackgroundSelected = mCachedBackgroundSelected != null ? mCachedBackgroundSelected : res;
    }

    public void setBackgroundSelected(Drawable background) {
        if (background == null) {
            setBackgroundSelected();
        } else {
            mBackgroundSelected = background;
        }
    }

    public int getImageOutlineShape() {
        return mImageOutlineShape;
    }

    /**
     * Sets the image outline shape.
     *
     * @param shape image shape constant.
     */
    public void setImageOutlineShape(@ImageShape int shape) {
        // The shape is stored even without an avatar stack, but it is applied only to the first
        // avatar of an existing stack. A stack created later does not receive it. Values other
        // than oval or rounded rectangle map to 0.
        mImageOutlineShape = shape;
        if (mAvatarStack != null) {
            // Map the cell shape to the avatar's own shape constants.
            int modifiedOutlineShape = 0;
            if( shape == AbstractEntityCell.IMAGE_SHAPE_OVAL) {
                modifiedOutlineShape = 1;
            }
            if(shape == AbstractEntityCell.IMAGE_SHAPE_ROUND_RECT) {
                modifiedOutlineShape = 2;
            }
            if (mAvatarStack.getAvatar(0) != null) {
                mAvatarStack.getAvatar(0).setImageOutlineShape(modifiedOutlineShape);
            }
        }
    }

    /**
     * One lazily created pool shared by every cell, with 20 core threads.
     */
    private static ScheduledThreadPoolExecutor getThreadPoolExecutor() {
        if (sExecutor == null) {
            sExecutor = new ScheduledThreadPoolExecutor(20, new BackgroundThreadFactory());
        }
        return sExecutor;
    }

    public static class BackgroundThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable target) {
            Thread thread = new Thread(target);
            // Minimum priority, so background text layout yields to the UI thread.
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    }

    /**
     * Assumes MarginLayoutParams; other params fail the cast. Children added through
     * addViewToGroup always carry GroupLayoutParams.
     */
    protected static void measureChildConstrained(View child,
                                                  int parentWidthMeasureSpec, int widthUsed, int maxWidth,
                                                  int parentHeightMeasureSpec, int heightUsed, int maxHeight,
                                                  int paddingLeft, int paddingTop) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                paddingLeft + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
        int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                paddingTop + lp.topMargin + lp.bottomMargin + heightUsed, lp.height);
        // Adjust the measure spec to the provide max width & height.
        child.measure(adjustMeasureSpec(childWidthMeasureSpec, maxWidth),
                adjustMeasureSpec(childHeightMeasureSpec, maxHeight));
    }

    /**
     * Clamps a child's measure spec to an optional maximum; a negative max means no limit.
     * Examples with max 300: AT_MOST 400 becomes EXACTLY 300, AT_MOST 200 becomes EXACTLY 200, and
     * UNSPECIFIED becomes EXACTLY 300. EXACTLY 500 stays unchanged. A zero size in EXACTLY mode,
     * or in AT_MOST mode with no max, becomes UNSPECIFIED 0, so the child reports its natural size
     * instead of collapsing.
     */
    protected static int adjustMeasureSpec(int measureSpec, int max) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY || max < 0) {
            // If the child is exactly sized or we don't have a max to apply, leave it as it is.
            if (size == 0 && mode != MeasureSpec.UNSPECIFIED) {
                return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            return measureSpec;
        } else {
            return MeasureSpec.makeMeasureSpec(mode != MeasureSpec.UNSPECIFIED
                            ? Math.min(MeasureSpec.getSize(measureSpec), max) : max,
                    MeasureSpec.EXACTLY);
        }
    }

    /**
     * Sets the headline text appearance of the object cell.
     *
     * @param resId Resource ID of the text appearance style.
     */
    public void setHeadlineTextAppearance(int resId) {
        mHeadlineTextAppearance = resId;
        mHeadlinePaint = createTextPaint(resId);
        // Before any headline exists, only the paint changes, so no view is created.
        if (mHeadline != null) {
            configureHeadlineLayout();
            mHeadlineTextView.invalidate();
        }
    }

    /**
     * Sets the headline font of the object cell.
     *
     * @param resId Resource ID of the font.
     */
    public void setHeadlineFont(int resId) {
        setHeadlineFont(ResourcesCompat.getFont(getContext(), resId));
    }

    /**
     * Sets the headline font of the object cell.
     *
     * @param typeface Typeface of the font.
     */
    public void setHeadlineFont(Typeface typeface) {
        mHeadlinePaint.setTypeface(typeface);
        if (mHeadline != null) {
            configureHeadlineLayout();
            mHeadlineTextView.invalidate();
        }
    }

    /**
     * Sets the text size of the headline of the object cell.
     *
     * @param textSize Text size.
     */
    public void setHeadlineSize(float textSize) {
        mHeadlinePaint.setTextSize(textSize);
        if (mHeadline != null) {
            configureHeadlineLayout();
            mHeadlineTextView.invalidate();
        }
    }

    /**
     * Sets the text color of the headline of the object cell.
     *
     * @param color Text color.
     */
    public void setHeadlineColor(@ColorInt int color) {
        mHeadlinePaint.setColor(color);
        if (mHeadline != null) {
            configureHeadlineLayout();
            mHeadlineTextView.invalidate();
        }
    }

    /**
     * Sets the subheadline text appearance of the object cell.
     *
     * @param resId Resource ID of the text appearance style.
     */
    public void setSubheadlineTextAppearance(int resId) {
        mSubheadlineTextAppearance = resId;
        mSubheadlinePaint = createTextPaint(resId);
        if (mSubheadline != null) {
            configureSubheadlineLayout();
            mSubheadlineTextView.invalidate();
        }
    }

    /**
     * Sets the headline layout id.
     *
     * @param id Id to set to the headline layout.
     */
    public void setHeadlineId(int id) {
        mHeadlineId = id;
        if (mHeadlineTextView != null) {
            mHeadlineTextView.setId(id);
        }
    }

    /**
     * Gets the headline layout id.
     *
     * @return Headline layout id.
     */
    public int getHeadlineId() {
        // The view's id wins once the view exists, since it may have been changed directly.
        return (mHeadlineTextView != null) ? mHeadlineTextView.getId() : mHeadlineId;
    }

    /**
     * Sets the subheadline font of the object cell.
     *
     * @param resId Resource ID of the font.
     */
    public void setSubheadlineFont(int resId) {
        setSubheadlineFont(ResourcesCompat.getFont(getContext(), resId));
    }

    /**
     * Sets the subheadline font of the object cell.
     *
     * @param typeface Typeface of the font.
     */
    public void setSubheadlineFont(Typeface typeface) {
        mSubheadlinePaint.setTypeface(typeface);
        if (mSubheadline != null) {
            configureSubheadlineLayout();
            mSubheadlineTextView.invalidate();
        }
    }

    /**
     * Sets the text size of the subheadline of the object cell.
     *
     * @param textSize Text size.
     */
    public void setSubheadlineSize(float textSize) {
        mSubheadlinePaint.setTextSize(textSize);
        if (mSubheadline != null) {
            configureSubheadlineLayout();
            mSubheadlineTextView.invalidate();
        }
    }

    /**
     * Sets the text color of the subheadline of the object cell.
     *
     * @param color Text color.
     */
    public void setSubheadlineColor(@ColorInt int color) {
        mSubheadlinePaint.setColor(color);
        if (mSubheadline != null) {
            configureSubheadlineLayout();
            mSubheadlineTextView.invalidate();
        }
    }

    /**
     * Sets the subheadline layout id.
     *
     * @param id Id to set to the subheadline layout.
     */
    public void setSubheadlineId(int id) {
        mSubheadlineId = id;
        if (mSubheadlineTextView != null) {
            mSubheadlineTextView.setId(id);
        }
    }

    /**
     * Gets the subheadline layout id.
     *
     * @return Subheadline layout id.
     */
    public int getSubheadlineId() {
        return (mSubheadlineTextView != null) ? mSubheadlineTextView.getId() : mSubheadlineId;
    }

    /**
     * Sets the description text appearance of the object cell.
     *
     * @param resId Resource ID of the text appearance style.
     */
    public void setDescriptionTextAppearance(int resId) {
        mDescriptionTextAppearance = resId;
        mDescriptionPaint = createTextPaint(resId);
        if (mDescription != null) {
            configureDescriptionLayout();
            mDescriptionTextView.invalidate();
        }
    }

    /**
     * Sets the description font of the object cell.
     *
     * @param resId Resource ID of the font.
     */
    public void setDescriptionFont(int resId) {
        setDescriptionFont(ResourcesCompat.getFont(getContext(), resId));
    }

    /**
     * Sets the description font of the object cell.
     *
     * @param typeface Typeface of the font.
     */
    public void setDescriptionFont(Typeface typeface) {
        mDescriptionPaint.setTypeface(typeface);
        if (mDescription != null) {
            configureDescriptionLayout();
            mDescriptionTextView.invalidate();
        }
    }

    /**
     * Sets the text size of the description of the object cell.
     *
     * @param textSize Text size.
     */
    public void setDescriptionSize(float textSize) {
        mDescriptionPaint.setTextSize(textSize);
        if (mDescription != null) {
            configureDescriptionLayout();
            mDescriptionTextView.invalidate();
        }
    }

    /**
     * Sets the text color of the description of the object cell.
     *
     * @param color Text color.
     */
    public void setDescriptionColor(@ColorInt int color) {
        mDescriptionPaint.setColor(color);
        if (mDescription != null) {
            configureDescriptionLayout();
            mDescriptionTextView.invalidate();
        }
    }

    /**
     * Sets the description layout id.
     *
     * @param id Id to set to the description layout.
     */
    public void setDescriptionId(int id) {
        mDescriptionId = id;
        if (mDescriptionTextView != null) {
            mDescriptionTextView.setId(id);
        }
    }

    /**
     * Gets the description layout id.
     *
     * @return Description layout id.
     */
    public int getDescriptionId() {
        return (mDescriptionTextView != null) ? mDescriptionTextView.getId() : mDescriptionId;
    }

    /**
     * Per-child layout information associated with ObjectCell container.
     */
    public static class GroupLayoutParams extends MarginLayoutParams {
        /** @hide */
        @IntDef(value = {
                LAYOUT_GROUP_INTERNAL
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface LayoutGroup {
        }

        /**
         * Internal group for showing on the cell itself.
         */
        public static final int LAYOUT_GROUP_INTERNAL = 0;
        private int mLayoutGroup;

        /**
         * Constructs a set of layout parameters using a width and height.
         *
         * @param width Width.
         * @param height Height.
         */
        public GroupLayoutParams(int width, int height) {
            super(width, height);
            setLayoutGroup(getDefaultGroup());
        }

        /**
         * Constructs a set of layout parameters using an existing layout parameters.
         *
         * @param source Existing layout parameters.
         */
        public GroupLayoutParams(LayoutParams source) {
            super(source);
            setLayoutGroup(getDefaultGroup());
        }

        /**
         * Constructs a set of layout parameters using an existing margin layout parameters.
         *
         * @param source Existing margin layout parameters.
         */
        public GroupLayoutParams(MarginLayoutParams source) {
            super(source);
            setLayoutGroup(getDefaultGroup());
        }

        /**
         * Constructs a set of layout parameters using an existing object cell layout parameters.
         *
         * @param source Existing object cell layout parameters.
         */
        public GroupLayoutParams(@NonNull GroupLayoutParams source) {
            super(source);
            // The copy constructor keeps the source's layout group; the other constructors reset
            // it to the default.
            this.mLayoutGroup = source.mLayoutGroup;
        }

        /**
         * Constructs a set of layout parameters using a context and attribute set.
         *
         * @param context Context.
         * @param attrs Attribute set.
         */
        public GroupLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            mLayoutGroup = getDefaultGroup();
        }

        /**
         * Gets the layout group.
         *
         * @return Layout group.
         */
        public int getLayoutGroup() {
            return mLayoutGroup;
        }

        /**
         * Sets the layout group.
         *
         * @param layoutGroup Layout group.
         */
        public void setLayoutGroup(@LayoutGroup int layoutGroup) {
            this.mLayoutGroup = layoutGroup;
        }

        /**
         * Gets the default layout group.
         *
         * @return Default layout group.
         */
        @LayoutGroup
        protected int getDefaultGroup() {
            return LAYOUT_GROUP_INTERNAL;
        }
    }

    @Override
    protected GroupLayoutParams generateLayoutParams(LayoutParams lp) {
        if (lp instanceof GroupLayoutParams) {
            return new GroupLayoutParams((GroupLayoutParams) lp);
        } else if (lp instanceof MarginLayoutParams) {
            return new GroupLayoutParams((MarginLayoutParams) lp);
        } else {
            return new GroupLayoutParams(lp);
        }
    }

    @Override
    public GroupLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new GroupLayoutParams(getContext(), attrs);
    }

    @Override
    protected GroupLayoutParams generateDefaultLayoutParams() {
        return new GroupLayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Requiring GroupLayoutParams makes addViewToGroup convert any other params, which keeps
        // the margin cast in measureChildConstrained valid.
        return super.checkLayoutParams(p) && p instanceof GroupLayoutParams;
    }

    /**
     * Checks if a view is a child view of this container.
     *
     * @param view View to be checked.
     * @return True if this container contains the view.
     */
    protected boolean isChild(View view) {
        return view != null && view.getParent() == this;
    }

    /**
     * Adds a custom view to this container.
     *
     * @param view View to be added.
     */
    protected void addSystemView(View view) {
        addViewToGroup(view, GroupLayoutParams.LAYOUT_GROUP_INTERNAL);
    }

    /**
     * Adds a custom view to this container with a specific layout group.
     *
     * @param view View to be added.
     * @param layoutGroup Target layout group. One of LAYOUT_GROUP_INTERNAL etc.
     */
    protected void addViewToGroup(View view, @GroupLayoutParams.LayoutGroup int layoutGroup) {
        // Existing GroupLayoutParams are reused as is and other params are converted, keeping
        // their margins. Either way the layout group is then overwritten.
        GroupLayoutParams lp;
        ViewGroup.LayoutParams vlp = view.getLayoutParams();
        if (vlp == null) {
            lp = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(vlp)) {
            lp = generateLayoutParams(vlp);
        } else {
            lp = (GroupLayoutParams) vlp;
        }
        lp.setLayoutGroup(layoutGroup);
        addView(view, lp);
    }

    /**
     * Sets the number of headline lines.
     * <p>
     * Accepts values greater than or equals 0 and not greater than 3.
     * @param lines Number of headline lines.
     */
    public void setHeadlineLines(int lines) {
        // Negative input becomes 1, not 0. A positive mLines caps the value, and then
        // getHeadlineMaxLines() does. For example, mLines 2 with input 3 gives 2, and mLines 0
        // with input 5 gives 3. Zero is kept and lets the headline wrap up to the headline
        // maximum.
        int old = mHeadlineLines;
        if (lines < 0) {
            logger.warn("headlineLines: {} cannot be less than 0.", lines);
            mHeadlineLines = 1;
        } else if (lines > mLines && mLines > 0) {
            logger.warn("headlineLines: {} cannot be greater than {}.", lines, mLines);
            mHeadlineLines = mLines;
        } else if (lines > getHeadlineMaxLines()) {
            logger.warn("headlineLines: {} cannot be greater than {}.", lines, getHeadlineMaxLines());
            mHeadlineLines = getHeadlineMaxLines();
        } else {
            mHeadlineLines = lines;
        }
        if (mHeadlineTextView == null || old == mHeadlineLines) {
            return;
        }

        configureHeadlineLayout();
        mHeadlineTextView.requestLayout();
        requestLayout();
    }

    /**
     * Sets the number of subheadline lines.
     * <p>
     * Accepts values greater than or equals to 0.
     * @param lines Number of subheadline lines.
     */
    public void setSubheadlineLines(int lines) {
        int old = mSubheadlineLines;
        if (lines < 0) {
            logger.warn("subheadlineLines: {} cannot be less than 0.", lines);
            mSubheadlineLines = 1;
        } else if (lines > mLines && mLines > 0) {
            logger.warn("subheadlineLines: {} cannot be greater than {}.", lines, mLines);
            mSubheadlineLines = mLines;
        } else if (lines > getMaxLines()) {
            logger.warn("subheadlineLines: {} cannot be greater than {}.", lines, getMaxLines());
            mSubheadlineLines = getMaxLines();
        } else {
            mSubheadlineLines = lines;
        }
        if (mSubheadlineTextView == null || old == mSubheadlineLines) {
            return;
        }

        configureSubheadlineLayout();
        mSubheadlineTextView.requestLayout();
        requestLayout();
    }

    /**
     * Sets the number of description lines.
     *
     * <p>
     * Accepts values greater than or equals 0.
     * @param lines Number of description lines.
     */
    public void setDescriptionLines(int lines) {
        int old = mDescriptionLines;
        if (lines < 0) {
            logger.warn("descriptionLines: {} cannot be less than 0.", lines);
            mDescriptionLines = 1;
        } else if (lines > mLines && mLines > 0) {
            logger.warn("descriptionLines: {} cannot be greater than {}.", lines, mLines);
            mDescriptionLines = mLines;
        } else if (lines > getMaxLines()) {
            logger.warn("descriptionLines: {} cannot be greater than {}.", lines, getMaxLines());
            mDescriptionLines = getMaxLines();
        } else {
            mDescriptionLines = lines;
        }
        if (mDescriptionTextView == null || old == mDescriptionLines) {
            return;
        }

        configureDescriptionLayout();
        mDescriptionTextView.requestLayout();
        requestLayout();
    }

    /**
     * Sets the number of lines.
     *
     * <p>
     * Accepts values greater than 0 and less than or equals to 3, and zero which means
     * lines are dynamically determined based on headline and subheadline (if set).
     * @param lines Number of lines.
     */
    public void setLines(int lines) {
        // Zero means the line count is derived from the headline and subheadline. A negative
        // value, a value over getMaxLines(), or a positive value below the headline's line count
        // falls back to 0, with a warning. mHeight is always recalculated, even when mLines is
        // unchanged.
        int old = mLines;
        if (lines < 0 || lines > getMaxLines() || (lines > 0 && lines < getHeadlineLayoutLines())) {
            logger.warn("lines: {} is invalid. It must be <= {} and >= headline lines.", lines, getMaxLines());
            mLines = 0;
        } else {
            mLines = lines;
        }
        if (mLines == 0) {
            mHeight = calculateDynamicHeight(getLayoutLines());
        } else {
            mHeight = calculateDynamicHeight(mLines);
        }
        if (old != mLines) {
            requestLayout();
        }
    }

    protected int calculateDynamicHeight(int lines) {
        // Heights grow from the two-line base by one body line per extra line. For example, 3
        // lines give object_cell_height_2 plus one body2_line_height, and 4 lines give plus two.
        // Values of 0 and 1 both use a one-line height: the text-only variant when no avatar is
        // laid out and no image spacing is preserved.
        if(lines > 2) {
            return (int) (getResources().getDimension(R.dimen.object_cell_height_2) +
                    (lines - 2) * getResources().getDimension(R.dimen.body2_line_height));
        } else {
            return (int) ((lines == 2) ? getResources().getDimension(R.dimen.object_cell_height_2)
                    : ((!shouldLayout(mAvatarStack) && !mPreserveDetailImageSpacing) ?
                    getResources().getDimension(R.dimen.object_cell_height_1_text_only) :
                    getResources().getDimension(R.dimen.object_cell_height_1)));
        }
    }

    /**
     * Gets the number of headline lines.
     *
     * @return Number of headline lines.
     */
    public int getHeadlineLines() {
        return mHeadlineLines;
    }

    /**
     * Gets the number of subheadline lines.
     *
     * @return Number of subheadline lines.
     */
    public int getSubheadlineLines() {
        return mSubheadlineLines;
    }

    /**
     * Gets the number of description lines.
     *
     * @return Number of description lines.
     */
    public int getDescriptionLines() {
        return mDescriptionLines;
    }

    /**
     * Gets the number of default lines.
     *
     * @return Number of lines.
     */
    public int getLines() {
        return mLines;
    }

    /**
     * Gets lines covered by the object cell layout.
     * <p>
     * This method returns mLines if it's not 0, otherwise the layout lines.
     *
     * @return Number of lines.
     */
    protected int getLayoutLines() {
        return (mLines != 0) ? mLines : retrieveLines();
    }

    protected int retrieveLines() {
        // The description is not counted. For example, a headline that wraps to 3 lines plus a
        // subheadline gives 4, capped to getMaxLines(), so 3.
        int lines = getHeadlineLayoutLines();
        if (!TextUtils.isEmpty(mSubheadline)) {
            lines += 1;
        }
        lines = Math.min(lines, getMaxLines());
        return lines;
    }

    protected int getHeadlineLayoutLines() {
        // A headline line count of 0 means "as many as needed". The actual count then comes from
        // the built layout, or 1 before the first layout exists.
        if (mHeadlineLines > 0) {
            return mHeadlineLines;
        }
        if (mHeadlineLayout == null) {
            // No headline layout yet, assume 1 line.
            return 1;
        }

        return mHeadlineLayout.getLineCount();
    }

    protected CharSequence mHeadline;

    /**
     * Gets the headline of the object cell.
     *
     * @return Headline.
     */
    public CharSequence getHeadline() {
        return mHeadline;
    }

    /**
     * Sets the headline of the object cell.
     *
     * @param resId Resource ID of the headline text.
     */
    public void setHeadline(int resId) {
        setHeadline(getContext().getText(resId));
    }

    /**
     * Sets the headline of the object cell.
     *
     * @param headline Headline text.
     */
    public void setHeadline(CharSequence headline) {
        if (TextUtils.equals(mHeadline, headline)) {
            return;
        }

        mHeadline = headline;
        configureHeadlineLayout();
        // configureHeadlineLayout always returns a text view, so it is non-null here even when
        // detached.
        mHeadlineTextView.requestLayout();
        mHeadlineTextView.invalidate();
    }

    /**
     * Gets the headline placeholder of the object cell.
     *
     * @return Headline placeholder.
     */
    public CharSequence getHeadlinePlaceholder() {
        return mHeadlinePlaceholder;
    }

    /**
     * Sets the headline placeholder of the object cell.
     *
     * @param resId Resource ID of the headline placeholder text.
     */
    public void setHeadlinePlaceholder(int resId) {
        setHeadlinePlaceholder(getContext().getText(resId));
    }

    /**
     * Sets the headline placeholder of the object cell.
     *
     * @param placeholder Headline placeholder text.
     */
    public void setHeadlinePlaceholder(CharSequence placeholder) {
        if (TextUtils.equals(mHeadlinePlaceholder, placeholder)) {
            return;
        }

        mHeadlinePlaceholder = placeholder;
        // only refresh layout when headline not set
        if (TextUtils.isEmpty(mHeadline)) {
            configureHeadlineLayout();
            mHeadlineTextView.requestLayout();
            mHeadlineTextView.invalidate();
        }
    }

    protected void configureHeadlineLayout() {
        // An empty headline falls back to the placeholder, so the headline view is attached
        // whenever the title width is positive. The placeholder also becomes the content
        // description.
        CharSequence text = TextUtils.isEmpty(mHeadline) ? mHeadlinePlaceholder : mHeadline;
        // Must run before obtainStaticLayout, because the layout takes its alignment from the
        // cell's text alignment that this call may change.
        checkTextAlignment(text);
        mHeadlineLayout = obtainStaticLayout(text, mHeadlinePaint, getTitleWidth(), mHeadlineLines > 0 ? mHeadlineLines : getHeadlineMaxLines(), mHeadlineHeight);
        mHeadlineTextView = setTextView(mHeadlineTextView, mHeadlineLayout);

        if (mHeadlineId != View.NO_ID) {
            mHeadlineTextView.setId(mHeadlineId);
        }

        mHeadlineTextView.setPadding(0, 0, 0, mHeadlinePaddingBottom);
        mHeadlineTextView.setGravity(Gravity.CENTER_VERTICAL);
        // headline should not be empty
        mHeadlineTextView.setContentDescription(text);
    }

    protected int getHeadlineMaxLines() {
        // Never above 3, even when a subclass raises getMaxLines().
        return Math.min(3, getMaxLines());
    }

    @Override
    public int getKeylineStart() {
        // In RTL the keyline is the headline's right edge. Without a laid-out headline it is the
        // start padding captured at construction.
        if(shouldLayout(mHeadlineTextView)) {
            return (getLayoutDirection() == LAYOUT_DIRECTION_RTL) ?
                    mHeadlineTextView.getRight() : mHeadlineTextView.getLeft();
        } else {
            return mCachedPaddingStart;
        }
    }

    /**
     * Gets the subheadline of the object cell.
     *
     * @return Subheadline.
     */
    public CharSequence getSubheadline() {
        return mSubheadline;
    }

    /**
     * Set the subheadline of the object cell.
     *
     * @param resId Resource ID of the subheadline text.
     */
    public void setSubheadline(int resId) {
        setSubheadline(getContext().getText(resId));
    }

    /**
     * Set the subheadline of the object cell.
     *
     * @param subheadline Subheadline text.
     */
    public void setSubheadline(CharSequence subheadline) {
        if (TextUtils.equals(mSubheadline, subheadline)) {
            return;
        }

        mSubheadline = subheadline;
        configureSubheadlineLayout();
        mSubheadlineTextView.invalidate();
    }

    protected void configureSubheadlineLayout() {
        // The subheadline has no placeholder: an empty one yields a null layout and its view is
        // detached.
        CharSequence text = mSubheadline;
        checkTextAlignment(text);
        mSubheadlineLayout = obtainStaticLayout(text, mSubheadlinePaint, getTitleWidth(), mSubheadlineLines > 0 ? mSubheadlineLines : getMaxLines(), mSubHeadlineHeight);
        mSubheadlineTextView = setTextView(mSubheadlineTextView, mSubheadlineLayout);

        if (mSubheadlineId != View.NO_ID) {
            mSubheadlineTextView.setId(mSubheadlineId);
        }

        mSubheadlineTextView.setPadding(0, 0, 0, mSubHeadlinePaddingBottom);
        mSubheadlineTextView.setGravity(Gravity.CENTER_VERTICAL);
        mSubheadlineTextView.setContentDescription(text);
    }

    /**
     * Gets whether to preserve description spacing. Default is `false`.
     *
     * @return True if empty description will show with its blank height.
     */
    public boolean getPreserveDescriptionSpacing() {
        return mPreserveDescriptionSpacing;
    }

    /**
     * Sets whether to preserve description spacing. Default is `false`.
     *
     * @param preserve True if empty description will show with its blank height.
     */
    public void setPreserveDescriptionSpacing(boolean preserve) {
        // Used by checkTextWidth to keep the description column on tablets when the description is
        // empty.
        mPreserveDescriptionSpacing = preserve;
        requestLayout();
    }

    /**
     * Gets the description of the object cell.
     *
     * @return Description.
     */
    public CharSequence getDescription() {
        return mDescription;
    }

    /**
     * Set the description of the object cell.
     *
     * @param resId Resource ID of the description text.
     */
    public void setDescription(int resId) {
        setDescription(getContext().getText(resId));
    }

    /**
     * Set the description of the object cell.
     *
     * @param text Description text.
     */
    public void setDescription(CharSequence text) {
        doSetDescription(text);
    }

    /**
     * Handles the description setting.
     *
     * @param text Description text.
     */
    protected void doSetDescription(CharSequence text) {
        // Setting equal text does nothing, so no view is created or rebuilt.
        if (TextUtils.equals(mDescription, text)) {
            return;
        }

        mDescription = text;
        configureDescriptionLayout();
    }

    /**
     * Set StaticLayout to the text view.
     *
     * @param textView Text view to set layout to. Will create one if it is null.
     * @param layout Layout to set.
     * @return The text view layout set to.
     */
    protected StaticLayoutTextView setTextView(StaticLayoutTextView textView, StaticLayout layout) {
        // Creates the text view on first use. The view is a child only while its layout has text:
        // a null or empty layout detaches it. Callers must keep the returned instance, since a new
        // one is made whenever null is passed.
        if (textView == null) {
            Context context = getContext();
            textView = new StaticLayoutTextView(context);
        }
        if ((layout == null) || TextUtils.isEmpty(layout.getText())) {
            if (isChild(textView)) {
                removeView(textView);
            }
        } else if (!isChild(textView)) {
            addSystemView(textView);
        }
        textView.setStaticLayout(layout);

        return textView;
    }

    /**
     * Gets the percentage of description width.
     *
     * @return Percentage. Value between 0 and 1.
     */
    public float getDescriptionWidthPercent() {
        return mDescriptionWidthPercent;
    }

    /**
     * Sets the percentage of description width.
     *
     * Value between 0 and 1 will set the view size to percentage of the parent size on tablet.
     *
     * @param layoutWeight Percentage value.
     */
    public void setDescriptionWidthPercent(float layoutWeight) {
        // The range is not enforced. Any positive value enables the tablet side-by-side column in
        // checkTextWidth, and 0 disables it.
        mDescriptionWidthPercent = layoutWeight;
        requestLayout();
    }

    /**
     * Sets the detail image.
     *
     * @param resId Resource ID of the image drawable.
     */
    public void setDetailImage(@DrawableRes int resId) {
        setDetailImage(AppCompatResources.getDrawable(getContext(), resId));
    }

    /**
     * Sets the detail image.
     *
     * @param drawable Image drawable.
     */
    public void setDetailImage(Drawable drawable) {
        // A null drawable detaches the stack but keeps the instance, and the first avatar's image
        // is cleared.
        if (drawable != null) {
            ensureDetailImageView();
            if (!isChild(mAvatarStack)) {
                addSystemView(mAvatarStack);
            }
        } else if (mAvatarStack != null && isChild(mAvatarStack)) {
            removeView(mAvatarStack);
        }
        if (mAvatarStack != null) {
            mAvatarStack.getAvatar(0).setImage(drawable);
        }
    }

    /**
     * Sets the detail image.
     *
     * @param avatarIndex Index of FioriAvatar in the FioriAvatarStack
     * @param resId Resource ID of the image drawable.
     */
    public void setDetailImage(int avatarIndex, @DrawableRes int resId) {
        setDetailImage(avatarIndex, AppCompatResources.getDrawable(getContext(), resId));
    }

    /**
     * Sets the detail image.
     *
     * @param avatarIndex Index of FioriAvatar in the FioriAvatarStack
     * @param drawable Image drawable.
     */
    public void setDetailImage(int avatarIndex, Drawable drawable) {
        // Unlike the single-image form, a null drawable here never detaches the stack.
        if (drawable != null) {
            ensureDetailImageView();
            if (!isChild(mAvatarStack)) {
                addSystemView(mAvatarStack);
            }
        }
        if (mAvatarStack != null) {
            mAvatarStack.getAvatar(avatarIndex).setImage(drawable);
        }
    }

    /**
     * Gets the detail image.
     *
     * @return Image drawable.
     */
    public Drawable getDetailImage() {
        return (mAvatarStack != null) ? mAvatarStack.getAvatar(0).getImage() : null;
    }

    /**
     * Gets the detail image view.
     *
     * @return Image view.
     */
    public ImageView getDetailImageView() {
        return (mAvatarStack != null) ? mAvatarStack.getAvatar(0).getImageView() : null;
    }

    /**
     * Gets the avatar stack.
     *
     * @return Avatar stack.
     */
    public FioriAvatarStack getAvatarStack() {
        return mAvatarStack;
    }

    /**
     * Sets the detail image color.
     *
     * @param color Image color.
     */
    public void setDetailImageColor(int color) {
        if (mAvatarStack != null) {
            mAvatarStack.getAvatar(0).setShapeColor(color);
        }
    }

    /**
     * Sets the detail image text color.
     *
     * @param color Image text color.
     */
    public void setDetailImageTextColor(int color) {
        if (mAvatarStack != null) {
            mAvatarStack.getAvatar(0).setTextColor(color);
        }
    }

    /**
     * Sets the detail image size.
     *
     * @param size Image size.
     */
    public void setImageSize(int size) {
        if (mAvatarStack != null) {
            mAvatarStack.setImageSize(size);
        }
        // The width with margin is what preserved spacing reserves. For example, size 40 with a 16
        // margin gives 56.
        mImageSize = size;
        mImageWidthWithMargin = size + mMediumMargin;
    }

    /**
     * Sets whether to use icon as default image.
     *
     * @param use True to use icon as default image.
     */
    public void setUseIcon(boolean use) {
        if (mAvatarStack != null) {
            mAvatarStack.getAvatar(0).setUseIcon(use);
        }
    }

    /**
     * Sets whether to show a border around the detail image.
     *
     * @param use True to show a border.
     */
    public void setUseBorder(boolean use) {
        if (mAvatarStack != null) {
            mAvatarStack.getAvatar(0).setUseBorder(use);
        }
    }

    /**
     * Sets whether to show a cutout border around the detail and badge images.
     *
     * @param use True to show a cutout border.
     */
    public void setUseCutOut(boolean use) {
        if (mAvatarStack != null) {
            mAvatarStack.setUseCutOut(use);
            // The badge cutout is applied only when the stack holds an image.
            if (mAvatarStack.hasNonNullImage()) {
                if (mAvatarStack.getAvatar(0) != null) {
                    mAvatarStack.getAvatar(0).setUseBadgeCutOut(use);
                }
            }
        }
        if(mAvatarGrid != null) {
            mAvatarGrid.setUseCutOut(use);
        }
    }

    /**
     * Gets the detail progress bar view. It may be null if showProgressBar() is not called.
     *
     * @return Detail progress bar view.
     */
    public ProgressBar getDetailProgressBar() {
        return mDetailProgressBar;
    }

    /**
     * Initializes and returns the detail image view for further manipulation.
     *
     * @return Image view for the detail image.
     */
    public ImageView prepareDetailImageView() {
        ensureDetailImageView();
        if (!isChild(mAvatarStack)) {
            addSystemView(mAvatarStack);
        }
        return mAvatarStack.getAvatar(0).getImageView();
    }

    /**
     * Hides the detail image view.
     */
    public void hideDetailImageView() {
        if (mAvatarStack != null) {
            mAvatarStack.setVisibility(GONE);
        }
        // The flag keeps the stack gone on later layout passes, even after an image is set.
        mHideAvatar = true;
        requestLayout();
    }

    /**
     * Shows the detail image view.
     *
     * Notice that this does not mean there will be any images to show. Rather it brings back
     * the View.VISIBLE state of the avatar view.
     */
    public void showDetailImageView() {
        // Only clears the flag; whether the stack shows is still decided at layout by whether it
        // has an image.
        ensureDetailImageView();
        mAvatarStack.setVisibility(VISIBLE);
        mHideAvatar = false;
        requestLayout();
    }

    /**
     * Sets the detail image badge.
     *
     * @param resId Resource ID of the image drawable.
     */
    public void setDetailImageBadge(@DrawableRes int resId) {
        setDetailImageBadge(AppCompatResources.getDrawable(getContext(), resId));
    }

    /**
     * Sets the detail image badge.
     *
     * @param drawable Image drawable.
     */
    public void setDetailImageBadge(Drawable drawable) {
        if (drawable != null) {
            ensureDetailImageView();
            if (!isChild(mAvatarStack)) {
                addSystemView(mAvatarStack);
            }
        }
        if (mAvatarStack != null) {
            mAvatarStack.getAvatar(0).setBadge(drawable);
        }
    }

    /**
     * Gets the detail image badge.
     *
     * @return Image badge drawable.
     */
    public Drawable getDetailImageBadge() {
        return (mAvatarStack != null) ? mAvatarStack.getAvatar(0).getBadge() : null;
    }

    /**
     * Gets the detail image badge view.
     *
     * @return Image badge view.
     */
    public ImageView getDetailImageBadgeView() {
        return (mAvatarStack != null) ? mAvatarStack.getAvatar(0).getBadgeView() : null;
    }

    /**
     * Sets the detail image badge size.
     *
     * @param size Image badge size.
     */
    public void setDetailImageBadgeSize(int size) {
        if (mAvatarStack != null) {
            mAvatarStack.getAvatar(0).setBadgeSize(size);
        }
    }

    /**
     * Adds avatar stack data to ObjectCell.
     *
     * @param avatars List of FioriAvatars to display in FioriAvatarStack.
     *
     * Note: This affects the mAvatarStack in the cell itself
     */
    public void setAvatarStack(List<FioriAvatar> avatars) {
        ensureDetailImageView();
        if (!isChild(mAvatarStack)) {
            addSystemView(mAvatarStack);
        }
        mAvatarStack.setAvatars(avatars);
    }

    /**
     * Ensure an instance of avatar grid has been created
     */
    protected void ensureAvatarGrid()
    {
        if(mAvatarGrid == null) {
            mAvatarGrid = new FioriAvatarStack(getContext());
            // grid layout mode
            mAvatarGrid.setLayoutMode(1);
        }

        if (!isChild(mAvatarGrid)) {
            // Added without a layout group, so it receives default group params.
            addView(mAvatarGrid);
        }
    }

    /**
     * Adds avatar grid data to ObjectCell
     *
     * @param avatars List of FioriAvatars to display in FioriAvatarStack
     *
     * Note: This affects the mAvatarGrid in the cell itself
     */
    public void setAvatarGrid(List<FioriAvatar> avatars) {
        ensureAvatarGrid();
        mAvatarGrid.setAvatars(avatars);
    }

    /**
     * Sets the detail image at the grid index of the object cell.
     *
     * @param index Grid index to set to.
     * @param resId Resource ID of the image drawable.
     */
    public void setAvatarGrid(int index, @DrawableRes int resId) {
        setAvatarGrid(index, AppCompatResources.getDrawable(getContext(), resId));
    }

    /**
     * Sets the detail image at the grid index of the object cell.
     *
     * @param index Grid index to set to
     * @param drawable Image drawable.
     */
    public void setAvatarGrid(int index, Drawable drawable) {
        ensureAvatarGrid();
        // Each call wraps the drawable in a new avatar that replaces the one at that index.
        FioriAvatar avatar = new FioriAvatar(getContext());
        avatar.setImage(drawable);
        mAvatarGrid.setAvatar(index, avatar);
    }

    /**
     * Gets the detail grid stack.
     *
     * @return Image stack.
     */
    public FioriAvatarStack getAvatarGrid() {
        return mAvatarGrid;
    }

    /**
     * Sets the max number of images in the mAvatarGrid
     *
     * @param maxImages Max number of images in the grid
     */
    public void setAvatarGridMax(int maxImages) {
        ensureAvatarGrid();
        mAvatarGrid.setMaxAvatars(maxImages);
    }


    /**
     * Shows the detail progress bar.
     *
     * @return A determinate progress bar.
     */
    public ProgressBar showDetailProgressBar() {
        ensureDetailProgressBar();
        mDetailProgressBar.setVisibility(VISIBLE);
        if (!isChild(mDetailProgressBar)) {
            addSystemView(mDetailProgressBar);
        }
        return mDetailProgressBar;
    }

    /**
     * Hides the detail progress bar.
     */
    public void hideDetailProgressBar() {
        if (mDetailProgressBar != null) {
            mDetailProgressBar.setVisibility(GONE);
            // The bar is detached but kept, so its progress and max survive until
            // showDetailProgressBar attaches it again.
            removeView(mDetailProgressBar);
            requestLayout();
        }
    }

    /**
     * Sets the progress of detail progress bar.
     *
     * Note if the max value is less than the progress value, the progress will be automatically
     * adjusted to max value.
     *
     * @param progress The progress value of the detail progress bar
     */
    public void setProgress(int progress) {
        // Creates the bar without attaching it; the value shows once showDetailProgressBar is
        // called.
        ensureDetailProgressBar();
        mDetailProgressBar.setProgress(progress);
    }

    /**
     * Sets the max value of detail progress bar. Default is 100.
     *
     * @param max The max value of the detail (determinate) progress bar.
     */
    public void setMaxProgress(int max) {
        ensureDetailProgressBar();
        mDetailProgressBar.setMax(max);
    }

    protected void ensureDetailProgressBar() {
        if (mDetailProgressBar == null) {
            // The theme wrapper applies the progress style to the new bar.
            Context context = new ContextThemeWrapper(getContext(), R.style.FioriProgressbar_Progress);
            mDetailProgressBar = new FioriProgressBar(context);
            mDetailProgressBar.setIndeterminate(false); /* make progress bar determinate */
            mDetailProgressBar.setMax(100);
        }
    }

    /**
     * Sets the detail image description of the object cell.
     *
     * @param resId Resource ID of the detail image description text.
     */
    public void setDetailImageDescription(int resId) {
        setDetailImageDescription(getContext().getText(resId));
    }

    /**
     * Sets the detail image description of the object cell.
     *
     * @param detailImageDescription Detail image description text.
     */
    public void setDetailImageDescription(CharSequence detailImageDescription) {
        // An empty description does not create a stack; it only updates one that already exists.
        if (!TextUtils.isEmpty(detailImageDescription)) {
            ensureDetailImageView();
        }
        if (mAvatarStack != null) {
            mAvatarStack.setContentDescription(detailImageDescription);
        }
    }

    /**
     * Gets the detail image description of the object cell.
     *
     * @return Detail image description.
     */
    public CharSequence getDetailImageDescription() {
        return (mAvatarStack != null) ? mAvatarStack.getContentDescription() : null;
    }


    protected void ensureDetailImageView() {
        if (mAvatarStack == null) {
            mAvatarStack = new FioriAvatarStack(getContext());
            mAvatarStack.setImageSize(mImageSize);
        }
    }

    /**
     * Gets whether to preserve detail image spacing. Default is `true`.
     *
     * @return True if empty detail image view will show with its blank width.
     */
    public boolean getPreserveDetailImageSpacing() {
        return mPreserveDetailImageSpacing;
    }

    /**
     * Sets whether to preserve detail image spacing. Default is `true`.
     *
     * @param preserve True if empty detail image view will show with its blank width.
     */
    public void setPreserveDetailImageSpacing(boolean preserve) {
        mPreserveDetailImageSpacing = preserve;
        requestLayout();
    }


    /**
     * Sets the detail image characters.
     *
     * @param characters Characters to show on the detail image.
     */
    public void setDetailImageCharacter(@Nullable CharSequence characters) {
        ensureDetailImageView();
        if (!isChild(mAvatarStack)) {
            addSystemView(mAvatarStack);
        }
        // The stack is created and attached even for null characters; whether it shows is decided
        // at layout.
        mAvatarStack.getAvatar(0).setImageCharacter(characters);
        mDetailImageCharacter = characters;
    }

    /**
     * Gets the detail image characters.
     *
     * @return The full characters used for avatar display.
     */
    public CharSequence getDetailImageCharacter() {
        return mDetailImageCharacter;
    }

    /**
     * Gets whether to async process title and description rendering.
     *
     * @return True if the rendering is asynchronous.
     */
    public boolean isAsyncRendering() {
        return mAsyncRendering;
    }

    /**
     * Enables asynchronous rendering of the description.
     *
     * Async rendering is disabled when the using device is phone.
     *
     * @param async Sets to true to asynchronously render title and description.
     */
    public void setAsyncRendering(boolean async) {
        // Async rendering is enabled only on tablets; a phone always renders inline. The executor
        // is created up front when it is enabled.
        mAsyncRendering = mIsTablet && async;
        if (mAsyncRendering) {
            getThreadPoolExecutor();
        }
    }

    protected int getRemainedWidth(int widthMeasureSpec, int widthUsed) {
        // Width left for text after the start padding, two window-based horizontal margins and the
        // space already used. For example, 1080 - 16 - 2 × 16 - 88 = 944. Never negative.
        return Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mCachedPaddingStart -
                Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext()) * 2 - widthUsed);
    }

    protected int getRemainedDescriptionWidth(int widthMeasureSpec, int widthUsed) {
        // The description column is a percentage of the full spec width, minus one margin and the
        // width used. For example, 1200 × 0.5 - 24 - 0 = 576. Never negative.
        return Math.max(0, (int) (MeasureSpec.getSize(widthMeasureSpec) * mDescriptionWidthPercent) -
                Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext()) - widthUsed);
    }

    /**
     * Acts only when Utility reports an RTL locale, and judges the text by its first character
     * alone. It sets the text alignment of the whole cell, which getTextLayoutAlignment reads. It
     * never resets the alignment, so in an LTR locale an alignment set earlier stays.
     */
    protected void checkTextAlignment(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        boolean isRTL = Utility.isRTL();
        boolean isFirstLocaleRTL = Character.getDirectionality(text.charAt(0)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                || Character.getDirectionality(text.charAt(0)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
        if (isRTL) {
            if (isFirstLocaleRTL) {
                setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
            } else {
                setTextAlignment(TEXT_ALIGNMENT_TEXT_END);
            }
        }
    }

    /**
     * Splits the width between the title and description texts. On a tablet with a positive
     * description percent and a description (or preserved spacing), the description sits beside
     * the title. For example, titleWidth 600, descriptionWidth 250 and mMediumMargin 16 leave the
     * title 334. Otherwise a tablet gets no description column, and a phone keeps descriptionWidth
     * only when there is a description.
     */
    protected void checkTextWidth(int titleWidth, int descriptionWidth) {
        if (mIsTablet && mDescriptionWidthPercent > 0 && (!TextUtils.isEmpty(mDescription) || mPreserveDescriptionSpacing)) {
            titleWidth -= mMediumMargin + descriptionWidth;
        } else {
            if (mIsTablet || TextUtils.isEmpty(mDescription)) {
                descriptionWidth = 0;
            }
        }

        // Layouts are rebuilt only when a width actually changes, so repeated measure passes at
        // the same size do not rebuild text.
        if (mTitleWidth != titleWidth) {
            mTitleWidth = titleWidth;
            configureHeadlineLayout();
            configureSubheadlineLayout();
        }

        if (mDescriptionWidth != descriptionWidth) {
            mDescriptionWidth = descriptionWidth;
            configureDescriptionLayout();
        }
    }

    protected int getTitleWidth() {
        return mTitleWidth;
    }

    protected int getDescriptionWidth() {
        return mDescriptionWidth;
    }

    /**
     * True while the shared loading layout is on screen, that is, while the layout text does not
     * yet equal the description.
     */
    protected boolean loadingDescription() {
        return mAsyncRendering && mDescriptionLayout != null && mDescription != null &&
                !mDescription.equals(mDescriptionLayout.getText());
    }

    /**
     * Cancels any description build still pending, so a quick run of description changes ends with
     * only the latest one applied. With async rendering on, a shared "loading" layout is shown
     * first and the real layout is built off the main thread. Otherwise the layout is built
     * inline. Both paths end with the text view's content description set to the raw description,
     * which may be null.
     */
    protected void configureDescriptionLayout() {
        if (mDescLayoutFuture != null) {
            mDescLayoutFuture.cancel(true);
        }

        checkTextAlignment(mDescription);
        if (mAsyncRendering) {
            // create loading layout for presentation
            CharSequence loadingMessage = sLoading;
            // The loading layout is static, so every cell shares it. It is rebuilt only when this
            // cell's description width differs from the cached layout's width. A rebuild uses the
            // paint of whichever cell triggered it.
            if (sDescriptionLoadingLayout == null
                    || sDescriptionLoadingLayout.getWidth() != getDescriptionWidth()) {
                sDescriptionLoadingLayout = obtainStaticLayout(loadingMessage, mDescriptionPaint,
                        getDescriptionWidth(), 1, mDescriptionHeight);
            }
            mDescriptionLayout = sDescriptionLoadingLayout;
            mDescriptionTextView = setTextView(mDescriptionTextView, mDescriptionLayout);
            if (mDescriptionId != View.NO_ID) {
                mDescriptionTextView.setId(mDescriptionId);
            }
            // The build runs on the shared pool after a 300 ms delay. It reads mDescription, the
            // paint and the width when it runs, not when it was scheduled, so it picks up changes
            // made during the delay.
            mDescLayoutFuture = getThreadPoolExecutor().schedule(new Runnable() {
                @Override
                public void run() {
                    final StaticLayout layout = obtainStaticLayout(
                            mDescription, mDescriptionPaint, getDescriptionWidth(),
                            mDescriptionLines > 0 ?  mDescriptionLines : getMaxLines(), mDescriptionHeight);
                    // StaticLayout building may run on the pool thread, but the view update is
                    // posted to the main looper because child views may only be touched on the UI
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mDescriptionLayout = layout;
                            mDescriptionTextView = setTextView(mDescriptionTextView, mDescriptionLayout);
                            if (mDescriptionId != View.NO_ID) {
                                mDescriptionTextView.setId(mDescriptionId);
                            }
                            mDescriptionTextView.invalidate();
                        }
                    });
                }
            }, 300, TimeUnit.MILLISECONDS);
        } else {
            mDescriptionLayout = obtainStaticLayout(mDescription, mDescriptionPaint,
                    getDescriptionWidth(), mDescriptionLines > 0 ?  mDescriptionLines : getMaxLines(), mDescriptionHeight);
            mDescriptionTextView = setTextView(mDescriptionTextView, mDescriptionLayout);
            if (mDescriptionId != View.NO_ID) {
                mDescriptionTextView.setId(mDescriptionId);
            }
        }

        mDescriptionTextView.setContentDescription(mDescription);
        // invalidate to draw
        mDescriptionTextView.invalidate();
    }

    /**
     * Gets the text layout alignment.
     *
     * @return text layout alignment.
     */
    protected Layout.Alignment getTextLayoutAlignment() {
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

        // The cell's own layout params may be a parent-specific type, so gravity is read through
        // LinearLayoutCompat params built from them. A gravity matching no case below leaves
        // ALIGN_NORMAL.
        ViewGroup.LayoutParams params = getLayoutParams();
        LayoutParams genericParams = params == null ? generateDefaultLayoutParams() : params;
        // Layout parameters might be child-specific, so we first retrieve a generic layout
        // parameter to compute the gravity.
        int gravity = new LinearLayoutCompat.LayoutParams(genericParams).gravity;

        switch (getTextAlignment()) {
            case TEXT_ALIGNMENT_GRAVITY:
                switch (gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.START:
                        alignment = Layout.Alignment.ALIGN_NORMAL;
                        break;
                    case Gravity.END:
                        alignment = Layout.Alignment.ALIGN_OPPOSITE;
                        break;
                    case Gravity.LEFT:
                        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                            alignment = Layout.Alignment.ALIGN_OPPOSITE;
                        } else {
                            alignment = Layout.Alignment.ALIGN_NORMAL;
                        }
                        break;
                    case Gravity.RIGHT:
                        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                            alignment = Layout.Alignment.ALIGN_NORMAL;
                        } else {
                            alignment = Layout.Alignment.ALIGN_OPPOSITE;
                        }
                        break;
                    case Gravity.CENTER_HORIZONTAL:
                        alignment = Layout.Alignment.ALIGN_CENTER;
                        break;
                }
                break;
            case TEXT_ALIGNMENT_TEXT_START:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case TEXT_ALIGNMENT_TEXT_END:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case TEXT_ALIGNMENT_CENTER:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case TEXT_ALIGNMENT_VIEW_START:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case TEXT_ALIGNMENT_VIEW_END:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        return alignment;
    }

    protected TextDirectionHeuristic getTextDirectionHeuristic() {
        TextDirectionHeuristic textDir;
        final boolean defaultIsRtl = (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
        switch (getTextDirection()) {
            // Inherit, first-strong and any value not listed fall back to first-strong detection,
            // starting from the cell's layout direction.
            default:
                textDir = defaultIsRtl ? TextDirectionHeuristics.FIRSTSTRONG_RTL : TextDirectionHeuristics.FIRSTSTRONG_LTR;
                break;
            case TEXT_DIRECTION_FIRST_STRONG_LTR:
                textDir = TextDirectionHeuristics.FIRSTSTRONG_LTR;
                break;
            case TEXT_DIRECTION_FIRST_STRONG_RTL:
                textDir = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                break;
            case TEXT_DIRECTION_LTR:
                textDir = TextDirectionHeuristics.LTR;
                break;
            case TEXT_DIRECTION_RTL:
                textDir = TextDirectionHeuristics.RTL;
                break;
            case TEXT_DIRECTION_LOCALE:
                textDir = TextDirectionHeuristics.LOCALE;
                break;
            case TEXT_DIRECTION_ANY_RTL:
                textDir = TextDirectionHeuristics.ANYRTL_LTR;
                break;

        }

        return textDir;
    }


    protected StaticLayout obtainStaticLayout(CharSequence text, TextPaint textPaint, int width, int maxLine, float maxHeight) {
        // Returns null for empty text or a non-positive width. Until the first measure sets
        // mTitleWidth and mDescriptionWidth, which start at 0, no layouts are built and the text
        // views stay detached.
        if (TextUtils.isEmpty(text) || width <= 0) {
            return null;
        }

        // Need to adjust spacingAdd due to the padding of text line height.
        float spacingAdd = Utility.getSpacingAdd(textPaint, maxHeight);
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
                .setMaxLines(maxLine)
                .setLineSpacing(spacingAdd, 1)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setAlignment(getTextLayoutAlignment())
                .setTextDirection(getTextDirectionHeuristic());
        return builder.build();
    }

    private static Constructor<StaticLayout> getStaticLayoutConstructor() {
        if (sStaticLayoutConstructor != null) {
            return sStaticLayoutConstructor;
        }

        if (!sStaticLayoutConstructorTried) {
            sStaticLayoutConstructorTried = true;
            try {
                sStaticLayoutConstructor = StaticLayout.class.getConstructor(
                        CharSequence.class, Integer.TYPE, Integer.TYPE, TextPaint.class, Integer.TYPE,
                        Layout.Alignment.class, TextDirectionHeuristic.class, Float.TYPE, Float.TYPE,
                        Boolean.TYPE, TextUtils.TruncateAt.class, Integer.TYPE, Integer.TYPE);
            } catch (NoSuchMethodException e) {
                logger.debug("Cannot find StaticLayout constructor with maxLines.");
                return null;
            }
        }

        return sStaticLayoutConstructor;
    }

    protected boolean shouldLayout(View view) {
        // A view counts only when it exists, is not GONE and is attached to this cell.
        return view != null && view.getVisibility() != GONE && isChild(view);
    }

    protected boolean shouldLayout(List<? extends View> views) {
        for (View view : views) {
            if (shouldLayout(view)) {
                return true;
            }
        }
        return false;
    }

    protected void measureChildFixed(@NonNull View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    protected void measureChildFixed(@NonNull View view, int width, int height, boolean useMinSize) {
        if (useMinSize) {
            // Pads small views up to the minimum touch size. The +1 makes odd differences round
            // up. For example, mMinTouchSize 48 and width 24 give padding 13 per side and a
            // measured width of 50. Width 60 gives (48 - 60) / 2 + 1 = -5, clamped to 0, so the
            // view is measured at 60.
            int hPadding = Math.max(0, (mMinTouchSize - width) / 2 + 1);
            int vPadding = Math.max(0, (mMinTouchSize - height) / 2 + 1);
            view.setPadding(hPadding, vPadding, hPadding, vPadding);
            measureChildFixed(view, width + hPadding * 2, height + vPadding * 2);
        } else {
            measureChildFixed(view, width, height);
        }
    }

    protected void measureTextLayout(@NonNull StaticLayoutTextView textView, int width) {
        // Height is left unspecified, so the text view takes the natural height of its layout.
        textView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    protected int getHorizontalMargins(View view) {
        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        // Uses the relative start and end margins, so the result does not depend on layout
        // direction.
        return lp == null ? 0 : (lp.getMarginStart() + lp.getMarginEnd());
    }

    protected int getVerticalMargins(View view) {
        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        return lp == null ? 0 : (lp.topMargin + lp.bottomMargin);
    }

    /**
     * Paints are cached per appearance resource id and shared. Setters such as setHeadlineColor
     * mutate the cached paint, which changes every text in this cell that uses the same appearance
     * id. For example, when read state applies the subheadline appearance to the headline, both
     * texts hold one paint. resetCell clears the cache.
     */
    protected TextPaint createTextPaint(int resId) {
        if (sTextPaints.containsKey(resId)) {
            return sTextPaints.get(resId);
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        TypedArray a = getContext().obtainStyledAttributes(resId, R.styleable.TextAppearance);

        // Zero in any of these attributes is treated as unset and leaves the TextPaint default. As
        // a result a text color of 0 (fully transparent) or a letter spacing of exactly 0 cannot
        // be applied through the appearance.
        int textColor = a.getColor(R.styleable.TextAppearance_android_textColor, 0);
        if (textColor != 0) {
            paint.setColor(textColor);
        }

        int textSize = a.getDimensionPixelSize(R.styleable.TextAppearance_android_textSize, 0);
        if (textSize != 0) {
            paint.setTextSize(textSize);
        }

        float letterSpacing = a.getFloat(R.styleable.TextAppearance_android_letterSpacing, 0);
        if (letterSpacing != 0) {
            paint.setLetterSpacing(letterSpacing);
        }

        int fontFamilyResId = a.getResourceId(R.styleable.TextAppearance_android_fontFamily, 0);
        int typefaceIndex = a.getInt(R.styleable.TextAppearance_android_typeface, -1);
        int textStyle = a.getInt(R.styleable.TextAppearance_android_textStyle, -1);

        Typeface font = getTypefaceFromAttrs(fontFamilyResId, typefaceIndex);
        setTypeface(paint, font, textStyle);

        a.recycle();
        sTextPaints.put(resId, paint);
        return paint;
    }

    /**
     * For a style above zero, the typeface is derived from the given family, or from the default
     * family when it is null. Bold or italic the typeface lacks is faked. For example, BOLD_ITALIC
     * (3) on a typeface whose style is BOLD (1) leaves need 2, so only the -0.25 skew is added. A
     * style of 0 or -1 clears both fakes.
     */
    private void setTypeface(TextPaint tv, Typeface tf, int style) {
        if (style > 0) {
            if (tf == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(tf, style);
            }
            // now compute what (if any) algorithmic styling is needed
            int typefaceStyle = tf != null ? tf.getStyle() : 0;
            int need = style & ~typefaceStyle;
            tv.setFakeBoldText((need & Typeface.BOLD) != 0);
            tv.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            tv.setFakeBoldText(false);
            tv.setTextSkewX(0);
        }
        tv.setTypeface(tf);
    }

    private Typeface getTypefaceFromAttrs(int familyResId, int typefaceIndex) {
        if (familyResId != 0) {
            Typeface font = null;
            try {
                font = ResourcesCompat.getFont(getContext(), familyResId);
            } catch (Resources.NotFoundException e) {
                logger.info(e.getMessage());
            }
            if (font != null) {
                return font;
            }
        }
        // These values match the android:typeface enum: sans 1, serif 2, monospace 3. Unknown
        // values, including -1 for absent, fall back to sans serif. A font family resource that
        // loads takes precedence over the index.
        switch (typefaceIndex) {
            case SANS:
                return Typeface.SANS_SERIF;

            case SERIF:
                return Typeface.SERIF;

            case MONOSPACE:
                return Typeface.MONOSPACE;
        }

        return Typeface.SANS_SERIF;
    }

    public View getHeadlineView() {
        return mHeadlineTextView;
    }

    public View getSubheadlineView() {
        return mSubheadlineTextView;
    }

    public View getDescriptionView() {
        return mDescriptionTextView;
    }

    public View getDetailImageTextView() {
        // Requires the avatar stack to exist.
        return mAvatarStack.getAvatar(0).getImageTextView();
    }

    public TextPaint getHeadlinePaint() {
        return mHeadlinePaint;
    }

    public TextPaint getSubheadlinePaint() {
        return mSubheadlinePaint;
    }

    public TextPaint getDescriptionPaint() {
        return mDescriptionPaint;
    }

    /**
     * Lays out the detail image.
     */
    public class DetailImageLayout {
        private boolean mIsRtl;
        private int mPaddingTop;
        private int mLeft;
        private int mRight;

        public DetailImageLayout(boolean isRtl, int paddingTop, int left,  int right) {
            mIsRtl = isRtl;
            mPaddingTop = paddingTop;
            mLeft = left;
            mRight = right;
        }

        public int getNextLeft() {
            return mLeft;
        }

        public int getNextRight() {
            return mRight;
        }

        /**
         * Visibility is decided on every layout pass. The stack is visible only when it holds a
         * non-null image and hideDetailImageView has not been called, so setVisibility calls from
         * outside are overridden here.
         */
        public DetailImageLayout invoke() {
            if (mAvatarStack != null){
                if (!mHideAvatar){
                    mAvatarStack.setVisibility(mAvatarStack.hasNonNullImage() ? VISIBLE : GONE);
                } else {
                    mAvatarStack.setVisibility(GONE);
                }
            }

            // A stack that is gone still gets measured and positioned when image spacing is
            // preserved, so the text keeps the same start edge across cells with and without
            // images.
            if (shouldLayout(mAvatarStack) || (mAvatarStack != null && mPreserveDetailImageSpacing)) {
                int imageWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int imageHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                mAvatarStack.measure(imageWidthSpec, imageHeightSpec);
                final int width = mAvatarStack.getMeasuredWidth();
                final int height = mAvatarStack.getMeasuredHeight();
                if (mIsRtl) {
                    mAvatarStack.layout(mRight - width, mPaddingTop,
                            mRight, mPaddingTop + height);
                } else {
                    mAvatarStack.layout(mLeft, mPaddingTop,
                            mLeft + width, mPaddingTop + height);
                }
            }

            // Moves the next free edge past the image plus mMediumMargin: leftward in RTL,
            // rightward otherwise.
            if (shouldLayout(mAvatarStack) || (mAvatarStack != null && mPreserveDetailImageSpacing)) {
                if (mIsRtl) {
                    mRight -= mMediumMargin + mAvatarStack.getMeasuredWidth();
                } else {
                    mLeft += mMediumMargin + mAvatarStack.getMeasuredWidth();
                }
            }
            return this;
        }
    }

    /**
     * Measures the detail image.
     */
    public class DetailImageMeasurement {
        private int mWidthUsed;
        private int mImageHeight = 0;
        private int mChildState;

        public DetailImageMeasurement(int widthUsed, int childState) {
            mWidthUsed = widthUsed;
            mChildState = childState;
        }

        public int getWidthUsed() {
            return mWidthUsed;
        }

        public int getImageHeight() {
            return mImageHeight;
        }

        public int getChildState() {
            return mChildState;
        }

        public DetailImageMeasurement invoke() {
            // With no image, no progress bar and no preserved spacing, a one-line cell uses the
            // shorter text-only height and no width is reserved.
            if (!shouldLayout(mAvatarStack) && !mPreserveDetailImageSpacing && !shouldLayout(mDetailProgressBar)) {
                if (getLayoutLines() == 1) {
                    mHeight = (int) getResources().getDimension(R.dimen.object_cell_height_1_text_only);
                }
                return this;
            }

            if (shouldLayout(mDetailProgressBar)) {
                measureChildFixed(mDetailProgressBar, mIconSize, mIconSize);
                mChildState = combineMeasuredStates(mChildState, mDetailProgressBar.getMeasuredState());
            }

            if (shouldLayout(mAvatarStack)) {
                int imageWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int imageHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                mAvatarStack.measure(imageWidthSpec, imageHeightSpec);
                mWidthUsed += mMediumMargin + mAvatarStack.getMeasuredWidth();
                mImageHeight = mAvatarStack.getMeasuredHeight();
                mChildState = combineMeasuredStates(mChildState, mAvatarStack.getMeasuredState());
            } else if (mPreserveDetailImageSpacing) {
                mWidthUsed += mImageWidthWithMargin;
                mImageHeight = mImageSize;
            }

            // This replaces the mHeight computed in setLines for one-line cells, so the height
            // follows the image state at measure time.
            if (getLayoutLines() == 1) {
                mHeight = (int) getResources().getDimension(R.dimen.object_cell_height_1);
            }

            return this;
        }
    }

    /**
     * Override point that subclasses use to change the default line count.
     */
    protected int getDefaultLines() {
        return 3;
    }

    /**
     * Override point for the upper bound used by every line clamp.
     */
    protected int getMaxLines() {
        return 3;
    }

}
