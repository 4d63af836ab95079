package com.sap.cloud.mobile.onboarding.consent;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.Settings;

import java.util.ArrayList;

@Deprecated
public class ConsentScreenSettings extends Settings {

    /**
     * Pre-defined defaults will be supplied for
     * - screenType
     * - acceptButton
     * - denyButton
     * - screens
     */

    /**
     * A string to identify which ConsentScreen triggered ACCEPTED or DENIED Result
     */
    static final String ID = "ID";
    private String _id;

    /**
     * Type of ConsentScreen
     * REQUIRED: screen must be acted up (ACCEPTED)
     * OPTIONAL: accepting only necessary to continue with app, screen can be skipped
     * HIPAA: screen must be scrolled to a bottom before Accept may be tapped
     */
    public enum ScreenType {REQUIRED, OPTIONAL, HIPAA}

    static final String SCREEN_TYPE = "SCREEN_TYPE";
    private ScreenType screenType;

    /**
     * An ArrayList of Screens for this ConsentActivity
     */
    static final String SCREENS = "SCREENS";
    /**
     * The aScreen entries are stored in an Intent as a Serializable, so they must be serialisable.
     */
    private ArrayList<aScreen> _screens;

    /**
     * Accept & Deny button labels
     */
    static final String KEY_CONSENT_BUTTON_ACCEPT = "ACCEPT_BUTTON";
    private String acceptButton;
    static final String KEY_CONSENT_BUTTON_DENY = "DENY_BUTTON";
    private String denyButton;

    /**
     * Create Settings with default values.
     */
    public ConsentScreenSettings() {
        setDefaults();
    }

    /**
     * Populate Settings from Intent extras.
     */
    public ConsentScreenSettings(final Intent intent) {
        _id = intent.getStringExtra(ID);
        // These casts throw a ClassCastException if the extras hold a different type under the
        // same key.
        screenType = (ConsentScreenSettings.ScreenType) intent.getSerializableExtra(SCREEN_TYPE);
        _screens = (ArrayList<aScreen>) intent.getSerializableExtra(SCREENS);
        acceptButton = intent.getStringExtra(KEY_CONSENT_BUTTON_ACCEPT);
        denyButton = intent.getStringExtra(KEY_CONSENT_BUTTON_DENY);
        // Runs after reading the extras, so it fills in only the values the intent did not supply.
        setDefaults();
    }

    /**
     * Apply default values for unspecified settings.
     */
    private void setDefaults() {
        if (_id == null) {
            // An empty id is still passed on with the Accept or Deny result.
            _id = "";
        }

        if (screenType == null) {
            screenType = ScreenType.REQUIRED;
        }

        if (_screens == null) {
            _screens = new ArrayList<>();
        }

        if (acceptButton == null) {
            acceptButton = "ALLOW";
        }
        if (denyButton == null) {
            denyButton = "DENY";
        }
    }

    public String getId() {
        return _id;
    }

    public void setId(final String id) {
        _id = id;
    }

    public ScreenType getScreenType() {
        return screenType;
    }

    public void setScreenType(ScreenType screenType) {
        this.screenType = screenType;
    }

    /**
     * Get title of screen. ConsentScreen Activity calls this
     * with an index == to the currentPage.
     *
     * @param index of the ArrayLIst to retrieve
     * @return the title for that index
     */
    public String getTitle(int index) {
        // Out-of-range indexes return null here, but the content, learnMore and learnMoreUrl
        // getters below check only for an empty list, so a bad index there throws
        // IndexOutOfBoundsException.
        if ((_screens.size() >= 1) && ((index >= 0) && (index < _screens.size()))) {
            return _screens.get(index).title;
        }
        return null;
    }

    /**
     * Get content of screen. ConsentScreen Activity calls this
     * with an index == to the currentPage.
     *
     * @param index of the ArrayLIst to retrieve
     * @return the content for that index
     */
    public String getContent(int index) {
        if (_screens.size() < 1) {
            return null;
        }
        return _screens.get(index).content;
    }

    /**
     * Get 'Learn More' string of screen. ConsentScreen Activity calls this
     * with an index == to the currentPage.
     *
     * @param index of the ArrayLIst to retrieve
     * @return the 'Learn More' string for that index
     */
    public String getLearnMore(int index) {
        if (_screens.size() < 1) {
            return null;
        }

        return _screens.get(index).learnMore;
    }

    /**
     * Get 'Learn More' URL String of screen. ConsentScreen Activity calls this
     * with an index == to the currentPage.
     *
     * @param index of the ArrayLIst to retrieve
     * @return the 'Learn More' URL string for that index
     */
    public String getLearnMoreUrl(int index) {
        if (_screens.size() < 1) {
            return null;
        }
        return _screens.get(index).learnMoreUrl;
    }

    public String getAcceptButton() {
        return acceptButton;
    }

    public void setAcceptButton(String acceptButton) {
        this.acceptButton = acceptButton;
    }

    public String getDenyButton() {
        return denyButton;
    }

    public void setDenyButton(String denyButton) {
        this.denyButton = denyButton;
    }

    /**
     * Save settings to INTENT
     */
    @Override
    public void saveToIntent(final Intent intent) {
        // Checked at save time as well, so an empty configuration fails when the caller builds the
        // intent rather than later inside the activity.
        if (screenCount() < 1) {
            throw new IllegalArgumentException("ConsentScreenSettings:saveToIntent. Settings:Screens cannot be empty.");
        }
        intent.putExtra(ID, _id);
        intent.putExtra(SCREEN_TYPE, screenType);
        // The list is put as a Serializable ArrayList; the constructor that takes an Intent reads
        // it back under the same key.
        intent.putExtra(SCREENS, _screens);
        intent.putExtra(KEY_CONSENT_BUTTON_ACCEPT, acceptButton);
        intent.putExtra(KEY_CONSENT_BUTTON_DENY, denyButton);
    }

    /**
     * screenCount
     * Return the number of configured screens
     *
     * @return number of configured screens
     */
    public int screenCount() {
        return _screens.size();
    }


    /**
     * addScreen
     * Add a screen to the Consent Activity
     *
     * @param title,      Title String of screen
     * @param content,    Content String of screen
     * @param learnMore,  Label string for Learn-More prompt
     * @param learnMoreUrl, Url to external learn more location
     */
    public void addScreen(String title, String content, String learnMore, String learnMoreUrl) {
        // Screens are shown in the order they are added; the first screen added becomes page 1.
        final aScreen screen = new aScreen(title, content, learnMore, learnMoreUrl);
        _screens.add(screen);
    }
}
