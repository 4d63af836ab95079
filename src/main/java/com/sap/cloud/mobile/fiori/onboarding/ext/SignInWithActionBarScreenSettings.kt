package com.sap.cloud.mobile.fiori.onboarding.ext

import android.os.Parcel
import android.os.Parcelable

/**
 * Configure the settings for the SignInWithActionBar.
 *
 * Use the `Builder` class to customize the screen.
 * The `Builder` contains optional parameters described below.
 */
class SignInWithActionBarScreenSettings : ScreenSettings {

    // screen title
    var screenTitle = null as String?

    // signin button label
    var signinButtonLabel = null as String?

    // shows the switch button
    var showSwitchButton = false

    // shows the forget passcode button
    var showForgetPasscodeButton = true

    // switch button label
    var switchButtonLabel = null as String?

    // forget passcode button label
    var forgetPasscodeButtonLabel = null as String?

    // search query hint
    var searchQueryHint = null as String?

    // shows the update biometric functionality
    var showUpdateBiometric = false

    // update biometric label
    var updateBiometricLabel = null as String?

    // one retry left error message
    var oneRetryLeftErrorMessage = null as String?

    // multiple retry left error message
    var multipleRetryLeftErrorMessage = null as String?

    // forgot passcode confirmation title
    var forgotPasscodeConfirmationTitle = null as String?

    // forgot passcode confirmation message
    var forgotPasscodeConfirmationMessage = null as String?

    // forgot passcode confirmation positive button
    var forgotPasscodeConfirmationPositiveButton = null as String?

    // forgot passcode confirmation negative button
    var forgotPasscodeConfirmationNegativeButton = null as String?

    // passcode hint text that appears in passcode edit text
    var passcodeHint = null as String?

    // The text display on the reset client button
    var resetClientButtonLabel: String? = null

    // Creates instances from a Parcel.
    companion object CREATOR : Parcelable.Creator<SignInWithActionBarScreenSettings> {
        /**
         * Every object written by writeToParcel is read back through the Parcel constructor.
         */
        override fun createFromParcel(parcel: Parcel) = SignInWithActionBarScreenSettings(parcel)
        /**
         * Slots start as null; the framework fills them.
         */
        override fun newArray(size: Int) = arrayOfNulls<SignInWithActionBarScreenSettings>(size)
    }

    /**
     * `Builder` builds default screen settings
     */
    class Builder {
        // screen title
        internal var screenTitle: String? = null

        // signin button label
        internal var signinButtonLabel: String? = null

        // shows the switch button
        internal var showSwitchButton: Boolean = false

        // shows the forget passcode button
        internal var showForgetPasscodeButton = true

        // switch button label
        internal var switchButtonLabel: String? = null

        // forget passcode button label
        internal var forgetPasscodeButtonLabel: String? = null

        // search query hint
        internal var searchQueryHint: String? = null

        // shows the update biometric functionality
        internal var showUpdateBiometric: Boolean = false

        // update biometric label
        internal var updateBiometricLabel: String? = null

        // One retry left error message
        internal var oneRetryLeftErrorMessage: String? = null

        // Multiple retry left error message
        internal var multipleRetryLeftErrorMessage: String? = null

        // Forgot passcode confirmation title
        internal var forgotPasscodeConfirmationTitle: String? = null

        // Forgot passcode confirmation message
        internal var forgotPasscodeConfirmationMessage: String? = null

        // Forgot passcode confirmation positive button
        internal var forgotPasscodeConfirmationPositiveButton: String? = null

        // Forgot passcode confirmation negative button
        internal var forgotPasscodeConfirmationNegativeButton: String? = null

        // Passcode hint text
        internal var passcodeHint: String? = null

        // The text display on the reset client button
        internal var resetClientButtonLabel: String? = null

        /**
         * Each call makes a new settings object from the builder's current values. Later setter
         * calls on the same builder do not change objects already built.
         */
        fun build(): SignInWithActionBarScreenSettings {
            return SignInWithActionBarScreenSettings(this)
        }

        /**
         * Sets the error message when there is a single Passcode retry left
         *
         * @param message the message
         */
        fun setOneRetryLeftErrorMessage(message: String): Builder {
            // Later calls replace earlier ones. There is no way to clear this back to null through
            // the builder, because the parameter is non-null.
            oneRetryLeftErrorMessage = message
            return this
        }

        /**
         * Sets the error message when there are multiple Passcode retries left
         *
         * @param message the message
         */
        fun setMultipleRetryLeftErrorMessage(message: String): Builder {
            multipleRetryLeftErrorMessage = message
            return this
        }

        /**
         * Sets the label for the user switch button on the SignInActionBarScreen.
         *
         * @param label the label text for the button
         */
        fun setSwitchButtonLabel(label: String): Builder {
            switchButtonLabel = label
            return this
        }

        /**
         * Sets the label of the "Forget Passcode?" button
         *
         * @param label the label for the button
         */
        fun setForgetPasscodeButtonLabel(label: String): Builder {
            forgetPasscodeButtonLabel = label
            return this
        }

        /**
         * Sets the hint for the search item on the SignInActionBarScreen.
         *
         * @param hint the hint text for the search field
         */
        fun setSearchQueryHint(hint: String): Builder {
            searchQueryHint = hint
            return this
        }

        /**
         * Sets to shows the update biometric functionality.
         *
         * @param show  true to show the update biometric functionality, false otherwise
         */
        fun setShowUpdateBiometric(show: Boolean): Builder {
            // Defaults to false, so the update biometric functionality stays hidden unless enabled
            // here.
            this.showUpdateBiometric = show
            return this
        }

        /**
         * Sets the label of the update biometric button.
         *
         * @param label the label text for the button
         */
        fun setUpdateBiometricLabel(label: String): Builder {
            this.updateBiometricLabel = label
            return this
        }

        /**
         * Sets the title of the Sign in with action bar screen.
         *
         * @param title the title text
         */
        fun setScreenTitle(title: String?): Builder {
            // Accepts null, which resets the title to its unset state, unlike most of the other
            // setters.
            this.screenTitle = title
            return this
        }

        /**
         * Sets the button label for the Sign in with action bar screen.
         *
         * @param buttonLabel the label text for the button
         */
        fun setSignInButtonLabel(buttonLabel: String?): Builder {
            // Accepts null, which clears a label set earlier.
            this.signinButtonLabel = buttonLabel
            return this
        }

        /**
         * Sets whether to shows the switch button on the SignInActionBarScreen.
         *
         * @param showSwitchButton  true to show the switch button functionality, false otherwise
         */
        fun setShowSwitchButton(showSwitchButton: Boolean): Builder {
            // Defaults to false on a fresh builder, so the switch button is hidden unless this is
            // called with true.
            this.showSwitchButton = showSwitchButton
            return this
        }

        /**
         * Sets the button label for the "Reset Client" button on the SignInActionBarScreen.
         *
         * @param buttonLabel the label text for the button
         */
        fun setResetClientButtonLabel(buttonLabel: String?): Builder {
            // Accepts null, which clears a label set earlier.
            this.resetClientButtonLabel = buttonLabel
            return this
        }

        /**
         * Sets whether to shows the forget passcode button on the SignInActionBarScreen.
         *
         * @param showForgetPasscodeButton  true to show the forget passcode button functionality, false otherwise
         */
        fun setShowForgetPasscodeButton(showForgetPasscodeButton: Boolean): Builder {
            // Defaults to true on a fresh builder, so the button shows unless this is called with
            // false.
            this.showForgetPasscodeButton = showForgetPasscodeButton
            return this
        }

        /**
         * Show the title of the forgot passcode confirmation dialog alert.
         *
         * @param title the title text
         */
        fun setForgotPasscodeConfirmationTitle(title: String): Builder {
            this.forgotPasscodeConfirmationTitle = title
            return this
        }

        /**
         * Show the message of the forgot passcode confirmation dialog alert.
         *
         * @param message the message text
         */
        fun setForgotPasscodeConfirmationMessage(message: String): Builder {
            this.forgotPasscodeConfirmationMessage = message
            return this
        }

        /**
         * Sets the text of the positive button ("Yes") when confirming "Forgot Passcode"
         *
         * @param label the text of the button
         */
        fun setForgotPasscodeConfirmationPositiveButton(label: String): Builder {
            this.forgotPasscodeConfirmationPositiveButton = label
            return this
        }

        /**
         * Sets the text of the negative button ("No") when confirming "Forget Passcode"
         * @param label the text of the button
         */
        fun setForgotPasscodeConfirmationNegativeButton(label: String): Builder {
            this.forgotPasscodeConfirmationNegativeButton = label
            return this
        }

        /**
         * Sets the hint guiding users to enter their passcode
         *
         * @param passcodeHint the hint displayed
         */
        fun setPasscodeHint(passcodeHint: String): Builder {
            // The non-null parameter means the builder cannot reset this to null once set.
            this.passcodeHint = passcodeHint
            return this
        }
    }

    /**
     * Construct an `SignInWithActionBarScreenSettings` object with the
     * specified values.
     */
    constructor(builder: Builder) : this() {
        // Copies every builder field, nulls included, so a built object never keeps a value set on
        // it before this call. A field added to Builder must also be copied here, or it is
        // silently dropped.
        screenTitle = builder.screenTitle
        signinButtonLabel = builder.signinButtonLabel
        showSwitchButton = builder.showSwitchButton
        showForgetPasscodeButton = builder.showForgetPasscodeButton
        switchButtonLabel = builder.switchButtonLabel
        forgetPasscodeButtonLabel = builder.forgetPasscodeButtonLabel
        searchQueryHint = builder.searchQueryHint
        showUpdateBiometric = builder.showUpdateBiometric
        updateBiometricLabel = builder.updateBiometricLabel
        oneRetryLeftErrorMessage = builder.oneRetryLeftErrorMessage
        multipleRetryLeftErrorMessage = builder.multipleRetryLeftErrorMessage
        forgotPasscodeConfirmationTitle = builder.forgotPasscodeConfirmationTitle
        forgotPasscodeConfirmationMessage = builder.forgotPasscodeConfirmationMessage
        forgotPasscodeConfirmationPositiveButton = builder.forgotPasscodeConfirmationPositiveButton
        forgotPasscodeConfirmationNegativeButton = builder.forgotPasscodeConfirmationNegativeButton
        passcodeHint = builder.passcodeHint
        resetClientButtonLabel = builder.resetClientButtonLabel
    }

    /**
     * The no-arg constructor is the target of the other two constructors. Property initializers
     * run first, so the defaults (showForgetPasscodeButton true, other flags false, labels null)
     * apply before builder or parcel values overwrite them.
     */
    constructor () : super()

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data has no field names,
     * so reordering, adding or removing a field on one side only shifts every later read onto the
     * wrong value. Keep this constructor and writeToParcel changed together.
     */
    constructor(parcel: Parcel) : this() {
        // readString returns null for a null string written by writeString, so unset labels stay
        // null after the round trip.
        screenTitle = parcel.readString()
        signinButtonLabel = parcel.readString()
        // Any int other than 1 yields false. This mirrors writeToParcel, which writes 1 or 0.
        showSwitchButton = parcel.readInt()==1
        // The default of true is not kept here. The value always comes from the parcel, so a
        // parcel written with 0 gives false.
        showForgetPasscodeButton = parcel.readInt()==1
        switchButtonLabel = parcel.readString()
        forgetPasscodeButtonLabel = parcel.readString()
        searchQueryHint = parcel.readString()
        showUpdateBiometric = parcel.readInt()==1
        updateBiometricLabel = parcel.readString()
        oneRetryLeftErrorMessage = parcel.readString()
        multipleRetryLeftErrorMessage = parcel.readString()
        forgotPasscodeConfirmationTitle = parcel.readString()
        forgotPasscodeConfirmationMessage = parcel.readString()
        forgotPasscodeConfirmationPositiveButton = parcel.readString()
        forgotPasscodeConfirmationNegativeButton = parcel.readString()
        passcodeHint = parcel.readString()
        resetClientButtonLabel = parcel.readString()
    }

    /**
     * Returns 0 because only strings and ints are written, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Save the contents of the SignInActionBarScreenSettings.
     *
     * @param dest the parcel to write data to
     * @param flags mode of the parcel
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Write order must match the read order in the Parcel constructor. It is title, sign-in
        // label, switch flag, forget flag, then the strings, the biometric flag, and the remaining
        // strings in declaration order.
        dest.writeString(screenTitle)
        dest.writeString(signinButtonLabel)
        // Booleans are stored as ints: 1 for true, 0 for false. The reader treats only 1 as true,
        // so any other value read back becomes false.
        dest.writeInt(if (showSwitchButton) 1 else 0)
        dest.writeInt(if (showForgetPasscodeButton) 1 else 0)
        dest.writeString(switchButtonLabel)
        dest.writeString(forgetPasscodeButtonLabel)
        dest.writeString(searchQueryHint)
        dest.writeInt(if (showUpdateBiometric) 1 else 0)
        dest.writeString(updateBiometricLabel)
        dest.writeString(oneRetryLeftErrorMessage)
        dest.writeString(multipleRetryLeftErrorMessage)
        dest.writeString(forgotPasscodeConfirmationTitle)
        dest.writeString(forgotPasscodeConfirmationMessage)
        dest.writeString(forgotPasscodeConfirmationPositiveButton)
        dest.writeString(forgotPasscodeConfirmationNegativeButton)
        dest.writeString(passcodeHint)
        dest.writeString(resetClientButtonLabel)
    }
}
