package com.sap.cloud.mobile.flowv2.core

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.provider.Settings
import android.view.ContextThemeWrapper
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.contains
import androidx.navigation.findNavController
import androidx.navigation.fragment.FragmentNavigator
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.databinding.ActivityMainFlowLibBinding
import com.sap.cloud.mobile.flowv2.ext.FlowActivityResultObserver
import com.sap.cloud.mobile.flowv2.ext.InfoMessageOption
import com.sap.cloud.mobile.flowv2.ext.OnboardingOrientation
import com.sap.cloud.mobile.flowv2.model.FlowConstants
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.flowv2.model.FlowType
import com.sap.cloud.mobile.flowv2.notification.NotificationUtil
import com.sap.cloud.mobile.flowv2.services.FlowTimeoutLockService
import com.sap.cloud.mobile.foundation.authentication.OAuth2Token
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.user.UserSessionService
import java.util.Locale
import kotlin.reflect.KClass
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * FlowActivity is the host activity for FlowViewModel onboarding/offboarding activities.
 */
class FlowActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainFlowLibBinding

    // variable used to determine if the activity needs to handle RTL layout
    private val isRtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) ==
            ViewCompat.LAYOUT_DIRECTION_RTL

    private val flowViewModel: FlowViewModel by lazy { ViewModelProvider(this).get(FlowViewModel::class.java) }

    private var activityResultObserver: FlowActivityResultObserver? = null

    /**
     * A new DialogHelper is created on each access.
     */
    private val dialogHelper: DialogHelper
        get() =
            DialogHelper(applicationContext)

    /** Create a ContextThemeWrapper from application context with the given theme res id
     */
    private val themeWrapper: ContextThemeWrapper
        get() =
            ContextThemeWrapper(applicationContext,
                FlowContextRegistry.flowContext.flowOptions.applicationTheme)

    /**
     * Looked up on each access, so it needs binding to be inflated first.
     */
    private val navController: NavController
        get() = binding.navHostFragment.findNavController()

    override fun onCreate(savedInstanceState: Bundle?) {
        // If super.onCreate throws, termination is only scheduled on viewModelScope and the rest
        // of onCreate still runs.
        try {
            super.onCreate(savedInstanceState)
        } catch (e: Exception) {
            logger.error("Unexpected error: ${e.message}")
            doTerminate(true)
        }

        // inflate the layout with the application theme
        binding = ActivityMainFlowLibBinding.inflate(
            layoutInflater.cloneInContext(themeWrapper))
        setContentView(binding.root)

        val orientation = FlowContextRegistry.flowContext.flowOptions.onboardingOrientation
        // Any option other than LANDSCAPE or PORTRAIT leaves orientation to the system.
        requestedOrientation = when (orientation) {
            OnboardingOrientation.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            OnboardingOrientation.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }

        // The observer only exists when the contract has one. Without it,
        // tryInvokeFlowStartCallback returns false and the flow state listener is used instead.
        val activityResultContract =
            FlowContextRegistry.flowContext.flowActivityResultContract
        if (activityResultContract != null && activityResultContract.hasContract()) {
            activityResultObserver = FlowActivityResultObserver(activityResultRegistry,
                activityResultContract)
            lifecycle.addObserver(activityResultObserver!!)
        }
        NotificationUtil.createChannel(this)
        // Registered before the flow starts, so interrupt events raised by the first step are
        // observed.
        handleInterruptEvent()

        setSupportActionBar(binding.sapAndroidFlow2Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            logger.error("Unexpected error: ${throwable.message}")
            doTerminate(true)
        }

        var isOnboarded = false
        flowViewModel.viewModelScope.launch(exceptionHandler) {
            // Drops this activity's earlier observers so that setting the status to -100 below is
            // handled by exactly one observer.
            flowViewModel.flowDataStatus.removeObservers(this@FlowActivity)

            // Preset the widget config flag to business data before initializing the flow, so it can be used in business step flow
            val startWidgetConfigFlow = intent.getBooleanExtra("key.flow.start.with.widget.config", false)
            // Must be saved before initializeFlow so the business step flow can read it.
            flowViewModel.businessData.saveBusinessData("key.flow.start.with.widget.config", startWidgetConfigFlow)

            // Initialize FlowContextRegistry
            val registry = FlowContextRegistry.apply {
                // The registry must be initialized before deviceUserManager is asked for the
                // current user.
                initialize(applicationContext)
                initMultipleUserSetting()
            }
            val currentUser = registry.deviceUserManager.getCurrentUser()
            // Update info of FlowContext with current device user
            FlowContextRegistry.flowContext = FlowContextRegistry.flowContext.copy(currentUser = currentUser)
            // Update info of UserSessionService with current user
            SDKInitializer.getService(UserSessionService::class)?.currentUser = currentUser

            // A missing current user counts as not onboarded. So when onBoarded is true,
            // currentUser is non-null, which prepareBusinessDataFromAppStore relies on.
            isOnboarded = FlowContextRegistry.flowContext.currentUser?.onBoarded ?: false
            // Use predefined or custom flow either with new instance or saved
            initializeFlow(isOnboarded)

            // Invoke the initial navigation action of current flow instance
            FlowContextRegistry.flowContext.flow?.let { flow ->
                flowViewModel.flowDataStatus.observe(this@FlowActivity, createObserver(flow))
            }

            // Launch the initial step by send the first step id (-100) to the observer
            flowViewModel.flowDataStatus.value = FlowViewModel.FlowDataStatus(FlowConstants.FLOW_STATUS_START)
        }.invokeOnCompletion {
            // invokeOnCompletion also runs when the launch failed, so the full-screen mode and the
            // back handler are set up either way.
            if (FlowContextRegistry.flowContext.flowOptions.isFullScreen) {
                applyFullScreenMode()
            }
            // Handling back button press
            handleBackPress()
        }

    }

    private fun handleBackPress() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A FlowStepFragment that returns true from onBackPress consumes the press, and
                // nothing is popped.
                supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments?.let {
                    if ((it.first() as? FlowStepFragment)?.onBackPress() == true) {
                        // Custom back press processing has done
                        return
                    }
                    // otherwise, handle and check if unprogrammed back press need to be processed
                    handleSpecialBackPress()
                }

                navController.popBackStack()

                // Popping back to flowStartFragment means no step is left, so the flow is
                // terminated.
                navController.currentDestination?.let {
                    // If the last fragment is popped, stop the flow.
                    if (it.id == R.id.flowStartFragment) {
                        doTerminate()
                    }
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // The NavController must not consume back presses itself; the dispatcher callback from
        // handleBackPress does all popping and detects reaching flowStartFragment.
        navController.enableOnBackPressed(false)
    }

    private fun applyFullScreenMode() {
        WindowCompat.getInsetsController(window, window.decorView).run {
            systemBarsBehavior = 0
            hide(WindowInsetsCompat.Type.statusBars())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handle default action bar elements(delete, cancel button etc...)
        // The top most fragment may have its own method to provide option menu items
        val currents = supportFragmentManager.primaryNavigationFragment ?.
                       childFragmentManager?.fragments
        var handled = currents?.first()?.onOptionsItemSelected(item) ?: false
        if (!handled) {
            if (item.itemId == android.R.id.home) {
                // The home arrow goes through the dispatcher so it follows the same back handling
                // as the system back button.
                onBackPressedDispatcher.onBackPressed()
            } else handled = super.onOptionsItemSelected(item)
        }
        return handled
    }

    override fun onDestroy() {
        // The observer is detached and cleared before the activity is destroyed, so no result goes
        // to a finished activity.
        activityResultObserver?.let {
            lifecycle.removeObserver(it)
            activityResultObserver = null
        }
        try {
            super.onDestroy()
        } catch (e: Exception) {
            logger.error("Unexpected error: ${e.message}")
        }
    }

    /**
     * The timeout lock service is stopped before the process exits, as exitProcess(0) ends
     * everything in it.
     */
    private fun exitApp() {
        // stop the FlowTimeoutLockService if is running
        SDKInitializer.getService(FlowTimeoutLockService::class)?.stopService()

        // Note: finish all activities in the current task
        finishAffinity()
        try {
            // in case that if the current activity is invoked from another app, Move the current task to back
            moveTaskToBack(true)
            exitProcess(0)
        } catch (e: Error) {
            logger.error("Stop the app with error: ${e.message}")
        }
    }

    /**
     * Runs before popBackStack, so currentDestination is still the step being left. The
     * CHANGEPASSCODE branch is asynchronous, so the pop goes ahead while the user lookup runs.
     */
    private fun handleSpecialBackPress() {
        navController.currentDestination?.let {
            val flowName = flowViewModel.businessData.getBusinessData("key.running.flow.name") as String?
            when (flowName) {
                "CHANGEPASSCODE" -> {
                    if (it.id == R.id.stepSignIn) {
                        MainScope().launch {
                            val currentUser = FlowContextRegistry.deviceUserManager.getCurrentUser()
                            // A null user is also treated as not onboarded and exits the app.
                            if (currentUser?.onBoarded != true) {
                               exitApp()
                            }
                        }
                    }
                }
                "RESTORE", "TIMEOUT_UNLOCK" -> {
                    if (listOf(R.id.stepSignIn, R.id.stepUnlockWithBiometric).contains(it.id)) {
                        exitApp()
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * The result is always RESULT_CANCELED. The Intent is non-null only when a recognized user id
     * is stored or crash is true.
     */
    @Suppress("SameParameterValue")
    private fun doTerminate(crash: Boolean = false) {
        flowViewModel.viewModelScope.launch {
            var intent: Intent? = null
            val userId = flowViewModel.businessData.getBusinessData("key.recognized.user.to.sign.in")
            if (null != userId) {
                intent = Intent().also {
                    it.putExtra("key.recognized.user.to.sign.in", userId.toString())
                }
            }

            if (null == intent && crash) intent = Intent()
            intent?.putExtra("key.flow.terminated.with.crash", crash)

            // Send terminate events to flow
            FlowContextRegistry.flowContext.flow?.onTerminate(flowViewModel.businessData)
            // Clean up the flow records
            FlowContextRegistry.onFlowFinished()

            // Notify the result observer and set the result of the activity
            tryInvokeFlowStartCallback(Activity.RESULT_CANCELED, intent)
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        }
    }

    private fun handleInterruptEvent() {
        flowViewModel.interruptEvent.observe(this) { event ->
            when (event) {
                is FlowInterruptEvent.Error -> {
                    // An error without a message terminates at once. With a message, termination
                    // waits for the OK button.
                    event.message?.let { errorMessage ->
                        val actionResId = resources.getString(R.string.dialog_error_title)
                        dialogHelper.showOKOnlyDialog(
                            supportFragmentManager, errorMessage, actionResId) { doTerminate() }
                    } ?: doTerminate()
                }
                is FlowInterruptEvent.Warning -> {
                    val titleResId = event.title ?: resources.getString(R.string.dialog_warn_title)
                    val messageResId = event.message
                    val positiveActionResId = event.positiveButtonText
                    val negativeActionResId = event.negativeButtonText ?: resources.getString(com.sap.cloud.mobile.onboarding.R.string.cancel_button)
                    dialogHelper.showDialogWithCancelAction(
                        supportFragmentManager,
                        messageResId,
                        {
                            // launch always returns a Job, so the back stack is popped here only
                            // when the event has no negative action; otherwise the action runs
                            // instead.
                            if (event.negativeAction == null ||
                                flowViewModel.viewModelScope.launch { event.negativeAction?.invoke() } == null) {
                                navController.popBackStack()
                            }
                        },
                        negativeActionResId,
                        titleResId, positiveActionResId,
                        {
                            event.positiveAction?.let {
                                flowViewModel.viewModelScope.launch { it.invoke() }
                            }
                        }
                    )
                }
                is FlowInterruptEvent.Info -> {
                    // An option on the event overrides the flow-wide default.
                    val option = event.infoMessageOption ?:
                        FlowContextRegistry.flowContext.flowOptions.infoMessageOption()
                    when(option) {
                        InfoMessageOption.DIALOG -> {
                            dialogHelper.showOKOnlyDialog(supportFragmentManager, event.message,
                                event.title, event.positiveButtonText, event.action)
                        }
                        InfoMessageOption.TOAST -> {
                            Toast.makeText(this, event.message, Toast.LENGTH_LONG).show()
                        }
                        InfoMessageOption.NONE -> {
                            logger.debug("Information message received but not shown on UI: ${event.message}")
                        }
                        else -> {}
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Loads the data of the current user from the application store into the business data.
     *@param onBoarded the boolean shows if the user has been on-boarded.
     */
    private suspend fun prepareBusinessDataFromAppStore(onBoarded: Boolean = true) {
        // Not onboarded means nothing is loaded. Values are saved with overwrite false, so data
        // already in business data wins over the app store.
        if (!onBoarded) return
        FlowContextRegistry.appStoreManager.findUser(FlowContextRegistry.flowContext.currentUser!!)?.let { userData ->
            // update the business data with the passcode policy for the current user
            flowViewModel.businessData.run {
                saveBusinessData("key.pass.code.policy", userData.policy, false)

                // update the business data with the passcode left retry for the current user
                saveBusinessData("key.pass.code.retry.left", userData.passCodeRetryLeft, false)

                // update the business data with the passcode timestamp for the current user
                if (userData.passCodeSetTime != -1L) {
                    saveBusinessData("key.pass.code.timestamp", userData.passCodeSetTime, false)
                }

                // update the business data with the usage store name for the current user
                saveBusinessData("key.usage.store.name", userData.usageStoreName, false)
            }
        }
    }

    /**
     * Prepare the data for current flow instance
     * @param onBoarded When true, the restore flow will be performed
     */
    private suspend fun prepareFlowInstance(onBoarded: Boolean) {
        if (onBoarded) {
            FlowContextRegistry.appStoreManager.getAppConfig()?.let {
                // Save the stored appConfig into business data
                flowViewModel.businessData.saveBusinessData("key.application.config", it, false)
            }

            // An onboarded user never reruns ONBOARDING; it becomes RESTORE, and other flow types
            // are kept.
            val restoreFlowType = if (FlowContextRegistry.flowContext.flowType == FlowType.ONBOARDING)
                FlowType.RESTORE else FlowContextRegistry.flowContext.flowType
            // Update the flow in current FlowContextRegistry
            FlowContextRegistry.flowContext = FlowContextRegistry.flowContext.copy(
                flowType = restoreFlowType,
                flow = Flow.createPredefinedFlow(restoreFlowType, application))

            flowViewModel.businessData.saveBusinessData("key.running.flow.name", restoreFlowType.name)
            prepareBusinessDataFromAppStore()
        } else {
            // These flow types run as requested even without a current user. Any other type
            // becomes ONBOARDING when there are no onboarded users, or RESTORE when there are.
            val flowType = if (listOf(FlowType.RESET, FlowType.FORGOT_PASSCODE, FlowType.CREATE_ACCOUNT) .contains(
                    FlowContextRegistry.flowContext.flowType)) {
                FlowContextRegistry.flowContext.flowType
            } else {
                // Only whether the result is empty matters here.
                val onBoardedUsers = FlowContextRegistry.deviceUserManager.getOnBoardedUsers(1)
                if (onBoardedUsers.isEmpty()) {
                    FlowType.ONBOARDING
                } else {
                    logger.debug("Current user is not set, but there are onboarded users.")
                    FlowContextRegistry.appStoreManager.getAppConfig()?.let {
                        FlowContextRegistry.flowContext =
                            FlowContextRegistry.flowContext.copy(appConfig = it)
                    }
                    FlowType.RESTORE
                }
            }
            // Update the flow in current FlowContextRegistry
            FlowContextRegistry.flowContext = FlowContextRegistry.flowContext.copy(
                flowType = flowType,
                flow = Flow.createPredefinedFlow(flowType, application))

            // For RESTORE, overwrite is false, so an existing application config in business data
            // is kept. Any other flow type replaces it.
            flowViewModel.businessData.run {
                saveBusinessData("key.running.flow.name", flowType.name)
                // Update the appConfig into business data if it is not existed
                saveBusinessData("key.application.config", FlowContextRegistry.flowContext.appConfig,
                                                        overwrite = flowType != FlowType.RESTORE)
            }
        }
    }

    /**
     * flowContext is read before prepareFlowInstance replaces FlowContextRegistry.flowContext with
     * a copy, so the initialData step below only sees a flow that was already set when this method
     * started.
     */
    private suspend fun initializeFlow(onBoarded: Boolean) {
        val flowContext = FlowContextRegistry.flowContext
        // have an external oauth2 token waiting for cross-login
        intent.getSerializableExtra("key.cross.login.oauth2.token")?.let  {
            flowViewModel.businessData
                .saveBusinessData("key.cross.login.oauth2.token", it as OAuth2Token, false)
        }
        // no flow yet, use predefined one and save
        if (flowContext.flow == null) {
            // Prepare the business data for current flow instance
            prepareFlowInstance(onBoarded)
        } else {
            // Prepare the business data shared flow instances
            prepareBusinessDataFromAppStore(onBoarded)
        }
        // Saves any initial data to business data if the flow provides it.
        flowContext.flow?.getInitialData()?.let { initialData ->
            initialData.forEach { flowViewModel.businessData.saveBusinessData(it.key, it.value, false) }
        }
    }

    private fun createObserver(flow: Flow): Observer<FlowViewModel.FlowDataStatus> {
        return Observer<FlowViewModel.FlowDataStatus> {
            // Each status emission launches its own coroutine. A failure while computing or
            // navigating to the next step terminates the flow as a crash.
            val exceptionHandler2 =
                CoroutineExceptionHandler { _, throwable ->
                    logger.error("Unexpected error: ${throwable.message}")
                    doTerminate(true)
                }
            flowViewModel.viewModelScope.launch(exceptionHandler2) {
                val businessData = flowViewModel.businessData
                it.currentStep?.let { currentStepId ->
                    val nextStepInfo = flow.getNextStep(currentStepId, businessData)
                    // check next step info and navigate
                    nextStepInfo?.let { (stepId, _) ->
                         // -200 is the id of the finish step
                         if (stepId == FlowConstants.FLOW_STATUS_END) {
                            // notify the flow that it has finished
                            flowViewModel.viewModelScope.launch {
                                flow.onFinish(businessData)
                            }.invokeOnCompletion {
                                // Cleanup the flow data to get ready for next use
                                FlowContextRegistry.onFlowFinished()
                                // The flow state listener is only used when no activity result
                                // observer took the result.
                                if (!tryInvokeFlowStartCallback(Activity.RESULT_OK)) {
                                    val flowStateListener = FlowContextRegistry
                                        .flowContext.flowStateListener
                                    if (flowStateListener != null) {
                                        val flowName = flowViewModel.businessData
                                            .getBusinessData("key.running.flow.name") as String?
                                        flowStateListener.onFlowFinished(flowName)
                                    }

                                }
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        } else {
                            navigateNext(it, stepId to nextStepInfo.second!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the custom theme after a successful onboarding or restore and notifies the
     * activity result observer, if there is one.
     * @return true if such callback is provided.
     */
    internal fun tryInvokeFlowStartCallback(resultCode: Int, data: Intent? = null): Boolean {
        // The custom theme is only applied when ONBOARDING or RESTORE ends with RESULT_OK. The
        // return value tells the caller whether an observer received the result.
        val flowType = FlowContextRegistry.flowContext.flowType
        // Try to apply custom theme when onboarding has completed
        if ((FlowType.ONBOARDING == flowType || FlowType.RESTORE == flowType) && resultCode == AppCompatActivity.RESULT_OK) {
            FlowContextRegistry.tryApplyTheme()
        }

        activityResultObserver?.let {
            it.notifyActivityResult(resultCode, data)
            return true
        }
        return false
    }

    /**
     * Navigate to next step. Simultaneously pass the [arguments] defined at parent step to next
     * step.
     * @param nextStepInfo should contain both the ID to the next step and the [Fragment] class of
     * the next step.
     * @param arguments the current flow status, carrying the step arguments and the pop option.
     */
    private fun navigateNext(
        arguments: FlowViewModel.FlowDataStatus,
        nextStepInfo: Pair<Int, KClass<out Any>>
    ) {
        val (stepId, stepFragmentClazz) = nextStepInfo

        val stepArguments = Bundle()
        // Step arguments are passed as string extras only.
        arguments.arguments?.forEach {
            stepArguments.putString(it.first, it.second)
        }

        // Steps are added to the graph the first time they are reached, so the graph grows as the
        // flow runs.
        if (!navController.graph.contains(stepId)) {
            // add the newly created destination to the NavController since we are using dynamic navigation
            addDestinations(stepId, stepFragmentClazz)
        }

        val navOptions = NavOptions.Builder()
        if (isAnimationEnabled()) {
            navOptions.apply {
                // In RTL layouts the slide directions are mirrored so forward still moves toward
                // the reading direction.
                if (isRtl) {
                    setEnterAnim(R.anim.slide_in_left)
                        .setExitAnim(R.anim.slide_out_right)
                        .setPopExitAnim(R.anim.slide_out_left)
                        .setPopEnterAnim(R.anim.slide_in_right)
                } else {
                    setEnterAnim(R.anim.slide_in_right)
                        .setExitAnim(R.anim.slide_out_left)
                        .setPopExitAnim(R.anim.slide_out_right)
                        .setPopEnterAnim(R.anim.slide_in_left)
                }
            }
        }
        // Inclusive popUpTo removes the current step, so back from the next step skips it.
        if (arguments.popCurrent) navOptions.setPopUpTo(arguments.currentStep , true)

        navController.navigate(stepId, stepArguments, navOptions.build())
    }

    private fun addDestinations(stepId: Int, fragmentClazz: KClass<out Any>) {
        val fragmentNavigator = FragmentNavigator(this,
            supportFragmentManager, R.id.nav_host_fragment)

        fragmentNavigator.createDestination().apply {
            id = stepId
            // qualifiedName is null for local or anonymous classes, so step fragments must be
            // top-level or nested named classes.
            setClassName(fragmentClazz.qualifiedName!!)
        }.let {
            navController.graph.addDestination(it)
        }
    }

    /**
     * @return true if Animation is enabled, false otherwise
     */
    private fun isAnimationEnabled(): Boolean {
        // Both scales default to 1.0 when unset. Either scale at 0 turns the slide animations off.
        val animationScale = Settings.Global.getFloat(contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f)
        val transitionScale = Settings.Global.getFloat(contentResolver,
            Settings.Global.TRANSITION_ANIMATION_SCALE, 1.0f)
        return animationScale != 0.0f && transitionScale != 0.0f
    }

    companion object {
        internal val logger: Logger = LoggerFactory.getLogger(FlowActivity::class.java)
    }
}
