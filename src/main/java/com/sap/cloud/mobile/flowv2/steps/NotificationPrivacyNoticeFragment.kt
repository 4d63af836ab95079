/*
 * Shows a privacy notice for notifications and asks for the POST_NOTIFICATIONS permission when the
 * user taps its button. The screen takes the NOTIFICATION_NOTICE settings from the flow context,
 * or default settings if none are registered. The step finishes when the permission result for
 * this fragment's request code arrives, whatever the user chose.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentRequestNotificationBinding
import com.sap.cloud.mobile.flowv2.model.PrivacyNoticeScreen
import com.sap.cloud.mobile.flowv2.model.PrivacyNoticeScreenSettings
import com.sap.cloud.mobile.permission.request.tracker.PermissionRequestTracker

class NotificationPrivacyNoticeFragment : FlowStepFragment() {

    // define a const to uniquely identify permission request
    private val REQ_POST_NOTIFICATION = 100

    private val binding get() = _binding as FragmentRequestNotificationBinding

    private val notificationPrivacyScreen: PrivacyNoticeScreen
        get() = binding.privacyScreen

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = FragmentRequestNotificationBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val screenSettings = FlowContextRegistry.getFlowContext().screenSettings
        // Takes the first notification-notice settings in the list; if there is none, the null
        // result falls through to a default built with only the screen type set.
        val privacyScreenSettings = screenSettings.find {
            it is PrivacyNoticeScreenSettings && it.screenType == PrivacyNoticeScreenSettings.PrivacyNoticeScreenType.NOTIFICATION_NOTICE
        } as PrivacyNoticeScreenSettings? ?: PrivacyNoticeScreenSettings.Builder()
            .setScreenType(PrivacyNoticeScreenSettings.PrivacyNoticeScreenType.NOTIFICATION_NOTICE).build()

        notificationPrivacyScreen.initialize(privacyScreenSettings)
        notificationPrivacyScreen.setButtonClickListener {
            // The primary button was clicked: request the permission and track the request.
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQ_POST_NOTIFICATION)
            // Counts each tap, so repeated taps each raise the tracked count for this permission.
            PermissionRequestTracker.incrementPermissionRequestCount(context!!, Manifest.permission.POST_NOTIFICATIONS)

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // The step finishes whether the permission was granted or denied, since grantResults
            // is never read; other request codes are ignored.
            REQ_POST_NOTIFICATION -> {
                stepDone(R.id.stepNotificationPrivacy)
            }
        }
    }

    override fun onDestroyView() {
        // Done before super so that the screen is released while the binding is still reachable.
        binding.privacyScreen.onScreenDestroy()
        super.onDestroyView()
    }
}
