package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;

/**
 * This class extends LinearLayout which handles draw of required indicator char to label
 */

public class RequiredIndicatorLinearLayout extends LinearLayout {
    /**
     * Whether the label is shown with the required indicator appended.
     */
    private boolean mIsRequired;
    /**
     * The label as last given to setLabel, without the indicator, so it can be rebuilt when the
     * indicator or color changes.
     */
    private CharSequence mLabel;
    private TextView mLabelTextView;
    private char mRequiredIndicator;
    private int mRequiredIndicatorColor;

    public RequiredIndicatorLinearLayout(Context context) {
        super(context);
        init();
    }

    public RequiredIndicatorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RequiredIndicatorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RequiredIndicatorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Defaults: a '*' indicator, colored by the theme attribute sap_fiori_color_t2, or by the
     * unfocused key color when the theme lacks it.
     */
    private void init() {
        mRequiredIndicator = '*';
        mRequiredIndicatorColor = MaterialColors.getColor(getContext(),
                R.attr.sap_fiori_color_t2,
                getContext().getResources().getColor(R.color.sap_ui_formcell_key_unfocused, getContext().getTheme()));
    }

    /**
     *  Set whether the formcell is a required field. Add/remove an asterisk to/from the label
     */
    protected void setIsRequired(boolean isRequired) {
        mIsRequired = isRequired;
        updateLabel();
    }

    /**
     *  Returns whether the formcell is a required field
     */
    protected boolean isRequired() {
        return mIsRequired;
    }
    /**
     *  Set the label TextView of the SimplePropertyFormCell
     */
    protected void setLabelView(TextView labelView) {
        mLabelTextView = labelView;
    }

    /**
     *  Get the label TextView of the SimplePropertyFormCell
     */
    protected TextView getLabelView() {
        return mLabelTextView;
    }

    /**
     *  Set the label of this SimplePropertyFormCell
     *  @param label The label text
     */
    protected void setLabel(CharSequence label) {
        // Null or empty labels are ignored, so the old text stays and mLabel is not overwritten.
        if (mLabelTextView != null && !TextUtils.isEmpty(label)) {
            mLabel = label;
            String labelString = label.toString();
            // The indicator is appended only when the label does not already end with it, so
            // repeated calls do not stack markers. For example, "Name" becomes "Name*", while
            // "Name*" is left as is. Only in that case is the content description set, to the
            // required prefix string followed by the label.
            if (mIsRequired && !labelString.isEmpty() && labelString.charAt(label.length() - 1) != getRequiredIndicator()) {
                labelString += getRequiredIndicator();
                setLabelContentDescription(getContext().getResources().getString(R.string.simple_property_form_cell_required) + labelString);
            }
            SpannableString fullContent;
            fullContent = new SpannableString(labelString);
            // Colors only the last character, which is the indicator when one was appended. If the
            // label already ended with it, that existing character is colored.
            if (mIsRequired && !labelString.isEmpty()) {
                ForegroundColorSpan asteriskColor = new ForegroundColorSpan(mRequiredIndicatorColor);
                fullContent.setSpan(asteriskColor, labelString.length() - 1, labelString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mLabelTextView.setText(fullContent);
        }
    }

    /**
     *  Get the label of this SimplePropertyFormCell
     *  @return The label text
     */
    protected CharSequence getLabel() {
        // Returns the displayed text, which may include the indicator, not the stored mLabel.
        return mLabelTextView != null ? mLabelTextView.getText(): null;
    }

    /**
     *  Set the content description of the label of this SimplePropertyFormCell
     *  @param description The content description
     */
    protected void setLabelContentDescription(CharSequence description) {
        if(mLabelTextView!=null) {
            mLabelTextView.setContentDescription(description);
        }
    }

    /**
     *  Get the content description of the label of this SimplePropertyFormCell
     *  @return The content description
     */
    protected CharSequence getLabelContentDescription() {
        return mLabelTextView != null ? mLabelTextView.getContentDescription() : null;
    }

    /**
     *  Set the text displayed as required indicator
     *  @param indicator Indicator text. Character for now
     */
    protected void setRequiredIndicator(char indicator) {
        mRequiredIndicator = indicator;
        updateLabel();
    }

    /**
     *  Get the text displayed as required indicator
     *  @return Indicator text. Character for now
     */
    protected char getRequiredIndicator() {
        return mRequiredIndicator;
    }

    /**
     * @param color Required indicator color.
     */
    protected void setRequiredIndicatorColor(int color) {
        mRequiredIndicatorColor = color;
        updateLabel();
    }

    /**
     * @return Required indicator color.
     */
    protected int getRequiredIndicatorColor() {
        return mRequiredIndicatorColor;
    }

    /**
     * Rebuilds only while required. Clearing the flag does not reset the label text, so an
     * indicator already shown stays until setLabel is called again.
     */
    private void updateLabel() {
        if (isRequired()) {
            setLabel(mLabel);
        }
    }
}
