package com.sap.cloud.mobile.fiori.formcell;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.FioriOrientationListener;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.qrcode.QRCodeConfig;
import com.sap.cloud.mobile.fiori.qrcode.QRCodeReaderDialogFragment;

/**
 * A simple key and value property form cell with editing capabilities.
 *
 * <p><b>XML attributes</b></p>
 *
 * <p>See {@link R.styleable#SimplePropertyFormCell SimplePropertyFormCell Attributes}.</p>
 *
 * <p>XML example for SimplePropertyFormCell</p>
 *
 * <pre>
 * &lt;com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell
 *    android:id="@+id/simple_property_cell"
 *    android:layout_width="match_parent"
 *    android:layout_height="wrap_content"
 *    app:key="Key"
 *    app:keyTextAppearanceFocused="@style/TextAppearance.Fiori.Formcell.SimpleProperty"
 *    app:keyTextAppearanceUnFocused="@style/TextAppearance.Fiori.Formcell.FormCellKey"
 *    app:value="Value"
 *    app:helperTextTextAppearance="@style/TextAppearance.Fiori.Formcell.Helper"
 *    app:helperText="Helper Text"
 *    app:errorTextAppearance="@style/TextAppearance.Fiori.Formcell.Error"
 *    app:error="Error Text"
 *    app:requiredField="@{simplePropertyCell.requiredField}" /&gt;
 * </pre>
 *
 * <p><b>Key styling attributes</b></p>
 *
 * <p>The key color, text appearance and font can be customized using the following methods:</p>
 *
 * <pre>
 * {@code
 *  setKeyTextColorFocused(int/colorStateList)
 *  setKeyTextColorUnFocused(int/colorStateList)
 *  setKeyTextColorError(int/colorStateList)
 *  setKeyTextAppearanceFocused(int)
 *  setKeyTextAppearanceUnFocused(int)
 *  setKeyTypeface(typeFace, typeFaceStyle)
 *  setKeyTextSize(int, float)
 *  getKeyView()
 * }
 * </pre>
 *
 * <p><b>Value styling attributes</b></p>
 *
 * <p>The value colors can be customized using the following xml attributes:</p>
 *
 * <pre>
 * {@code
 * android:textColorHint
 * app:counterTextColor
 * app:counterOverflowTextColor
 * app:prefixTextColor
 * app:suffixTextColor
 * }
 * </pre>
 *
 * <p><b>TextView styling attributes</b></p>
 *
 * <p>The helper text, error text and character counter text appearance can be customized using the following xml
 * attributes:</p>
 *
 * <pre>
 * {@code
 * app:helperTextTextAppearance="@style/TextAppearance.Fiori.Formcell.Helper"
 * app:errorTextAppearance="@style/TextAppearance.Fiori.Formcell.Error"
 * app:counterTextAppearance="@style/TextAppearance.Fiori.Formcell.Helper"
 * app:counterOverflowTextAppearance=@style/TextAppearance.Fiori.Formcell.Error
 * }
 * </pre>
 *
 * <p><b>Secondary action</b></p>
 *
 * <p>A secondary action enables the launching of simple tasks related to the Value, for example, scanning a barcode
 * or toggling the password visibility.
 * To add a secondary action, use {@link SimplePropertyFormCell#setSecondaryActionType(SecondaryActionType)}.
 * <br /> For additional customization you can set your own icon, color, content description, and on click listener. Use the following methods:</p>
 *
 * <pre>
 * {@code
 *  setSecondaryActionType(SecondaryActionType)
 *  setSecondaryActionIcon(Drawable)
 *  setSecondaryActionIconTintList(ColorStateList)
 *  setSecondaryActionIconContentDescription(CharSequence)
 *  setSecondaryActionOnClickListener(OnClickListener)
 * }
 * </pre>
 *
 * @see SimplePropertyFormCell.SecondaryActionType
 * @see SimplePropertyFormCell#setSecondaryActionType(SecondaryActionType)
 */
public class SimplePropertyFormCell extends RequiredIndicatorLinearLayout
        implements FormCell<CharSequence>, InlineValidation, SupportsKey, SupportsHelperText {
    /**
     * An enum to instantiate form cell secondary action.
     */
    public enum SecondaryActionType {
        /**
         * No secondary action specified.
         */
        NONE,
        /**
         * Barcode scan secondary action.
         */
        BARCODE,
        /**
         * Password visibility toggle secondary action.
         */
        PASSWORD
    }

    private final TextView mSimplePropertyCellKey;
    protected final TextInputLayout mSimplePropertyCellTextInputLayout;
    protected final TextInputEditText mSimplePropertyTextInputEditText;
    private int mKeyTextAppearance;
    private int mKeyTextAppearanceUnfocused;
    private ColorStateList mKeyColorFocused;
    private ColorStateList mKeyColorUnFocused;
    private ColorStateList mKeyColorError;
    private CellValueChangeListener<CharSequence> mCellValueChangeListener;
    private final int mItalicizeHintText;
    private boolean mSetKeyTypeface;
    private Typeface mKeyTypeface;
    private int mKeyTypefaceStyle;
    private boolean mSetKeyTextSize;
    private float mKeyTextSize;
    private int mKeyTextSizeUnit;
    private boolean mIsEditable;
    private boolean mIsSelectable;
    private int mInputType;
    /**
     * -2 is not an end icon mode. It marks that no end icon setup has been saved yet;
     * restorePreviousEndIconFeatures falls back to setNoneIconMode when it sees this value.
     */
    private int mPreviousEndIconMode = -2;
    private Drawable mPreviousEndIconDrawable;
    private CharSequence mPreviousEndIconContentDescription;
    private OnClickListener mPreviousEndIconClickListener;
    private ColorStateList mPreviousEndIconTintList;
    private ColorStateList mEndIconTintList;
    private OnClickListener mEndIconOnClickListener;
    private CharSequence mEditTextContentDescription;
    protected boolean mIsTablet;
    protected boolean mShouldAttachOrientationListener;
    private FioriOrientationListener mOrientationListener;
    private int mHorizontalMargin;
    private ColorStateList mCharacterCounterTextColor;
    private int mCharacterCounterTextAppearance;
    private ColorStateList mCharacterCounterOverflowTextColor;
    private int mCharacterCounterOverflowTextAppearance;
    private OnCharacterCounterOverflowListener mOnCharacterCounterOverflowListener;
    private boolean mDisableInputOnCharacterCounterOverflow;
    private boolean mPreviousCharacterCounterOverflowState;
    private int mTypefaceStyle;

    /**
     * Listener notified when the character counter overflow state changes.
     */
    public interface OnCharacterCounterOverflowListener {
        /**
         * Character counter overflow callback.
         *
         * @param isOverflow whether the character counter has overflowed, as returned by {@link #hasCharacterCounterOverflowed()}.
         */
        void onCharacterCounterOverflowed(boolean isOverflow);
    }

    /**
     * A simple key and value form cell with editing capabilities.
     *
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     */
    public SimplePropertyFormCell(Context context) {
        this(context, null);
    }

    /**
     * A simple key and value form cell with editing capabilities.
     *
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public SimplePropertyFormCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A simple key and value form cell with editing capabilities.
     *
     * @param context      The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that supplies default values for the view.
     */
    public SimplePropertyFormCell(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * A simple key and value form cell with editing capabilities.
     *
     * @param context      The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that supplies default values for the view.
     * @param defStyleRes  A resource identifier of a style resource that supplies default values for the view, used only if defStyleAttr is 0 or cannot be found in the theme.
     */
    public SimplePropertyFormCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(VERTICAL);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        inflate(context, R.layout.simple_property_form_cell, this);
        mSimplePropertyCellKey = findViewById(R.id.formcellLabel);
        mSimplePropertyCellTextInputLayout = findViewById(R.id.SimplePropertyFormCellTextInputLayout);
        mSimplePropertyTextInputEditText = findViewById(R.id.SimplePropertyFormCellValue);
        super.setLabelView(mSimplePropertyCellKey);
        mSimplePropertyCellKey.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        mSimplePropertyTextInputEditText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        mSimplePropertyTextInputEditText.setFocusable(true);
        mSimplePropertyCellTextInputLayout.getPrefixTextView().setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        mSimplePropertyCellTextInputLayout.getSuffixTextView().setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimplePropertyFormCell);

        // These defaults must exist before the key appearance setters below run, because those
        // setters call drawableStateChanged, which reads these colors.
        mKeyColorFocused = ColorStateList.valueOf(MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t4,
                getContext().getResources().getColor(R.color.sap_ui_button_text_color, getContext().getTheme())));
        mKeyColorUnFocused = ColorStateList.valueOf(MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t2,
                getContext().getResources().getColor(R.color.sap_ui_formcell_key_unfocused, getContext().getTheme())));
        mKeyColorError = ColorStateList.valueOf(MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_semantic_negative,
                getContext().getResources().getColor(R.color.sap_ui_negative_text, getContext().getTheme())));

        setErrorTextAppearance(a.getResourceId(R.styleable.SimplePropertyFormCell_errorTextAppearance, R.style.TextAppearance_Fiori_Formcell_Error));
        setKeyTextAppearanceFocused(a.getResourceId(R.styleable.SimplePropertyFormCell_keyTextAppearanceFocused, R.style.TextAppearance_Fiori_Formcell_SimpleProperty));
        setKeyTextAppearanceUnFocused(a.getResourceId(R.styleable.SimplePropertyFormCell_keyTextAppearanceUnFocused, R.style.TextAppearance_Fiori_Formcell_FormCellKey));
        setValueTextAppearance(a.getResourceId(R.styleable.SimplePropertyFormCell_valueTextAppearance, R.style.FioriTextStyle_Body1));
        setHelperTextAppearance(a.getResourceId(R.styleable.SimplePropertyFormCell_helperTextTextAppearance, R.style.TextAppearance_Fiori_Formcell_Helper));

        int defaultColor = MaterialColors.getColor(context, R.attr.sap_fiori_color_t3,
                context.getResources().getColor(R.color.sap_ui_formcell_hint_color, null));

        setHintTextColor(a.getColor(R.styleable.SimplePropertyFormCell_android_textColorHint, defaultColor));
        setEnabled(a.getBoolean(R.styleable.SimplePropertyFormCell_android_enabled, true));

        mIsSelectable = a.getBoolean(R.styleable.SimplePropertyFormCell_android_textIsSelectable, true);

        if (!mIsSelectable) {
            setTextIsSelectable(false);
        }

        mIsEditable = a.getBoolean(R.styleable.SimplePropertyFormCell_isEditable, true);
        // An editable cell other than NoteFormCell defaults to single-class text. Read-only cells
        // and NoteFormCell default to multi-line text. An android:inputType attribute overrides
        // either default.
        int isEditable = !(this instanceof NoteFormCell) && mIsEditable ? InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        setInputType(a.getInt(R.styleable.SimplePropertyFormCell_android_inputType, isEditable));
        // Runs after setEnabled, so the box background and stroke width set by setEditable are the
        // ones in effect after construction.
        setEditable(mIsEditable);

        // Line limits from XML apply only to editable cells. Read-only cells keep the multi-line
        // input type chosen above.
        if (isEditable()) {
            setSingleLine(a.getBoolean(R.styleable.SimplePropertyFormCell_android_singleLine, true));
            setMaxLines(a.getInt(R.styleable.SimplePropertyFormCell_android_maxLines, 1));
            setLines(a.getInteger(R.styleable.SimplePropertyFormCell_android_lines, 1));
        }

        int secondaryAction = a.getInt(R.styleable.SimplePropertyFormCell_secondaryActionType, 0);
        // The attribute's integer is used as the enum ordinal: 0 NONE, 1 BARCODE, 2 PASSWORD.
        // Reordering the enum changes what XML values mean, and a value outside 0..2 throws.
        setSecondaryActionType(SecondaryActionType.values()[secondaryAction]);
        String key = a.getString(R.styleable.SimplePropertyFormCell_key);

        // A missing key shows a placeholder only in the layout editor preview; at runtime it
        // becomes an empty string.
        if (isInEditMode()) {
            if (key == null) {
                key = getResources().getString(R.string.simple_property_form_cell_key_place_holder);
            }
        } else if (key == null) {
            key = "";
        }
        setKey(key);
        setRequiredField(a.getBoolean(R.styleable.SimplePropertyFormCell_requiredField, false));
        setValue(a.getText(R.styleable.SimplePropertyFormCell_value));
        setHint(a.getString(R.styleable.SimplePropertyFormCell_android_hint));
        setHelperEnabled(a.getBoolean(R.styleable.SimplePropertyFormCell_helperEnabled, false));
        setHelperText(a.getText(R.styleable.SimplePropertyFormCell_helperText));
        setErrorEnabled(a.getBoolean(R.styleable.SimplePropertyFormCell_errorEnabled, false));
        setError(a.getText(R.styleable.SimplePropertyFormCell_error));
        setPrefixText(a.getText(R.styleable.SimplePropertyFormCell_prefixText));
        setSuffixText(a.getText(R.styleable.SimplePropertyFormCell_suffixText));

        defaultColor = MaterialColors.getColor(context, R.attr.sap_fiori_color_t3,
                context.getResources().getColor(R.color.sap_ui_formcell_hint_color, null));

        setPrefixTextColor(ColorStateList.valueOf(a.getColor(R.styleable.SimplePropertyFormCell_prefixTextColor, defaultColor)));
        defaultColor = MaterialColors.getColor(context, R.attr.sap_fiori_color_t2,
                context.getResources().getColor(R.color.sap_ui_neutral_text, null));

        setSuffixTextColor(ColorStateList.valueOf(a.getColor(R.styleable.SimplePropertyFormCell_suffixTextColor, defaultColor)));

        // keyTextAppearance sets both the focused and the unfocused appearance, overriding the two
        // specific attributes read above.
        if (a.hasValue(R.styleable.SimplePropertyFormCell_keyTextAppearance)) {
            setKeyTextAppearance(a.getResourceId(R.styleable.SimplePropertyFormCell_keyTextAppearance, R.style.TextAppearance_Fiori_Subtitle1));
        }
        if (a.hasValue(R.styleable.SimplePropertyFormCell_android_ellipsize)) {
            // The attribute's integer counts none as 0, so it is one above the TextUtils.TruncateAt
            // ordinal, and none maps to null. Because of the hasValue check, the default is never
            // used.
            int ellipsize = a.getInt(R.styleable.SimplePropertyFormCell_android_ellipsize, 3);
            setEllipsize(ellipsize > 0 ? TextUtils.TruncateAt.values()[ellipsize - 1] : null);
        }

        if (a.hasValue(R.styleable.SimplePropertyFormCell_android_imeOptions)) {
            setImeOptions(a.getInteger(R.styleable.SimplePropertyFormCell_android_imeOptions, 268435456));
        }

        setCharacterCounterEnabled(a.getBoolean(R.styleable.SimplePropertyFormCell_counterEnabled, false));
        setCharacterCounterMaxLength(a.getInt(R.styleable.SimplePropertyFormCell_counterMaxLength, 100));
        setDisableInputOnCharacterCounterOverflow(a.getBoolean(R.styleable.SimplePropertyFormCell_counterOverflowDisableInput, false));
        ColorStateList textColors = ColorStateList.valueOf(MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t2,
                getContext().getResources().getColor(R.color.sap_ui_neutral_text, getContext().getTheme())));
        setCharacterCounterTextColor(ColorStateList.valueOf(a.getColor(R.styleable.SimplePropertyFormCell_counterTextColor, textColors.getDefaultColor())));
        setCharacterCounterTextAppearance(a.getResourceId(R.styleable.SimplePropertyFormCell_counterTextAppearance, R.style.TextAppearance_Fiori_Formcell_Helper));
        textColors = ColorStateList.valueOf(
                MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_semantic_negative, getContext().getResources().getColor(R.color.sap_ui_negative_text,
                        getContext().getTheme())));
        setCharacterCounterOverflowTextColor(ColorStateList.valueOf(a.getColor(R.styleable.SimplePropertyFormCell_counterOverflowTextColor, textColors.getDefaultColor())));
        setCharacterCounterOverflowTextAppearance(a.getResourceId(R.styleable.SimplePropertyFormCell_counterOverflowTextAppearance, R.style.TextAppearance_Fiori_Formcell_Error));

        a.recycle();

        // The horizontal margin depends on the current window width and is applied to both the key
        // and the input box.
        mHorizontalMargin = Utility.getHorizontalMarginBasedOnWindowWidthSize(context);
        adjustMargins();
        mTypefaceStyle = Typeface.NORMAL;
        TypedValue value = new TypedValue();

        // The field is final and is assigned only here. Earlier calls to setHintTypeface in this
        // constructor, through setInputType, read its default 0 and so do not italicize. The call
        // at 373 is the one that applies the themed setting.
        if (context.getTheme().resolveAttribute(R.attr.sap_fiori_ui_italicize_hint_text, value, true)) {
            mItalicizeHintText = value.data;
        } else {
            mItalicizeHintText = 0;
        }

        setHintTypeface();

        mSimplePropertyTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mCellValueChangeListener != null) {
                    mCellValueChangeListener.beforeCellChanged(mSimplePropertyTextInputEditText.getText());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the user types in a focused field, the error icon is hidden and the end
                // icon becomes the clear-text button. The password toggle is left alone, and
                // NoteFormCell never gets a clear-text icon.
                if (!(SimplePropertyFormCell.this instanceof NoteFormCell) && mSimplePropertyTextInputEditText.isFocused()) {
                    showErrorIcon(false);

                    if (!isPasswordToggleEnabled()) {
                        setClearTextIconMode();
                    }
                }

                if (mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(mSimplePropertyTextInputEditText.getText());
                }

                if (isCharacterCounterEnabled()) {
                    // Re-runs the key and cursor coloring so the overflow color takes effect as
                    // soon as the limit is crossed.
                    drawableStateChanged();

                    boolean isCharacterCounterOverflowed = hasCharacterCounterOverflowed();

                    // The overflow listener fires only on transitions. The stored state changes
                    // only while a listener is set. For example, with a maximum of 5, typing the
                    // 6th character reports true once, the 7th reports nothing, and deleting back
                    // to 5 reports false.
                    if (getOnCharacterCounterOverflowListener() != null &&
                            isCharacterCounterOverflowed != mPreviousCharacterCounterOverflowState) {
                        mOnCharacterCounterOverflowListener.onCharacterCounterOverflowed(isCharacterCounterOverflowed);
                        mPreviousCharacterCounterOverflowState = isCharacterCounterOverflowed;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                setHintTypeface();

                // If a non-NONE end icon was saved (including the unsaved marker), emptying the
                // text brings that icon back, for example the scan icon after the text is cleared.
                // Otherwise an empty field shows the error icon when there is error text, or drops
                // the end icon unless it is the password toggle.
                if (wasPreviousEndIconModeNotNone()) {
                    if (TextUtils.isEmpty(getValue())) {
                        restorePreviousEndIconFeatures();
                    }
                } else {
                    if (TextUtils.isEmpty(getValue())) {
                        if (isError()) {
                            showErrorIcon(true);
                        } else if (!isPasswordToggleEnabled()) {
                            mSimplePropertyCellTextInputLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
                        }
                    }
                }
            }
        });
        setValueOnFocusChangeListener(null);
        // Merges the EditText's focused state into this cell's drawable state.
        // drawableStateChanged depends on this to switch the key to its focused appearance.
        setAddStatesFromChildren(true);
        // The cell is announced as one node. Key, prefix and value are joined with commas, and the
        // value is replaced by a hidden-value phrase when password masking is active, or by the
        // hint when empty. The suffix and the end icon description follow. A read-only phrase is
        // added, or a click action when the cell is editable. The child views are excluded from
        // accessibility in the constructor so they are not read twice.
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, final AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                TextInputLayout layout = mSimplePropertyCellTextInputLayout;
                final CharSequence text;

                // A content description set through setEditTextContentDescription replaces the
                // typed text in the announcement.
                if (!TextUtils.isEmpty(mEditTextContentDescription)) {
                    text = mEditTextContentDescription;
                } else {
                    EditText editText = layout.getEditText();
                    text = editText != null ? editText.getText() : null;
                }

                final CharSequence error = layout.getError();
                final CharSequence hint = mSimplePropertyTextInputEditText.getHint();
                final int counterMaxLength = layout.getCounterMaxLength();

                final boolean isEtContEmpty = TextUtils.isEmpty(text);
                final boolean isTiLytErrorEmpty = TextUtils.isEmpty(error);
                final boolean isPrefixTextEmpty = TextUtils.isEmpty(getPrefixText());
                final boolean isSuffixTextEmpty = TextUtils.isEmpty(getSuffixText());
                final boolean isEndIconCDEmpty = TextUtils.isEmpty(mSimplePropertyCellTextInputLayout.getEndIconContentDescription());
                StringBuilder contentDescription = new StringBuilder(mSimplePropertyCellKey.getContentDescription()).append(", ");

                if (!isPrefixTextEmpty) {
                    contentDescription.append(getPrefixText()).append(", ");
                }

                if (!isEtContEmpty) {
                    CharSequence hiddenValue = getContext().getResources().getString(
                            R.string.simple_property_form_cell_hidden_value_cont_desc);
                    contentDescription
                            .append(mSimplePropertyTextInputEditText
                                            .getTransformationMethod() instanceof PasswordTransformationMethod
                                            ? hiddenValue : text);
                } else if (hint != null) {
                    contentDescription.append(hint);
                }

                if (!isSuffixTextEmpty) {
                    contentDescription.append(", ").append(getSuffixText());
                }

                if (!isEndIconCDEmpty) {
                    contentDescription.append(", ").append(mSimplePropertyCellTextInputLayout.getEndIconContentDescription());
                }
                if (!isEditable()) {
                    contentDescription.append(", ").append(getContext().getResources().getString(
                            R.string.simple_property_form_cell_read_only_desc));
                } else {
                    String desc = getContext().getResources().getString(R.string.simple_property_form_cell_edit_text_desc);
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                            AccessibilityNodeInfoCompat.ACTION_CLICK, desc));
                }

                info.setText(contentDescription);
                // A maximum length is reported only when the text length exactly equals the
                // counter maximum; any other length reports -1. For example, with a maximum of
                // 100, 100 characters report 100 and 99 characters report -1.
                info.setMaxTextLength((text != null && text.length() == counterMaxLength) ? counterMaxLength : -1);

                if (!isTiLytErrorEmpty) {
                    info.setError(error);
                }
                info.setRoleDescription(getContext().getResources().getString(R.string.simple_property_form_cell_input_desc));
            }
        });
        mIsTablet = Utility.isTablet(getContext());
        // mShouldAttachOrientationListener is still false at this point, so no orientation
        // listener runs until a caller enables one.
        setShouldAttachOrientationListener(mShouldAttachOrientationListener);
    }

    /**
     * Getter for the key text.
     *
     * @return the currently set key text
     */
    @Override
    public CharSequence getKey() {
        return super.getLabel();
    }

    /**
     * Setter for the key text.
     *
     * @param key the key text to be set
     */
    @Override
    public void setKey(CharSequence key) {
        super.setLabel(key);
    }

    /**
     * Setter for the key text color in the focused state.
     *
     * @param textColor the key text color in the focused state
     */
    public void setKeyTextColorFocused(int textColor) {
        setKeyTextColorFocused(ColorStateList.valueOf(textColor));
    }

    /**
     * Setter for the key text color in the focused state.
     *
     * @param textColor the key text color in the focused state
     */
    public void setKeyTextColorFocused(ColorStateList textColor) {
        mKeyColorFocused = textColor;
        drawableStateChanged();
    }

    /**
     * Setter for the key text color in the unfocused state.
     *
     * @param textColor the key text color in the unfocused state
     */
    public void setKeyTextColorUnFocused(int textColor) {
        setKeyTextColorUnFocused(ColorStateList.valueOf(textColor));
    }

    /**
     * Setter for the key text color in the unfocused state.
     *
     * @param textColor the key text color in the unfocused state
     */
    public void setKeyTextColorUnFocused(ColorStateList textColor) {
        mKeyColorUnFocused = textColor;
        drawableStateChanged();
    }

    /**
     * Setter for the key text color in the error state.
     *
     * @param textColor the key text color in the error state
     */
    public void setKeyTextColorError(int textColor) {
        setKeyTextColorError(ColorStateList.valueOf(textColor));
    }

    /**
     * Setter for the key text color in the error state.
     *
     * @param textColor the key text color in the error state
     */
    public void setKeyTextColorError(ColorStateList textColor) {
        mKeyColorError = textColor;
        drawableStateChanged();
    }

    /**
     * Setter for the key text appearance.
     *
     * @param keyTextAppearance the key text appearance
     */
    @Override
    public void setKeyTextAppearance(int keyTextAppearance) {
        mKeyTextAppearance = keyTextAppearance;
        mKeyTextAppearanceUnfocused = keyTextAppearance;
        drawableStateChanged();
    }

    /**
     * Setter for the key text appearance in the focused state.
     *
     * @param keyTextAppearanceFocused the key text appearance in the focused state
     */
    public void setKeyTextAppearanceFocused(int keyTextAppearanceFocused) {
        mKeyTextAppearance = keyTextAppearanceFocused;
        drawableStateChanged();
    }

    /**
     * Setter for the key text appearance unfocused state.
     *
     * @param keyTextAppearanceUnFocused the key text appearance in the unfocused state
     *
     */
    public void setKeyTextAppearanceUnFocused(int keyTextAppearanceUnFocused) {
        mKeyTextAppearanceUnfocused = keyTextAppearanceUnFocused;
        drawableStateChanged();
    }

    /**
     * Getter for the key widget.
     *
     * @return the currently set key widget
     */
    public TextView getKeyView() {
        return mSimplePropertyCellKey;
    }

    /**
     * Setter for the key widget typeface.
     *
     * @param typeface      the typeface for the key widget
     * @param typefaceStyle the style for the key widget typeface
     */
    public void setKeyTypeface(Typeface typeface, int typefaceStyle) {
        mSetKeyTypeface = true;
        mKeyTypeface = typeface;
        mKeyTypefaceStyle = typefaceStyle;
        drawableStateChanged();
    }

    /**
     * Setter for the key widget text size.
     *
     * @param unit     the unit to be used for textSize
     * @param textSize the textSize to be set in the given units
     */
    public void setKeyTextSize(int unit, float textSize) {
        mSetKeyTextSize = true;
        mKeyTextSizeUnit = unit;
        mKeyTextSize = textSize;
        drawableStateChanged();
    }

    /**
     * Getter for the value text.
     *
     * @return the currently set value text
     */
    @Override
    public CharSequence getValue() {
        return mSimplePropertyTextInputEditText.getText();
    }

    /**
     * Setter for the value text.
     *
     * @param value the value text to be set
     */
    @Override
    public void setValue(CharSequence value) {
        final CharSequence currentValue = getValue();

        // setText is called only when the content differs. That avoids firing the TextWatcher, and
        // with it the cell listener callbacks, and avoids resetting the cursor. For example,
        // setting "abc" over "abc" does nothing, while null over "abc" clears the text.
        if (((value == null) && (currentValue != null)) || ((value != null) && ((currentValue == null) ||
                !currentValue.toString().contentEquals(value)))) {
            mSimplePropertyTextInputEditText.setText(value);
        }
    }

    /**
     * Setter for the value text color.
     *
     * @param color the value text color
     */
    public void setValueTextColor(int color) {
        mSimplePropertyTextInputEditText.setTextColor(color);
    }

    /**
     * Setter for the value text color.
     *
     * @param colors the text color arrangement for different states
     */
    public void setValueTextColor(ColorStateList colors) {
        mSimplePropertyTextInputEditText.setTextColor(colors);
    }

    /**
     * Setter for the value text appearance.
     *
     * @param id the value text appearance
     */
    public void setValueTextAppearance(int id) {
        mSimplePropertyTextInputEditText.setTextAppearance(id);
    }

    /**
     * Setter for the value typeface style.
     *
     * @param textStyle {@link Typeface#NORMAL}, {@link Typeface#BOLD} or {@link Typeface#ITALIC}
     */
    public void setValueTypefaceStyle(int textStyle) {
        mTypefaceStyle = textStyle;
        setHintTypeface();
    }

    /**
     * Getter for the value widget.
     *
     * @return the currently set value widget
     */
    public EditText getValueView() {
        return mSimplePropertyTextInputEditText;
    }

    /**
     * Setter for the value hint.
     *
     * @param hint the hint to be set
     */
    public void setHint(CharSequence hint) {
        mSimplePropertyTextInputEditText.setHint(hint);
    }

    /**
     * Setter for the hint text color.
     *
     * @param color the hint text color
     */
    public void setHintTextColor(int color) {
        mSimplePropertyTextInputEditText.setHintTextColor(color);
    }

    /**
     * Setter for the hint text color.
     *
     * @param colors the text color arrangement for different states
     */
    public void setHintTextColor(ColorStateList colors) {
        mSimplePropertyTextInputEditText.setHintTextColor(colors);
    }

    /**
     * Checks whether helper text is enabled in the {@link SimplePropertyFormCell}.
     *
     * @return true if helper text is enabled in the {@link SimplePropertyFormCell}; otherwise, false.
     */
    public boolean isHelperTextEnabled() {
        return mSimplePropertyCellTextInputLayout.isHelperTextEnabled();
    }

    /**
     * Checks whether helper is enabled in the {@link SimplePropertyFormCell}.
     *
     * @return true if helper is enabled in the {@link SimplePropertyFormCell}; otherwise, false.
     */
    @Override
    public boolean isHelperEnabled() {
        return mSimplePropertyCellTextInputLayout.isHelperTextEnabled();
    }

    /**
     * Sets helper text enabled in the if passed true; otherwise set it as false {@link SimplePropertyFormCell}.
     */
    @Override
    public void setHelperEnabled(boolean helperEnabled) {
        mSimplePropertyCellTextInputLayout.setHelperTextEnabled(helperEnabled);
    }

    /**
     * Returns the current helper text message in the {@link SimplePropertyFormCell}.
     *
     * @return Helper text message.
     */
    @Override
    public CharSequence getHelperText() {
        return mSimplePropertyCellTextInputLayout.getHelperText();
    }

    /**
     * Setter for the helper text.
     *
     * @param helperText the helper text to be set
     */
    @Override
    public void setHelperText(CharSequence helperText) {
        mSimplePropertyCellTextInputLayout.setHelperText(helperText);

        // The helper view is looked up after setHelperText because it may not exist until helper
        // text is enabled and set; when it is absent, the height adjustment is skipped.
        TextView view = mSimplePropertyCellTextInputLayout.findViewById(R.id.textinput_helper_text);
        if (view != null) {
            adjustHelperAndErrorViewHeight(view);
        }
    }

    /**
     * Setter for the helper text color.
     *
     * @param textColor the helper text color
     */
    public void setHelperTextColor(int textColor) {
        setHelperTextColor(ColorStateList.valueOf(textColor));
    }

    /**
     * Setter for the helper text color.
     *
     * @param textColor the helper text color
     */
    public void setHelperTextColor(ColorStateList textColor) {
        mSimplePropertyCellTextInputLayout.setHelperTextColor(textColor);
    }

    /**
     * Setter for the helper text appearance.
     *
     * @param helperTextAppearance the helper text appearance
     */
    @Override
    public void setHelperTextAppearance(int helperTextAppearance) {
        // The explicit helper color is cleared before the appearance is applied.
        mSimplePropertyCellTextInputLayout.setHelperTextColor(null);
        mSimplePropertyCellTextInputLayout.setHelperTextTextAppearance(helperTextAppearance);
    }

    /**
     * Checks whether error is enabled in the {@link SimplePropertyFormCell}.
     *
     * @return true if error is enabled in the {@link SimplePropertyFormCell}; otherwise, false.
     */
    @Override
    public boolean isErrorEnabled() {
        return mSimplePropertyCellTextInputLayout.isErrorEnabled();
    }

    /**
     * Sets error enabled in the if passed true; otherwise set it as false {@link SimplePropertyFormCell}.
     *
     * @param isErrorEnabled true for error enabled; otherwise, false
     */
    @Override
    public void setErrorEnabled(boolean isErrorEnabled) {
        mSimplePropertyCellTextInputLayout.setErrorEnabled(isErrorEnabled);
        drawableStateChanged();
    }

    /**
     * Returns the current error message in the {@link SimplePropertyFormCell}.
     *
     * @return Error message.
     */
    @Override
    public CharSequence getError() {
        return mSimplePropertyCellTextInputLayout.getError();
    }

    /**
     * Setter for the error text.
     *
     * @param error the error text to be set
     */
    @Override
    public void setError(CharSequence error) {
        mSimplePropertyCellTextInputLayout.setError(error);

        TextView view = mSimplePropertyCellTextInputLayout.findViewById(R.id.textinput_error);
        if (view != null) {
            adjustHelperAndErrorViewHeight(view);
        }

        // The error icon is made reachable by accessibility services but not checkable, so it is
        // not announced as a toggle.
        CheckableImageButton errorIcon = mSimplePropertyCellTextInputLayout.findViewById(R.id.text_input_error_icon);
        if (errorIcon != null) {
            errorIcon.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            errorIcon.setCheckable(false);
        }

        drawableStateChanged();
    }

    /**
     * Setter for the error text color.
     *
     * @param textColor the error text color
     */
    public void setErrorTextColor(int textColor) {
        setErrorTextColor(ColorStateList.valueOf(textColor));
    }

    /**
     * Setter for the error text color.
     *
     * @param textColor the error text color
     */
    public void setErrorTextColor(ColorStateList textColor) {
        mSimplePropertyCellTextInputLayout.setErrorTextColor(textColor);
    }

    /**
     * Setter for the error text appearance.
     *
     * @param errorTextAppearance the error text appearance
     */
    @Override
    public void setErrorTextAppearance(int errorTextAppearance) {
        // The explicit error color is cleared before the appearance is applied.
        mSimplePropertyCellTextInputLayout.setErrorTextColor(null);
        mSimplePropertyCellTextInputLayout.setErrorTextAppearance(errorTextAppearance);
    }

    /**
     * Getter for the error widget.
     *
     * @return the error widget
     */
    @Override
    public TextView getErrorView() {
        return null;
    }

    /**
     * Setter for the text input layout.
     *
     * @param focusedColor the text input box outline color for focused state
     */
    public void setBoxStrokeColorFocused(int focusedColor) {
        mSimplePropertyCellTextInputLayout.setBoxStrokeColor(focusedColor);
    }

    /**
     * Setter for the text input layout.
     *
     * @param colorStateList the text input box outline color for all states
     */
    public void setBoxStrokeColor(ColorStateList colorStateList) {
        mSimplePropertyCellTextInputLayout.setBoxStrokeColorStateList(colorStateList);
    }

    /**
     * Sets the text input box outline color for error state.
     *
     * @param color the text input box outline color for error state
     */
    public void setBoxStrokeErrorColor(int color) {
        setBoxStrokeErrorColor(ColorStateList.valueOf(color));
    }

    /**
     * Setter for the text input box outline color for error state.
     *
     * @param colors the text input box outline color for error state
     */
    public void setBoxStrokeErrorColor(ColorStateList colors) {
        mSimplePropertyCellTextInputLayout.setBoxStrokeErrorColor(colors);
    }

    /**
     * Returns the current prefix value.
     *
     * @return the current prefix value
     */
    public CharSequence getPrefixText() {
        return mSimplePropertyCellTextInputLayout.getPrefixText();
    }

    /**
     * Setter for the prefix value.
     *
     * @param textPrefix the prefix value
     */
    public void setPrefixText(CharSequence textPrefix) {
        mSimplePropertyCellTextInputLayout.setPrefixText(textPrefix);

        TextView prefix = mSimplePropertyCellTextInputLayout.getPrefixTextView();
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        prefix.setLayoutParams(p);
        prefix.setGravity(Gravity.CENTER);
    }

    /**
     * Setter for the prefix text color.
     *
     * @param colorStateList the prefix text color arrangement for different states
     */
    public void setPrefixTextColor(ColorStateList colorStateList) {
        mSimplePropertyCellTextInputLayout.setPrefixTextColor(colorStateList);
    }

    /**
     * Accesses the current suffix value.
     *
     * @return Suffix value
     */
    public CharSequence getSuffixText() {
        return mSimplePropertyCellTextInputLayout.getSuffixText();
    }

    /**
     * Setter for the suffix value.
     *
     * @param textSuffix the suffix value
     */
    public void setSuffixText(CharSequence textSuffix) {
        mSimplePropertyCellTextInputLayout.setSuffixText(textSuffix);

        TextView suffix = mSimplePropertyCellTextInputLayout.getSuffixTextView();
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        suffix.setLayoutParams(p);
        suffix.setGravity(Gravity.CENTER);
    }

    /**
     * Setter for the suffix text color.
     *
     * @param colorStateList the suffix text color arrangement for different states
     */
    public void setSuffixTextColor(ColorStateList colorStateList) {
        mSimplePropertyCellTextInputLayout.setSuffixTextColor(colorStateList);
    }

    /**
     * Getter for the required field.
     *
     * @return the currently set state for required field
     */
    public boolean isIsRequiredField() {
        return super.isRequired();
    }

    /**
     * Setter for the required field.
     *
     * @param isRequiredField boolean value for required field
     */
    public void setRequiredField(boolean isRequiredField) {
        super.setIsRequired(isRequiredField);
    }

    /**
     * Getter for the listener of value changed.
     *
     * @return the listener of value changed
     */
    @Override
    public CellValueChangeListener<CharSequence> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    /**
     * Sets a listener which handles events when the cell value has changed.
     *
     * @param l the listener that needs to be attached
     */
    @Override
    public void setCellValueChangeListener(CellValueChangeListener<CharSequence> l) {
        mCellValueChangeListener = l;
    }

    /**
     * Getter for the cell widget type.
     *
     * @return the cell widget type.
     */
    @Override
    public int getCellType() {
        return WidgetType.SIMPLE_CELL.ordinal();
    }

    /**
     * Checks whether password toggle enabled in the {@link SimplePropertyFormCell}.
     *
     * @return true if password toggle enabled in the {@link SimplePropertyFormCell}; otherwise, false.
     */
    public boolean isPasswordToggleEnabled() {
        return mSimplePropertyCellTextInputLayout.getEndIconMode() == TextInputLayout.END_ICON_PASSWORD_TOGGLE;
    }

    /**
     * Sets one of the supported {@link SecondaryActionType}s.
     *
     * @param actionType One among the supported secondary action types.
     */
    public void setSecondaryActionType(SecondaryActionType actionType) {
        if (actionType == SecondaryActionType.BARCODE) {
            setScanIconMode();
        } else if (actionType == SecondaryActionType.PASSWORD) {
            setPasswordToggleIconMode();
        } else if (actionType == SecondaryActionType.NONE) {
            setNoneIconMode();
        }

        // The freshly set action is recorded as the icon to return to after the clear-text icon
        // has temporarily replaced it. The password toggle is not recorded because
        // restorePreviousEndIconFeatures leaves that mode in place.
        if (!isPasswordToggleEnabled()) {
            savePreviousEndIconFeatures();
        }
    }

    /**
     * Setter for the secondary action icon.
     *
     * @param icon {@link Drawable}
     */
    public void setSecondaryActionIcon(Drawable icon) {
        // Changing the end icon mode can move the caret, so its position is read before the change
        // and set back afterwards.
        int cursorLocation = mSimplePropertyTextInputEditText.getSelectionEnd();
        mSimplePropertyCellTextInputLayout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        mSimplePropertyCellTextInputLayout.setEndIconDrawable(icon);
        mSimplePropertyCellTextInputLayout.setEndIconCheckable(false);
        restorePreviousCursorPosition(cursorLocation);
    }

    /**
     * Setter for the secondary action icon tint list.
     *
     * @param tintList {@link ColorStateList}
     */
    public void setSecondaryActionIconTintList(ColorStateList tintList) {
        mEndIconTintList = tintList;
        mSimplePropertyCellTextInputLayout.setEndIconTintList(mEndIconTintList);
    }

    /**
     * Setter for the secondary action icon content description.
     *
     * @param contentDescription {@link CharSequence}
     */
    public void setSecondaryActionIconContentDescription(CharSequence contentDescription) {
        mSimplePropertyCellTextInputLayout.setEndIconContentDescription(contentDescription);
    }

    /**
     * Setter for the secondary action icon click listener.
     *
     * @param action {@link OnClickListener} to handle secondary action icon click
     */
    public void setSecondaryActionOnClickListener(OnClickListener action) {
        mEndIconOnClickListener = action;
        mSimplePropertyCellTextInputLayout.setEndIconOnClickListener(action);
    }

    /**
     * Setter for the enabled state. When disabled, the cell will be grayed out for all color and icons. And the cell
     * will not respond to user interaction.
     *
     * @param enabled boolean value for the enabled state
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled cell is drawn at half opacity in addition to the muted colors below.
        setAlpha(enabled ? 1.0f : 0.5f);
        mSimplePropertyCellTextInputLayout.setEnabled(enabled);

        if (enabled == false) {
            int color = MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t3,
                    getContext().getResources().getColor(R.color.sap_ui_formcell_hint_color, null));
            mSimplePropertyCellKey.setTextColor(color);
            mSimplePropertyTextInputEditText.setTextColor(color);
            mSimplePropertyCellTextInputLayout.setHelperTextColor(ColorStateList.valueOf(color));
            mSimplePropertyCellTextInputLayout.setBoxBackgroundColorStateList(ColorStateList.valueOf(
                    MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_s4, getContext().getResources()
                            .getColor(R.color.sap_ui_formcell_hint_color, null))));
            mSimplePropertyCellTextInputLayout.setBoxStrokeWidth(0);
        } else {
            mSimplePropertyCellTextInputLayout.setBoxBackgroundColor(Color.TRANSPARENT);
            mSimplePropertyCellTextInputLayout.setBoxStrokeWidth(getContext().getResources()
                    .getDimensionPixelSize(R.dimen.simple_property_form_cell_box_stroke_width));
        }
    }

    /**
     * Getter for the checking the editable state.
     *
     * @return whether or not the cell we currently edit the value
     */
    @Override
    public boolean isEditable() {
        return mIsEditable;
    }

    /**
     * Setter for the editable state.
     *
     * @param editable whether or not the cell we currently edit the value
     */
    @Override
    public void setEditable(boolean editable) {
        mIsEditable = editable;
        int color;

        if (!editable) {
            mSimplePropertyTextInputEditText.setHorizontallyScrolling(false);
            // A null key listener stops typing while the text stays readable and selectable.
            // setEditable(true) undoes this through setInputType.
            mSimplePropertyTextInputEditText.setKeyListener(null);
            color = MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_s4,
                    getContext().getResources().getColor(R.color.sap_ui_formcell_hint_color, null));
            mSimplePropertyCellTextInputLayout.setBoxBackgroundColorStateList(ColorStateList.valueOf(color));
            mSimplePropertyCellTextInputLayout.setBoxStrokeWidth(0);
            // Read-only fields do not take focus from touch. drawableStateChanged reapplies this
            // on every state change.
            mSimplePropertyTextInputEditText.setFocusableInTouchMode(false);
        } else {
            mSimplePropertyTextInputEditText.setInputType(mInputType);
            mSimplePropertyTextInputEditText.setFocusableInTouchMode(true);
            // NoteFormCell wraps its lines instead of scrolling horizontally.
            if (!(this instanceof NoteFormCell)) {
                mSimplePropertyTextInputEditText.setHorizontallyScrolling(true);
            }
            mSimplePropertyCellTextInputLayout.setBoxBackgroundColor(Color.TRANSPARENT);
            mSimplePropertyCellTextInputLayout.setBoxStrokeWidth(getContext().getResources()
                    .getDimensionPixelSize(R.dimen.simple_property_form_cell_box_stroke_width));
            mSimplePropertyCellTextInputLayout.setBoxStrokeWidthFocused(getContext().getResources()
                    .getDimensionPixelSize(R.dimen.simple_property_form_cell_box_stroke_width_focused));
        }
        drawableStateChanged();
    }

    /**
     * Sets whether the form cell should have a single line.
     *
     * @param singleLine {@code true} if the field can only be one line
     */
    public void setSingleLine(boolean singleLine) {
        mSimplePropertyTextInputEditText.setSingleLine(singleLine);
    }

    /**
     * Makes the form cell exactly this many lines tall.
     *
     * @param lines an integer that sets the number of lines
     */
    public void setLines(int lines) {
        mSimplePropertyTextInputEditText.setLines(lines);
    }

    /**
     * Sets the maximum number of lines to display in the field.
     *
     * @param maxlines an integer that sets the maximum number of lines
     */
    public void setMaxLines(int maxlines) {
        mSimplePropertyTextInputEditText.setMaxLines(maxlines);
    }

    /**
     * Sets the minimum number of lines to display in the field.
     *
     * @param minlines an integer that sets the minimum number of lines to display
     */
    public void setMinLines(int minlines) {
        mSimplePropertyTextInputEditText.setMinLines(minlines);
    }

    /**
     * Setter for the input type. Types without an input class are ignored.
     *
     * @param type the type of data contained in the text, for example, a password or plain text
     */
    public void setInputType(int type) {
        // Types whose class bits are TYPE_NULL are ignored, so mInputType always holds a real
        // class that setEditable(true) can restore. For example, 0 is dropped, while
        // TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL is kept.
        if ((type & InputType.TYPE_MASK_CLASS) != InputType.TYPE_NULL) {
            mInputType = type;
            mSimplePropertyTextInputEditText.setInputType(type);
            setHintTypeface();
        }
    }

    /**
     * Sets how the text should be ellipsized.
     *
     * @param ellipsize the truncation mode
     */
    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        mSimplePropertyTextInputEditText.setEllipsize(ellipsize);
    }

    /**
     * Provide additional, editor-specific options.
     *
     * @param imeOptions supplied here as bit fields and will be reported with {@link android.view.inputmethod.EditorInfo#imeOptions}.
     *                   See {@link android.view.inputmethod.EditorInfo} for a complete list of possible imeOptions.
     */
    public void setImeOptions(int imeOptions) {
        mSimplePropertyTextInputEditText.setImeOptions(imeOptions);
    }

    /**
     * Sets whether the text can be selected.
     *
     * @param selectable {@code true} if the text can be selected
     */
    public void setTextIsSelectable(boolean selectable) {
        mIsSelectable = selectable;
        mSimplePropertyTextInputEditText.setTextIsSelectable(selectable);
    }

    /**
     * Sets a listener to receive UI input events for edit text.
     *
     * @param l the listener that needs to be attached
     */
    public void setValueOnTouchListener(OnTouchListener l) {
        mSimplePropertyTextInputEditText.setOnTouchListener(l);
    }

    /**
     * Sets a listener to add focus change listener for edit text.
     *
     * @param l the listener that needs to be attached
     */
    public void setValueOnFocusChangeListener(OnFocusChangeListener l) {
        // On focus gain, the current end icon is saved (except for the password toggle) and
        // replaced by the clear-text icon when there is text. On focus loss, the error icon is
        // shown if there is error text; otherwise the saved icon comes back. The caller's listener
        // runs after this built-in handling and never replaces it. Passing null installs only the
        // built-in part.
        OnFocusChangeListener focusChangeListener = (v, isFocused) -> {
            if (isEditable()) {
                if (isFocused) {
                    if (!isPasswordToggleEnabled()) {
                        savePreviousEndIconFeatures();
                    }

                    if (wasPreviousEndIconModeNotNone()) {
                        showErrorIcon(false);
                    }

                    if (!(SimplePropertyFormCell.this instanceof NoteFormCell) &&
                            !isPasswordToggleEnabled() && !TextUtils.isEmpty(getValue())) {
                        showErrorIcon(false);
                        setClearTextIconMode();
                    }
                } else {
                    if (isError()) {
                        showErrorIcon(true);
                    } else {
                        restorePreviousEndIconFeatures();
                    }
                }
            }

            if (l != null) {
                l.onFocusChange(v, isFocused);
            }
        };

        mSimplePropertyTextInputEditText.setOnFocusChangeListener(focusChangeListener);
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        super.setContentDescription(contentDescription);
    }

    /**
     * Set a content description for the edittext in this form cell.
     *
     * @param contentDescription a content description text
     */
    public void setEditTextContentDescription(CharSequence contentDescription) {
        mEditTextContentDescription = contentDescription;
        // The EditText's own accessibility node gets the same text, so it matches the cell's
        // announcement.
        ViewCompat.setAccessibilityDelegate(mSimplePropertyTextInputEditText, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, final AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setText(contentDescription);
            }
        });
    }

    /**
     * Checks whether character counter functionality enabled in {@link SimplePropertyFormCell}.
     *
     * @return true if character counter functionality is enabled in {@link SimplePropertyFormCell}; otherwise, false.
     */
    public boolean isCharacterCounterEnabled() {
        return mSimplePropertyCellTextInputLayout.isCounterEnabled();
    }

    /**
     * Enable or disable character counter functionality in {@link SimplePropertyFormCell}.
     *
     * @param enabled If true character counter functionality will be enabled.
     */
    public void setCharacterCounterEnabled(boolean enabled) {
        mSimplePropertyCellTextInputLayout.setCounterEnabled(enabled);

        determineDisableInputOnCharacterCounterOverflow();
    }

    /**
     * Accesses the current character counter maximum length.
     *
     * @return the current character counter maximum length
     */
    public int getCharacterCounterMaxLength() {
        return mSimplePropertyCellTextInputLayout.getCounterMaxLength();
    }

    /**
     * Setter for the character counter maximum length.
     *
     * @param maximumLength Maximum length to be set.
     */
    public void setCharacterCounterMaxLength(int maximumLength) {
        mSimplePropertyCellTextInputLayout.setCounterMaxLength(maximumLength);

        determineDisableInputOnCharacterCounterOverflow();
    }

    /**
     * Checks whether {@link #setDisableInputOnCharacterCounterOverflow(boolean)} is enabled.
     *
     * @return true if the field is enabled; otherwise false.
     */
    public boolean isDisableInputOnCharacterCounterOverflow() {
        return mDisableInputOnCharacterCounterOverflow;
    }

    /**
     * Enable to stop accepting new character entry once character counter has overflowed.
     * This is useful when you want to restrict the user to enter input above character counter length.
     * By default this flag is disabled.
     *
     * @param disableInput Parameter to restrict the input to stop after exceeding character counter length.
     */
    public void setDisableInputOnCharacterCounterOverflow(boolean disableInput) {
        mDisableInputOnCharacterCounterOverflow = disableInput;

        determineDisableInputOnCharacterCounterOverflow();
    }

    /**
     * Getter for the character counter text color.
     *
     * @return ColorStateList for character counter text color
     */
    public ColorStateList getCharacterCounterTextColor() {
        return mCharacterCounterTextColor;
    }

    /**
     * Setter for the character counter text color.
     *
     * @param counterTextColor {@link ColorStateList}
     */
    public void setCharacterCounterTextColor(ColorStateList counterTextColor) {
        mCharacterCounterTextColor = counterTextColor;

        mSimplePropertyCellTextInputLayout.setCounterTextColor(mCharacterCounterTextColor);
    }

    /**
     * Getter for the character counter text appearance.
     *
     * @return The style resource ID for character counter text appearance.
     */
    public int getCharacterCounterTextAppearance() {
        return mCharacterCounterTextAppearance;
    }

    /**
     * Setter for the character counter text appearance.
     * By default {@link R.style#TextAppearance_Fiori_Formcell_Helper}
     *
     * @param counterTextAppearance The style resource ID for character counter text appearance.
     */
    public void setCharacterCounterTextAppearance(int counterTextAppearance) {
        mCharacterCounterTextAppearance = counterTextAppearance;

        mSimplePropertyCellTextInputLayout.setCounterTextAppearance(mCharacterCounterTextAppearance);
    }

    /**
     * Getter for the character counter overflow text color.
     *
     * @return ColorStateList to get character counter overflow text color.
     */
    public ColorStateList getCharacterCounterOverflowTextColor() {
        return mCharacterCounterOverflowTextColor;
    }

    /**
     * Setter for the character counter overflow text color.
     * By default {@link R.color#sap_ui_negative_text}.
     *
     * @param counterOverflowTextColor {@link ColorStateList} for counter overflow character text color to be set.
     */
    public void setCharacterCounterOverflowTextColor(ColorStateList counterOverflowTextColor) {
        mCharacterCounterOverflowTextColor = counterOverflowTextColor;

        mSimplePropertyCellTextInputLayout.setCounterOverflowTextColor(mCharacterCounterOverflowTextColor);
    }

    /**
     * Getter for the character counter overflow text appearance.
     *
     * @return The style resource ID for counter overflow character text appearance.
     */
    public int getCharacterCounterOverflowTextAppearance() {
        return mCharacterCounterOverflowTextAppearance;
    }

    /**
     * Setter for the character counter overflow text appearance.
     * By default {@link R.style#TextAppearance_Fiori_Formcell_Error}
     *
     * @param overflowTextAppearance The style resource ID for counter overflow character text appearance to be set.
     */
    public void setCharacterCounterOverflowTextAppearance(int overflowTextAppearance) {
        mCharacterCounterOverflowTextAppearance = overflowTextAppearance;

        mSimplePropertyCellTextInputLayout.setCounterOverflowTextAppearance(mCharacterCounterOverflowTextAppearance);
    }

    /**
     * Getter for the character counter overflow listener.
     *
     * @return Returns OnCharacterCounterOverflowListener.
     */
    public OnCharacterCounterOverflowListener getOnCharacterCounterOverflowListener() {
        return mOnCharacterCounterOverflowListener;
    }

    /**
     * Setter for the character counter overflow listener. Once character counter overflowed
     * {@link OnCharacterCounterOverflowListener#onCharacterCounterOverflowed(boolean)} callback will be invoked.
     *
     * @param listener OnCharacterCounterOverflowListener to be set for character counter overflow listener.
     */
    public void setOnCharacterCounterOverflowListener(OnCharacterCounterOverflowListener listener) {
        mOnCharacterCounterOverflowListener = listener;
    }

    /**
     * Checks whether character counter overflowed on not.
     *
     * @return boolean value for character counter overflow
     */
    public boolean hasCharacterCounterOverflowed() {
        // Only strictly longer text counts as overflow, measured in raw characters and not through
        // a custom LengthCounter. For example, with a maximum of 100, 100 characters give false
        // and 101 give true.
        return isCharacterCounterEnabled() && getValue() != null &&
                getValue().length() > getCharacterCounterMaxLength();
    }

    /**
     * Getter for the instance of {@link TextInputLayout.LengthCounter} which is in charge of updating
     * text in the the text input counter.
     *
     * @return LengthCounter the length counter which has to be used for character count.
     */
    public TextInputLayout.LengthCounter getCharacterLengthCounter() {
        return mSimplePropertyCellTextInputLayout.getLengthCounter();
    }

    /**
     * Setter for the character length counter instance using {@link TextInputLayout.LengthCounter}.
     *
     * @param counter LengthCounter to be set.
     */
    public void setCharacterLengthCounter(TextInputLayout.LengthCounter counter) {
        mSimplePropertyCellTextInputLayout.setLengthCounter(counter);
    }

    /**
     * Opens the barcode scanner dialog and sets the scanned result as the value.
     */
    public void setDefaultScanOnClickListener() {
        // Works only in a FragmentActivity; in any other context the click does nothing.
        // FragmentManager keeps one result listener per request key, so the cell that opened the
        // scanner most recently receives the scanned text.
        Activity activity = Utility.findActivity(getContext());
        if (activity instanceof FragmentActivity) {
            Utility.hideKeyboard(activity);
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            QRCodeReaderDialogFragment newFragment = QRCodeReaderDialogFragment.newInstance(new QRCodeConfig.Builder().build());
            fragmentManager.setFragmentResultListener(QRCodeReaderDialogFragment.BARCODE_REQUEST_KEY, (LifecycleOwner) activity,
                    (key, bundle) -> {
                        // get fragment results
                        String result = bundle.getString(QRCodeReaderDialogFragment.BARCODE_RESULT_KEY);
                        // A missing result string sets empty text.
                        mSimplePropertyTextInputEditText.setText(result);
                    }
            );
            newFragment.show(fragmentManager, QRCodeReaderDialogFragment.TAG);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On any touch down inside this cell, a focused TextInputEditText elsewhere in the
        // activity whose visible area does not contain the touch loses focus and its soft keyboard
        // is hidden. The event is still dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Activity active = Utility.findActivity(getContext());
            if (active != null) {
                View currentFocused = active.getCurrentFocus();
                final View v = currentFocused;
                if (v instanceof TextInputEditText) {
                    Rect outRect = new Rect();
                    v.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        v.clearFocus();
                        InputMethodManager imm = (InputMethodManager) active.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            // The parent state is stored under "super"; state that is not a Bundle goes to the
            // parent unchanged.
            super.onRestoreInstanceState(bundle.getParcelable("super"));

            // The input type is restored first so that setEditable(true) below reapplies the saved
            // type. The saved type is the EditText's current one, which may be the password type
            // set by the password toggle.
            mInputType = bundle.getInt("mInputType");
            setValue(bundle.getCharSequence("value"));
            // setEditable(false) removes the key listener, and setEditable(true) puts one back
            // through setInputType(mInputType). Running it after the value is set leaves the text
            // in place either way.
            setEditable(bundle.getBoolean("isEditable"));
            setRequiredField(bundle.getBoolean("isRequired"));
            // Keeps the last reported overflow state, so the overflow listener fires only when a
            // restored cell actually crosses the limit again.
            mPreviousCharacterCounterOverflowState = bundle.getBoolean("mPreviousCharacterCounterMaxLimitOverflowState");

            setHintTypeface();
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle state = new Bundle();

        state.putParcelable("super", super.onSaveInstanceState());
        state.putBoolean("isEditable", mIsEditable);
        state.putBoolean("isRequired", super.isRequired());
        state.putCharSequence("value", mSimplePropertyTextInputEditText.getText());
        state.putInt("mInputType", mSimplePropertyTextInputEditText.getInputType());
        state.putBoolean("mPreviousCharacterCounterMaxLimitOverflowState", mPreviousCharacterCounterOverflowState);

        return state;
    }

    /**
     * Only this cell's own state is saved, not that of its child views. Every cell inflates the
     * same layout with the same child IDs, so several cells in one screen would overwrite each
     * other's EditText state in the shared container. The value is instead carried in the cell's
     * own bundle.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    /**
     * Restores only this cell's own state, matching dispatchSaveInstanceState; children's state
     * comes from the cell's bundle in onRestoreInstanceState.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setOrientationListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // Reports focus changes of the whole cell, passing the current text.
        if (mCellValueChangeListener != null) {
            mCellValueChangeListener.focusChanged(mSimplePropertyTextInputEditText.getText());
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int keyTextAppearance;
        ColorStateList keyTextColor;

        // The focused key styling applies only when the cell is editable, focused and enabled;
        // every other case uses the unfocused styling.
        if (isEditable() && FormCellMetadataLayout.arrayContains(getDrawableState(), android.R.attr.state_focused) &&
                FormCellMetadataLayout.arrayContains(getDrawableState(), android.R.attr.state_enabled)) {
            keyTextAppearance = mKeyTextAppearance;
            keyTextColor = mKeyColorFocused;
        } else {
            keyTextAppearance = mKeyTextAppearanceUnfocused;
            keyTextColor = mKeyColorUnFocused;

            if (!isEditable()) {
                mSimplePropertyTextInputEditText.setFocusableInTouchMode(false);
            }
        }

        // Priority for the key color is error text first, then counter overflow, then the
        // focus-based color. The required indicator below follows whichever color wins.
        if (isError()) {
            keyTextColor = mKeyColorError;
        } else if (hasCharacterCounterOverflowed()) {
            keyTextColor = getCharacterCounterOverflowTextColor();
        }

        mSimplePropertyCellKey.setTextAppearance(keyTextAppearance);
        mSimplePropertyCellKey.setTextColor(keyTextColor);

        if (isRequired()) {
            setRequiredIndicatorColor(keyTextColor.getDefaultColor());
        }

        // setTextAppearance above resets the typeface and size on every state change, so the
        // custom key typeface and size must be reapplied after it.
        if (mSetKeyTypeface) {
            mSimplePropertyCellKey.setTypeface(mKeyTypeface, mKeyTypefaceStyle);
        }

        if (mSetKeyTextSize) {
            mSimplePropertyCellKey.setTextSize(mKeyTextSizeUnit, mKeyTextSize);
        }

        CheckableImageButton endIcon = mSimplePropertyCellTextInputLayout.findViewById(R.id.text_input_end_icon);

        if (endIcon != null) {
            if (isEditable()) {
                endIcon.setAlpha(1.0f);
                endIcon.setClickable(true);
            } else {
                // A read-only cell hides the end icon with zero alpha and makes it unclickable,
                // which keeps its space in the layout. It is never focusable, so focus moves
                // straight through the cell.
                endIcon.setAlpha(0.0f);
                endIcon.setClickable(false);
            }
            endIcon.setFocusable(false);
        }

        // The cursor and selection-handle getters exist only from API 29. Their tint follows the
        // same priority as the key: error, then overflow, then the normal box stroke color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Drawable cursorDrawable = mSimplePropertyTextInputEditText.getTextCursorDrawable();
            Drawable selectHandleCenter = mSimplePropertyTextInputEditText.getTextSelectHandle();
            Drawable selectHandleLeft = mSimplePropertyTextInputEditText.getTextSelectHandleLeft();
            Drawable selectHandleRight = mSimplePropertyTextInputEditText.getTextSelectHandleRight();
            ColorStateList textCursorColor;

            if (isError()) {
                textCursorColor = mSimplePropertyCellTextInputLayout.getBoxStrokeErrorColor();
            } else if (hasCharacterCounterOverflowed()) {
                textCursorColor = getCharacterCounterOverflowTextColor();
            } else {
                textCursorColor = ColorStateList.valueOf(mSimplePropertyCellTextInputLayout.getBoxStrokeColor());
            }

            cursorDrawable.mutate().setTint(textCursorColor.getDefaultColor());
            selectHandleCenter.mutate().setTint(textCursorColor.getDefaultColor());
            selectHandleLeft.mutate().setTint(textCursorColor.getDefaultColor());
            selectHandleRight.mutate().setTint(textCursorColor.getDefaultColor());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With a hardware keyboard, releasing Enter clicks the end icon (scan, clear or password
        // toggle) and consumes the event. NoteFormCell is excluded so Enter can still insert new
        // lines there.
        if (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS &&
                !(this instanceof NoteFormCell) && event.getAction() == KeyEvent.ACTION_UP &&
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            CheckableImageButton endIcon = mSimplePropertyCellTextInputLayout.findViewById(R.id.text_input_end_icon);

            if (endIcon != null) {
                endIcon.performClick();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    private void adjustMargins() {
        // Only the width and height of the inflated params carry over; every margin is set here.
        // This runs again on each orientation change.
        LinearLayout.LayoutParams keyLayoutParams = new LinearLayout.LayoutParams(mSimplePropertyCellKey.getLayoutParams());
        keyLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.simple_property_form_cell_margin);
        keyLayoutParams.bottomMargin = (int)
                getResources().getDimension(R.dimen.simple_property_form_cell_key_bottom_margin);
        keyLayoutParams.leftMargin = mHorizontalMargin;
        keyLayoutParams.rightMargin = mHorizontalMargin;
        mSimplePropertyCellKey.setLayoutParams(keyLayoutParams);

        LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(
                mSimplePropertyCellTextInputLayout.getLayoutParams());
        inputLayoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.simple_property_form_cell_margin);
        inputLayoutParams.leftMargin = mHorizontalMargin;
        inputLayoutParams.rightMargin = mHorizontalMargin;
        mSimplePropertyCellTextInputLayout.setLayoutParams(inputLayoutParams);

        int padding = (int) getResources().getDimension(R.dimen.simple_property_form_cell_padding);
        // Only the vertical padding is replaced; the horizontal padding stays as the EditText had
        // it.
        mSimplePropertyTextInputEditText.setPadding(mSimplePropertyTextInputEditText.getPaddingLeft(),
                padding, mSimplePropertyTextInputEditText.getPaddingRight(), padding);
    }

    private void adjustHelperAndErrorViewHeight(TextView view) {
        int lineHeight = (int) getResources().getDimension(R.dimen.simple_property_form_cell_helper_error_line_height);
        int topBottomPadding = (int) getResources().getDimension(R.dimen.simple_property_form_cell_helper_error_padding);

        // setLineHeight is available only from API 28. Older versions approximate the same line
        // height through extra line spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view.setLineHeight(lineHeight);
        } else {
            view.setLineSpacing(Utility.getSpacingAdd(view.getPaint(), lineHeight), 1.0f);
        }

        view.setPadding(view.getPaddingLeft(), topBottomPadding, view.getPaddingRight(), topBottomPadding);
    }

    private void setClearTextIconMode() {
        // The clear-text icon is installed only while the EditText has focus.
        if (mSimplePropertyTextInputEditText.isFocused()) {
            setSecondaryActionIcon(getContext().getResources().getDrawable(R.drawable.ic_outline_cancel_24, getContext().getTheme()));
            setSecondaryActionIconContentDescription(getContext().getResources().getString(R.string.clear_text_end_icon_content_description));
            setSecondaryActionIconTintList(ColorStateList.valueOf(MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t3,
                    getContext().getResources().getColor(R.color.sap_ui_formcell_hint_color, getContext().getTheme()))));
            // Set on the layout directly rather than through setSecondaryActionOnClickListener, so
            // that savePreviousEndIconFeatures keeps the real secondary action and not this
            // temporary one.
            mSimplePropertyCellTextInputLayout.setEndIconOnClickListener(v -> {
                if (!TextUtils.isEmpty(getValue())) {
                    mSimplePropertyTextInputEditText.getText().clear();
                }
            });
        }
    }

    private void setPasswordToggleIconMode() {
        int cursorLocation = mSimplePropertyTextInputEditText.getSelectionEnd();
        // Only the EditText gets the password type; mInputType keeps the caller's type, so
        // setNoneIconMode can go back to it.
        mSimplePropertyTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mSimplePropertyCellTextInputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        mSimplePropertyTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mSimplePropertyCellTextInputLayout.setEndIconDrawable(getContext().getResources().getDrawable(R.drawable.ic_show_hide_password, getContext().getTheme()));
        mSimplePropertyCellTextInputLayout.setEndIconTintList(
                ColorStateList.valueOf(MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t3,
                        getContext().getResources().getColor(R.color.sap_ui_formcell_hint_color, getContext().getTheme()))));
        restorePreviousCursorPosition(cursorLocation);
    }

    private void setScanIconMode() {
        setSecondaryActionIcon(getContext().getResources().getDrawable(R.drawable.ic_sap_icon_scan, getContext().getTheme()));
        setSecondaryActionIconContentDescription(getContext().getResources().getString(R.string.simple_property_form_cell_barcode_desc));
        setSecondaryActionIconTintList(ColorStateList.valueOf(MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t3,
                getContext().getResources().getColor(R.color.sap_ui_formcell_hint_color, getContext().getTheme()))));
        setSecondaryActionOnClickListener(v -> {
            setDefaultScanOnClickListener();
        });
    }

    private void setNoneIconMode() {
        int cursorLocation = mSimplePropertyTextInputEditText.getSelectionEnd();

        // Choosing NONE while a non-note cell is focused and has text still shows the clear-text
        // icon; otherwise the end icon is removed.
        if (!(SimplePropertyFormCell.this instanceof NoteFormCell) && !isPasswordToggleEnabled()
                && !TextUtils.isEmpty(getValue()) && mSimplePropertyTextInputEditText.isFocused()) {
            setClearTextIconMode();
        } else {
            mSimplePropertyCellTextInputLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
        }

        // Returning from the password toggle reapplies the remembered input type. Read-only cells
        // skip this because setInputType installs a key listener again, which would make the text
        // editable.
        if (mIsEditable && mSimplePropertyTextInputEditText.getInputType() != mInputType) {
            mSimplePropertyTextInputEditText.setInputType(mInputType);
        }
        restorePreviousCursorPosition(cursorLocation);
    }

    private void setHintTypeface() {
        TypedValue typedValue = new TypedValue();
        Typeface systemDefaultTypeface;

        if (getContext().getTheme().resolveAttribute(
                android.R.attr.fontFamily, typedValue, true)) {
            systemDefaultTypeface = ResourcesCompat.getFont(getContext(), typedValue.resourceId);
        } else {
            systemDefaultTypeface = ResourcesCompat.getFont(getContext(), R.font.fiori72);
        }

        // The italic style is used only while the field is empty and the theme asks for it.
        // afterTextChanged calls this method on every edit, so the typeface flips as the text
        // empties or fills. The font comes from the theme's fontFamily, or fiori72 if none is set.
        if (mItalicizeHintText != 0 && TextUtils.isEmpty(mSimplePropertyTextInputEditText.getText())) {
            mSimplePropertyTextInputEditText.setTypeface(systemDefaultTypeface, Typeface.ITALIC);
        } else {
            mSimplePropertyTextInputEditText.setTypeface(systemDefaultTypeface, mTypefaceStyle);
        }
    }

    /**
     * Error is defined by non-empty error text, whether or not error display is enabled.
     */
    private boolean isError() {
        return !TextUtils.isEmpty(getError());
    }

    /**
     * The unsaved marker -2 also counts as "not NONE", so callers take the restore path, which
     * then resolves it through setNoneIconMode.
     */
    private boolean wasPreviousEndIconModeNotNone() {
        return mPreviousEndIconMode != TextInputLayout.END_ICON_NONE;
    }

    /**
     * A null drawable removes the error icon from the end of the field.
     */
    private void showErrorIcon(boolean show) {
        Drawable errorIcon;

        if (show) {
            errorIcon = getContext().getResources().getDrawable(R.drawable.ic_outline_error_outline_24, getContext().getTheme());
        } else {
            errorIcon = null;
        }

        mSimplePropertyCellTextInputLayout.setErrorIconDrawable(errorIcon);
    }

    private void savePreviousEndIconFeatures() {
        mPreviousEndIconMode = mSimplePropertyCellTextInputLayout.getEndIconMode();
        mPreviousEndIconDrawable = mSimplePropertyCellTextInputLayout.getEndIconDrawable();
        mPreviousEndIconContentDescription = mSimplePropertyCellTextInputLayout.getEndIconContentDescription();
        // Listener and tint come from this class's fields, which track only what went through
        // setSecondaryActionOnClickListener and setSecondaryActionIconTintList. The clear-text
        // listener is set on the layout directly, so it is never saved here.
        mPreviousEndIconClickListener = mEndIconOnClickListener;
        mPreviousEndIconTintList = mEndIconTintList;
    }

    private void restorePreviousEndIconFeatures() {
        if (!isPasswordToggleEnabled()) {
            // Nothing has been saved yet, so the NONE behavior, including the clear-text case,
            // decides the icon.
            if (mPreviousEndIconMode == -2) {
                setNoneIconMode();
            } else {
                mSimplePropertyCellTextInputLayout.setEndIconMode(mPreviousEndIconMode);
                mSimplePropertyCellTextInputLayout.setEndIconDrawable(mPreviousEndIconDrawable);
                mSimplePropertyCellTextInputLayout.setEndIconTintList(mPreviousEndIconTintList);
                mSimplePropertyCellTextInputLayout.setEndIconContentDescription(mPreviousEndIconContentDescription);

                // A null saved listener leaves whatever click handler the layout currently has in
                // place.
                if (mPreviousEndIconClickListener != null) {
                    mSimplePropertyCellTextInputLayout.setEndIconOnClickListener(mPreviousEndIconClickListener);
                }
            }
        }
    }

    private void restorePreviousCursorPosition(int value) {
        mSimplePropertyTextInputEditText.setSelection(value);
    }

    /**
     * Runs from each of the three counter setters, so the order in which they are called does not
     * matter. The LengthFilter also applies to setValue, so with a maximum of 10, setting 11
     * characters stores the first 10. Both branches replace any filters set on the EditText
     * directly.
     */
    private void determineDisableInputOnCharacterCounterOverflow() {
        if (isCharacterCounterEnabled() && isDisableInputOnCharacterCounterOverflow()) {
            mSimplePropertyTextInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getCharacterCounterMaxLength())});
        } else {
            mSimplePropertyTextInputEditText.setFilters(new InputFilter[]{});
        }
    }

    /**
     * Enable or disable FioriOrientationListener.
     * <p>FioriOrientationListener is always disabled on tablets. When ShouldAttachOrientationListener is set to false,
     * FioriOrientationListener is disabled.
     *
     * @param shouldAttach If true, FioriOrientationListener will be enabled.
     */
    public void setShouldAttachOrientationListener(boolean shouldAttach) {
        // Tablets always get false, whatever the caller passes.
        mShouldAttachOrientationListener = mIsTablet ? false : shouldAttach;

        setOrientationListener();
    }

    private void setOrientationListener() {
        if (mShouldAttachOrientationListener) {
            if (mOrientationListener == null) {
                mOrientationListener = new FioriOrientationListener(getContext()) {
                    @Override
                    public void changeOrientation(int orientation) {
                        // Margins are recomputed from the current window width each time the
                        // orientation changes.
                        mHorizontalMargin = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());
                        adjustMargins();
                    }
                };
            }

            // The listener is created once and kept. It is enabled only when the device can report
            // orientation. Disabling drops it, so enabling again creates a fresh one.
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            }
        } else {
            if (mOrientationListener != null) {
                mOrientationListener.disable();
            }

            mOrientationListener = null;
        }
    }
}
