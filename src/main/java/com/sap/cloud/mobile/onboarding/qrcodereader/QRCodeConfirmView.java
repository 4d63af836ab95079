/*
 * Maps presenter callbacks onto the widgets and result of a QRCodeConfirmActivity. Confirming or
 * cancelling sets the activity result and closes the activity. Label setters fall back to
 * localized resource strings when given null. Onboarding work goes through the activity's action
 * handler task fragment, which is looked up with get() on every call; when that returns null, task
 * creation yields null and start or stop does nothing.
 */
package com.sap.cloud.mobile.onboarding.qrcodereader;

import android.app.Activity;
import android.view.View;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;

/**
 * The view for {@link QRCodeConfirmPresenter}. This class follows the model-view-presenter (MVP) pattern.
 * It is a view that is implemented by an activity. It can react to events from the presenter,
 * e.g. display a message.
 */
@Deprecated
final class QRCodeConfirmView implements QRCodeConfirmPresenter.QRCodeConfirmView {

    /**
     * The activity of the view
     */
    QRCodeConfirmActivity activity;

    /**
     * Every method dereferences this activity, so it must not be null.
     */
    QRCodeConfirmView(QRCodeConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQRCodeConfirmed() {
        // The result is set before finish() so that the caller receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onQRCodeCancelled() {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    @Override
    public ActionHandlerTask createOnboarding() {
        ActionHandlerTaskFragment actionHandlerTaskFragment =
                activity.actionHandlerTaskFragment.get();
        // If the fragment is gone, callers get null instead of a task.
        if (actionHandlerTaskFragment != null) {
            QRCodeReaderActionHandlerOnboardingTask task =
                    new QRCodeReaderActionHandlerOnboardingTask(actionHandlerTaskFragment);
            // The task's execute() casts this handler to WelcomeScreenActionHandler, so the
            // activity must supply one of that type.
            task.setActionHandler(activity.getActionHandler());
            return task;
        }
        return null;
    }

    @Override
    public void startTask(ActionHandlerTask task) {
        ActionHandlerTaskFragment actionHandlerTaskFragment =
                activity.actionHandlerTaskFragment.get();
        if (actionHandlerTaskFragment != null) {
            actionHandlerTaskFragment.start(task);
        }
    }

    @Override
    public void stopTask() {
        ActionHandlerTaskFragment actionHandlerTaskFragment =
                activity.actionHandlerTaskFragment.get();
        if (actionHandlerTaskFragment != null) {
            actionHandlerTaskFragment.interrupt();
        }
    }

    @Override
    public void setContinueButtonEnabled(boolean value) {
        activity.okButton.setEnabled(value);
    }

    @Override
    public void setProgressBarHidden(boolean value) {
        // True hides the bar with GONE, so it takes no layout space; false shows it.
        activity.progressBar.setVisibility(
                (value) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setHeadlineLabel(String label) {
        if (label == null) {
            label = activity.getLocalizedString(R.string.qr_scan_succeeded_label);
        }
        activity.headline.setText(label);
    }

    @Override
    public void setDetailLabel(String label) {
        if (label == null) {
            label = activity.getLocalizedString(R.string.qr_confirm_detailed_msg_label);
        }
        activity.detail.setText(label);
    }

    @Override
    public void setButtonTitle(String title) {
        if (title == null) {
            title = activity.getLocalizedString(R.string.qr_confirm_continue_title);
        }
        activity.okButton.setText(title);
    }

    @Override
    public void setDestinationPath(String path) {
        // A null path becomes empty text, because there is no localized default for the path.
        if (path == null) {
            path = "";
        }
        activity.destinationPath.setText(path);
    }
}
