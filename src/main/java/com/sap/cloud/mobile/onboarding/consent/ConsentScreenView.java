/*
 * Runs the consent screen UI inside a ConsentScreenActivity. The constructor looks up the header,
 * scrolling content, accept/deny and footer views. It also installs layout, pre-draw and scroll
 * listeners: these keep the next button hidden until the user has scrolled far enough, and fade
 * the page title into the header as the real title scrolls away. The interface methods set texts
 * and visibilities, finish the activity with a result carrying a screen ID, and slide the content
 * between pages. The listeners read mustScrollToBottom, mustScrollToY, onLastPage and onNewPage,
 * which are written by interface calls and page navigation. Each page change resets mustScrollToY
 * to Integer.MAX_VALUE so the scroll threshold is measured again.
 */
package com.sap.cloud.mobile.onboarding.consent;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.sap.cloud.mobile.onboarding.R;

import java.util.Locale;

/**
 * Display consent screens in a modal UI.
 */
@Deprecated
public class ConsentScreenView implements ConsentScreenPresenter.ConsentScreenView {
    private ConsentScreenActivity activity;

    private Toolbar headerToolBar;
    private AppCompatTextView headerTitle;
    private AppCompatButton skipButton;

    private ScrollView scrollView;
    private AppCompatTextView title;
    private AppCompatTextView content;
    private AppCompatTextView learnMore;

    private AppCompatButton acceptButton;
    private AppCompatButton denyButton;

    private Toolbar footerToolBar;
    private AppCompatButton prevButton;
    private AppCompatTextView stepXofY;
    private AppCompatButton nextButton;

    /**
     * When false, the scroll listener skips all next-button logic and
     * nextButtionShouldBeInvisibile returns false, so the button is never hidden by scrolling.
     */
    private boolean mustScrollToBottom;
    /**
     * Scroll Y the user must reach for the next button to fade back in. While it is
     * Integer.MAX_VALUE, scrollViewIsAtBottom can never be true.
     */
    private int mustScrollToY;
    /**
     * Set through onLastPage; stops the scroll listener from fading the next button in on the
     * final page.
     */
    private boolean onLastPage;

    // Is this step on a new page, needed for gravity reset
    private boolean onNewPage;

    /**
     * Duration in milliseconds of the next-button fades and of each slide leg of the page
     * transitions.
     */
    private static final int ANIMATION_DURATION = 100;
    // When the title should start being visible vs. not.
    private static final double WHEN_TITLE_SHOULD_START_DISPLAY = 0.3f;

    // The speed the header title should appear as it is completely
    // visible at the this value * WHEN_TITLE_SHOULD_START_DISPLAY
    private static final double TITLE_DISPLAY_SPEED = 1.0/ WHEN_TITLE_SHOULD_START_DISPLAY;

    // Factor applied to the scroll position at which learn more becomes visible.
    private static final float SCROLL_VIEW_ON_SCREEN_OFFSET = 1.05f;

    // Positions for the page slide animations.
    private static final float CENTER_SCREEN = 0.0f;
    /**
     * translationX values that park the scroll view off either side before it slides back to
     * CENTER_SCREEN. navPrevPage and navNextPage swap them for right-to-left locales.
     */
    private static final float OFFSCREEN_RIGHT = 1000.0f;
    private static final float OFFSCREEN_LEFT = -1000.0f;

    // For shadow elevation values
    private static final float ELEVATION_OFF = 0.0f;
    /**
     * Shadow given to both toolbars once the content title starts leaving the screen, so the
     * header and footer look raised above the scrolled content.
     */
    private static final float ELEVATION_ON = 4.0f;

    // For alpha values
    private static final float ALPHA_OFF = 0.0f;
    private static final float ALPHA_ON = 1.0f;

    /**
     * Package-private and called with an activity whose layout already holds every listed ID; a
     * missing ID leaves its field null, and the listeners below would then throw.
     */
    ConsentScreenView(ConsentScreenActivity activity) {
        this.activity = activity;
        this.headerToolBar = (Toolbar) activity.findViewById(R.id.consent_header_toolbar);
        this.headerTitle = (AppCompatTextView) activity.findViewById(R.id.consent_header_title);
        this.skipButton = (AppCompatButton) activity.findViewById(R.id.consent_header_skip_button);
        this.scrollView = (ScrollView) activity.findViewById(R.id.consent_content_scroll_view);
        this.title = (AppCompatTextView) activity.findViewById(R.id.consent_content_title);
        this.content = (AppCompatTextView) activity.findViewById(R.id.consent_content_body);
        this.learnMore = (AppCompatTextView) activity.findViewById(R.id.consent_content_learn_more);
        this.acceptButton = (AppCompatButton) activity.findViewById(R.id.consent_content_allow);
        this.denyButton = (AppCompatButton) activity.findViewById(R.id.consent_content_deny);
        this.footerToolBar = (Toolbar) activity.findViewById(R.id.consent_footer_toolbar);
        this.prevButton = (AppCompatButton) activity.findViewById(R.id.consent_footer_prev_button);
        this.stepXofY = (AppCompatTextView) activity.findViewById(R.id.consent_footer_x_of_y);
        this.nextButton = (AppCompatButton) activity.findViewById(R.id.consent_footer_next_button);

        mustScrollToY = Integer.MAX_VALUE; // Unknown until learn more scrolls into view.
        // Starts true so the first pre-draw pass chooses the content gravity for the initial page.
        onNewPage = true;

        final ViewTreeObserver scrollViewObserver = scrollView.getViewTreeObserver();

        // Runs once after the first layout, when heights are known, so viewCanScroll and
        // isLearnMoreOnScreen give real answers. It hides the next button up front when the page
        // must be scrolled.
        scrollViewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so later layout passes do not hide a next button that scrolling
                // has already revealed.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if(nextButtionShouldBeInvisibile()) {
                    setNextVisible(false);
                }
            }
        });

        // Called before every frame but does work only once per page, guarded by onNewPage. It
        // returns true so drawing is never cancelled.
        scrollViewObserver.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if(isOnNewPage()) {
                            // Center the content when learn more is already on screen
                            if(isLearnMoreOnScreen()) {
                                // Learn more visible without scrolling means the body is short, so
                                // it is centred; longer bodies are aligned to the start.
                                content.setGravity(Gravity.CENTER);
                            } else {
                                content.setGravity(Gravity.START);
                            }
                            setOnNewPage(false);
                        }
                        return true;
                    }
                });

        // Does two independent jobs on every scroll: toggling the next button when scrolling to
        // the bottom is required, and syncing the header title with how much of the content title
        // is still visible.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Potentially trigger animation of the next button
                if(mustScrollToBottom) {
                    // Fixes the threshold the first time learn more appears, 5% past the current
                    // position. For example, learn more showing at scrollY 400 gives mustScrollToY
                    // = (int)(400 * 1.05) = 420.
                    if(mustScrollToY == Integer.MAX_VALUE && isLearnMoreOnScreen()) {
                        mustScrollToY = (int) (scrollView.getScrollY() * (double) SCROLL_VIEW_ON_SCREEN_OFFSET);
                    }

                    // Fades out only a button that is shown but should be hidden. Fades in only a
                    // hidden button once the threshold is reached and the page is not the last.
                    if(isNextVisible() && nextButtionShouldBeInvisibile()) {
                        // Animate the invisibility of next button
                        ValueAnimator fadeAnimator = ObjectAnimator.ofFloat(nextButton, "alpha", ALPHA_ON, ALPHA_OFF);
                        fadeAnimator.setDuration(ANIMATION_DURATION);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.play(fadeAnimator);
                        animatorSet.start();

                        // Visibility and alpha switch immediately, so isNextVisible already
                        // reports the new state on the next scroll event and the same fade is not
                        // started again.
                        setNextVisible(false);
                    } else  if (!isNextVisible() && scrollViewIsAtBottom() && !onLastPage) {
                        // Animate the visibility of next button
                        ValueAnimator fadeAnimator = ObjectAnimator.ofFloat(nextButton, "alpha", ALPHA_OFF, ALPHA_ON);
                        fadeAnimator.setDuration(ANIMATION_DURATION);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.play(fadeAnimator);
                        animatorSet.start();

                        setNextVisible(true);
                    }
                }

                // Potentially trigger animation of the header title
                Rect bounds = new Rect();
                // Returns false when no part of the title is on screen; otherwise bounds receives
                // the visible part, used below as a fraction of the full size.
                boolean isTitleInScreen = title.getGlobalVisibleRect(bounds);
                String titleText = title.getText().toString();

                if(isTitleInScreen) {
                    // Fraction of the title's area still visible, from 0 to 1. A 100x40 title with
                    // 100x6 visible gives 600 / 4000 = 0.15.
                    double ratio = (float) ((double) (bounds.width() * bounds.height()) /
                            (double) (title.getWidth() * title.getHeight()));

                    // While more than 30% of the title is visible, the header shows no title and
                    // neither toolbar has a shadow.
                    if (ratio > WHEN_TITLE_SHOULD_START_DISPLAY) {
                        headerToolBar.setElevation(ELEVATION_OFF);
                        headerTitle.setAlpha(ALPHA_OFF);
                        headerTitle.setText("");
                        footerToolBar.setElevation(ELEVATION_OFF);
                    } else {
                        // Start showing title in header, it is starting to scroll off screen
                        headerToolBar.setElevation(ELEVATION_ON);
                        // Alpha rises as the title leaves: ratio 0.15 gives 1 - 0.15 * 3.33 = 0.5,
                        // and ratio 0 gives full alpha.
                        headerTitle.setAlpha((float) (1.0f - (ratio * TITLE_DISPLAY_SPEED)));
                        headerTitle.setText(titleText);
                        footerToolBar.setElevation(ELEVATION_ON);
                    }
                } else {
                    // Show all the title, the user has scrolled past it.
                    headerToolBar.setElevation(ELEVATION_ON);
                    // Title fully off screen, so the header copy is fully opaque.
                    headerTitle.setAlpha(ALPHA_ON);
                    headerTitle.setText(titleText);
                    footerToolBar.setElevation(ELEVATION_ON);
                }
            }
        });
    }

    /**
     * True only when scrolling is required, the content is taller than the viewport, the threshold
     * has not been reached and learn more is not visible. Pages that fit on screen therefore
     * always keep the next button.
     */
    private boolean nextButtionShouldBeInvisibile() {
        return (mustScrollToBottom &&
                viewCanScroll() &&
                !scrollViewIsAtBottom() &&
                !isLearnMoreOnScreen());
    }

    private void setOnNewPage(boolean bool) {
        this.onNewPage = bool;
    }

    private boolean isOnNewPage() {
        return this.onNewPage;
    }

    private boolean viewCanScroll() {
        // Uses the scroll view's last child as its content. Content taller than the viewport minus
        // its padding means the page can scroll; with no child it cannot.
        View child = scrollView.getChildAt(scrollView.getChildCount() - 1);
        if (child != null) {
            int childHeight = child.getHeight();
            return scrollView.getHeight() < (childHeight + scrollView.getPaddingTop() + scrollView.getPaddingBottom());
        }
        return false;
    }

    private boolean scrollViewIsAtBottom() {
        // Compares against the threshold set in the scroll listener; while mustScrollToY is
        // Integer.MAX_VALUE this is false.
        return mustScrollToY <= scrollView.getScrollY();
    }

    /**
     * True when any part of the learn-more view is currently visible on screen.
     */
    private boolean isLearnMoreOnScreen() {
        Rect bounds = new Rect();
        scrollView.getHitRect(bounds);
        return learnMore.getLocalVisibleRect(bounds);
    }

    /**
     * Takes the direction from the default locale rather than from the views. It only mirrors the
     * slide directions of page transitions.
     */
    private boolean isRTLLayout() {
        return (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) ==
                ViewCompat.LAYOUT_DIRECTION_RTL);
    }

    @Override
    public void onAccepted(String ID) {
        finishWithId(Activity.RESULT_OK, ID);
    }

    @Override
    public void setAccepted(String text) {
        acceptButton.setText(text);
    }

    @Override
    public void onDenied(String ID) {
        finishWithId(Activity.RESULT_CANCELED, ID);
    }

    @Override
    public void setDenied(String text) {
        denyButton.setText(text);
    }

    /**
     * Puts the ID in the result Intent under the extra key "ID" and finishes the activity, so the
     * caller receives both result code and ID in its activity result.
     */
    private void finishWithId (int result, String ID) {
        Intent data = new Intent();
        data.putExtra("ID", ID);
        activity.setResult(result, data);
        activity.finish();
    }

    @Override
    public void setTitle(String text) {
        title.setText(text);
    }

    @Override
    public void setContent(String text) {
        content.setText(text);
    }

    @Override
    public void setLearnMore(String text) {
        // The underline spans the whole string, from 0 to text.length().
        SpannableString underlined = new SpannableString(text);
        underlined.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        learnMore.setText(underlined);
    }

    @Override
    public void setXofY(String text) {
        stepXofY.setText(text);
    }

    @Override
    public void setXofY(int resourceID, int x, int y) {
        // The resource string is used as a format with x then y as its arguments. For example, a
        // "%1$d of %2$d" resource with 2 and 5 shows "2 of 5".
        String xOfY = String.format(this.activity.getString(resourceID), x, y);
        stepXofY.setText(xOfY);
    }

    @Override
    public void setSkipVisibile(boolean bool) {
        // visibilityToInt uses INVISIBLE, not GONE, so hidden controls keep their layout space and
        // the others do not shift.
        skipButton.setVisibility(visibilityToInt(bool));
    }

    @Override
    public void setMustScrollToBottom(boolean bool) {
        // Takes effect at the next scroll event, layout pass or page-transition end; nothing is
        // re-evaluated here.
        mustScrollToBottom = bool;
    }

    @Override
    public void setAcceptVisibile(boolean bool) {
        acceptButton.setVisibility(visibilityToInt(bool));
    }

    @Override
    public void setDenyVisible(boolean bool) {
        denyButton.setVisibility(visibilityToInt(bool));
    }

    @Override
    public void setPrevVisible(boolean bool) {
        // Visibility and alpha are set together so isPrevVisible, which checks both, agrees with
        // this call.
        float newAlphaValue = bool ? ALPHA_ON : ALPHA_OFF;
        prevButton.setVisibility(visibilityToInt(bool));
        prevButton.setAlpha(newAlphaValue);
    }

    @Override
    public boolean isPrevVisible() {
        // 0 equals View.VISIBLE. A button that is VISIBLE but at alpha 0 counts as hidden.
        return prevButton.getVisibility() == 0 && Float.compare(prevButton.getAlpha(), 0f) != 0;
    }

    @Override
    public void setXofYVisible(boolean bool) {
        stepXofY.setVisibility(visibilityToInt(bool));
    }

    @Override
    public void setNextVisible(boolean bool) {
        // Setting alpha along with visibility undoes any alpha left by an earlier fade animation.
        Float nextAlpha = bool ? ALPHA_ON : ALPHA_OFF;
        nextButton.setVisibility(visibilityToInt(bool));
        nextButton.setAlpha(nextAlpha);
    }

    @Override
    public boolean isNextVisible() {
        // Same rule as isPrevVisible: VISIBLE and a nonzero alpha.
        return nextButton.getVisibility() == 0 && Float.compare(nextButton.getAlpha(), 0f) != 0;
    }

    @Override
    public void onLastPage(boolean bool) {
        onLastPage = bool;
    }

    @Override
    public void navPrevPage() {
        // Marks a new page so the next pre-draw pass picks the content gravity again.
        setOnNewPage(true);

        // In left-to-right layouts the old page leaves to the right and the new one enters from
        // the left; right-to-left swaps both.
        float outToRight = isRTLLayout() ? OFFSCREEN_LEFT : OFFSCREEN_RIGHT;
        float inFromRight = isRTLLayout() ?  OFFSCREEN_RIGHT : OFFSCREEN_LEFT;

        ObjectAnimator animSlideOutEndPage = ObjectAnimator.ofFloat(scrollView, "translationX", outToRight);
        animSlideOutEndPage.setDuration(ANIMATION_DURATION);
        ObjectAnimator animFadeOutEndPage = ObjectAnimator.ofFloat(scrollView, "alpha", ALPHA_ON, ALPHA_OFF);
        ObjectAnimator animJumpToOffScreen = ObjectAnimator.ofFloat(scrollView, "translationX", inFromRight);
        animJumpToOffScreen.setDuration(0);
        ObjectAnimator animSlideInStartAtStart = ObjectAnimator.ofFloat(scrollView, "translationX", CENTER_SCREEN);
        animSlideInStartAtStart.setDuration(ANIMATION_DURATION);
        ObjectAnimator animFadeInStartPage = ObjectAnimator.ofFloat(scrollView, "alpha", ALPHA_OFF, ALPHA_ON);

        AnimatorSet prevAnimation = new AnimatorSet();

        // Order: slide out while fading out, then an instant jump to the far side, then slide back
        // to centre while fading in.
        prevAnimation.play(animSlideOutEndPage).with(animFadeOutEndPage);
        prevAnimation.play(animJumpToOffScreen).after(animSlideOutEndPage);
        prevAnimation.play(animSlideInStartAtStart).with(animFadeInStartPage);
        prevAnimation.play(animSlideInStartAtStart).after(animJumpToOffScreen);

        prevAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}
            @Override
            public void onAnimationEnd(Animator animator) {
                // The threshold belongs to the old page, so it is reset and scrolling to the top
                // starts the new page fresh. The next button is then faded out if the new page
                // requires scrolling.
                mustScrollToY = Integer.MAX_VALUE;
                scrollView.fullScroll(ScrollView.FOCUS_UP); // Scroll to top for the new page.
                if (nextButtionShouldBeInvisibile()) {
                    // Animate the invisibility of next button
                    ValueAnimator fadeAnimator = ObjectAnimator.ofFloat(nextButton, "alpha", ALPHA_ON, ALPHA_OFF);
                    fadeAnimator.setDuration(ANIMATION_DURATION);
                    fadeAnimator.start();
                }
            }
            @Override
            public void onAnimationCancel(Animator animator) {}
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        prevAnimation.start();
    }

    @Override
    public void navNextPage() {
        // Same sequence as navPrevPage with the directions reversed.
        setOnNewPage(true);

        // In left-to-right layouts the old page leaves to the left and the new one enters from the
        // right; right-to-left swaps both.
        float outToLeft = isRTLLayout() ? OFFSCREEN_RIGHT : OFFSCREEN_LEFT;
        float inFromLeft = isRTLLayout() ? OFFSCREEN_LEFT : OFFSCREEN_RIGHT;

        ObjectAnimator animSlideOutEndPage = ObjectAnimator.ofFloat(scrollView, "translationX", outToLeft);
        animSlideOutEndPage.setDuration(ANIMATION_DURATION);
        ObjectAnimator animFadeOutEndPage = ObjectAnimator.ofFloat(scrollView, "alpha", ALPHA_ON, ALPHA_OFF);
        ObjectAnimator animJumpToOffScreen = ObjectAnimator.ofFloat(scrollView, "translationX", inFromLeft);
        animJumpToOffScreen.setDuration(0);
        ObjectAnimator animSlideInStartAtStart = ObjectAnimator.ofFloat(scrollView, "translationX", CENTER_SCREEN);
        animSlideInStartAtStart.setDuration(ANIMATION_DURATION);
        ObjectAnimator animFadeInStartPage = ObjectAnimator.ofFloat(scrollView, "alpha", ALPHA_OFF, ALPHA_ON);

        AnimatorSet prevAnimation = new AnimatorSet();

        prevAnimation.play(animSlideOutEndPage).with(animFadeOutEndPage);
        prevAnimation.play(animJumpToOffScreen).after(animSlideOutEndPage);
        prevAnimation.play(animSlideInStartAtStart).with(animFadeInStartPage);
        prevAnimation.play(animSlideInStartAtStart).after(animJumpToOffScreen);

        prevAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}
            @Override
            public void onAnimationEnd(Animator animator) {
                // Resets the old page's threshold and scroll position before deciding whether the
                // new page must hide the next button.
                mustScrollToY = Integer.MAX_VALUE;
                scrollView.fullScroll(ScrollView.FOCUS_UP); // Scroll to top for the new page.
                if (nextButtionShouldBeInvisibile()) {
                    // Animate the invisibility of next button
                    ValueAnimator fadeAnimator = ObjectAnimator.ofFloat(nextButton, "alpha", ALPHA_ON, ALPHA_OFF);
                    fadeAnimator.setDuration(ANIMATION_DURATION);
                    fadeAnimator.start();
                }
            }
            @Override
            public void onAnimationCancel(Animator animator) {}
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        prevAnimation.start();
    }

    /**
     * Hidden views use INVISIBLE rather than GONE, so the layout does not change when controls
     * toggle.
     */
    private int visibilityToInt(boolean visible) {
        return visible ? View.VISIBLE : View.INVISIBLE;
    }

    @Override
    public boolean isTablet() {
        // Read from a boolean resource, so the answer follows the device's resource qualifiers.
        return activity.getResources().getBoolean(R.bool.isTablet);
    }
}
