package com.sap.cloud.mobile.fiori.footer

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.google.android.material.button.MaterialButton
import com.google.android.material.color.MaterialColors
import com.google.android.material.textview.MaterialTextView
import com.sap.cloud.mobile.fiori.R
import com.sap.cloud.mobile.fiori.common.Utility
import com.sap.cloud.mobile.fiori.misc.OverflowButton

/**
 * Persists at the bottom of the screen, most commonly found in first level screens, and enables access to related actions through buttons.
 *
 * This class provides a base view for the Persistent Footer, supporting [ActionMode.RELATED_ACTIONS] and [ActionMode.SINGLE_ACTION_FILL_MAX_WIDTH].
 * It extends from constraint layout and has default support for popup menu through [showOverflowButton].
 * Apps who want to support other modes like [ActionMode.OPPOSING_ACTIONS] can extend this base view.
 *
 * If the footer is not extended, the app must manage and call [setActionMode] with the correct mode.
 */
@Suppress("unused")
open class PersistentFooter : ConstraintLayout {
    /**
     * Definitions of footer Action Mode
     *
     */
    enum class ActionMode {
        /**
         * one primary button and up to two secondary buttons
         */
        RELATED_ACTIONS,

        /**
         * two primary buttons
         */
        OPPOSING_ACTIONS,

        /**
         * only one primary action
         */
        SINGLE_ACTION_FILL_MAX_WIDTH
    }

    /**
     * Enum representing the type of button supported by the footer
     * each type has it own style
     *
     */
    enum class ButtonType {
        /**
         * Button with emphasized style
         */
        EMPHASIZED,
        /**
         * Button with flat style
         */
        FLAT,
        /**
         * Button with tonal style
         */
        TONAL,
        /**
         * Button with icon display only
         */
        ICON,
        /**
         * Button with tonal negative semantic style
         */
        TONAL_NEGATIVE_SEMANTIC,
        /**
         * Button with flat negative semantic style
         */
        FLAT_NEGATIVE_SEMANTIC,
    }


    private var primaryIcon: Drawable? = null

    private var secondaryIcon: Drawable? = null
    private var tertiaryIcon: Drawable? = null

    private var secondaryIconColor: ColorStateList? = null

    private var primaryIconColor: ColorStateList? = null

    private var tertiaryIconColor: ColorStateList? = null

    private var secondaryContentDescription: CharSequence? = null

    private var primaryContentDescription: CharSequence? = null

    private var tertiaryContentDescription: CharSequence? = null

    private var primaryButtonListener: View.OnClickListener? = null

    private var tertiaryButtonListener: View.OnClickListener? = null

    private var secondaryButtonListener: View.OnClickListener? = null

    private var shouldShowPrimary = true

    private var primaryButtonEnabled = true

    private var secondaryButtonEnabled = true

    private var tertiaryButtonEnabled = true

    protected var shouldShowOverFlow = false

    private var primaryButtonType: ButtonType = ButtonType.EMPHASIZED

    private var secondaryButtonType: ButtonType = ButtonType.TONAL

    private var tertiaryButtonType: ButtonType = ButtonType.TONAL

    private var primaryIconGravity = MaterialButton.ICON_GRAVITY_TEXT_START

    private var secondaryIconGravity = MaterialButton.ICON_GRAVITY_TEXT_START

    private var tertiaryIconGravity = MaterialButton.ICON_GRAVITY_TEXT_START

    private var footerButtonStyleDefault: Int = 0

    private var footerButtonStyleEmphasized: Int = 0

    private var footerButtonStyleTonal: Int = 0

    private var footerButtonStyleTonalNegativeSemantic: Int = 0

    private var footerButtonStyleFlatNegativeSemantic: Int = 0

    /**
     * The divider of the Persistent Footer
     */
    var divider: View
    private var dividerEnabled = false

    /**
     * The secondary button of the Persistent Footer
     */
    var secondaryButton: MaterialButton

    private var secondaryText: CharSequence? = null

    /**
     * @param resId the new text appearance style for the secondary button.
     */
    protected var secondaryButtonTextAppearance = 0

    private var shouldShowSecondary = false

    /**
     * The primary button of the Persistent Footer
     */
    var primaryButton: MaterialButton

    private var primaryText: CharSequence? = null

    /**
     * @param resId the new text appearance style for the primary button
     */
    protected var primaryButtonTextAppearance = 0

    /**
     * The tertiary button of the Persistent Footer
     */
    var tertiaryButton: MaterialButton

    private var tertiaryText: CharSequence? = null

    /**
     * @param resId the new text appearance style for the tertiary button
     */
    protected var tertiaryButtonTextAppearance = 0

    private var shouldShowTertiary = false

    private var overflowContentDescription: CharSequence? = null

    /**
     * The overflow button of the Persistent Footer
     */
    var overflowIconButton: MaterialButton

    /**
     * The helper text view of the Persistent Footer
     */
    var helperTextView: MaterialTextView

    private var opposingActionsCenterAlignedEnabled = false

    /**
     * The [ActionMode] of the Persistent Footer
     */
    var actionMode = ActionMode.RELATED_ACTIONS
        set(value) {
            // Until the constructor sets initialized, every write here is dropped, including the
            // many "actionMode = actionMode" calls made while buttons are first built. The stored
            // value stays at its default until the constructor assigns the attribute's mode.
            if (!initialized) return
            field = value

            // The set starts as a clone of the current layout so that the divider and any views
            // not touched below keep their constraints. Only the button, overflow and helper
            // constraints are cleared and rebuilt by the configure methods.
            val set = ConstraintSet()
            set.clone(this)

            set.connect(divider.id, END, PARENT_ID, END)
            set.connect(divider.id, START, PARENT_ID, START)
            set.connect(divider.id, TOP, PARENT_ID, TOP)
            // This may add the primary button and re-enter this setter, nesting a full layout
            // pass. The outer pass then continues and applies its own set last.
            showPrimaryButton(shouldShowPrimary)

            if (actionMode == ActionMode.OPPOSING_ACTIONS) {
                primaryButton.visibility = VISIBLE
                showSecondaryButton(shouldShowSecondary)
                // Opposing actions show at most primary and secondary, so the tertiary button is
                // detached but shouldShowTertiary is overwritten with false.
                showTertiaryButton(false)
                if (shouldShowOverFlow) {
                    // Removes the overflow button and clears shouldShowOverFlow. Passing a null
                    // icon resets the overflow icon to the default more-vertical drawable.
                    showOverflowButton(false, null, null)
                }
                configureOpposingActionsLayout(set)
            } else if (actionMode == ActionMode.SINGLE_ACTION_FILL_MAX_WIDTH) {
                primaryButton.visibility = VISIBLE
                // Constraints are applied before the secondary and tertiary buttons are detached.
                // Those removals re-enter this setter with the same mode, which rebuilds the
                // layout again.
                configureSingleActionLayout(set)
                showSecondaryButton(false)
                showTertiaryButton(false)
                // The helper view is only removed if it is currently attached to this footer.
                if (findViewById<View>(helperTextView.id) != null) {
                    showHelperText(false)
                }
            } else {
                primaryButton.visibility = VISIBLE
                // Related actions never show helper text. Calling this with true here would switch
                // the mode to OPPOSING_ACTIONS.
                showHelperText(false)
                showSecondaryButton(shouldShowSecondary)
                showTertiaryButton(shouldShowTertiary)
                configureRelatedActionsLayout(set)
            }
        }

    /**
     * The parent helper text of the Persistent Footer.
     * Set this at construction if a helper text and its associated views (appearance, visibility, etc.) will be used.
     */
    protected var mHelperText: CharSequence? = null
    private var shouldShowHelperText = false

    /**
     * @param resId the new text appearance style.
     */
    protected var helperTextAppearance = 0

    protected var emphasizedButtonTint: Int? = null
    protected var tonalButtonTint: Int? = null
    protected var defaultButtonTint: Int? = null
    protected var negativeSemanticButtonTint: Int? = null

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.PersistentFooter, 0, 0)
        // This is an index into ActionMode.values(): 0 is RELATED_ACTIONS, 1 is OPPOSING_ACTIONS
        // and 2 is SINGLE_ACTION_FILL_MAX_WIDTH. Any other value throws when it is applied at the
        // end of the constructor.
        val actionMode: Int =
            typedArray.getInt(R.styleable.PersistentFooter_actionMode, 0)

        val typedValue = TypedValue()
        context.theme.resolveAttribute(
            R.attr.sap_fiori_color_s1,
            typedValue,
            true
        )
        // The theme attribute may resolve to a drawable or color resource, giving a resourceId, or
        // to an inline value, giving only data, which is then used as the color itself.
        if (typedValue.resourceId != 0) setBackgroundResource(typedValue.resourceId) else setBackgroundColor(typedValue.data)
        // In night mode the overridden setElevation replaces the background set just above with an
        // elevation-based surface color.
        elevation = typedArray.getDimension(
            R.styleable.PersistentFooter_elevation,
            resources.getDimension(R.dimen.footer_elevation)
        )

        footerButtonStyleDefault =
            typedArray.getResourceId(
                R.styleable.PersistentFooter_footerButtonStyleDefault,
                R.style.FioriButton_Flat
            )
        footerButtonStyleEmphasized =
            typedArray.getResourceId(
                R.styleable.PersistentFooter_footerButtonStyleEmphasized,
                R.style.FioriButton_Contained
            )
        footerButtonStyleTonal =
            typedArray.getResourceId(
                R.styleable.PersistentFooter_footerButtonStyleTonal,
                R.style.FioriButton_Tonal
            )
        footerButtonStyleTonalNegativeSemantic =
            typedArray.getResourceId(
                R.styleable.PersistentFooter_footerButtonStyleTonalNegativeSemantic,
                R.style.FioriButton_Tonal_NegativeSemantic
            )
        footerButtonStyleFlatNegativeSemantic =
            typedArray.getResourceId(
                R.styleable.PersistentFooter_footerButtonStyleFlatNegativeSemantic,
                R.style.FioriButton_Tonal_NegativeSemantic
            )
        divider = View(context).apply {
            setBackgroundColor(
                MaterialColors.getColor(
                    context,
                    R.attr.sap_fiori_color_section_divider, resources.getColor(
                        R.color.divider_color,
                        null
                    )
                )
            )
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                resources.getDimension(R.dimen.footer_divider_height).toInt()
            )
            id = View.generateViewId()
        }
        dividerEnabled =
            typedArray.getBoolean(R.styleable.PersistentFooter_dividerEnabled, false)
        shouldShowPrimary =
            typedArray.getBoolean(R.styleable.PersistentFooter_showPrimaryButton, true)
        primaryButtonEnabled =
            typedArray.getBoolean(R.styleable.PersistentFooter_primaryButtonEnabled, true)
        // The three buttons start out with the emphasized style. Lines 429–431 then replace each
        // of them with a restyled instance before any layout is applied.
        secondaryButton = MaterialButton(
            ContextThemeWrapper(
                context,
                footerButtonStyleEmphasized
            ), null, R.styleable.PersistentFooter_footerButtonStyleEmphasized
        )
        secondaryText =
            typedArray.getString(R.styleable.PersistentFooter_secondaryButtonText)
        if (typedArray.hasValue(R.styleable.PersistentFooter_secondaryButtonTextAppearance)) secondaryButtonTextAppearance =
            typedArray.getResourceId(
                R.styleable.PersistentFooter_secondaryButtonTextAppearance,
                0
            )
        shouldShowSecondary =
            typedArray.getBoolean(R.styleable.PersistentFooter_showSecondaryButton, true)
        secondaryButtonEnabled =
            typedArray.getBoolean(R.styleable.PersistentFooter_secondaryButtonEnabled, true)

        primaryButton = MaterialButton(
            ContextThemeWrapper(
                context,
                footerButtonStyleEmphasized
            ), null, R.styleable.PersistentFooter_footerButtonStyleEmphasized
        )
        val isEmphasized =
            typedArray.getBoolean(R.styleable.PersistentFooter_isPrimaryButtonEmphasized, true)
        primaryButtonType =
            if (isEmphasized) ButtonType.EMPHASIZED else ButtonType.TONAL
        primaryText =
            typedArray.getString(R.styleable.PersistentFooter_primaryButtonText)
        if (typedArray.hasValue(R.styleable.PersistentFooter_primaryButtonTextAppearance)) primaryButtonTextAppearance =
            typedArray.getResourceId(
                R.styleable.PersistentFooter_primaryButtonTextAppearance,
                0
            )

        tertiaryButton = MaterialButton(
            ContextThemeWrapper(
                context,
                footerButtonStyleEmphasized
            ), null, R.styleable.PersistentFooter_footerButtonStyleEmphasized
        )
        tertiaryText =
            typedArray.getString(R.styleable.PersistentFooter_tertiaryButtonText)
        if (typedArray.hasValue(R.styleable.PersistentFooter_tertiaryButtonTextAppearance)) tertiaryButtonTextAppearance =
            typedArray.getResourceId(
                R.styleable.PersistentFooter_tertiaryButtonTextAppearance,
                0
            )

        // The tertiary button is shown by default only when tertiary text was supplied in XML.
        shouldShowTertiary =
            typedArray.getBoolean(
                R.styleable.PersistentFooter_showTertiaryButton,
                tertiaryText != null
            )
        tertiaryButtonEnabled =
            typedArray.getBoolean(R.styleable.PersistentFooter_tertiaryButtonEnabled, true)

        // The overflow button is created but not added to the footer. It is only attached by
        // showOverflowButton(true).
        overflowIconButton = OverflowButton(context)
        overflowIconButton.visibility = INVISIBLE
        overflowContentDescription =
            typedArray.getString(R.styleable.PersistentFooter_overflowContentDescription)
        if (overflowContentDescription == null) {
            overflowContentDescription =
                resources.getString(R.string.overflow_menu)
        }
        opposingActionsCenterAlignedEnabled =
            typedArray.getBoolean(
                R.styleable.PersistentFooter_opposingActionsCenterAlignedEnabled,
                false
            )
        helperTextView = MaterialTextView(context)
        helperTextView.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        helperTextView.id = generateViewId()
        // The helper text has to be stored before helperEnabled is read, because its default
        // depends on whether any helper text is present.
        setHelperText(typedArray.getString(R.styleable.PersistentFooter_helperText))
        shouldShowHelperText = typedArray.getBoolean(
            R.styleable.PersistentFooter_helperEnabled,
            mHelperText != null
        )
        helperTextAppearance = typedArray.getResourceId(
            R.styleable.PersistentFooter_helperTextAppearance,
            R.style.FioriTextStyle_Body2
        )
        setHelperTextAppearance(helperTextAppearance)

        // All attribute reads must finish before this recycle. The tint lookups below use their
        // own short-lived arrays.
        typedArray.recycle()

        // These tints must be resolved before the restyling calls below, because the internal
        // builders dereference them with !!.
        extractTonalButtonTintFromStyle(footerButtonStyleTonal)
        extractEmphasizedButtonTintFromStyle(footerButtonStyleEmphasized)
        extractDefaultButtonTintFromStyle(footerButtonStyleDefault)
        extractTonalNegativeSemanticButtonTintFromStyle(footerButtonStyleTonalNegativeSemantic)
        // This replaces the button created above with a new emphasized or flat instance. An XML
        // value of false therefore gives FLAT, even though primaryButtonType was set to TONAL a
        // few lines earlier.
        setPrimaryActionEmphasized(isEmphasized)
        setSecondaryActionTonal()
        setTertiaryActionTonal()

        // The divider must be a child with an ID before any layout pass, because every button's
        // TOP constraint is anchored to the divider's BOTTOM.
        addView(divider)
        setDividerEnabled(dividerEnabled)

        // When this is true it assigns OPPOSING_ACTIONS, but initialized is still false, so the
        // layout is decided by the XML mode on line 438.
        showHelperText(shouldShowHelperText)
        // Layout is enabled only here, after all child views exist, so the single assignment below
        // builds the first constraint set.
        initialized = true
        this.actionMode = actionMode.let { ActionMode.values()[it] }

        fitsSystemWindows = true
    }

    /**
     * This is initialized before any constructor body runs, so the guard in the actionMode setter
     * works during construction.
     */
    private var initialized = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    )
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    /**
     * Only in night mode is the background recolored by elevation. In day mode the background from
     * the theme is left as is.
     */
    override fun setElevation(elevation: Float) {
        super.setElevation(elevation)
        if (Utility.isNightMode(context)) setBackgroundColor(
            Utility.getTrueSurfaceColor(
                context,
                elevation
            )
        )
    }

    /**
     * Shows the overflow button.
     *
     * @param shouldShow        true if the overflow button should be added and shown to the footer, false to remove an existing overflow button from the footer.
     * @param overFlowIcon      the icon of the overflow button; a default is specified if the icon is null.
     * @param onClickListener   the click listener of the overflow button.
     * @param contentDescription the content description of the button to be set; remains unchanged if null.
     * @see setOverflowButtonContentDescription
     */
    fun showOverflowButton(
        shouldShow: Boolean,
        overFlowIcon: Drawable?,
        onClickListener: OnClickListener?,
        contentDescription: CharSequence? = overflowContentDescription
    ) {
        // A null icon always resets to the default more-vertical drawable, even when the button
        // currently has a custom icon.
        if (overFlowIcon != null) overflowIconButton.icon = overFlowIcon else
            overflowIconButton.icon =
                resources.getDrawable(R.drawable.ic_sap_icon_more_vertical, context.theme)
        // The cached description takes the argument even when it is null, while the button's own
        // description is only changed for non-null values.
        overflowContentDescription = contentDescription
        contentDescription?.let { overflowIconButton.contentDescription = it }
        overflowIconButton.setOnClickListener(onClickListener)
        if (shouldShow) {
            shouldShowOverFlow = true
            overflowIconButton.visibility = VISIBLE
            // The button is only added when it is not attached yet, so calling this twice with
            // true keeps the one button.
            if (overflowIconButton.parent == null) addView(overflowIconButton)
            ensureIsAccessible(overflowIconButton)
            // Showing overflow always forces RELATED_ACTIONS, because that is the only layout that
            // positions the overflow button.
            actionMode = ActionMode.RELATED_ACTIONS
        } else {
            shouldShowOverFlow = false
            removeView(overflowIconButton)
        }
    }

    /**
     * Sets the overflow button's content description.
     *
     * @param contentDescription a brief description of the overflow button that best describes the button's
     * primary action for the screen reader.
     */
    fun setOverflowButtonContentDescription(contentDescription: CharSequence?) {
        overflowContentDescription = contentDescription
        overflowIconButton.contentDescription = contentDescription
    }

    /**
     * Gets the overflow button ID.
     *
     * @return the overflow button ID.
     */
    val overflowButtonId: Int
        get() {
            // An ID is required before the button can be referenced from a ConstraintSet or by a
            // caller.
            ensureId(overflowIconButton)
            return overflowIconButton.id
        }

    /**
     * Reads backgroundTint from the style as a color resource ID, not as a resolved color. The
     * builders later resolve it against the current theme.
     */
    private fun extractEmphasizedButtonTintFromStyle(style: Int) {
        val attr = intArrayOf(R.attr.backgroundTint)
        val typedArray = context.obtainStyledAttributes(style, attr)
        emphasizedButtonTint = if (typedArray.hasValue(0)) typedArray.getResourceId(
            0,
            R.color.fiori_btn_color
        ) else R.color.fiori_btn_color
        typedArray.recycle()
    }

    private fun extractTonalButtonTintFromStyle(style: Int) {
        val attr = intArrayOf(R.attr.backgroundTint)
        val typedArray = context.obtainStyledAttributes(style, attr)
        tonalButtonTint = if (typedArray.hasValue(0)) typedArray.getResourceId(
            0,
            R.color.fiori_tonal_btn_color
        ) else R.color.fiori_tonal_btn_color
        typedArray.recycle()
    }

    private fun extractTonalNegativeSemanticButtonTintFromStyle(style: Int) {
        val attr = intArrayOf(R.attr.backgroundTint)
        val typedArray = context.obtainStyledAttributes(style, attr)
        negativeSemanticButtonTint = if (typedArray.hasValue(0)) typedArray.getResourceId(
            0,
            R.color.sap_custom_morning_semantic_negative_background
        ) else R.color.sap_custom_morning_semantic_negative_background
        typedArray.recycle()
    }

    private fun extractDefaultButtonTintFromStyle(style: Int) {
        val attr = intArrayOf(R.attr.backgroundTint)
        val typedArray = context.obtainStyledAttributes(style, attr)
        defaultButtonTint = if (typedArray.hasValue(0)) typedArray.getResourceId(
            0,
            android.R.color.transparent
        ) else android.R.color.transparent
        typedArray.recycle()
    }

    /**
     * Gets the text of the primary button.
     *
     * @return the current text on the primary button.
     */
    fun getPrimaryText(): CharSequence? {
        return primaryButton.text
    }

    /**
     * Sets the text of the primary button.
     *
     * @param primaryText the text to be set.
     */
    fun setPrimaryText(primaryText: CharSequence?) {
        this.primaryText = primaryText
        primaryButton.text = primaryText
    }

    /**
     * Sets whether the primary button is present.
     *
     * @param shouldShow true to show the primary button, false to hide it.
     */
    fun showPrimaryButton(shouldShow: Boolean) {
        shouldShowPrimary = shouldShow
        if (shouldShow) {
            if (primaryButton.parent == null) {
                addView(primaryButton)
                ensureId(primaryButton)
                ensureIsAccessible(primaryButton)
                // Reapplies the current mode so that the newly added button gets constraints. When
                // the button is already attached, only its visibility changes.
                actionMode = actionMode
            }
            primaryButton.visibility = VISIBLE
        } else {
            if (primaryButton.parent != null) {
                removeView(primaryButton)
                // Rebuilds the layout without the removed button. shouldShowPrimary is already
                // false, so dependent buttons anchor to the parent's end instead.
                actionMode = actionMode
            }
        }
    }

    /**
     * Sets whether the primary button is enabled.
     *
     * @param isEnabled true to set the primary button to the enabled state, false to disable it.
     */
    fun setPrimaryEnabled(isEnabled: Boolean) {
        primaryButtonEnabled = isEnabled
        primaryButton.isEnabled = isEnabled
    }

    /**
     * Gets whether the primary button is enabled.
     *
     * @return whether the primary button is enabled.
     */
    fun isPrimaryEnabled(): Boolean {
        return primaryButton.isEnabled
    }

    /**
     * Sets the primary button's content description.
     *
     * @param contentDescription a brief description of the primary button that best describes the button's
     * primary action for the screen reader.
     */
    fun setPrimaryContentDescription(contentDescription: CharSequence?) {
        primaryContentDescription = contentDescription
        primaryButton.contentDescription = contentDescription
    }

    /**
     * Sets the text appearance for the primary button.
     *
     * @param textAppearance the text appearance to be set.
     */
    fun setPrimaryTextAppearance(textAppearance: Int) {
        primaryButtonTextAppearance = textAppearance
        primaryButton.setTextAppearance(textAppearance)
    }

    /**
     * Gets the click listener for the primary button.
     *
     * @return the click listener for the primary button if one exists; null is returned otherwise.
     */
    fun getPrimaryActionClickListener(): OnClickListener? {
        return primaryButtonListener
    }

    /**
     * Sets the click listener for the primary button.
     *
     * @param listener the click listener to be set.
     */
    fun setPrimaryActionClickListener(listener: OnClickListener?) {
        primaryButtonListener = listener
        primaryButton.setOnClickListener(listener)
    }

    /**
     * Gets whether the primary button is emphasized.
     *
     * @return whether the primary button is emphasized.
     */
    val isIsPrimaryEmphasized: Boolean
        get() = primaryButtonType == ButtonType.EMPHASIZED

    /**
     * Gets the primary button ID.
     *
     * @return the primary button ID.
     */
    val primaryButtonId: Int
        get() {
            ensureId(primaryButton)
            return primaryButton.id
        }

    /**
     * Sets the icon of the primary button.
     *
     * @param icon               the icon to be set; or hide the icon if the provided [Drawable] is null.
     * @param iconGravity        the gravity of the icon, either [MaterialButton.ICON_GRAVITY_START], [MaterialButton.ICON_GRAVITY_END], [MaterialButton.ICON_GRAVITY_TEXT_START],
     * or [MaterialButton.ICON_GRAVITY_TEXT_END].
     * @param iconTint           the optional tint for the icon of the primary button; by default, the icon tint is the same as the color of the button's text.
     * @param contentDescription (optional) the content description of icon to be set for accessibility services; no changes are made if null.
     */
    fun setPrimaryActionIcon(
        icon: Drawable?, iconGravity: Int, iconTint: ColorStateList?,
        contentDescription: CharSequence? = primaryContentDescription
    ) {
        primaryIcon = icon
        primaryIconGravity = iconGravity
        primaryIconColor = iconTint
        primaryContentDescription = contentDescription

        setActionIconInternal(
            primaryButton,
            icon,
            iconGravity,
            iconTint,
            contentDescription,
            primaryButtonEnabled
        )
    }

    /**
     * Configures the primary button as an icon button with the provided content description and an optional tint for both the button icon and the ripple effect.
     *
     * @param icon               the icon to be set; keeps the current icon if not provided.
     * @param iconTint           the icon tint to be set; keeps the current tint if not provided.
     * @param contentDescription the content description of the button to be set; remains unchanged if null.
     */
    fun setPrimaryActionAsIconButton(
        icon: Drawable? = primaryIcon,
        iconTint: ColorStateList? = primaryIconColor,
        contentDescription: CharSequence? = primaryContentDescription
    ) {
        // Styling replaces the button instance. Callers holding the old primaryButton reference
        // will see a detached view, so they should re-read the property or use primaryButtonId.
        primaryButtonType = ButtonType.ICON
        primaryIcon = icon
        primaryIconColor = iconTint
        primaryContentDescription = contentDescription
        primaryButton = setActionAsIconButtonInternal(
            icon,
            iconTint,
            primaryButton,
            primaryButtonListener,
            contentDescription,
            primaryButtonEnabled
        )
        ensureId(primaryButton)
        // The replacement button has a new generated ID, so constraints must be rebuilt for it.
        actionMode = actionMode
    }

    /**
     * Removes the given button and adds a fresh icon-style button that carries over the listener,
     * the description when it is non-null, and the enabled flag. Text is not carried over.
     */
    private fun setActionAsIconButtonInternal(icon: Drawable?, iconTint: ColorStateList?, button: MaterialButton, onClickListener: OnClickListener?, contentDescription: CharSequence?, isEnabled: Boolean): MaterialButton {
        removeView(button)
        // The third argument is passed as the defStyleAttr slot, even though it is a style
        // resource.
        val newButton = MaterialButton(
            context,
            null,
            R.style.Widget_Material3_Button_IconButton
        )
        newButton.icon = icon
        newButton.iconPadding = 0
        newButton.setPaddingRelative(0, 0, 0, 0)
        newButton.iconGravity = MaterialButton.ICON_GRAVITY_TEXT_TOP
        if (iconTint != null) {
            newButton.iconTint = iconTint
        } else {
            // With no tint given, the icon follows the button's text color state list, so it also
            // follows the disabled state.
            newButton.iconTint = newButton.textColors
        }
        newButton.background =
            context.resources.getDrawable(R.drawable.material_icon_button_background, context.theme)
        newButton.backgroundTintList = AppCompatResources.getColorStateList(context, R.color.image_tint)
        // The button is 48 × 48 dp. With zero padding and insets the icon is centred in that
        // square.
        newButton.height = Utility.dpToPx(48)
        newButton.width = Utility.dpToPx(48)
        newButton.setOnClickListener(onClickListener)
        newButton.insetBottom = 0
        newButton.insetTop = 0
        addView(newButton)
        contentDescription?.let { newButton.contentDescription = it }
        ensureIsAccessible(newButton)
        newButton.isEnabled = isEnabled
        return newButton
    }

    private fun ensureIsAccessible(view: View) {
        view.isFocusable = true
        view.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    private fun ensureId(view: View) {
        if (view.id == NO_ID) {
            view.id = generateViewId()
        }
    }

    /**
     * Configures the primary button as either [ButtonType.EMPHASIZED] or [ButtonType.FLAT].
     *
     * @param isEmphasized true to configure the primary button as emphasized, false to configure it as flat.
     */
    fun setPrimaryActionEmphasized(isEmphasized: Boolean) {
        // A false value selects FLAT, which uses the default style and the default
        // (transparent-fallback) tint.
        primaryButtonType = if (isEmphasized) ButtonType.EMPHASIZED else ButtonType.FLAT
        primaryButton = setActionEmphasizedInternal(
            isEmphasized,
            primaryButton,
            primaryText,
            primaryButtonTextAppearance,
            primaryButtonListener,
            primaryContentDescription,
            primaryButtonEnabled
        )
        // The new button has no icon, so a cached icon is reapplied along with its gravity and
        // tint.
        if (primaryIcon != null) setPrimaryActionIcon(primaryIcon, primaryIconGravity, primaryIconColor)
        ensureId(primaryButton)
        // The replacement has a new ID, so the layout must be rebuilt to constrain it.
        actionMode = actionMode
    }

    /**
     * Configures the primary button as a [ButtonType.TONAL].
     */
    fun setPrimaryActionTonal() {
        primaryButtonType = ButtonType.TONAL
        primaryButton = setActionTonalInternal(
            primaryButton,
            primaryText,
            primaryButtonTextAppearance,
            primaryButtonListener,
            primaryContentDescription,
            primaryButtonEnabled
        )
        if (primaryIcon != null) setPrimaryActionIcon(primaryIcon, primaryIconGravity, primaryIconColor)
        ensureId(primaryButton)
        actionMode = actionMode
    }

    /**
     * Configures the primary button as a [ButtonType.TONAL_NEGATIVE_SEMANTIC].
     */
    fun setPrimaryActionTonalNegativeSemantic() {
        primaryButtonType = ButtonType.TONAL_NEGATIVE_SEMANTIC
        primaryButton = setActionNegativeTonalInternal(
            primaryButton,
            primaryText,
            primaryButtonTextAppearance,
            primaryButtonListener,
            primaryContentDescription,
            primaryButtonEnabled
        )
        if (primaryIcon != null) setPrimaryActionIcon(primaryIcon, primaryIconGravity, primaryIconColor)
        ensureId(primaryButton)
        actionMode = actionMode
    }

    /**
     * Configures the primary button as a [ButtonType.FLAT_NEGATIVE_SEMANTIC].
     */
    fun setPrimaryActionFlatNegativeSemantic() {
        primaryButtonType = ButtonType.FLAT_NEGATIVE_SEMANTIC
        primaryButton = setActionFlatNegativeInternal(
            primaryButton,
            primaryText,
            primaryButtonTextAppearance,
            primaryButtonListener,
            primaryContentDescription,
            primaryButtonEnabled
        )
        if (primaryIcon != null) setPrimaryActionIcon(primaryIcon, primaryIconGravity, primaryIconColor)
        ensureId(primaryButton)
        actionMode = actionMode
    }

    /**
     * Gets whether the secondary button is enabled.
     *
     * @return true if the secondary button is enabled, false otherwise.
     */
    fun isSecondaryEnabled(): Boolean {
        return secondaryButton.isEnabled
    }

    /**
     * Sets whether the secondary button is enabled.
     *
     * @param isEnabled true to set the secondary button to the enabled state, false to disable it.
     */
    fun setSecondaryEnabled(isEnabled: Boolean) {
        secondaryButtonEnabled = isEnabled
        secondaryButton.isEnabled = isEnabled
    }

    /**
     * Sets whether the secondary button is present.
     *
     * @param shouldShow true to show the secondary button, false to hide it.
     */
    fun showSecondaryButton(shouldShow: Boolean) {
        shouldShowSecondary = shouldShow
        if (shouldShow) {
            if (secondaryButton.parent == null) {
                addView(secondaryButton)
                ensureId(secondaryButton)
                ensureIsAccessible(secondaryButton)
                actionMode = actionMode
            }
            secondaryButton.visibility = VISIBLE
        } else {
            if (secondaryButton.parent != null) {
                removeView(secondaryButton)
                actionMode = actionMode
            }
        }
    }

    /**
     * Gets whether the secondary button is present.
     *
     * @return true if the secondary button is present; false otherwise.
     */
    fun isSecondaryPresent(): Boolean {
        // Presence means "attached to this footer", not visible. A hidden primary button is
        // detached rather than made GONE.
        return secondaryButton.parent != null
    }

    /**
     * Gets the text of the secondary button.
     *
     * @return the current text on the secondary button.
     */
    fun getSecondaryText(): CharSequence? {
        return secondaryButton.text
    }

    /**
     * Sets the text of the secondary button.
     *
     * @param secondaryText the text to be set; cannot be null.
     */
    fun setSecondaryText(secondaryText: CharSequence) {
        // The text is cached so that restyling, which creates a new button, can restore it.
        this.secondaryText = secondaryText
        secondaryButton.text = secondaryText
    }

    /**
     * Sets the secondary button's content description.
     *
     * @param contentDescription a brief description of the secondary button that best describes the button's primary action for the screen reader.
     */
    fun setSecondaryContentDescription(contentDescription: CharSequence?) {
        secondaryContentDescription = contentDescription
        secondaryButton.contentDescription = contentDescription
    }

    /**
     * Sets the text appearance for the secondary button.
     *
     * @param textAppearance the text appearance to be set.
     */
    fun setSecondaryTextAppearance(textAppearance: Int) {
        secondaryButtonTextAppearance = textAppearance
        secondaryButton.setTextAppearance(textAppearance)
    }

    /**
     * Sets the click listener for the secondary button.
     *
     * @param listener the click listener to be set.
     */
    fun setSecondaryActionClickListener(listener: OnClickListener) {
        secondaryButtonListener = listener
        secondaryButton.setOnClickListener(listener)
    }

    /**
     * Gets the click listener for the secondary button.
     *
     * @return the click listener for the secondary button if one exists,
     * null is returned otherwise.
     */
    fun getSecondaryActionClickListener(): OnClickListener? {
        return secondaryButtonListener
    }

    /**
     * Gets the secondary button ID.
     *
     * @return the secondary button ID.
     */
    val secondaryButtonId: Int
        get() {
            ensureId(secondaryButton)
            return secondaryButton.id
        }

    /**
     * Sets the icon of the secondary button.
     *
     * @param icon               the icon to be set; or hide the icon if the provided [Drawable] is null.
     * @param iconGravity        the gravity of the icon, either [MaterialButton.ICON_GRAVITY_START], [MaterialButton.ICON_GRAVITY_END], [MaterialButton.ICON_GRAVITY_TEXT_START],
     * or [MaterialButton.ICON_GRAVITY_TEXT_END].
     * @param iconTint           the optional tint for the icon of the secondary button; by default, the icon tint is the same as the color of the button's text.
     * @param contentDescription (optional) the content description of icon to be set for accessibility services; no changes are made if null.
     */
    fun setSecondaryActionIcon(
        icon: Drawable?, iconGravity: Int, iconTint: ColorStateList?,
        contentDescription: CharSequence? = secondaryContentDescription
    ) {
        secondaryIcon = icon
        secondaryIconGravity = iconGravity
        secondaryIconColor = iconTint
        secondaryContentDescription = contentDescription

        setActionIconInternal(
            secondaryButton, icon, iconGravity,
            iconTint, contentDescription, secondaryButtonEnabled
        )
    }

    /**
     * Configures the secondary button as an icon button with the provided content description and an optional tint for both the button icon and the ripple effect.
     *
     * @param icon               the icon to be set; keeps the current icon if not provided.
     * @param iconTint           the icon tint to be set; keeps the current tint if not provided.
     * @param contentDescription the content description of the button to be set; remains unchanged if null.
     */
    fun setSecondaryActionAsIconButton(
        icon: Drawable? = this.secondaryIcon,
        iconTint: ColorStateList? = secondaryIconColor,
        contentDescription: CharSequence? = secondaryContentDescription
    ) {
        secondaryButtonType = ButtonType.ICON
        this.secondaryIcon = icon
        this.secondaryIconColor = iconTint
        secondaryContentDescription = contentDescription
        secondaryButton = setActionAsIconButtonInternal(
            icon,
            iconTint,
            secondaryButton,
            secondaryButtonListener,
            contentDescription,
            secondaryButtonEnabled
        )
        ensureId(secondaryButton)
        actionMode = actionMode
    }

    /**
     * Configures the secondary button as either [ButtonType.EMPHASIZED] or [ButtonType.FLAT].
     *
     * @param isEmphasized true to configure the secondary button as emphasized, false to configure it as flat.
     */
    fun setSecondaryActionEmphasized(isEmphasized: Boolean) {
        secondaryButtonType = if (isEmphasized) ButtonType.EMPHASIZED else ButtonType.FLAT
        secondaryButton = setActionEmphasizedInternal(
            isEmphasized,
            secondaryButton,
            secondaryText,
            secondaryButtonTextAppearance,
            secondaryButtonListener,
            secondaryContentDescription,
            secondaryButtonEnabled
        )
        // The cached description is passed on explicitly, so the icon path does not clear a
        // description set earlier.
        if (secondaryIcon != null) setSecondaryActionIcon(
            secondaryIcon, secondaryIconGravity, secondaryIconColor,
            secondaryContentDescription
        )
        ensureId(secondaryButton)
        actionMode = actionMode
    }

    /**
     * Configures the secondary button as a [ButtonType.TONAL].
     */
    fun setSecondaryActionTonal() {
        secondaryButtonType = ButtonType.TONAL
        secondaryButton = setActionTonalInternal(
            secondaryButton,
            secondaryText,
            secondaryButtonTextAppearance,
            secondaryButtonListener,
            secondaryContentDescription,
            secondaryButtonEnabled
        )
        if (secondaryIcon != null) setSecondaryActionIcon(
            secondaryIcon, secondaryIconGravity, secondaryIconColor,
            secondaryContentDescription
        )
        ensureId(secondaryButton)
        actionMode = actionMode
    }

    /**
     * Configures the secondary button as a [ButtonType.TONAL_NEGATIVE_SEMANTIC].
     */
    fun setSecondaryActionTonalNegativeSemantic() {
        secondaryButtonType = ButtonType.TONAL_NEGATIVE_SEMANTIC
        secondaryButton = setActionNegativeTonalInternal(
            secondaryButton,
            secondaryText,
            secondaryButtonTextAppearance,
            secondaryButtonListener,
            secondaryContentDescription,
            secondaryButtonEnabled
        )
        if (secondaryIcon != null) setSecondaryActionIcon(
            secondaryIcon, secondaryIconGravity, secondaryIconColor,
            secondaryContentDescription
        )
        ensureId(secondaryButton)
        actionMode = actionMode
    }

    /**
     * Configures the secondary button as a [ButtonType.FLAT_NEGATIVE_SEMANTIC].
     */
    fun setSecondaryActionFlatNegativeSemantic() {
        secondaryButtonType = ButtonType.FLAT_NEGATIVE_SEMANTIC
        secondaryButton = setActionFlatNegativeInternal(
            secondaryButton,
            secondaryText,
            secondaryButtonTextAppearance,
            secondaryButtonListener,
            secondaryContentDescription,
            secondaryButtonEnabled
        )
        if (secondaryIcon != null) setSecondaryActionIcon(
            secondaryIcon, secondaryIconGravity, secondaryIconColor,
            secondaryContentDescription
        )
        ensureId(secondaryButton)
        actionMode = actionMode
    }

    /**
     * Sets whether the tertiary button is present.
     *
     * @param shouldShow true to show the tertiary button, false to hide it.
     */
    fun showTertiaryButton(shouldShow: Boolean) {
        shouldShowTertiary = shouldShow
        if (shouldShow) {
            if (tertiaryButton.parent == null) {
                addView(tertiaryButton)
                ensureId(tertiaryButton)
                ensureIsAccessible(tertiaryButton)
                // Unlike the primary and secondary buttons, visibility is not forced here. The
                // tertiary button is constrained only on tablets, in related-actions mode.
                actionMode = actionMode
            }
        } else {
            if (tertiaryButton.parent != null) {
                removeView(tertiaryButton)
                actionMode = actionMode
            }
        }
    }

    /**
     * Gets whether the tertiary button is present.
     *
     * @return true if the tertiary button is present; false otherwise
     */
    fun isTertiaryPresent(): Boolean {
        return tertiaryButton.parent != null
    }

    /**
     * Gets whether the tertiary button is enabled.
     *
     * @return true if the tertiary button is enabled, false otherwise.
     */
    fun isTertiaryEnabled(): Boolean {
        return tertiaryButton.isEnabled
    }

    /**
     * Sets whether the tertiary button is enabled.
     *
     * @param isEnabled true to set the tertiary button to the enabled state, false to disable it.
     */
    fun setTertiaryEnabled(isEnabled: Boolean) {
        tertiaryButtonEnabled = isEnabled
        tertiaryButton.isEnabled = isEnabled
    }

    /**
     * Sets the text of the tertiary button.
     *
     * @param tertiaryText the text to be set.
     */
    fun setTertiaryText(tertiaryText: CharSequence?) {
        this.tertiaryText = tertiaryText
        tertiaryButton.text = tertiaryText
    }

    /**
     * Sets the tertiary button's content description.
     *
     * @param contentDescription a brief description of the tertiary button that best describes the button's primary action for the screen reader.
     */
    fun setTertiaryContentDescription(contentDescription: CharSequence?) {
        tertiaryContentDescription = contentDescription
        tertiaryButton.contentDescription = contentDescription
    }

    /**
     * Sets the text appearance for the tertiary button.
     *
     * @param textAppearance the text appearance to be set.
     */
    fun setTertiaryTextAppearance(textAppearance: Int) {
        tertiaryButtonTextAppearance = textAppearance
        tertiaryButton.setTextAppearance(textAppearance)
    }

    /**
     * Sets the click listener for the tertiary button.
     *
     * @param listener the click listener to be set.
     */
    fun setTertiaryActionClickListener(listener: OnClickListener) {
        tertiaryButtonListener = listener
        tertiaryButton.setOnClickListener(listener)
    }

    /**
     * Gets the click listener for the tertiary button.
     *
     * @return the click listener for the tertiary button if one exists; null is returned otherwise.
     */
    fun getTertiaryActionClickListener(): OnClickListener? {
        return tertiaryButtonListener
    }

    /**
     * Gets the tertiary button ID.
     *
     * @return the tertiary button ID.
     */
    val tertiaryButtonId: Int
        get() {
            ensureId(tertiaryButton)
            return tertiaryButton.id
        }

    /**
     * Configures the tertiary button as an icon button with the provided content description and an optional tint for both the button icon and the ripple effect.
     *
     * @param icon               the icon to be set; keeps the current icon if not provided.
     * @param iconTint           the icon tint to be set; defaults to the tertiary button's text colors if not provided.
     * @param contentDescription the content description of the button to be set; keep current content description if not provided or null.
     */
    fun setTertiaryActionAsIconButton(
        icon: Drawable? = tertiaryIcon,
        iconTint: ColorStateList? = tertiaryIconColor,
        contentDescription: CharSequence? = tertiaryContentDescription
    ) {
        tertiaryButtonType = ButtonType.ICON
        this.tertiaryIcon = icon
        this.tertiaryIconColor = iconTint
        tertiaryContentDescription = contentDescription
        tertiaryButton = setActionAsIconButtonInternal(
            icon,
            iconTint,
            tertiaryButton,
            tertiaryButtonListener,
            contentDescription,
            tertiaryButtonEnabled
        )
        ensureId(tertiaryButton)
        actionMode = actionMode
    }

    /**
     * Sets the icon of the tertiary button.
     *
     * @param icon               the icon to be set; or hide the icon if the provided [Drawable] is null.
     * @param iconGravity        the gravity of the icon, either [MaterialButton.ICON_GRAVITY_START], [MaterialButton.ICON_GRAVITY_END], [MaterialButton.ICON_GRAVITY_TEXT_START],
     * or [MaterialButton.ICON_GRAVITY_TEXT_END].
     * @param iconTint           the optional tint for the icon of the tertiary button; by default, the icon tint is the same as the color of the button's text.
     * @param contentDescription (optional) the content description of icon to be set for accessibility services; no changes are made if null.
     */
    fun setTertiaryActionIcon(
        icon: Drawable?, iconGravity: Int, iconTint: ColorStateList?,
        contentDescription: CharSequence? = tertiaryContentDescription
    ) {
        this.tertiaryIcon = icon
        this.tertiaryIconGravity = iconGravity
        this.tertiaryIconColor = iconTint
        tertiaryContentDescription = contentDescription

        setActionIconInternal(
            tertiaryButton, icon, iconGravity, iconTint,
            contentDescription, tertiaryButtonEnabled
        )
    }

    /**
     * Configures the tertiary button as either [ButtonType.EMPHASIZED] or [ButtonType.FLAT].
     *
     * @param isEmphasized true to configure the tertiary button as emphasized, false to configure it as flat
     */
    fun setTertiaryActionEmphasized(isEmphasized: Boolean) {
        tertiaryButtonType = if (isEmphasized) ButtonType.EMPHASIZED else ButtonType.FLAT
        tertiaryButton = setActionEmphasizedInternal(
            isEmphasized,
            tertiaryButton,
            tertiaryText,
            tertiaryButtonTextAppearance,
            tertiaryButtonListener,
            tertiaryContentDescription,
            tertiaryButtonEnabled
        )
        // No description is passed, so the default argument, the cached tertiary description, is
        // used.
        if (tertiaryIcon != null) setTertiaryActionIcon(
            tertiaryIcon,
            tertiaryIconGravity,
            tertiaryIconColor
        )
        ensureId(tertiaryButton)
        actionMode = actionMode
    }

    /**
     * Configures the tertiary button as a [ButtonType.TONAL].
     */
    fun setTertiaryActionTonal() {
        tertiaryButtonType = ButtonType.TONAL
        tertiaryButton = setActionTonalInternal(
            tertiaryButton,
            tertiaryText,
            tertiaryButtonTextAppearance,
            tertiaryButtonListener,
            tertiaryContentDescription,
            tertiaryButtonEnabled
        )
        if (tertiaryIcon != null) setTertiaryActionIcon(
            tertiaryIcon,
            tertiaryIconGravity,
            tertiaryIconColor
        )
        ensureId(tertiaryButton)
        actionMode = actionMode
    }

    /**
     * Configures the tertiary button as a [ButtonType.TONAL_NEGATIVE_SEMANTIC].
     */
    fun setTertiaryActionTonalNegativeSemantic() {
        tertiaryButtonType = ButtonType.TONAL_NEGATIVE_SEMANTIC
        tertiaryButton = setActionNegativeTonalInternal(
            tertiaryButton,
            tertiaryText,
            tertiaryButtonTextAppearance,
            tertiaryButtonListener,
            tertiaryContentDescription,
            tertiaryButtonEnabled
        )
        if (tertiaryIcon != null) setTertiaryActionIcon(
            tertiaryIcon,
            tertiaryIconGravity,
            tertiaryIconColor
        )
        ensureId(tertiaryButton)
        actionMode = actionMode
    }

    /**
     * Configures the tertiary button as a [ButtonType.FLAT_NEGATIVE_SEMANTIC].
     */
    fun setTertiaryActionFlatNegativeSemantic() {
        tertiaryButtonType = ButtonType.FLAT_NEGATIVE_SEMANTIC
        tertiaryButton = setActionFlatNegativeInternal(
            tertiaryButton,
            tertiaryText,
            tertiaryButtonTextAppearance,
            tertiaryButtonListener,
            tertiaryContentDescription,
            tertiaryButtonEnabled
        )
        if (tertiaryIcon != null) setTertiaryActionIcon(
            tertiaryIcon,
            tertiaryIconGravity,
            tertiaryIconColor
        )
        ensureId(tertiaryButton)
        actionMode = actionMode
    }

    /**
     * Shows helper text.
     *
     * @param shouldShow true to show helper text, false to clear it.
     */
    open fun showHelperText(shouldShow: Boolean) {
        shouldShowHelperText = shouldShow
        if (shouldShow) {
            // The text is pulled from mHelperText each time it is shown. setHelperText alone does
            // not update a visible helper view.
            helperTextView.text = mHelperText
            if (helperTextView.parent == null) {
                addView(helperTextView)
                // Each attach gives the view a fresh ID, so helperTextId changes whenever the
                // helper is re-shown.
                helperTextView.id = generateViewId()
            }
            // Showing helper text always switches the footer to OPPOSING_ACTIONS, the only layout
            // that constrains the helper view.
            actionMode = ActionMode.OPPOSING_ACTIONS
        } else {
            removeView(helperTextView)
        }
    }

    /**
     * Gets helper text.
     *
     * @return the helper text if set.
     */
    fun getHelperText(): CharSequence? {
        return mHelperText
    }

    /**
     * Sets helper text.
     *
     * @param helperText the helper text to be set.
     */
    fun setHelperText(helperText: CharSequence?) {
        mHelperText = helperText
    }

    /**
     * Sets the text appearance for helper text.
     *
     * @param textAppearance the text appearance to be set.
     */
    @JvmName("setHelperTextAppearance1")
    fun setHelperTextAppearance(textAppearance: Int) {
        helperTextAppearance = textAppearance
        helperTextView.setTextAppearance(textAppearance)
    }

    /**
     * Gets the helper text ID.
     *
     * @return the helper text ID.
     */
    val helperTextId: Int
        get() {
            ensureId(helperTextView)
            return helperTextView.id
        }

    /**
     * Sets the default button style for the footer.
     *
     * @param footerButtonStyleDefault the style resource ID for the default button style.
     */
    fun setFooterButtonStyleDefault(footerButtonStyleDefault: Int) {
        // This only stores the style. It takes effect the next time a button is restyled with it,
        // not on existing buttons.
        this.footerButtonStyleDefault = footerButtonStyleDefault
    }

    /**
     * Sets the emphasized button style for the footer.
     *
     * @param footerButtonStyleEmphasized the style resource ID for the emphasized button style.
     */
    fun setFooterButtonStyleEmphasized(footerButtonStyleEmphasized: Int) {
        this.footerButtonStyleEmphasized = footerButtonStyleEmphasized
    }

    /**
     * Sets the tonal button style for the footer.
     *
     * @param footerButtonStyleTonal the style resource ID for the tonal button style.
     */
    fun setFooterButtonStyleTonal(footerButtonStyleTonal: Int) {
        this.footerButtonStyleTonal = footerButtonStyleTonal
    }

    /**
     * Sets the tonal negative semantic button style for the footer.
     *
     * @param footerButtonStyleTonalNegativeSemantic the style resource ID for the
     * tonal negative semantic button style.
     */
    fun setFooterButtonStyleTonalNegativeSemantic(footerButtonStyleTonalNegativeSemantic: Int) {
        this.footerButtonStyleTonalNegativeSemantic = footerButtonStyleTonalNegativeSemantic
    }

    /**
     * Sets the flat negative semantic button style for the footer.
     *
     * @param footerButtonStyleFlatNegativeSemantic the style resource ID for the
     * flat negative semantic button style.
     */
    fun setFooterButtonStyleTextNegativeSemantic(footerButtonStyleFlatNegativeSemantic: Int) {
        this.footerButtonStyleFlatNegativeSemantic = footerButtonStyleFlatNegativeSemantic
    }

    /**
     * Swaps primary and secondary buttons.
     */
    fun swapButtons() {
        val newPrimaryText: CharSequence?
        newPrimaryText = if (this.secondaryButton.text != null && this.secondaryButton.text.isNotEmpty()) {
            this.secondaryButton.text
        } else {
            this.secondaryText
        }
        val newSecondaryText: CharSequence?
        newSecondaryText = if (primaryButton.text != null && primaryButton.text.isNotEmpty()) {
            primaryButton.text
        } else {
            this.primaryText
        }
        this.secondaryText = newSecondaryText
        this.primaryText = newPrimaryText
        val tmpIcon = this.secondaryIcon
        this.secondaryIcon = primaryIcon
        primaryIcon = tmpIcon


        val tmpListener = this.primaryButtonListener
        this.primaryButtonListener = this.secondaryButtonListener
        this.secondaryButtonListener = tmpListener

        val tmpIconColor = this.secondaryIconColor
        this.secondaryIconColor = primaryIconColor
        primaryIconColor = tmpIconColor

        val tmpIconGravity = this.secondaryIconGravity
        this.secondaryIconGravity = primaryIconGravity
        primaryIconGravity = tmpIconGravity

        val tmpButtonType = this.secondaryButtonType
        this.secondaryButtonType = this.primaryButtonType
        this.primaryButtonType = tmpButtonType

        val tmpEnabled = this.secondaryButtonEnabled
        this.secondaryButtonEnabled = primaryButtonEnabled
        primaryButtonEnabled = tmpEnabled

        val tmpTextAppearance = this.secondaryButtonTextAppearance
        this.secondaryButtonTextAppearance = primaryButtonTextAppearance
        primaryButtonTextAppearance = tmpTextAppearance

        // Swapping the instances lets each restyle call below remove the right view. Each call
        // then builds a brand-new button from the swapped cached state.
        val tmpCopyButton = this.secondaryButton
        this.secondaryButton = primaryButton
        primaryButton = tmpCopyButton

        // The secondary is rebuilt first, then the primary. Each call reapplies the layout, and
        // the final layout uses both new IDs.
        when (this.secondaryButtonType) {
            ButtonType.EMPHASIZED -> this.setSecondaryActionEmphasized(true)
            ButtonType.FLAT -> this.setSecondaryActionEmphasized(false)
            ButtonType.TONAL -> this.setSecondaryActionTonal()
            ButtonType.ICON -> this.setSecondaryActionAsIconButton()
            ButtonType.TONAL_NEGATIVE_SEMANTIC -> this.setSecondaryActionTonalNegativeSemantic()
            ButtonType.FLAT_NEGATIVE_SEMANTIC -> this.setSecondaryActionFlatNegativeSemantic()
        }

        when (this.primaryButtonType) {
            ButtonType.EMPHASIZED -> this.setPrimaryActionEmphasized(true)
            ButtonType.FLAT -> this.setPrimaryActionEmphasized(false)
            ButtonType.TONAL -> this.setPrimaryActionTonal()
            ButtonType.ICON -> this.setPrimaryActionAsIconButton()
            ButtonType.TONAL_NEGATIVE_SEMANTIC -> this.setPrimaryActionTonalNegativeSemantic()
            ButtonType.FLAT_NEGATIVE_SEMANTIC -> this.setPrimaryActionFlatNegativeSemantic()
        }
        // Restyling re-adds the secondary button, but single-action mode has no slot for it, so it
        // is hidden here.
        if (actionMode == ActionMode.SINGLE_ACTION_FILL_MAX_WIDTH) secondaryButton.visibility = INVISIBLE
    }

    /**
     * Shows the divider whose color is defined in the `sap_fiori_color_section_divider` color resource.
     *
     * @param isEnabled true to show the footer divider, false to hide it.
     */
    open fun setDividerEnabled(isEnabled: Boolean) {
        dividerEnabled = isEnabled
        // INVISIBLE keeps the divider's height, so the buttons' TOP anchor to it stays valid.
        divider.visibility = if (isEnabled) VISIBLE else INVISIBLE
    }

    /**
     * Gets whether the divider is enabled.
     *
     * @return true if the divider is enabled; false otherwise.
     */
    open val isDividerEnabled: Boolean
        get() = dividerEnabled

    /**
     * Horizontally centers the primary and secondary buttons including any spaces between them, with margins.
     * The spaces are equally distributed between the start edge and primary button and the end edge and secondary button.
     *
     * @param isCenterAlignedEnabled true to center align the primary and secondary button, false to left align the primary button and right align the secondary button.
     */
    fun setOpposingActionsCenterAlignedEnabled(isCenterAlignedEnabled: Boolean) {
        opposingActionsCenterAlignedEnabled = isCenterAlignedEnabled
    }

    private fun setActionEmphasizedInternal(
        isEmphasized: Boolean,
        button: MaterialButton,
        buttonTextCache: CharSequence?,
        textAppearance: Int,
        onClickListener: OnClickListener?,
        contentDescription: CharSequence?,
        isEnabled: Boolean
    ): MaterialButton {
        removeView(button)
        // The tint is applied as a single color for all states, so it replaces any state-dependent
        // tint from the style.
        val newButton = if (isEmphasized) MaterialButton(
            ContextThemeWrapper(context, footerButtonStyleEmphasized), null,
            R.styleable.PersistentFooter_footerButtonStyleEmphasized
        ).apply {
            backgroundTintList = ColorStateList.valueOf(
                this@PersistentFooter.resources.getColor(
                    emphasizedButtonTint!!,
                    this@PersistentFooter.context.theme
                )
            )
        } else MaterialButton(
            ContextThemeWrapper(context, footerButtonStyleDefault), null,
            R.styleable.PersistentFooter_footerButtonStyleDefault
        ).apply {
            backgroundTintList = ColorStateList.valueOf(
                this@PersistentFooter.resources.getColor(defaultButtonTint!!, this@PersistentFooter.context.theme)
            )
        }
        // 0 means "no override", and the style's own text appearance is kept.
        if (textAppearance != 0) newButton.setTextAppearance(textAppearance)
        // The view must be added before the layout params are read. Otherwise layoutParams would
        // not be ConstraintLayout.LayoutParams and the cast would fail.
        addView(newButton)
        (newButton.layoutParams as LayoutParams).apply {
            // A width of 0 means match-constraints in ConstraintLayout, so the button fills the
            // space between its START and END anchors. With only one horizontal anchor, as in
            // related actions, it collapses to its content.
            width = 0
            height = LayoutParams.WRAP_CONTENT
        }
        newButton.setOnClickListener(onClickListener)
        // The text is set after the text appearance, because setTextAppearance does not clear the
        // text but would otherwise be overridden by style defaults.
        newButton.text = buttonTextCache
        contentDescription?.let { newButton.contentDescription = it }
        ensureIsAccessible(newButton)
        newButton.isEnabled = isEnabled
        return newButton
    }

    private fun setActionTonalInternal(
        button: MaterialButton,
        buttonTextCache: CharSequence?,
        textAppearance: Int,
        onClickListener: OnClickListener?,
        contentDescription: CharSequence?,
        isEnabled: Boolean
    ): MaterialButton {
        removeView(button)
        val newButton = MaterialButton(
            ContextThemeWrapper(context, footerButtonStyleTonal),
            null, R.styleable.PersistentFooter_footerButtonStyleTonal
        )
        newButton.backgroundTintList = ColorStateList.valueOf(
            resources.getColor(
                tonalButtonTint!!,
                context.theme
            )
        )
        if (textAppearance != 0) newButton.setTextAppearance(textAppearance)
        addView(newButton)
        (newButton.layoutParams as LayoutParams).apply {
            width = 0
            height = LayoutParams.WRAP_CONTENT
        }
        newButton.setOnClickListener(onClickListener)
        newButton.text = buttonTextCache
        contentDescription?.let { newButton.contentDescription = it }
        ensureIsAccessible(newButton)
        newButton.isEnabled = isEnabled
        return newButton
    }

    private fun setActionIconInternal(
        button: MaterialButton, icon: Drawable?, iconGravity: Int,
        iconTint: ColorStateList?, contentDescription: CharSequence?, isEnabled: Boolean
    ) {
        // Switch the gravity once before the requested gravity is applied
        if (button.iconGravity == MaterialButton.ICON_GRAVITY_TEXT_START) button.iconGravity =
            MaterialButton.ICON_GRAVITY_TEXT_END else button.iconGravity =
            MaterialButton.ICON_GRAVITY_TEXT_START
        button.icon = icon
        contentDescription?.let { button.contentDescription = it }
        // The requested gravity is applied after the icon is set, following the one-time switch
        // above.
        button.iconGravity = iconGravity
        if (iconTint != null) {
            button.iconTint = iconTint
        } else {
            button.iconTint = button.textColors
        }
        // A fixed icon size from footer_button_icon_size overrides any size the button style
        // supplies.
        button.iconSize =
            resources.getDimensionPixelSize(R.dimen.footer_button_icon_size)
        button.isEnabled = isEnabled
    }

    private fun setActionNegativeTonalInternal(
        button: MaterialButton,
        buttonTextCache: CharSequence?,
        textAppearance: Int,
        onClickListener: OnClickListener?,
        contentDescription: CharSequence?,
        isEnabled: Boolean
    ): MaterialButton {
        removeView(button)
        val newButton = MaterialButton(
            ContextThemeWrapper(context, footerButtonStyleTonalNegativeSemantic), null,
            R.styleable.PersistentFooter_footerButtonStyleTonalNegativeSemantic
        )
        newButton.backgroundTintList = ColorStateList.valueOf(
            resources.getColor(
                negativeSemanticButtonTint!!,
                context.theme
            )
        )
        if (textAppearance != 0) newButton.setTextAppearance(textAppearance)
        addView(newButton)
        (newButton.layoutParams as LayoutParams).apply {
            width = 0
            height = LayoutParams.WRAP_CONTENT
        }
        newButton.setOnClickListener(onClickListener)
        newButton.text = buttonTextCache
        contentDescription?.let { newButton.contentDescription = it }
        ensureIsAccessible(newButton)
        newButton.isEnabled = isEnabled
        return newButton
    }

    private fun setActionFlatNegativeInternal(
        button: MaterialButton,
        buttonTextCache: CharSequence?,
        textAppearance: Int,
        onClickListener: OnClickListener?,
        contentDescription: CharSequence?,
        isEnabled: Boolean
    ): MaterialButton {
        removeView(button)
        val newButton = MaterialButton(
            ContextThemeWrapper(context, footerButtonStyleFlatNegativeSemantic),
            null, R.styleable.PersistentFooter_footerButtonStyleFlatNegativeSemantic
        )
        // The flat-negative style is tinted with the default tint, whose fallback is transparent,
        // rather than with the negative-semantic tint.
        newButton.backgroundTintList = ColorStateList.valueOf(
            resources.getColor(
                defaultButtonTint!!,
                context.theme
            )
        )
        if (textAppearance != 0) newButton.setTextAppearance(textAppearance)
        addView(newButton)
        val params = newButton.layoutParams as LayoutParams
        params.width = 0
        params.height = LayoutParams.WRAP_CONTENT
        newButton.setOnClickListener(onClickListener)
        newButton.text = buttonTextCache
        contentDescription?.let { newButton.contentDescription = it }
        ensureIsAccessible(newButton)
        newButton.isEnabled = isEnabled
        return newButton
    }

    /**
     * Buttons are chained from the end edge: primary at the parent end, then secondary, tertiary
     * and overflow, each to the START of the nearest shown button. Hidden buttons are skipped
     * using the shouldShow flags, not by checking whether they are attached.
     */
    private fun configureRelatedActionsLayout(set: ConstraintSet) {
        clearConstraints(set)
        val marginBasedOnWindowWidthSize = Utility.getHorizontalMarginBasedOnWindowWidthSize(context)
        set.connect(primaryButton.id, END, PARENT_ID, END, marginBasedOnWindowWidthSize)
        set.connect(
            primaryButton.id, TOP, divider.id, BOTTOM,
            resources.getDimension(R.dimen.footer_button_top_margin).toInt()
        )
        set.connect(
            primaryButton.id, BOTTOM, PARENT_ID, BOTTOM,
            resources.getDimension(R.dimen.footer_button_bottom_margin).toInt()
        )

        // secondary button
        if (shouldShowSecondary) {
            if (shouldShowPrimary) {
                set.connect(
                    secondaryButton.id, END,
                    primaryButton.id, START,
                    resources.getDimension(R.dimen.footer_button_start_margin).toInt()
                )
            } else {
                set.connect(
                    secondaryButton.id, END,
                    PARENT_ID, END, marginBasedOnWindowWidthSize
                )
            }
            set.connect(
                secondaryButton.id, TOP, divider.id, BOTTOM,
                resources.getDimension(R.dimen.footer_button_top_margin).toInt()
            )
            set.connect(
                secondaryButton.id, BOTTOM, PARENT_ID, BOTTOM,
                resources.getDimension(R.dimen.footer_button_bottom_margin).toInt()
            )
        }
        // The tertiary button gets constraints only on tablets. On phones it stays unconstrained
        // even when it is attached.
        if (Utility.isTablet(
                context
            ) && shouldShowTertiary
        ) {
            set.connect(
                tertiaryButton.id, TOP, divider.id, BOTTOM,
                resources.getDimension(R.dimen.footer_button_top_margin).toInt()
            )
            set.connect(
                tertiaryButton.id, BOTTOM, PARENT_ID, BOTTOM,
                resources.getDimension(R.dimen.footer_button_bottom_margin).toInt()
            )
            if (shouldShowSecondary) {
                set.connect(
                    tertiaryButton.id, END,
                    secondaryButton.id, START,
                    resources.getDimension(R.dimen.footer_button_start_margin).toInt()
                )
            } else if (shouldShowPrimary) {
                set.connect(
                    tertiaryButton.id, END,
                    primaryButton.id, START,
                    resources.getDimension(R.dimen.footer_button_start_margin).toInt()
                )
            } else set.connect(
                tertiaryButton.id, END,
                PARENT_ID, END, marginBasedOnWindowWidthSize
            )
        }

        // Set up the overflow button
        if (Utility.isTablet(
                context
            )
        ) {
            if (shouldShowTertiary) set.connect(
                overflowIconButton.id, END,
                tertiaryButton.id, START,
                resources.getDimension(R.dimen.footer_button_start_margin).toInt()
            ) else if (shouldShowSecondary) set.connect(
                overflowIconButton.id, END,
                secondaryButton.id, START,
                resources.getDimension(R.dimen.footer_button_start_margin).toInt()
            ) else if (shouldShowPrimary) set.connect(
                overflowIconButton.id, END,
                primaryButton.id, START,
                resources.getDimension(R.dimen.footer_button_start_margin).toInt()
            ) else set.connect(
                overflowIconButton.id, END,
                PARENT_ID, END, marginBasedOnWindowWidthSize
            )
            set.connect(
                overflowIconButton.id, TOP, divider.id, BOTTOM,
                resources.getDimension(R.dimen.footer_button_top_margin).toInt()
            )
            // On tablets the bottom margin uses the top-margin dimension, unlike the other
            // buttons.
            set.connect(
                overflowIconButton.id, BOTTOM, PARENT_ID, BOTTOM,
                resources.getDimension(R.dimen.footer_button_top_margin).toInt()
            )
        } else {
            set.connect(
                overflowIconButton.id, START,
                PARENT_ID, START,
                resources.getDimension(R.dimen.footer_button_start_margin).toInt()
            )
            set.connect(
                overflowIconButton.id, TOP, divider.id, BOTTOM,
                resources.getDimension(R.dimen.footer_button_top_margin).toInt()
            )
            set.connect(
                overflowIconButton.id, BOTTOM, PARENT_ID, BOTTOM,
                resources.getDimension(R.dimen.footer_button_bottom_margin).toInt()
            )
        }
        set.applyTo(this)
    }

    /**
     * Both START and END are anchored with the window-based margin, and with a width of 0 the
     * primary button spans the full width between them.
     */
    private fun configureSingleActionLayout(set: ConstraintSet) {
        clearConstraints(set)
        val marginBasedOnWindowWidthSize = Utility.getHorizontalMarginBasedOnWindowWidthSize(context)
        set.connect(primaryButton.id, START, PARENT_ID, START, marginBasedOnWindowWidthSize)
        set.connect(
            primaryButton.id, TOP, divider.id, BOTTOM,
            resources.getDimension(R.dimen.footer_button_top_margin).toInt()
        )
        set.connect(primaryButton.id, END, PARENT_ID, END, marginBasedOnWindowWidthSize)
        set.connect(
            primaryButton.id, BOTTOM, PARENT_ID, BOTTOM,
            resources.getDimension(R.dimen.footer_button_bottom_margin).toInt()
        )
        set.applyTo(this)
    }

    /**
     * Secondary is pinned to the start and primary to the end, and no constraint links the two.
     * The helper view is centred by anchoring all four edges to the parent.
     */
    private fun configureOpposingActionsLayout(set: ConstraintSet) {
        clearConstraints(set)
        val marginBasedOnWindowWidthSize = Utility.getHorizontalMarginBasedOnWindowWidthSize(context)
        set.connect(primaryButton.id, END, PARENT_ID, END, marginBasedOnWindowWidthSize)
        set.connect(
            primaryButton.id, TOP, divider.id, BOTTOM,
            resources.getDimension(R.dimen.footer_button_top_margin).toInt()
        )
        set.connect(
            primaryButton.id, BOTTOM, PARENT_ID, BOTTOM,
            resources.getDimension(R.dimen.footer_button_bottom_margin).toInt()
        )
        set.connect(secondaryButton.id, START, PARENT_ID, START, marginBasedOnWindowWidthSize)
        set.connect(
            secondaryButton.id, TOP, divider.id, BOTTOM,
            resources.getDimension(R.dimen.footer_button_top_margin).toInt()
        )
        set.connect(
            secondaryButton.id, BOTTOM, PARENT_ID, BOTTOM,
            resources.getDimension(R.dimen.footer_button_bottom_margin).toInt()
        )
        if (shouldShowHelperText) {
            set.connect(helperTextView.id, START, PARENT_ID, START)
            set.connect(helperTextView.id, TOP, PARENT_ID, TOP)
            set.connect(helperTextView.id, END, PARENT_ID, END)
            set.connect(helperTextView.id, BOTTOM, PARENT_ID, BOTTOM)
        }
        set.applyTo(this)
    }

    /**
     * All five child IDs are cleared so that a switch between modes leaves no stale anchor.
     * Clearing an ID that is not in the set has no effect.
     */
    private fun clearConstraints(set: ConstraintSet) {
        set.clear(primaryButton.id, START)
        set.clear(primaryButton.id, TOP)
        set.clear(primaryButton.id, END)
        set.clear(primaryButton.id, BOTTOM)
        set.clear(secondaryButton.id, START)
        set.clear(secondaryButton.id, TOP)
        set.clear(secondaryButton.id, END)
        set.clear(secondaryButton.id, BOTTOM)
        set.clear(tertiaryButton.id, START)
        set.clear(tertiaryButton.id, TOP)
        set.clear(tertiaryButton.id, END)
        set.clear(tertiaryButton.id, BOTTOM)
        set.clear(overflowIconButton.id, START)
        set.clear(overflowIconButton.id, TOP)
        set.clear(overflowIconButton.id, END)
        set.clear(overflowIconButton.id, BOTTOM)
        set.clear(helperTextView.id, START)
        set.clear(helperTextView.id, TOP)
        set.clear(helperTextView.id, END)
        set.clear(helperTextView.id, BOTTOM)
    }

    companion object {
        /**
         * Recommended maximum number of primary actions.
         */
        const val MAX_ACTIONS = 3
        /**
         * This is the tablet counterpart of MAX_ACTIONS. On tablets the tertiary and overflow
         * slots are laid out as well.
         */
        const val MAX_ACTIONS_TABLET = 4
    }
}
