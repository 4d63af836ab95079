package com.sap.cloud.mobile.onboarding.launchscreen;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.sap.cloud.mobile.onboarding.utility.OnboardingType;
import com.sap.cloud.mobile.onboarding.utility.Settings;

import java.util.Arrays;
import java.util.Objects;

/**
 * Inherits {@link Settings} to provide launchscreen settings.
 *
 * @deprecated
 */
@Deprecated
public class LaunchScreenSettings extends Settings {

    /**
     * These keys are package-private, so only this package builds intents with them directly;
     * callers elsewhere go through the setters and saveToIntent.
     */
    static final String                KEY_LAUNCHSCREEN_PRIMARY_BUTTON = "KEY_LAUNCHSCREEN_PRIMARY_BUTTON";
    static final String                KEY_LAUNCHSCREEN_BUTTON_DEMO =  "KEY_LAUNCHSCREEN_BUTTON_DEMO";
    static final String                KEY_LAUNCHSCREEN_HEADLINE = "KEY_LAUNCHSCREEN_HEADLINE";
    static final String                KEY_LAUNCHSCREEN_ANIMATION_INTERVAL = "KEY_LAUNCHSCREEN_ANIMATION_INTERVAL";
    static final String                KEY_LAUNCHSCREEN_IMAGES = "KEY_LAUNCHSCREEN_IMAGES";
    static final String                KEY_LAUNCHSCREEN_TITLES = "KEY_LAUNCHSCREEN_TITLES";
    static final String                KEY_LAUNCHSCREEN_DESCRIPTIONS = "KEY_LAUNCHSCREEN_DESCRIPTIONS";
    static final String                KEY_LAUNCHSCREEN_URL_TERMS_OF_SERVICE = "KEY_LAUNCHSCREEN_URL_TERMS_OF_SERVICE";
    static final String                KEY_LAUNCHSCREEN_URL_PRIVACY = "KEY_LAUNCHSCREEN_URL_PRIVACY";
    /**
     * The value differs from the constant's name, so intents written with the literal
     * "WELCOME_SCREEN_TYPE" still match.
     */
    public static final String         KEY_WELCOME_SCREEN_TYPE = "WELCOME_SCREEN_TYPE";

    /**
     * The short key "demo" is public so other screens can read or write the demo flag without
     * going through this class.
     */
    public static final String         KEY_DEMO_AVAILABLE = "demo";

    private final static boolean       DEFAULT_DEMO_MODE = true;
    /**
     * Milliseconds between view flips; 4000 means each page shows for four seconds unless the
     * intent or setter overrides it.
     */
    private final static int           LAUNCHSCREEN_DEFAULT_ANIMATION_INTERVAL = 4000;
    private final static OnboardingType DEFAULT_TYPE = OnboardingType.ACTIVATION_MAIL_ONBOARDING;

    /**
     * Starts at the default type, so an intent with no type extra still yields a usable value for
     * saveToIntent.
     */
    private OnboardingType welcomeScreenType = DEFAULT_TYPE;
    private boolean             demoAvailable = DEFAULT_DEMO_MODE;

    private int    launchScreenAnimationInterval = LAUNCHSCREEN_DEFAULT_ANIMATION_INTERVAL;
    private String launchScreenHeadline;
    private int[]  launchScreenImages;
    private String[] launchScreenTitles;
    private String[] launchScreenDescriptions;
    private String launchScreenPrimaryButton;
    private String launchScreenDemoButton;
    private String launchScreenUrlTermsOfService;
    private String launchScreenUrlPrivacy;


    /**
     * create an empty {@link LaunchScreenSettings} instance where the different setters have to be used.
     */
    public LaunchScreenSettings() {
        super();
    }

    /**
     * create an initialized {@link LaunchScreenSettings} instance.
     * @param intent - the {@link Intent} instance which holds the settings.
     */
    public LaunchScreenSettings(@NonNull final Intent intent) {
        // The base class reads its own fields before the null check below; a null intent may
        // already fail inside the superclass.
        super(intent);

        Objects.requireNonNull(intent, "Intent was null in LaunchScreenSettings constructor.");

        // receive the welcome screen type
        final String type = intent.getStringExtra(KEY_WELCOME_SCREEN_TYPE);
        // A missing extra keeps the default; a present but unknown name makes valueOf throw
        // IllegalArgumentException.
        if (type != null) {
            this.welcomeScreenType = OnboardingType.valueOf(type);
        }

        // receive the field "demo available"
        this.demoAvailable = intent.getBooleanExtra(KEY_DEMO_AVAILABLE, DEFAULT_DEMO_MODE);

        // receive the api to set up launchscreen
        launchScreenHeadline = intent.getStringExtra(KEY_LAUNCHSCREEN_HEADLINE);
        // Each array and string is null when its extra is absent; saveToIntent skips null fields,
        // so round trips keep them absent.
        launchScreenImages = intent.getIntArrayExtra(KEY_LAUNCHSCREEN_IMAGES);
        launchScreenTitles = intent.getStringArrayExtra(KEY_LAUNCHSCREEN_TITLES);
        launchScreenDescriptions = intent.getStringArrayExtra(KEY_LAUNCHSCREEN_DESCRIPTIONS);
        // A missing interval falls back to 4000 ms, whereas a missing string or array stays null.
        launchScreenAnimationInterval = intent.getIntExtra(KEY_LAUNCHSCREEN_ANIMATION_INTERVAL, LAUNCHSCREEN_DEFAULT_ANIMATION_INTERVAL);
        launchScreenPrimaryButton = intent.getStringExtra(KEY_LAUNCHSCREEN_PRIMARY_BUTTON);
        launchScreenDemoButton = intent.getStringExtra(KEY_LAUNCHSCREEN_BUTTON_DEMO);
        launchScreenUrlTermsOfService = intent.getStringExtra(KEY_LAUNCHSCREEN_URL_TERMS_OF_SERVICE);
        launchScreenUrlPrivacy = intent.getStringExtra(KEY_LAUNCHSCREEN_URL_PRIVACY);
    }

    @Override
    public void saveToIntent(@NonNull final Intent intent) {
        Objects.requireNonNull(intent, "Intent was null in LaunchScreenSettings.saveToIntent");

        // Base settings are written first; keys set below overwrite any same-named extras the
        // superclass stored.
        super.saveToIntent(intent);

        // store the welcome screen type
        intent.putExtra(KEY_WELCOME_SCREEN_TYPE, welcomeScreenType.toString());
        // The demo flag is always written, even when it equals the default true.
        intent.putExtra(KEY_DEMO_AVAILABLE, demoAvailable);

        if (launchScreenHeadline != null) {
            intent.putExtra(KEY_LAUNCHSCREEN_HEADLINE, launchScreenHeadline);
        }

        if (launchScreenImages != null) {
            intent.putExtra(KEY_LAUNCHSCREEN_IMAGES, launchScreenImages);
        }

        if (launchScreenTitles != null) {
            intent.putExtra(KEY_LAUNCHSCREEN_TITLES, launchScreenTitles);
        }

        if (launchScreenDescriptions != null) {
            intent.putExtra(KEY_LAUNCHSCREEN_DESCRIPTIONS, launchScreenDescriptions);
        }

        // Zero or a negative interval is not written, so a reader of the intent falls back to the
        // 4000 ms default.
        if (launchScreenAnimationInterval > 0) {
            intent.putExtra(KEY_LAUNCHSCREEN_ANIMATION_INTERVAL, launchScreenAnimationInterval);
        }

        if (launchScreenPrimaryButton != null) {
            intent.putExtra(KEY_LAUNCHSCREEN_PRIMARY_BUTTON, launchScreenPrimaryButton);
        }

        if (launchScreenDemoButton != null) {
            intent.putExtra(KEY_LAUNCHSCREEN_BUTTON_DEMO, launchScreenDemoButton);
        }

        if (launchScreenUrlTermsOfService != null) {
            intent.putExtra(KEY_LAUNCHSCREEN_URL_TERMS_OF_SERVICE, launchScreenUrlTermsOfService);
        }

        if (launchScreenUrlPrivacy != null) {
            intent.putExtra(KEY_LAUNCHSCREEN_URL_PRIVACY, launchScreenUrlPrivacy);
        }
    }

    /**
     * Get the type that the welcome screen should start with
     * @return the type which is expected to be used first
     */
    public OnboardingType getWelcomeScreenType() {
        return this.welcomeScreenType;
    }

    /**
     * Set the next onboarding type, that should be started first
     * @param welcomeScreenType the expected scenario
     */
    public void setWelcomeScreenType(@NonNull OnboardingType welcomeScreenType) {

        // Rejects null here because saveToIntent calls toString on this field without a check.
        Objects.requireNonNull(welcomeScreenType, "welcome screen type cannot be null");
        this.welcomeScreenType = welcomeScreenType;
    }

    /**
     * Is the demo mode available?
     * @return true if demo available
     */
    public boolean isDemoAvailable() {
        return this.demoAvailable;
    }

    /**
     * specifies if the demo mode should be made available
     * @param demoAvailable true if demo available
     */
    public void setDemoAvailable(boolean demoAvailable) {
        this.demoAvailable = demoAvailable;
    }



// API for set up LaunchScreen content


    /**
     * Get the string to set the headline label
     * @return the string of headline label
     */
    public String getLaunchScreenHeadline() { return this.launchScreenHeadline; }

    /**
     * set the string of headline label
     * @param launchScreenHeadline the string to be set
     */
    public void setLaunchScreenHeadline(String launchScreenHeadline) {
        this.launchScreenHeadline = launchScreenHeadline;
    }

    /**
     * Get an array of images which are displayed during the launch screen
     * @return an array of images
     */
    public int[] getLaunchScreenImages() {
        // Returns a copy so callers cannot change the stored images; the setter keeps the caller's
        // array as given.
        return (launchScreenImages != null) ? Arrays.copyOf(launchScreenImages, launchScreenImages.length) : null;
    }

    /**
     * set an array of images which are displayed during the launch screen
     * @param launchScreenImages an array of images to be set
     */
    public void setLaunchScreenImages(int[] launchScreenImages) {
        // Stores the reference without copying, so later changes to the passed array show up here.
        this.launchScreenImages = launchScreenImages;
    }

    /**
     * Get an array of titles which are paired with the different launch screen images
     * @return an array of titles
     */
    public String[] getLaunchScreenTitles() {
        // Returns a copy; titles are paired by index with the images, so their lengths are
        // expected to match.
        return (launchScreenTitles != null) ? Arrays.copyOf(launchScreenTitles, launchScreenTitles.length) : null;
    }

    /**
     * Set an array of titles which are paired with the different launch screen images
     * @param launchScreenTitles an array of titles to be set
     */
    public void setLaunchScreenTitles(String[] launchScreenTitles) {
        // Stores the reference without copying, so later changes to the passed array show up here.
        this.launchScreenTitles = launchScreenTitles;
    }

    /**
     * Get an array of descriptions which are paired with the different launch screen images
     * @return an array of descriptions
     */
    public String[] getLaunchScreenDescriptions() {
        return (launchScreenDescriptions != null) ? Arrays.copyOf(launchScreenDescriptions, launchScreenDescriptions.length) : null;
    }

    /**
     * Set an array of descriptions which are paired with the different launch screen images
     * @param launchScreenDescriptions an array of descriptions to be set
     */
    public void setLaunchScreenDescriptions(String[] launchScreenDescriptions) {
        // Stores the reference without copying, so later changes to the passed array show up here.
        this.launchScreenDescriptions = launchScreenDescriptions;
    }

    /**
     * Get the startup interval, in ms, between the switches of the views.
     * @return the startup interval
     */
    public int getLaunchScreenAnimationInterval() {
        return launchScreenAnimationInterval;
    }

    /**
     * Set the startup interval, in ms, between the switches of the views.
     * @param launchScreenAnimationInterval the intervall to be set
     */
    public void setLaunchScreenAnimationInterval(int launchScreenAnimationInterval) {
        // No range check here; values of zero or below are dropped by saveToIntent.
        this.launchScreenAnimationInterval = launchScreenAnimationInterval;
    }

    /**
     * Get the string to set the primary button label
     * @return the string of primary button label
     */
    public String getLaunchScreenPrimaryButton() {
        return launchScreenPrimaryButton;
    }

    /**
     *  set the string of primary button label
     * @param launchScreenPrimaryButton the string to be set
     */
    public void setLaunchScreenPrimaryButton(String launchScreenPrimaryButton) {
        this.launchScreenPrimaryButton = launchScreenPrimaryButton;
    }

    /**
     * Get the string to set the demo button label
     * @return the string of demo button label
     */
    public String getLaunchScreenDemoButton() {
        return launchScreenDemoButton;
    }

    /**
     * set the string of demo button label
     * @param launchScreenDemoButton the string to be set
     */
    public void setLaunchScreenDemoButton(String launchScreenDemoButton) {
        this.launchScreenDemoButton = launchScreenDemoButton;
    }

    /**
     * Get the string of url address of Terms of Service
     * @return the string of url address of Terms of Service
     */
    public String getLaunchScreenUrlTermsOfService() {
        return launchScreenUrlTermsOfService;
    }

    /**
     * set the string of url address of Terms of Service
     * @param launchScreenUrlTermsOfService the string to be set
     */
    public void setLaunchScreenUrlTermsOfService(String launchScreenUrlTermsOfService) {
        this.launchScreenUrlTermsOfService = launchScreenUrlTermsOfService;
    }

    /**
     * Get the string of url address of Privacy
     * @return the string of url address of Privacy
     */
    public String getLaunchScreenUrlPrivacy() {
        return launchScreenUrlPrivacy;
    }

    /**
     * set the string of url address of Privacy
     * @param launchScreenUrlPrivacy the string to be set
     */
    public void setLaunchScreenUrlPrivacy(String launchScreenUrlPrivacy) {
        this.launchScreenUrlPrivacy = launchScreenUrlPrivacy;
    }
}
