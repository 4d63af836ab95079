/*
 * Shows a key label above a value label and, when the value is long, a toggle button that expands
 * or collapses it. setKey and setValue create the two text views on first non-empty text and add
 * or remove them as children. setValue precomputes the value text and builds a StaticLayout at the
 * view's measured width. updateState reads that layout to pick DEFAULT, COLLAPSED or EXPANDED, and
 * renderState applies the choice by changing the value's max lines and the toggle's icon.
 * onMeasure stacks padding, key height and value height, and onLayout puts the toggle in the top
 * end corner beside the key. Instance state saves the expandable flag, the state and the value,
 * and an optional orientation listener refreshes horizontal padding on non-tablets.
 */
package com.sap.cloud.mobile.fiori.misc;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.widget.TextViewCompat;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.FioriOrientationListener;
import com.sap.cloud.mobile.fiori.common.Utility;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A flexible {@link View} implementation that displays the key-value pair.
 *
 */
public class KeyValueCell extends ViewGroup {
    /**
     * Used only to warn when setKeyLines or setLines gets an out-of-range count.
     */
    private static final Logger logger = LoggerFactory.getLogger(KeyValueCell.class);

    /**
     * DEFAULT hides the toggle; COLLAPSED caps the value at the collapsed line limit and shows the
     * expand-more icon; EXPANDED removes the cap and shows the expand-less icon.
     */
    private enum STATE {
        DEFAULT,
        COLLAPSED,
        EXPANDED
    }

    /**
     * The maximum number of lines for initial display of value text,
     * set with {@link KeyValueCell#setLines setLines()}.
     */
    public static final int MAX_LINES = 6;

    //UI settings
    private int mKeyLineHeight;
    /**
     * Target value line height in pixels, turned into a line-spacing multiplier by
     * setValueTextAppearance.
     */
    private int mValueLineHeight;
    private int mBaselineDistance;
    /**
     * Icon size, used with mMinTouchSize to pad the toggle button and to offset it sideways in
     * onLayout.
     */
    private int mIconSize;
    /**
     * Internal padding is added on top of the view's own padding by the getCompositePadding
     * methods. Left and right come from the window width and are recomputed by the orientation
     * listener.
     */
    private int mInternalPaddingLeft;
    private int mInternalPaddingTop;
    private int mInternalPaddingBottom;
    private int mInternalPaddingRight;
    /**
     * Style resource ids for the labels, where 0 means none is applied when a label view is
     * created.
     */
    private int mKeyTextAppearance;
    private int mValueTextAppearance;
    /**
     * Key line limit, where 0 means unlimited and any other value fixes the key to exactly that
     * many lines.
     */
    private int mKeyLines = 0;
    /**
     * Value line limit in the range 0 to MAX_LINES; 0 means unlimited in setLines but MAX_LINES
     * wherever getCollapsedMaxLines is used.
     */
    private int mLines = 0;
    /**
     * Value text color while a value click listener is set.
     */
    private int mActionColor;
    /**
     * Value text color while no value click listener is set.
     */
    private int mValueTextColor;
    /**
     * Recomputed by updateState and set directly by expand, collapse and hideToggleButton.
     */
    private STATE mState = STATE.DEFAULT;

    //non-primitive fields
    private @Nullable
    CharSequence mKey;
    /**
     * Last value passed to setValue, kept as given; updateState compares it with the layout text.
     */
    private @Nullable
    CharSequence mValue;
    /**
     * Exists only while the cell is expandable; setExpandable(false) removes it and sets it to
     * null.
     */
    private @Nullable
    AppCompatImageButton mToggleImageView;
    /**
     * Built from the value view's text, paint, measured width and max lines. It is null while the
     * value is empty or the view has not been measured, and updateState then falls back to
     * DEFAULT.
     */
    private @Nullable
    StaticLayout mValueLayout;
    private boolean mExpandable = true;
    /**
     * Side length of the square toggle button.
     */
    protected int mMinTouchSize;
    /**
     * Vertical gap between the key and value labels.
     */
    protected int mTinyMargin;
    /**
     * -1 means no id; a stored id is applied when the text view is created or set directly if it
     * already exists.
     */
    protected int mKeyViewId = -1;
    protected int mValueViewId = -1;
    /**
     * When set, a click on the cell itself goes here instead of toggling, and the value text uses
     * mActionColor.
     */
    private @Nullable
    View.OnClickListener mValueOnClickListener;

    /**
     * On tablets setShouldAttachOrientationListener forces the listener flag to false.
     */
    protected boolean mIsTablet;
    private FioriOrientationListener mOrientationListener;
    protected boolean mShouldAttachOrientationListener;

    /**
     * Created lazily by setKey on the first non-empty key; null before that.
     */
    private AppCompatTextView mKeyView;
    /**
     * Created lazily by setValue on the first non-empty value; null before that.
     */
    private AppCompatTextView mValueView;

    /**
     * One shared instance serves both the cell and the toggle button; getOnClickListener creates
     * it on first use.
     */
    private View.OnClickListener mOnClickListener;

    /**
     * Constructs KeyValueCell and passes in the Context provided. The Context is used to retrieve system styles and values.
     *
     * @param context   the Context the view is running in.
     * @param attrs     attributes from XML.
     */
    public KeyValueCell(Context context, AttributeSet attrs) {
        // Falls back to the theme's keyValueCellStyle attribute, then to the KeyValueCell style
        // resource.
        this(context, attrs, R.attr.keyValueCellStyle);
    }

    /**
     * Constructs KeyValueCell and passes in the Context provided. The Context is used to retrieve system styles and values.
     *
     * @param context   The Context the view is running in.
     */
    @SuppressWarnings("unused") // required by platform
    public KeyValueCell(Context context) {
        this(context, null);
    }

    /**
     * Constructs KeyValueCell and passes in the Context provided. The Context is used to retrieve system styles and values.
     *
     * @param context   the Context the view is running in.
     * @param attrs     attributes from XML.
     * @param defStyleAttr  style of KeyValueCell.
     */
    public KeyValueCell(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.KeyValueCell);
    }

    public KeyValueCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Runs after super so the Context, theme and resources are ready.
        init(attrs, defStyleAttr, defStyleRes);
    }

    @SuppressWarnings("PMD.NPathComplexity")
    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Attribute order is XML, then the style attribute, then the default style resource; the
        // array is recycled once all attributes are read.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.KeyValueCell, defStyleAttr, defStyleRes);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getContext().getTheme();
        // The theme attribute wins when it resolves; otherwise the key line height comes from the
        // library dimension.
        if (theme.resolveAttribute(R.attr.sap_fiori_formcell_key_lineheight, typedValue, true)) {
            final Context c = getContext();
            this.mKeyLineHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, c.getResources().getDisplayMetrics());
        } else {
            this.mKeyLineHeight = (int) getResources().getDimension(R.dimen.key_value_cell_key_line_height);
        }

        this.mValueLineHeight = (int) getResources().getDimension(R.dimen.key_value_cell_value_line_height);
        this.mInternalPaddingTop = (int) getResources().getDimension(R.dimen.key_value_cell_padding_top);
        this.mInternalPaddingBottom = (int) getResources().getDimension(R.dimen.key_value_cell_padding_bottom);
        // Left and right use the same window-width-based margin, so the content is horizontally
        // symmetric.
        this.mInternalPaddingLeft = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());
        this.mInternalPaddingRight = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());

        mTinyMargin = (int) getResources().getDimension(R.dimen.object_cell_tiny_margin);
        mIconSize = (int) getResources().getDimension(R.dimen.object_cell_icon_size);
        mMinTouchSize = (int) getResources().getDimension(R.dimen.min_touch_size);

        mBaselineDistance = (int) getResources().getDimension(R.dimen.key_value_baseline_distance);

        // Colors
        mActionColor = MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t4, getResources().getColor(R.color.sap_ui_link, getContext().getTheme()));
        // Each color is read from a theme attribute, with a color resource as the fallback.
        mValueTextColor = MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t1, getResources().getColor(R.color.sap_ui_base_text, getContext().getTheme()));

        // retrieve attributes from xml and apply them
        mKeyViewId = a.getInt(R.styleable.KeyValueCell_keyTextId, -1);
        // The ids are read before setKey and setValue run, so the text views created there pick
        // them up.
        mValueViewId = a.getInt(R.styleable.KeyValueCell_valueTextId, -1);
        // Line limits are stored before any text is set, so views created next use them. At this
        // point mValueView is null, so setLines only stores the value and runs updateState.
        setKeyLines(a.getInt(R.styleable.KeyValueCell_keyLines, mKeyLines));
        setLines(a.getInt(R.styleable.KeyValueCell_valueLines, mLines));
        // An empty or missing XML text leaves that label view uncreated.
        CharSequence keyTextFromXML = a.getText(R.styleable.KeyValueCell_keyText);
        if (!TextUtils.isEmpty(keyTextFromXML)) {
            setKey(keyTextFromXML);
        }

        CharSequence valueTextFromXML = a.getText(R.styleable.KeyValueCell_valueText);
        if (!TextUtils.isEmpty(valueTextFromXML)) {
            setValue(valueTextFromXML);
        }

        // Appearances are applied after the texts so they reach views just created; 0 is stored as
        // no appearance.
        setKeyTextAppearance(a.getResourceId(R.styleable.KeyValueCell_keyTextAppearance, 0));
        setValueTextAppearance(a.getResourceId(R.styleable.KeyValueCell_valueTextAppearance, 0));

        // With the default true, this creates the hidden toggle button as a child.
        setExpandable(a.getBoolean(R.styleable.KeyValueCell_expandable, mExpandable));

        mIsTablet = Utility.isTablet(getContext());
        mShouldAttachOrientationListener = a.getBoolean(R.styleable.KeyValueCell_keyValueShouldAttachOrientationListener, false);
        setShouldAttachOrientationListener(mShouldAttachOrientationListener); //apply "after" mIsTablet assigned

        // The TypedArray is not read after this, since recycle returns it to the pool.
        a.recycle();

        // The cell and its toggle share one listener, which tells them apart by the clicked view.
        setOnClickListener(getOnClickListener());

        setBackgroundResource(R.drawable.fiori_ripple_selected);

        // set focusable based on keyboard availability: without keys it is always focusable,
        // otherwise it is focusable only if it has a value text onClick listener.
        if (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS) {
            setFocusable(mValueOnClickListener != null);
        } else {
            setFocusable(true);
        };

        // Starts with a delegate that reports the cell as not clickable; updateState replaces it
        // later.
        setClickAccessibility(false);
    }

    /**
     * Lazily creates the single click handler so every caller registers the same instance.
     */
    private View.OnClickListener getOnClickListener() {
        if (mOnClickListener == null) {
            mOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the cell goes to the value listener when one is set. Toggle
                    // button clicks, or cell clicks without a value listener, fall through to
                    // expand or collapse.
                    if (v == KeyValueCell.this && mValueOnClickListener != null) {
                        mValueOnClickListener.onClick(KeyValueCell.this);
                    } else {
                        // In DEFAULT state, or when not expandable, the click does nothing.
                        if (mExpandable) {
                            if (mState == STATE.EXPANDED) {
                                collapse();
                                announceForAccessibility(getContext().getResources().getString(R.string.content_collapsed));
                                requestFocusAfterClick();
                            } else if (mState == STATE.COLLAPSED) {
                                expand();
                                announceForAccessibility(getContext().getResources().getString(R.string.content_expanded));
                                requestFocusAfterClick();
                            }
                        }
                    }
                }
            };
        }
        return mOnClickListener;
    }

    /**
     * Returns input focus and accessibility focus to the cell and sends a selection event after a
     * toggle.
     */
    private void requestFocusAfterClick() {
        requestFocus();
        performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    /**
     * @return Whether the view is expandable or not.
     */
    public boolean isExpandable() {
        return mExpandable;
    }

    /**
     * Sets whether the view is expandable or not.
     *
     * @param expandable the flag for expandable.
     */
    public void setExpandable(boolean expandable) {
        // Each call with true builds a new toggle button and adds it as a child. A call with false
        // removes any existing button.
        mExpandable = expandable;
        if (mExpandable) {
            //Our own adjustable minimum size button style
            mToggleImageView = new AppCompatImageButton(new ContextThemeWrapper(getContext(), android.R.style.Widget_Material_Button_Borderless), null, R.attr.toolbarNavigationButtonStyle);
            // Hidden until renderState moves the cell to COLLAPSED or EXPANDED.
            mToggleImageView.setVisibility(View.GONE);
            // The padding centres the icon in the touch square. For example, a 48 touch size and a
            // 24 icon give (48 - 24) / 2 + 1 = 13 on each side, and the value is clamped to 0 if
            // the icon is larger.
            final int sidePadding = Math.max(0, (mMinTouchSize - mIconSize) / 2 + 1);
            final int verticalPadding = Math.max(0, (mMinTouchSize - mIconSize) / 2 + 1);
            mToggleImageView.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
            addView(mToggleImageView);
            mToggleImageView.setOnClickListener(getOnClickListener());
        } else {
            if (mToggleImageView != null) {
                removeView(mToggleImageView);
                mToggleImageView = null;
            }
        }
        // Re-evaluates the state. Without a button, the cell drops to DEFAULT.
        updateState();
    }

    /**
     * @return Maximum lines of the key label
     */
    public int getKeyLines() {
        return mKeyLines;
    }

    /**
     * Set the maximum lines of the key label.
     * If max lines is 0(default), MaxLines is set as Integer.MAX_VALUE,
     * and MinLines is set as 1.
     *
     * @param keyLines maximum number of lines for the key label
     */
    public void setKeyLines(int keyLines) {
        // A negative count is logged and treated as 0, meaning unlimited.
        if (keyLines < 0) {
            logger.warn("lines: {} is invalid. It must be 0 or greater.", keyLines);
            mKeyLines = 0;
        } else {
            mKeyLines = keyLines;
        }

        if (mKeyView != null) {
            // Without a fixed count, the key may wrap to any number of lines but always takes at
            // least one.
            if (mKeyLines == 0) {
                mKeyView.setMaxLines(Integer.MAX_VALUE);
                mKeyView.setMinLines(1);
            } else {
                // TextView.setLines fixes both the minimum and maximum line count, so the key
                // always uses exactly that height.
                mKeyView.setLines(mKeyLines);
            }
        }
    }

    /**
     * @return Maximum lines of the value label
     */
    public int getLines() {
        return mLines;
    }

    /**
     * Set the maximum lines of the value label displayed at start.
     * If max lines is 0(default), MaxLines is set as Integer.MAX_VALUE,
     * and MinLines is set as 1.
     *
     * @param lines maximum number of lines for the value label
     * @see KeyValueCell#MAX_LINES
     */
    public void setLines(int lines) {
        // Out-of-range counts reset to 0. For example, 7 exceeds MAX_LINES 6 and becomes 0, which
        // is unlimited.
        if (lines < 0 || lines > MAX_LINES) {
            logger.warn("lines: {} is invalid. It must be from 0 to {}.", lines, MAX_LINES);
            mLines = 0;
        } else {
            mLines = lines;
        }

        if (mValueView != null) {
            if (mLines == 0) {
                mValueView.setMaxLines(Integer.MAX_VALUE);
                mValueView.setMinLines(1);
            } else {
                mValueView.setLines(mLines);
            }

            // Max lines changed, so the layout is rebuilt. It stays null if the view has not been
            // measured yet.
            mValueLayout = obtainStaticLayout(mValueView);
        }

        // The new limit can change whether the value needs a toggle.
        updateState();
        invalidate();
        requestLayout();
    }

    /**
     * Returns the text of key label.
     * @return key label text
     */
    @Nullable
    public CharSequence getKey() {
        return mKey;
    }

    /**
     * Sets the text of key label.
     * @param key label text
     */
    public void setKey(@Nullable CharSequence key) {
        // A non-empty key creates the view once and attaches it. An empty or null key detaches the
        // view but keeps the object for reuse.
        if (!TextUtils.isEmpty(key)) {
            //Does not have message but want to add message
            if (mKeyView == null) {
                mKeyView = new AppCompatTextView(getContext());

                if (mKeyViewId != -1) {
                    mKeyView.setId(mKeyViewId);
                }

                if (mKeyLines == 0) {
                    mKeyView.setMaxLines(Integer.MAX_VALUE);
                    mKeyView.setMinLines(1);
                } else {
                    mKeyView.setLines(mKeyLines);
                }
                mKeyView.setEllipsize(TruncateAt.END);
                if (mKeyTextAppearance != 0) {
                    setKeyTextAppearance(mKeyTextAppearance);
                }
                // Set explicit text alignment and direction to accommodate
                // RTL layout support attribute, android:supportsRtl.
                mKeyView.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
            }
            // Re-attaches a view that an earlier empty key removed.
            if (!isChild(mKeyView)) {
                addView(mKeyView);
            }
        } else if (mKeyView != null && isChild(mKeyView)) {
            //Has message but want to remove message
            removeView(mKeyView);
        }

        if (mKeyView != null) {
            // The text is set even on a detached view, so it matches mKey if the view is re-added.
            mKeyView.setText(key);
        }
        mKey = key;
    }

    /**
     * Returns the text of value label.
     * @return value label text
     */
    public @Nullable
    CharSequence getValue() {
        return mValue;
    }

    /**
     * Sets the text of value label.
     * @param value label text
     */
    public void setValue(@Nullable CharSequence value) {
        // Unlike setLines, a new value view with mLines 0 starts capped at getCollapsedMaxLines,
        // which is 6, rather than unlimited.
        if (!TextUtils.isEmpty(value)) {
            //Does not have message but want to add message
            if (mValueView == null) {
                mValueView = new AppCompatTextView(getContext());

                if (mValueViewId != -1) {
                    mValueView.setId(mValueViewId);
                }

                if (mLines == 0) {
                    mValueView.setMaxLines(getCollapsedMaxLines());
                    mValueView.setMinLines(1);
                } else {
                    mValueView.setLines(mLines);
                }
                mValueView.setEllipsize(TruncateAt.END);
                if (mValueTextAppearance != 0) {
                    // Applied only when an appearance was already set before the view existed;
                    // otherwise the view keeps its defaults.
                    setValueTextAppearance(mValueTextAppearance);
                }

                // If there is an onClickListener, then apply action color
                if (mValueOnClickListener != null) {
                    mValueView.setTextColor(mActionColor);
                } else {
                    mValueView.setTextColor(mValueTextColor);
                }
                // Set explicit text alignment and direction to accommodate
                // RTL layout support attribute, android:supportsRtl.
                mValueView.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
            }
            if (!isChild(mValueView)) {
                addView(mValueView);
            }
        } else if (mValueView != null && isChild(mValueView)) {
            //Has message but want to remove message
            removeView(mValueView);
        }

        // Stored before computeText, which reads mValue.
        mValue = value;

        // Precomputing and the layout rebuild must happen before updateState, which inspects
        // mValueLayout.
        computeText();

        updateState();
        invalidate();
        requestLayout();
    }

    /**
     * Sets the value view's text as PrecomputedText built with the view's own metrics params, then
     * rebuilds mValueLayout. Without a value view, the layout is cleared so updateState falls back
     * to DEFAULT.
     */
    private void computeText() {
        if (mValueView != null) {
            if (mValue != null) {
                PrecomputedTextCompat.Params textMetricsParamsCompat = TextViewCompat.getTextMetricsParams(mValueView);
                PrecomputedTextCompat precomputedTextCompat = PrecomputedTextCompat.create(mValue, textMetricsParamsCompat);
                TextViewCompat.setPrecomputedText(mValueView, precomputedTextCompat);
            }

            // Uses the current measured width, so before the first measure this yields null.
            mValueLayout = obtainStaticLayout(mValueView);
        } else {
            mValueLayout = null;
        }
    }

    /**
     * Sets the styles for the key label, such as size, color, etc
     * @param resId for a style defined in XML
     */
    public void setKeyTextAppearance(int resId) {
        mKeyTextAppearance = resId;

        if (mKeyView != null) {
            mKeyView.setTextAppearance(getContext(), mKeyTextAppearance);
            // The multiplier comes from the paint's natural line height and mKeyLineHeight, so
            // lines end up mKeyLineHeight apart.
            mKeyView.setLineSpacing(0, Utility.getSpacingMultiplier(mKeyView.getPaint(), mKeyLineHeight));
        }
    }

    /**
     * Sets text appearance of the value label.
     * @param resId for a style defined in XML
     */
    public void setValueTextAppearance(int resId) {
        mValueTextAppearance = resId;

        if (mValueView != null) {
            mValueView.setTextAppearance(getContext(), mValueTextAppearance);
            // Same spacing rule as the key, using mValueLineHeight.
            mValueView.setLineSpacing(0, Utility.getSpacingMultiplier(mValueView.getPaint(), mValueLineHeight));
        }
    }

    /**
     * Registers a callback to be invoked when the value label is clicked.
     */
    public void setValueOnClickListener(@Nullable OnClickListener listener) {
        // The color switch happens now only if the view exists; otherwise setValue chooses the
        // color when it creates the view.
        if (mValueView != null) {
            if (listener != null) {
                mValueView.setTextColor(mActionColor);
            } else {
                mValueView.setTextColor(mValueTextColor);
            }
        }
        mValueOnClickListener = listener;
        // Clickability, focusability and the accessibility click action all depend on whether this
        // listener is set.
        updateState();
    }

    /**
     * Sets resource ID for the key text.
     * @param keyViewId for the key text
     */
    public void setKeyViewId(int keyViewId) {
        mKeyViewId = keyViewId;

        if (mKeyView != null) {
            mKeyView.setId(keyViewId);
        }
    }

    /**
     * Gets resource ID for the key text.
     * @return resource ID for the key text (-1 for not set)
     */
    public int getKeyViewId() {
        // Once the view exists its actual id is returned, which setKeyViewId keeps in sync with
        // mKeyViewId.
        if (mKeyView != null) {
            return mKeyView.getId();
        }

        return mKeyViewId;
    }

    /**
     * Sets resource ID for the value text.
     * @param valueViewId for the value text
     */
    public void setValueViewId(int valueViewId) {
        mValueViewId = valueViewId;

        if (mValueView != null) {
            mValueView.setId(valueViewId);
        }
    }

    /**
     * Gets resource ID for the value text.
     * @return resource ID for the value text (-1 for not set)
     */
    public int getValueViewId() {
        // Same rule as getKeyViewId for the value view.
        if (mValueView != null) {
            return mValueView.getId();
        }

        return mValueViewId;
    }

    /**
     * Gets key label text view.
     * @return key label text view
     */
    public TextView getKeyView() {
        return mKeyView;
    }

    /**
     * Gets value label text view.
     * @return value label text view
     */
    public TextView getValueView() {
        return mValueView;
    }

    /**
     * Returns style resource Id for the key label.
     * @return style resource Id for the key label
     */
    public int getKeyTextAppearance() {
        return mKeyTextAppearance;
    }
    /**
     * Returns style resource Id for the value label.
     * @return style resource Id for the value label
     */
    public int getValueTextAppearance() {
        return mValueTextAppearance;
    }

    /**
     * Mirrors the view's current text, paint, measured width and max lines, so the layout wraps
     * the way the view does.
     */
    private StaticLayout obtainStaticLayout(TextView textView) {
        return obtainStaticLayout(textView.getText(),
                textView.getPaint(),
                textView.getMeasuredWidth(),
                textView.getMaxLines());
    }

    private StaticLayout obtainStaticLayout(CharSequence source, TextPaint paint, int width, int maxLines) {
        // Returns null for empty text or a zero width, such as a view that has not been measured.
        if (TextUtils.isEmpty(source) || width <= 0) {
            return null;
        }

        // The layout covers the whole source text, capped at maxLines with an end ellipsis.
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(source, 0, source.length(), paint, width);

        builder.setMaxLines(maxLines);
        builder.setEllipsize(TruncateAt.END);

        return builder.build();
    }

    /**
     * Measures a label with the parent's width spec minus composite horizontal padding and
     * widthUsed, wrapping its content. Height uses the given size and mode, and the method returns
     * the measured height.
     */
    private int measureChildTextView(TextView target, int widthUsed, int heightSize, int widthMeasureSpec, int heightMode) {
        target.measure(getChildMeasureSpec(widthMeasureSpec, getCompositePaddingLeft() + getCompositePaddingRight() + widthUsed, ViewGroup.LayoutParams.WRAP_CONTENT),
                MeasureSpec.makeMeasureSpec(heightSize, heightMode));
        return target.getMeasuredHeight();
    }

    private int getCompositePaddingLeft() {
        // The composite paddings add the view's own padding to the internal padding; measure and
        // layout both use these sums.
        return getPaddingLeft() + this.mInternalPaddingLeft;
    }

    private int getCompositePaddingRight() {
        return getPaddingRight() + this.mInternalPaddingRight;
    }

    private int getCompositePaddingTop() {
        return getPaddingTop() + this.mInternalPaddingTop;
    }

    private int getCompositePaddingBottom() {
        return getPaddingBottom() + this.mInternalPaddingBottom;
    }

    private boolean shouldLayout(@Nullable View view) {
        // A view counts only if it exists, is not GONE and is still attached to this cell, so
        // removed labels take no space.
        return (view != null) && (view.getVisibility() != View.GONE) && isChild(view);
    }

    private void measureChildFixed(View view, int width, int height) {
        // Forces an exact square for the toggle button.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @SuppressWarnings("PMD.NPathComplexity")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int resultWidth = 0;
        int resultHeight = 0;
        // With no key label, one key line height is still reserved.
        int keyMinHeight = mKeyLineHeight;
        int valueBaselineMeasureHeight = 0;
        int baselineHorizontalMargin = 0;
        int usedWidth = 0;
        int resultState = 0;

        // Start with the space consumed by the paddings
        usedWidth = getCompositePaddingLeft() + getCompositePaddingRight();
        // Vertical total begins with top and bottom composite padding; label heights are added
        // below.
        int usedHeight = getCompositePaddingTop() + getCompositePaddingBottom();

        //valueTextView

        if (shouldLayout(mValueView)) {
            //Save previous state to check if we need to reobtain static layout
            final int oldWidth = mValueView.getMeasuredWidth();
            // The value is measured across the full width with unspecified height, so it takes as
            // many lines as its max-lines setting allows.
            valueBaselineMeasureHeight = measureChildTextView(mValueView, 0, ViewGroup.LayoutParams.WRAP_CONTENT,
                    widthMeasureSpec, MeasureSpec.UNSPECIFIED);
            // The layout depends on width, so it is rebuilt only when the measured width changed.
            if (oldWidth != mValueView.getMeasuredWidth()) {
                mValueLayout = obtainStaticLayout(mValueView);
            }
            // Wrapping can change with width, so the state is re-evaluated on each measure.
            updateState();
            resultWidth = mValueView.getMeasuredWidth();
            resultState = View.combineMeasuredStates(resultState, mValueView.getMeasuredState());
        }

        int toggleBaselineMeasuredHeight = 0;

        if (shouldLayout(mToggleImageView)) {
            measureChildFixed(mToggleImageView, this.mMinTouchSize, this.mMinTouchSize);
            // Also used below as the width kept free for the toggle when measuring the key.
            toggleBaselineMeasuredHeight = this.mMinTouchSize;
        }

        // Without a key label, the toggle button is the minimum content width
        baselineHorizontalMargin = toggleBaselineMeasuredHeight;

        if (shouldLayout(this.mKeyView)) {
            // The key is measured narrower by the toggle's width; the final 0 is
            // MeasureSpec.UNSPECIFIED as the height mode.
            measureChildTextView(mKeyView, toggleBaselineMeasuredHeight, keyMinHeight, widthMeasureSpec, 0);
            baselineHorizontalMargin = mKeyView.getMeasuredWidth();
            resultState = View.combineMeasuredStates(resultState, mKeyView.getMeasuredState());
        }

        // Either the key's measured height or the reserved key line height is counted, never both.
        if (shouldLayout(mKeyView)) {
            usedHeight += mKeyView.getMeasuredHeight();
        } else {
            usedHeight += keyMinHeight;
        }

        // The tiny margin is added only when both labels are present.
        if (shouldLayout(mValueView)) {
            resultHeight += valueBaselineMeasureHeight;
            if (shouldLayout(mKeyView)) {
                resultHeight += mTinyMargin;
            }
        }

        usedHeight += resultHeight;

        //usedWidth includes internalPadding
        usedWidth += Math.max(resultWidth, baselineHorizontalMargin);

        // Width is the wider of the value and the key (or toggle), plus horizontal padding, but
        // not below the suggested minimum.
        usedWidth = Math.max(usedWidth, this.getSuggestedMinimumWidth());

        // Height is set exactly to the computed total whatever the parent's height spec says. For
        // example, composite padding 8 + 8, key 20, margin 4 and value 60 give 100.
        setMeasuredDimension(resolveSizeAndState(usedWidth, widthMeasureSpec, resultState & View.MEASURED_STATE_MASK),
                MeasureSpec.makeMeasureSpec(usedHeight, MeasureSpec.EXACTLY));
    }

    public STATE getState() {
        return mState;
    }

    /**
     * Picks the state from the value layout and applies side effects. Clickability, focus and the
     * accessibility click action are set in each DEFAULT branch, and renderState runs only when
     * the state actually changed.
     */
    private void updateState() {
        final STATE prevState = mState;
        final StaticLayout changedLayout = mValueLayout;

        // With no value layout, or when not expandable, the cell is DEFAULT.
        if ((changedLayout != null) && mExpandable) {
            // COLLAPSED is chosen when the layout's text as a string differs from mValue.
            if (mValue != null && mValueLayout != null &&
                    mValueLayout.getText() != null && !mValue.toString().equals(mValueLayout.getText().toString())) {
                setClickable(true);
                mState = STATE.COLLAPSED;
            } else {
                final int maxLines = getCollapsedMaxLines();

                // Otherwise the line count decides. For example, with mLines 0 the limit is 6, so
                // a layout of 9 lines gives EXPANDED and 4 lines gives DEFAULT.
                if (mValueLayout.getLineCount() > maxLines) {
                    setClickable(true);
                    mState = STATE.EXPANDED;
                } else {
                    // In DEFAULT the cell is clickable only for a value listener; focusability
                    // follows the same keyboard rule as init.
                    setClickable(mValueOnClickListener != null);
                    if (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS) {
                        setFocusable(mValueOnClickListener != null);
                    } else {
                        setFocusable(true);
                    };
                    setClickAccessibility(mValueOnClickListener != null);
                    mState = STATE.DEFAULT;
                }
            }
        } else {
            setClickable(mValueOnClickListener != null);
            if (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS) {
                setFocusable(mValueOnClickListener != null);
            } else {
                setFocusable(true);
            };
            setClickAccessibility(mValueOnClickListener != null);
            mState = STATE.DEFAULT;
        }

        // Because renderState runs only on a change, expand and collapse set mState themselves
        // when called directly.
        if (prevState != mState) {
            renderState();
        }
    }

    /**
     * Maps each state to its visual update; any value not listed is treated as DEFAULT.
     */
    private void renderState() {
        switch (mState) {
            case EXPANDED:
                expand();
                break;
            case COLLAPSED:
                collapse();
                break;
            case DEFAULT:
            default:
                hideToggleButton();
                break;
        }
    }

    private int getCollapsedMaxLines() {
        // mLines 0 gives MAX_LINES, 6; any other stored count, such as 3, is used as is.
        return (mLines == 0)? MAX_LINES : mLines;
    }

    public void expand() {
        // The mExpandable check also ensures mToggleImageView is non-null below, since
        // setExpandable(true) creates it.
        if (!mExpandable || mValueView == null) {
            return;
        }

        mState = STATE.EXPANDED;

        // The text is recomputed only when the limit really changes, which avoids rebuilding text
        // and layout on repeat calls.
        if (mValueView.getMaxLines() != Integer.MAX_VALUE) {
            mValueView.setMaxLines(Integer.MAX_VALUE);
            computeText();
        }

        mToggleImageView.setVisibility(View.VISIBLE);
        mToggleImageView.setImageResource(R.drawable.ic_expand_less_24dp);
        mToggleImageView.getDrawable().setAlpha(0xFF);
        // The toggle's accessibility delegate reads mState, so it is reinstalled after the state
        // changes.
        setToggleImageViewAccessibility();

        invalidate();
        requestLayout();
    }

    public void collapse() {
        if (!mExpandable || mValueView == null) {
            return;
        }

        mState = STATE.COLLAPSED;

        // Restores the collapsed limit, 6 when mLines is 0, and recomputes only if it differs.
        if (mValueView.getMaxLines() != getCollapsedMaxLines()) {
            mValueView.setMaxLines(getCollapsedMaxLines());
            computeText();
        }

        mToggleImageView.setVisibility(View.VISIBLE);
        mToggleImageView.setImageResource(R.drawable.ic_expand_more_24dp);
        mToggleImageView.getDrawable().setAlpha(0xFF);
        setToggleImageViewAccessibility();

        invalidate();
        requestLayout();
    }

    /**
     * Unlike expand and collapse, this does not require the cell to be expandable, so the toggle
     * may be null and is checked first.
     */
    public void hideToggleButton() {
        if (mValueView == null) {
            return;
        }

        mState = STATE.DEFAULT;

        if (mValueView.getMaxLines() != getCollapsedMaxLines()) {
            mValueView.setMaxLines(getCollapsedMaxLines());
            computeText();
        }

        if (mToggleImageView != null) {
            mToggleImageView.setVisibility(View.GONE);
        }

        invalidate();
        requestLayout();
    }

    @SuppressWarnings("PMD.NPathComplexity")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = getWidth();

        final int compositePaddingLeft = getCompositePaddingLeft();
        final int compositePaddingRight = getCompositePaddingRight();
        final int compositePaddingTop = getCompositePaddingTop();

        // The value label's right boundary; the key's boundary may be narrowed by the toggle.
        final int rightEdge = width - compositePaddingRight;

        // Horizontal bounds of the key label, narrowed by the toggle button
        int correctedLeftEdge = compositePaddingLeft;
        int correctedRightEdge = rightEdge;

        final int layoutDirection = getLayoutDirection();

        boolean isRTL = (layoutDirection == LAYOUT_DIRECTION_RTL);

        if (shouldLayout(mToggleImageView)) {
            final int buttonTopOffset = (mMinTouchSize - mKeyLineHeight) / 2;
            final int buttonLeftOffset = (mMinTouchSize - mIconSize) / 2;

            if (isRTL) {
                mToggleImageView.layout(compositePaddingLeft - buttonLeftOffset, compositePaddingTop - buttonTopOffset,
                        compositePaddingLeft - buttonLeftOffset + mMinTouchSize, compositePaddingTop + mMinTouchSize - buttonTopOffset);
                // In RTL the toggle sits at the left, so the key starts after it.
                correctedLeftEdge += mMinTouchSize;
            } else {
                mToggleImageView.layout(rightEdge + buttonLeftOffset - mMinTouchSize, compositePaddingTop - buttonTopOffset,
                        rightEdge + buttonLeftOffset, compositePaddingTop + mMinTouchSize - buttonTopOffset);
                // In LTR the toggle sits at the right, so the key ends before it.
                correctedRightEdge -= mMinTouchSize;
            }
        }

        int top0 = compositePaddingTop;

        if (shouldLayout(mKeyView)) {
            int heightMargin = mKeyView.getLineHeight();
            int baselineMeasuredHeight = mKeyView.getMeasuredHeight();
            // A key shorter than one line height is centred in that line. For example, line height
            // 24 and measured height 20 give an offset of 2.
            int baselineAdjustment = (heightMargin > baselineMeasuredHeight) ? (heightMargin - baselineMeasuredHeight) / 2 : 0;

            top0 += baselineAdjustment;

            int bottom0 = top0 + baselineMeasuredHeight;
            if (isRTL) {
                // In RTL the key is aligned to the corrected right edge at its measured width; in
                // LTR it spans the full corrected width.
                mKeyView.layout(correctedRightEdge - mKeyView.getMeasuredWidth(), top0, correctedRightEdge, bottom0);
            } else {
                mKeyView.layout(correctedLeftEdge, top0, correctedRightEdge, bottom0);
            }

            // The value starts one tiny margin below the key.
            top0 += baselineMeasuredHeight + mTinyMargin;
        } else {
            //Even key is not consuming space, the value slot is still reserved
            top0 += mKeyLineHeight + mTinyMargin;
        }

        if (shouldLayout(mValueView)) {
            // The value ignores the toggle column and spans from the left padding to the right
            // padding edge.
            int bottom0 = top0 + mValueView.getMeasuredHeight();
            if (isRTL) {
                mValueView.layout(rightEdge - mValueView.getMeasuredWidth(), top0, rightEdge, bottom0);
            } else {
                mValueView.layout(compositePaddingLeft, top0, rightEdge, bottom0);
            }
        }
    }

    private boolean isChild(@Nullable View child) {
        // True only while the view is attached directly to this cell.
        return (child != null) && (child.getParent() == this);
    }

    @VisibleForTesting
    AppCompatImageButton getToggleImageView() {
        return mToggleImageView;
    }

    private void setClickAccessibility(final boolean clickable) {
        // Installs a new delegate on each call, capturing the flag, so the last call decides
        // whether ACTION_CLICK is reported.
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (clickable) {
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                } else {
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                }
                info.setClickable(clickable);
            }
        });
    }

    private void setToggleImageViewAccessibility(){
        // The labels are read from mState when node info is built, so they follow later state
        // changes. The click action is described as the operation the button will perform next.
        ViewCompat.setAccessibilityDelegate(mToggleImageView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                String buttonOp = null;
                String currentOp = null;
                if(mState == STATE.EXPANDED){
                    buttonOp = host.getContext().getResources().getString(R.string.collapse);
                    currentOp = host.getContext().getResources().getString(R.string.content_expanded);
                } else if(mState == STATE.COLLAPSED){
                    buttonOp = host.getContext().getResources().getString(R.string.expand);
                    currentOp = host.getContext().getResources().getString(R.string.content_collapsed);
                }
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, buttonOp));
                info.setStateDescription(currentOp);
                info.setContentDescription(StringUtils.capitalize(buttonOp));
            }
        });
    }

    /**
     * Bundle keys for onSaveInstanceState and onRestoreInstanceState; both must use the same
     * strings.
     */
    private static final String PROPERTY_FLAG_EXPANDABLE = "expandable";
    private static final String PROPERTY_FLAG_STATE = "state";
    private static final String PROPERTY_FLAG_VALUE = "value";
    private static final String PROPERTY_FLAG_PARENT = "super";

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // restore instance state if a Bundle is given. Otherwise, delegate to super.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The parent's own state is unwrapped from its key before the cell's fields are
            // restored.
            super.onRestoreInstanceState(bundle.getParcelable(PROPERTY_FLAG_PARENT));
            // Expandable is restored first so the toggle exists before setValue runs updateState.
            setExpandable(bundle.getBoolean(PROPERTY_FLAG_EXPANDABLE));
            setValue(bundle.getCharSequence(PROPERTY_FLAG_VALUE));
            // Enum constants are singletons, so comparing by reference is enough. COLLAPSED is not
            // restored here and is left to updateState.
            if (mExpandable && bundle.getSerializable(PROPERTY_FLAG_STATE) == STATE.EXPANDED) {
                expand();
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // save instance state
        Bundle bundle = new Bundle();
        // The superclass state is nested in the bundle under its own key.
        bundle.putParcelable(PROPERTY_FLAG_PARENT, super.onSaveInstanceState());
        bundle.putBoolean(PROPERTY_FLAG_EXPANDABLE, mExpandable);
        bundle.putSerializable(PROPERTY_FLAG_STATE, mState);
        bundle.putCharSequence(PROPERTY_FLAG_VALUE, mValue);
        return bundle;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-enables the orientation listener when the flag is set, including after a detach.
        setOrientationListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mOrientationListener != null) {
            // The listener is disabled but kept, so the next attach can enable it again.
            mOrientationListener.disable();
        }
        super.onDetachedFromWindow();
    }

    public void setShouldAttachOrientationListener(boolean shouldAttachOrientationListener) {
        // On tablets the flag is always false, whatever is passed in.
        mShouldAttachOrientationListener = (!mIsTablet && shouldAttachOrientationListener);

        setOrientationListener();
    }

    private void setOrientationListener() {
        if (mShouldAttachOrientationListener) {
            if (mOrientationListener == null) {
                // Created once and reused across attach and detach cycles.
                mOrientationListener = new FioriOrientationListener(getContext()) {
                    @Override
                    public void changeOrientation(int orientation) {
                        // Only the padding fields change here; the new values take effect on the
                        // next measure and layout pass.
                        mInternalPaddingLeft = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());
                        mInternalPaddingRight = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());
                    }
                };
            }

            // Enabled only when the device can report orientation.
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            }
        } else {
            if (mOrientationListener != null) { //if it's null, we've never attached the listener
                mOrientationListener.disable();
            }

            // Dropping the listener means a later true flag creates a fresh one.
            mOrientationListener = null;
        }
    }
}
