package com.sap.cloud.mobile.fiori.onboarding

import android.content.Context
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.FrameLayout

import com.sap.cloud.mobile.fiori.onboarding.ext.ScreenSettings

/**
 * A custom view screen that can provide action bar contribution.
 *
 * Pre-defined screen developers could subclass this class together with overriding the [onCreateOptionsMenu] for screen specific action bar menu initialization.
 *
 * Action bar item click is possible by also check inside [onOptionMenuItemClicked] in screen and perform cross-screen navigation when certain menu item has been clicked.
 *
 * @see BaseScreen
 */
abstract class ActionBarContributionScreen<T : ScreenSettings> constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defaultAttr: Int = 0,
    defaultStyle: Int = 0
) : FrameLayout(context, attributeSet, defaultAttr, defaultStyle), BaseScreen<T> {

    /**
     * Virtual method for host to do onCreateOptionMenu checking with screen, if it is implemented.
     *
     * Screen developer could do explicit menu inflating in method.
     *
     * Note: To use screen specific implementation, the screen must extend [ActionBarContributionScreen]
     *
     * @param menu contains the menu items to populate
     * @param inflater for menu inflation
     */
    open fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // default to do nothing
    }

    /**
     * Virtual method for host to delegate menu item click handling.
     *
     * Note: To use screen specific implementation, the screen must extend [ActionBarContributionScreen]
     *
     * @param item is the menu item that was selected
     *
     * @return a boolean of whether this menu item click event was consumed here
     */
    open fun onOptionMenuItemClicked(item: MenuItem): Boolean {
        // Returning false leaves the click unconsumed, so the host can pass it on to its own
        // handling or to other screens. Only a subclass that handles a specific item should return
        // true for it. Any other item still needs false, so that no unrelated click is swallowed.
        return false
    }
}
