/*
 * A base dialog fragment for sort and filter screens that inflates a layout with a toolbar, a
 * scrolling content area and a persistent footer. On compact windows it shows full screen;
 * otherwise it is a centred window sized from the display. The back key, the navigation icon and
 * the home menu item all call dismiss(), which asks the subclass through filterHasChanged() and
 * shows a confirm alert before closing. The footer's primary button applies and closes directly.
 * The toolbar and footer setters need onCreateView to have run first, because the fields they use
 * are lateinit.
 */
package com.sap.cloud.mobile.fiori.formcell

import android.graphics.Point
import android.os.Bundle
import android.app.Dialog
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView

import com.google.android.material.color.MaterialColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.sap.cloud.mobile.fiori.R
import com.sap.cloud.mobile.fiori.common.Utility
import com.sap.cloud.mobile.fiori.footer.PersistentFooter
import com.sap.cloud.mobile.fiori.toolbar.FioriToolbar

abstract class SortAndFilterDialogFragment : AppCompatDialogFragment(), Toolbar.OnMenuItemClickListener {

    /**
     * Assigned in setUpToolbar during onCreateView; using any toolbar setter before then throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var toolbar: FioriToolbar
    protected lateinit var clientViewGroup: NestedScrollView
    protected lateinit var footer: PersistentFooter
    /**
     * The confirm alert built by displayConfirmationDialog; dismissWithoutConfirmation sets it
     * back to null, so each later prompt is rebuilt.
     */
    protected var confirmAlertDialog: Dialog? = null
    protected var mDismissListener: OnDismissListener? = null
    protected var mApplyListener: OnApplyListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Uses the activity's inflater when attached, so the activity theme applies, and falls
        // back to the passed inflater otherwise.
        val view = activity?.layoutInflater?.inflate(R.layout.sort_filter_dialog_layout, container, false)
                ?: inflater.inflate(R.layout.sort_filter_dialog_layout, container, false)
        // setUpToolbar casts this again to FioriToolbar, so the layout view must be that type or
        // the cast throws.
        val toolbarView = view.findViewById<View>(R.id.toolbar) as androidx.appcompat.widget.Toolbar
        setUpToolbar(toolbarView)

        val clientView = view.findViewById<View>(R.id.client_content_container)
        clientViewGroup = clientView as NestedScrollView

        val footerView = view.findViewById<View>(R.id.footer)
        setUpPersistentFooter(footerView as PersistentFooter)
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style is set before super.onCreateDialog because the dialog reads its theme when it
        // is created.
        if (Utility.isWindowWidthSizeCompact(requireContext()) || Utility.isWindowHeightSizeCompact(requireContext())) {
            setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog)
        } else {
            setStyle(STYLE_NO_TITLE, R.style.FioriTheme_Dialog)
        }
        val dialog = super.onCreateDialog(savedInstanceState)
        // Route the back key through dismiss() so pending filter changes are confirmed first
        dialog.setOnKeyListener { _: DialogInterface?, keyCode: Int, event: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dismiss()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        return dialog
    }

    override fun onResume() {
        dialog?.window?.let { window ->
            if (!Utility.isWindowWidthSizeCompact(requireContext()) && !Utility.isWindowHeightSizeCompact(requireContext())) {
                val size = Point()
                window.windowManager?.let { windowManager ->
                    windowManager.defaultDisplay.getSize(size)
                    // Worked example: a 1080x1920 display gives smallerDimen 1080, so the window
                    // becomes 810 wide and 1026 tall.
                    val smallerDimen = minOf(size.x, size.y).toDouble()
                    window.setLayout((smallerDimen * 0.75).toInt(), (smallerDimen * 0.95).toInt())
                    window.setGravity(Gravity.CENTER)
                }
            }
        }
        super.onResume()
    }

    protected open fun setUpToolbar(toolbar: Toolbar) {
        toolbar.inflateMenu(R.menu.sort_and_filter_menu)
        toolbar.setTitle(R.string.filter_actionbar_title)
        if (context != null) {
            val clearIcon = resources.getDrawable(R.drawable.ic_clear_24dp, context!!.theme)
            val iconColor = MaterialColors.getColor(context!!, R.attr.colorOnSurface, context!!.resources.getColor(R.color.FioriAppBarText, context!!.theme))
            clearIcon.setTint(iconColor)
            toolbar.setNavigationIcon(clearIcon)
            toolbar.setBackgroundColor(Utility.getTrueSurfaceColor(context!!, resources.getDimension(R.dimen.fiori_toolbar_elevation)))
        }
        toolbar.setNavigationContentDescription(resources.getString(R.string.map_edit_close_button))
        toolbar.setOnMenuItemClickListener(this)
        toolbar.setNavigationOnClickListener { dismiss() }

        // Throws ClassCastException if the layout's toolbar is not a FioriToolbar.
        this.toolbar = toolbar as FioriToolbar
    }

    protected open fun setUpPersistentFooter(footer: PersistentFooter) {
        footer.setPrimaryActionEmphasized(true)
        footer.showSecondaryButton(false)
        // The initial label has no count; setFooterButtonText(Int) later puts the count between
        // the same two strings.
        footer.setPrimaryText("${resources.getString(R.string.filter_show)} ${resources.getString(R.string.filter_results)}")
        footer.setPrimaryActionClickListener {
            mApplyListener?.onApply()
            // Calls the superclass dismiss so the change check in this class's dismiss() is
            // skipped, because applying already settles the changes; onApply runs before the
            // fragment closes.
            super.dismiss()
        }

        this.footer = footer
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when {
            item.itemId == android.R.id.home -> {
                dismiss()
                return true
            }
            item.itemId == R.id.resetFilterButton -> {
                resetChangeHandler()
                return true
            }
        }
        return false
    }

    override fun dismiss() {
        // If the confirm alert is already showing, a second dismiss() falls through and closes
        // without asking again. The prompt is also skipped when there is no dialog, as when the
        // fragment is embedded.
        if (filterHasChanged() && dialog != null) {
            if (confirmAlertDialog == null || !confirmAlertDialog!!.isShowing) {
                displayConfirmationDialog()
                return
            }
        }
        dismissWithoutConfirmation()
    }

    protected abstract fun filterHasChanged(): Boolean

    protected abstract fun resetChangeHandler()

    private fun displayConfirmationDialog() {
        confirmAlertDialog = MaterialAlertDialogBuilder(context!!)
                .setTitle(R.string.filter_confirm_title)
                .setMessage(R.string.filter_confirm_message)
                .setPositiveButton(R.string.filter_apply_filter) { dialogInt: DialogInterface, _: Int ->
                    dialogInt.dismiss()
                    // The alert and the fragment close before onApply is called, the reverse of
                    // the footer button's order.
                    super.dismiss()
                    if (mApplyListener != null) {
                        mApplyListener!!.onApply()
                    }
                }
                .setNegativeButton(R.string.filter_confirm_discard) { dialogInt: DialogInterface, _: Int ->
                    if (mDismissListener != null) {
                        // The dismiss listener hears about the discard before the alert and the
                        // fragment close.
                        mDismissListener!!.onDismiss()
                    }
                    dialogInt.cancel()
                    super.dismiss()
                }
                .create()
        if (confirmAlertDialog != null) {
            confirmAlertDialog!!.window?.setDimAmount(0.6f)
        }
        if (confirmAlertDialog != null) {
            confirmAlertDialog!!.show()
        }
    }

    /**
     * This is the only place confirmAlertDialog is set back to null.
     */
    private fun dismissWithoutConfirmation() {
        confirmAlertDialog = null
        if (dialog != null) {
            super.dismiss()
        } else if (mDismissListener != null) {
            mDismissListener!!.onDismiss()
        }
    }

    /**
     * For example, 12 gives the filter_show text, then " 12 ", then the filter_results text.
     */
    fun setFooterButtonText(numOfResults: Int) {
        val buttonText = resources.getString(R.string.filter_show) + " " + numOfResults + " " + resources.getString(R.string.filter_results)
        footer.setPrimaryText(buttonText)
    }

    fun setFooterButtonText(buttonText: CharSequence) {
        footer.setPrimaryText(buttonText)
    }

    fun setToolbarTitle(title: CharSequence) {
        toolbar.title = title
    }

    fun setToolbarSubtitle(filteredSize: Int, originalSize: Int) {
        // For example, (5, 20) gives the filter_results text followed by " 5 of 20".
        val subtitle = resources.getString(R.string.filter_results) + " " + filteredSize + " of " + originalSize
        toolbar.subtitle = subtitle
    }

    fun setToolbarSubtitle(subtitle: CharSequence) {
        toolbar.subtitle = subtitle
    }

    fun setToolbarTitleTextAppearance(textAppearance: Int) {
        toolbar.setTitleTextAppearance(context, textAppearance)
    }

    fun setToolbarSubtitleTextAppearance(textAppearance: Int) {
        toolbar.setSubtitleTextAppearance(context, textAppearance)
    }

    /**
     * The same instance as toolbar, exposed under the plain appcompat Toolbar type.
     */
    val toolbar_2: androidx.appcompat.widget.Toolbar
        get() = toolbar

    fun setApplyListener(listener: OnApplyListener?) {
        mApplyListener = listener
    }

    fun setDismissListener(listener: OnDismissListener) {
        mDismissListener = listener
    }

    /**
     * Called when the user discards changes in the confirm alert, or when dismissing without a
     * dialog.
     */
    interface OnDismissListener {
        fun onDismiss()
    }

    /**
     * Called from the footer's primary button and from the confirm alert's apply button.
     */
    interface OnApplyListener {
        fun onApply()
    }
}
