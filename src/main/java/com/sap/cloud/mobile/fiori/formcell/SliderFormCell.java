/*
 * Builds a form cell that lets the user pick an integer with a Material slider. A header row holds
 * the key label and a display value, and a row below holds a start label, the slider and an end
 * label that can optionally be edited as text. Slider changes flow out through the change and
 * touch listeners to the cell listener, the display value and the end label. Text typed into the
 * editable end label flows back into the slider through the editor action and
 * updateEndLabelErrorState. That method, together with adjustMargins after any visibility change,
 * keeps the error state and spacing consistent, and the cell saves its own state in a Bundle
 * instead of letting its children save theirs.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.CustomLinearLayout;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SliderFormCell extends FormCellMetadataLayout implements FormCell<Integer>, SupportsKey, InlineValidation {

    private static Logger sLogger = LoggerFactory.getLogger(SliderFormCell.class);
    @Nonnull
    private final Slider mSlider;
    @Nonnull
    private final LinearLayout mSeekBarLayout;
    private ConstraintLayout mSliderHeaderLayout;
    private TextView mDisplayValueView;
    private TextView mStartLabelView;
    private EditText mEndLabelView;
    /**
     * Error text shown when the typed end label exceeds the maximum while focused. It starts as
     * "Error" and is replaced by the error attribute when the layout sets one.
     */
    private CharSequence mSliderErrorValue = "Error";
    private int mDisplayValueTextAppearance;
    private int mStartLabelTextAppearance;
    /**
     * Kept here because getMinimumValue and both slider listeners read it, while the maximum is
     * always read back from the slider.
     */
    private int mMinValue;
    private int mEndLabelTextAppearance;
    /**
     * True when the end label is a focusable text field. It decides the end label's default text
     * appearance and whether disabled styling removes its padding.
     */
    private boolean mEndLabeEditable;
    private CustomLinearLayout mEndLabelLayout;
    private CellValueChangeListener<Integer> mCellValueChangeListener;
    /**
     * Alpha byte 0x47 shifted into the top byte of an ARGB color. setProgressBackgroundTintList
     * combines it with EXCLUDE_ALPHA_MASK to swap a color's alpha for this one.
     */
    public static final int SET_ALPHA_MASK = 0x47 << 24;
    public static final int EXCLUDE_ALPHA_MASK = 0x00FFFFFF;

    public SliderFormCell(@Nonnull Context context) {
        this(context, null);
    }

    public SliderFormCell(@Nonnull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderFormCell(@Nonnull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All shorter constructors end here. The order of the setup calls matters because later steps
     * read state that earlier ones set.
     */
    public SliderFormCell(@Nonnull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The row is inflated without a parent, so its XML layout params are not applied.
        // adjustMargins later gives it LinearLayout params.
        mSeekBarLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.slider_formcell_layout, null);
        setupHeaderLayout();
        // The header is inserted first so it sits above the slider row. It starts out GONE until
        // updateHeader finds something to show.
        addView(mSliderHeaderLayout, 0);
        addView(mSeekBarLayout);
        setClickable(false);
        mSlider = findViewById(R.id.slider_formcell_slider_view);
        mEndLabelLayout = findViewById(R.id.slider_formcell_end_label_layout);
        mEndLabelView = findViewById(R.id.slider_formcell_end_label_view);
        mStartLabelView = findViewById(R.id.slider_formcell_start_label_view);
        // The wrapper is kept out of focus so that focus and typing go to the EditText inside it.
        mEndLabelLayout.setFocusable(false);
        mEndLabelLayout.setFocusable(View.NOT_FOCUSABLE);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SliderFormCell, 0, 0);
        setStartLabelEnabled(typedArray.getBoolean(R.styleable.SliderFormCell_startLabelEnabled, true));
        setEndLabelEnabled(typedArray.getBoolean(R.styleable.SliderFormCell_endLabelEnabled, true));

        setDisplayValueEnabled(typedArray.getBoolean(R.styleable.SliderFormCell_displayValueEnabled, true));
        setKeyEnabled(typedArray.getBoolean(R.styleable.SliderFormCell_keyEnabled, true));
        // setEditable calls setEnabled, so editability and enabled state are one flag. The
        // android:enabled attribute below overrides it again.
        setEditable(typedArray.getBoolean(R.styleable.SliderFormCell_isEditable, false));
        // This must run before the end label text appearance below, because that choice reads
        // mEndLabeEditable.
        setEndLabelEditControl(typedArray.getBoolean(R.styleable.SliderFormCell_endLabelEditControl, false));
        // Font style for labels
        setDisplayValueTextAppearance(typedArray.getResourceId(R.styleable.SliderFormCell_displayValueTextAppearance,
                R.style.TextAppearance_Fiori_Formcell_SliderLabel));
        setStartLabelTextAppearance(typedArray.getResourceId(R.styleable.SliderFormCell_startLabelTextAppearance,
                R.style.TextAppearance_Fiori_Body1));
        if (mEndLabeEditable) {
            setEndLabelTextAppearance(typedArray.getResourceId(R.styleable.SliderFormCell_endLabelTextAppearance,
                    R.style.TextAppearance_Fiori_Formcell_SliderLabel));
        } else {
            setEndLabelTextAppearance(typedArray.getResourceId(R.styleable.SliderFormCell_endLabelTextAppearance,
                    R.style.TextAppearance_Fiori_Body1));
        }
        setKeyTextAppearance(typedArray.getResourceId(R.styleable.SliderFormCell_keyTextAppearance,
                R.style.TextAppearance_Fiori_Subtitle2));
        // setHorizontalScrollbarThumbDrawable exists only from API 29, hence the version gate.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            mSlider.setHorizontalScrollbarThumbDrawable(
                    getResources().getDrawable(R.drawable.slider_thumb, context.getTheme()));
        }
        // The floating value bubble is hidden because the value is already shown in the header and
        // the end label.
        mSlider.setLabelBehavior(LabelFormatter.LABEL_GONE);
        setKey(typedArray.getString(R.styleable.SliderFormCell_key));
        setStartLabelText(typedArray.getString(R.styleable.SliderFormCell_startLabelText));
        setEndLabelText(typedArray.getString(R.styleable.SliderFormCell_endLabelText));
        setDisplayValue(typedArray.getString(R.styleable.SliderFormCell_displayValue));
        setStartLabelIcon(typedArray.getResourceId(R.styleable.SliderFormCell_startLabelIcon, 0));
        setStartLabelSingleLine(typedArray.getBoolean(R.styleable.SliderFormCell_startLabelSingleLine, true));
        // The default range is 0 to 100. The value defaults to mMinValue, so setValue must come
        // after setMinimumValue.
        setMaximumValue(typedArray.getInteger(R.styleable.SliderFormCell_maximumValue, 100));
        setMinimumValue(typedArray.getInteger(R.styleable.SliderFormCell_minimumValue, 0));
        setValue(typedArray.getInteger(R.styleable.SliderFormCell_value, mMinValue));
        setEnabled(typedArray.getBoolean(R.styleable.SliderFormCell_android_enabled, true));
        if (typedArray.hasValue(R.styleable.SliderFormCell_android_thumbTint)) {
            ColorStateList colorStateList = typedArray.getColorStateList(R.styleable.SliderFormCell_android_thumbTint);
            setThumbTintList(colorStateList);
        } else {
            // With no thumbTint attribute, the thumb color depends on the enabled state set just
            // above. Enabled uses the t4 attribute, and disabled uses the border color plus
            // disabled end label styling.
            if (mSlider.isEnabled()) {
                setThumbTintList(ColorStateList.valueOf(MaterialColors.getColor(context,
                        R.attr.sap_fiori_color_t4, context.getResources().getColor(R.color.sap_ui_thumb_color, context.getTheme()))));
            } else {
                setThumbTintList(ColorStateList.valueOf(MaterialColors.getColor(getContext(),
                        R.attr.sap_fiori_color_border_default, getContext().getResources().getColor(R.color.sap_ui_field_border_color,
                                context.getTheme()))));
                mEndLabelLayout.setDisabledState(true, mEndLabeEditable);
                if (!mEndLabeEditable) {
                    mEndLabelLayout.setPadding(0, 0, 0, 0);
                }
                mEndLabelView.setTextColor(MaterialColors.getColor(context, R.attr.sap_fiori_color_t1, context.getResources().getColor(R.color.sap_horizon_gray_1, context.getTheme())));
            }
        }
        // The slider background is treated as a RippleDrawable and recolored with the r3
        // attribute. This same list is reused for the inactive track below when no progressTint
        // attribute is given.
        ColorStateList colorStateList = ColorStateList.valueOf(MaterialColors.getColor(context, R.attr.sap_fiori_color_r3,
                context.getResources().getColor(R.color.sap_ui_thumb_color, context.getTheme())));
        RippleDrawable background = (RippleDrawable) mSlider.getBackground();
        background.setColor(colorStateList);
        mSlider.setBackground(background);

        if (typedArray.hasValue(R.styleable.SliderFormCell_android_progressTint)) {
            ColorStateList colorStateList1 = typedArray
                    .getColorStateList(R.styleable.SliderFormCell_android_progressTint);
            setProgressTintList(colorStateList1);
        } else {
            // The active track color follows the same enabled or disabled choice as the thumb. The
            // resulting list is then reused as the inactive track color.
            if (isEnabled()) {
                colorStateList = ColorStateList.valueOf(MaterialColors.getColor(context,
                        R.attr.sap_fiori_color_t4, context.getResources().getColor(R.color.sap_ui_thumb_color, context.getTheme())));
            } else {
                colorStateList = ColorStateList.valueOf(MaterialColors.getColor(getContext(),
                        R.attr.sap_fiori_color_border_default, getContext().getResources().getColor(R.color.sap_ui_field_border_color,
                                context.getTheme())));
                mEndLabelView.setTextColor(MaterialColors.getColor(context, R.attr.sap_fiori_color_t1, context.getResources().getColor(R.color.sap_horizon_gray_1, context.getTheme())));
            }
            setProgressTintList(colorStateList);
        }
        if (typedArray.hasValue(R.styleable.SliderFormCell_android_progressBackgroundTint)) {
            ColorStateList colorStateList2 = typedArray
                    .getColorStateList(R.styleable.SliderFormCell_android_progressBackgroundTint);
            setProgressBackgroundTintList(colorStateList2, true);
        } else {
            if (isEnabled()) {
                // When enabled, the inactive track reuses colorStateList with its alpha forced to
                // 0x47. For example, an active color 0xFF112233 becomes 0x47112233.
                setProgressBackgroundTintList(colorStateList, true);
            } else {
                // When disabled, the divider color is used unchanged because alpha is false.
                setProgressBackgroundTintList(ColorStateList.valueOf(MaterialColors.getColor(getContext(),
                        R.attr.sap_fiori_color_section_divider, getResources().getColor(R.color.divider, context.getTheme()))), false);
                mEndLabelLayout.setDisabledState(true, mEndLabeEditable);
                if (!mEndLabeEditable) {
                    mEndLabelLayout.setPadding(0, 0, 0, 0);
                }
                mEndLabelView.setTextColor(MaterialColors.getColor(context, R.attr.sap_fiori_color_t1, context.getResources().getColor(R.color.sap_horizon_gray_1, context.getTheme())));
            }
        }

        // This loop visits only attributes actually present in the XML. It applies those with no
        // earlier handling, such as error, icons, ems and background, and reapplies key and
        // display value with different fallback styles.
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.SliderFormCell_key) {
                setKey(typedArray.getString(R.styleable.SliderFormCell_key));

            } else if (attr == R.styleable.SliderFormCell_displayValue) {
                setDisplayValue(typedArray.getString(R.styleable.SliderFormCell_displayValue));
            } else if (attr == R.styleable.SliderFormCell_displayValueTextAppearance) {
                setDisplayValueTextAppearance(typedArray.getResourceId(
                        R.styleable.SliderFormCell_displayValueTextAppearance, R.style.TextAppearance_Fiori_Body1));
            } else if (attr == R.styleable.SliderFormCell_keyTextAppearance) {
                setKeyTextAppearance(typedArray.getResourceId(R.styleable.SliderFormCell_keyTextAppearance,
                        R.style.TextAppearance_Fiori_Formcell_FormCellKey));
            } else if (attr == R.styleable.SliderFormCell_error) {
                String error = typedArray.getString(R.styleable.SliderFormCell_error);
                setError(error);
                // The error text is remembered so updateEndLabelErrorState can show it again when
                // a focused typed value exceeds the maximum.
                mSliderErrorValue = error;
            } else if (attr == R.styleable.SliderFormCell_errorTextAppearance) {
                setErrorTextAppearance(typedArray.getResourceId(R.styleable.SliderFormCell_errorTextAppearance,
                        R.style.TextAppearance_Fiori_Formcell_Error));
            } else if (attr == R.styleable.SliderFormCell_endLabelBackground) {
                setEndLabelBackground(typedArray.getDrawable(R.styleable.SliderFormCell_endLabelBackground));
            } else if (attr == R.styleable.SliderFormCell_endLabelIcon) {
                setEndLabelIcon(typedArray.getResourceId(R.styleable.SliderFormCell_endLabelIcon, 0));
            } else if (attr == R.styleable.SliderFormCell_startLabelEms) {
                setStartLabelEms(typedArray.getInt(R.styleable.SliderFormCell_startLabelEms, 0));
            } else if (attr == R.styleable.SliderFormCell_endLabelEms) {
                setEndLabelEms(typedArray.getInt(R.styleable.SliderFormCell_endLabelEms, 0));
            }
        }
        typedArray.recycle();
        // This runs on every value change, whether from drag, key or setValue. The float is
        // truncated to int, so 42.7 is reported as 42.
        mSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
                float sliderValue = slider.getValue();
                if (sliderValue < mMinValue) {
                    // A value below mMinValue pulls the slider back to the stored minimum.
                    mSlider.setValue(mMinValue);
                }
                // With a cell listener, the listener is notified and supplies the header text.
                // Without one, the plain integer is shown.
                if (mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged((int) sliderValue);
                    setDisplayValue(mCellValueChangeListener.updatedDisplayText((int) sliderValue));
                    updateEndLabelView((int) sliderValue);
                } else {
                    setDisplayValue(Integer.toString((int) sliderValue));
                    updateEndLabelView((int) sliderValue);
                }
            }
        });

        mSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull Slider slider) {
                return;
            }

            @Override
            public void onStopTrackingTouch(@NonNull Slider slider) {
                // After a drag ends, the same propagation runs again from the final slider value.
                float sliderValue = slider.getValue();
                if (sliderValue < mMinValue) {
                    mSlider.setValue(mMinValue);
                }
                if (mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged((int) sliderValue);
                    setDisplayValue(mCellValueChangeListener.updatedDisplayText((int) sliderValue));
                } else {
                    setDisplayValue(Integer.toString((int) sliderValue));
                }
                updateEndLabelView((int) sliderValue);
            }
        });
        setLabelTextColorError(ColorStateList.valueOf(MaterialColors.getColor(getContext(),
                R.attr.sap_fiori_color_semantic_negative, getResources().getColor(R.color.sap_ui_negative_text, null))));
        // Sets the initial accessibility text from the label, value and range as they stand after
        // all setup.
        setContentDescription(getDescriptionValue());
    }

    /**
     * Shows or hides the start label. Hiding leaves its content in place, so showing it again
     * restores it.
     */
    public void setStartLabelEnabled(boolean isStartLabelEnabled) {
        if (isStartLabelEnabled) {
            if (mStartLabelView == null) {
                LinearLayout.LayoutParams startLabelParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                startLabelParam.gravity = Gravity.CENTER_VERTICAL;
                startLabelParam.weight = 0;
                mStartLabelView.setLayoutParams(startLabelParam);
                mStartLabelView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                mStartLabelView.setTextAppearance(mStartLabelTextAppearance);
            }
            mStartLabelView.setVisibility(View.VISIBLE);
        } else {
            if (mStartLabelView != null) {
                mStartLabelView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats the slider_talk_back_string resource with the key text (or "" when there is no
     * label), the current value, the minimum and the maximum, all truncated to int. It is called
     * again whenever the display value or end label validation changes.
     */
    @SuppressLint("StringFormatInvalid")
    public CharSequence getDescriptionValue() {
        String talkBackDescription = String.format(getResources().getString(R.string.slider_talk_back_string),
                mLabelTextView != null ? mLabelTextView.getText() : "", (int) mSlider.getValue(),
                (int) mSlider.getValueFrom(), (int) mSlider.getValueTo());
        return talkBackDescription;
    }

    /**
     * The display value view is created lazily on first enable, and later calls only toggle its
     * visibility. updateHeader then recomputes header visibility and margins.
     */
    public void setDisplayValueEnabled(boolean isDisplayValueEnabled) {
        if (isDisplayValueEnabled) {
            if (mDisplayValueView == null) {
                setupDisplayValue();
                mDisplayValueView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            }
            mDisplayValueView.setVisibility(View.VISIBLE);
        } else {
            if (mDisplayValueView != null) {
                mDisplayValueView.setVisibility(View.GONE);
            }
        }
        updateHeader();
    }

    /**
     * Builds the display value TextView and adds it to the header. It gets a generated id so
     * ConstraintSet can pin it to the parent's end and bottom, opposite the label, which
     * setupLabelView pins to top and start.
     */
    private void setupDisplayValue() {
        mDisplayValueView = new AppCompatTextView(getContext());
        LinearLayout.LayoutParams headerDisplayParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        headerDisplayParams.setMargins(0, 0, 0, 0);
        mDisplayValueView.setMinHeight(
                (int) getResources().getDimension(R.dimen.slider_formcell_display_value_min_height));
        mDisplayValueView.setTextColor(MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t1, getResources().getColor(R.color.sap_ui_base_text, null)));
        mDisplayValueView.setTextAppearance(mDisplayValueTextAppearance);
        mDisplayValueView.setLayoutParams(headerDisplayParams);
        mDisplayValueView.setId(View.generateViewId());
        mDisplayValueView.setPadding(0, 10, 0, 0);
        mDisplayValueView.setGravity(Gravity.CENTER_VERTICAL);
        headerDisplayParams.gravity = Gravity.END;
        // The header may not exist yet if this runs during construction, so it is created on
        // demand.
        if (mSliderHeaderLayout == null) {
            setupHeaderLayout();
        }
        mSliderHeaderLayout.addView(mDisplayValueView);
        if (mDisplayValueView != null) {
            ConstraintSet set = new ConstraintSet();
            set.clone(mSliderHeaderLayout);
            set.connect(mDisplayValueView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
            set.connect(mDisplayValueView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM);
            set.applyTo(mSliderHeaderLayout);
            mSliderHeaderLayout.forceLayout();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLabelTextView != null && mLabelTextView.getLineCount() > 1) {
            CharSequence text = mLabelTextView.getText();
            if (text.charAt(text.length() - 1) != '\n')
                mLabelTextView.setText(mLabelTextView.getText() + "\n");
        }
    }

    @Override
    protected void setLabelEnabled(boolean isLabelEnabled) {
        super.setLabelEnabled(isLabelEnabled);
        updateHeader();
    }

    /**
     * Creates the header once, with full width and wrapped height. If the label view already
     * exists, it is moved into the header so that label and display value share one row.
     */
    private void setupHeaderLayout() {
        if (mSliderHeaderLayout == null) {
            mSliderHeaderLayout = new ConstraintLayout(getContext());
            mSliderHeaderLayout.setVisibility(View.GONE);

            LinearLayout.LayoutParams headerParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            mSliderHeaderLayout.setLayoutParams(headerParam);
            if (mLabelTextView != null) {
                mLabelTextView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                mSliderHeaderLayout.addView(mLabelTextView);
            }
        }
    }

    /**
     * The header is shown when at least one of label (only if enabled) or display value is not
     * GONE, and is hidden otherwise. For example, a disabled key with no display value hides it.
     * Margins are then recomputed because they depend on this visibility.
     */
    private void updateHeader() {
        if (mSliderHeaderLayout != null) {
            int mLabelVisibility = isLabelEnabled() ? mLabelTextView.getVisibility() : View.GONE;
            int mDisplayVisibility = mDisplayValueView == null ? View.GONE : mDisplayValueView.getVisibility();
            if (mLabelVisibility == View.GONE && mDisplayVisibility == View.GONE) {
                mSliderHeaderLayout.setVisibility(View.GONE);
            } else {
                mSliderHeaderLayout.setVisibility(View.VISIBLE);
            }
            adjustMargins();
        }
    }

    /**
     * Enabling attaches an IME Done handler that commits typed text to the slider. The handler
     * acts only while the end label is focusable, which means edit control mode.
     */
    public void setEndLabelEnabled(boolean isEndLabelEnabled) {
        if (isEndLabelEnabled) {
            mEndLabelView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((actionId == EditorInfo.IME_ACTION_DONE) && mEndLabelView.isFocusable()) {
                        try {
                            // For example, with range 0 to 100, "40" moves the slider to 40. The
                            // slider change listener then rewrites the display value and end
                            // label.
                            float value = Float.parseFloat(mEndLabelView.getText().toString());
                            float oldValue = mSlider.getValue();
                            if (value >= getMinimumValue() && value <= getMaximumValue()) {
                                mEndLabelLayout.setSelectedErrorState(false);
                                setErrorEnabled(false);
                                mSlider.setValue(value);
                                updateEndLabelErrorState();
                                return true;
                            } else {
                                setErrorEnabled(true);
                                mSlider.setValue(oldValue);
                                // An out-of-range value is rejected after restoring the old slider
                                // value. The exception is caught by the general catch below, which
                                // marks the field as a selected error and returns false.
                                throw new IllegalArgumentException("Value out of range");
                            }

                        } catch (NumberFormatException nfe) {
                            mEndLabelLayout.setSelectedErrorState(true);
                            setErrorEnabled(true);
                        } catch (IllegalStateException ise) {
                            mEndLabelLayout.setSelectedErrorState(true);
                            setErrorEnabled(true);
                            return false;
                        } catch (Exception e) {
                            mEndLabelLayout.setSelectedErrorState(true);
                            setErrorEnabled(true);
                            forceLayout();
                            return false;
                        }
                    }
                    return false;
                }
            });
            mEndLabelView.setVisibility(View.VISIBLE);
        } else {
            if (mEndLabelView != null) {
                mEndLabelView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void adjustMargins() {
        if (shouldLayout(mSliderHeaderLayout)) {
            LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(
                    mSliderHeaderLayout.getLayoutParams());
            groupParams.leftMargin = mHorizontalMargin;
            groupParams.rightMargin = mHorizontalMargin;

            // The header uses margin_top when only the display value is shown and margin_top2 when
            // the key label is shown. It gets an extra bottom margin only when the key is shown
            // without a display value.
            groupParams.topMargin = (int) this.getResources().getDimension(R.dimen.slider_formcell_margin_top);
            if (shouldLayout(mLabelTextView)) {
                groupParams.topMargin = (int) this.getResources()
                        .getDimension(R.dimen.slider_formcell_margin_top2);
            }

            if (shouldLayout(mLabelTextView) && !shouldLayout(mDisplayValueView)) {
                groupParams.bottomMargin = (int) this.getResources()
                        .getDimension(R.dimen.slider_header_margin_key_only_bottom);
            }
            mSliderHeaderLayout.setLayoutParams(groupParams);
        }
        if (shouldLayout(mSeekBarLayout)) {
            // The slider row params copy the header's width and height (match parent by wrapped
            // content) before their margins are overwritten. The row gets a bottom margin only
            // when a header is visible and no status line follows.
            LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(
                    mSliderHeaderLayout.getLayoutParams());
            if (shouldLayout(mSliderHeaderLayout) && !shouldLayout(mStatusView)) {
                seekBarParams.topMargin = 0;
                seekBarParams.bottomMargin = (int) this.getResources()
                        .getDimension(R.dimen.slider_seekbar_layout_margin_bottom);
            } else {
                seekBarParams.topMargin = 0;
                seekBarParams.bottomMargin = 0;
            }
            seekBarParams.leftMargin = mHorizontalMargin;
            seekBarParams.rightMargin = mHorizontalMargin;
            mSeekBarLayout.setLayoutParams(seekBarParams);
        }
        if (shouldLayout(mStatusView)) {
            LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(mStatusView.getLayoutParams());
            statusParams.topMargin = (int) this.getResources().getDimension(R.dimen.slider_formcell_error_margin_top);
            statusParams.bottomMargin = (int) this.getResources()
                    .getDimension(R.dimen.slider_formcell_error_margin_bottom);
            statusParams.leftMargin = mHorizontalMargin;
            statusParams.rightMargin = mHorizontalMargin;
            mStatusView.setLayoutParams(statusParams);
        }
    }

    @Override
    protected boolean setupLabelView() {
        boolean needToShowLabelView = false;
        if (mLabelTextView == null) {
            needToShowLabelView = true;
            mLabelTextView = generateTextView();

            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            labelParams.weight = 1;
            mLabelTextView.setLayoutParams(labelParams);
            mLabelTextView.setId(R.id.formcellLabel);
            mLabelTextView.setGravity(Gravity.CENTER_VERTICAL);
            mLabelTextView.setPaddingRelative(0, 0,
                    (int) getResources().getDimension(R.dimen.slider_formcell_key_label_margin_right), 0);
            if (mSliderHeaderLayout == null) {
                setupHeaderLayout();
            } else {
                mSliderHeaderLayout.addView(mLabelTextView, 0);

            }
            if (mLabelTextView != null) {
                ConstraintSet set = new ConstraintSet();
                set.clone(mSliderHeaderLayout);
                set.connect(mLabelTextView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                set.connect(mLabelTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                        ConstraintSet.TOP);
                set.applyTo(mSliderHeaderLayout);
            }
        }
        return needToShowLabelView;
    }

    /***
     * Returns the current value
     */
    @Override
    public Integer getValue() {
        // Truncates the slider's float value, so 7.9 is returned as 7.
        return (int) mSlider.getValue();
    }

    /****
     * Sets the new value
     *
     * @param value
     *            the new value to set
     */
    @Override
    public void setValue(@Nonnull Integer value) {
        // The slider change listener also fires here. The explicit updates after it then write the
        // plain integer as the display text, even when a cell listener would format it.
        mSlider.setValue(value);
        updateEndLabelView(value);
        setDisplayValue(Integer.toString(value));
    }

    /**
     * Copies the value into the end label only in edit control mode (focusable) and only when no
     * left icon from setEndLabelIcon occupies compound slot 0. The typed text is then revalidated
     * against the maximum.
     */
    public void updateEndLabelView(int value) {
        if (mEndLabelView != null && mEndLabelView.isFocusable() && mEndLabelView.getCompoundDrawables()[0] == null) {
            mEndLabelView.setText(Integer.toString(value));
            updateEndLabelErrorState();
            mEndLabelLayout.setFocusable(true);
        }
    }

    @Override
    public CellValueChangeListener<Integer> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    @Override
    public void setCellValueChangeListener(@Nonnull CellValueChangeListener<Integer> cellValueChangeListener) {
        // The listener is consulted on every value change and provides the header text through
        // updatedDisplayText.
        mCellValueChangeListener = cellValueChangeListener;
        return;
    }

    @Override
    public int getCellType() {
        // The cell type is identified by the ordinal of SLIDER in FormCell.WidgetType.
        return FormCell.WidgetType.SLIDER.ordinal();

    }

    @Override
    public boolean isEditable() {
        return isEnabled();
    }

    @Override
    public void setEditable(boolean isEditable) {
        // Editable cells get a minimum end label width so the text field keeps room for typed
        // digits.
        if(isEditable) {
            mEndLabelView.setMinimumWidth((int)getResources().getDimension(R.dimen.slider_formcell_end_label_minimum_width));
        }
        setEnabled(isEditable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Besides this view, every descendant leaf is enabled or disabled too, including the
        // slider and end label.
        super.setEnabled(enabled);
        setEnabledHelperGroup(this, enabled);
    }

    private void setEnabledHelper(View view, boolean enabled) {
        view.setEnabled(enabled);
    }

    /**
     * Recurses through nested ViewGroups and calls setEnabled only on non-group children. The
     * groups themselves are left as they are.
     */
    private void setEnabledHelperGroup(ViewGroup viewGroup, boolean enabled) {
        for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
            if (viewGroup.getChildAt(idx) instanceof ViewGroup) {
                setEnabledHelperGroup((ViewGroup) viewGroup.getChildAt(idx), enabled);
            } else {
                setEnabledHelper(viewGroup.getChildAt(idx), enabled);
            }
        }
    }

    @Nullable
    @Override
    public CharSequence getKey() {
        // Removes the single newline that onDraw appends to a multi-line label, so callers get the
        // text as set. A one-line label is returned unchanged.
        CharSequence result = getLabel();
        if (result != null && mLabelTextView.getLineCount() > 1 && result.charAt(result.length() - 1) == '\n') {
            result = result.subSequence(0, result.length() - 1);
        }
        return result;
    }

    @Override
    public void setKey(@Nullable CharSequence key) {
        setLabel(key);
    }

    @Override
    public void setKeyTextAppearance(int resid) {
        setLabelTextAppearance(resid);
    }

    @Nullable
    @Override
    public CharSequence getError() {
        return super.getError();
    }

    @Override
    public void setError(@Nullable CharSequence value) {
        super.setError(value);
    }

    @Override
    public void setErrorTextAppearance(int resid) {
        super.setErrorTextAppearance(resid);
    }

    /**
     * Margins are recomputed only when toggling the error actually changed the status view's
     * visibility.
     */
    @Override
    public void setErrorEnabled(boolean enabled) {
        int oldVisibility = findVisibility(mStatusView);
        super.setErrorEnabled(enabled);
        int newVisibility = findVisibility(mStatusView);
        if (oldVisibility != newVisibility) {
            adjustMargins();
        }
    }

    @Override
    public void setHelperEnabled(boolean enabled) {
        int oldVisibility = findVisibility(mStatusView);
        super.setHelperEnabled(enabled);
        int newVisibility = findVisibility(mStatusView);
        if (oldVisibility != newVisibility) {
            adjustMargins();
        }
    }

    @Nullable
    @Override
    public CharSequence getHelperText() {
        return super.getHelperText();
    }

    @Override
    public void setHelperText(@Nullable CharSequence helperText) {
        super.setHelperText(helperText);
    }

    @Override
    public void setHelperTextAppearance(int resId) {
        super.setHelperTextAppearance(resId);
    }

    /**
     * The key is the label of the base layout. Margins are redone only if its visibility changed.
     */
    protected void setKeyEnabled(boolean isKeyEnabled) {
        int oldVisibility = findVisibility(mLabelTextView);
        setLabelEnabled(isKeyEnabled);
        int newVisibility = findVisibility(mLabelTextView);
        if (oldVisibility != newVisibility) {
            adjustMargins();
        }
    }

    /**
     * Sets the TextAppearance for the Display value view.
     * @param textAppearance TextAppearance res id
     */
    public void setDisplayValueTextAppearance(int textAppearance) {
        mDisplayValueTextAppearance = textAppearance;
        if (mDisplayValueView != null) {
            mDisplayValueView.setTextAppearance(mDisplayValueTextAppearance);
        }
    }

    /**
     * Sets the TextAppearance for the Column(1) view.
     * @param textAppearance TextAppearance res id
     */
    public void setStartLabelTextAppearance(int textAppearance) {
        mStartLabelTextAppearance = textAppearance;
        if (mStartLabelView != null) {
            mStartLabelView.setTextAppearance(mStartLabelTextAppearance);
        }
    }

    /**
     * Sets the TextAppearance for the Column(3) view.
     * @param textAppearance TextAppearance res id
     */
    public void setEndLabelTextAppearance(int textAppearance) {
        mEndLabelTextAppearance = textAppearance;
        if (mEndLabelView != null) {
            mEndLabelView.setTextAppearance(mEndLabelTextAppearance);
        }
    }

    /** Returns the current display value */
    @Nullable
    public CharSequence getDisplayValue() {
        // Returns null when the display value was never enabled.
        return mDisplayValueView == null ? null : mDisplayValueView.getText();
    }

    @Nullable
    @Override
    public TextView getErrorView() {
        // The status view is returned only while it is showing an error. Helper text alone returns
        // null.
        return isErrorEnabled() ? mStatusView : null;
    }

    /**
     * The minimum is stored locally as well as on the slider, and it also resets the header text
     * to the minimum.
     */
    public void setMinimumValue(int value) {
        mMinValue = value;
        mSlider.setValueFrom((float) mMinValue);
        setDisplayValue(Integer.toString(mMinValue));
    }

    /**
     * Lowering the maximum below the end label's text triggers the over-maximum error and pins the
     * slider to the new maximum.
     */
    public void setMaximumValue(int value) {
        mSlider.setValueTo((float) value);
        updateEndLabelErrorState();
    }

    /**
     * The accessibility description is refreshed only when a display view exists.
     */
    public void setDisplayValue(CharSequence value) {
        if (mDisplayValueView != null) {
            mDisplayValueView.setText(value);
            setContentDescription(getDescriptionValue());
        }
    }

    public void setStartLabelText(CharSequence value) {
        if (mStartLabelView != null) {
            mStartLabelView.setText(value);
        }
    }

    /**
     * Sets the icon to be shown in the Column(1) view
     * @param resourceId is the id value of the drawable to be displayed.
     */
    public void setStartLabelIcon(int resourceId) {
        // The icon goes in the end slot (index 2) of the start label. SRC_IN recolors it to the t2
        // color while keeping its shape, and resource 0 leaves no drawable, so nothing is tinted.
        if (mStartLabelView != null) {
            mStartLabelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resourceId, 0);
            Drawable[] drawables = mStartLabelView.getCompoundDrawables();
            if (drawables[2] != null) {
                int color = MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t2,
                        getResources().getColor(R.color.sap_ui_content_non_interactive_icon_color, null));
                drawables[2].setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Validates the end label text against the slider maximum only; values below the minimum are
     * handled by the editor action. For example, with maximum 100, "120" enables the error, and
     * the slider jumps to 100.
     */
    private void updateEndLabelErrorState() {
        boolean maxErrorValue = false;
        if (mEndLabelView != null && mSlider != null) {
            float maxValue = mSlider.getValueTo();
            String currentValue =  mEndLabelView.getText().toString();
            // Empty or non-numeric text counts as 0. For example, "" becomes 0, and 0 is never
            // above a non-negative maximum.
            float actualValue;
            try {
                actualValue = Float.valueOf(currentValue.length() > 0 ? currentValue : "0");
            } catch (NumberFormatException nfe) {
                actualValue = 0;
            }
            if (actualValue > maxValue) {
                maxErrorValue = true;
                // A focused field shows the selected error state and the stored error text. An
                // unfocused one shows the unselected error state without resetting the text.
                if (mEndLabelView.hasFocus()) {
                    mEndLabelLayout.setSelectedErrorState(maxErrorValue);
                    setErrorEnabled(maxErrorValue);
                    setError(mSliderErrorValue);
                } else {
                    mEndLabelLayout.setUnSelectedErrorState(maxErrorValue);
                    setErrorEnabled(maxErrorValue);
                }
                mSlider.setValue(mSlider.getValueTo());
            } else {
                // Within range, the field's visual state follows its focus and any error is
                // cleared.
                mEndLabelLayout.setEditFocusedState(mEndLabelView.hasFocus());
                setErrorEnabled(maxErrorValue);
            }
        }
        setContentDescription(getDescriptionValue());
    }

    /***
     * Sets the Column(3) view
     * @param text text to displayed in Column(3) view
     */
    public void setEndLabelText(CharSequence text) {
        // Setting the text revalidates it, so text above the maximum immediately puts the cell in
        // error.
        if (mEndLabelView != null) {
            mEndLabelView.setText(text);
            updateEndLabelErrorState();
        }
    }

    /**
     * Sets the icon to be shown in the Column(3) view
     * @param resourceId is the id value of the drawable to be displayed.
     */
    public void setEndLabelIcon(int resourceId) {
        // Clears the text and puts the icon in the left slot, removing padding and background. The
        // non-null slot 0 then makes updateEndLabelView stop writing values into this field.
        if (mEndLabelView != null) {
            mEndLabelView.setText(null);
            mEndLabelView.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
            Drawable[] drawables = mEndLabelView.getCompoundDrawables();
            mEndLabelLayout.setPadding(0, 0, 0, 0);
            mEndLabelView.setPadding(0, 0, 0, 0);
            mEndLabelLayout.setBackground(null);
            if (drawables[0] != null) {
                int color = MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t2,
                        getResources().getColor(R.color.sap_ui_content_non_interactive_icon_color, null));
                drawables[0].setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Set the number of ems to be shown in the Column(3) view.
     * @param ems the number of ems
     */
    public void setEndLabelEms(int ems) {
        if (mEndLabelView != null) {
            mEndLabelView.setEms(ems);
        }
    }

    /**
     * Set the number of ems to be shown in the start label view.
     * @param ems the number of ems
     */
    public void setStartLabelEms(int ems) {
        if (mStartLabelView != null) {
            mStartLabelView.setEms(ems);
        }
    }

    /**
     * Set the gravity to be shown in the Column(3) view.
     */
    public void setEndLabelGravity(int gravity) {
        if (mEndLabelView != null) {
            mEndLabelView.setGravity(gravity);
        }
    }

    /**
     * Set the Background for Column(3) view
     * @param resId is id value of the drawable
     */
    public void setEndLabelBackground(int resId) {
        if (mEndLabelView != null) {
            mEndLabelView.setBackgroundResource(resId);
        }
    }

    /**
     * Set the Background for Column(3) view
     * @param drawable is the drawable
     */
    public void setEndLabelBackground(Drawable drawable) {
        if (mEndLabelView != null) {
            mEndLabelView.setBackground(drawable);
        }
    }

    /**
     * Set SingleLine mode for Column(1) view
     * @param singleLine boolean value to set true for singleline mode
     */
    public void setStartLabelSingleLine(boolean singleLine) {
        if (mEndLabelView != null) {
            mEndLabelView.setSingleLine(singleLine);
        }
    }

    /**
     * Set editable of Column(3) view
     * @param isEditControl for all around editing
     */
    public void setEndLabelEditControl(boolean isEditControl) {
        // The flag is stored even if the end label is missing, because the constructor reads it
        // afterwards for the text appearance.
        mEndLabeEditable = isEditControl;
        if (mEndLabelView != null) {
            if (isEditControl) {
                mEndLabelView.setFocusableInTouchMode(true);
                mEndLabelView.setFocusable(true);
                // Edit mode starts with the current slider value and validates it straight away.
                mEndLabelView.setText(Integer.toString((int) mSlider.getValue()));
                updateEndLabelErrorState();
                // Each key event marks the field as focused for editing and revalidates the partly
                // typed text. Returning false lets the EditText still handle the key.
                mEndLabelView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        mEndLabelLayout.setEditFocusedState(true);
                        updateEndLabelErrorState();

                        return false;
                    }
                });

                mEndLabelView.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The field is revalidated when focus enters or leaves, so the error style
                        // switches between its selected and unselected forms.
                        updateEndLabelErrorState();
                        mEndLabelView.setCursorVisible(hasFocus);
                        drawableStateChanged();
                        setFocusableInTouchMode(true);
                    }
                });
            } else {
                // Non-edit mode makes the label display-only. Losing focusability also makes the
                // IME handler and updateEndLabelView ignore it.
                mEndLabelLayout.setNonEditableState(true);
                mEndLabelLayout.setPadding(0, 0, 0, 0);
                mEndLabelView.setFocusableInTouchMode(false);
                mEndLabelView.setFocusable(false);
                mEndLabelView.setClickable(false);
                mEndLabelView.setLongClickable(false);
            };
        }
    }

    public TextView getKeyView() {
        return mLabelTextView;
    }

    public TextView getStartLabelView() {
        return mStartLabelView;
    }

    public TextView getEndLabelView() {
        return mEndLabelView;
    }

    public TextView getDisplayValueView() {
        return mDisplayValueView;
    }

    public Slider getSeekbar() {
        return mSlider;
    }

    public int getMinimumValue() {
        return mMinValue;
    }

    /**
     * The maximum is read back from the slider as its truncated valueTo.
     */
    public int getMaximumValue() {
        return (int) mSlider.getValueTo();
    }

    public void setTickMark(Drawable tickMark) {
        return;
    }

    public void setThumbTintList(@Nullable ColorStateList tint) {
        mSlider.setThumbTintList(tint);
    }

    /**
     * Progress tint maps to the Material slider's active track, and background tint maps to its
     * inactive track.
     */
    public void setProgressTintList(@Nullable ColorStateList tint) {
        mSlider.setTrackActiveTintList(tint);
    }

    /**
     * When alpha is true, the color's alpha is replaced: for 0xFF336699 the result is (0x00336699
     * | 0x47000000) = 0x47336699. Only the default color of tint is used, so the result has a
     * single color for all states.
     */
    public void setProgressBackgroundTintList(@Nullable ColorStateList tint, boolean alpha) {
        ColorStateList colorStateList = ColorStateList.valueOf((alpha) ? ((tint.getDefaultColor()
                & EXCLUDE_ALPHA_MASK) | SET_ALPHA_MASK) : tint.getDefaultColor());
        mSlider.setTrackInactiveTintList(colorStateList);
    }

    @Override
    protected void drawableStateChanged() {
        if (mEndLabelView != null && mEndLabelView.isFocusable()) {
            int defaultColor = MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_section_divider,
                    getResources().getColor(R.color.sap_ui_field_border_color, null));
            if (mIsInError && mErrorMessage != null) {
                defaultColor = MaterialColors.getColor(getContext(),
                        R.attr.sap_fiori_color_semantic_negative, getResources().getColor(R.color.sap_ui_negative_text, null));
            } else if (mEndLabelView.hasFocus()) {
                defaultColor = MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t7,
                        getResources().getColor(R.color.sap_ui_field_active_border_color, null));
            }
        }
        super.drawableStateChanged();
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", parcelable);
        bundle.putInt("progress", (int) mSlider.getValue());
        if (mDisplayValueView != null) {
            bundle.putCharSequence("displayValue", mDisplayValueView.getText());
        }
        if (mStartLabelView != null) {
            bundle.putCharSequence("startLabel", mStartLabelView.getText());
        }
        if (mEndLabelView != null) {
            bundle.putCharSequence("endLabel", mEndLabelView.getText());
        }
        if (mEndLabelLayout != null) {
            bundle.putInt("endLabelState", mEndLabelLayout.getState());
        }
        CharSequence sliderErrorValue = getError();
        if (sliderErrorValue != null) {
            bundle.putCharSequence("sliderErrorValue", sliderErrorValue);
        }
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState((Parcelable) bundle.getParcelable("super"));
            // Restoring the slider value fires the change listener first. The saved texts then
            // overwrite what it produced, and setEndLabelText revalidates against the maximum.
            mSlider.setValue(bundle.getInt("progress"));
            setDisplayValue((CharSequence) bundle.getCharSequence("displayValue"));
            setStartLabelText(bundle.getCharSequence("startLabel"));
            setEndLabelText(bundle.getCharSequence("endLabel"));
            if (mEndLabelLayout != null) {
                // The saved layout state is applied after setEndLabelText so that revalidation
                // does not replace it.
                mEndLabelLayout.setSate(bundle.getInt("endLabelState"));
            }
            setError((CharSequence) bundle.getCharSequence("sliderErrorValue"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }
}
