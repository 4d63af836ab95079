package com.sap.cloud.mobile.fiori.onboarding;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.TextUtilsCompat;

import com.sap.cloud.mobile.fiori.onboarding.ext.ConsentScreenSettings;
import com.sap.cloud.mobile.onboarding.R;

import java.util.Locale;

/**
 * This component displays the consent screen view. It includes one or more pages explaining the purpose of
 * collecting user data, with support for scrolling. When the screen type is FORCE_READ_ALL, the next button is only
 * shown once the user has scrolled far enough to see the 'Learn more' label.
 */
public class ConsentScreen extends FrameLayout implements BaseScreen<ConsentScreenSettings> {

    /**
     * The duration of the animation of page content. (in milliseconds)
     */
    private static final int ANIMATION_DURATION = 100;

    /**
     * Target translationX for the page content once it has slid back into place after a page
     * change.
     */
    private static final float CENTER_SCREEN = 0;

    /**
     * Alpha values used for the content fade and for fading the next button; isNextVisible
     * compares against ALPHA_OFF exactly, so a fade must end on this value.
     */
    private static final float ALPHA_ON = 1;
    private static final float ALPHA_OFF = 0;

    /**
     * Translation in pixels used to park the content beside the screen; navNextPage and
     * navPrevPage swap the two signs for right-to-left layouts.
     */
    private static final float OFFSCREEN_RIGHT = 1000;
    private static final float OFFSCREEN_LEFT = -1000;

    /**
     * The amount of elevation to add/remove to the header/footer
     */
    private static final float ELEVATION_ON = 4;
    // Visible fraction of the content title below which the header title starts to fade in.
    private static final double WHEN_TITLE_SHOULD_START_DISPLAY = 0.3f;
    /**
     * Scales the header title fade so alpha runs from 0 at the threshold to 1 when the title is
     * gone: with a threshold of 0.3 this is about 3.33, and a visible fraction of 0.15 gives alpha
     * 0.5.
     */
    private static final double TITLE_DISPLAY_SPEED = 1 / WHEN_TITLE_SHOULD_START_DISPLAY;
    /**
     * Elevation used while the content title is still mostly visible, so header and footer sit
     * flat.
     */
    private static final float ELEVATION_OFF = 0;
    /**
     * Factor applied to the scroll position at which 'Learn more' first becomes visible; the user has to scroll to
     * that point before the next button is shown again.
     */
    private static final float SCROLL_VIEW_ON_SCREEN_OFFSET = 1.05f; // 5% more than the position.
    /**
     * A reference to the scroll view
     */
    private final ScrollView scrollView;
    private final Button allowButton;
    private final Button denyButton;
    private final AppCompatTextView title;
    private final AppCompatTextView content;
    /**
     * A reference to the next button in the footer,
     */
    private final Button nextButton;
    private final AppCompatTextView footerText;
    private final Button previousButton;
    private final ImageView illustrationImage;
    /**
     * A reference to the skip button on the consent screen.
     */
    private final Button skipButton;
    private final AppCompatTextView learnMore;
    /**
     * Header title starts empty and transparent in effect; the scroll listener fills it with the
     * content title once that title is mostly scrolled away.
     */
    private Toolbar headerToolBar;
    private Toolbar footerToolBar;
    private AppCompatTextView headerTitle;
    /**
     * Zero-based index into the settings' content pages; the footer buttons change it before the
     * page animation calls showScreen.
     */
    private int currentScreen = 0;
    /**
     * Set on every page change and cleared by the pre-draw listener after it has aligned the
     * content once.
     */
    private boolean onNewPage = true;
    /**
     * The scroll position that must be reached for the next button to be shown, only for the FORCE_READ_ALL screen
     * type. It is Integer.MAX_VALUE until 'Learn more' has been seen on the current page.
     */
    private int mustScrollToY = Integer.MAX_VALUE;

    /**
     * Constructs a new ConsentScreen.
     * 
     * @param context   the current context.
     * @param attrs     the attributes of the XML tag that is inflating the view.
     * @param defStyle  An attribute in the current theme that contains a reference to a style resource that supplies
     *                  default values for the view. Can be 0 to not look for defaults.
     * @param defStyleRs A resource identifier of a style resource that supplies default values for the view, used only if
     *                  defStyleAttr is 0 or can not be found in the theme. Can be 0 to not look for defaults.
     */
    public ConsentScreen(Context context, AttributeSet attrs, int defStyle, int defStyleRs) {
        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        super(context, attrs, defStyle, defStyleRs);
        inflate(context, R.layout.activity_consent_screen, this);

        illustrationImage = (ImageView) findViewById(R.id.illustration_image);
        allowButton = (Button) findViewById(R.id.consent_content_allow);
        denyButton = (Button) findViewById(R.id.consent_content_deny);
        skipButton = (Button) findViewById(R.id.consent_header_skip_button);
        footerText = (AppCompatTextView) findViewById(R.id.consent_footer_x_of_y);
        nextButton = (Button) findViewById(R.id.consent_footer_next_button);
        previousButton = (Button) findViewById(R.id.consent_footer_prev_button);
        scrollView = (ScrollView) findViewById(R.id.consent_content_scroll_view);
        headerToolBar = (Toolbar) findViewById(R.id.consent_header_toolbar);
        headerTitle = (AppCompatTextView) findViewById(R.id.consent_header_title);
        title = (AppCompatTextView) findViewById(R.id.consent_content_title);
        content = (AppCompatTextView) findViewById(R.id.consent_content_body);
        learnMore = (AppCompatTextView) findViewById(R.id.consent_content_learn_more);
        footerToolBar = (Toolbar) findViewById(R.id.consent_footer_toolbar);
    }

    /**
     * Constructs a new ConsentScreen.
     *
     * @param context the current context.
     */
    public ConsentScreen(Context context) {
        this(context, null);
    }

    /**
     * Constructs a new ConsentScreen.
     * 
     * @param context the current context.
     * @param attrs   the attributes of the XML tag that is inflating the view.
     */
    public ConsentScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructs a new ConsentScreen.
     * 
     * @param context  the current context.
     * @param attrs    the attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a reference to a style resource that supplies
     *                 default values for the view. Can be 0 to not look for defaults.
     */
    public ConsentScreen(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Sets the listener invoked when the skip button is clicked.
     * 
     * @param clickListener the listener for the skip button
     */
    public void setSkipButtonOnClickListener(View.OnClickListener clickListener) {
        skipButton.setOnClickListener(clickListener);
    }

    /**
     * Sets the listener invoked when the allow button is clicked.
     * 
     * @param clickListener the listener for the allow button
     */
    public void setAllowButtonOnClickListener(View.OnClickListener clickListener) {
        allowButton.setOnClickListener(clickListener);
    }

    /**
     * Sets the listener invoked when the deny button is clicked.
     * 
     * @param clickListener the listener for the deny button
     */
    public void setDenyButtonOnClickListener(View.OnClickListener clickListener) {
        denyButton.setOnClickListener(clickListener);
    }

    /**
     * Updates a view according to the provided settings.
     * 
     * @param componentSettings the settings object containing the configuration.
     */
    @Override
    public void initialize(ConsentScreenSettings componentSettings) {
        // Listeners are hooked before showScreen fills in the first page, so the first layout pass
        // can already hide the next button.
        prepareScrollView(componentSettings);

        // Show or hide the skip button
        if (componentSettings.getScreenType() == ConsentScreenSettings.ScreenType.OPTIONAL) {
            skipButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.GONE);
        }

        // Show the image ID that we got in the settings object
        if (componentSettings.getImageResId() != 0) {
            // A resource id of 0 means none was given, so the image from the layout is kept.
            illustrationImage.setImageResource(componentSettings.getImageResId());
        }

        // Set the text on the skip button
        if (componentSettings.getSkipButtonText() != null) {
            Button skip = findViewById(R.id.consent_header_skip_button);
            skip.setText(componentSettings.getSkipButtonText());
        }

        // If there are multiple content pages, show the footer, otherwise hide it.
        if (componentSettings.getContentPages().size() <= 1) {
            footerToolBar.setVisibility(View.GONE);
        } else { // Only care about these if there are two or more pages
            footerToolBar.setVisibility(View.VISIBLE);
            // Set the texts of the footer buttons if desired
            if (componentSettings.getPreviousButtonText() != null) {
                previousButton.setText(componentSettings.getPreviousButtonText());
            }
            if (componentSettings.getNextButtonText() != null) {
                nextButton.setText(componentSettings.getNextButtonText());
            }
        }
        // Listeners are hooked even when the footer is hidden; with one page the buttons cannot be
        // reached, so the index stays at 0.
        hookFooterClickListeners(componentSettings);

        // Set the text of the allow/deny button(s) above the footer
        if (componentSettings.getAllowButtonText() != null) {
            allowButton.setText(componentSettings.getAllowButtonText());
        }
        if (componentSettings.getDenyButtonText() != null) {
            denyButton.setText(componentSettings.getDenyButtonText());
        }

        showScreen(componentSettings);
    }

    /**
     * Runs through all of the footer initialization that is needed.
     *
     * @param settings The settings for the current screen
     */
    private void hookFooterClickListeners(ConsentScreenSettings settings) {
        // Set the on clicks for the footer buttons (assuming they're there)
        nextButton.setOnClickListener(view -> {
            // The index is changed before the animation starts, because showScreen reads it in the
            // animation start callback.
            currentScreen++;
            navNextPage(settings);
        });
        previousButton.setOnClickListener(view -> {
            currentScreen--;
            navPrevPage(settings);
        });
        // Closing the screen counts as a denial and runs whatever listener is set on the deny
        // button.
        findViewById(R.id.consent_header_close_button).setOnClickListener(view -> {
            // Act like "No" was tapped
            denyButton.callOnClick();
        });
    }

    /**
     * Shows the currently selected screen in the list, the current screen is a field in this class. No animations.
     *
     * @param settings The settings for the current screen
     */
    private void showScreen(ConsentScreenSettings settings) {
        ConsentScreenSettings.ContentPage screenData;
        if (settings.getContentPages().isEmpty()) {
            // With no pages, the first page of the default settings is shown instead; the footer
            // reads "1 of 0" and the allow and deny buttons show, since 0 >= -1.
            screenData = ConsentScreenSettings.getDefaultSettings(getContext()).getContentPages().get(0);
        } else {
            // Throws IndexOutOfBoundsException if currentScreen is outside the page list.
            screenData = settings.getContentPages().get(currentScreen);
        }
        // Actually show the data
        ((AppCompatTextView) findViewById(R.id.consent_content_title)).setText(screenData.title);
        content.setText(screenData.content);

        // Do the following stuff only if there is a learn more link on this page,
        // otherwise hide the field.
        if (screenData.learnMore == null) {
            // Set it to hidden to preserve layout.
            learnMore.setVisibility(View.INVISIBLE);
        } else {
            learnMore.setVisibility(View.VISIBLE);

            // A page with 'Learn more' text but no URL is rejected by throwing, as the link would
            // have nowhere to go.
            if (screenData.learnMoreUrl == null) {
                // If there is learn more text, then there must be a url.
                throw new IllegalStateException("Screen url must be present");
            }
            // Make the text for learn more UNDERLINED.
            SpannableString learnMoreText = new SpannableString(screenData.learnMore);
            // The underline covers the whole 'Learn more' text, from index 0 to its length.
            learnMoreText.setSpan(new UnderlineSpan(), 0, screenData.learnMore.length(), 0);
            learnMore.setText(learnMoreText);
            learnMore.setOnClickListener((command) -> {
                // link it externally
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(screenData.learnMoreUrl));
                // Starts the activity from the clicked view's context; if no app can handle the
                // URL, startActivity throws.
                command.getContext().startActivity(intent);
            });
        }
        // Set the footer's "X of X" (if applicable), next button and previous buttons.
        Resources resources = getResources();
        // The footer string takes two integers: the one-based page number and the page count, for
        // example "2 of 3" when currentScreen is 1 of 3 pages.
        footerText.setText(
                String.format(resources.getString(R.string.consent_footer_x_of_y), currentScreen + 1, settings.getContentPages().size()));
        // The next button is shown on every page except the last; in FORCE_READ_ALL mode the
        // scroll listener may hide it again.
        setNextVisible(currentScreen < settings.getContentPages().size() - 1);
        previousButton.setVisibility(currentScreen == 0 ? View.INVISIBLE : View.VISIBLE);

        // Configure the allow/deny buttons appropriately.
        if (currentScreen >= settings.getContentPages().size() - 1) {
            allowButton.setVisibility(View.VISIBLE);
            denyButton.setVisibility(View.VISIBLE);
        } else {
            allowButton.setVisibility(View.INVISIBLE);
            denyButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The direction comes from the default locale, not from this view's own layout direction.
     */
    private boolean isRTLLayout() {
        // Check to see if this is an RTL layout or a LTR layout
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Method which manages the animation of transition between the old page and new page when next page button is clicked.
     *
     * @param settings The settings for the current screen
     */
    private void navNextPage(ConsentScreenSettings settings) {
        // Makes the pre-draw listener realign the content of the page that is about to appear.
        onNewPage = true; // Signalling that we're on a new page.
        // Set up the common animations
        float leftStart, rightStart;
        // This determines which way the pages scroll.
        if (isRTLLayout()) {
            // In a right-to-left layout, the old page leaves to the right and the new one comes in
            // from the left.
            leftStart = OFFSCREEN_RIGHT;
            rightStart = OFFSCREEN_LEFT;
        } else {
            leftStart = OFFSCREEN_LEFT;
            rightStart = OFFSCREEN_RIGHT;
        }

        // fade out exit animation
        ObjectAnimator fadeOutExitAnimation = ObjectAnimator.ofFloat(scrollView, "alpha", ALPHA_ON, ALPHA_OFF);
        // slide out exit animation
        ObjectAnimator slideOutExitAnimation = ObjectAnimator.ofFloat(scrollView, "translationX",
                leftStart);
        slideOutExitAnimation.setDuration(ANIMATION_DURATION);
        // fade in enter animation
        ObjectAnimator fadeInEnterAnimation = ObjectAnimator.ofFloat(scrollView, "alpha", ALPHA_OFF, ALPHA_ON);
        // Slide in enter animation
        ObjectAnimator slideInEnterAnimation = ObjectAnimator.ofFloat(scrollView, "translationX",
                rightStart);
        // A zero duration jumps the content straight to the opposite side, so the slide to the
        // center looks like a new page arriving.
        slideInEnterAnimation.setDuration(0); // Off screen, slide in to the center.
        ObjectAnimator slideCenterAnimation = ObjectAnimator.ofFloat(scrollView, "translationX",
                CENTER_SCREEN); // Centered to the screen.
        slideCenterAnimation.setDuration(ANIMATION_DURATION);

        // Order: slide out and fade out together, jump to the other side, then slide to the center
        // while fading in.
        AnimatorSet switchAnimation = new AnimatorSet();
        // exit
        switchAnimation.play(slideOutExitAnimation).with(fadeOutExitAnimation);
        // switch to new page
        switchAnimation.play(slideInEnterAnimation).after(slideOutExitAnimation);
        switchAnimation.play(slideCenterAnimation).with(fadeInEnterAnimation);
        switchAnimation.play(slideCenterAnimation).after(slideInEnterAnimation);

        switchAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The new page's data is set at the start, while the old page is still on screen
                // as it slides out.
                showScreen(settings);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The read threshold is reset for the new page, and scrolling back to the top
                // makes it be captured again.
                mustScrollToY = Integer.MAX_VALUE;
                scrollView.fullScroll(View.FOCUS_UP);
                // The next button is faded out only if the new page needs scrolling and 'Learn
                // more' is not yet in view.
                if (nextButtonShouldBeInvisible(settings)) {
                    ValueAnimator fadeOutAnimation = ObjectAnimator.ofFloat(nextButton, "alpha", ALPHA_ON, ALPHA_OFF);
                    fadeOutAnimation.setDuration(ANIMATION_DURATION);
                    fadeOutAnimation.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        switchAnimation.start();
    }

    /**
     * Method which manages the animation of transition between the old page and new page when previous page button is
     * clicked.
     *
     * @param settings The settings for the current screen
     */
    private void navPrevPage(ConsentScreenSettings settings) {
        // Same steps as navNextPage, but the directions are swapped so the content moves the other
        // way.
        onNewPage = true; // Signalling that we're on a new page.
        // Set up the common animations, the correct values are just reversed.
        float leftStart, rightStart;
        if (isRTLLayout()) {
            leftStart = OFFSCREEN_RIGHT;
            rightStart = OFFSCREEN_LEFT;
        } else {
            leftStart = OFFSCREEN_LEFT;
            rightStart = OFFSCREEN_RIGHT;
        }

        // fade out exit animation
        ObjectAnimator fadeOutExitAnimation = ObjectAnimator.ofFloat(scrollView, "alpha", ALPHA_ON, ALPHA_OFF);
        // slide out exit animation
        ObjectAnimator slideOutExitAnimation = ObjectAnimator.ofFloat(scrollView, "translationX",
                rightStart);
        // The old page leaves toward the side a new page would normally come in from.
        slideOutExitAnimation.setDuration(ANIMATION_DURATION);
        // fade in enter animation
        ObjectAnimator fadeInEnterAnimation = ObjectAnimator.ofFloat(scrollView, "alpha", ALPHA_OFF, ALPHA_ON);
        // Slide in enter animation
        ObjectAnimator slideInEnterAnimation = ObjectAnimator.ofFloat(scrollView, "translationX",
                leftStart);
        // A zero duration moves the content straight to the start side before it slides to the
        // center.
        slideInEnterAnimation.setDuration(0); // Off screen, slide in to the center.
        ObjectAnimator slideCenterAnimation = ObjectAnimator.ofFloat(scrollView, "translationX",
                CENTER_SCREEN); // Centered to the screen.
        slideCenterAnimation.setDuration(ANIMATION_DURATION);

        AnimatorSet switchAnimation = new AnimatorSet();
        // exit
        switchAnimation.play(slideOutExitAnimation).with(fadeOutExitAnimation);
        // switch to new page
        switchAnimation.play(slideInEnterAnimation).after(slideOutExitAnimation);
        switchAnimation.play(slideCenterAnimation).with(fadeInEnterAnimation);
        switchAnimation.play(slideCenterAnimation).after(slideInEnterAnimation);

        switchAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The page data is set at the start, as in navNextPage.
                showScreen(settings);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Resets the read threshold for the page just shown.
                mustScrollToY = Integer.MAX_VALUE;
                scrollView.fullScroll(View.FOCUS_UP);
                if (nextButtonShouldBeInvisible(settings)) {
                    ValueAnimator fadeOutAnimation = ObjectAnimator.ofFloat(nextButton, "alpha", ALPHA_ON, ALPHA_OFF);
                    fadeOutAnimation.setDuration(ANIMATION_DURATION);
                    fadeOutAnimation.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        switchAnimation.start();
    }

    /**
     * Hooks the listeners on the scroll view: hides the next button after the first layout when the page must be
     * scrolled, aligns the content depending on whether 'Learn more' is visible on a new page, and updates the next
     * button, header title and elevations while scrolling.
     * 
     * @param settings The settings object containing the configuration.
     */
    private void prepareScrollView(ConsentScreenSettings settings) {
        ViewTreeObserver viewTreeObserver = scrollView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Only needed for the first layout.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (nextButtonShouldBeInvisible(settings)) {
                    // Uses only setVisibility, not setNextVisible, so alpha stays 1; isNextVisible
                    // still reports false because the button is INVISIBLE.
                    nextButton.setVisibility(View.INVISIBLE); // If it cares about forcing a read and we can scroll.
                }
            }
        });

        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Align the content once per new page, when it is drawn for the first time.
                if (onNewPage) {
                    // If 'Learn more' is visible, center the content, otherwise align it to the start.
                    if (isLearnMoreOnScreen()) {
                        // Runs before the new page is drawn, so content that fits on screen is
                        // centered and longer content starts aligned to the start edge.
                        content.setGravity(Gravity.CENTER);
                    } else {
                        content.setGravity(Gravity.START);
                    }
                    onNewPage = false;
                }
                // This must ALWAYS be true or the drawing pass is cancelled.
                return true;
            }
        });

        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View scrollToBeOverridden, int x, int y, int oldX, int oldY) {
                // Appropriately fade in/out the nextButton depending on whether it should be visible or not.
                if (settings.getScreenType() == ConsentScreenSettings.ScreenType.FORCE_READ_ALL) {
                    // Capture the scroll position when 'Learn more' is first visible.
                    if (mustScrollToY == Integer.MAX_VALUE && isLearnMoreOnScreen()) {
                        // Worked example: 'Learn more' first visible at scrollY 400 gives a
                        // threshold of 420. If it is visible at scrollY 0, the threshold is 0 and
                        // the user has already scrolled far enough.
                        mustScrollToY = (int) (scrollView.getScrollY() * (double) SCROLL_VIEW_ON_SCREEN_OFFSET);
                    }
                    // Only animate when the visibility actually has to change.
                    if (isNextVisible() && nextButtonShouldBeInvisible(settings)) {
                        // Hide the next button if we're on a scroll view with a screen type of forcing reading.
                        ValueAnimator fadeOutAnimation = ObjectAnimator.ofFloat(nextButton, "alpha", ALPHA_ON, ALPHA_OFF);
                        fadeOutAnimation.setDuration(ANIMATION_DURATION);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.play(fadeOutAnimation);
                        animatorSet.start();
                        setNextVisible(false);
                    } else if (!isNextVisible() && scrollViewIsAtBottom() && currentScreen < settings.getContentPages().size() - 1) {
                        // Show the next button once the user has scrolled far enough and there is a next page.
                        ValueAnimator fadeInAnimation = ObjectAnimator.ofFloat(nextButton, "alpha", ALPHA_OFF, ALPHA_ON);
                        fadeInAnimation.setDuration(ANIMATION_DURATION);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.play(fadeInAnimation);
                        animatorSet.start();
                        setNextVisible(true);
                    }
                }

                // Show the header & footer elevation & title (alpha) when the content title is scrolled out of view.
                Rect scrollBounds = new Rect();
                // Returns false when no part of the content title is visible, which is handled in
                // the last branch.
                boolean scrolled = title.getGlobalVisibleRect(scrollBounds);
                String updatedTitle = title.getText().toString();
                if (scrolled) {
                    // Visible fraction of the content title.
                    double percent = (float) ((double) (scrollBounds.width() * scrollBounds.height())
                            / (title.getWidth() * title.getHeight()));
                    if (percent > WHEN_TITLE_SHOULD_START_DISPLAY) {
                        headerToolBar.setElevation(ELEVATION_OFF);
                        headerTitle.setAlpha(ALPHA_OFF);
                        headerTitle.setText("");
                        footerToolBar.setElevation(ELEVATION_OFF);
                    } else {
                        headerToolBar.setElevation(ELEVATION_ON);
                        // The title fades in as the visible fraction drops: 0.3 gives alpha 0 and
                        // 0 gives alpha 1.
                        headerTitle.setAlpha((float) (1 - TITLE_DISPLAY_SPEED * percent));
                        headerTitle.setText(updatedTitle);
                        footerToolBar.setElevation(ELEVATION_ON);
                    }
                } else {
                    // The content title is not visible at all.
                    headerToolBar.setElevation(ELEVATION_ON);
                    headerTitle.setAlpha(ALPHA_ON);
                    headerTitle.setText(updatedTitle);
                    footerToolBar.setElevation(ELEVATION_ON);
                }
            }
        });
    }

    /**
     * <p>
     * Tells whether 'Learn more' is visible in the viewport.
     * </p>
     *
     * @return true if 'Learn more' is visible in the viewport.
     */
    private boolean isLearnMoreOnScreen() {
        Rect scrollBounds = new Rect();
        // The hit rect is in the parent's coordinates; getLocalVisibleRect overwrites it and only
        // its boolean result is used.
        scrollView.getHitRect(scrollBounds);
        return learnMore.getLocalVisibleRect(scrollBounds);
    }

    /**
     * <p>
     * Tells whether the next button is visible.
     * </p>
     *
     * @return true if next button is visible and has alpha > 0
     */
    private boolean isNextVisible() {
        float alpha = nextButton.getAlpha();
        // A button whose alpha is exactly 0 counts as hidden even when its visibility is VISIBLE.
        return nextButton.getVisibility() == View.VISIBLE && Float.compare(alpha, ALPHA_OFF) != 0;
    }

    /**
     * <p>
     * Manages the visibility of the next button by setting both its visibility and its alpha.
     * </p>
     *
     * @param visible Whether the next button should be visible or not.
     */
    private void setNextVisible(boolean visible) {
        float alpha = visible ? ALPHA_ON : ALPHA_OFF;
        // Visibility and alpha are always set together so that isNextVisible sees a consistent
        // state.
        nextButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        nextButton.setAlpha(alpha);
    }

    /**
     * <p>
     * Tells whether the next button should be visible with respect to the rules for the configured consent screen.
     * </p>
     * 
     * @param settings The settings object, a ConsentScreenSettings object
     * 
     * @return Returns false if the next button should be visible, true otherwise.
     */
    private boolean nextButtonShouldBeInvisible(ConsentScreenSettings settings) {
        boolean shouldBeInvisible = false;
        // The button is hidden only in FORCE_READ_ALL mode, while the content is taller than the
        // view, the threshold has not been passed and 'Learn more' is out of view.
        if (settings.getScreenType() == ConsentScreenSettings.ScreenType.FORCE_READ_ALL
                && viewCanScroll() && !scrollViewIsAtBottom() && !isLearnMoreOnScreen()) {
            shouldBeInvisible = true;
        }
        return shouldBeInvisible;
    }

    /**
     * <p>
     * Tells whether the view can scroll or not.
     * </p>
     * 
     * @return Returns true if view can scroll, false otherwise.
     */
    private boolean viewCanScroll() {
        // A ScrollView holds one child; with no child the result is false.
        View childView = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // The content scrolls when the child plus the vertical padding is taller than the scroll
        // view.
        return (childView != null) && (scrollView.getHeight() < (childView.getHeight() + scrollView.getPaddingTop() + scrollView
                .getPaddingBottom()));
    }

    /**
     * <p>
     * Determines whether the view is scrolled far enough to show the next button.
     * </p>
     *
     * @return true if the scroll position has reached the required position.
     */
    private boolean scrollViewIsAtBottom() {
        // With mustScrollToY still at Integer.MAX_VALUE, this is false until 'Learn more' has been
        // seen on the page.
        return !(mustScrollToY > scrollView.getScrollY());
    }

}
