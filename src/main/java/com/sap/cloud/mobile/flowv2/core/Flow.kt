package com.sap.cloud.mobile.flowv2.core

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.ext.FlowActivityResultContract
import com.sap.cloud.mobile.flowv2.ext.FlowOptions
import com.sap.cloud.mobile.flowv2.ext.FlowStateListener
import com.sap.cloud.mobile.flowv2.ext.getOAuth2Processor
import com.sap.cloud.mobile.flowv2.ext.trySkipRestoreFlowScreens
import com.sap.cloud.mobile.flowv2.model.FlowConstants
import com.sap.cloud.mobile.flowv2.model.FlowType
import com.sap.cloud.mobile.flowv2.securestore.UserSecureStoreDelegate
import com.sap.cloud.mobile.flowv2.services.FlowTimeoutLockService
import com.sap.cloud.mobile.foundation.authentication.OAuth2Processor
import com.sap.cloud.mobile.foundation.authentication.OAuth2WebOption
import com.sap.cloud.mobile.foundation.ext.SDKCustomTabsLauncher
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.model.AppConfig
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.Serializable
import kotlin.reflect.KClass

/**
 * A [Flow] acts as the representation of the navigation graph.
 * It contains the single flow steps that compose the navigation graph.
 *
 * Flows can be of type [SingleStepFlow] or [Flow] that can be nested at any level.
 */
@Suppress("MemberVisibilityCanBePrivate")
open class Flow(private val application: Application) {

    /**
     * Whether current flow is a predefined flow like logout, reset and etc.
     */
    internal var isPredefinedFlow: Boolean = false

    /**
     * List of single steps flows, like [SingleStepFlow], or nested flows of [Flow].
     */
    protected val steps: MutableList<Flow> = mutableListOf()

    /**
     * Adds a [SingleStepFlow] for the given step id and [FlowStepFragment] class.
     */
    protected fun <T : FlowStepFragment> addSingleStep(stepId: Int, fragmentClass: KClass<T>) {
        steps.add(SingleStepFlow(stepId, fragmentClass, application))
    }

    /**
     * Adds a nested [Flow].
     */
    protected fun addNestedFlow(nestedFlow: Flow) {
        steps.add(nestedFlow)
    }

    /**
     * Returns the name of flow to be running.
     */
    fun getRunningFlowName(businessData: BusinessDataMap): String? {
        return businessData.getBusinessData("key.running.flow.name") as String?
    }

    /**
     * Returns the initial data when running the current flow.
     */
    open fun getInitialData(): Map<String, Any>? {
        return null
    }

    /**
     * Return the next screen as pair, first is screen id and second is the class to be displayed.
     *
     * The next screen that will be displayed depends on the [businessData] and the [currentStepId].
     * Each single step of the current flow is polled for its next possible screen. If no results are available (null) then the next flow step is taken.
     */
    open suspend fun getNextStep(
        currentStepId: Int,
        businessData: BusinessDataMap
    ): Pair<Int, KClass<*>?>? {
        // -100 marks the initial state, -200 a finished flow.
        if (FlowConstants.FLOW_STATUS_START == currentStepId) {
            // onStart runs once, only when the flow is entered from the initial state -100.
            onStart(businessData)
        }
        // After a step finishes, the following steps are polled with -100 so they begin at their
        // first screen instead of matching the finished step's id.
        var forcePollFirstStep = FlowConstants.FLOW_STATUS_START == currentStepId
        steps.forEach { step ->
            step.getNextStep(if (forcePollFirstStep) FlowConstants.FLOW_STATUS_START else currentStepId, businessData)
                ?.let { nextStep ->
                    if (nextStep.first == FlowConstants.FLOW_STATUS_END) {
                        // A step returning -200 is finished: its onFinish runs before moving on,
                        // and only the last step's finish ends this whole flow with -200.
                        step.onFinish(businessData)
                        if (step == steps.last()) {
                            return Pair(FlowConstants.FLOW_STATUS_END, null)
                        }
                        forcePollFirstStep = true
                    } else {
                        return nextStep
                    }
                }
        }
        // Null means no step produced a screen for this id, letting an enclosing flow keep polling
        // its own later steps.
        return null
    }

    /**
     * Invoked when flow is finished successfully.
     */
    open suspend fun onFinish(businessData: BusinessDataMap) {}

    /**
     * Invoked when flow starts.
     */
    protected open suspend fun onStart(businessData: BusinessDataMap) {}

    /**
     * Invoked when flow is terminated.
     */
    @Suppress("EmptyFunctionBlock")
    open suspend fun onTerminate(businessData: BusinessDataMap) {}

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(Flow::class.java)

        /**
         * [Flow] can be launched from [android.app.Activity] using this static method.
         *
         * @param activity launch activity.
         * @param flowContext the required flow context.
         * @param flowActivityResultCallback flow activity result. If it's null, use flowStateListener.
         */
        @JvmStatic
        fun start(
            activity: Activity,
            flowContext: FlowContext,
            flowActivityResultCallback: ((flowRequestCode: Short, resultCode: Int, data: Intent?) -> Unit)? = null
        ) {
            FlowContextRegistry.tryApplyTheme()
            val flowActivityResultContract =
                FlowActivityResultContract(activity, flowActivityResultCallback)
            val copyFlowStateListener: FlowStateListener =
                (flowContext.flowStateListener ?: FlowStateListener())
            val doWebView =
                flowContext.flowOptions.oAuthAuthenticationOption === OAuth2WebOption.CCT &&
                        !SDKCustomTabsLauncher.customTabsSupported(
                            activity
                        )
            // When no app config is given, a placeholder config is built so the registered context
            // is never without one.
            val newAppConfig = flowContext.appConfig ?: AppConfig.Builder()
                .applicationId("app_id")
                .host("host")
                .build()
            // The registry holds a copy with defaults filled in: a non-null state listener, an app
            // config, the result contract, and WEB_VIEW instead of CCT when custom tabs are
            // unsupported.
            FlowContextRegistry.flowContext = flowContext.copy(
                flowOptions =
                if (doWebView)
                    FlowOptions.Builder(flowContext.flowOptions)
                        .setOAuthAuthenticationOption(OAuth2WebOption.WEB_VIEW)
                        .build()
                else
                    flowContext.flowOptions,
                appConfig = newAppConfig,
                flowStateListener = copyFlowStateListener,
                flowActivityResultContract = flowActivityResultContract
            )

            val intent: Intent =
                flowActivityResultContract.createIntent(
                    activity,
                    flowContext.flowRequestCode
                )
            // Records whether the launching activity is the app's widget configuration activity.
            intent.putExtra("key.flow.start.with.widget.config", activity.isWidgetConfigActivity())

            val scope = MainScope()

            val exceptionHandler = CoroutineExceptionHandler { _, _ ->
                cancelFlowWithMessage(
                    activity, activity.getString(R.string.oauth_authentication_failed),
                    flowContext, flowActivityResultCallback
                )
            }
            scope.launch(exceptionHandler) {
                // OAuth2 pre-authentication uses the caller's app config only, never the
                // placeholder built above; without a config the restore-skip path is taken.
                val oAuth2Processor: OAuth2Processor? = flowContext.appConfig?.let { it.getOAuth2Processor() }
                if (oAuth2Processor != null) {
                    // authenticate runs on the IO dispatcher to keep the network call off the main
                    // thread; a failure reaches the exception handler, which cancels the flow with
                    // a message.
                    val token = withContext(Dispatchers.IO) {
                        oAuth2Processor.authenticate()
                    }
                    // The token is passed to the flow activity as a Serializable extra, so the
                    // returned token must be Serializable or this cast throws and the flow is
                    // cancelled.
                    intent.putExtra("key.cross.login.oauth2.token", token as Serializable)
                    activity.startActivity(intent)
                } else {
                    if (!flowContext.flowOptions.skipRestoreFlowScreens) {
                        activity.startActivity(intent)
                    } else {
                        // When the restore screens can be skipped, no activity is started: the
                        // result is reported right away as RESULT_OK, or as "RESTORE" to the
                        // listener when no callback exists.
                        val skipResult = trySkipRestoreFlowScreens(activity, flowContext)
                        if (skipResult) {
                            FlowContextRegistry.tryApplyTheme()
                            if (flowActivityResultCallback != null) {
                                flowActivityResultCallback.invoke(flowContext.flowRequestCode, Activity.RESULT_OK, null)
                            } else {
                                FlowContextRegistry.flowContext.flowStateListener?.onFlowFinished("RESTORE")
                            }
                            // The registry is told the flow finished because the flow activity,
                            // which would normally do this, never ran.
                            FlowContextRegistry.onFlowFinished()
                        } else {
                            activity.startActivity(intent)
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun startRestoreFlowExplicitly(
            activity: Activity,
            flowContext: FlowContext,
            flowActivityResultCallback: (flowRequestCode: Short, resultCode: Int, data: Intent?) -> Unit
        ) {
            // Restore is needed unless the user store is open; if the check throws because the
            // store is not initialized, restore is assumed to be needed.
            val needStartRestore = try {
                !UserSecureStoreDelegate.getInstance().isUserStoreOpen()
            } catch (error: Exception) {
                logger.debug("user store open not initialized: ${error.message}.")
                true
            }
            if (!needStartRestore) {
                logger.debug("user store is ready, return directly.")
                // The store is already open, so the callback receives RESULT_OK with no data and
                // no flow is started.
                return flowActivityResultCallback(flowContext.flowRequestCode, Activity.RESULT_OK, null)
            }
            val flowContextCopy = flowContext.copy(
                flowType = FlowType.RESTORE
            )
            // The timeout lock service is stopped before the restore flow starts, when that
            // service is registered.
            SDKInitializer.getService(FlowTimeoutLockService::class)?.stopService()
            start(activity, flowContextCopy, flowActivityResultCallback)
        }

        /**
         * Generate the predefined [Flow].
         */
        internal fun createPredefinedFlow(flowType: FlowType, application: Application): Flow {
            val predefinedFlow: Flow = when {
                flowType === FlowType.CHANGEPASSCODE -> ChangePasscodeFlow(application)
                flowType === FlowType.RESET -> ResetFlow(application)
                flowType === FlowType.DEL_REGISTRATION -> DeleteRegistrationFlow(application)
                flowType === FlowType.LOGOUT -> LogoutFlow(application)
                // RESTORE, TIMEOUT_UNLOCK and VERIFY_PASSCODE share RestoreFlow; any other type
                // not matched above falls back to OnboardingFlow.
                listOf(
                    FlowType.RESTORE,
                    FlowType.TIMEOUT_UNLOCK,
                    FlowType.VERIFY_PASSCODE
                ).contains(flowType) -> RestoreFlow(application)
                else -> OnboardingFlow(application)
            }
            // Marks flows built here as predefined, unlike flows built by the app.
            predefinedFlow.isPredefinedFlow = true

            return predefinedFlow
        }

        /**
         * Cancel Flow with specific message.
         */
        private fun cancelFlowWithMessage(
            activity: Activity,
            message: String?,
            flowContext: FlowContext,
            callback: ((flowRequestCode: Short, resultCode: Int, data: Intent?) -> Unit)?
        ) {
            fun sendCanceled() {
                // With no callback, the cancel result is dropped.
                callback?.invoke(flowContext.flowRequestCode, Activity.RESULT_CANCELED, null)
            }

            // A null message cancels without any notice to the user.
            if (message != null) {
                // Check if host activity is fragment activity.
                if (activity is FragmentActivity) {
                    val dialogHelper = DialogHelper(activity)
                    // With a FragmentActivity, the cancel result is delivered only after the user
                    // dismisses the dialog.
                    dialogHelper.showOKOnlyDialog(activity.supportFragmentManager, message) {
                        sendCanceled()
                    }
                } else {
                    // Without a FragmentActivity, a toast is shown and the cancel result is sent
                    // right away.
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                    sendCanceled()
                }
            } else {
                sendCanceled()
            }
        }

        private fun Context.isWidgetConfigActivity(): Boolean {
            val probe = Intent().setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            val activities = packageManager.queryIntentActivities(probe, 0)
            // Compares each activity that handles ACTION_APPWIDGET_CONFIGURE with the class name
            // of this context, so only that exact activity class matches.
            return activities.any {
                it.activityInfo.name == javaClass.name
            }
        }
    }
}
