package com.sap.cloud.mobile.onboarding.qrcodereader;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.launchscreen.WelcomeScreenActionHandler;
import com.sap.cloud.mobile.onboarding.utility.ActionHandler;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerHelper;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;
import com.sap.cloud.mobile.onboarding.utility.ButtonHelper;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>UI controller for QR Code Confirmation Screen, showing headline, detail and destination path labels
 * and a continue button.
 */
@Deprecated()
public class QRCodeConfirmActivity extends AppCompatActivity {

	/**
	 * The logcat tag; identifies our component in the Android logging facility.
	 */
	private static final String TAG = "QRCodeConfirmActivity";

	/**
	 * The tag to identify when the task fragment is attached to the activity.
	 */
	private static final String TAG_TASK = "taskFragment";

	/**
	 * The key used on bundles for storing the screen state by its presenter.
	 */
	private static final String PRESENTER_STATE = "PresenterState";

	/**
	 * The settings to control the qr code confirm screen.
	 */
	QRCodeConfirmSettings settings;

	/**
	 * The details of qr code confirm screen.
	 */
	private String qrCodeConfirmDetail;

	/**
	 * The jsonObject of details of qr code confirm screen.
	 */
	JSONObject jsonObject;

	/**
	 * The custom presenter of this view.
	 */
	QRCodeConfirmPresenter presenter;

	/**
	 * The task fragment that contains the background action handler task.
	 */
	WeakReference<ActionHandlerTaskFragment> actionHandlerTaskFragment;

	/**
	 * The qr confirm headline label of this view.
	 */
	TextView headline;

	/**
	 * The qr confirm detail label of this view.
	 */
	TextView detail;

	/**
	 * The qr confirm destination path label of this view.
	 */
	TextView destinationPath;

	/**
	 * The qr confirm ok button of this view.
	 */
	Button okButton;

	/**
	 * The qr confirm progress bar of this view when performing onboarding action.
	 */
	ProgressBar progressBar;

	/*
	 * Capture back button as user cancel action
	 */
	@Override
	public void onBackPressed() {
		// Back is routed to the presenter, which either stops a running onboarding task or cancels
		// the screen, instead of finishing the activity directly.
		presenter.onBackTriggered();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "onSaveInstanceState");
		// The presenter state is saved so that an onboarding still in progress is detected again
		// after the activity is recreated.
		savedInstanceState.putSerializable(PRESENTER_STATE, presenter.getState());
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		// Manage the ActionHandlerTaskFragment
		FragmentManager fm = getSupportFragmentManager();
		// The retained task fragment is looked up by tag so a task that survives recreation is
		// reused and not started again.
		ActionHandlerTaskFragment taskFragment = (ActionHandlerTaskFragment) fm.findFragmentByTag(TAG_TASK);
		if (taskFragment == null) {
			taskFragment = new ActionHandlerTaskFragment();
			fm.beginTransaction().add(taskFragment, TAG_TASK).commit();
		}
		// Held weakly so this activity does not keep the fragment alive; every use has to check
		// for null.
		actionHandlerTaskFragment = new WeakReference<ActionHandlerTaskFragment>(taskFragment);

		// The detail extra may be JSON. If it has a "host" value, that host becomes the
		// destination path and the raw detail text is cleared. Otherwise the detail is shown as it
		// is.
		qrCodeConfirmDetail = getIntent().getStringExtra(QRCodeConfirmSettings.KEY_QR_CONFIRM_DETAIL);
		if (qrCodeConfirmDetail != null) {
			try {
				jsonObject = new JSONObject(qrCodeConfirmDetail);
				if (!jsonObject.isNull("host")) {
					settings = new QRCodeConfirmSettings(getIntent());
					settings.setQrCodeConfirmDetail(null);
					settings.setQrCodeConfirmDestinationPath(jsonObject.getString("host"));
				} else {
					settings = new QRCodeConfirmSettings(getIntent());
				}
			} catch (JSONException e) {
				// When the detail is not valid JSON, it is kept as plain text and the settings are
				// read unchanged.
				Log.i(TAG, "detail text not json format");
				settings = new QRCodeConfirmSettings(getIntent());
			}
		} else {
			settings = new QRCodeConfirmSettings(getIntent());
		}

		// Set the content and view for the qr code confirm screen
		setContentView(R.layout.activity_qrcode_confirm);
		QRCodeConfirmPresenter.QRCodeConfirmView view = new QRCodeConfirmView(this);
		presenter = new QRCodeConfirmPresenter(view);

		// Capture UI controls for enhancements and event handling
		headline = (TextView) findViewById(R.id.qr_confirm_headline_label);
		detail = (TextView) findViewById(R.id.qr_confirm_detail_label);
		destinationPath = (TextView) findViewById(R.id.qr_confirm_path);
		okButton = (Button) findViewById(R.id.qr_confirm_continue);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		// Enlarge the OK button's touch area
		ButtonHelper.addTouchableDelegate(okButton,getApplicationContext());

		/*
		 * Restore presenter state.
		 */
		if (savedInstanceState != null) {
			Log.i(TAG, "restore InstanceState");
			// The cast relies on the bundle holding the value written in onSaveInstanceState under
			// the same key.
			QRCodeConfirmPresenter.QRCodeConfirmScreenState presenterState = (QRCodeConfirmPresenter.QRCodeConfirmScreenState) savedInstanceState.getSerializable(PRESENTER_STATE);
			// This runs before the settings are passed to the presenter, and setState with ENABLED
			// already calls the view. So the widgets must be captured before this point.
			presenter.setState(presenterState);
		}

		// Event handlers for QR code confirm actions
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "The barcode has been validated by the user");
				presenter.onQRCodeConfirmed();
			}
		});

		// Window configuration
		// set this screen as portrait-only if configured so
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// pass settings to the presenter
		presenter.setQRCodeConfirmScreenSettings(settings);

		Log.i(TAG,"onCreate - DONE");
	}

	// apply the configuration to the view when the activity starts
	@Override
	protected void onStart() {
		super.onStart();

		// The configuration is applied on every start, which also restarts an onboarding task that
		// was in progress when the state was restored.
		presenter.applyConfiguration();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");

		// remove listeners registered on views
		okButton.setOnClickListener(null);

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");

		// pass the result of any started activity by this activity to the task fragment
		ActionHandlerTaskFragment taskFragment = actionHandlerTaskFragment.get();
		if (null != taskFragment) {
			// Results are forwarded to the task fragment, because the onboarding action handler
			// may have started the activity whose result arrives here.
			taskFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Returns an action handler. Will return a WelcomeScreenActionHandler that does nothing
	 * if the configuration setting is not specified.
	 *
	 * @return the configured action handler or the default action handler
	 */
	ActionHandler getActionHandler() {
		// The class name comes from the screen-specific setting, or the general action handler
		// when that setting is absent.
		ActionHandler actionHandler = ActionHandlerHelper.initializeActionHandler(WelcomeScreenActionHandler.class, presenter.settings.getQrCodeConfirmActionHandler());

		// fall back to a handler that does nothing
		if (null == actionHandler) {
			// The no-op handler lets onboarding tasks complete without doing anything when no
			// handler class is configured or it cannot be created.
			actionHandler = new WelcomeScreenActionHandler() {
				@Override
				public void startStandardOnboarding(Fragment entryFragment) throws InterruptedException {
					// intentionally empty
				}

				@Override
				public void startOnboardingWithDiscoveryServiceEmail(Fragment entryFragment, String userEmail) throws InterruptedException {
					// intentionally empty
				}

				@Override
				public void startDemoMode(Fragment entryFragment) throws InterruptedException {
					// intentionally empty
				}
			};
		}

		return actionHandler;
	}

	/**
	 * Helper method returns a localized string.
	 *
	 * @param resId the id to the localized string
	 * @return the localized string
	 */
	String getLocalizedString(int resId) {
		return getResources().getString(resId);
	}
}
