/*
 * Builds a sign-in screen that inflates its layout binding into itself and lets the host enter a
 * passcode, pick a user from a list, or use a search and create-account options menu. initialize
 * applies the settings' labels and visibilities, falling back to string resources when a value is
 * null. The menu reads the same settings later, so initialize should run before the options menu
 * is created. The OK button's enabled state is driven by three things together: the passcode
 * change listener, showError and clearPasscode.
 */
package com.sap.cloud.mobile.fiori.onboarding

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.sap.cloud.mobile.fiori.formcell.FormCell
import com.sap.cloud.mobile.fiori.onboarding.ext.SignInWithActionBarScreenSettings
import com.sap.cloud.mobile.fiori.search.FioriSearchView
import com.sap.cloud.mobile.onboarding.R
import com.sap.cloud.mobile.onboarding.databinding.ScreenSignInBinding

import java.text.MessageFormat

/**
 * SignInWithActionBar screen layout menu
 */
class SignInWithActionBarScreen @JvmOverloads constructor (context: Context, attributeSet: AttributeSet? = null,
                                                           defaultAttr: Int = 0, defaultStyle: Int = 0)
    : ActionBarContributionScreen<SignInWithActionBarScreenSettings>(context, attributeSet, defaultAttr, defaultStyle) {
    /**
     * Inflated and attached to this view during construction; screenSignIn keeps the non-null
     * reference that every method uses.
     */
    private var _screenSignIn: ScreenSignInBinding? = ScreenSignInBinding.inflate(LayoutInflater.from(context), this, true)
    internal val screenSignIn = _screenSignIn!!

    val userListView: RecyclerView = screenSignIn.localUserList
    /**
     * Assigned only in onCreateOptionsMenu, so it stays null until the menu has been built.
     */
    private var searchView : FioriSearchView? = null
    /**
     * Stored by initialize so the menu and showError can read it later; while it is null, resource
     * defaults are used.
     */
    private var settings : SignInWithActionBarScreenSettings? = null

    // clients can set this to a callback when creating a SignInWithActionBarScreen
    var querySearchTextListener :  SearchView.OnQueryTextListener? = null

    /**
     * Invoked when the create-account menu item is clicked; when it is null, the click is still
     * reported as handled.
     */
    var createAccountOptionMenuHandler: (() -> Unit)? = null

    init {
        this.also { view ->
            userListView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            screenSignIn.signInPasscodeCell.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            // Keeps OK enabled only while the passcode is non-empty: typing one character enables
            // it, and deleting that character disables it again.
            screenSignIn.signInPasscodeCell.setCellValueChangeListener(object : FormCell.CellValueChangeListener<CharSequence>() {
                override fun cellChangeHandler(value: CharSequence?) {
                    screenSignIn.signInScreenOkButton.isEnabled = value != null && value.toString().isNotEmpty()
                }
            })
            // Pressing Done on the keyboard clicks OK only if OK is enabled; returning false
            // leaves the action unconsumed, so default handling still runs.
            screenSignIn.signInPasscodeCell.valueView.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE && v == screenSignIn.signInPasscodeCell.valueView && screenSignIn.signInScreenOkButton.isEnabled) screenSignIn.signInScreenOkButton.callOnClick()
                false
            }
        }

    }

    /**
     * Each flag maps to VISIBLE or GONE, so hidden buttons take no layout space, and each null
     * label falls back to its string resource.
     */
    override fun initialize(settings: SignInWithActionBarScreenSettings) {
        this.settings = settings
        screenSignIn.signInScreenSwitchAccountButton.visibility = if (settings.showSwitchButton)  View.VISIBLE else View.GONE
        screenSignIn.signInScreenForgetPasscodeButton.visibility = if (settings.showForgetPasscodeButton)  View.VISIBLE else View.GONE
        screenSignIn.signInUpdateBiometric.visibility = if (!settings.showUpdateBiometric) View.GONE else View.VISIBLE
        screenSignIn.signInScreenOkButton.text = settings.signinButtonLabel ?: context.getString(R.string.passcode_enter_button_text)
        screenSignIn.signInScreenTitle.text = settings.screenTitle ?: context.getString(R.string.basic_auth_title)
        screenSignIn.signInUpdateBiometric.text = settings.updateBiometricLabel ?: context.getString(R.string.sign_in_update_biometric)
        screenSignIn.signInScreenSwitchAccountButton.text = settings.switchButtonLabel ?: context.getString(R.string.sign_in_switch_acct)
        screenSignIn.signInScreenForgetPasscodeButton.text = settings.forgetPasscodeButtonLabel ?: context.getString(R.string.sign_in_forgot_passcode)
        screenSignIn.signInPasscodeCell.setHint(settings.passcodeHint ?: context.getString(R.string.sign_in_passcode_hint))
    }

    /**
     * The query hint and query listener are applied only here, so settings and
     * querySearchTextListener must be set before the menu is created to take effect.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val menuItem: MenuItem?
        inflater.inflate(R.menu.sign_in_user_menu, menu)
        menuItem = menu.findItem(R.id.sign_in_user_search_view)
        searchView = menuItem.actionView as FioriSearchView
        searchView!!.setBackgroundResource(R.color.transparent)
        settings?.let { settings ->
            settings.searchQueryHint?.let {
                searchView!!.setQueryHint(it)
            }
        }
        querySearchTextListener?.let { it ->
            searchView!!.setOnQueryTextListener(it)
        }
    }

    /**
     * The create-account item returns true; every other item is passed to the superclass.
     */
    override fun onOptionMenuItemClicked(item: MenuItem): Boolean  {
        return when (item.itemId) {
            R.id.sign_in_screen_crt_account_menu_item -> {
                this.createAccountOptionMenuHandler?.invoke()
                return true
            }
            else -> super.onOptionMenuItemClicked(item)
        }
    }

    /**
     * Removes both listeners installed in init before clearing the binding field.
     */
    override fun onScreenDestroy() {
        super.onScreenDestroy()
        screenSignIn.signInPasscodeCell.setCellValueChangeListener(null)
        screenSignIn.signInPasscodeCell.valueView.setOnEditorActionListener(null)
        _screenSignIn = null
    }

    /**
     * Shows either the user list or the sign-in container, never both at once.
     */
    fun switchToUserListView(userView: Boolean) {
        userListView.visibility = if (userView) View.VISIBLE else View.GONE
        screenSignIn.signInScreenContainer.visibility = if (userView) View.GONE else View.VISIBLE
    }

    fun setForgetPasscodeClickListener (listener: (View) -> Unit) {
        screenSignIn.signInScreenForgetPasscodeButton.setOnClickListener( listener )
    }


    fun setSwitchAccountClickListener (listener: (View) -> Unit) {
        screenSignIn.signInScreenSwitchAccountButton.setOnClickListener( listener )
    }

    fun getPasscode(): String = screenSignIn.signInPasscodeCell.value.toString()
    fun getForceUpdateBiometric(): Boolean = screenSignIn.signInUpdateBiometric.isChecked
    /**
     * OK is disabled explicitly rather than relying on the change listener to react to the empty
     * value.
     */
    fun clearPasscode() {
        screenSignIn.signInPasscodeCell.setValue("")
        screenSignIn.signInScreenOkButton.isEnabled = false
    }
    fun clearError() {
        screenSignIn.signInPasscodeCell.isErrorEnabled = false
        clearPasscode()
    }


    /**
     * Exactly 1 retry uses the single-attempt text without formatting. Any other count, including
     * 0, uses the multiple-attempt text with MessageFormat filling {0}; for example, the pattern
     * "{0} attempts left" with 3 gives "3 attempts left". Text from settings overrides the
     * resource whenever it is present.
     */
    fun showError(retryLeft : Int) {
        var errorMessage : String
        if (retryLeft == 1) {
            errorMessage = settings?.let { settings ->
                settings.oneRetryLeftErrorMessage ?: resources.getString(R.string.one_attempt_left_message)
            } ?: resources.getString(R.string.one_attempt_left_message)
        } else {
            errorMessage = settings?.let { settings ->
                settings.multipleRetryLeftErrorMessage ?: resources.getString(R.string.attempts_left_message)
            } ?: resources.getString(R.string.attempts_left_message)
            errorMessage = MessageFormat.format(errorMessage, retryLeft)
        }

        showError(errorMessage)
    }

    /**
     * Disables OK until the passcode is edited again, at which point the change listener
     * re-evaluates it.
     */
    fun showError(message : String) {
        screenSignIn.signInPasscodeCell.isErrorEnabled = true
        screenSignIn.signInPasscodeCell.setError(message)
        screenSignIn.signInScreenOkButton.isEnabled = false
    }

    fun forceUpdateBiometric(force : Boolean = false) {
        screenSignIn.signInUpdateBiometric.setChecked(force)
    }

    /**
     * Captured from the passcode cell on the first setUserName call, so later calls adjust from
     * the original params rather than from a modified copy.
     */
    var oriPasscodeLayout : ConstraintLayout.LayoutParams? = null
    @JvmOverloads
    fun setUserName(name: String, email: String? = null) {
        if (oriPasscodeLayout == null)
            oriPasscodeLayout = screenSignIn.signInPasscodeCell.layoutParams as ConstraintLayout.LayoutParams

        screenSignIn.signInScreenUserName.text = name
        // The avatar shows the uppercased first character, so "alice" gives "A"; name must be
        // non-empty because first() throws on an empty string.
        screenSignIn.imageAvatar.text = name.first().uppercaseChar().toString()

        if (!email.isNullOrEmpty()) {
            screenSignIn.signInScreenEmail.visibility = View.VISIBLE
            screenSignIn.signInScreenEmail.text = email
            screenSignIn.signInPasscodeCell.layoutParams = oriPasscodeLayout
        } else {
            screenSignIn.signInScreenEmail.visibility = View.GONE
            // Without an email, the cell gets a copy with topMargin 8, leaving the saved original
            // intact so a later call with an email can restore it.
            val layoutParams =  ConstraintLayout.LayoutParams(oriPasscodeLayout)
            layoutParams.topMargin = 8
            screenSignIn.signInPasscodeCell.layoutParams = layoutParams
        }
    }

    fun setPasscodeFieldEnabled(enabled: Boolean) {
        screenSignIn.signInPasscodeCell.isEnabled = enabled
    }

    fun showProgressBar(show: Boolean) {
        // Looked up by id on every call; INVISIBLE keeps the bar's layout space while it is
        // hidden.
        val progressBar = findViewById<View>(R.id.progress_bar)
        progressBar.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    fun setSignInClickListener(listener: (View) -> Unit) {
        screenSignIn.signInScreenOkButton.setOnClickListener(listener)
    }

}
