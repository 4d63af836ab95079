package com.sap.cloud.mobile.fiori.kpi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.StaticLayoutTextView;
import com.sap.cloud.mobile.fiori.object.AbstractEntityCell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>XML attributes</b>
 * <table>
 *     <caption>XML attributes</caption>
 *     <tr>
 *         <th>Attribute</th>
 *         <th>Description</th>
 *     </tr>
 *     <tr>
 *         <td>metric</td>
 *         <td>The KPI value; used set as a formatted number.</td>
 *     </tr>
 *      <tr>
 *         <td>kpiLabel</td>
 *         <td>The label describing the metric.</td>
 *     </tr>
 *     <tr>
 *         <td>icon</td>
 *         <td>A drawable object used to depict the KPI value.</td>
 *     </tr>
 *      <tr>
 *         <td>leftUnit</td>
 *         <td>Units preceding the metric value.</td>
 *     </tr>
 *     <tr>
 *         <td>rightUnit</td>
 *         <td>Units following the metric value.</td>
 *     </tr>
 *      <tr>
 *         <td>leftMetric</td>
 *         <td>When a left unit is provided, this value is inserted before it.</td>
 *     </tr>
 * </table>
 * <b>Styles</b>
 * <table>
 *     <caption>KpiView Styles</caption>
 *     <tr>
 *         <th>Style</th>
 *         <th>Description</th>
 *     </tr>
 *     <tr>
 *         <td>metricTextAppearance</td>
 *         <td>Text appearance for the large text above, and aligned on a baseline with the unit text</td>
 *     </tr>
 *      <tr>
 *         <td>kpiLabelTextAppearance</td>
 *         <td>Text appearance for the label</td>
 *     </tr>
 *      <tr>
 *         <td>unitTextAppearance</td>
 *         <td>Text appearance of the units. Individual text appearance attributes for left and right units default to it</td>
 *     </tr>
 * </table>
 * <b>APIs</b>
 * <table>
 *     <caption>KpiView public APIs</caption>
 *     <tr>
 *         <th>Method</th>
 *         <th>XML Attribute</th>
 *         <th>Description</th>
 *         <th>Additional 'set' or 'get' methods</th>
 *     </tr>
 *      <tr>
 *         <td>setMetric(CharSequence)</td>
 *         <td>{@value R.attr#metric}</td>
 *         <td>Sets the Key Performance Indicator data for the cell.</td>
 *         <td>None</td>
 *     </tr>
 *     <tr>
 *         <td>setIcon(Drawable)</td>
 *         <td>{@value R.attr#icon}</td>
 *         <td>Sets the drawable object used to depict the KPI value.</td>
 *         <td>
 *              setIconDescription(CharSequence)
 *          </td>
 *     </tr>
 *     <tr>
 *         <td>setLeftMetric(CharSequence)</td>
 *         <td>{@value R.attr#leftMetric}</td>
 *         <td>Sets a string before the metric value shown.</td>
 *         <td>None</td>
 *     </tr>
 *     <tr>
 *         <td>setLabel(CharSequence)</td>
 *         <td>{@value R.attr#kpiLabel}</td>
 *         <td>Sets the label giving meaning to the one or two-line metric value.</td>
 *         <td>None</td>
 *     </tr>
 *     <tr>
 *         <td>setLeftUnit(CharSequence)</td>
 *         <td>{@value R.attr#leftUnit}</td>
 *         <td>Sets the unit name preceding the metric value.</td>
 *         <td>None</td>
 *     </tr>
 *     <tr>
 *         <td>setRightUnit(CharSequence)</td>
 *         <td>{@value R.attr#rightUnit}</td>
 *         <td>Sets the unit name following the metric value.</td>
 *         <td></td>
 *     </tr>
 *
 *      <tr>
 *         <td>setUnitTextAppearance(int)</td>
 *         <td>{@value R.styleable#KpiView_unitTextAppearance}</td>
 *         <td>Sets the text appearance for the unit text</td>
 *         <td>
 *             <b>get</b>
 *              <br/> getUnitPaint()
 *              <br/> get{Left,Right}UnitPaint()
 *              <br/> setUnitFont(Typeface)
 *              <br/> setUnitSize(float)
 *              <br/> setUnitColor(int)
 *          </td>
 *     </tr>
 *
 *
 * </table>
 */
public class KpiView extends AbstractEntityCell {

    protected CharSequence mMetric;
    protected CharSequence mLeftUnit;
    protected CharSequence mRightUnit;
    protected CharSequence mLeftMetric;
    protected CharSequence mLabel;
    protected Drawable mIcon;

    protected TextPaint mLeftUnitPaint;
    protected TextPaint mRightUnitPaint;
    protected TextPaint mUnitPaint;
    protected TextPaint mLeftMetricPaint;
    protected StaticLayout mLeftUnitLayout;
    protected StaticLayout mRightUnitLayout;
    protected StaticLayout mLeftMetricLayout;

    protected int mLeftUnitTextAppearance;
    protected int mUnitTextAppearance;
    protected int mRightUnitTextAppearance;
    protected int mLeftMetricTextAppearance;
    protected int mLeftUnitProgressTextAppearance;
    protected int mUnitProgressTextAppearance;
    protected int mRightUnitProgressTextAppearance;
    protected int mLeftMetricProgressTextAppearance;

    protected float mUnitMargin;
    protected float mUnitBottomMargin;
    protected float mIconBottomMargin;
    protected float mUnitHeight;
    protected float mPrevLeftMetricSize;
    protected float mPrevUnitSize;
    protected float mPrevLeftUnitSize;
    protected float mPrevRightUnitSize;

    protected StaticLayoutTextView mLeftUnitView;
    protected StaticLayoutTextView mRightUnitView;
    protected StaticLayoutTextView mLeftMetricView;

    protected int mMetricTextAppearance;
    protected int mLabelTextAppearance;
    protected int mMetricProgressTextAppearance;
    protected int mMinWidth;
    protected int mMaxWidth;

    protected boolean mIsProgressEnabled;

    private Drawable mCachedIcon;
    private CharSequence mCachedMetric;
    private CharSequence mCachedLeftUnit;
    private CharSequence mCachedRightUnit;
    private CharSequence mCachedLabel;
    private CharSequence mCachedLeftMetric;
    protected int mValueMaxWidth;
    protected float mCircleRadius;
    protected float mCircleBottomMargin;
    private Paint mInactivePaint;
    private Paint mActivePaint;
    private RectF mRect;
    protected float mCircleStrokeWidth;
    private boolean mCachedIsProgressEnabled;

    protected float mTotalMetricUnitWidth;
    protected int mAvailableWidth = -1;
    protected boolean mUseDynamicTextSize;
    protected float mPrevHeadlineSize;

    private int mCachedMetricTextAppearance;
    private int mCachedLeftMetricTextAppearance;
    private int mCachedUnitTextAppearance;
    private int mCachedLeftUnitTextAppearance;
    private int mCachedRightUnitTextAppearance;
    private int mCachedLabelTextAppearance;
    private int mCachedMetricProgressTextAppearance;
    private int mCachedLeftMetricProgressTextAppearance;
    private int mCachedUnitProgressTextAppearance;
    private int mCachedLeftUnitProgressTextAppearance;
    private int mCachedRightUnitProgressTextAppearance;

    private static final Logger logger = LoggerFactory.getLogger(KpiView.class);

    public KpiView(@NonNull Context context) {
        this(context, null);
    }

    public KpiView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.kpiViewStyle);
    }

    public KpiView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.KpiView);
    }

    public KpiView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeStyledAttributes(attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * A left or right unit appearance that is not given falls back to the shared unit appearance.
     * The same fallback applies to the progress variants.
     */
    protected void initializeStyledAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.KpiView, defStyleAttr, defStyleRes);

        mCachedMetric = a.getString(R.styleable.KpiView_metric);
        mCachedLeftUnit = a.getString(R.styleable.KpiView_leftUnit);
        mCachedRightUnit = a.getString(R.styleable.KpiView_rightUnit);
        mCachedLabel = a.getString(R.styleable.KpiView_kpiLabel);
        mCachedLeftMetric = a.getString(R.styleable.KpiView_leftMetric);
        mCachedMetricTextAppearance = a.getResourceId(R.styleable.KpiView_metricTextAppearance, 0);
        mCachedLeftMetricTextAppearance = a.getResourceId(R.styleable.KpiView_leftMetricTextAppearance, 0);
        mCachedUnitTextAppearance = a.getResourceId(R.styleable.KpiView_unitTextAppearance, 0);
        // The value comes from the shared unit appearance read just above, so that line has to
        // stay first.
        mCachedLeftUnitTextAppearance = a.getResourceId(R.styleable.KpiView_leftUnitTextAppearance, mCachedUnitTextAppearance);
        mCachedRightUnitTextAppearance = a.getResourceId(R.styleable.KpiView_rightUnitTextAppearance, mCachedUnitTextAppearance);
        mCachedLabelTextAppearance = a.getResourceId(R.styleable.KpiView_kpiLabelTextAppearance, 0);
        mCachedMetricProgressTextAppearance = a.getResourceId(R.styleable.KpiView_metricProgressTextAppearance, 0);
        mCachedLeftMetricProgressTextAppearance = a.getResourceId(R.styleable.KpiView_leftMetricProgressTextAppearance, 0);
        mCachedUnitProgressTextAppearance = a.getResourceId(R.styleable.KpiView_unitProgressTextAppearance, 0);
        mCachedLeftUnitProgressTextAppearance = a.getResourceId(R.styleable.KpiView_leftUnitProgressTextAppearance, mCachedUnitProgressTextAppearance);
        mCachedRightUnitProgressTextAppearance = a.getResourceId(R.styleable.KpiView_rightUnitProgressTextAppearance, mCachedUnitProgressTextAppearance);
        mCachedIcon = a.getDrawable(R.styleable.KpiView_icon);
        mCachedIsProgressEnabled = a.getBoolean(R.styleable.KpiView_kpiProgressEnabled, false);

        a.recycle();
    }

    protected void init() {
        // This runs before the text appearance fields below are copied. At this point they still
        // hold zero, so the paints it creates are replaced a few lines later.
        setIsProgressEnabled(mCachedIsProgressEnabled);
        mHeadlineHeight = mIsProgressEnabled ? getResources().getDimension(R.dimen.kpi_metric_progress_height) : getResources().getDimension(R.dimen.kpi_metric_height);
        mSubHeadlineHeight = getResources().getDimension(R.dimen.kpi_label_height);
        mUnitHeight = mIsProgressEnabled ? getResources().getDimension(R.dimen.kpi_unit_progress_height) : getResources().getDimension(R.dimen.kpi_unit_height);
        mUnitMargin = getResources().getDimension(R.dimen.kpi_unit_margin);
        mUnitBottomMargin = getResources().getDimension(R.dimen.kpi_unit_bottom_margin);
        mIconSize = (int) getResources().getDimension(R.dimen.kpi_icon_size);
        mIconBottomMargin = getResources().getDimension(R.dimen.kpi_icon_bottom_margin);

        mMinWidth = (int) getResources().getDimension(R.dimen.kpi_min_width);
        mMaxWidth = (int) getResources().getDimension(R.dimen.kpi_max_width);

        // Circular Progress Properties
        mValueMaxWidth = (int) getResources().getDimension(R.dimen.kpi_progress_value_max_width);
        mCircleRadius = getResources().getDimension(R.dimen.kpi_circle_radius);
        mCircleBottomMargin = getResources().getDimension(R.dimen.kpi_circle_bottom_margin);
        mCircleStrokeWidth = getResources().getDimension(R.dimen.kpi_circle_stroke_width);

        // Set text appearance parameters from XML/style or default setting
        mMetricTextAppearance = mCachedMetricTextAppearance;
        mLeftMetricTextAppearance = mCachedLeftMetricTextAppearance;
        mUnitTextAppearance = mCachedUnitTextAppearance;
        mLeftUnitTextAppearance = mCachedLeftUnitTextAppearance;
        mRightUnitTextAppearance = mCachedRightUnitTextAppearance;
        mLabelTextAppearance = mCachedLabelTextAppearance;

        mMetricProgressTextAppearance = mCachedMetricProgressTextAppearance;
        mLeftMetricProgressTextAppearance = mCachedLeftMetricProgressTextAppearance;
        mUnitProgressTextAppearance = mCachedUnitProgressTextAppearance;
        mLeftUnitProgressTextAppearance = mCachedLeftUnitProgressTextAppearance;
        mRightUnitProgressTextAppearance = mCachedRightUnitProgressTextAppearance;

        // The progress flag chooses between the normal and the progress text appearances. The unit
        // paint has to exist before the left and right unit setters run, because they may take
        // their size from it.
        if (mIsProgressEnabled) {
            setHeadlineTextAppearance(mMetricProgressTextAppearance);
            setLeftMetricTextAppearance(mLeftMetricProgressTextAppearance);
            mUnitTextAppearance = mUnitProgressTextAppearance;
            mUnitPaint = createTextPaint(mUnitTextAppearance);
            mPrevUnitSize = mUnitPaint.getTextSize();
            setLeftUnitTextAppearance(mLeftUnitProgressTextAppearance);
            setRightUnitTextAppearance(mRightUnitProgressTextAppearance);
        } else {
            setHeadlineTextAppearance(mMetricTextAppearance);
            setLeftMetricTextAppearance(mLeftMetricTextAppearance);
            mUnitPaint = createTextPaint(mUnitTextAppearance);
            mPrevUnitSize = mUnitPaint.getTextSize();
            setLeftUnitTextAppearance(mLeftUnitTextAppearance);
            setRightUnitTextAppearance(mRightUnitTextAppearance);
        }
        setSubheadlineTextAppearance(mLabelTextAppearance);

        // Set the cached values if there is an initialization of a default KPI View
        setMetric(mCachedMetric);
        setLeftUnit(mCachedLeftUnit);
        setRightUnit(mCachedRightUnit);
        setLabel(mCachedLabel);
        setLeftMetric(mCachedLeftMetric);
        setIcon(mCachedIcon);
        // The minimum width is applied once, from kpi_min_width.
        setMinimumWidth(mMinWidth);

        // Configure the paint and styles required for the circular progress
        mInactivePaint = new Paint();
        mInactivePaint.setStyle(Paint.Style.STROKE);
        mInactivePaint.setAntiAlias(true);
        mInactivePaint.setStrokeWidth(mCircleStrokeWidth);
        // The theme attribute takes precedence, and the library color is used only when the theme
        // does not define it.
        int inactiveColor = MaterialColors.getColor(
                KpiView.this,
                R.attr.sap_fiori_color_kpi_inactive_circle,
                ContextCompat.getColor(getContext(), R.color.kpi_inactive_circle)
        );

        mInactivePaint.setColor(inactiveColor);
        mActivePaint = new Paint();
        mActivePaint.setStyle(Paint.Style.STROKE);
        mActivePaint.setAntiAlias(true);
        mActivePaint.setStrokeWidth(mCircleStrokeWidth);
        int activeColor = MaterialColors.getColor(
                KpiView.this,
                R.attr.sap_fiori_color_kpi_active_circle,
                ContextCompat.getColor(getContext(), R.color.kpi_active_circle)
        );

        mActivePaint.setColor(activeColor);
        // Without this, onDraw is skipped and the progress circle is never painted.
        setWillNotDraw(false);
    }

    /**
     * Sets whether KPI will display circular progress.
     */
    public void setIsProgressEnabled(boolean isEnabled) {
        // Heights, the maximum width, text appearances and alignment are all swapped together. The
        // progress layout depends on centered text and on kpi_progress_max_width.
        mIsProgressEnabled = isEnabled;

        // Set New Heights of Metric and Units
        if (mIsProgressEnabled) {
            mHeadlineHeight = getResources().getDimension(R.dimen.kpi_metric_progress_height);
            mUnitHeight = getResources().getDimension(R.dimen.kpi_unit_progress_height);
            mMaxWidth = (int) getResources().getDimension(R.dimen.kpi_progress_max_width);

            setHeadlineTextAppearance(mMetricProgressTextAppearance);
            setLeftMetricTextAppearance(mLeftMetricProgressTextAppearance);
            mUnitTextAppearance = mUnitProgressTextAppearance;
            mUnitPaint = createTextPaint(mUnitTextAppearance);
            mPrevUnitSize = mUnitPaint.getTextSize();
            setLeftUnitTextAppearance(mLeftUnitProgressTextAppearance);
            setRightUnitTextAppearance(mRightUnitProgressTextAppearance);
            // Centered alignment keeps the text aligned with the circle. Turning progress off goes
            // back to inheriting alignment from the parent.
            setTextAlignment(TEXT_ALIGNMENT_CENTER);
        } else {
            mHeadlineHeight = getResources().getDimension(R.dimen.kpi_metric_height);
            mUnitHeight = getResources().getDimension(R.dimen.kpi_unit_height);
            mMaxWidth = (int) getResources().getDimension(R.dimen.kpi_max_width);

            setHeadlineTextAppearance(mMetricTextAppearance);
            setLeftMetricTextAppearance(mLeftMetricTextAppearance);
            mUnitPaint = createTextPaint(mUnitTextAppearance);
            mPrevUnitSize = mUnitPaint.getTextSize();
            setLeftUnitTextAppearance(mLeftUnitTextAppearance);
            setRightUnitTextAppearance(mUnitTextAppearance);
            setTextAlignment(TEXT_ALIGNMENT_INHERIT);
        }
    }

    /**
     * To get whether the cell displays circular progress.
     * @return boolean  Whether KPI displays circular progress
     */
    public boolean getIsProgressEnabled() {
        return mIsProgressEnabled;
    }

    /**
     * Sets the KPI value.
     * @param metric The KPI value
     */
    public void setMetric(@Nullable CharSequence metric){
        mMetric = metric;
        super.setHeadline(mMetric);
    }

    /**
     * Gets the metric of the KPI.
     *
     * @return The metric of the KPI view.
     */
    public CharSequence getMetric() {
        return mMetric;
    }

    /**
     * Gets the view of the metric text.
     *
     * @return The View of the metric text.
     */
    public View getMetricView() {
        return mHeadlineTextView;
    }


    /**
     * Sets the label describing the metric.
     * @param label Label
     */
    public void setLabel(@Nullable CharSequence label) {
        mLabel = label;
        super.setSubheadline(mLabel);
    }

    /**
     * Gets the Label of the KPI.
     *
     * @return The label of the KPI view.
     */
    public CharSequence getLabel() {
        return mLabel;
    }

    /**
     * Sets a drawable object used to depict the KPI value.
     * @param icon Drawable object
     */
    public void setIcon(@Nullable Drawable icon) {
        mIcon = icon;
        super.setDetailImage(mIcon);
    }

    /**
     * Gets the Icon of the KPI.
     *
     * @return The drawable object of the KPI icon.
     */
    public Drawable getIcon() {
        return mIcon;
    }

    /**
     * Sets the description of the icon from the resource.
     *
     * @param resId The resource ID of the icon's description.
     */
    public void setIconDescription(int resId) {
        super.setDetailImageDescription(resId);
    }

    /**
     * Sets the description of the icon from the string.
     *
     * @param description The string of the icon's description.
     */
    public void setIconDescription(CharSequence description) {
        super.setDetailImageDescription(description);
    }

    /**
     * Sets the unit name preceding the metric value.
     * @param leftUnit Left unit name
     */
    public void setLeftUnit(@Nullable CharSequence leftUnit) {
        // Setting the same text again returns early, so no relayout is requested. The same applies
        // to the right unit and the left metric.
        if (TextUtils.equals(mLeftUnit, leftUnit)) return;
        mLeftUnit = leftUnit;
        configureLeftUnitLayout();
        mLeftUnitView.requestLayout();
        mLeftUnitView.invalidate();
    }

    /**
     * Gets the left unit of the KPI.
     *
     * @return The left unit of the KPI view.
     */
    public CharSequence getLeftUnit() {
        return mLeftUnit;
    }

    /**
     * Gets the view of the left unit of the KPI.
     *
     * @return The left unit view of the KPI view.
     */
    public View getLeftUnitView() {
        return mLeftUnitView;
    }
    /**
     * Sets the unit name following the metric value.
     * @param rightUnit Right unit name
     */
    public void setRightUnit(@Nullable CharSequence rightUnit) {
        if (TextUtils.equals(mRightUnit, rightUnit)) return;
        mRightUnit = rightUnit;
        configureRightUnitLayout();
        mRightUnitView.requestLayout();
        mRightUnitView.invalidate();
    }

    /**
     * Gets the right unit of the KPI.
     *
     * @return The right unit of the KPI view.
     */
    public CharSequence getRightUnit() {
        return mRightUnit;
    }

    /**
     * Gets the view of the right unit of the KPI.
     *
     * @return The right unit view of the KPI view.
     */
    public View getRightUnitView() {
        return mRightUnitView;
    }

    /**
     * Sets the additional string before the metric value.
     *
     * This text is laid out on a single line.
     * @param leftMetric New metric value text
     *
     */
    public void setLeftMetric(@Nullable CharSequence leftMetric) {
        if (TextUtils.equals(mLeftMetric, leftMetric)) return;
        mLeftMetric = leftMetric;
        configureLeftMetricLayout();
        mLeftMetricView.requestLayout();
        mLeftMetricView.invalidate();
    }

    /**
     * Gets the left of the KPI.
     *
     * @return The left of the KPI view.
     */
    public CharSequence getLeftMetric() {
        return mLeftMetric;
    }

    /**
     * Gets the view of the left metric of the KPI.
     *
     * @return The left metric view of the KPI view.
     */
    public View getLeftMetricView() {
        return mLeftMetricView;
    }

    /**
     * Sets a custom inactive Paint object.
     *
     * @param inactivePaint The inactive Paint object.
     */
    public void setInactivePaint(Paint inactivePaint) {
        mInactivePaint = inactivePaint;
        invalidate();
    }

    /**
     * Sets a custom active Paint object.
     *
     * @param activePaint The active Paint object.
     */
    public void setActivePaint(Paint activePaint) {
        mActivePaint = activePaint;
        invalidate();
    }
    /**
     * Sets the inactive paint color.
     *
     * @param inactivePaint The inactive paint color.
     */
    public void setInactivePaintColor(int inactivePaint) {
        mInactivePaint.setColor(inactivePaint);
        invalidate();
    }



    /**
     * Sets the active paint color.
     *
     * @param activePaint The active paint color.
     */
    public void setActivePaintColor(int activePaint) {
        mActivePaint.setColor(activePaint);
        invalidate();
    }


    /**
     * Gets the TextPaint used to draw the headline text.
     *
     * @return The TextPaint object.
     */
    @Override
    public TextPaint getHeadlinePaint() {
        return mHeadlinePaint;
    }

    /**
     * Gets the TextPaint used to draw the left metric text.
     *
     * @return The TextPaint object.
     */
    public TextPaint getLeftMetricPaint() {
        return mLeftMetricPaint;
    }

    /**
     * Gets the TextPaint used to draw the subheadline text.
     *
     * @return The TextPaint object.
     */
    @Override
    public TextPaint getSubheadlinePaint() {
        return mSubheadlinePaint;
    }

    /**
     * Gets the TextPaint used to draw the unit text.
     *
     * @return The TextPaint object.
     */
    public TextPaint getUnitPaint() {
        return mUnitPaint;
    }

    /**
     * Gets the TextPaint used to draw the left unit text.
     *
     * @return The TextPaint object.
     */
    public TextPaint getLeftUnitPaint() {
        return mLeftUnitPaint;
    }

    /**
     * Gets the TextPaint used to draw the right unit text.
     *
     * @return The TextPaint object.
     */
    public TextPaint getRightUnitPaint() {
        return mRightUnitPaint;
    }

    /**
     * Gets the Paint used to draw the inactive circle.
     *
     * @return The Paint object.
     */
    public Paint getInactivePaint() {
        return mInactivePaint;
    }
    /**
     * Gets the Paint used to draw the active circle.
     *
     * @return The Paint object.
     */
    public Paint getActivePaint() {
        return mActivePaint;
    }

    /**
     * Sets a custom text appearance to be used for the headline text.
     *
     * @param textAppearance The resId for the custom text appearance.
     */
    @Override
    public void setHeadlineTextAppearance(int textAppearance) {
        // Each call builds a new paint, so size, font or color changes made earlier through
        // setters are lost. The stored size is reset to this appearance's size.
        mHeadlineTextAppearance = textAppearance;
        mHeadlinePaint = createTextPaint(mHeadlineTextAppearance);
        mPrevHeadlineSize = mHeadlinePaint.getTextSize();
        if (mMetric != null) {
            configureHeadlineLayout();
            mHeadlineTextView.invalidate();
        }
    }

    public void setLeftMetricTextAppearance(int textAppearance) {
        mLeftMetricTextAppearance = textAppearance;
        mLeftMetricPaint = createTextPaint(mLeftMetricTextAppearance);
        mPrevLeftMetricSize= mLeftMetricPaint.getTextSize();
        if (mLeftMetric != null) {
            configureLeftMetricLayout();
            mLeftMetricView.invalidate();
        }
    }

    @Override
    public void setHeadlineSize(float size) {
        // The stored size is what onMeasure restores when dynamic sizing is off, so it has to be
        // kept in step with the explicit size.
        mPrevHeadlineSize = size;
        super.setHeadlineSize(size);
    }

    /**
     * Sets the typeface of the left metric text.
     *
     * @param typeface The typeface of the left metric text.
     */
    public void setLeftMetricFont(Typeface typeface) {
        mLeftMetricPaint.setTypeface(typeface);
        if (mLeftMetric != null) {
            configureLeftMetricLayout();
            mLeftMetricView.invalidate();
        }
    }

    /**
     * Sets the color of the left metric text.
     *
     * @param color The color of the left metric text.
     */
    public void setLeftMetricColor(int color) {
        mLeftMetricPaint.setColor(color);
        if (mLeftMetric != null) {
            configureLeftMetricLayout();
            mLeftMetricView.invalidate();
        }
    }

    /**
     * Sets the size of the left metric text.
     *
     * @param size The size of the left metric text.
     */
    public void setLeftMetricSize(float size) {
        mPrevLeftMetricSize = size;
        mLeftMetricPaint.setTextSize(size);
        if (mLeftMetric != null) {
            configureLeftMetricLayout();
            mLeftMetricView.invalidate();
        }
    }

    /**
     * Sets a custom text appearance to be used for the subheadline text.
     *
     * @param textAppearance The resId for the custom text appearance.
     */
    @Override
    public void setSubheadlineTextAppearance(int textAppearance) {
        mSubheadlineTextAppearance = textAppearance;
        mSubheadlinePaint = createTextPaint(mSubheadlineTextAppearance);
        if (mLabel != null) {
            configureSubheadlineLayout();
            mSubheadlineTextView.invalidate();
        }
    }

    /**
     * Sets a custom text appearance to be used for the unit text.
     *
     * @param textAppearance The resId for the custom text appearance.
     */
    public void setUnitTextAppearance(int textAppearance) {
        // The shared unit appearance overrides any separate left and right unit appearances.
        mUnitTextAppearance = textAppearance;
        mUnitPaint = createTextPaint(mUnitTextAppearance);
        mPrevUnitSize = mUnitPaint.getTextSize();
        setLeftUnitTextAppearance(mUnitTextAppearance);
        setRightUnitTextAppearance(mUnitTextAppearance);
    }

    /**
     * Sets a custom text appearance to be used for the left unit text.
     *
     * @param textAppearance The resId for the custom text appearance.
     */
    public void setLeftUnitTextAppearance(int textAppearance) {
        mLeftUnitTextAppearance = textAppearance;
        mLeftUnitPaint = createTextPaint(mLeftUnitTextAppearance);
        mPrevLeftUnitSize = mLeftUnitPaint.getTextSize();
        if (mLeftUnit != null) {
            configureLeftUnitLayout();
            mLeftUnitView.invalidate();
        }
    }

    /**
     * Sets a custom text appearance to be used for the right unit text.
     *
     * @param textAppearance The resId for the custom text appearance.
     */
    public void setRightUnitTextAppearance(int textAppearance) {
        mRightUnitTextAppearance = textAppearance;
        mRightUnitPaint = createTextPaint(mRightUnitTextAppearance);
        mPrevRightUnitSize = mRightUnitPaint.getTextSize();
        if (mRightUnit != null) {
            configureRightUnitLayout();
            mRightUnitView.invalidate();
        }
    }

    /**
     * Sets the typeface of the unit text.
     *
     * @param typeface The typeface of the unit text.
     */
    public void setUnitFont(Typeface typeface) {
        mUnitPaint.setTypeface(typeface);
        setLeftUnitFont(typeface);
        setRightUnitFont(typeface);
    }

    /**
     * Sets the typeface of the left unit text.
     *
     * @param typeface The typeface of the left unit text.
     */
    public void setLeftUnitFont(Typeface typeface) {
        mLeftUnitPaint.setTypeface(typeface);
        if (mLeftUnit != null) {
            configureLeftUnitLayout();
            mLeftUnitView.invalidate();
        }
    }

    /**
     * Sets the typeface of the right unit text.
     *
     * @param typeface The typeface of the right unit text.
     */
    public void setRightUnitFont(Typeface typeface) {
        mRightUnitPaint.setTypeface(typeface);
        if (mRightUnit != null) {
            configureRightUnitLayout();
            mRightUnitView.invalidate();
        }
    }

    /**
     * Sets the size of the unit text.
     *
     * @param size The size of the unit text.
     */
    public void setUnitSize(float size) {
        // The left and right sizes are overwritten too, so per-side sizes have to be set after
        // this call.
        mPrevUnitSize = size;
        mUnitPaint.setTextSize(size);
        setLeftUnitSize(size);
        setRightUnitSize(size);
    }

    /**
     * Sets the size of the left unit text.
     *
     * @param size The size of the left unit text.
     */
    public void setLeftUnitSize(float size) {
        mPrevLeftUnitSize = size;
        mLeftUnitPaint.setTextSize(size);
        if (mLeftUnit != null) {
            configureLeftUnitLayout();
            mLeftUnitView.invalidate();
        }
    }

    /**
     * Sets the size of the right unit text.
     *
     * @param size The size of the right unit text.
     */
    public void setRightUnitSize(float size) {
        mPrevRightUnitSize = size;
        mRightUnitPaint.setTextSize(size);
        if (mRightUnit != null) {
            configureRightUnitLayout();
            mRightUnitView.invalidate();
        }
    }

    /**
     * Sets the color of the unit text.
     *
     * @param color The color of the unit text.
     */
    public void setUnitColor(int color) {
        mUnitPaint.setColor(color);
        setLeftUnitColor(color);
        setRightUnitColor(color);
    }

    /**
     * Sets the color of the left unit text.
     *
     * @param color The color of the left unit text.
     */
    public void setLeftUnitColor(int color) {
        mLeftUnitPaint.setColor(color);
        if (mLeftUnit != null) {
            configureLeftUnitLayout();
            mLeftUnitView.invalidate();
        }
    }

    /**
     * Sets the color of the right unit text.
     *
     * @param color The color of the right unit text.
     */
    public void setRightUnitColor(int color) {
        mRightUnitPaint.setColor(color);
        if (mRightUnit != null) {
            configureRightUnitLayout();
            mRightUnitView.invalidate();
        }
    }

    /**
     * Configures headline StaticLayout and related paramaters like padding and contentDescription
     */
    @Override
    protected void configureHeadlineLayout() {
        // The metric is limited to one line at mHeadlineHeight, and its width comes from the
        // mTitleWidth set during measuring.
        mHeadlineLayout = obtainStaticLayout(mMetric, mHeadlinePaint, getTitleWidth(), 1, mHeadlineHeight);
        mHeadlineTextView = setTextView(mHeadlineTextView, mHeadlineLayout);
        if (mHeadlineId != -1) {
            mHeadlineTextView.setId(mHeadlineId);
        }
        mHeadlineTextView.setPadding(0, 0, 0, mHeadlinePaddingBottom);
        mHeadlineTextView.setGravity(Gravity.CENTER_VERTICAL);
        mHeadlineTextView.setContentDescription(mMetric);
    }

    /**
     * Configures subheadline StaticLayout and related paramaters like padding and contentDescription
     */
    @Override
    protected void configureSubheadlineLayout() {
        checkTextAlignment(mLabel);
        // The label may take up to two lines.
        mSubheadlineLayout = obtainStaticLayout(mLabel, mSubheadlinePaint, getTitleWidth(), 2, mSubHeadlineHeight);
        mSubheadlineTextView = setTextView(mSubheadlineTextView, mSubheadlineLayout);
        if (mSubheadlineId != -1) {
            mSubheadlineTextView.setId(mSubheadlineId);
        }
        mSubheadlineTextView.setPadding(0, 0, 0, mSubHeadlinePaddingBottom);
        mSubheadlineTextView.setGravity(Gravity.CENTER_VERTICAL);
        mSubheadlineTextView.setContentDescription(mLabel);
    }

    protected void configureLeftUnitLayout() {
        // When the left unit is empty, the layout is built from the empty text as for the right
        // unit. The view is rebound so that its content description follows the current text.
        if (!TextUtils.isEmpty(mLeftUnit)) {
            // A "/" left unit separates two values as in "10/15". It is sized like the metric so
            // it reads as part of the value, not as a small unit.
            if (TextUtils.equals("/", mLeftUnit)){
                mLeftUnitLayout = obtainStaticLayout(mLeftUnit, mHeadlinePaint, getTitleWidth(), 1, mHeadlineHeight);
            } else {
                mLeftUnitLayout = obtainStaticLayout(mLeftUnit, mLeftUnitPaint, getTitleWidth(), 1, mUnitHeight);
            }
        } else {
            mLeftUnitLayout = obtainStaticLayout(mLeftUnit, mLeftUnitPaint, getTitleWidth(), 1, mUnitHeight);
        }
        mLeftUnitView = setTextView(mLeftUnitView, mLeftUnitLayout);
        mLeftUnitView.setPadding(0, 0, 0, 0);
        mLeftUnitView.setGravity(Gravity.CENTER_VERTICAL);
        mLeftUnitView.setContentDescription(mLeftUnit);
    }

    protected void configureRightUnitLayout() {
        mRightUnitLayout = obtainStaticLayout(mRightUnit, mRightUnitPaint, getTitleWidth(), 1, mUnitHeight);
        mRightUnitView = setTextView(mRightUnitView, mRightUnitLayout);
        mRightUnitView.setPadding(0, 0, 0, 0);
        mRightUnitView.setGravity(Gravity.CENTER_VERTICAL);
        mRightUnitView.setContentDescription(mRightUnit);
    }

    protected void configureLeftMetricLayout() {
        mLeftMetricLayout = obtainStaticLayout(mLeftMetric, mLeftMetricPaint, getTitleWidth(), 1, mHeadlineHeight);
        mLeftMetricView = setTextView(mLeftMetricView, mLeftMetricLayout);
        mLeftMetricView.setPadding(0, 0, 0, 0);
        mLeftMetricView.setGravity(Gravity.CENTER_VERTICAL);
        mLeftMetricView.setContentDescription(mLeftMetric);
    }

    /**
     * This has no effect until the next measure pass. setIsProgressEnabled also overwrites this
     * value.
     */
    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int usedWidth = 0;
        int usedHeight = 0;
        if (mMetric != null) {
            // The metric is measured at its natural single-line width, and mTitleWidth is set to
            // that width before the layout is rebuilt. getTitleWidth() then hands each
            // StaticLayout exactly the width its text needs, so none of them wraps or ellipsizes
            // at this stage.
            mTitleWidth = (int) mHeadlinePaint.measureText(mMetric.toString());
            configureHeadlineLayout();
        }
        if (shouldLayout(mHeadlineTextView)) {
            measureTextLayout(mHeadlineTextView, getTitleWidth());
            usedWidth =  mHeadlineTextView.getMeasuredWidth();
            // Grab the position and dimension values only if it is not null and not in gone state
            usedHeight += mHeadlineTextView.getMeasuredHeight() + getResources().getDimension(R.dimen.kpi_text_offset);
            if (mLeftMetric != null) {
                mTitleWidth = (int) mLeftMetricPaint.measureText(mLeftMetric.toString());
                configureLeftMetricLayout();
            }
            if (shouldLayout(mLeftMetricView)) {
                measureTextLayout(mLeftMetricView, getTitleWidth());
                usedWidth += (mLeftMetricView.getMeasuredWidth() + mUnitMargin);
            }
        }

        if (mLeftUnit != null) {
            if (TextUtils.equals("/", mLeftUnit)){
                mTitleWidth = (int) mHeadlinePaint.measureText(mLeftUnit.toString());
            } else {
                mTitleWidth = (int) mLeftUnitPaint.measureText(mLeftUnit.toString());
            }
            configureLeftUnitLayout();
        }
        // An icon uses a fixed mIconSize width plus the margin, in place of the left unit text.
        if (shouldLayout(mAvatarStack)) {
            usedWidth += (mIconSize + mUnitMargin);
        } else if (shouldLayout(mLeftUnitView)) {
            measureTextLayout(mLeftUnitView, getTitleWidth());
            usedWidth += (mLeftUnitView.getMeasuredWidth() + mUnitMargin);
        }

        if (mRightUnit != null) {
            mTitleWidth = (int) mRightUnitPaint.measureText(mRightUnit.toString());
            configureRightUnitLayout();
        }
        if (shouldLayout(mRightUnitView)) {
            measureTextLayout(mRightUnitView, getTitleWidth());
            usedWidth += (mRightUnitView.getMeasuredWidth() + mUnitMargin);
        }
        // The metric-and-unit row width is capped at mValueMaxWidth. With progress enabled, this
        // capped value also becomes the dynamic-text target width and the horizontal centering
        // span inside the circle.
        mTotalMetricUnitWidth = Math.min(usedWidth, mValueMaxWidth);

        if (mUseDynamicTextSize) {
            float scale;
            int maxWidth;
            if (mIsProgressEnabled ) {
                maxWidth = (int) mTotalMetricUnitWidth;
            } else {
                maxWidth = mAvailableWidth == -1 ? mMaxWidth : Math.min(mMaxWidth, mAvailableWidth);
            }
            // Every visible piece of the row is shrunk by one shared ratio, so relative sizes and
            // baseline alignment are kept. For example, usedWidth 300 and maxWidth 240 give a
            // scale of 0.8, so a 40px metric becomes 32px and the unit margin shrinks by the same
            // factor.
            if (usedWidth > maxWidth) {
                scale = (float) maxWidth / usedWidth;
                if (shouldLayout(mHeadlineTextView)) {
                    // The scale multiplies the paint's current size rather than the stored size.
                    // Repeated measure passes that still overflow therefore keep shrinking the
                    // text. The mPrev* sizes are what restore the text once dynamic sizing is
                    // turned off.
                    mHeadlinePaint.setTextSize(mHeadlinePaint.getTextSize() * scale);
                }
                if (shouldLayout(mLeftMetricView)) {
                    mLeftMetricPaint.setTextSize(mLeftMetricPaint.getTextSize() * scale);
                }
                if (shouldLayout(mLeftUnitView) || shouldLayout(mRightUnitView)) {
                    mUnitPaint.setTextSize(mUnitPaint.getTextSize() * scale);
                }
                if (shouldLayout(mLeftUnitView)) {
                    mLeftUnitPaint.setTextSize(mLeftUnitPaint.getTextSize() * scale);
                }
                if (shouldLayout(mRightUnitView)) {
                    mRightUnitPaint.setTextSize(mRightUnitPaint.getTextSize() * scale);
                }
                // The margin is recomputed from the dimension resource rather than from its
                // current value, so it does not compound across measure passes the way the text
                // sizes do.
                mUnitMargin = getResources().getDimension(R.dimen.kpi_unit_margin) * scale;
            }
        } else {
            // With dynamic sizing off, each paint returns to the last size chosen through a text
            // appearance or an explicit size setter. This undoes any earlier scaling.
            if (shouldLayout(mHeadlineTextView)) {
                mHeadlinePaint.setTextSize(mPrevHeadlineSize);
            }
            if (shouldLayout(mLeftMetricView)) {
                mLeftMetricPaint.setTextSize(mPrevLeftMetricSize);
            }
            if (shouldLayout(mLeftUnitView) || shouldLayout(mRightUnitView)) {
                mUnitPaint.setTextSize(mPrevUnitSize);
            }
            if (shouldLayout(mLeftUnitView)) {
                mLeftUnitPaint.setTextSize(mPrevLeftUnitSize);
            }
            if (shouldLayout(mRightUnitView)) {
                mRightUnitPaint.setTextSize(mPrevRightUnitSize);
            }
            mUnitMargin = getResources().getDimension(R.dimen.kpi_unit_margin);
        }

        // The first pass wraps the label at no more than mMaxWidth. A second pass, below, narrows
        // it to its widest actual line.
        if (mLabel != null) {
            mTitleWidth = Math.min(mMaxWidth, (int) mSubheadlinePaint.measureText(mLabel.toString()));
            configureSubheadlineLayout();
        }
        if (shouldLayout(mSubheadlineTextView)) {
            float maxLineWidth = 0;
            // The line count comes from the layout built just above with the capped width.
            int lineCount = mSubheadlineTextView.getLineCount();
            for (int i = 0; i < lineCount; i++) {
                maxLineWidth = Math.max(maxLineWidth, mSubheadlineTextView.getLineWidth(i));
            }
            // The label is narrowed to its widest wrapped line so the view does not report
            // trailing empty space. The +1 absorbs the float-to-int truncation, which would
            // otherwise make the last character wrap again. For example, a widest line of 120.6
            // becomes 121.
            mTitleWidth = Math.min((int) maxLineWidth, mMaxWidth) + 1;
            configureSubheadlineLayout();
            measureTextLayout(mSubheadlineTextView, getTitleWidth());
            usedWidth = Math.max(usedWidth, mSubheadlineTextView.getMeasuredWidth());
            usedHeight += mSubheadlineTextView.getMeasuredHeight();
        }

        // When a width was given through setAvailableWidth, the view never reports more than the
        // smaller of that width and mMaxWidth. The value -1 means no width was given.
        int maxWidth = mAvailableWidth == -1 ? mMaxWidth : Math.min(mMaxWidth, mAvailableWidth);
        int width = Math.min(usedWidth, Math.min(mMaxWidth, Math.min(mMaxWidth, maxWidth)));
        int height = usedHeight;
        // In progress mode the size is fixed. Width is mMaxWidth, and height is the circle box
        // plus the circle margin plus the label height. The measured text widths only affect
        // placement inside the circle.
        if (mIsProgressEnabled) {
            width = mMaxWidth;
            int subheadlineHeight = 0;
            if (mSubheadlineTextView != null) {
                subheadlineHeight = mSubheadlineTextView.getMeasuredHeight();
            }
            float circularHeight = getResources().getDimension(R.dimen.kpi_progress_max_width);
            height = (int) (circularHeight + mCircleBottomMargin + subheadlineHeight);
        }
        // EXACTLY is used here only to pack the computed width and height into a spec. The
        // incoming width and height specs are not consulted at all.
        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        final int width = right - left;
        int bottomY = getHeight();
        int baseline = shouldLayout(mHeadlineTextView) ? mHeadlineTextView.getBaseline() : -1;

        if (shouldLayout(mSubheadlineTextView)) {
            int subheadlineWidth = mSubheadlineTextView.getMeasuredWidth();
            if (mIsProgressEnabled) {
                mSubheadlineTextView.layout((width - subheadlineWidth) / 2, bottomY - mSubheadlineTextView.getMeasuredHeight(),
                        width - (width - subheadlineWidth) / 2, bottomY);
            } else {
                if (isRtl) {
                    mSubheadlineTextView.layout(width - subheadlineWidth, bottomY - mSubheadlineTextView.getMeasuredHeight(), width, bottomY);
                } else {
                    mSubheadlineTextView.layout(0, bottomY - mSubheadlineTextView.getMeasuredHeight(), subheadlineWidth, bottomY);
                }
            }
            // In progress mode, bottomY is moved up past the label and also by half the space the
            // circle leaves above and below the metric. For example, with a radius of 40, a stroke
            // of 8 and a metric height of 40, the shift is (8 + 80 - 40) / 2 = 24. This vertically
            // centers the metric row inside the ring.
            float bottomMargin = mIsProgressEnabled ? (mCircleBottomMargin + mSubheadlineTextView.getMeasuredHeight()) : mSubheadlineTextView.getMeasuredHeight() + getResources().getDimension(R.dimen.kpi_text_offset);
            float metricHeightRef = mIsProgressEnabled ? (mHeadlineTextView != null ? mHeadlineTextView.getMeasuredHeight() : mHeadlineHeight)  : 0;
            float circularMargin = (mCircleStrokeWidth + (2 * mCircleRadius) - metricHeightRef) / 2;
            bottomY -= mIsProgressEnabled ? bottomMargin + circularMargin : bottomMargin;
        }

        // start and end are cursors that advance toward each other as pieces are placed. In LTR
        // layouts pieces fill from start; in RTL layouts they fill from end. In progress mode,
        // only the leading cursor is inset, so the row is centered under the circle.
        int circleStartingPoint = 0, circleEndingPoint = 0, start = 0, end = width;
        if (mIsProgressEnabled) {
            if (!isRtl) {
                // Centering offset. For example, a width of 200 and a row width of 120 start the
                // row at x = 40.
                circleStartingPoint = (int) (width - mTotalMetricUnitWidth) / 2;
                start = circleStartingPoint;
            } else {
                circleEndingPoint = (int) (width - mTotalMetricUnitWidth) / 2;
                end = width - circleEndingPoint;
            }
        }

        // The placement order is left metric, then icon or left unit, then metric, then right
        // unit. This matches the measurement order in onMeasure. The same unit margin is added
        // after every piece except the last.
        if (shouldLayout(mLeftMetricView)) {
            int leftMetricWidth = mLeftMetricView.getMeasuredWidth();
            // Each placed piece is deducted from mTotalMetricUnitWidth, but only in progress mode
            // without dynamic text. The value is clamped so it never goes below zero.
            calculateTotalMetricUnitWidth(leftMetricWidth);
            int leftMetricTop = bottomY - mLeftMetricView.getMeasuredHeight();
            if (isRtl) {
                mLeftMetricView.layout(end - leftMetricWidth, leftMetricTop, end, bottomY);
                end = (int) (end - (leftMetricWidth + mUnitMargin));
            } else {
                mLeftMetricView.layout(start, leftMetricTop, start + leftMetricWidth, bottomY);
                start = (int) (start + (leftMetricWidth + mUnitMargin));
            }
        }
        // The icon takes the left unit's slot. When an avatar stack is shown, the left unit view
        // is neither measured nor laid out, which mirrors the else-if in onMeasure.
        if (shouldLayout(mAvatarStack)) {
            int iconWidth = (int) mIconSize;
            calculateTotalMetricUnitWidth(iconWidth);
            if (mAvatarStack.getAvatar(0) != null) {
                mAvatarStack.getAvatar(0).setImageSize(iconWidth);
            }
            if (isRtl) {
                mAvatarStack.layout(
                        (int) (end - mIconSize), (int) (bottomY - mIconBottomMargin - mIconSize),
                        end, (int) (bottomY - mIconBottomMargin)
                );
                end = (int) (end - (mIconSize + mUnitMargin));
            } else {
                mAvatarStack.layout(
                        start, (int) (bottomY - mIconBottomMargin - mIconSize),
                        (int) (start + mIconSize), (int) (bottomY - mIconBottomMargin)
                );
                start = (int) (start + (mIconSize + mUnitMargin));
            }
        } else if (shouldLayout(mLeftUnitView)) {
            int leftUnitWidth = mLeftUnitView.getMeasuredWidth();
            calculateTotalMetricUnitWidth(leftUnitWidth);
            float metricHeightRef = mHeadlineTextView != null ? mHeadlineTextView.getMeasuredHeight() : mHeadlineHeight;
            int leftUnitTop = (int) (bottomY - metricHeightRef);
            // The difference in baselines shifts the smaller unit text down so its baseline lines
            // up with the metric's baseline. When no metric is laid out, baseline is -1 and the
            // offset has no meaning.
            int leftUnitBaseline = baseline - mLeftUnitView.getBaseline();
            if (isRtl) {
                // A "/" left unit is drawn with the headline paint and headline height. It
                // therefore spans the full metric height rather than the unit's baseline-aligned
                // box.
                if (TextUtils.equals("/", mLeftUnit)) {
                    mLeftUnitView.layout(end - leftUnitWidth, leftUnitTop,
                            end, bottomY);
                } else{
                    mLeftUnitView.layout(end - leftUnitWidth, leftUnitTop + leftUnitBaseline,
                            end, (int) (bottomY - mUnitBottomMargin));
                }
                end = (int) (end - (leftUnitWidth + mUnitMargin));
            } else {
                if (TextUtils.equals("/", mLeftUnit)) {
                    mLeftUnitView.layout(start, leftUnitTop, start + leftUnitWidth, bottomY);
                } else {
                    mLeftUnitView.layout(start, leftUnitTop + leftUnitBaseline,
                            start + leftUnitWidth, (int) (bottomY - mUnitBottomMargin));
                }
                start = (int) (start + (leftUnitWidth + mUnitMargin));
            }
        }

        if (shouldLayout(mHeadlineTextView)) {
            int headlineWidth = mHeadlineTextView.getMeasuredWidth();
            calculateTotalMetricUnitWidth(headlineWidth);
            int headlineTop = bottomY - mHeadlineTextView.getMeasuredHeight();
            if (isRtl) {
                mHeadlineTextView.layout(end - headlineWidth, headlineTop, end, bottomY);
                end = (int) (end - (headlineWidth + mUnitMargin));
            } else {
                mHeadlineTextView.layout(start, headlineTop, start + headlineWidth, bottomY);
                start = (int) (start + (headlineWidth + mUnitMargin));
            }
        }

        if (shouldLayout(mRightUnitView)) {
            int rightUnitWidth = mRightUnitView.getMeasuredWidth();
            calculateTotalMetricUnitWidth(rightUnitWidth);
            int rightUnitBaseline = baseline - mRightUnitView.getBaseline();
            float metricHeightRef = mHeadlineTextView != null ? mHeadlineTextView.getMeasuredHeight() : mHeadlineHeight;
            int rightUnitTop = (int) (bottomY - metricHeightRef + rightUnitBaseline);
            if (isRtl) {
                mRightUnitView.layout(end - rightUnitWidth, rightUnitTop, end, (int) (bottomY - mUnitBottomMargin));
            } else {
                mRightUnitView.layout(start, rightUnitTop, start + rightUnitWidth, (int) (bottomY - mUnitBottomMargin));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsProgressEnabled) {

            // Calculate measurements of the outer progress bar
            float diameter = 2 * mCircleRadius + mCircleStrokeWidth;
            float realRadius = getResources().getDimension(R.dimen.kpi_circle_radius);

            // Half the stroke width and the horizontal offset for centering the circle
            float smallDiameter = mCircleStrokeWidth / 2;
            // When mMaxWidth is set wider than the progress box, the circle is shifted right by
            // half the excess so it stays centered. The value is clamped at zero so a narrower
            // width never shifts it left.
            float widthDifference = Math.max(0, (mMaxWidth - getResources().getDimension(R.dimen.kpi_progress_max_width)) / 2);

            // Set the bounding rectangle for the progress arc
            if (mRect == null) {
                // The rectangle is inset by half the stroke on each side so the stroke stays
                // inside the diameter box.
                mRect = new RectF(smallDiameter + widthDifference, smallDiameter, diameter - smallDiameter + widthDifference, diameter - smallDiameter);
            }

            float cx = diameter/2 + widthDifference;
            float cy = diameter/2;

            // The inactive ring is always drawn first as the track. The active arc is painted over
            // it.
            canvas.drawCircle(cx, cy, realRadius, mInactivePaint);

            try {
                // Progress is derived from the text itself. A "/" left unit means left metric
                // divided by metric, so 10/15 draws 240 degrees. A "%" right unit means metric out
                // of 100, so 72.2 draws about 260 degrees. Other units draw only the track.
                if (mLeftMetric != null && mMetric != null && TextUtils.equals("/", mLeftUnit)) {
                    // For case where leftValue of format 10/15
                    float leftValue = Float.parseFloat(mLeftMetric.toString());
                    float rightValue = Float.parseFloat(mMetric.toString());

                    // A zero denominator draws no active arc. A ratio of 1 or more draws a full
                    // circle, and a ratio of 0 or less draws nothing.
                    if (rightValue != 0) {
                        float percentage = leftValue/rightValue;
                        // Draw active background only when percentage is greater than 0
                        if (percentage >= 1) {
                            canvas.drawCircle(cx, cy, realRadius, mActivePaint);
                        } else if (percentage > 0){
                            // An angle of -90 starts the arc at twelve o'clock, and it sweeps
                            // clockwise.
                            canvas.drawArc(mRect, -90, 360 * percentage, false, mActivePaint);
                        }
                    }
                } else if (mMetric != null && (TextUtils.equals("%", mRightUnit))){
                    // For case where metric of format 72.20%
                    float mMetricVal = Float.parseFloat(mMetric.toString());
                    if (mMetricVal >= 100) {
                        canvas.drawCircle(cx, cy, realRadius, mActivePaint);
                    } else if (mMetricVal > 0) {
                        canvas.drawArc(mRect, -90, 360 * mMetricVal /100, false, mActivePaint);
                    }
                }
            } catch(NumberFormatException exception) {
                logger.warn("Incorrect format found, unable to convert string to float.");
            }
        }
    }

    /**
     * This shrinks the remaining row width by each placed piece and never lets it go below zero.
     * For example, with 100 remaining, a 130 wide piece removes only 100.
     */
    private void calculateTotalMetricUnitWidth(int width) {
        if (mIsProgressEnabled && !mUseDynamicTextSize) {
            int transferedValue = Math.min(width, (int)mTotalMetricUnitWidth);
            mTotalMetricUnitWidth-=transferedValue;
        }
    }

    /**
     * Gets the number of lines of the label
     *
     * @return  The number of lines in the label
     */
    public int getLabelLines() {
        // This returns 0 until a label view exists.
        int res = 0;
        if (mSubheadlineTextView != null) {
            res = mSubheadlineTextView.getLineCount();
        }
        return res;
    }

    /**
     * The value -1 means no width was given. Only mMaxWidth then limits the width.
     */
    protected void setAvailableWidth(int width) {
        mAvailableWidth = width;
    }

    public int getAvailableWidth() {
        return mAvailableWidth;
    }

    /**
     * When enabled, onMeasure scales text down to fit the width. When disabled, it restores the
     * stored sizes.
     */
    protected void setUseDynamicTextSize(boolean useDynamicTextSize) {
        mUseDynamicTextSize = useDynamicTextSize;
    }

}
