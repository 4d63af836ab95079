/*
 * Shows a signature capture form cell inside a dialog with a toolbar that has close and submit
 * actions. newInstance stores the watermark title, date pattern and bitmap mode in the arguments
 * bundle. onCreateDialog reads them into caches and picks a full-screen or centered dialog style
 * from the window size class. onCreateView inflates the layout, copies the caches onto the cell
 * and wires the toolbar. Submit hands the cell's value to the submit listener; back, close and
 * home call the dismiss listener and then dismiss. A ViewModel keeps the cell's generated view id
 * across configuration changes.
 */
package com.sap.cloud.mobile.fiori.formcell

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.window.layout.WindowMetricsCalculator
import com.google.android.material.color.MaterialColors
import com.sap.cloud.mobile.fiori.R
import com.sap.cloud.mobile.fiori.common.Utility
import com.sap.cloud.mobile.fiori.footer.PersistentFooter
import com.sap.cloud.mobile.fiori.toolbar.FioriToolbar
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Signature Capture Dialog. An instance of this class should be created and managed by the UI
 * activity that has signature capture. Clients NEED to listen to the submit event - the
 * SignatureInfo must be saved.
 */
open class SignatureCaptureDialogFragment :
    AppCompatDialogFragment(), Toolbar.OnMenuItemClickListener {

    private lateinit var signatureCapture: SignatureCaptureFormCell
    private lateinit var toolbar: FioriToolbar
    private lateinit var view: View
    private lateinit var viewModel: SignatureDialogViewModel
    /**
     * These caches hold the cell settings until setUpSignatureCapture copies them onto the cell.
     * onCreateDialog refills them from the arguments before the view is built, which replaces
     * earlier setter values.
     */
    private var watermarkTitleCache = ""
    private var dateTimeFormatCache: DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
    private var bitmapModeCache = SignatureCaptureFormCell.BitmapMode.REGULAR_WITH_WATERMARK_XMARK_UNDERLINE

    /**
     * Both listeners are set only through the public setters and stay null until then, so each
     * callback is skipped when unset.
     */
    internal var submitListener: OnSubmitListener? = null
        private set
    internal var dismissListener: OnDismissListener? = null
        private set

    /** Interface for receiving notifications when the Submit button clicked. */
    fun interface OnSubmitListener {

        /** Called when the submit button clicked. */
        fun onSubmit(signatureInfo: SignatureInfo?)
    }

    /** Interface for receiving notifications when the dialog dismissed. */
    fun interface OnDismissListener {

        /** Called when the dialog dismissed. */
        fun onDismiss()
    }

    companion object {
        /**
         * Bundle keys shared by newInstance, which writes them, and onCreateDialog, which reads
         * them.
         */
        private const val ARG_WATERMARK_TITLE = "watermark title"
        private const val ARG_DATE_TIME_FORMAT = "datetime format"
        private const val ARG_BITMAP_MODE = "bitmap mode"

        /**
         * new instance
         *
         * @param watermarkTitle watermark title
         * @param dateTimeFormat date time format
         * @param bitmapMode bitmap mode
         * @return SignatureCaptureDialogFragment
         */
        fun newInstance(
            watermarkTitle: String = "",
            dateTimeFormat: DateFormat =
                DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()),
            bitmapMode: SignatureCaptureFormCell.BitmapMode =
                SignatureCaptureFormCell.BitmapMode.REGULAR_WITH_WATERMARK_XMARK_UNDERLINE
        ): SignatureCaptureDialogFragment {
            val bundle = Bundle()
            bundle.putString(ARG_WATERMARK_TITLE, watermarkTitle)
            // The cast requires a SimpleDateFormat, and any other DateFormat subclass throws
            // ClassCastException. Only the pattern string is stored, so the formatter can be
            // rebuilt after the fragment is recreated.
            bundle.putString(ARG_DATE_TIME_FORMAT, (dateTimeFormat as SimpleDateFormat).toPattern())
            // The mode is stored by ordinal and decoded by index in onCreateDialog, so both sides
            // must use the same enum order.
            bundle.putInt(ARG_BITMAP_MODE, bitmapMode.ordinal)
            val fragment = SignatureCaptureDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is scoped to this fragment and survives configuration changes. It must
        // exist before onCreateView calls setUpSignatureCapture.
        viewModel = ViewModelProvider(this).get(SignatureDialogViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bundle = arguments
        // The non-null assertion requires arguments that contain the title key, which newInstance
        // always writes.
        watermarkTitleCache = bundle?.getString(ARG_WATERMARK_TITLE)!!
        if (bundle.getString(ARG_DATE_TIME_FORMAT) != null) {
            // The rebuilt formatter uses the default locale, not any locale the passed format had.
            dateTimeFormatCache = SimpleDateFormat(bundle.getString(ARG_DATE_TIME_FORMAT))
        }
        // getInt returns 0 when the key is missing, which selects the first BitmapMode.
        val bitmapModeOrdinal = bundle.getInt(ARG_BITMAP_MODE)
        bitmapModeCache = SignatureCaptureFormCell.BitmapMode.values()[bitmapModeOrdinal]
        // if the screen is compact, full-screen is used.
        if (Utility.isWindowWidthSizeCompact(requireContext()) || Utility.isWindowHeightSizeCompact(requireContext())) {
            // setStyle must run before super.onCreateDialog, because the dialog takes its theme
            // when it is created.
            setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog)
        } else {
            setStyle(STYLE_NO_TITLE, R.style.FioriTheme_Dialog)
        }
        val dialog = super.onCreateDialog(savedInstanceState)
        // The listener acts only on ACTION_UP, so one back press fires once. Returning true
        // consumes the event, so the dialog's default cancel does not also run.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dismissListener?.onDismiss()
                this.dismiss()
                return@setOnKeyListener true
            }
            false
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // When an activity is attached, its inflater is used; otherwise the inflater passed in is
        // used.
        if (activity != null) {
            // Use the activity's layout inflater so resources and theme attributes are resolved in
            // the context of the activity, consistent with Fragment.getLayoutInflater.
            view =
                activity
                    ?.layoutInflater
                    ?.inflate(R.layout.signature_capture_dialog_layout, container, false)!!
        } else {
            view = inflater.inflate(R.layout.signature_capture_dialog_layout, container, false)
        }
        // The assertion fails if the layout lacks the placeholder id.
        signatureCapture = view.findViewById<SignatureCaptureFormCell>(R.id.signature_capture_placeholder_id)!!
        setUpSignatureCapture()
        setUpToolbar(view.findViewById<Toolbar>(R.id.toolbar)!!)
        return view
    }

    override fun onResume() {
        super.onResume()
        // re-apply the dialog size, e.g. after configuration changes. Only when the size class is
        // not compact.
        adjustDialogSize()
    }

    /**
     * Only non-compact windows are resized, since compact ones already use the full-screen style.
     * The size comes from the shorter side of the current window: for 1200x1920 the shorter side
     * is 1200, giving a dialog of 900 by 1020.
     */
    open fun adjustDialogSize() {
        // This returns quietly if the dialog or its window does not exist yet.
        val dialog = dialog ?: return
        val window = dialog.window ?: return
        val ctx = requireContext()
        if (!Utility.isWindowWidthSizeCompact(ctx) && !Utility.isWindowHeightSizeCompact(ctx)) {
            val wm = WindowMetricsCalculator.getOrCreate()
            val activity = requireActivity()
            val windowMetrics = wm.computeCurrentWindowMetrics(activity)
            val minSize = windowMetrics.bounds.width().coerceAtMost(windowMetrics.bounds.height()).toDouble()
            window.setLayout((minSize * 0.75).toInt(), (minSize * 0.85).toInt())
            window.setGravity(Gravity.CENTER)
        }
    }

    open fun setUpSignatureCapture() {
        val signatureCapture = this.signatureCapture
        // A fresh id replaces NO_ID or the layout placeholder id and is kept in the ViewModel, so
        // a recreated cell gets the same id after configuration changes.
        if (viewModel.signatureId == View.NO_ID || viewModel.signatureId == R.id.signature_capture_placeholder_id) {
            viewModel.signatureId = View.generateViewId()
        }
        signatureCapture.id = viewModel.signatureId
        signatureCapture.restoreUIStateIfNeeded()
        signatureCapture.setFooterEnabled(true)
        signatureCapture.footer.showSecondaryButton(false)
        signatureCapture.footer.setPrimaryActionEmphasized(false)
        // The clear action wipes the signature drawn on the cell.
        signatureCapture.setOnClearListener { this.signatureCapture.clearSignature() }
        // apply the cached properties to the cell.
        signatureCapture.watermarkTitle = watermarkTitleCache
        signatureCapture.dateTimeFormatter = dateTimeFormatCache
        signatureCapture.bitmapMode = bitmapModeCache
    }

    open fun setUpToolbar(toolbar: Toolbar) {
        toolbar.inflateMenu(R.menu.actionbar_submit)
        toolbar.setTitle(R.string.signature_capture_inline_key)
        // The close icon is tinted with colorOnSurface, falling back to FioriAppBarText when the
        // theme does not define that attribute.
        val icon = resources.getDrawable(R.drawable.ic_sap_icon_decline, requireContext().theme)
        icon.setTint(
            MaterialColors.getColor(
                context!!,
                R.attr.colorOnSurface,
                context!!.resources.getColor(R.color.FioriAppBarText, context!!.theme)
            )
        )
        toolbar.navigationIcon = icon
        val ctx = context!!
        toolbar.setBackgroundColor(
            Utility.getTrueSurfaceColor(ctx, resources.getDimension(R.dimen.fiori_toolbar_elevation))
        )
        toolbar.navigationContentDescription = resources.getString(R.string.map_edit_close_button)
        toolbar.setOnMenuItemClickListener(this)
        // The close icon behaves like the back key: it notifies the dismiss listener first and
        // then dismisses.
        toolbar.setNavigationOnClickListener {
            dismissListener?.onDismiss()
            dismiss()
        }
        // The cast requires the layout's toolbar to be a FioriToolbar, or it throws
        // ClassCastException.
        this.toolbar = toolbar as FioriToolbar
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            dismissListener?.onDismiss()
            dismiss()
            return true
        }

        if (item.itemId == R.id.submit_menu_item) {
            // Submit passes the cell's current value, which may be null, and does not call the
            // dismiss listener.
            submitListener?.onSubmit(signatureCapture.value)
            dismiss()
            return true
        }
        // Returning false leaves unknown items to other handlers.
        return false
    }

    /**
     * This throws if called before onCreateView has set the lateinit toolbar; getSignatureCapture
     * and getFooter have the same limit.
     */
    open fun getToolbar(): Toolbar = toolbar

    /**
     * get signature capture
     *
     * @return SignatureCaptureFormCell
     */
    open fun getSignatureCapture(): SignatureCaptureFormCell = signatureCapture

    /**
     * get footer
     *
     * @return PersistentFooter
     */
    open fun getFooter(): PersistentFooter = signatureCapture.footer

    /**
     * set watermark title
     *
     * @param title watermark title
     */
    open fun setWatermarkTitle(title: String) {
        // Each setter only updates its cache; the cell sees the new value the next time
        // setUpSignatureCapture runs.
        watermarkTitleCache = title
    }

    /**
     * set datetime format
     * @param format datetime format
     */
    open fun setDateTimeFormatter(format: DateFormat) {
        dateTimeFormatCache = format
    }

    /**
     * set bitmap mode
     *
     * @param bitmapMode bitmap mode
     */
    open fun setBitmapMode(bitmapMode: SignatureCaptureFormCell.BitmapMode) {
        bitmapModeCache = bitmapMode
    }

    /**
     * set submit listener
     *
     * @param listener listener for signature available events
     */
    open fun setSubmitListener(listener: OnSubmitListener?) {
        // A null listener turns off submit notifications.
        submitListener = listener
    }

    /**
     * set dismiss listener
     *
     * @param listener listener for dialog dismiss events
     */
    open fun setDismissListener(listener: OnDismissListener) {
        // The dismiss listener is called for back, close and home, but not after submit.
        dismissListener = listener
    }
}
