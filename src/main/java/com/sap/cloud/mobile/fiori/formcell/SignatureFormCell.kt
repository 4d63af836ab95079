package com.sap.cloud.mobile.fiori.formcell

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StyleRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity

import com.google.android.material.color.MaterialColors
import com.sap.cloud.mobile.fiori.R

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * SignatureFormCell is a FormCell widget that shows text with a button which triggers appearance of a Fullscreen Dialog for Signature to be drawn.
 * It may have a value with an instance of [com.sap.cloud.mobile.fiori.formcell.SignatureInfo] or no value.
 * It provides a Key Label and hint text as a Description.
 */
class SignatureFormCell @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FormCellMetadataLayout(
    context, attrs, defStyleAttr, defStyleRes
), FormCell<SignatureInfo>, SupportsKey, SupportsHelperText,
    InlineValidation,
    SignatureCaptureDialogFragment.OnSubmitListener, SignatureCaptureDialogFragment.OnDismissListener {

    /**
     * Holds views, dialog and formatter for the cell; the lateinit fields are assigned in init
     * before any public setter can run.
     */
    private lateinit var linearLayout: LinearLayout
    private lateinit var descriptionView: TextView
    private lateinit var actionButton: Button
    private lateinit var dateTimeFormat: DateFormat
    private var signatureCaptureDialogFragment: SignatureCaptureDialogFragment? = null
    private var bitmapMode: SignatureCaptureFormCell.BitmapMode? = null
    /**
     * Copy of the description as plain text, kept so the dialog and a failed submission can
     * restore the text a signed state has replaced.
     */
    private var descriptionTextCache: String = ""
    private var signatureInfo: SignatureInfo? = null
    private var cellValueChangeListener: FormCell.CellValueChangeListener<SignatureInfo>? = null
    /**
     * Theme attribute value; any nonzero value makes the hint italic, zero leaves the typeface as
     * set by the text appearance.
     */
    private var italicizeHintText: Int = 0

    companion object {
        /**
         * The fragment tag is this constant plus the view id, so two cells with distinct ids get
         * distinct dialogs and init can find its own dialog again.
         */
        const val DIALOG_TAG = "SignatureCaptureDialogFragment"
    }

    /**
     * Shows the signature capture dialog when the cell is hosted in a [FragmentActivity].
     */
    fun showDialog() {
        if (context is FragmentActivity) {
            // Reuses a dialog that is still pending; the field is cleared in onSubmit and
            // onDismiss, so the next tap builds a fresh one with the current description and
            // formatter.
            if (signatureCaptureDialogFragment == null) {
                signatureCaptureDialogFragment = SignatureCaptureDialogFragment.newInstance(
                    descriptionTextCache, dateTimeFormat
                )
                bitmapMode?.let { signatureCaptureDialogFragment!!.setBitmapMode(it) }
            }
            if (signatureCaptureDialogFragment!!.isAdded) {
                return
            }
            // Listeners are set on every show because the cell may be a new instance after a
            // configuration change.
            signatureCaptureDialogFragment!!.setSubmitListener(this)
            signatureCaptureDialogFragment!!.setDismissListener(this)
            val fragmentManager = (context as FragmentActivity).supportFragmentManager
            signatureCaptureDialogFragment!!.showNow(fragmentManager, DIALOG_TAG + id)
        }
    }

    /**
     * Gets the value of the form cell.
     *
     * @return [SignatureInfo]
     */
    override fun getValue(): SignatureInfo? {
        return signatureInfo
    }

    override fun getCellType(): Int {
        return FormCell.WidgetType.SIGNATURE_FORM_CELL.ordinal
    }

    override fun isEditable(): Boolean {
        return isEnabled
    }

    override fun setEditable(isEditable: Boolean) {
        isEnabled = isEditable
    }

    override fun setCellValueChangeListener(listener: FormCell.CellValueChangeListener<SignatureInfo>?) {
        this.cellValueChangeListener = listener
    }

    override fun getCellValueChangeListener(): FormCell.CellValueChangeListener<SignatureInfo>? {
        return cellValueChangeListener
    }

    /**
     * SignatureFormCell can have a value with an instance of [com.sap.cloud.mobile.fiori.formcell.SignatureInfo].
     */
    override fun setValue(value: SignatureInfo?) {
        // The listener fires on every call, including when the value is unchanged or null.
        signatureInfo = value
        cellValueChangeListener?.let { onValueChangeListener ->
            onValueChangeListener.cellChanged(value)
        }
    }

    /**
     * SignatureFormCell supports label text, from the Key Label and Key Label visibility.
     * Return the Key Label text.
     */
    override fun getKey(): CharSequence? {
        return label
    }

    /**
     * SignatureFormCell supports label text, from the Key Label and Key Label visibility.
     * Set the Key Label text.
     */
    override fun setKey(keyName: CharSequence?) {
        label = keyName
    }

    /**
     * SignatureFormCell supports label text, from the Key Label and Key Label visibility.
     * Set the Key Label text appearance.
     */
    override fun setKeyTextAppearance(@StyleRes resId: Int) {
        super.setLabelTextAppearance(resId)
    }

    /**
     * Returns the Key Label text view.
     */
    fun getKeyLabel(): TextView? {
        return mLabelTextView
    }

    /**
     * Gets the description text of the SignatureFormCell.
     * @return [CharSequence]
     */
    fun getDescription(): CharSequence {
        return descriptionView.text
    }

    /**
     * Sets the [SignatureFormCell] description text.
     * @param valueTextField The text that will be configured for the description.
     */
    fun setDescription(valueTextField: CharSequence?) {
        descriptionView.text = valueTextField
        // A null description is cached as the text "null", because toString is called on the
        // nullable value.
        descriptionTextCache = valueTextField.toString()
    }

    /**
     * Sets the [SignatureFormCell] description text appearance using the specified style ID.
     * @param res The resource identifier of the style.
     */
    fun setDescriptionValueTextAppearance(@StyleRes res: Int) {
        descriptionView.setTextAppearance(res)
    }

    /**
     * Gets the [SignatureFormCell] description text view.
     * @return TextView that shows the description text.
     */
    val descriptionTextView: TextView
        get() = descriptionView

    /**
     * Sets the date and time format passed to the signature dialog.
     */
    fun setDateTimeFormatter(format: DateFormat) {
        this.dateTimeFormat = format
    }

    /**
     * Sets the BitmapMode on the signature dialog; it is kept and applied to dialogs created later.
     * @param bitmapMode of type BitmapMode
     */
    fun setBitmapMode(bitmapMode: SignatureCaptureFormCell.BitmapMode) {
        // The mode is stored so that showDialog can pass it to a dialog created later.
        this.bitmapMode = bitmapMode
        signatureCaptureDialogFragment?.setBitmapMode(bitmapMode)
    }

    /**
     * Gets the subtext description or error message text of the SignatureFormCell.
     */
    override fun getHelperText(): CharSequence? {
        return super.getHelperText()
    }

    /**
     * Sets the SignatureFormCell description or error message text.
     * @param validationMessage A string value referencing the description or error message.
     */
    override fun setHelperText(validationMessage: CharSequence?) {
        super.setHelperText(validationMessage)
    }

    /**
     * Sets the SignatureFormCell helper text appearance using the specified style ID.
     * @param textAppearance Style Resource Id.
     */
    override fun setHelperTextAppearance(@StyleRes textAppearance: Int) {
        // Marks the status style as overridden so the caller's appearance is kept rather than
        // replaced by the default status style.
        setOverrideStatusStyle(true)
        super.setHelperTextAppearance(textAppearance)
    }

    /**
     * Returns `true` if helper text is enabled or `false` otherwise.
     * @return Whether the helper text is enabled.
     */
    override fun isHelperEnabled(): Boolean {
        return super.isHelperEnabled()
    }

    /**
     * Enabling or disabling helper text.
     * @param enabled `true` if helper text should be shown, otherwise `false`.
     */
    override fun setHelperEnabled(enabled: Boolean) {
        super.setHelperEnabled(enabled)
    }

    fun setHelperTextIcon(icon: Drawable?, tintColor: Int) {
        setStatusViewIcon(icon, tintColor)
    }

    /**
     * Gets the error message text set by [SignatureFormCell.setError].
     */
    override fun getError(): CharSequence? {
        return super.getError()
    }

    /**
     * Error message that can be set to describe why the SignatureFormCell field input is invalid.
     * @param error An invalid message in the form of a CharSequence.
     */
    override fun setError(error: CharSequence?) {
        super.setError(error)
    }

    fun setErrorIcon(errorIcon: Drawable?) {
        val drawableIcon = errorIcon
            ?: context.resources.getDrawable(R.drawable.ic_sap_icon_status_circle_outlined, context.theme)
        setStatusViewIcon(
            drawableIcon, MaterialColors.getColor(
                context, R.attr.sap_fiori_color_semantic_negative,
                context.resources.getColor(R.color.sap_ui_negative_semantic_color, context.theme)
            )
        )
    }

    private fun setStatusViewIcon(icon: Drawable?, tintColor: Int) {
        // A null icon clears any compound drawable on the status view; a non-null icon is sized to
        // the helper icon dimension and tinted.
        mStatusView?.let {
            icon?.let {
                val iconSize = context.resources.getDimensionPixelSize(R.dimen.signature_formcell_helper_icon_size)
                icon.setBounds(0, 0, iconSize, iconSize)
                mStatusView.setCompoundDrawables(icon, null, null, null)
                mStatusView.setCompoundDrawableTintList(ColorStateList.valueOf(tintColor))
                mStatusView.compoundDrawablePadding =
                    context.resources.getDimensionPixelSize(R.dimen.signature_formcell_spacing_between_icon_and_helper)
            } ?: mStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    /**
     * Sets the SignatureFormCell error message text appearance using the specified style ID.
     * @param resId Style Resource Id, returned by `R.styleable.SignatureFormCell_errorTextAppearance`
     * attribute from the XML layout parameter. `R.style.TextAppearance_Fiori_Formcell_Error` is used by default.
     */
    override fun setErrorTextAppearance(@StyleRes resId: Int) {
        setOverrideStatusStyle(true)
        super.setErrorTextAppearance(resId)
    }

    /**
     * Returns `true` if error text should be shown, otherwise returns `false`.
     */
    override fun isErrorEnabled(): Boolean {
        return super.isErrorEnabled()
    }

    /**
     * Enabling or disabling error text visibility.
     * @param errorEnabled `true` if error text should be shown, otherwise `false`.
     */
    override fun setErrorEnabled(errorEnabled: Boolean) {
        // Resets the override flag so the status view returns to its default styling when errors
        // are toggled.
        setOverrideStatusStyle(false)
        super.setErrorEnabled(errorEnabled)
    }

    override fun getErrorView(): TextView? {
        return if (isErrorEnabled) {
            mStatusView
        } else {
            null
        }
    }

    override fun adjustMargins() {
        val topMargin = resources.getDimension(R.dimen.signature_formcell_key_margin_top).toInt()
        // Negative margin that pulls the following view up over the bottom space of the one above
        // it.
        val overlappingMargin = -resources.getDimension(R.dimen.signature_formcell_value_margin_bottom).toInt()

        if (shouldLayout(mLabelTextView)) {
            val layoutParams = LinearLayout.LayoutParams(mLabelTextView.layoutParams)
            layoutParams.apply {
                topMargin.let { this.topMargin = it }
                leftMargin = mHorizontalMargin
                rightMargin = mHorizontalMargin
                overlappingMargin.let { this.bottomMargin = it }
            }

            mLabelTextView.layoutParams = layoutParams
        }

        val linearLayout = findViewById<View>(R.id.layout)
        val shouldLayoutStatusView = shouldLayout(mStatusView)
        // The bottom margin is taken by the status view when it is laid out; otherwise the layout
        // itself supplies the helper-text bottom spacing.
        if (shouldLayout(linearLayout)) {
            val layoutParams = LinearLayout.LayoutParams(linearLayout.layoutParams)
            layoutParams.apply {
                leftMargin = mHorizontalMargin
                rightMargin = mHorizontalMargin
                this.topMargin = 0
                bottomMargin = if (shouldLayoutStatusView) {
                    0
                } else {
                    resources.getDimension(R.dimen.signature_formcell_helper_text_margin_bottom).toInt()
                }
            }

            linearLayout.layoutParams = layoutParams
        }

        if (shouldLayoutStatusView) {
            mStatusView.gravity = Gravity.TOP
            val layoutParams = LinearLayout.LayoutParams(mStatusView.layoutParams)
            layoutParams.apply {
                this.topMargin = overlappingMargin
                bottomMargin = resources.getDimension(R.dimen.signature_formcell_helper_text_margin_bottom).toInt()
                leftMargin = mHorizontalMargin
                rightMargin = mHorizontalMargin
            }
            mStatusView.layoutParams = layoutParams
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Margins are recomputed before the superclass handles the size change, because the
        // visibility of the status view may have changed.
        adjustMargins()
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * It will be triggered when the dialog is submitted and the cell related to the dialog can be updated.
     * The cell button, description and error properties will be updated to reflect the user choice.
     * @param signatureInfo The object to be used to update the cell value.
     */
    override fun onSubmit(signatureInfo: SignatureInfo?) {
        setValue(signatureInfo)
        // A null or untitled signature leaves the description empty until one of the checks below
        // sets it.
        descriptionView.text = signatureInfo?.title
        // Once a valid signature is present, the button is disabled, so the cell cannot be signed
        // again through this button.
        if (signatureInfo != null && signatureInfo.isValid) {
            descriptionView.text = resources.getString(R.string.signature_form_signed)
            actionButton.isEnabled = false
            setErrorEnabled(false)
            setStatusViewIcon(null, 0)
            setSignedTypeface()
        }

        // An invalid or missing result on a required cell restores the cached hint and shows the
        // error with the default error icon.
        if (isRequired && (signatureInfo == null || !signatureInfo.isValid)) {
            descriptionView.text = descriptionTextCache
            setErrorEnabled(true)
            setError(mErrorMessage)
            setErrorIcon(null)
        }
        // Dropping the reference makes the next showDialog create a new dialog.
        signatureCaptureDialogFragment = null
    }

    /**
     * It will be triggered when the dialog is canceled (dismissed).
     * A required cell will show its error message.
     */
    override fun onDismiss() {
        signatureCaptureDialogFragment = null
        if (isRequired) {
            setErrorEnabled(true)
            setError(mErrorMessage)
            setErrorIcon(null)
        }
    }

    private fun configureAccessibility() {
        isClickable = false
        contentDescription = resources.getString(R.string.signature_form_cell)
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        // The label view may be absent when the label is disabled.
        if (mLabelTextView != null) {
            mLabelTextView.isFocusable = true
        }
        descriptionView.isFocusable = true
    }

    private fun setHintTypeface() {
        var fontResId = R.font.fiori72

        val typedFontValue = TypedValue()
        // A theme fontFamily takes precedence over the bundled default font.
        if (context.theme.resolveAttribute(android.R.attr.fontFamily, typedFontValue, true)) {
            fontResId = typedFontValue.resourceId
        }

        val typeface = ResourcesCompat.getFont(context, fontResId)

        if (italicizeHintText != 0) {
            descriptionView.setTypeface(typeface, Typeface.ITALIC)
        }
    }

    private fun setSignedTypeface() {
        var fontResId = R.font.fiori72
        val typedFontValue = TypedValue()
        val theme = context.theme
        if (theme.resolveAttribute(android.R.attr.fontFamily, typedFontValue, true)) {
            fontResId = typedFontValue.resourceId
        }
        descriptionView.setTypeface(ResourcesCompat.getFont(context, fontResId), Typeface.NORMAL)
        descriptionView.setTextAppearance(R.style.TextAppearance_Fiori_Body1)
        // The theme text colour is resolved into the same TypedValue that was used for the font
        // lookup.
        theme.resolveAttribute(R.attr.sap_fiori_color_t1, typedFontValue, true)
        descriptionView.setTextColor(typedFontValue.data)
    }

    init {
        dateTimeFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
        isLabelEnabled = true
        inflate(context, R.layout.fuisignature_formcell, this)
        descriptionView = findViewById(R.id.description)
        linearLayout = findViewById(R.id.layout)
        actionButton = findViewById(R.id.add_signature_button)
        val typedArray: TypedArray = context.obtainStyledAttributes(
            attrs, R.styleable.SignatureFormCell, 0, 0
        )
        if (typedArray.hasValue(R.styleable.SignatureFormCell_key)) {
            label = typedArray.getString(R.styleable.SignatureFormCell_key)
        }
        // Set after the key so that a label given in XML can still be hidden by keyEnabled.
        isLabelEnabled = typedArray.getBoolean(R.styleable.SignatureFormCell_keyEnabled, true)

        setDescription(
            if (typedArray.hasValue(R.styleable.SignatureFormCell_description)) {
                typedArray.getString(R.styleable.SignatureFormCell_description)
            } else {
                resources.getString(R.string.signature_form_please_sign)
            }
        )
        setDescriptionValueTextAppearance(
            typedArray.getResourceId(
                R.styleable.SignatureFormCell_displayValueTextAppearance,
                R.style.TextAppearance_Fiori_Body1
            )
        )
        setEditable(typedArray.getBoolean(R.styleable.SignatureFormCell_isEditable, true))
        // The value indexes BitmapMode.values(); the default of 3 and any XML value must be within
        // the size of that enum.
        val bitmapModeValue = typedArray.getInt(
            R.styleable.SignatureCaptureFormCell_bitmapMode,
            3
        )
        setBitmapMode(SignatureCaptureFormCell.BitmapMode.values()[bitmapModeValue])
        if (typedArray.hasValue(R.styleable.SignatureFormCell_dateTimeFormatter)) {
            // Uses the default locale; an invalid pattern throws while the view is being inflated.
            val timeFormat = SimpleDateFormat(typedArray.getString(R.styleable.SignatureFormCell_dateTimeFormatter))
            setDateTimeFormatter(timeFormat)
        }

        setHelperEnabled(typedArray.getBoolean(R.styleable.SignatureFormCell_helperEnabled, true))
        if (typedArray.hasValue(R.styleable.SignatureFormCell_helperText)) {
            setHelperText(typedArray.getString(R.styleable.SignatureFormCell_helperText))
        }

        setIsRequired(typedArray.getBoolean(R.styleable.SignatureFormCell_isRequired, false))

        setErrorEnabled(typedArray.getBoolean(R.styleable.SignatureFormCell_errorEnabled, false))

        if (typedArray.hasValue(R.styleable.SignatureFormCell_error)) {
            // Only stored here; it is shown by onSubmit and onDismiss for required cells.
            mErrorMessage = typedArray.getString(R.styleable.SignatureFormCell_error)
        }

        setErrorTextAppearance(
            typedArray.getResourceId(
                R.styleable.SignatureFormCell_errorTextAppearance,
                R.style.TextAppearance_Fiori_Formcell_Error
            )
        )

        typedArray.recycle()
        // Reattach listeners to a dialog that survived a configuration change
        val fragment = (context as? FragmentActivity)?.supportFragmentManager?.findFragmentByTag(DIALOG_TAG + id)
        if (fragment is SignatureCaptureDialogFragment) {
            fragment.setSubmitListener(this)
            fragment.setDismissListener(this)
        }

        actionButton.setOnClickListener { showDialog() }

        val typedValue: TypedValue = TypedValue()
        italicizeHintText =
            if (context.theme.resolveAttribute(R.attr.sap_fiori_ui_italicize_hint_text, typedValue, true)) {
                typedValue.data
            } else {
                0
            }
        // Runs after the attribute has been read, because setHintTypeface tests italicizeHintText.
        setHintTypeface()
        adjustMargins()
        configureAccessibility()
    }
}
