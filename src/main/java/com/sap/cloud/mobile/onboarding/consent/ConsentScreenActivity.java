/*
 * Reads consent settings from the launching Intent, wires the screen's buttons to a
 * ConsentScreenPresenter, and lets the presenter drive all page and result logic. onCreate rejects
 * a null Intent or settings with zero pages before any view is touched. It then builds the
 * presenter around a ConsentScreenView wrapping this activity and binds each control to a
 * presenter callback. Finally it gives the presenter the settings and applies the configuration,
 * in that order. Close, skip and deny all report the same denial, and back presses are delegated
 * so the presenter decides between paging back and denying.
 */
package com.sap.cloud.mobile.onboarding.consent;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.sap.cloud.mobile.onboarding.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An Activity for managing screens that need users to confirm acceptance of an agreement.
 * This class shows a linear user agreement experience with one or more Fragments.
 * It expects a Settings object to configure both content and business logic.
 */
@Deprecated
public class ConsentScreenActivity extends AppCompatActivity {

    private static final String TAG = "ConsentScreenActivity";
    private static final Logger sLogger = LoggerFactory.getLogger(ConsentScreenActivity.class);

    /**
     * Load Layout elements for user requests
     */
    private AppCompatButton acceptButton;
    private AppCompatButton denyButton;
    private AppCompatImageView closeButton;
    private AppCompatButton skipButton;
    private AppCompatTextView learnMoreLink;
    private AppCompatButton prevButton;
    private AppCompatButton nextButton;

    /**
     * Assigned in onCreate, so every listener and onBackPressed assume onCreate has already run.
     */
    @VisibleForTesting
    ConsentScreenPresenter presenter;


    /*
     * onBackPressed
     * User has triggered back button
     */
    @Override
    public void onBackPressed() {
        sLogger.info("ConsentScreenActivity: onBackPressed");
        // On the first page the presenter reports denial with the settings id; on later pages it
        // steps back one page instead.
        presenter.onBackTriggered();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        sLogger.info("ConsentScreenActivity: onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);

        sLogger.info("ConsentScreenActivity: onCreate()");

        setContentView(R.layout.activity_consent_screen);

        if (getIntent() == null) {
            throw new IllegalArgumentException("ConsentScreenActivity:onCreate Invalid Intent");
        }

        // Missing extras are filled with defaults, so an absent SCREENS extra yields an empty list
        // rather than null, which the count check below then rejects.
        ConsentScreenSettings settings = new ConsentScreenSettings(getIntent());

        /* Settings must have at least one Screen */
        if (settings.screenCount() < 1) {
            throw new IllegalArgumentException("ConsentScreenActivity:onCreate. Settings must contain 1 or more pages");
        }

        presenter = new ConsentScreenPresenter(new ConsentScreenView(this));

        // Lock to portrait when the resource requests it
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        acceptButton = findViewById(R.id.consent_content_allow);
        denyButton = findViewById(R.id.consent_content_deny);
        closeButton = findViewById(R.id.consent_header_close_button);
        skipButton = findViewById(R.id.consent_header_skip_button);
        learnMoreLink = findViewById(R.id.consent_content_learn_more);
        prevButton = findViewById(R.id.consent_footer_prev_button);
        nextButton = findViewById(R.id.consent_footer_next_button);

        acceptButton.setOnClickListener((View view) -> {
            sLogger.info("ConsentScreenActivity: Accept button pressed");
            presenter.onConsentAccepted();
        });

        denyButton.setOnClickListener((View view) -> {
            sLogger.info("ConsentScreenActivity: Reject button pressed");
            presenter.onConsentDenied();
        });

        // Close shares the deny path, so dismissing the screen counts as a refusal with the same
        // consent id.
        closeButton.setOnClickListener((View view) -> {
            sLogger.info("ConsentScreenActivity: Close button pressed");
            presenter.onConsentDenied();
        });

        // Skip is also reported as denial; the presenter shows it only for OPTIONAL screen types.
        skipButton.setOnClickListener((View view) -> {
            sLogger.info("ConsentScreenActivity: Skip button pressed");
            presenter.onConsentDenied();
        });

        learnMoreLink.setOnClickListener((View view) -> {
            sLogger.info("ConsentScreenActivity: LearnMore link pressed");
            // The presenter opens the current page's learn-more URL with an ACTION_VIEW intent
            // started from this view's context.
            presenter.onLearnMoreClicked(view.getContext());
        });

        prevButton.setOnClickListener((View v) -> {
            sLogger.info("ConsentScreenActivity: Previous Page button pressed");
            presenter.navigatePreviousPage();
        });

        nextButton.setOnClickListener((View v) -> {
            sLogger.info("ConsentScreenActivity: Next Page button pressed");
            presenter.navigateNextPage();
        });

        // Settings must be set before applyConfiguration, which reads the page count from them and
        // would fail on a null settings object.
        presenter.setConsentScreenSettings(settings);
        presenter.applyConfiguration();

        sLogger.info("ConsentScreenActivity: onCreate - DONE");
    }

}
