package com.sap.cloud.mobile.onboarding.consent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sap.cloud.mobile.onboarding.R;

import java.util.Objects;

/**
 * This Presenter contains all the business logic for the ConsentScreenActivity class.
 * Its job is to be the controller for view.
 * It is responsible for all the logic required to update the Views and steps through each screen.
 */
@Deprecated
public class ConsentScreenPresenter {
    /**
     * Pages are 1-based; the settings are indexed at currentPage - 1.
     */
    private final int startPage = 1;
    private final ConsentScreenView view;

    private ConsentScreenSettings settings;
    private int currentPage;
    private int endPage;
    private boolean isSequential;

    /*
     * Create new ConsentScreenPresenter
     * Presenter uses isSequential to control how ConsentScreen is configured.
     * If isSequential is false, Accept/Reject happens on every page, and there is no Footer
     * If isSequential is true, Accept/Reject happens only on the last page, and the Footer is enabled
     */
    ConsentScreenPresenter(ConsentScreenView view) {
        Objects.requireNonNull(view, "Invalid null view for ConsentScreenPresenter");
        this.view = view;
    }

    /**
     * Set the ConsentScreenSettings for the presenter
     */
    void setConsentScreenSettings(ConsentScreenSettings screenSettings) {
        settings = screenSettings;
    }

    /*
     * Apply Settings Configuration
     * Set the View based on contents of Settings
     */
    void applyConfiguration() {
        currentPage = startPage;
        endPage = settings.screenCount();
        // A single screen means non-sequential: Accept and Deny are shown at once and there is no
        // footer. For example, three screens give endPage 3 and a footer showing "1 of 3".
        isSequential = endPage > 1;
        view.setSkipVisibile(settings.getScreenType() == ConsentScreenSettings.ScreenType.OPTIONAL);
        view.setMustScrollToBottom(settings.getScreenType() == ConsentScreenSettings.ScreenType.HIPAA);

        String acceptString = settings.getAcceptButton();
        // The settings already default to "ALLOW" and "DENY", so this test only skips an empty
        // string set explicitly by the caller.
        if (acceptString != null && !acceptString.isEmpty()) {
            view.setAccepted(acceptString);
        }

        String denyString = settings.getDenyButton();
        if (denyString != null && !denyString.isEmpty()) {
            view.setDenied(denyString);
        }

        // This must run after isSequential is set, because it uses that flag to decide whether
        // Accept and Deny are visible.
        updateContent();

        if (!isSequential) {
            view.setPrevVisible(false);
            view.setXofYVisible(false);
            view.setNextVisible(false);
        } else {
            view.setXofYVisible(true);
            updateFooter();
        }
        view.onLastPage(!isSequential);
    }

    /*
     * UpdateUI
     * Update all UI Components based on page
     */
    private void updateUI() {
        updateContent();
        updateFooter();
    }

    /*
     * Update Content of Screen
     * Update content based on currentPage
     * Accept/Reject shown only if it is last page of Consent
     */
    private void updateContent() {
        view.setTitle(settings.getTitle(currentPage - 1));
        view.setContent(settings.getContent(currentPage - 1));
        view.setLearnMore(settings.getLearnMore(currentPage - 1));

        // The isSequential check inside the second operand is redundant; the rule is simply "not
        // sequential, or on the last page".
        boolean isAcceptReadyVisible = (!isSequential) || (isSequential && (currentPage == endPage));

        view.setAcceptVisibile(isAcceptReadyVisible);
        view.setDenyVisible(isAcceptReadyVisible);
    }

    /*
     * UpdateFooter
     * Update Footer Buttons
     * Prev hidden if currentPage is 1
     * Next hidden if currentPage is last page
     */
    private void updateFooter() {
        view.setPrevVisible(currentPage != 1);
        view.setNextVisible(currentPage != endPage);
        view.setXofY(R.string.consent_footer_x_of_y, currentPage, endPage);
    }

    /*
     * onLearnMoreClicked
     * Launch activity for linkURL
     */
    void onLearnMoreClicked(Context context) {
        String linkUrl = settings.getLearnMoreUrl(currentPage - 1);
        // A null or empty URL is not caught here; startActivity throws if no activity can handle
        // the resulting intent.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
    }

    /*
     * onBackTriggered
     * User has triggered back action
     */
    void onBackTriggered() {
        // On the first page, Back counts as a deny; on later pages it moves back one page.
        if (currentPage == startPage) {
            view.onDenied(settings.getId());
        } else {
            navigatePreviousPage();
        }
    }

    /*
     * onConsentAccepted
     * User has accepted the current screen
     */
    void onConsentAccepted() {
        view.onAccepted(settings.getId());
    }

    /*
     * onConsentDenied
     * User has denied the current screen
     */
    void onConsentDenied() {
        view.onDenied(settings.getId());
    }

    /*
     * navigatePreviousPage (Prev)
     * Update UI and Footer based on pageNumber
     * Sequential Only
     * currentPage must be greater than startPage
     */
    void navigatePreviousPage() {
        // Both the visibility of the Prev button and the page bound must agree; in non-sequential
        // mode Prev is hidden, so this does nothing.
        if (view.isPrevVisible() && (currentPage > startPage)) {
            currentPage--;
            view.navPrevPage();
            updateUI();
        }
        // After any move backward, the current page can no longer be the last page.
        view.onLastPage(false);
    }

    /*
     * navigateNextPage (Next)
     * Update UI and Footer based on pageNumber
     * Sequential Only
     * currentPage must be less than endPage
     */
    void navigateNextPage() {
        if (view.isNextVisible() && (currentPage < endPage)) {
            currentPage++;
            view.navNextPage();
            updateUI();
        }
        // Recomputed even when no move happened, so an ignored press on the last page still
        // reports true.
        view.onLastPage(currentPage == endPage);
    }

    /* APPVIEW
The following methods are written from the presenter's perspective, in order to make its methods and logic
clearer. In reality, they are invoked by the presenter on the view.
 */
    interface ConsentScreenView {
        boolean isTablet();

        void setTitle(String title);

        void setContent(String content);

        void setLearnMore(String learnMore);

        void setSkipVisibile(boolean skipVisibile);

        void setAcceptVisibile(boolean acceptVisibile);

        void setDenyVisible(boolean denyVisible);

        void setAccepted(String acceptedText);

        void setDenied(String deniedText);

        void setPrevVisible(boolean prevVisible);

        void setXofYVisible(boolean XofYVisble);

        void setXofY(String text);

        void setXofY(int strResId, int numerator, int denominator);

        void setNextVisible(boolean nextVisible);

        void navPrevPage();

        void navNextPage();

        void onLastPage(boolean finalPage);

        void setMustScrollToBottom(boolean mustScrollToBottom);

        void onAccepted(String consentId);

        void onDenied(String consentId);

        boolean isPrevVisible();

        boolean isNextVisible();
    }

}
