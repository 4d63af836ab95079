/*
 * Runs the sign-in step of a flow: it shows passcode entry for the current device user, picks
 * which extra controls (switch or reset, forgot passcode, biometric update) to show from the
 * running flow name and the registry's flow context, and wires their click handlers.
 * Forgot-passcode, create-account and reset actions first back up the flow context and business
 * data, then start a child flow with Flow.start. Forgot-passcode and create-account results come
 * back through onFlowActivityResult, which either restores the backups or finishes the activity.
 * In multiple-user mode the switch button opens a user list, and viewIndex records which view is
 * shown so that menu visibility, the home button and back presses stay consistent. State is shared
 * through FlowContextRegistry and flowViewModel.businessData, and click handlers drop repeats
 * within 2000 ms using SystemClock.elapsedRealtime.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.Button
import androidx.appcompat.widget.SearchView
import androidx.biometric.BiometricManager
import androidx.core.view.children
import androidx.lifecycle.viewModelScope
import androidx.paging.LoadState
import com.sap.cloud.mobile.fiori.onboarding.ext.SignInWithActionBarScreenSettings
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.DialogHelper
import com.sap.cloud.mobile.flowv2.core.Flow
import com.sap.cloud.mobile.flowv2.core.FlowActivity
import com.sap.cloud.mobile.flowv2.core.FlowContext
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentSignInBinding
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.flowv2.model.FlowType
import com.sap.cloud.mobile.flowv2.steps.users.LocalUserListAdapter
import com.sap.cloud.mobile.flowv2.steps.users.LocalUserRepository
import com.sap.cloud.mobile.flowv2.steps.users.LocalUsersViewModel
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy
import com.sap.cloud.mobile.foundation.user.DeviceUser
import com.sap.cloud.mobile.foundation.user.UserSessionService
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * Sign-in screen of the flow.
 */
class SignInFragment : FlowStepFragment(true) {

    /**
     * 0 while the sign-in view is shown, 1 while the user list is shown; only switchToUserView
     * changes it.
     */
    private var viewIndex = 0
    /**
     * Copy of the flow context taken before a child flow starts. onResume restores flowType and
     * flow from it, onFlowActivityResult restores all of it on a non-OK result, and
     * childFlowFinished reads its state listener.
     */
    internal var flowContextBackup: FlowContext? = null
    /**
     * Snapshot from businessData.backup(); it is written back key by key when a forgot-passcode or
     * create-account flow returns without RESULT_OK.
     */
    internal var businessDataBackup: Map<String, Any>? = null
    /**
     * Created only in hookSwitchAccount, so hookQuerySearchListener and createUserListAdapter must
     * run after it or the lateinit access throws.
     */
    internal lateinit var userViewModel: LocalUsersViewModel

    /**
     * Casts the base class's _binding, so it is only usable between onCreateView and view
     * destruction.
     */
    private val binding get() = _binding as FragmentSignInBinding
    internal val signInScreen get() = binding.signInScreen
    /**
     * Debounce timestamps in elapsedRealtime milliseconds; starting at 0 lets the first click
     * through once the device has been up longer than 2000 ms.
     */
    private var signInLastClick: Long = 0L
    private var createAccountLastClickTime: Long = 0L
    internal var forgetPasscodeLastClick: Long = 0L
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this the menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentSignInBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // TIMEOUT_UNLOCK shows the button in multiple-user mode or when resetOnTimeoutSignInScreen
        // is set, passcode change and verification never show it, and every other flow falls back
        // to resetOnRestoreSignInScreen; e.g. single-user restore with that option false hides it.
        val showSwitchButton = when (runningFlowName) {
            "TIMEOUT_UNLOCK" -> if (FlowContextRegistry.getFlowContext().multipleUserMode) true else FlowContextRegistry.getFlowContext().flowOptions.resetOnTimeoutSignInScreen
            "VERIFY_PASSCODE", "CHANGEPASSCODE" -> false
            else -> if (FlowContextRegistry.getFlowContext().multipleUserMode) true else FlowContextRegistry.getFlowContext().flowOptions.resetOnRestoreSignInScreen
        }
        // The first matching settings object from the flow context is used, else a default one; a
        // registry-held object is changed in place by the steps below.
        val signInScreenSettings = FlowContextRegistry.getFlowContext().screenSettings.filterIsInstance<SignInWithActionBarScreenSettings>().firstOrNull()
            ?: SignInWithActionBarScreenSettings()

        if (!FlowContextRegistry.getFlowContext().multipleUserMode) {
            // In single-user mode the switch button starts a reset, so it gets the reset label or
            // the default reset string.
            signInScreenSettings.switchButtonLabel = signInScreenSettings.resetClientButtonLabel ?: getString(R.string.reset_button_label_alert_dialog)
        }

        signInScreenSettings.showSwitchButton = showSwitchButton

        if (FlowContextRegistry.getFlowContext().multipleUserMode){
            signInScreenSettings.showUpdateBiometric=false
        } else {
            // Don't offer the biometric update while a passcode change is forced
            val isResetPasscodeClicked =
                flowViewModel.businessData.getBusinessData<Boolean>("key.force.change.passcode.with.new.policy")
            if (isResetPasscodeClicked == true) {
                signInScreenSettings.showUpdateBiometric = false
            } else {
                // showUpdateBiometric is only recomputed when a policy is stored: true when strong
                // biometrics are available and the policy enables fingerprint; with no policy the
                // settings value stays as it was.
                val passcodePolicy =
                    flowViewModel.businessData.getBusinessData<PasscodePolicy>(
                        "key.pass.code.policy"
                    )
                passcodePolicy?.let {
                    val biometricManager = BiometricManager.from(requireContext())
                    val authenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG
                    val canAuthenticate = biometricManager.canAuthenticate(authenticators)
                    signInScreenSettings.showUpdateBiometric =
                        (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) && it.fingerPrintEnabled
                }
            }
            // A missing error flag counts as false.
            val biometricUpdateandPasscodeResetCanceled =
                flowViewModel.businessData.getBusinessData<Boolean>("key.biometric.unlock.error")
            signInScreen.forceUpdateBiometric(biometricUpdateandPasscodeResetCanceled ?: false)
        }

        // The original flag is kept so it can be put back after initialize; hiding it for
        // CHANGEPASSCODE and VERIFY_PASSCODE should affect only this screen, not the shared
        // settings object.
        val forgetPasscodeButton = signInScreenSettings.showForgetPasscodeButton
        if (runningFlowName == "CHANGEPASSCODE" || runningFlowName == "VERIFY_PASSCODE") {
            signInScreenSettings.showForgetPasscodeButton = false
            signInScreenSettings.showUpdateBiometric= false
        }
        signInScreen.initialize(signInScreenSettings)

        signInScreenSettings.showForgetPasscodeButton = forgetPasscodeButton

        // Handlers are attached after initialize has built the screen from the settings.
        hookSignInEvent()
        hookForgetPasscodeEvent()

        // These handlers exist only when the switch button is shown, and this is also the only
        // path that creates userViewModel.
        if (signInScreenSettings.showSwitchButton) {
            hookSwitchAccount()
            hookCreateAccountEvent()
        }

        val currentUser = FlowContextRegistry.getFlowContext().currentUser
        // With a known user, the name is shown and onboarding state and retries are checked off
        // the main flow in a coroutine.
        if (currentUser != null) {
            showUserInfo(currentUser)
            flowViewModel.viewModelScope.launch {
                showErrorMessageIfNecessary(currentUser)
            }
        } else {
            flowViewModel.viewModelScope.launch {
                // Save application configuration in business data first.
                val appConfig = FlowContextRegistry.appStoreManager.getAppConfig()
                if (appConfig != null) {
                    flowViewModel.businessData.saveBusinessData("key.application.config", appConfig, false)
                }

                // With no current user, the switch button is clicked in code so the user list or
                // reset flow opens at once; if the button is absent nothing happens.
                val childView: Button? = signInScreen.findViewById(R.id.sign_in_screen_switch_account_button)
                childView?.callOnClick()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Clears any typed passcode when the screen leaves the foreground so it is not kept in the
        // field.
        signInScreen.clearPasscode()
    }

    override fun onDestroyView() {
        signInScreen.onScreenDestroy()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Returning from a child flow that replaced flowType and set flow to null; only these two
        // fields are taken from the backup, other fields keep their current values.
        flowContextBackup?.also {
            FlowContextRegistry.setFlowContext(
                FlowContextRegistry.getFlowContext().copy(flowType = it.flowType, flow = it.flow)
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        signInScreen.onCreateOptionsMenu(menu, inflater)

        // Menu items are visible only in the user list view; invalidateOptionsMenu in
        // switchToUserView re-runs this.
        for (item in menu.children) {
            item.isVisible = viewIndex != 0
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled = false
        when (item.itemId) {
            android.R.id.home -> {
                // Home is not handled on the sign-in view, or when there is no current user
                // because the list is then the only view; otherwise it returns to the sign-in
                // view.
                if (viewIndex == 0 || FlowContextRegistry.getFlowContext().currentUser == null) {
                    return false
                } else {
                    switchToUserView(false)
                    handled = true
                }
            }
            else -> handled = signInScreen.onOptionMenuItemClicked(item) ||
                    super.onOptionsItemSelected(item)
        }
        return handled
    }

    override fun onBackPress(): Boolean {
        // In the list view the back press is always consumed, but it only leaves the list when a
        // current user exists to sign in as.
        if (viewIndex != 0) {
            if (FlowContextRegistry.getFlowContext().currentUser != null) {
                switchToUserView(false)
            }
            return true
        }
        return false
    }

    /**
     * true shows the user list and sets viewIndex to 1, false returns to sign-in and sets 0; the
     * action bar is enabled only for the list and the progress bar is hidden either way.
     */
    internal fun switchToUserView(isShown: Boolean) {
        signInScreen.switchToUserListView(isShown)
        viewIndex = if (isShown) 1 else 0
        requireActivity().invalidateOptionsMenu()
        signInScreen.showProgressBar(false);
        enableActionBar(isShown)
    }

    /**
     * Forget passcode listener.
     */
    private fun hookForgetPasscodeEvent() {
        signInScreen.setForgetPasscodeClickListener {
            // Accepts a click only when strictly more than 2000 ms have passed; e.g. accepted at
            // 10000, a click at 11500 is ignored and one at 12001 passes.
            if (SystemClock.elapsedRealtime() - forgetPasscodeLastClick > 2000) {
                forgetPasscodeLastClick = SystemClock.elapsedRealtime()
                val signInScreenSettings =
                    FlowContextRegistry.getFlowContext().screenSettings.filterIsInstance<SignInWithActionBarScreenSettings>()
                        .firstOrNull() ?: SignInWithActionBarScreenSettings()
                // Texts come from the screen settings with string-resource fallbacks; the title
                // has no fallback and may be null.
                val forgetPasscodeMessage = signInScreenSettings.forgotPasscodeConfirmationMessage
                    ?: getString(R.string.forgot_passcode_confirmation)
                val title = signInScreenSettings.forgotPasscodeConfirmationTitle
                val posBtnTitle = signInScreenSettings.forgotPasscodeConfirmationPositiveButton
                    ?: getString(R.string.dialog_continue_button_text)
                val negBtnTitle = signInScreenSettings.forgotPasscodeConfirmationNegativeButton
                    ?: getString(R.string.null_policy_cancel_button_alert_dialog)
                // Confirming starts the forgot-passcode onboarding flow; cancelling does nothing.
                val action: suspend () -> Unit = {
                    switchToOnBoarding(true)
                }
                val cancelAction: suspend () -> Unit = { }

                val interruptEntry = FlowInterruptEvent.Warning(
                    forgetPasscodeMessage, title, posBtnTitle, negBtnTitle, action, cancelAction
                )
                // The warning is not shown here but handed to the flow through business data.
                FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData, interruptEntry);
            }
        }
    }

    /**
     *  Account switch handler.
     */
    private fun hookSwitchAccount() {
        // Keeps one view model per fragment instance even if this hook runs again.
        if (!::userViewModel.isInitialized) {
            userViewModel = LocalUsersViewModel(
                LocalUserRepository(
                    requireContext(),
                    FlowContextRegistry.deviceUserManager
                )
            )
        }

        signInScreen.setSwitchAccountClickListener {
            // Multiple-user mode shows the user list and fills it via LocalUserListSetup;
            // single-user mode backs up state and starts a RESET flow with no current user, whose
            // result goes to SwitchAccountResultHandler.
            if (FlowContextRegistry.getFlowContext().multipleUserMode) {
                // Switch to user list view
                switchToUserView(true)
                flowViewModel.viewModelScope.launch {
                    LocalUserListSetup(this@SignInFragment)(this)
                }
            } else {
                flowContextBackup = FlowContextRegistry.getFlowContext().copy()
                businessDataBackup = flowViewModel.businessData.backup()
                val resetFlowContext = FlowContextRegistry.getFlowContext().copy(
                    flowType = FlowType.RESET,
                    flow = null,
                    flowRequestCode = ON_BOARDING_RESET_REQUEST_CODE,
                    currentUser = null
                )

                Flow.start(requireActivity(), resetFlowContext, SwitchAccountResultHandler(this))
            }
        }
    }

    /**
     * Query searching handler.
     */
    internal fun hookQuerySearchListener(userListAdapter: LocalUserListAdapter) {
        // Each text change launches a search in the user view model's scope; null text is ignored
        // and submit is consumed without action.
        signInScreen.querySearchTextListener = (object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                newText?.also {
                    userViewModel.viewModelScope.launch {
                        searchUsers(it, userListAdapter)
                    }
                }

                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }
        })
    }

    internal fun createUserListAdapter(): LocalUserListAdapter {
        val userAdapter: LocalUserListAdapter = LocalUserListAdapter { user ->
            if (user.id == "-1") {
                return@LocalUserListAdapter
            }
            userViewModel.viewModelScope.launch {
                switchAccount(user)
            }
        }
        userAdapter.addLoadStateListener { loadState ->
            if (viewIndex != 0) {
                if (loadState.source.refresh is LoadState.Loading) {
                    signInScreen.userListView.visibility = View.GONE
                } else {
                    signInScreen.userListView.visibility = View.VISIBLE
                }
                signInScreen.showProgressBar(loadState.source.refresh is LoadState.Loading);
            }
        }
        return userAdapter
    }

    internal suspend fun switchAccountData(user: DeviceUser) {
        val currentUserId = FlowContextRegistry.getFlowContext().currentUser?.id
        // Switching to a different user clears the old error and all WebView cookies so the
        // previous user's session cookies are not reused.
        if (currentUserId != user.id) {
            signInScreen.clearError()
            CookieManager.getInstance().removeAllCookies { }
        }

        // 1. Update flow context
        FlowContextRegistry.setFlowContext(FlowContextRegistry.getFlowContext().copy(currentUser = user))
        val userSessionService = SDKInitializer.getService(UserSessionService::class)
        userSessionService?.currentUser = user
        // 2. Show retries left or the on-boarding error if it is needed
        showErrorMessageIfNecessary(user)

        // 3. Initialize the user's data store
        FlowContextRegistry.userStoreManager.initStore(user)

        // 4. Show user information
        showUserInfo(user)

        // 5. Update fields
        val appUser = FlowContextRegistry.appStoreManager.findUser(user)
        // Copies the stored user's policy, retries left, passcode time and usage store name into
        // business data, where handlePassCodeMismatch reads the retry count; when no stored user
        // is found the previous values remain.
        if (appUser != null) {
            flowViewModel.businessData.saveBusinessData("key.pass.code.policy", appUser.policy, false);
            flowViewModel.businessData.saveBusinessData("key.pass.code.retry.left", appUser.passCodeRetryLeft, false)
            flowViewModel.businessData.saveBusinessData("key.pass.code.timestamp", appUser.passCodeSetTime, false)
            flowViewModel.businessData.saveBusinessData("key.usage.store.name", appUser.usageStoreName, false)
        }
    }

    /**
     *  Sign in event handler.
     */
    private fun hookSignInEvent() {

        signInScreen.setSignInClickListener {
            //  Ignore repeated signIn clicks in 2000 milliseconds
            if (SystemClock.elapsedRealtime() - signInLastClick < 2000) {
                return@setSignInClickListener
            }

            signInLastClick = SystemClock.elapsedRealtime()
            // The progress bar stays on until verification ends, for instance in
            // handlePassCodeMismatch.
            signInScreen.showProgressBar(true)
            val passcode = signInScreen.getPasscode()
            passcode?.also {
                // Without a policy a default PasscodePolicy is used; digits are converted to Latin
                // only when the policy is digit-only and has localizing enabled, and both the
                // converted chars and the raw string go to verifySignIn.
                val policy = passcodePolicy ?: PasscodePolicy()
                val charArrayPwd = if (policy.digitOnly && policy.localizingDigitsToLatin) {
                    policy.localizeDigitsToLatin(it.toCharArray())
                } else {
                    it.toCharArray()
                }

                flowViewModel.viewModelScope.launch {
                    verifySignIn(charArrayPwd, it, policy)
                }
            }
        }
    }

    internal fun handlePassCodeMismatch() {
        signInScreen.showProgressBar(false)
        // The retry count must already be in business data or the !! throws; e.g. 3 is stored back
        // as 2 and the screen shows 2 retries left.
        val passcodeRetryTimes = flowViewModel.businessData.getBusinessData<Int>("key.pass.code.retry.left")!!
        flowViewModel.businessData.saveBusinessData("key.pass.code.retry.left", passcodeRetryTimes - 1)
        val passcodeRetryLeft = passcodeRetryTimes - 1

        // Validate passcode retry times
        if (passcodeRetryLeft > 0) {
            signInScreen.showError(passcodeRetryLeft)
        } else {
            // At zero retries onboarding data is cleared in the background and a max-retries
            // dialog is shown.
            signInScreen.showError(0)
            flowViewModel.viewModelScope.launch {
                clearOnboarding()
            }
            // With showForgotPasscodeOnLimitExceeded the dialog's button starts forgot-passcode
            // onboarding; otherwise OK just disables the passcode field.
            if (FlowContextRegistry.getFlowContext().flowOptions.showForgotPasscodeOnLimitExceeded) {
                DialogHelper(requireActivity()).showOKOnlyDialog(requireActivity().supportFragmentManager,
                    resources.getString(R.string.max_retries_message),
                    resources.getString(R.string.max_retries_title),
                    resources.getString(R.string.sign_in_forgot_passcode)) {
                    // Switch to OnBoarding to verify user
                    switchToOnBoarding(true)
                }
            } else {
                DialogHelper(requireActivity()).showOKOnlyDialog(requireActivity().supportFragmentManager,
                    resources.getString(R.string.max_retries_message),
                    resources.getString(R.string.max_retries_title)) {
                    signInScreen.setPasscodeFieldEnabled(false)
                }
            }
        }
    }

    private suspend fun showErrorMessageIfNecessary(currentUser: DeviceUser) {
        // A user missing from the device user store or not onboarded gets an error and a disabled
        // field, and the retry check is skipped.
        val user: DeviceUser? = FlowContextRegistry.deviceUserManager.findUserById(currentUser.id)
        // Validate if user is onboarded correctly.
        if (user == null || !user.onBoarded) {
            val userNeedOnBoarding = getString(R.string.user_need_on_boarding)
            signInScreen.showError(userNeedOnBoarding)
            signInScreen.setPasscodeFieldEnabled(false)
            return
        }

        val passcodePolicy = FlowContextRegistry.appStoreManager.getUserPasscodePolicy(currentUser)
        val retryLeft = FlowContextRegistry.appStoreManager.getRetryLeft(currentUser)
        // With no stored retry count the current error is left as is. No policy, or retries at or
        // above the limit, clears it; otherwise the count is shown, e.g. limit 5 and 3 left shows
        // 3.
        retryLeft?.apply {
            val restRetry = toInt()
            if (passcodePolicy == null || restRetry >= passcodePolicy.retryLimit) {
                signInScreen.clearError()
            } else {
                signInScreen.showError(restRetry)
            }
        }
        signInScreen.setPasscodeFieldEnabled(true)
    }

    /**
     * The current user is marked as not onboarded before forgot-passcode onboarding starts.
     */
    internal fun autoStartForgotPasscodeFlow() {
        flowViewModel.viewModelScope.launch {
            val currentUser = FlowContextRegistry.getFlowContext().currentUser
            if (currentUser != null) {
                FlowContextRegistry.deviceUserManager.setOnBoarded(currentUser, false)
            }
            switchToOnBoarding(true)
        }
    }

    private fun hookCreateAccountEvent() {
        signInScreen.createAccountOptionMenuHandler = createAccountOptionMenuHandler@{
            // Ignores clicks within 2000 ms, including exactly 2000, of the last accepted one.
            if (SystemClock.elapsedRealtime() - createAccountLastClickTime <= 2000) {
                return@createAccountOptionMenuHandler
            }
            createAccountLastClickTime = SystemClock.elapsedRealtime()
            flowViewModel.viewModelScope.launch {
                onCreateAccountClick()
            }
        }
    }

    private fun showUserInfo(user: DeviceUser) {
        // Title and subtitle come from the flow action handler, so apps can change what is shown
        // for a user.
        val userInfo = FlowContextRegistry.getFlowContext().flowActionHandler.customizeSignInScreenUserInfo(user)
        signInScreen.setUserName(name = userInfo.title, email = userInfo.subTitle)
    }

    private fun childFlowFinished(requestCode: Short) {
        // If the activity's start callback did not take the result, the backed-up context's state
        // listener is told which flow finished; request codes other than forgot passcode and
        // create account produce no notification. The activity then finishes with RESULT_OK in
        // every case.
        if (!(activity as FlowActivity).tryInvokeFlowStartCallback(Activity.RESULT_OK)) {
            val originalFlow = when (requestCode) {
                ON_BOARDING_CA_REQUEST_CODE -> "CREATE_ACCOUNT"
                ON_BOARDING_FP_REQUEST_CODE -> "FORGOT_PASSCODE"
                else -> null
            }
            originalFlow?.also {
                flowContextBackup?.also { flowContext ->
                    flowContext.flowStateListener?.onFlowFinished(it)
                }
            }
        }

        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    internal fun onFlowActivityResult(requestCode: Short, resultCode: Int, data: Intent? = null) {
        logger.debug("Forgot passcode flow finished with request code: $requestCode")

        // Only forgot-passcode and create-account results are handled here; others, such as the
        // reset code, return at once.
        if (!listOf(ON_BOARDING_FP_REQUEST_CODE, ON_BOARDING_CA_REQUEST_CODE).contains(requestCode)) {
            return
        }

        if (resultCode != Activity.RESULT_OK) {
            // Returning to SignInFragment without completing the OnBoarding flow.
            flowContextBackup?.copy()?.also {
                FlowContextRegistry.setFlowContext(it)
                businessDataBackup?.also { backupData ->
                    for (k in backupData.keys) {
                        flowViewModel.businessData.saveBusinessData(k, backupData[k], false)
                    }
                }
            } ?: error("Failed to restore flow context when coming back from onBoarding.")

            flowViewModel.viewModelScope.launch {
                FlowActivityResultHandler(data, this@SignInFragment)(this)
            }
        } else {
            // RESULT_OK means the child flow completed, so this activity closes with success.
            childFlowFinished(requestCode)
        }
    }

    /**
     * Backs up state, then starts FORGOT_PASSCODE or CREATE_ACCOUNT onboarding with no current
     * user; only the forgot-passcode case passes the current user id on.
     */
    internal fun switchToOnBoarding(isForgotPasscode: Boolean = false) {
        flowContextBackup = FlowContextRegistry.getFlowContext().copy()
        businessDataBackup = flowViewModel.businessData.backup()

        val onBoardingFlowContext = FlowContextRegistry.getFlowContext().copy(
            flowType = if (isForgotPasscode) FlowType.FORGOT_PASSCODE else FlowType.CREATE_ACCOUNT,
            flow = null,
            flowRequestCode = if (isForgotPasscode) ON_BOARDING_FP_REQUEST_CODE else ON_BOARDING_CA_REQUEST_CODE,
            forgotPasscodeUserId = if (isForgotPasscode) FlowContextRegistry.getFlowContext().currentUserId else null,
            currentUser = null
        )

        // The callback's request code is narrowed to Short so it can be compared with the
        // constants below.
        Flow.start(requireActivity(), onBoardingFlowContext) { requestCode, resultCode, data ->
            onFlowActivityResult(requestCode.toShort(), resultCode, data)
        }
    }

    /**
     * Short request codes that tell the child flows apart when their results come back.
     */
    companion object {
        // Request codes for the forgot passcode, create account and reset flows
        private const val ON_BOARDING_FP_REQUEST_CODE = 20212.toShort()
        private const val ON_BOARDING_CA_REQUEST_CODE = 20215.toShort()
        private const val ON_BOARDING_RESET_REQUEST_CODE = 20222.toShort()

        /**
         * Shared by all instances of this fragment.
         */
        internal val logger = LoggerFactory.getLogger(SignInFragment::class.java)
    }
}
