/*
 * Lays out a section header or footer as a vertical LinearLayout with two lines. line1 holds the
 * header text and, when they fit, the primary and secondary buttons. line2 is attached only when a
 * button is too wide, and then holds the buttons. Setters store each value in a cache field and
 * then call resetLayout, which empties both lines and re-adds the text, spacer and buttons
 * according to the show flags and start/end placement. Changing a button's type rebuilds the
 * button from those caches. The init block reads XML attributes while resetLayout is still a
 * no-op, then sets initialized and runs postInit for the first real layout.
 */
package com.sap.cloud.mobile.fiori.section

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.annotation.StyleRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper

import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.sap.cloud.mobile.fiori.R
import com.sap.cloud.mobile.fiori.common.Utility

import kotlin.math.max

/**
 * SectionHeaderFooter contains the section header text and optionally up to
 * two action buttons.
 */
open class SectionHeaderFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                         defStyleAttr: Int = 0,
                                                         defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    enum class ButtonType {
        FILLED,
        TEXT,
        TONAL,
        ICON,
        TONAL_NEGATIVE_SEMANTIC,
        TEXT_NEGATIVE_SEMANTIC
    }

    /**
     * Fraction of the measured width that a single button may take before onMeasure moves the
     * buttons to line2. With a 1000 px width the limit is 350 px, so a 360 px button triggers the
     * move.
     */
    private val buttonWidthThreshold = 0.35f
    /**
     * Read from headerEnabled in init, defaulting to whether header text was given. resetLayout
     * adds the header view only when this is true and the text is not empty.
     */
    private var shouldShowHeaderText = true
    /**
     * Cached enabled states that every rebuilt button copies, so switching a button's type keeps
     * it disabled if it was disabled.
     */
    private var primaryButtonEnabled = true
    private var secondaryButtonEnabled = true
    /**
     * Recorded by each setPrimaryAction* method before the button is rebuilt. The setter is
     * private, so only this class changes it.
     */
    var primaryButtonType = ButtonType.TEXT
        private set
    var secondaryButtonType = ButtonType.TEXT
        private set

    /**
     * Header text as last passed to setHeaderText. getHeaderText returns this cache, not the text
     * view's content, so it stays empty until setHeaderText is called.
     */
    private var mHeaderText: CharSequence = ""
    /**
     * Cached descriptions are reapplied to each rebuilt button and serve as the default argument
     * of the icon setters.
     */
    private var primaryContentDescription: CharSequence? = null
    private var secondaryContentDescription: CharSequence? = null
    /**
     * Icon gravities are remembered so that a type change can reapply the icon with the same
     * placement through setPrimaryActionIcon or setSecondaryActionIcon.
     */
    private var primaryIconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
    private var secondaryIconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
    /**
     * Resolved once in init from the theme's sap_fiori_color_s1 attribute and applied as the
     * background in postInit.
     */
    private val backgroundColorRes: Int
    private var primaryIconColor: ColorStateList? = null
    private var secondaryIconColor: ColorStateList? = null
    /**
     * Tint color resource ids filled by the extract*FromStyle methods in init. The builders
     * dereference them with !!, so they must be set before any button is rebuilt.
     */
    private var defaultButtonTint: Int? = null
    private var emphasizedButtonTint: Int? = null
    private var tonalButtonTint: Int? = null
    private var negativeSemanticButtonTint: Int? = null
    /**
     * Padding inside which onMeasure and onLayout place the two lines. The horizontal value comes
     * from the window-width-based margin; the vertical one comes from android:paddingVertical or a
     * dimension resource.
     */
    private val horizontalPadding: Int
    private val verticalPadding: Int
    /**
     * Set only in onMeasure, based on the button widths. resetLayout reads it to choose between
     * sharing line1 and moving the buttons to line2.
     */
    private var moveButtonsToLine2 = false

    /**
     * First line of SectionHeaderFooter with the header text and/or the buttons
     * @return the top line view
     */
    val line1: LinearLayout

    /**
     * Second line of SectionHeaderFooter with the buttons when there is not enough space on the first line
     * @return the bottom line view
     */
    val line2: LinearLayout

    /**
     * Spacer view that fills line 1 when no header text is shown
     */
    private val spacer: View

    /**
     * Style for the default button style
     */
    private var buttonStyleDefault: Int

    /**
     * Style for the filled button style
     */
    private var buttonStyleFilled: Int

    /**
     * Style for the tonal button style
     */
    private var buttonStyleTonal: Int

    /**
     * Style for the negative semantic tonal button style
     */
    private var buttonStyleTonalNegativeSemantic: Int

    /**
     * Style for the negative semantic flat button style
     */
    private var buttonStyleFlatNegativeSemantic: Int

    /**
     * Return the primary button View
     */
    var primaryButton: MaterialButton

    /**
     * Text of the primary button
     */
    private var primaryText: CharSequence? = null
    /**
     * Kept so that a type change can put the icon back on the rebuilt button. It is also the
     * default argument of setPrimaryActionAsIconButton.
     */
    private var primaryIcon: Drawable? = null

    /**
     * Whether the primary button is shown
     */
    private var shouldShowPrimary = false

    /**
     * Whether the primary button is placed at the start instead of the end
     */
    private var primaryAtStart = false

    /**
     * Text appearance style id of the primary button
     */
    private var primaryButtonTextAppearance = 0

    /**
     * Return the secondary button View
     */
    var secondaryButton: MaterialButton

    /**
     * Text of the secondary button
     */
    private var secondaryText: CharSequence? = null
    /**
     * Secondary counterpart of primaryIcon: reapplied after a type change and used as the default
     * for setSecondaryActionAsIconButton.
     */
    private var secondaryIcon: Drawable? = null

    /**
     * Whether the secondary button is shown
     */
    private var shouldShowSecondary = false

    /**
     * Whether the secondary button is placed at the start instead of the end
     */
    private var secondaryAtStart = false

    /**
     * Text appearance style id of the secondary button
     */
    private var secondaryButtonTextAppearance = 0

    /**
     * Returns the MaterialTextView used as the header text
     * @return the header TextView
     */
    var headerTextView: MaterialTextView

    /**
     * Retrieve view id for the header TextView
     * @return resource ID for the header TextView
     */
    val headerTextId: Int
        get() {
            // Assigns a generated id on first access if the view has none, so the returned id is
            // never NO_ID.
            ensureId(headerTextView)
            return headerTextView.id
        }

    /**
     * Style of the header text appearance
     */
    private var mHeaderTextAppearance: Int

    /**
     * Is the view initialized
     */
    private var initialized = false

    /**
     * Click listener for primary button
     */
    private var primaryButtonListener: View.OnClickListener? = null

    /**
     * Check if primary action button is filled
     * @return Returns true if primary action button is filled
     */
    val isIsPrimaryFilled: Boolean
        get() = primaryButtonType == ButtonType.FILLED

    /**
     * Retrieve view id for the primary button
     * @return resource ID for the primary button
     */
    val primaryButtonId: Int
        get() {
            // Type changes replace primaryButton with a new instance that gets a freshly generated
            // id. The value returned here can therefore differ before and after a call such as
            // setPrimaryActionFilled.
            ensureId(primaryButton)
            return primaryButton.id
        }

    /**
     * Check if Primary button exists in layout
     * @return True if Primary action button exists in layout
     */
    val isPrimaryPresent: Boolean
        get() = primaryButton.parent != null

    /**
     * Is the secondary button present and displayed
     */
    val isSecondaryPresent: Boolean
        get() = secondaryButton.parent != null

    /**
     * Click listener for secondary button
     */
    private var secondaryButtonListener: View.OnClickListener? = null

    /**
     * Return view id for the secondary button
     * @return Integer
     */
    val secondaryButtonId: Int
        get() {
            // Same lazy id assignment as primaryButtonId; the id follows whichever secondaryButton
            // instance is current.
            ensureId(secondaryButton)
            return secondaryButton.id
        }

    /**
     * Runs once, at the end of init after initialized is set. line1 is added first so it stays
     * above line2, which resetLayout appends at the end when needed. showHeaderText then triggers
     * the first resetLayout that actually fills the lines.
     */
    private fun postInit() {
        setBackgroundResource(backgroundColorRes)
        addView(line1)
        showHeaderText(shouldShowHeaderText)
    }

    /**
     * Reads backgroundTint from the given button style resource and stores its color resource id,
     * falling back to fiori_btn_color when the style does not set it. The other three extract
     * methods follow the same pattern with their own fallback.
     */
    private fun extractEmphasizedButtonTintFromStyle(style: Int) {
        val typedArray = context.obtainStyledAttributes(style, intArrayOf(R.attr.backgroundTint))
        emphasizedButtonTint = if (typedArray.hasValue(0)) {
            typedArray.getResourceId(0, R.color.fiori_btn_color)
        } else R.color.fiori_btn_color
        typedArray.recycle()
    }

    private fun extractTonalButtonTintFromStyle(style: Int) {
        val typedArray = context.obtainStyledAttributes(style, intArrayOf(R.attr.backgroundTint))
        tonalButtonTint = if (typedArray.hasValue(0)) {
            typedArray.getResourceId(0, R.color.fiori_tonal_btn_color)
        } else R.color.fiori_tonal_btn_color
        typedArray.recycle()
    }

    private fun extractTonalNegativeSemanticButtonTintFromStyle(style: Int) {
        val typedArray = context.obtainStyledAttributes(style, intArrayOf(R.attr.backgroundTint))
        negativeSemanticButtonTint = if (typedArray.hasValue(0)) {
            typedArray.getResourceId(0, R.color.sap_custom_morning_semantic_negative_background)
        } else R.color.sap_custom_morning_semantic_negative_background
        typedArray.recycle()
    }

    private fun extractDefaultButtonTintFromStyle(style: Int) {
        val typedArray = context.obtainStyledAttributes(style, intArrayOf(R.attr.backgroundTint))
        defaultButtonTint = if (typedArray.hasValue(0)) {
            typedArray.getResourceId(0, android.R.color.transparent)
        } else android.R.color.transparent
        typedArray.recycle()
    }

    /**
     * Reads the live button's text rather than the primaryText cache, so it reflects what the
     * current button instance shows.
     */
    fun getPrimaryText(): CharSequence? {
        return primaryButton.text
    }

    /**
     * The cache is updated as well because type changes rebuild the button from primaryText.
     * resetLayout ends with requestLayout, so onMeasure re-checks the new button width against the
     * threshold.
     */
    fun setPrimaryText(primaryText: CharSequence?) {
        this.primaryText = primaryText
        primaryButton.text = primaryText
        resetLayout()
    }

    fun setPrimaryAtStart(atStart: Boolean) {
        primaryAtStart = atStart
        resetLayout()
    }

    /**
     * Hiding relies on resetLayout detaching the button, not on visibility; showing also sets
     * VISIBLE. resetLayout runs only when the attached state has to change, so repeating the same
     * value does nothing more.
     */
    fun showPrimaryButton(shouldShow: Boolean) {
        shouldShowPrimary = shouldShow
        if (shouldShowPrimary) {
            primaryButton.visibility = VISIBLE
            if (primaryButton.parent == null) {
                ensureId(primaryButton)
                ensureIsAccessible(primaryButton)
                resetLayout()
            }
        } else if (primaryButton.parent != null) {
            resetLayout()
        }
    }

    /**
     * The current view and the cached enabled flag are both updated. The cached flag is what gets
     * copied onto buttons recreated later.
     */
    fun setPrimaryEnabled(isEnabled: Boolean) {
        primaryButtonEnabled = isEnabled
        primaryButton.isEnabled = isEnabled
    }

    /**
     * Reads the live button, which matches primaryButtonEnabled as long as the enabled state is
     * changed only through setPrimaryEnabled.
     */
    fun isPrimaryEnabled(): Boolean {
        return primaryButton.isEnabled
    }

    fun setPrimaryContentDescription(contentDescription: CharSequence?) {
        primaryContentDescription = contentDescription
        primaryButton.contentDescription = contentDescription
    }

    /**
     * Stored so that rebuilt buttons get the same appearance. The builders skip a value of 0.
     */
    fun setPrimaryTextAppearance(@StyleRes textAppearance: Int) {
        primaryButtonTextAppearance = textAppearance
        primaryButton.setTextAppearance(textAppearance)
        resetLayout()
    }

    /**
     * Get the click listener for the primary button
     *
     * @return the click listener for the primary button
     */
    fun getPrimaryActionClickListener(): View.OnClickListener? {
        return primaryButtonListener
    }

    /**
     * Set the click listener for the primary button
     *
     * @param listener the click listener for the primary button
     */
    fun setPrimaryActionClickListener(listener: View.OnClickListener?) {
        // Kept so that a rebuilt button gets the same listener; getPrimaryActionClickListener
        // returns this cache.
        primaryButtonListener = listener
        primaryButton.setOnClickListener(listener)
    }

    /**
     * Set a icon on the primary button
     *
     * @param icon             Drawable to use as the icon
     * @param iconGravity      See [MaterialButton setIconGravity]
     * @param iconTint         ColorStateList of icon tint color change on states
     * @param contentDescription description of the icon
     */
    fun setPrimaryActionIcon(icon: Drawable?, iconGravity: Int, iconTint: ColorStateList?,
                             contentDescription: CharSequence? = primaryContentDescription) {
        // Icon, gravity, tint and description are cached before being applied so that a later type
        // change can restore them on the new button. The contentDescription default is the cached
        // value, so omitting it keeps the current description.
        primaryIcon = icon
        primaryIconGravity = iconGravity
        primaryIconColor = iconTint
        primaryContentDescription = contentDescription
        setActionIconInternal(primaryButton, icon, iconGravity, iconTint, contentDescription, primaryButtonEnabled)
    }

    /**
     * Transform a primary action button into one with only an icon
     * @param icon the icon
     * @param iconTint icon tint color change on states
     * @param contentDescription description of the icon
     */
    fun setPrimaryActionAsIconButton(icon: Drawable? = primaryIcon, iconTint: ColorStateList? = primaryIconColor,
                                     contentDescription: CharSequence? = primaryContentDescription) {
        // Replaces the current button with an icon-only button built from the cached listener and
        // enabled flag. The default arguments reuse the cached icon, tint and description, so a
        // call with no arguments turns the existing icon into an icon button.
        primaryButtonType = ButtonType.ICON
        primaryIcon = icon
        primaryIconColor = iconTint
        primaryContentDescription = contentDescription
        primaryButton = setActionAsIconButtonInternal(icon, iconTint, primaryButton, primaryButtonListener, primaryContentDescription, primaryButtonEnabled)
        ensureId(primaryButton)
        resetLayout()
    }

    private fun setActionAsIconButtonInternal(icon: Drawable?, iconTint: ColorStateList?, button: MaterialButton?,
                                              onClickListener: OnClickListener?, contentDescription: CharSequence?,
                                              isEnabled: Boolean): MaterialButton {
        // The caller assigns the returned button to primaryButton or secondaryButton. The old
        // instance leaves line1 or line2 when the caller's resetLayout empties them.
        if (button != null) {
            removeView(button)
        }
        // Uses the Material3 icon button style directly rather than one of the configurable
        // styles. It then forces zero padding, insets and icon padding and a 48 dp square size.
        val newButton: MaterialButton = MaterialButton(context, null, R.style.Widget_Material3_Button_IconButton)
        newButton.icon = icon
        newButton.iconPadding = 0
        newButton.setPaddingRelative(0, 0, 0, 0)
        newButton.iconGravity = MaterialButton.ICON_GRAVITY_TEXT_TOP
        // Without an explicit tint the icon takes the button's text color state list, so it
        // follows the same state-dependent colors as the text.
        if (iconTint != null) {
            newButton.iconTint = iconTint
        } else {
            newButton.iconTint = newButton.textColors
        }
        newButton.background = context.resources.getDrawable(R.drawable.material_icon_button_background, context.theme)
        newButton.backgroundTintList = AppCompatResources.getColorStateList(context, R.color.image_tint)

        newButton.setHeight(Utility.dpToPx(48))
        newButton.setWidth(Utility.dpToPx(48))

        newButton.setOnClickListener(onClickListener)
        newButton.insetBottom = 0
        newButton.insetTop = 0

        if (contentDescription != null) {
            newButton.contentDescription = contentDescription
        }
        // An icon-only button has no text, so the content description set above is what
        // accessibility services read.
        ensureIsAccessible(newButton)
        newButton.isEnabled = isEnabled

        return newButton
    }

    /**
     * Makes the view focusable and marks it important for accessibility; a null view is ignored.
     */
    private fun ensureIsAccessible(view: View?) {
        view?.let {
            view.isFocusable = true
            view.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        }
    }

    /**
     * Keeps any existing id and generates one only for NO_ID, so calling it repeatedly on the same
     * view leaves the id unchanged; a null view is ignored.
     */
    private fun ensureId(view: View?) {
        view?.let { if (view.id == NO_ID) view.id = generateViewId() }
    }

    /**
     * Sets FILLED when isEmphasized is true, otherwise TEXT; both are built by
     * setActionEmphasizedInternal from the cached text, appearance, listener, description and
     * enabled flag. A cached icon is reapplied to the new button with its saved gravity and tint.
     * The button then gets an id and the lines are rebuilt.
     */
    fun setPrimaryActionFilled(isEmphasized: Boolean) {
        primaryButtonType = if (isEmphasized) ButtonType.FILLED else ButtonType.TEXT
        primaryButton = setActionEmphasizedInternal(
                isEmphasized, primaryButton, primaryText, primaryButtonTextAppearance, primaryButtonListener,
                primaryContentDescription, primaryButtonEnabled
        )

        if (primaryIcon != null) {
            // The description falls back to the cached primaryContentDescription through the
            // default argument.
            setPrimaryActionIcon(primaryIcon!!, primaryIconGravity, primaryIconColor)
        }
        ensureId(primaryButton)
        resetLayout()
    }

    /**
     * Same sequence as setPrimaryActionFilled, but with the tonal style and tonalButtonTint.
     */
    fun setPrimaryActionTonal() {
        primaryButtonType = ButtonType.TONAL
        primaryButton = setActionTonalInternal(
                primaryButton, primaryText, primaryButtonTextAppearance, primaryButtonListener,
                primaryContentDescription, primaryButtonEnabled
        )

        if (primaryIcon != null) {
            setPrimaryActionIcon(primaryIcon!!, primaryIconGravity, primaryIconColor)
        }
        ensureId(primaryButton)
        resetLayout()
    }

    /**
     * Same sequence with the tonal negative semantic style and negativeSemanticButtonTint.
     */
    fun setPrimaryActionTonalNegativeSemantic() {
        primaryButtonType = ButtonType.TONAL_NEGATIVE_SEMANTIC
        primaryButton = setActionNegativeTonalInternal(
                primaryButton, primaryText, primaryButtonTextAppearance, primaryButtonListener,
                primaryContentDescription, primaryButtonEnabled
        )

        if (primaryIcon != null) {
            setPrimaryActionIcon(primaryIcon!!, primaryIconGravity, primaryIconColor)
        }
        ensureId(primaryButton)
        resetLayout()
    }

    /**
     * Same sequence with the flat negative semantic style; its background uses defaultButtonTint.
     */
    fun setPrimaryActionFlatNegativeSemantic() {
        primaryButtonType = ButtonType.TEXT_NEGATIVE_SEMANTIC
        primaryButton = setActionFlatNegativeInternal(
                primaryButton, primaryText, primaryButtonTextAppearance, primaryButtonListener,
                primaryContentDescription, primaryButtonEnabled
        )

        if (primaryIcon != null) {
            setPrimaryActionIcon(primaryIcon!!, primaryIconGravity, primaryIconColor)
        }
        ensureId(primaryButton)
        resetLayout()
    }

    fun isSecondaryEnabled(): Boolean {
        return secondaryButton.isEnabled
    }

    fun setSecondaryEnabled(isEnabled: Boolean) {
        secondaryButtonEnabled = isEnabled
        secondaryButton.isEnabled = isEnabled
    }

    fun setSecondaryAtStart(atStart: Boolean) {
        secondaryAtStart = atStart
        resetLayout()
    }

    /**
     * Mirrors showPrimaryButton: resetLayout runs only when the button must be attached or
     * detached.
     */
    fun showSecondaryButton(shouldShow: Boolean) {
        shouldShowSecondary = shouldShow
        if (shouldShowSecondary) {
            secondaryButton.visibility = VISIBLE
            if (secondaryButton.parent == null) {
                ensureId(secondaryButton)
                ensureIsAccessible(secondaryButton)
                resetLayout()
            }
        } else if (secondaryButton.parent != null) {
            resetLayout()
        }
    }

    fun getSecondaryText(): CharSequence? {
        return secondaryButton.text
    }

    /**
     * Takes a non-null text. The cache feeds buttons rebuilt by later type changes.
     */
    fun setSecondaryText(secondaryText: CharSequence) {
        this.secondaryText = secondaryText
        secondaryButton.text = secondaryText
        resetLayout()
    }

    fun setSecondaryContentDescription(contentDescription: CharSequence?) {
        secondaryContentDescription = contentDescription
        secondaryButton.contentDescription = contentDescription
    }

    fun setSecondaryTextAppearance(@StyleRes textAppearance: Int) {
        secondaryButtonTextAppearance = textAppearance
        secondaryButton.setTextAppearance(textAppearance)
        resetLayout()
    }

    /**
     * Set the click listener for the secondary button
     *
     * @param listener the click listener for the secondary button
     */
    fun setSecondaryActionClickListener(listener: View.OnClickListener) {
        secondaryButtonListener = listener
        secondaryButton.setOnClickListener(listener)
    }

    /**
     * Get the click listener for the secondary button
     *
     * @return the click listener for the secondary button
     */
    fun getSecondaryActionClickListener(): View.OnClickListener? {
        return secondaryButtonListener
    }

    /**
     * Set a icon on the secondary button
     *
     * @param icon Drawable to use as the icon
     * @param iconGravity See [MaterialButton setIconGravity]
     * @param iconTint ColorStateList of icon tint color change on states
     * @param contentDescription Description of icon
     */
    fun setSecondaryActionIcon(icon: Drawable?, iconGravity: Int, iconTint: ColorStateList?,
                               contentDescription: CharSequence? = secondaryContentDescription) {
        secondaryIcon = icon
        secondaryIconGravity = iconGravity
        secondaryIconColor = iconTint
        secondaryContentDescription = contentDescription
        setActionIconInternal(secondaryButton, icon, iconGravity, iconTint, contentDescription, secondaryButtonEnabled)
        // resetLayout runs here, so a new icon triggers a fresh measure of the button width
        // against the threshold.
        resetLayout()
    }

    /**
     * Transform a secondary action button into one with only an icon
     * @param icon the icon
     * @param iconTint icon tint color change on states
     * @param contentDescription description of the icon
     */
    fun setSecondaryActionAsIconButton(icon: Drawable? = secondaryIcon, iconTint: ColorStateList? = secondaryIconColor,
                                       contentDescription: CharSequence? = secondaryContentDescription) {
        secondaryButtonType = ButtonType.ICON
        secondaryIcon = icon
        secondaryIconColor = iconTint
        secondaryContentDescription = contentDescription
        secondaryButton = setActionAsIconButtonInternal(
                icon, iconTint, secondaryButton, secondaryButtonListener, secondaryContentDescription,
                secondaryButtonEnabled
        )
        ensureId(secondaryButton)
        resetLayout()
    }

    fun setSecondaryActionFilled(isEmphasized: Boolean) {
        secondaryButtonType = if (isEmphasized) ButtonType.FILLED else ButtonType.TEXT
        secondaryButton = setActionEmphasizedInternal(
                isEmphasized, secondaryButton, secondaryText, secondaryButtonTextAppearance,
                secondaryButtonListener, secondaryContentDescription, secondaryButtonEnabled
        )

        if (secondaryIcon != null) {
            setSecondaryActionIcon(secondaryIcon!!, secondaryIconGravity, secondaryIconColor, secondaryContentDescription)
        }

        ensureId(secondaryButton)
        resetLayout()
    }

    /**
     * Tonal rebuild of the secondary button, reapplying any cached icon afterwards.
     */
    fun setSecondaryActionTonal() {
        secondaryButtonType = ButtonType.TONAL
        secondaryButton = setActionTonalInternal(
                secondaryButton, secondaryText, secondaryButtonTextAppearance, secondaryButtonListener,
                secondaryContentDescription, secondaryButtonEnabled
        )

        if (secondaryIcon != null) {
            setSecondaryActionIcon(secondaryIcon!!, secondaryIconGravity, secondaryIconColor, secondaryContentDescription)
        }

        ensureId(secondaryButton)
        resetLayout()
    }

    fun setSecondaryActionTonalNegativeSemantic() {
        secondaryButtonType = ButtonType.TONAL_NEGATIVE_SEMANTIC
        secondaryButton = setActionNegativeTonalInternal(
                secondaryButton, secondaryText, secondaryButtonTextAppearance, secondaryButtonListener,
                secondaryContentDescription, secondaryButtonEnabled
        )

        if (secondaryIcon != null) {
            setSecondaryActionIcon(secondaryIcon!!, secondaryIconGravity, secondaryIconColor)
        }

        ensureId(secondaryButton)
        resetLayout()
    }

    fun setSecondaryActionFlatNegativeSemantic() {
        secondaryButtonType = ButtonType.TEXT_NEGATIVE_SEMANTIC
        secondaryButton = setActionFlatNegativeInternal(
                secondaryButton, secondaryText, secondaryButtonTextAppearance, secondaryButtonListener,
                secondaryContentDescription, secondaryButtonEnabled
        )

        if (secondaryIcon != null) {
            setSecondaryActionIcon(secondaryIcon!!, secondaryIconGravity, secondaryIconColor)
        }

        ensureId(secondaryButton)
        resetLayout()
    }

    /**
     * Shows or hides the header text
     * @param shouldShow true to show header text
     */
    open fun showHeaderText(shouldShow: Boolean) {
        // The flag is stored even before init completes. resetLayout adds the header view only
        // when the text is also non-empty, so showing an empty header leaves no header view on
        // line1.
        shouldShowHeaderText = shouldShow
        if (shouldShowHeaderText) {
            if (headerTextView.text == null) {
                headerTextView.text = ""
            }
            ensureId(headerTextView)
        }
        resetLayout()
    }

    /**
     * Get the header text as a CharSequence. If there is no header text returns an empty String.
     * @return the header text
     */
    fun getHeaderText(): CharSequence {
        return mHeaderText
    }

    /**
     * Set the header text as a CharSequence.
     * @param headerText the CharSequence to show
     */
    fun setHeaderText(headerText: CharSequence) {
        // Updates both the cache read by getHeaderText and the view read by resetLayout. An empty
        // string keeps the header view off line1 on the next layout, even while
        // shouldShowHeaderText is true.
        mHeaderText = headerText
        headerTextView.text = headerText
        resetLayout()
    }

    /**
     * This method is used to designate a style for header text appearance (title)
     *
     * @param headerTextAppearance Name of Style for the header for header view
     */
    fun setHeaderTextAppearance(@StyleRes headerTextAppearance: Int) {
        mHeaderTextAppearance = headerTextAppearance
        headerTextView.setTextAppearance(headerTextAppearance)
    }

    /**
     * Set default button style
     *
     * @param buttonStyleDefault the button style id to apply
     */
    fun setButtonStyleDefault(@StyleRes buttonStyleDefault: Int) {
        this.buttonStyleDefault = buttonStyleDefault
    }

    /**
     * Set filled button style
     *
     * @param buttonStyleFilled the button style id to apply
     */
    fun setButtonStyleFilled(@StyleRes buttonStyleFilled: Int) {
        this.buttonStyleFilled = buttonStyleFilled
    }

    /**
     * Set tonal button style
     *
     * @param buttonStyleTonal the button style id to apply
     */
    fun setButtonStyleTonal(@StyleRes buttonStyleTonal: Int) {
        this.buttonStyleTonal = buttonStyleTonal
    }

    /**
     * Set tonal negative semantic button style
     *
     * @param buttonStyleTonalNegativeSemantic the button style id to apply
     */
    fun setButtonStyleTonalNegativeSemantic(@StyleRes buttonStyleTonalNegativeSemantic: Int) {
        this.buttonStyleTonalNegativeSemantic = buttonStyleTonalNegativeSemantic
    }

    /**
     * Set flat negative semantic button style
     *
     * @param buttonStyleFlatNegativeSemantic the button style id to apply
     */
    fun setButtonStyleTextNegativeSemantic(@StyleRes buttonStyleFlatNegativeSemantic: Int) {
        this.buttonStyleFlatNegativeSemantic = buttonStyleFlatNegativeSemantic
    }

    /**
     * Builds a replacement text button, using the filled style and emphasized tint when
     * isEmphasized, otherwise the default style and default tint. The background tint is set from
     * ColorStateList.valueOf, a single color for every state. A textAppearance of 0 means none was
     * set and is skipped.
     */
    private fun setActionEmphasizedInternal(
            isEmphasized: Boolean,
            button: MaterialButton?,
            buttonTextCache: CharSequence?,
            @StyleRes textAppearance: Int,
            onClickListener: OnClickListener?,
            contentDescription: CharSequence?,
            isEnabled: Boolean
    ): MaterialButton {
        if (button != null) {
            removeView(button)
        }
        val newButton: MaterialButton
        if (isEmphasized) {
            newButton = MaterialButton(ContextThemeWrapper(context, buttonStyleFilled), null,
                    R.styleable.SectionHeaderFooter_buttonStyleEmphasized)
            newButton.backgroundTintList = ColorStateList.valueOf(resources.getColor(emphasizedButtonTint!!, context.theme))
        } else {
            newButton = MaterialButton(ContextThemeWrapper(context, buttonStyleDefault), null,
                    R.styleable.SectionHeaderFooter_buttonStyleDefault)
            newButton.backgroundTintList = ColorStateList.valueOf(resources.getColor(defaultButtonTint!!, context.theme))
        }

        if (textAppearance != 0) {
            newButton.setTextAppearance(textAppearance)
        }
        newButton.setOnClickListener(onClickListener)
        newButton.text = buttonTextCache
        if (contentDescription != null) {
            newButton.contentDescription = contentDescription
        }
        ensureIsAccessible(newButton)
        newButton.isEnabled = isEnabled

        return newButton
    }

    /**
     * Builds a tonal replacement button. Besides the tonal style and tint, it sets WRAP_CONTENT
     * layout params on the new button.
     */
    private fun setActionTonalInternal(button: MaterialButton?, buttonTextCache: CharSequence?, @StyleRes textAppearance: Int,
                                           onClickListener: OnClickListener?, contentDescription: CharSequence?, isEnabled: Boolean): MaterialButton {
        if (button != null) {
            removeView(button)
        }
        val newButton: MaterialButton = MaterialButton(ContextThemeWrapper(context, buttonStyleTonal), null,
                R.styleable.SectionHeaderFooter_buttonStyleTonal)
        newButton.backgroundTintList = ColorStateList.valueOf(resources.getColor(tonalButtonTint!!, context.theme))
        if (textAppearance != 0) {
            newButton.setTextAppearance(textAppearance)
        }
        newButton.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        newButton.setOnClickListener(onClickListener)
        newButton.text = buttonTextCache
        if (contentDescription != null) {
            newButton.contentDescription = contentDescription
        }
        ensureIsAccessible(newButton)
        newButton.isEnabled = isEnabled
        return newButton
    }

    /**
     * Applies icon, description, tint, icon size and enabled state to the existing button in
     * place, so its listener and text stay. The final gravity is the requested iconGravity, and a
     * null tint falls back to the button's text colors.
     */
    private fun setActionIconInternal(button: MaterialButton, icon: Drawable?, iconGravity: Int, iconTint: ColorStateList?,
                                          contentDescription: CharSequence?, isEnabled: Boolean) {
        if (button.iconGravity == MaterialButton.ICON_GRAVITY_TEXT_START) {
            button.iconGravity = MaterialButton.ICON_GRAVITY_TEXT_END
        } else {
            button.iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
        }
        button.icon = icon
        if (contentDescription != null) {
            button.contentDescription = contentDescription
        }
        button.iconGravity = iconGravity
        if (iconTint != null) {
            button.iconTint = iconTint
        } else {
            button.iconTint = button.textColors
        }
        button.iconSize = resources.getDimensionPixelSize(R.dimen.section_header_footer_button_icon_size)
        button.isEnabled = isEnabled
    }

    /**
     * Same as the tonal builder, but with the negative semantic tonal style and
     * negativeSemanticButtonTint.
     */
    private fun setActionNegativeTonalInternal(button: MaterialButton?, buttonTextCache: CharSequence?, @StyleRes textAppearance: Int,
                                                   onClickListener: OnClickListener?, contentDescription: CharSequence?, isEnabled: Boolean): MaterialButton {
        if (button != null) {
            removeView(button)
        }
        val newButton: MaterialButton = MaterialButton(ContextThemeWrapper(context, buttonStyleTonalNegativeSemantic), null,
                R.styleable.SectionHeaderFooter_buttonStyleTonalNegativeSemantic)
        newButton.backgroundTintList = ColorStateList.valueOf(resources.getColor(negativeSemanticButtonTint!!, context.theme))
        if (textAppearance != 0) {
            newButton.setTextAppearance(textAppearance)
        }
        newButton.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        newButton.setOnClickListener(onClickListener)
        newButton.text = buttonTextCache
        if (contentDescription != null) {
            newButton.contentDescription = contentDescription
        }
        ensureIsAccessible(newButton)
        newButton.isEnabled = isEnabled
        return newButton
    }

    /**
     * Uses the flat negative semantic style with defaultButtonTint, which falls back to
     * transparent when the default style sets no tint.
     */
    private fun setActionFlatNegativeInternal(button: MaterialButton?, buttonTextCache: CharSequence?, @StyleRes textAppearance: Int,
                                                   onClickListener: OnClickListener?, contentDescription: CharSequence?, isEnabled: Boolean): MaterialButton {
        if (button != null) {
            removeView(button)
        }
        val newButton: MaterialButton = MaterialButton(ContextThemeWrapper(context, buttonStyleFlatNegativeSemantic), null,
                R.styleable.SectionHeaderFooter_buttonStyleFlatNegativeSemantic)
        newButton.backgroundTintList = ColorStateList.valueOf(resources.getColor(defaultButtonTint!!, context.theme))
        if (textAppearance != 0) {
            newButton.setTextAppearance(textAppearance)
        }
        newButton.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        newButton.setOnClickListener(onClickListener)
        newButton.text = buttonTextCache
        if (contentDescription != null) {
            newButton.contentDescription = contentDescription
        }
        ensureIsAccessible(newButton)
        newButton.isEnabled = isEnabled
        return newButton
    }

    /**
     * Rebuilds both lines from scratch on every call. It empties line1 and line2, detaches line2,
     * then re-adds views in one of five arrangements chosen from moveButtonsToLine2 and the
     * start/end flags. Because all children are removed first, a view ends up attached only if the
     * current flags call for it, which is what isPrimaryPresent and isSecondaryPresent report.
     */
    private fun resetLayout() {
        // Setters called from init reach this point before postInit attaches line1. They return
        // here, and the first full layout happens in postInit.
        if (!initialized) {
            return
        }
        line1.removeAllViews()
        line2.removeAllViews()
        if (line2.parent != null) {
            removeView(line2)
        }
        var showPrimary = false
        var showSecondary = false
        // A button counts as being at the start only if it is also shown. For example,
        // primaryAtStart true with shouldShowPrimary false contributes nothing to buttonsAtStart.
        val buttonsAtStart = (primaryAtStart && shouldShowPrimary) ||
                (secondaryAtStart && shouldShowSecondary)
        val buttonsAtEnd = (!primaryAtStart && shouldShowPrimary) ||
                (!secondaryAtStart && shouldShowSecondary)

        // Text and buttons share line 1
        if (!moveButtonsToLine2) {
            // All shown buttons are at the start: they come first, and the header text follows
            // with END gravity, so the text sits against the far edge. Example: both buttons at
            // start gives [primary][secondary][text].
            if (buttonsAtStart && !buttonsAtEnd) {
                if (shouldShowPrimary) {
                    line1.addView(primaryButton)
                }
                if (shouldShowSecondary) {
                    line1.addView(secondaryButton)
                }
                val headerText = headerTextView.text
                if (shouldShowHeaderText && headerText != null && headerText.isNotEmpty()) {
                    headerTextView.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    line1.addView(headerTextView)
                }
                // Text between a start button and an end button
            } else if (buttonsAtStart) {
                // Buttons on both sides: exactly one start button goes first (the primary if it is
                // at start, otherwise the secondary), then the centered text with weight 1 or the
                // spacer, then the end button. Example: primary at start and secondary at end
                // gives [primary][text][secondary]. The showPrimary/showSecondary flags stop a
                // button from being added twice.
                if (primaryAtStart && shouldShowPrimary) {
                    showPrimary = true
                    line1.addView(primaryButton)
                } else if (secondaryAtStart && shouldShowSecondary) {
                    showSecondary = true
                    line1.addView(secondaryButton)
                }
                val headerText = headerTextView.text
                if (shouldShowHeaderText && headerText != null && headerText.isNotEmpty()) {
                    (headerTextView.layoutParams as LayoutParams).weight = 1F
                    // Reassigning the same params object makes the view pick up the changed
                    // weight.
                    headerTextView.layoutParams = headerTextView.layoutParams
                    headerTextView.gravity = Gravity.CENTER
                    line1.addView(headerTextView)
                } else {
                    line1.addView(spacer)
                }
                if (!primaryAtStart && shouldShowPrimary && !showPrimary) {
                    line1.addView(primaryButton)
                }
                if (!secondaryAtStart && shouldShowSecondary && !showSecondary) {
                    line1.addView(secondaryButton)
                }
                // Buttons at the end
            } else if (buttonsAtEnd) {
                // Only end buttons: the text or spacer comes first and takes the free width,
                // pushing the buttons, primary before secondary, to the end.
                val headerText = headerTextView.text
                if (shouldShowHeaderText && headerText != null && headerText.isNotEmpty()) {
                    headerTextView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    line1.addView(headerTextView)
                } else {
                    line1.addView(spacer)
                }
                if (shouldShowPrimary) {
                    line1.addView(primaryButton)
                }
                if (shouldShowSecondary) {
                    line1.addView(secondaryButton)
                }
            } else {
                // No buttons shown: line1 holds only the header text, or nothing when it is hidden
                // or empty.
                if (shouldShowHeaderText) {
                    val headerText = headerTextView.text
                    if (headerText != null && headerText.isNotEmpty()) {
                        headerTextView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        line1.addView(headerTextView)
                    }
                }
            }
        } else {
            // Text on line 1, buttons on line 2
            if (shouldShowHeaderText) {
                // Buttons moved to line2: line1 keeps only the text, and line2 holds the shown
                // buttons in primary-then-secondary order. line2 is reattached only here, after
                // the detach at the top.
                val headerText = headerTextView.text
                if (headerText != null && headerText.isNotEmpty()) {
                    headerTextView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    line1.addView(headerTextView)
                }
            }
            if (shouldShowPrimary) {
                line2.addView(primaryButton)
            }
            if (shouldShowSecondary) {
                line2.addView(secondaryButton)
            }
            if (line2.parent == null) {
                addView(line2)
            }
        }
        // Asks for a new measure pass, in which onMeasure may flip moveButtonsToLine2 and call
        // resetLayout again.
        requestLayout()
    }

    /**
     * Take up margin of parent view
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The superclass pass measures the children first; its own result is replaced by
        // setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Measured with UNSPECIFIED, so each width is the button's natural size, independent of
        // the room line1 gives it. Hidden buttons count as 0.
        primaryButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        secondaryButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        val primaryWidth = if (shouldShowPrimary) primaryButton.measuredWidth.toFloat() else 0F
        val secondaryWidth = if (shouldShowSecondary) secondaryButton.measuredWidth.toFloat() else 0F
        val widthThreshold = MeasureSpec.getSize(widthMeasureSpec) * buttonWidthThreshold
        val buttonsAtStart = (primaryAtStart && shouldShowPrimary) ||
                (secondaryAtStart && shouldShowSecondary)
        val buttonsAtEnd = (!primaryAtStart && shouldShowPrimary) ||
                (!secondaryAtStart && shouldShowSecondary)
        // Moves the buttons to line2 when either shown button exceeds the threshold, unless
        // buttons sit on both sides, which always stay on line1. The flag changes and resetLayout
        // runs only when the decision changes, so a stable decision does not rebuild the lines on
        // every measure. Example: width 1000 px gives a 350 px threshold; a 360 px end button
        // moves, a 300 px one stays.
        if ((primaryWidth > widthThreshold || secondaryWidth > widthThreshold) && !(buttonsAtStart && buttonsAtEnd)) {
            // Show buttons on line2 (at end) and text on line 1
            if (moveButtonsToLine2 != true) {
                moveButtonsToLine2 = true
                resetLayout()
            }
        } else {
            if (moveButtonsToLine2 != false) {
                moveButtonsToLine2 = false
                resetLayout()
            }
        }

        // Each line gets the parent width minus both horizontal paddings as an EXACTLY spec. For
        // example, 1000 px with 32 px padding gives 936 px. The height is the parent height minus
        // both vertical paddings, in the parent's mode.
        val width = MeasureSpec.getSize(widthMeasureSpec) - (horizontalPadding * 2)
        val height = MeasureSpec.getSize(heightMeasureSpec) - (verticalPadding * 2)
        val newMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec))
        line1.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), newMeasureSpec)
        line2.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), newMeasureSpec)

        // Make height be tall enough to hold all the children or the minimum height
        val totalHeight = (line1.measuredHeight + (if (line2.parent != null) line2.measuredHeight else 0) +
                (verticalPadding * 2)).coerceAtLeast(minimumHeight)
        // Height is line1, plus line2 only when it is attached, plus both vertical paddings,
        // raised to minimumHeight. Example: 48 + 48 + 2*8 = 112, which beats a 56 px minimum; a
        // single 24 px line gives 40 and is raised to 56.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), totalHeight)
    }

    /**
     * Positions the lines by hand inside the padding: line2 keeps its measured height at the
     * bottom, and line1 takes the rest, but never less than its own measured height.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val height = bottom - top - (verticalPadding * 2)
        val width = right - left - (horizontalPadding * 2)

        val measureHeight = if (line2.parent != null) line2.measuredHeight else 0
        // Example: 120 px tall with 8 px vertical padding leaves 104. With line2 at 48, line1 gets
        // max(56, 48) = 56, so line1 spans 8..64 and line2 spans 64..112.
        val lineHeight = max(height - measureHeight, line1.measuredHeight)

        line1.layout(horizontalPadding, verticalPadding, horizontalPadding + width, verticalPadding + lineHeight)
        if (line2.parent != null) {
            line2.layout(horizontalPadding, verticalPadding + lineHeight,
                    horizontalPadding + width, verticalPadding + lineHeight + measureHeight)
        }
    }

    /**
     * Order matters here. Attributes and styles are read first, the typed array is recycled, tints
     * are extracted, and only then are buttons rebuilt, since the builders dereference the tint
     * fields with !!. Every resetLayout triggered in this block returns early until initialized is
     * set.
     */
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SectionHeaderFooter, 0, 0)
        val outValue = TypedValue()
        context.theme.resolveAttribute(R.attr.sap_fiori_color_s1, outValue, true)
        // Uses the attribute's resource id when there is one, otherwise its raw data value. The
        // result is handed to setBackgroundResource in postInit.
        backgroundColorRes = if (outValue.resourceId != 0) outValue.resourceId else outValue.data
        horizontalPadding = Utility.getHorizontalMarginBasedOnWindowWidthSize(context)
        // getLayoutDimension returns the given default when the attribute is absent, so the
        // dimension resources supply the padding and minimum height.
        verticalPadding = typedArray.getLayoutDimension(R.styleable.SectionHeaderFooter_android_paddingVertical,
                resources.getDimension(R.dimen.section_header_footer_vertical_padding).toInt())
        minimumHeight = typedArray.getLayoutDimension(R.styleable.SectionHeaderFooter_android_minHeight,
                resources.getDimension(R.dimen.section_header_footer_minimum_height).toInt())

        // Line 1 of the layout contains the header text and any buttons if they will fit
        line1 = LinearLayout(context)
        // line1 has weight 1 and MATCH_PARENT height inside this vertical layout; it is attached
        // in postInit.
        line1.id = generateViewId()
        line1.orientation = HORIZONTAL
        line1.gravity = Gravity.CENTER_VERTICAL
        line1.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f)

        // Line 2 of the layout contains the buttons if they will not fit on line 1.
        // It is only attached when the buttons are moved to it
        line2 = LinearLayout(context)
        // Created here but attached only by resetLayout when the buttons move down. Its END
        // gravity keeps the buttons at the end edge.
        line2.id = generateViewId()
        line2.gravity = Gravity.END
        line2.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        // Spacer for line 1 when no header text is shown
        spacer = View(context)
        // Zero size with weight 1, so on line1 it takes the free width when no header text is
        // shown and pushes end buttons to the end.
        spacer.layoutParams = LayoutParams(0, 0, 1f)

        // Retrieve default/emphasized/tonal button styles
        buttonStyleDefault = typedArray.getResourceId(R.styleable.SectionHeaderFooter_buttonStyleDefault, R.style.FioriButton_Flat)
        // Each style falls back to a library style when its attribute is absent. These ids feed
        // the builders and the tint extraction below.
        buttonStyleFilled = typedArray.getResourceId(R.styleable.SectionHeaderFooter_buttonStyleEmphasized, R.style.FioriButton_Contained)
        buttonStyleTonal = typedArray.getResourceId(R.styleable.SectionHeaderFooter_buttonStyleTonal, R.style.FioriButton_Tonal)
        buttonStyleTonalNegativeSemantic = typedArray.getResourceId(R.styleable.SectionHeaderFooter_buttonStyleTonalNegativeSemantic,
                R.style.FioriButton_Tonal_NegativeSemantic)
        buttonStyleFlatNegativeSemantic = typedArray.getResourceId(R.styleable.SectionHeaderFooter_buttonStyleFlatNegativeSemantic,
                R.style.FioriButton_Tonal_NegativeSemantic)

        // Primary action button
        primaryButton = MaterialButton(context)
        // Only cached here. The plain MaterialButton above is replaced below if text or an icon
        // was given; otherwise it stays and is used as is when shown.
        primaryText = typedArray.getString(R.styleable.SectionHeaderFooter_primaryButtonText)
        primaryIcon = typedArray.getDrawable(R.styleable.SectionHeaderFooter_primaryButtonIcon)
        primaryButtonEnabled = typedArray.getBoolean(R.styleable.SectionHeaderFooter_primaryButtonEnabled, true)
        shouldShowPrimary = typedArray.getBoolean(R.styleable.SectionHeaderFooter_showPrimaryButton, false)
        primaryAtStart = typedArray.getBoolean(R.styleable.SectionHeaderFooter_primaryAtStart, false)
        primaryButtonTextAppearance = typedArray.getResourceId(R.styleable.SectionHeaderFooter_primaryButtonTextAppearance, 0)

        // Secondary action button
        secondaryButton = MaterialButton(context)
        secondaryText = typedArray.getString(R.styleable.SectionHeaderFooter_secondaryButtonText)
        secondaryIcon = typedArray.getDrawable(R.styleable.SectionHeaderFooter_secondaryButtonIcon)
        secondaryButtonEnabled = typedArray.getBoolean(R.styleable.SectionHeaderFooter_secondaryButtonEnabled, true)
        shouldShowSecondary = typedArray.getBoolean(R.styleable.SectionHeaderFooter_showSecondaryButton, false)
        secondaryAtStart = typedArray.getBoolean(R.styleable.SectionHeaderFooter_secondaryAtStart, false)
        secondaryButtonTextAppearance = typedArray.getResourceId(R.styleable.SectionHeaderFooter_secondaryButtonTextAppearance, 0)

        // Header text
        headerTextView = MaterialTextView(context)
        headerTextView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f)
        headerTextView.maxLines = typedArray.getInt(R.styleable.SectionHeaderFooter_headerMaxLines, 3)
        headerTextView.ellipsize = TextUtils.TruncateAt.END
        if (typedArray.hasValue(R.styleable.SectionHeaderFooter_headerText)) {
            val headerText = typedArray.getString(R.styleable.SectionHeaderFooter_headerText)
            // hasValue is checked first. setHeaderText fills mHeaderText, which the headerEnabled
            // default two lines below depends on.
            setHeaderText(headerText!!)
        }
        shouldShowHeaderText = typedArray.getBoolean(R.styleable.SectionHeaderFooter_headerEnabled, mHeaderText.isNotEmpty())
        mHeaderTextAppearance = typedArray.getResourceId(R.styleable.SectionHeaderFooter_headerTextAppearance,
                R.style.FioriTextStyle_Body2)
        setHeaderTextAppearance(mHeaderTextAppearance)
        // Applied after the text appearance, so this fixed size replaces any size the appearance
        // sets.
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sap_fiori_body2_text_size))

        // Recycled before the extract methods run; each of them obtains and recycles its own
        // array.
        typedArray.recycle()
        extractTonalButtonTintFromStyle(buttonStyleTonal)
        extractEmphasizedButtonTintFromStyle(buttonStyleFilled)
        extractDefaultButtonTintFromStyle(buttonStyleDefault)
        extractTonalNegativeSemanticButtonTintFromStyle(buttonStyleTonalNegativeSemantic)

        // Add primary button if text or icon is defined
        if (primaryText.isNullOrEmpty()) {
            // With no text, an icon makes an icon-only button, and with neither the plain button
            // is kept. With text, a TEXT-type button is built whether or not an icon exists, and
            // setPrimaryActionFilled then reapplies the cached icon.
            primaryIcon?.let { setPrimaryActionAsIconButton(it, primaryIconColor, primaryContentDescription) }
        } else if (primaryIcon == null) {
            setPrimaryActionFilled(false)
        } else {
            setPrimaryActionFilled(false)
        }

        // Add secondary button if text or icon is defined
        if (secondaryText.isNullOrEmpty()) {
            secondaryIcon?.let { setSecondaryActionAsIconButton(it, secondaryIconColor, secondaryContentDescription) }
        } else if (secondaryIcon == null) {
            setSecondaryActionFilled(false)
        } else {
            setSecondaryActionFilled(false)
        }
        // Set only after every button is built, so the resetLayout run by postInit is the first to
        // place views.
        initialized = true
        postInit()
    }
}
