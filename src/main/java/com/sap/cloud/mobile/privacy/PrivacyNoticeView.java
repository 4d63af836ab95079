/*
 * Binds the privacy notice screen's icon, title, description and next button to the hosting
 * activity, and carries out the presenter's requests against them. Each setup…Screen method passes
 * one drawable and two string resources through setupPrivacyScreen, which fills the icon, title
 * and description. The constructor looks up the four widgets once and keeps them, so it must run
 * after the activity's layout is set, or the lookups return null. Every outcome method ends by
 * finishing the activity. onPermissionResponded returns RESULT_OK, onBackPressed returns
 * RESULT_CANCELED, and requestNotificationsPermission opens the system settings instead.
 */
package com.sap.cloud.mobile.privacy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;

/**
 * ConcreteView class for the Presenter Pattern implementation done by the
 * PrivacyNoticeActivity.
 */
class PrivacyNoticeView implements PrivacyNoticePresenter.PrivacyNoticeView {
	private PrivacyNoticeActivity mActivity;

	private AppCompatImageView mPrivacyIcon;
	private AppCompatTextView mPrivacyTitle;
	private AppCompatTextView mPrivacyDescription;
	private AppCompatButton mNextButton;

	public PrivacyNoticeView(PrivacyNoticeActivity activity) {
		mActivity = activity;
		mPrivacyIcon = activity.findViewById(R.id.privacy_icon);
		mPrivacyTitle = mActivity.findViewById(R.id.privacy_title);
		mPrivacyDescription = mActivity.findViewById(R.id.privacy_description);
		mNextButton = mActivity.findViewById(R.id.privacy_next_button);
	}

	public void setIcon(int icon) {
		mPrivacyIcon.setImageResource(icon);
		// Keeps the resource id on the view so the icon shown can be read back, since
		// setImageResource alone does not expose it.
		mPrivacyIcon.setTag(icon);
	}

	public void setTitle(CharSequence title) {
		mPrivacyTitle.setText(title);
	}

	public void setDescription(CharSequence description) {
		mPrivacyDescription.setText(description);
	}

	public void setButtonText(CharSequence text) {
		mNextButton.setText(text);
	}

	public void setupLocationPrivacyScreen() {
		setupPrivacyScreen(R.drawable.img_sap_planet,
				R.string.privacy_notice_location_title,
				R.string.privacy_notice_location_description);
	}

	public void setupNotificationsPrivacyScreen() {
		setupPrivacyScreen(R.drawable.img_sap_sleeping_bell_simple,
				R.string.privacy_notice_notifications_title,
				R.string.privacy_notice_notifications_description);
	}

	public void setupStoragePrivacyScreen() {
		setupPrivacyScreen(R.drawable.img_sap_upload_collection,
				R.string.privacy_notice_photos_title,
				R.string.privacy_notice_photos_description);
	}

	public void setupCalendarPrivacyScreen() {
		setupPrivacyScreen(R.drawable.img_sap_empty_planning_calendar,
				R.string.privacy_notice_calendar_title,
				R.string.privacy_notice_calendar_description);
	}

	public void setupCameraPrivacyScreen() {
		setupPrivacyScreen(R.drawable.img_sap_face_id,
				R.string.privacy_notice_camera_title,
				R.string.privacy_notice_camera_description);
	}

	public void requestPermissions(String[] permissions) {
		mActivity.requestPermission(permissions);
	}

	public void requestNotificationsPermission() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// Builds a "package:" URI with this app's package name, so the settings screen opens on
		// this app's details page.
		Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
		intent.setData(uri);
		mActivity.startActivity(intent);
		// Finishes without calling setResult, so the caller receives the default RESULT_CANCELED
		// with no data.
		mActivity.finish();
	}

	public void onPermissionResponded(PrivacyNoticeSettings.Type requestCode, HashMap<String, Boolean> results) {
		Intent intent = new Intent();
		// Extras use plain string keys; the receiver must read the same literals to get the
		// request code and the permission-to-granted map.
		intent.putExtra("PRIVACY_REQUEST_CODE_KEY", requestCode);
		intent.putExtra("PRIVACY_RESULTS_KEY", results);
		mActivity.setResult(Activity.RESULT_OK, intent);
		mActivity.finish();
	}

	public void onBackPressed(PrivacyNoticeSettings.Type requestCode) {
		Intent intent = new Intent();
		// A cancelled result carries only the request code and no results map, so the receiver can
		// tell which request was abandoned.
		intent.putExtra("PRIVACY_REQUEST_CODE_KEY", requestCode);
		mActivity.setResult(Activity.RESULT_CANCELED, intent);
		mActivity.finish();
	}

	/****** Helper methods *********/

	private void setupPrivacyScreen(int iconId, int titleId, int messageId) {
		this.setIcon(iconId);
		// Title and message ids are turned into text through the activity's resources before they
		// are handed to the text setters.
		this.setTitle(mActivity.getResources().getString(titleId));
		this.setDescription(mActivity.getResources().getString(messageId));
	}

}
