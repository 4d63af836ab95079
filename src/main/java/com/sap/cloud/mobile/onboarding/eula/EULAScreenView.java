/*
 * Maps the presenter's view calls onto the activity's widgets by reading its package-private
 * fields directly. Those fields must be assigned in onCreate before the presenter calls in.
 * Confirming finishes the activity with RESULT_OK and rejecting finishes it with RESULT_CANCELED.
 */
package com.sap.cloud.mobile.onboarding.eula;

import android.app.Activity;
import android.view.View;

import com.sap.cloud.mobile.onboarding.R;

@Deprecated
final class EULAScreenView implements EULAScreenPresenter.EULAScreenView {
    EULAScreenActivity activity;

    EULAScreenView(EULAScreenActivity activity){
        this.activity = activity;
    }

    @Override
    public void onEULAConfirmed(){
        // The result is set before finish() so that it reaches the launching activity.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onEULARejected(){
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    @Override
    public void loadUrl(String url){
        activity.webView.loadUrl(url);
    }

    @Override
    public void setProgressBarHidden(boolean hidden){
        // GONE removes the bar from layout rather than only hiding it.
        activity.progressBar.setVisibility( (hidden) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setConfirmEnabled(boolean enabled){
        activity.confirmButton.setEnabled(enabled);
    }

    @Override
    public void setRejectButtonEnabled(boolean enabled){
        activity.rejectButton.setEnabled(enabled);
    }

    @Override
    public void setHeadlineLabel(String text){
        activity.titleText.setText(text);
    }

    @Override
    public void setHeadlineLabelVisibile(boolean flag){
        // A hidden headline uses GONE and so gives up its space.
        activity.titleText.setVisibility( (flag) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setConfirmButtonLabel(String text){
        activity.confirmButton.setText(text);
    }

    @Override
    public void setRejectButtonLabel(String text){
        activity.rejectButton.setText(text);
    }

    @Override
    public boolean isTablet(){
        // Answered by a resource boolean, so the value depends on the device's resource
        // qualifiers.
        return activity.getResources().getBoolean(R.bool.isTablet);
    }
}
