/*
 * Shows a username/password dialog and hands the result back to an in-process caller through a
 * binder callback carried in the start intent. createStartIntent wraps a Callback in a
 * BasicAuthResponse stub and nests it in a Bundle. onCreate shows the dialog at once. Both the Log
 * In button and any cancel of the dialog end in finish(username, password), which pulls the binder
 * back out of the intent, invokes the callback and closes the activity.
 */
package com.sap.cloud.mobile.foundation.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sap.cloud.mobile.foundation.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicAuthActivity extends Activity {

    private static final String EXTRA_BUNDLE = "bundle";
    private static final String EXTRA_RESPONSE = "response";

    /**
     * Receiver of the entered credentials; both values are null when the user cancels.
     */
    interface Callback {
        void credentials(String username, String password);
    }

    /**
     * Binder stub that lets the callback object travel inside intent extras; the activity reaches
     * it again through IBasicAuthCallback.Stub.asInterface.
     */
    private static class BasicAuthResponse extends IBasicAuthCallback.Stub {

        private final Callback callback;

        private BasicAuthResponse(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void credentials(String username, String password) {
            callback.credentials(username, password);
        }
    }

    /**
     * The binder goes into a nested Bundle because Intent has no putExtra overload for an IBinder
     * while Bundle.putBinder exists. The caller must start the activity with this exact intent, or
     * finish finds no callback.
     */
    static Intent createStartIntent(Context context, Callback callback) {
        Intent intent = new Intent(context, BasicAuthActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBinder(EXTRA_RESPONSE, new BasicAuthResponse(callback));
        intent.putExtra(EXTRA_BUNDLE, bundle);
        return intent;
    }

    private static Logger sLogger = LoggerFactory.getLogger(BasicAuthActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayBasicAuthDialog();
    }

    /**
     * The dialog's layout must contain EditText views with the ids username and password, since
     * both the Log In handler and the focus request look them up.
     */
    private void displayBasicAuthDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
        final View view = getLayoutInflater().inflate(R.layout.dialog_credentials, null);

        builder.setView(view)
                .setTitle(R.string.authentication_required)
                .setPositiveButton(R.string.log_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The username is trimmed but the password is kept exactly as typed,
                        // because spaces can be part of a valid password.
                        String username = ((EditText) view.findViewById(R.id.username)).getText().toString().trim();
                        String password = ((EditText) view.findViewById(R.id.password)).getText().toString();
                        finish(username, password);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling rather than dismissing routes the Cancel button through the
                        // same OnCancelListener as a back press, so every cancel reports null
                        // credentials.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish(null, null);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

        // Button height and text color are set only after show, because the dialog's buttons exist
        // only once the dialog has been shown.
        final int buttonHeight = getResources().getDimensionPixelSize(R.dimen.touch_target_height);

        final int[] attrs = {android.R.attr.colorPrimaryDark};

        // The theme's colorPrimaryDark is read with 0 as the fallback; a 0 result leaves the
        // button text color at 0.
        int buttonTextColor = getTheme().obtainStyledAttributes(attrs).getColor(0,0);

        int dialogPrimaryDark = getTheme().obtainStyledAttributes(attrs).getColor(0, 0);

        if(dialogPrimaryDark != 0) {
            buttonTextColor = dialogPrimaryDark;
        }

        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setHeight(buttonHeight);
        okButton.setTextColor(buttonTextColor);

        Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setHeight(buttonHeight);
        cancelButton.setTextColor(buttonTextColor);

        ((EditText) view.findViewById(R.id.username)).requestFocus();
    }

    /**
     * Reports the credentials to the callback and then closes the activity; when no binder is
     * found or the remote call fails, the error is only logged and the activity still finishes.
     */
    private void finish(String username, String password) {
        IBinder binder = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(EXTRA_BUNDLE)) {
            Bundle bundle = extras.getBundle(EXTRA_BUNDLE);
            if (bundle != null) {
                binder = bundle.getBinder(EXTRA_RESPONSE);
            }
        }

        if (binder != null) {
            IBasicAuthCallback response = IBasicAuthCallback.Stub.asInterface(binder);
            try {
                response.credentials(username, password);
            } catch (RemoteException e) {
                sLogger.error("Failed to send credentials to callback", e);
            }
        } else {
            sLogger.error("No callback available to send result");
        }
        finish();
    }
}
