/*
 * Carries out the error presenter's view calls by writing directly to FingerprintErrorActivity's
 * widgets and by launching the reset task. startReset runs a FingerprintActionHandlerResetTask on
 * the retained FingerprintFragment, using the activity's action handler.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.view.View;

@Deprecated
class FingerprintErrorView extends AbstractFingerprintView implements FingerprintErrorPresenter.FingerprintErrorView {
    protected FingerprintErrorActivity fingerprintActivity;

    protected FingerprintErrorView(FingerprintErrorActivity fingerprintErrorActivity) {
        super(fingerprintErrorActivity);
        fingerprintActivity = fingerprintErrorActivity;
    }

    @Override public void startReset() {
        FingerprintFragment actionHandlerTaskFragment = fingerprintActivity.fingerprintFragmentWeakReference.get();
        // If the weak reference has been cleared, no task starts and nothing is reported back from
        // here.
        if (actionHandlerTaskFragment != null) {
            FingerprintActionHandlerResetTask resetTask = new FingerprintActionHandlerResetTask(actionHandlerTaskFragment);
            resetTask.setActionHandler(fingerprintActivity.getActionHandler());
            actionHandlerTaskFragment.start(resetTask);
        }
    }

    @Override public void setResetButtonEnable(boolean enabled){
        fingerprintActivity.resetButton.setEnabled(enabled);
    }

    @Override public void setHeadlineLabelText(String headline) {
        fingerprintActivity.headlineLabel.setText(headline);
    }

    @Override public void setResetButtonText(String resetButtonTitle) {
        fingerprintActivity.resetButton.setText(resetButtonTitle);
    }

    @Override public void setDetailLabelText(String detail) {
        fingerprintActivity.detailLabel.setText(detail);
    }

    @Override public void setResetButtonVisibile(boolean resetEnabled) {
        // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
        fingerprintActivity.resetButton.setVisibility(resetEnabled ? View.VISIBLE : View.INVISIBLE);
    }
}
