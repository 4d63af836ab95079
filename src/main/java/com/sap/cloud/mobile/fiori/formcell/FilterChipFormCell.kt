package com.sap.cloud.mobile.fiori.formcell

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup
import com.sap.cloud.mobile.fiori.R
import com.sap.cloud.mobile.fiori.common.Utility
import com.sap.cloud.mobile.fiori.formcell.FormCell.CellValueChangeListener
import com.sap.cloud.mobile.fiori.formcell.FormCell.WidgetType

import java.util.ArrayList
import java.util.Collections
import java.util.HashSet

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * FilterChipFormCell is a special form cell that holds collection of chips.
 */
class FilterChipFormCell : FormCellMetadataLayout, FormCell<Any?>, SupportsKey, InlineValidation, SupportsHelperText, CompoundButton.OnCheckedChangeListener, ChipGroup.OnCheckedStateChangeListener {
    private var mValueOptions: Array<String>? = null

    // Indices of the selected chips.
    private var mValue : MutableSet<Int>? = null
    private var mCellValueChangeListener: CellValueChangeListener<Any?>? = null

    /**
     * Whether the form cell is editable.
     *
     * @return True if the form cell is editable; false otherwise.
     */
    private var mIsEditable = true

    /**
     * key text for the form cell.
     */
    private var mKey: CharSequence? = null

    private var mChipGroup: ChipGroup? = null

    // Indicate if only single line chips are allowed.
    private var mSingleLine = true

    // Indicate if only single chip can be selected.
    private var mSingleSelection = false

    // Indicate currently selected single chip id for single selection.
    private var mSingleSelectedId: Int? = null

    // Layout params for each added chip.
    private val mChipLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    // Indicates whether chip icon need to shown with check icon.
    private var mChipIconVisible = false

    // Stores the resource id of the chip icon.
    private var mChipIconRes = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // initialize() has to run before the attributes that use mChipGroup are applied.
        // setSingleLine then picks the active group.
        val customAttributes = context.obtainStyledAttributes(attrs, R.styleable.FilterChipFormCell, 0, 0)
        initialize()
        mHorizontalMargin = Utility.getHorizontalMarginBasedOnWindowWidthSize(context)

        // Ensure that form cell does not accept user click actions.
        isClickable = false

        mChipIconVisible = customAttributes.getBoolean(R.styleable.FilterChipFormCell_chipIconVisible, false)
        if (mChipIconVisible) {
            // When chip icons are visible, an icon resource is mandatory and construction fails
            // without one.
            mChipIconRes = customAttributes.getResourceId(R.styleable.FilterChipFormCell_chipIcon, 0)
            if (mChipIconRes == 0) {
                throw IllegalArgumentException("FilterChipFormCell: error - chip icon is not specified")
            }
        }
        setSingleLine(customAttributes.getBoolean(R.styleable.FilterChipFormCell_singleLine, true))
        setSingleSelection(
                customAttributes.getBoolean(R.styleable.FilterChipFormCell_singleSelection, false))
        setSelectionRequired(customAttributes
                .getBoolean(R.styleable.FilterChipFormCell_selectionRequired, false))
        setKeyEnabled(customAttributes
                .getBoolean(R.styleable.FilterChipFormCell_keyEnabled, true))
        key = customAttributes.getString(R.styleable.FilterChipFormCell_key)
        setKeyTextAppearance(R.style.TextAppearance_Fiori_FilterChip_FormCell_Label)
        isErrorEnabled = customAttributes
                .getBoolean(R.styleable.FilterChipFormCell_errorEnabled, false)
        error = customAttributes.getString(R.styleable.FilterChipFormCell_error)
        setErrorTextAppearance(R.style.TextAppearance_Fiori_FilterChip_FormCell_Error)
        setHelperEnabled(customAttributes
                .getBoolean(R.styleable.FilterChipFormCell_helperEnabled, false))
        helperText = customAttributes.getString(R.styleable.FilterChipFormCell_helperText)


        if (customAttributes.hasValue(R.styleable.FilterChipFormCell_android_entries)) {
            val resId = customAttributes.getResourceId(R.styleable.FilterChipFormCell_android_entries, 0)
            if (resId == 0) {
                throw IllegalArgumentException("FilterChipFormCell: error - value options list is not specified")
            }
            setValueOptions(customAttributes.resources.getStringArray(resId))
        }

        if (customAttributes.hasValue(R.styleable.FilterChipFormCell_value)) {
            // The value attribute must reference an int array resource of chip indices. It is
            // applied after the entries, so the chips already exist.
            setValue(customAttributes.getResources().getIntArray(customAttributes.getResourceId(R.styleable.FilterChipFormCell_value, 0))
                    .toMutableList())
        }

        isEditable = customAttributes.getBoolean(R.styleable.FilterChipFormCell_isEditable,true)
        isEnabled = customAttributes.getBoolean(R.styleable.FilterChipFormCell_android_enabled,true)
        // Editable is applied before enabled, so the android:enabled attribute wins when the two
        // disagree.
        customAttributes.recycle()

        // adjust the form cell margins
        adjustMargins()
    }

    private fun initialize() {
        inflate(context, R.layout.filter_chip_form_cell, this)
        mValue = Collections.synchronizedSet(HashSet())
        setKey(mKey)
        isFocusable = false
    }

    /**
     * Returns the error text for this form cell
     * @return current error text
     */
    override fun getError(): CharSequence? {
        return super.getError()
    }

    override fun setError(error: CharSequence?) {
        super.setError(error)
    }

     override fun setErrorTextAppearance(resId: Int) {
        mErrorTextAppearance = resId
        super.setErrorTextAppearance(mErrorTextAppearance)
    }

    fun setKeyEnabled(keyEnabled: Boolean) {
        // Visibility is captured before the label toggle, so margins are recomputed only when
        // visibility actually changes.
        val prevVisibility = findVisibility(mLabelTextView) // before label layout visibility is adjusted.
        super.setLabelEnabled(keyEnabled)
        if (prevVisibility != findVisibility(mLabelTextView)) {
            adjustMargins()
        }
    }

    override fun setErrorEnabled(errorEnabled: Boolean) {
        val prevVisibility = findVisibility(mStatusView) // before label layout visibility is adjusted.
        super.setErrorEnabled(errorEnabled)
        if (prevVisibility != findVisibility(mStatusView)) {
            adjustMargins()
        }
    }

    override fun getValue(): ArrayList<Int>? {
        // Returns a copy, so callers cannot change the internal set. The set is unordered, so
        // index order in the list is not guaranteed.
        return mValue?.let { ArrayList(it) }
    }

    override fun setValue(value: Any?) {
        // The unchecked cast succeeds for any List. A list holding non-Int elements fails only
        // later, when those elements are used as ints.
        setValue(value as MutableList<Int>?)
    }

    /**
     * Set the selected chip's indices
     *
     * @param value list of selected indices
     */
    fun setValue(value: MutableList<Int>?) {
        // Clears and refills the existing set in place rather than replacing it, so the
        // synchronized wrapper created in initialize() is kept. A null list just clears every
        // selection.
        mValue!!.let {
            it.clear()
            value?.let { indexes ->
                indexes.forEach { index ->
                    mValue!!.add(index)
                }
            }
            // Re-applies the selection to the chips from a copy of the stored indices. Indices
            // must be within 0 until the chip count, because selectItems looks each one up with
            // getChildAt.
            selectItems(getValue())
        }
    }


    override fun getErrorView(): TextView? {
        return if (isErrorEnabled) mStatusView else null
    }


    override fun isEditable(): Boolean {
        return mIsEditable
    }

    override fun setEditable(isEditable: Boolean) {
        // Making the cell non-editable also disables it and all of its chips.
        mIsEditable = isEditable
        isEnabled = isEditable
    }

    override fun getKey(): CharSequence {
        // Throws when no key has been set.
        return mKey!!
    }

    override fun setKey(keyName: CharSequence?) {
        mKey = keyName
        setLabel(mKey)
    }

    override fun setKeyTextAppearance(textAppearance: Int) {
        super.setLabelTextAppearance(textAppearance)
    }

    override fun getCellValueChangeListener(): CellValueChangeListener<Any?>? {
        return mCellValueChangeListener
    }

    override fun setCellValueChangeListener(listener: CellValueChangeListener<Any?>?) {
        mCellValueChangeListener = listener
    }

    override fun getCellType(): Int {
        return WidgetType.FILTERCHIP.ordinal
    }

    /**
     * Get the chip available chip values
     *
     * @return available chip values
     */
    @Throws(CloneNotSupportedException::class)
    fun getValueOptions(): Array<String>? {
        return mValueOptions?.clone()
    }

    /**
     * Set the chip available chip values
     *
     * @param valueOptions chip available chip values
     */
    fun setValueOptions(valueOptions: Array<String>?) {
        // Stores a copy, so later changes to the caller's array do not alter the chip labels.
        mValueOptions = valueOptions?.clone()

        // detach listeners from old items
        val numItem = mChipGroup!!.childCount
        // Old chips lose their listener before removal, so they stop calling back into this cell.
        var count = 0
        while (count < numItem) {
            (mChipGroup!!.getChildAt(count) as Chip).setOnCheckedChangeListener(null)
            count++
        }
        mChipGroup?.removeAllViews()

        // just return if given valueOptions is null
        mValueOptions ?: run {
            return
        }

        // save current listener then set it to null to force no notification to listener
        val listener = cellValueChangeListener
        cellValueChangeListener = null

        // save current listener then set it to null to force no notification to listener
        val stateListener = checkedStateChangedListener
        checkedStateChangedListener = null

        // create chip for each selectable values and update it back later based on new selection
            val size = valueOptions?.size
            // Reads the selection before any chip is created. Each new chip is added unchecked,
            // and the saved indices are applied afterwards, so the previous selection stays on the
            // same positions. Indices past the end of the new list are dropped.
            val selections = value?.filter { it in 0 until size!! }?.toMutableList()
            for (i in 0 until size!!) {
                val chip = if (mChipIconVisible) {
                    LayoutInflater.from(context).inflate(R.layout.chip_filterchip_outlined_with_icon_layout, mChipGroup as ViewGroup?, false) as Chip
                } else {
                    LayoutInflater.from(context).inflate(R.layout.chip_filterchip_outlined_layout, mChipGroup as ViewGroup?, false) as Chip
                }

                if (mChipIconVisible)  {
                    var drawable: Drawable? = null
                    @Suppress("DEPRECATION")
                    drawable = resources.getDrawable(mChipIconRes, context.theme)
                    val drawableState = drawable?.constantState
                    chip.setChipIcon(drawableState!!.newDrawable())
                }
                chip.text = valueOptions!![i]
                chip.setTextColor(AppCompatResources.getColorStateList(context, R.color.chip_text_color))
                chip.ellipsize = TextUtils.TruncateAt.END
                // A unique id is needed because the ChipGroup tracks checked chips by id, and
                // onCheckedChanged(ChipGroup, ...) maps those ids back to positions.
                chip.id = generateViewId()
                chip.setOnCheckedChangeListener(this)
                chip.isChecked = false
                mChipGroup!!.addView(chip, i, mChipLayoutParams)
            }

        setValue(selections)
        // Chip enabled state follows the editable flag rather than isEnabled.
        enableItems(mIsEditable)

        //restore listener
        cellValueChangeListener = listener
        checkedStateChangedListener = stateListener
    }

    private fun enableItems(enable: Boolean) {
        if (mChipGroup != null) {
            val numItems = mChipGroup!!.childCount
            for (i in 0 until numItems) {
                (mChipGroup!!.getChildAt(i) as Chip).isEnabled = enable
            }
        }
    }

    private fun selectItems(selections: MutableList<Int>?) {
        // Unchecks every chip before checking the given indices, so any chip not listed ends up
        // unchecked. An index at or past the chip count makes getChildAt return null, and the cast
        // to Chip then throws.
        mChipGroup!!.clearCheck()
        selections?.let {
            it.forEach { index ->
                (mChipGroup!!.getChildAt(index) as Chip).isChecked = true
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // reset chip drawable style
        val checkedDrawable = ChipDrawable.createFromAttributes(context, null, 0,
                if (mChipIconVisible) R.style.FioriTheme_FilterChip_HasChipIcon else R.style.FioriTheme_FilterChip)

        val uncheckedDrawable = ChipDrawable.createFromAttributes(context, null, 0,
                if (mChipIconVisible) R.style.FioriTheme_FilterChip_Outlined_HasChipIcon else R.style.FioriTheme_FilterChip_Outlined)


        val count = mChipGroup!!.childCount
        for (i in 0 until count) {
            val chip = mChipGroup!!.getChildAt(i) as Chip
            if (chip == buttonView) {
                if (isChecked) {
                    chip.isChecked = true
                    if (mChipIconVisible) {
                        chip.setChipDrawable(checkedDrawable)
                        val checkedDrawableState = resources.getDrawable(mChipIconRes, null)?.constantState
                        chip.setChipIcon(checkedDrawableState!!.newDrawable())
                        // Reassigning the same text makes the chip lay out its label again after
                        // the drawable has been swapped.
                        chip.text = chip.text

                    } else {
                        checkedDrawable.isCheckedIconVisible = true
                        chip.setChipDrawable(checkedDrawable)
                        chip.text = chip.text
                    }
                    // Positions are stored in mValue, not chip ids, so getValue() reports indices
                    // into the value options.
                    mValue!!.add(i)
                    // When a selection is required in single-selection mode, the chip recorded in
                    // mSingleSelectedId is unchecked and restyled whenever a different chip is
                    // checked.
                    if (isSelectionRequired() && mSingleSelection) {
                        mSingleSelectedId?.let {
                            if (it != i) {
                                (mChipGroup!!.getChildAt(mSingleSelectedId!!) as Chip).apply {
                                    this.isChecked = false

                                    setChipDrawable(uncheckedDrawable)

                                    if (mChipIconVisible) {
                                        val chipStateDrawable =  resources.getDrawable(mChipIconRes, null)
                                        setChipIcon(chipStateDrawable?.constantState!!.newDrawable())
                                    }
                                    setText(text)
                                }
                                mValue!!.remove(mSingleSelectedId!!)
                            }
                        }
                    }
                } else {
                    var isRemoveChip = true
                    // When a selection is required and this chip is the only index left in mValue,
                    // the uncheck is not applied to the chip's style or value. The index is
                    // remembered as mSingleSelectedId so a later check can replace it.
                    if (isSelectionRequired()) {
                        mValue!!.let {
                            if (it.size == 1) {
                                mSingleSelectedId = i
                                isRemoveChip = false
                            }
                        }
                    }

                    if (isRemoveChip) {
                        chip.isChecked = false

                        chip.setChipDrawable(uncheckedDrawable)

                        if (mChipIconVisible) {
                            val uncheckedDrawableState = resources.getDrawable(mChipIconRes, null)
                            chip.setChipIcon(uncheckedDrawableState?.constantState!!.newDrawable())
                        }
                        chip.text = chip.text
                        mValue!!.remove(i)
                    }
                }
                break
            }
        }

        // Notified after every chip toggle, including programmatic ones, unless the listener has
        // been set to null.
        cellValueChangeListener?.cellChanged(getValue())
    }

    fun getKeyLabel(): TextView = mLabelTextView

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val ss = SavedState(superState)

        // Only the selected indices are saved. The options are expected to be set again before the
        // state is restored, otherwise selectItems fails on indices past the chip count.
        ss.value = value
        return ss
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val ss = state as SavedState
        super.onRestoreInstanceState(ss.superState)

        setValue(ss.value)
    }

    override fun getHelperText(): CharSequence? {
        return super.getHelperText()
    }

    override fun setHelperText(helper: CharSequence?) {
        super.setHelperText(helper)
    }

    override fun setHelperTextAppearance(textAppearance: Int) {
        mHelperTextAppearance = textAppearance
        super.setHelperTextAppearance(textAppearance)
    }

    override fun setHelperEnabled(enabled: Boolean) {

        val prevVisibility = findVisibility(mStatusView) // before status layout visibility is adjusted.
        super.setHelperEnabled(enabled)
        if (prevVisibility != findVisibility(mStatusView)) {
            adjustMargins()
        }
    }

    /**
     * @return true if chip selection mode is single
     */
    fun isSingleSelection(): Boolean {
        return mSingleSelection
    }

    /**
     * Set Single chip selection mode
     *
     * @param singleSelection set true to enable single chip selection
     */
    fun setSingleSelection(singleSelection: Boolean) {
        mSingleSelection = singleSelection
        mChipGroup?.isSingleSelection = mSingleSelection
    }

    /**
     * @return true if atleast one chip must be selected.
     */
    fun isSelectionRequired(): Boolean {
        return super.isRequired()
    }

    /**
     * Set to mark always a chip must be selected at any moment of time
     *
     * @param selectionRequired set true to mark atleast one chip must be always selected.
     */
    fun setSelectionRequired(selectionRequired: Boolean) {
        super.setIsRequired(selectionRequired)
        // Passes the flag to the ChipGroup as well. During construction mChipGroup is already set
        // by setSingleLine, so the flag reaches it.
        mChipGroup?.isSelectionRequired = selectionRequired
    }

    /**
     * @return true if only single line chips are allowed.
     */
    fun isSingleLine(): Boolean {
        return mSingleLine
    }

    /**
     * Set to ensure that only single line chips are allowed.
     *
     * @param singleLine set true to ensure only single line chips are allowed
     */
    fun setSingleLine(singleLine: Boolean) {
        mSingleLine = singleLine
        configChipGroupView()
    }

    /**
     * Switches view depending on single line mode.
     */
    fun configChipGroupView() {
        val scrollChipGroup = findViewById<HorizontalScrollView>(R.id.chip_group_scroll_view)
        val singleLineChipGroup = findViewById<ChipGroup>(R.id.chip_group_single_line)
        val multiLineChipGroup = findViewById<ChipGroup>(R.id.chip_group_multi_line)
        val oldChipGroup = mChipGroup
        // clean up old chip group
        mChipGroup?.let {
            // Detaches from the group being replaced, so only the visible group reports
            // checked-state changes. Existing chips are moved to the active group.
            it.setOnCheckedStateChangeListener(null)
        }
        if (mSingleLine) {
            scrollChipGroup.visibility = View.VISIBLE
            multiLineChipGroup.visibility = View.GONE
            mChipGroup = singleLineChipGroup
        } else {
            scrollChipGroup.visibility = View.GONE
            multiLineChipGroup.visibility = View.VISIBLE
            mChipGroup = multiLineChipGroup
        }
        adjustMargins()
        if (oldChipGroup != null && oldChipGroup != mChipGroup) {
            mChipGroup!!.isSingleSelection = mSingleSelection
            mChipGroup!!.isSelectionRequired = isSelectionRequired()
            while (oldChipGroup.childCount > 0) {
                val chip = oldChipGroup.getChildAt(0)
                oldChipGroup.removeViewAt(0)
                mChipGroup!!.addView(chip, mChipLayoutParams)
            }
        }
        mChipGroup?.let {
            it.setOnCheckedStateChangeListener(this)
        }
    }

    //adjust the form cell margin
    override fun adjustMargins() {
        sLogger.info("FilterChipFormCell: Change in view configuration detected: adjusting margins again")
        // adjusting form cell margins
        var topMargin = resources.getDimension(R.dimen.filterchip_formcell_label_margin_top).toInt()

        if (shouldLayout(mLabelTextView)) {// label is visible
            topMargin = 0
            val labelMarginTop = resources.getDimension(R.dimen.filterchip_formcell_label_margin_top).toInt()
            val labelMarginBottom = resources.getDimension(R.dimen.filterchip_formcell_label_margin_bottom).toInt()

            val labelParams = LinearLayout.LayoutParams(mLabelTextView.layoutParams)
            labelParams.setMargins(mHorizontalMargin, labelMarginTop, mHorizontalMargin, labelMarginBottom)
            mLabelTextView.layoutParams = labelParams
        }

        // Only the active group's container gets margins. The hidden group keeps its previous
        // params.
        if (mSingleLine) {// only single line
            val scrollChipGroup = findViewById<HorizontalScrollView>(R.id.chip_group_scroll_view)
            val scrollChipParams = LinearLayout.LayoutParams(scrollChipGroup.layoutParams)
            scrollChipParams.leftMargin = mHorizontalMargin
            scrollChipParams.rightMargin = mHorizontalMargin
            if (shouldLayout(mStatusView)) {// error/helpter is visible
                scrollChipParams.topMargin = topMargin
                scrollChipParams.bottomMargin = resources.getDimension(R.dimen.filterchip_formcell_chip_margin_bottom_error).toInt()
            } else {// error/helper is invisible
                scrollChipParams.topMargin = topMargin
                scrollChipParams.bottomMargin = resources.getDimension(R.dimen.filterchip_formcell_chip_margin_bottom_no_error).toInt()
            }
            scrollChipGroup.layoutParams = scrollChipParams
        } else {// multiple line
            val multiLineChipGroup = findViewById<ChipGroup>(R.id.chip_group_multi_line)
            val multiChipParams = LinearLayout.LayoutParams(multiLineChipGroup.layoutParams)
            multiChipParams.leftMargin = mHorizontalMargin
            multiChipParams.rightMargin = mHorizontalMargin
            if (shouldLayout(mStatusView)) {// error/helpter is visible
                multiChipParams.topMargin = topMargin
                multiChipParams.bottomMargin = resources.getDimension(R.dimen.filterchip_formcell_chip_margin_bottom_error).toInt()
            } else {// error/helper is invisible
                multiChipParams.topMargin = topMargin
                multiChipParams.bottomMargin = resources.getDimension(R.dimen.filterchip_formcell_chip_margin_bottom_no_error).toInt()
            }
            multiLineChipGroup.layoutParams = multiChipParams
        }

        // adjust error view
        if (shouldLayout(mStatusView)) {// error/helper is visible
            // The status view always sits flush under the chips. Its spacing comes from the chip
            // group's larger bottom margin used when an error is shown.
            topMargin = 0
            val statusMarginBottom = resources.getDimension(R.dimen.filterchip_formcell_error_margin_bottom).toInt()
            val statusParams = LinearLayout.LayoutParams(mStatusView.layoutParams)
            statusParams.leftMargin = mHorizontalMargin
            statusParams.rightMargin = mHorizontalMargin
            statusParams.topMargin = topMargin
            statusParams.bottomMargin = statusMarginBottom
            mStatusView.layoutParams = statusParams
        }
    }

    /**
     * Sets whether the FilterChip form cell is enabled
     * @param enabled true the enable the form cell
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Overrides the per-chip state that was set from editability.
        enableItems(enabled)
    }

    /**
     * ChipGroup Callback interface for Checked State Change
     * @param chipGroup parent view of chips
     * @param checkedIds list of chip ids checked
     */
    override fun onCheckedChanged(chipGroup: ChipGroup, checkedIds: MutableList<Int>) {
        val count = mChipGroup!!.childCount
        val snapShot = mutableListOf<Int>()
        for (i in 0 until count) {
            val chip = mChipGroup!!.getChildAt(i)
            // Converts the ChipGroup's checked ids into child positions, matching the index form
            // used by getValue(). For example, checked ids on children 0 and 2 give [0, 2].
            if (checkedIds.contains(chip.id)) {
                snapShot.add(i)
            }
        }
        checkedStateChangedListener?.cellChanged(snapShot)
    }


    private class SavedState : BaseSavedState {
        var value: MutableList<Int>? = null

        constructor(superState: Parcelable?) : super(superState)

        private constructor(input: Parcel) : super(input) {
            value = mutableListOf<Int>()
            // Reads back the list written by writeToParcel, with boxed ints loaded by the Int
            // class loader.
            input.readList(value, Int::class.java.classLoader)
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeList(value)
        }

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState?> = object : Parcelable.Creator<SavedState?> {
                override fun createFromParcel(parcel: Parcel): SavedState? {
                    return SavedState(parcel)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        private val sLogger: Logger = LoggerFactory.getLogger(FilterChipFormCell::class.java)
    }

    /**
     * Register a callback to be invoked when the filter chip form cell's check state is changed.
     * If the filter chip form cell is already registered with a listener, previous listener is
     * overwritten unless it is set to null.
     *
     * @param listener  The cell value check state change listener, null to unregister
     */
    var checkedStateChangedListener: CellValueChangeListener<MutableList<Int>>? = null
}
