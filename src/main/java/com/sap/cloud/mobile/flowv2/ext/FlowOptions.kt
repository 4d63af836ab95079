package com.sap.cloud.mobile.flowv2.ext

import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.foundation.authentication.OAuth2WebOption

/**
 * Access point to FlowController's configuration options.
 */
open class FlowOptions @JvmOverloads constructor(
    private val infoMessageOption: InfoMessageOption = InfoMessageOption.TOAST,
    private val activationOption: ActivationOption = ActivationOption.CHOOSE_BETWEEN_DS_QR,
    private val excludeEula: Boolean = false,
    private val excludeEulaWhenCreateAccount: Boolean = false,
    private val needConfirmWhenReset: Boolean = true,
    private val requireQRCodeConfirmScreen: Boolean = true,
    private val appTheme: Int = R.style.FioriTheme_Onboarding,
    @Deprecated(message = "Deprecated since 4.0.6", replaceWith = ReplaceWith("fullScreen"))
    private val fioriStyleForCustomFlow: Boolean = false,
    private val needConfirmWhenDeleteRegistration: Boolean = true,
    private val needConfirmWhenLogout: Boolean = true,
    open val onboardingOrientation: OnboardingOrientation = OnboardingOrientation.UNSPECIFIED,
    open val oAuthAuthenticationOption: OAuth2WebOption = OAuth2WebOption.WEB_VIEW,
    open val signedQRCodeOption: SignedQRCodeOption = SignedQRCodeOption.UNSPECIFIED,
    private val fullScreen : Boolean = false,
    open val enablePKCE: Boolean = true,
    open val skipRestoreFlowScreens: Boolean = true,
    open val resetOnTimeoutSignInScreen: Boolean = false,
    open val resetOnRestoreSignInScreen: Boolean = true,
    open val scannerIntentAction : String = "scan",
    private val needNotificationPermission: Boolean = true,
    open val showForgotPasscodeOnLimitExceeded: Boolean = true,
    // If this option is set to true, SDK will clear passcode history when user reset passcode.
    open val clearPasscodeHistoryWhenForgot: Boolean = false

) {

    /**
     * Flag that indicates format of information message sent from business logic
     */
    open fun infoMessageOption(): InfoMessageOption = infoMessageOption

    /**
     * Flag that indicates App Activation option supported by the consuming app
     */
    open fun activationOption(): ActivationOption = activationOption

    /**
     * Flag that is set to true when EULA acceptance screen during Onboarding should be skipped.
     */
    open fun excludeOnBoardingEulaScreen(): Boolean = excludeEula

    /**
     * Flag that is set to true if app wants to exclude the EULA screen when creating an account.
     * The default value is `false`.
     */
    open fun excludeEulaWhenCreateAccount(): Boolean = excludeEulaWhenCreateAccount

    /**
     * Flag that indicates if a confirmation is needed from user before proceeds.
     * When user tries to reset the account and the value is true, there is a confirmation screen where user can cancel the Reset Account action.
     * The default value is true.
     */
    open val isResetConfirmationNeeded: Boolean get() = needConfirmWhenReset

    /**
     * Flag that indicates if a confirmation dialog is needed.
     * When user tries to delete application registration (local stored securestore) to get ready for new registration,
     * when this value is true, a confirmation dialog will prompt user to confirm the deletion.
     * The default value is `true`.
     */
    open val isDeleteRegistrationConfirmationNeeded: Boolean get() = needConfirmWhenDeleteRegistration

    /**
     * Flag that indicates if a confirmation dialog is shown before logging out.
     * The default value is `true`.
     */
    open val isLogoutConfirmationNeeded: Boolean get() = needConfirmWhenLogout

    /**
     * Flag that indicates if a confirmation screen is needed after a QR Code scan.
     * The default value is true.
     */
    open fun requireQRCodeConfirmScreen(): Boolean = requireQRCodeConfirmScreen

    /**
     * Flag that indicates application theme. Default value is [R.style.FioriTheme_Onboarding].
     */
    open val applicationTheme: Int get() = appTheme

    /**
     * Indicator of whether to apply the Fiori style to custom flows.
     */
    @Deprecated(message = "Deprecated since 4.0.6", replaceWith = ReplaceWith("isFullScreen"))
    open val isApplyFioriStyleForCustomFlow: Boolean get() = fioriStyleForCustomFlow

    /**
     * Indicator of whether to apply a full-screen Fiori theme. The default value is `false`.
     */
    open val isFullScreen: Boolean get() = fullScreen

    /**
     * Flag that indicates if the POST_NOTIFICATION permission needs to be granted by the user.
     * The default value is `true`.
     */
    open val isNotificationPermissionNeeded: Boolean get() = needNotificationPermission

    /**
     * Set FlowOption's theme to given theme ID
     * @param theme theme ID to update the option to
     * @return new instance of FlowOptions with application theme set to given theme
     */
    internal fun changeFlowOptionTheme(theme: Int): FlowOptions = Builder(this).setApplicationTheme(theme).build()

    /**
     * Configuration option builder
     */
    class Builder {
        // These defaults duplicate the FlowOptions constructor defaults. If the two diverge,
        // Builder().build() and FlowOptions() produce different configurations, so change both
        // together.
        private var infoMessageOption: InfoMessageOption = InfoMessageOption.TOAST
        private var activationOption: ActivationOption = ActivationOption.CHOOSE_BETWEEN_DS_QR
        private var excludeEula = false
        private var needConfirmWhenReset = true
        private var requireQRCodeConfirmScreen = true
        // The theme is a style resource id, not a flag. Any Int is accepted here; no check is made
        // that it names a real style.
        private var appTheme = R.style.FioriTheme_Onboarding
        private var excludeEulaWhenCreateAccount = false
        private var fioriStyleForCustomFlow = false
        private var needConfirmWhenDeleteRegistration = true
        private var needConfirmWhenLogout = true
        private var onboardingOrientation: OnboardingOrientation = OnboardingOrientation.UNSPECIFIED
        private var oAuthAuthenticationOption: OAuth2WebOption = OAuth2WebOption.WEB_VIEW
        private var signedQRCodeOption: SignedQRCodeOption = SignedQRCodeOption.UNSPECIFIED
        private var fullScreen = false
        // PKCE is on by default. Turning it off through the builder is carried unchanged into the
        // built options.
        private var enablePKCE = true
        // True by default, so restore flow screens are bypassed unless a caller sets this to
        // false.
        private var skipRestoreFlowScreens = true
        private var resetOnTimeoutSignInScreen = false
        // The two reset defaults differ on purpose in the values shown: after a restore the reset
        // option is offered (true), after a session timeout it is not (false).
        private var resetOnRestoreSignInScreen = true
        // The default action string "scan" is passed through unchanged. An empty or unknown action
        // is not rejected here.
        private var scannerIntentAction = "scan"
        private var needNotificationPermission = true
        private var showForgotPasscodeOnLimitExceeded = true
        // False by default, so passcode history is kept on a forgot-passcode reset unless a caller
        // opts in.
        private var clearPasscodeHistoryWhenForgot = false

        // Starts from the field defaults above, equivalent to the FlowOptions constructor
        // defaults.
        constructor() {
            // default constructor
        }

        // Starts from the values of an existing options instance
        constructor(option: FlowOptions) {
            // Every other value is read through the open accessor, so a subclass that overrides
            // one of these getters passes the overridden value into the copy. The result is always
            // a plain FlowOptions, never the subclass, so any other behaviour the subclass
            // overrides is dropped.
            this.infoMessageOption = option.infoMessageOption()
            this.activationOption = option.activationOption()
            this.excludeEula = option.excludeOnBoardingEulaScreen()
            this.excludeEulaWhenCreateAccount = option.excludeEulaWhenCreateAccount()
            this.needConfirmWhenReset = option.isResetConfirmationNeeded
            this.requireQRCodeConfirmScreen = option.requireQRCodeConfirmScreen()
            this.appTheme = option.applicationTheme
            // The deprecated style flag is still copied so that a FlowOptions round-tripped
            // through the builder keeps whatever the caller set. Removing this line would silently
            // reset it to false on every theme change.
            this.fioriStyleForCustomFlow = option.isApplyFioriStyleForCustomFlow
            this.needConfirmWhenDeleteRegistration = option.isDeleteRegistrationConfirmationNeeded
            this.needConfirmWhenLogout = option.isLogoutConfirmationNeeded
            this.onboardingOrientation = option.onboardingOrientation
            this.oAuthAuthenticationOption = option.oAuthAuthenticationOption
            this.signedQRCodeOption = option.signedQRCodeOption
            // The copy constructor reads the private constructor properties directly (fullScreen,
            // needNotificationPermission), not their open getters. A subclass that overrides
            // isFullScreen or isNotificationPermissionNeeded therefore does not carry the override
            // into the copy; only the constructor argument is copied.
            this.fullScreen = option.fullScreen
            this.enablePKCE = option.enablePKCE
            this.skipRestoreFlowScreens = option.skipRestoreFlowScreens
            this.resetOnTimeoutSignInScreen = option.resetOnTimeoutSignInScreen
            this.resetOnRestoreSignInScreen = option.resetOnRestoreSignInScreen
            this.scannerIntentAction = option.scannerIntentAction
            this.needNotificationPermission = option.needNotificationPermission
            this.showForgotPasscodeOnLimitExceeded = option.showForgotPasscodeOnLimitExceeded
            this.clearPasscodeHistoryWhenForgot = option.clearPasscodeHistoryWhenForgot
        }

        // Each call creates a new, independent FlowOptions from the current field values. The
        // builder stays usable afterwards, so later setter calls do not affect instances already
        // built.
        fun build(): FlowOptions {
            // Arguments are positional and must match the FlowOptions constructor order exactly.
            // Most neighbouring parameters are Booleans, so a swapped pair still compiles and
            // silently exchanges two settings. Any new option has to be added to the constructor,
            // the builder field list, the copy constructor and this call in the same position.
            return FlowOptions(
                this.infoMessageOption,
                this.activationOption,
                this.excludeEula,
                this.excludeEulaWhenCreateAccount,
                this.needConfirmWhenReset,
                this.requireQRCodeConfirmScreen,
                this.appTheme,
                this.fioriStyleForCustomFlow,
                this.needConfirmWhenDeleteRegistration,
                this.needConfirmWhenLogout,
                this.onboardingOrientation,
                this.oAuthAuthenticationOption,
                this.signedQRCodeOption,
                this.fullScreen,
                this.enablePKCE,
                this.skipRestoreFlowScreens,
                this.resetOnTimeoutSignInScreen,
                this.resetOnRestoreSignInScreen,
                this.scannerIntentAction,
                this.needNotificationPermission,
                this.showForgotPasscodeOnLimitExceeded,
                this.clearPasscodeHistoryWhenForgot
            )
        }

        /**
         * Set the flag to indicate whether confirmation is needed from user when he tries to log out
         * @param confirm value to be used
         * @return reference to [Builder] instance so you could go on changing options
         */
        fun setNeedConfirmForLogout(confirm: Boolean) = apply { this.needConfirmWhenLogout = confirm }

        /**
         * Set the flag to indicate whether confirmation is needed from user when he tries to delete application registration.
         * @param confirm value to be used
         * @return reference to [Builder] instance so you could go on changing options
         */
        fun setNeedConfirmForRegistrationDeletion(confirm: Boolean) = apply { this.needConfirmWhenDeleteRegistration = confirm }

        /**
         * Set the flag to apply standard Fiori styles to custom flows.
         * @param applyTheme value to be used
         * @return reference to [Builder] instance so you could go on changing options
         */
        @Deprecated(message = "Deprecated since 4.0.6", replaceWith = ReplaceWith("setFullScreen"))
        fun setApplyThemeForCustomFlow(applyTheme: Boolean) = apply { this.fioriStyleForCustomFlow = applyTheme }

        /**
         * Set the flag to load full screen Fiori theme.
         * @param fullscreen value to be used
         * @return reference to [Builder] instance so you could go on changing options
         */
        fun setFullScreen(fullscreen: Boolean) = apply { this.fullScreen = fullscreen }

        /**
         * Set the flag to store the application theme.
         * @param theme value to be used
         * @return reference to [Builder] instance so you could go on changing options
         */
        fun setApplicationTheme(theme: Int) = apply { this.appTheme = theme }

        /**
         * Set the flag to require the QR code confirmation screen (Defaulted to `true`)
         * @param require value to be used
         * @return reference to [Builder] instance so you could go on changing options
         */
        fun setRequireQRCodeConfirmScreen(require: Boolean) = apply { this.requireQRCodeConfirmScreen = require }

        /**
         * Set the flag to indicate whether there need to be a confirmation dialog displayed when user tries to reset account.
         * @param confirm value to be used
         * @return reference to [Builder] instance so you could go on changing options
         */
        fun setNeedConfirmWhenReset(confirm: Boolean) = apply { this.needConfirmWhenReset = confirm }

        /**
         * Set the flag to exclude the EULA screen when creating an account.
         * @param exclude value to be used
         * @return reference to [Builder] instance so you could go on changing options
         */
        fun setExcludeEulaForCreateAccount(exclude: Boolean) = apply {this.excludeEulaWhenCreateAccount = exclude}

        /**
         * Set the flag to exclude EULA acceptance screen during Onboarding
         * @param exclude value to be used
         * @return reference to [Builder] instance so you could go on changing options
         */
        fun setExcludeEulaForOnboarding(exclude: Boolean) = apply { this.excludeEula = exclude }

        /**
         * Set the flag to indicate format of information message from business logic
         * @param infoMessageOption value to be used
         * @return reference to [Builder] instance so you could go on changing options
         */
        fun setInfoMessageOption(infoMessageOption: InfoMessageOption) = apply { this.infoMessageOption = infoMessageOption }

        /**
         * Set the flag to indicate App Activation option supported by consuming app
         * @param activationOption value to be used
         * @return reference to [Builder] instance so you could go on changing options
         */
        fun setActivationOption(activationOption: ActivationOption) = apply { this.activationOption = activationOption }

        /**
         * Sets the flag for indicating a preference on the type of the user Agent the OAuth service will use when
         * performing the authentication step, during the on-boarding process.
         * @param authenticationOption value to be used (default is [OAuth2WebOption#WEB_VIEW])
         * @return reference to [Builder] instance so you could go on changing options
         */
        fun setOAuthAuthenticationOption(authenticationOption: OAuth2WebOption) = apply { this.oAuthAuthenticationOption = authenticationOption }

        /**
         * Set the flag to indicate orientation to be locked during Onboarding
         * @param orientation value to be used
         * @return reference to [Builder] instance so you could go on changing options
         */
        fun setOnboardingOrientation(orientation: OnboardingOrientation) = apply { this.onboardingOrientation = orientation }

        /**
         * Sets this flag to indicate which action to take for a Signed QR Code. Refer to
         * [SignedQRCodeOption] enum options for more details.
         * @param signedQRCodeOption value to be used
         * @return reference to [Builder] instance so you could go on changing options
         */
        fun setSignedQRCodeOption(signedQRCodeOption: SignedQRCodeOption) = apply {this.signedQRCodeOption = signedQRCodeOption}

        /**
         * Sets flag to indicate usage of Proof Key for Code Exchange (PKCE) by OAuth2 clients
         * @param enablePKCE value to be used (default is `true`)
         * @return reference to [Builder] instance so you could go on changing options.
         */
        fun setEnablePKCE(enablePKCE: Boolean) = apply {this.enablePKCE = enablePKCE}

        /**
         * Sets flag to indicate whether to bypass the screens of the restore flow.
         * @param skipRestoreFlowScreens value to be used (default is `true`)
         * @return reference to [Builder] instance so you could go on changing options.
         */
        fun setSkipRestoreFlowScreens(skipRestoreFlowScreens : Boolean) = apply {this.skipRestoreFlowScreens = skipRestoreFlowScreens}

        /**
         * Sets flag to indicate whether to show a reset option on the sign in screen after Session Timeout.
         * @param showReset value to be used (default is `false`)
         * @return reference to [Builder] instance so you could go on changing options.
         */
        fun setResetOnTimeoutSignInScreen(showReset: Boolean) = apply {this.resetOnTimeoutSignInScreen =showReset}

        /**
         * Sets flag to indicate whether to show a reset option on the sign in screen after a restore.
         * @param showReset value to be used (default is `true`)
         * @return reference to [Builder] instance so you could go on changing options.
         */
        fun setResetOnRestoreSignInScreen(showReset: Boolean) = apply { this.resetOnRestoreSignInScreen = showReset}

        /**
         * Sets the intent action to launch to scan QR or Barcode.
         * @param scannerIntentAction value to be used (default is `"scan"`)
         * @return reference to [Builder] instance so you could go on changing options.
         */
        fun setScannerIntentAction(scannerIntentAction: String) = apply { this.scannerIntentAction = scannerIntentAction }

        /**
         * Sets the flag to indicate if POST_NOTIFICATION permission need to be granted by the user.
         * Set this flag to false for custom POST_NOTIFICATION permission handling.
         * @param required value to be used  (default is true)
         * @return reference to [Builder] instance so you could go on changing options.
         */
        fun setNeedNotificationPermission(required: Boolean) = apply { this.needNotificationPermission = required }

        // Set this as true to show "Forgot Passcode" button when passcode limit exceeded.
        fun setShowForgotPasscodeOnLimitExceeded(showForgotPasscodeOnLimitExceeded: Boolean) = apply { this.showForgotPasscodeOnLimitExceeded = showForgotPasscodeOnLimitExceeded }

        // If this option is set to true, SDK will clear passcode history when user reset passcode (forgot passcode).
        fun setClearPasscodeHistoryWhenForgot (clearPasscodeHistoryWhenForgot : Boolean) = apply { this.clearPasscodeHistoryWhenForgot = clearPasscodeHistoryWhenForgot }
    }
}
