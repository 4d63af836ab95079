package com.sap.cloud.mobile.flowv2.core

import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBinding
import com.sap.cloud.mobile.fiori.onboarding.ext.ScreenSettings
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.ext.getClientId
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy
import org.slf4j.LoggerFactory

/**
 * The base class for the fragments that make up the individual steps of the [Flow].
 * If the step is a secure one (requires particular care in handling its data) then secureStep should be set to true when constructing
 */
abstract class FlowStepFragment(private val secureStep: Boolean? = false) : Fragment() {

    companion object {
        private val logger = LoggerFactory.getLogger(FlowStepFragment::class.java)
    }

    protected var _binding: ViewBinding? = null

    val flowViewModel by activityViewModels<FlowViewModel>()

    protected val flowContext: FlowContext get() = FlowContextRegistry.flowContext

    /**
     * This is lazy because the context is needed; it must not be read before the fragment is
     * attached.
     */
    private val isDebugApp: Boolean by lazy { (requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0 }

    internal val clientId: String? by lazy { getClientId(requireContext()) }

    val appConfig: AppConfig? by lazy {
        flowViewModel.businessData.getBusinessData<AppConfig>("key.application.config")
    }

    override fun onResume() {
        super.onResume()
        // The flag is set only for release builds, so screenshots still work while debugging. The
        // matching clear is in onPause, so every resume has a pause that undoes it.
        if (secureStep == true && !isDebugApp) {
            // Prevent screenshot on Recents screen until flow done.
            requireActivity().window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        tryApplyCustomLogo()
    }

    // Remove the restriction on recents screen screenshot when step paused.
    override fun onPause() {
        super.onPause()
        if (secureStep == true && !isDebugApp) {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    // Hide the action bar by default; steps can enable it again
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super, so each step starts with the bar hidden and can show it again
        // later in its own setup.
        enableActionBar(false)
    }

    protected fun cloneLayoutInflater(layoutInflater: LayoutInflater): LayoutInflater {
        // Views inflated through the returned inflater pick up the flow's application theme
        // instead of the activity theme.
        return layoutInflater.cloneInContext(
            ContextThemeWrapper(
                requireContext(),
                flowContext.flowOptions.applicationTheme
            )
        )
    }

    // Remove views from layout to prevent memory leaks
    override fun onDestroyView() {
        super.onDestroyView()
        // Only the direct children of the root are detached; deeper views stay attached to their
        // own parents but lose their link to the root.
        _binding?.root?.let { if (it is ViewGroup) it.removeAllViewsInLayout() }
        _binding = null
    }

    val runningFlowName: String?
        get() {
            return flowViewModel.businessData.getBusinessData<String>("key.running.flow.name")
        }

    /**
     * Defaults to the simple class name of the step.
     * @return the name of step
     */
    open fun getStepName(): String {
        return javaClass.simpleName
    }

    /**
     * Call this to pass a message to the flow manager that this step is complete.
     * @param currentStepId the Id of the current step.
     * @param popCurrent true if the backstack should be popped on return to the Flow. This removes the current step from the backstack.
     * @param args a list of arguments for the flow manager each identifies a request and a parameter set to complete that request.
     */
    fun stepDone(
        currentStepId: Int,
        popCurrent: Boolean = false,
        vararg args: Pair<String, String>
    ) {
        logger.info("Step done message received: $currentStepId")
        val status = FlowViewModel.FlowDataStatus(currentStepId, popCurrent)
        // With no arguments, status.arguments keeps its default value rather than becoming an
        // empty list.
        if (args.isNotEmpty()) {
            status.arguments = mutableListOf<Pair<String, String>>()
            for (arg in args) {
                status.arguments!!.add(arg)
            }
        }
        // Publishing the status is what tells the flow manager to move on. The status is fully
        // built before it is assigned, so observers never see a partial argument list.
        flowViewModel.flowDataStatus.value = status
        // FLAG_SECURE is cleared even in debuggable apps, where it was never set. The flow can
        // leave this step before onPause runs, so this keeps the next screen capturable.
        if (secureStep == true) {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    /**
     * Call this to pass a message to the flow manager that this step is complete.
     * @param currentStepId the Id of the current step.
     * @param args a list of arguments for the flow manager each identifies a request and a parameter set to complete that request.
     */
    fun stepDone(
        currentStepId: Int,
        vararg args: Pair<String, String>
    ) {
        stepDone(currentStepId, false, *args)
    }

    protected inline fun <reified T : ScreenSettings> getCustomizedScreenSettings(
        noinline block: ((T) -> Boolean)? = null
    ): T? = flowContext.screenSettings.firstOrNull { it is T && (block?.invoke(it) ?: true) } as? T

    /**
     * Gets the password policy data guiding passcode & passcode confirmation fields validation
     * @return The [PasscodePolicy] object, or null if none is set
     */
    val passcodePolicy: PasscodePolicy? get() {
        return flowViewModel.businessData.getBusinessData<PasscodePolicy>("key.pass.code.policy")
    }

    /**
     * This overwrites the shared config under the same key that appConfig reads. appConfig is
     * lazy, so if it was already read in this fragment it keeps the old value.
     */
    protected fun updateAppConfigBeforeActivation(config: AppConfig) {
        flowViewModel.businessData.saveBusinessData("key.application.config", config)
    }

    /**
     * Show or hide the action bar.
     */
    protected fun enableActionBar(enable: Boolean) {
        val actionBarLayout = requireActivity().findViewById<View>(R.id.sap_android_flow2_app_bar_layout)
        actionBarLayout?.visibility = if (enable) View.VISIBLE else View.GONE
    }

    private fun tryApplyCustomLogo() {
        // Night mode counts only when the configuration reports UI_MODE_NIGHT_YES; "undefined" is
        // treated as light.
        val isDarkTheme = requireContext().resources.configuration.uiMode
            .and(Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

        val defaultLogo = com.sap.cloud.mobile.onboarding.R.drawable.sap_logo
        // This is null before the binding is set or when the layout has no header_logo view; the
        // calls below then do nothing.
        val logoView = _binding?.root?.findViewById<ImageView>(R.id.header_logo)
        val logos = flowViewModel.logos // [Light, Dark]

        if (logos != null) {
            val light = logos.first
            val dark = logos.second
            // The first value is the light logo and the second the dark one. Each may be null when
            // it is not configured.
            val logo = if (isDarkTheme) dark else light // null if not configured

            // If neither logo is set, the layout's own image is left alone. If only the other
            // theme has a logo, the default logo is shown so the two themes stay consistent.
            when {
                logo != null -> logoView?.setImageBitmap(logo)
                light != null || dark != null -> logoView?.setImageResource(defaultLogo) // no logo for current theme, take default
            }
        }
    }

    /**
     * Can be overridden in derived classes to customize the behavior when using
     * a physical back button on the device. In most cases there is no need to do so.
     *
     * @return true in case the back press is consumed by this fragment.
     * If false is returned, the activity handles the back press.
     */
    open fun onBackPress(): Boolean {
        return false
    }
}
