/*
 * Drives the EULA screen through a two-state machine that starts in IN_LOADURL. applyConfiguration
 * pushes the settings' title and button labels to the view. If the state is already ENABLED it
 * only enables the controls; otherwise it disables them, shows the progress bar and loads the URL.
 * onWebViewClientFinished then switches to ENABLED and enables the controls. Confirm and reject
 * reach the view only while ENABLED, but back always rejects. setEULAScreenSettings must run
 * before applyConfiguration, because settings is dereferenced without a null check.
 */
package com.sap.cloud.mobile.onboarding.eula;

import java.util.Objects;

/**
 * The presenter part of the EULA screen following the MVP pattern. 
 */
@Deprecated
final class EULAScreenPresenter {

    /**
     * IN_LOADURL lasts until the first page finishes, and ENABLED holds from then on; the activity
     * stores this enum in its saved-state bundle.
     */
    protected enum EULAScreenState {
        ENABLED, IN_LOADURL
    }

    /**
     * Null until setEULAScreenSettings is called.
     */
    private EULAScreenSettings settings;
    private final EULAScreenView view;
    private EULAScreenState state = EULAScreenState.IN_LOADURL;

    /**
     * Contract the activity-backed view fulfils: two terminal callbacks that end the screen, plus
     * widget setters driven by the presenter.
     */
    interface EULAScreenView {
        void onEULAConfirmed();
        void onEULARejected();

        void loadUrl(String url);
        void setProgressBarHidden(boolean hidden);
        void setConfirmEnabled(boolean enabled);
        void setRejectButtonEnabled(boolean enabled);

        void setHeadlineLabel(String text);
        void setHeadlineLabelVisibile(boolean flag);
        void setConfirmButtonLabel(String text);
        void setRejectButtonLabel(String text);
        boolean isTablet();
    }

    EULAScreenPresenter(EULAScreenView view) {
        // A null view fails at construction with a NullPointerException carrying this message, not
        // later at the first view call.
        Objects.requireNonNull(view, "Invalid null view for EULAScreenPresenter");
        this.view = view;
    }

    EULAScreenState getState(){
        return state;
    }
    /**
     * Setting ENABLED before applyConfiguration makes it skip the progress phase and the URL load.
     */
    void setState(EULAScreenState state){
        this.state = state;
    }

    void setEULAScreenSettings(EULAScreenSettings settings){
        this.settings = settings;
    }

    /**
     * Must run after setEULAScreenSettings. A null or empty title hides the headline; for example
     * "" gives setHeadlineLabelVisibile(false). A null button label leaves the layout's own text
     * in place.
     */
    void applyConfiguration(){
        // Apply the settings to the view

        // Headline
        if (settings.getEULATitle() != null && !settings.getEULATitle().isEmpty()) {
            view.setHeadlineLabelVisibile(true);
            view.setHeadlineLabel(settings.getEULATitle());
        } else {
            view.setHeadlineLabelVisibile(false);
        }
        // Confirm/reject
        if (settings.getEULAButtonConfirm() != null) {
            view.setConfirmButtonLabel(settings.getEULAButtonConfirm());
        }
        if (settings.getEULAButtonReject() != null) {
            view.setRejectButtonLabel(settings.getEULAButtonReject());
        }

        // Page loading logic...
        if (state == EULAScreenState.ENABLED) {
            // Restore page
            enable();
        } else {
            // Starting from scratch: show Progress and load the configured url.
            disable();
            // The load starts after disable(), so the buttons stay off until
            // onWebViewClientFinished enables them.
            loadUrl();
        }
    }

    /**
     * Ignored while IN_LOADURL, so a confirm that arrives before the page has finished loading is
     * dropped.
     */
    void onEULAConfirmed(){
        if (state == EULAScreenState.ENABLED) {
            view.onEULAConfirmed(); // Callback view
        }
    }
    void onEULARejected(){
        if (state == EULAScreenState.ENABLED) {
            view.onEULARejected(); // Callback view
        }
    }
    /**
     * Only the first finished page changes anything; later onPageFinished calls find ENABLED
     * already set and do nothing.
     */
    void onWebViewClientFinished(){
        if (state == EULAScreenState.IN_LOADURL) {
            state = EULAScreenState.ENABLED;
            // show UI...
            enable();
        }
    }

    /**
     * Not gated on state, so back during loading still finishes the screen as cancelled.
     */
    void onBackTriggered() {
        view.onEULARejected(); // Same as if the 'reject' button was pressed
    }

    private void loadUrl(){
        String url = settings.getEULAUrl();
        view.loadUrl(url);
    }

    private void enable(){
        view.setProgressBarHidden(true);
        view.setConfirmEnabled(true);
        view.setRejectButtonEnabled(true);
    }

    private void disable(){
        view.setProgressBarHidden(false);
        view.setConfirmEnabled(false);
        view.setRejectButtonEnabled(false);
    }
}
