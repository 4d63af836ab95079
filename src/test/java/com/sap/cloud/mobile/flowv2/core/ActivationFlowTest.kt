/*
 * Robolectric tests of activation, where the app's configuration names an application id but no
 * real server. Each test starts the stub server with one basic-auth user and no password policy,
 * then starts a flow from incompleteContext. It feeds in one source of configuration: an e-mail
 * looked up by the discovery service, a QR code handed to the camera preview, or the managed
 * configuration bundle. signInAndAssertOnboarded then finishes the flow and checks that the found
 * configuration led to this server. A test that points the discovery service at the stub server is
 * undone after the test by restoreDiscovery.
 */
package com.sap.cloud.mobile.flowv2.core

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.RestrictionsManager
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.util.Size
import java.time.Duration
import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell
import com.sap.cloud.mobile.fiori.onboarding.ActivationScreen
import com.sap.cloud.mobile.fiori.onboarding.BasicAuthenticationScreen
import com.sap.cloud.mobile.fiori.onboarding.QRCodeConfirmScreen
import com.sap.cloud.mobile.fiori.qrcode.QRCodePreview
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.ext.ActivationOption
import com.sap.cloud.mobile.flowv2.steps.ActivationFragment
import com.sap.cloud.mobile.flowv2.steps.BasicAuthenticationFragment
import com.sap.cloud.mobile.flowv2.steps.DiscoveryFragment
import com.sap.cloud.mobile.flowv2.steps.QRConfirmFragment
import com.sap.cloud.mobile.flowv2.steps.QRReaderFragment
import com.sap.cloud.mobile.foundation.common.DiscoveryServiceProvider
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.user.DeviceUserManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import stubs.server.MobileServicesServer

/**
 * F2: activation when the app's configuration lacks the server: the flow finds the configuration
 * through the discovery service by e-mail, from a scanned QR code, or in the managed configuration.
 */
class ActivationFlowTest : FlowTestBase() {

    /**
     * Read when the test instance is built, before any test changes the provider. restoreDiscovery
     * sets it back so that one test's discovery URL does not carry into the next test.
     */
    private val defaultDiscovery = DiscoveryServiceProvider.get()

    @After
    fun restoreDiscovery() = DiscoveryServiceProvider.set(defaultDiscovery)

    /**
     * The app knows its id but not its server's sign-in (the builder takes no empty host: the host is
     * the placeholder FlowContextBuilder uses): the flow has to find the configuration.
     */
    private fun incompleteContext(option: ActivationOption = ActivationOption.CHOOSE_BETWEEN_DS_QR): FlowContext =
        FlowContextBuilder().setApplication(AppConfig.Builder().applicationId(APP_ID).host("host").build())
            .setFlowOptions(options().setExcludeEulaForOnboarding(true).setActivationOption(option).build()).build()

    /**
     * The user is added before the server starts, and the password policy is put in after it
     * starts.
     */
    private fun startServer() {
        server.setAuthType(MobileServicesServer.AUTH_BASIC)
        server.signIn().addUser("alice", "secret")
        server.start()
        server.putPolicy(MobileServicesServer.GLOBAL, "passwordPolicy", """{"passwordPolicyEnabled":false}""")
    }

    /** The found configuration leads to the stub server: its sign-in, then the onboarded user. */
    private fun signInAndAssertOnboarded(flow: FlowActivity, result: FlowResult) {
        // Every activation path ends at the same basic authentication step. The flow waits there
        // instead of failing when the step is not up yet.
        val screen = waitForStep<BasicAuthenticationFragment>(flow).view<BasicAuthenticationScreen>(R.id.basicAuthenticationScreen)
        screen.userNameField.valueView.setText("alice")
        screen.passwordField.valueView.setText("secret")
        tap(screen.okButton)
        assertEquals(Activity.RESULT_OK, waitForResult(result))
        val user = runBlocking { DeviceUserManager(app).getCurrentUser() }!!
        assertEquals("alice", user.name)
        // A trailing '/' is dropped from the stored service URL before comparing, so the server's
        // base URL matches with or without it.
        assertEquals(server.baseUrl(), runBlocking { FlowContextRegistry.appStoreManager.getAppConfig() }!!.serviceUrl.trimEnd('/'))
        // The registration must carry DEVICE_ID, which the base class writes into the device's
        // ANDROID_ID before each test.
        assertTrue(server.registrations().any { it.userName == "alice" && it.deviceId == DEVICE_ID })
    }

    /** A QR code in the middle of the camera frame, as ML Kit's detector hands it to the preview. */
    private fun detect(preview: QRCodePreview, value: String) {
        // A 40 by 40 pixel box centred in the preview. For example, a 1080 by 1920 preview gives
        // Rect(520, 940, 560, 980).
        val box = Rect(preview.width / 2 - 20, preview.height / 2 - 20, preview.width / 2 + 20, preview.height / 2 + 20)
        // The barcode is built from a BarcodeSource that supplies only a QR format, a text type,
        // the box, the value and its bytes, and the corner points. Every structured payload is
        // null, so only the raw or display value carries the configuration.
        val barcode = Barcode(object : BarcodeSource {
            override fun getFormat() = Barcode.FORMAT_QR_CODE
            override fun getValueType() = Barcode.TYPE_TEXT
            override fun getBoundingBox() = box
            override fun getCalendarEvent() = null
            override fun getContactInfo() = null
            override fun getDriverLicense() = null
            override fun getEmail() = null
            override fun getGeoPoint() = null
            override fun getPhone() = null
            override fun getSms() = null
            override fun getUrl() = null
            override fun getWifi() = null
            override fun getDisplayValue() = value
            override fun getRawValue() = value
            override fun getRawBytes() = value.toByteArray()
            // The corners go clockwise from the top-left and match the box exactly.
            override fun getCornerPoints() = arrayOf(Point(box.left, box.top), Point(box.right, box.top),
                Point(box.right, box.bottom), Point(box.left, box.bottom))
        })
        // The frame size passed is the preview's own size, so the box needs no scaling from camera
        // coordinates.
        preview.onBarcodesDetected(listOf(barcode), Size(preview.width, preview.height), null)
    }

    @Test
    fun f2_discoveryEmail_configurationFromTheDiscoveryService() {
        startServer()
        // The configuration is filed under the app id and a domain. The e-mail typed later has
        // that same domain, which is how the lookup finds it.
        server.putDiscoveryConfiguration(APP_ID, "example.com", server.appConfigJson())
        // The discovery service is pointed at the stub server; restoreDiscovery undoes this after
        // the test.
        DiscoveryServiceProvider.set(server.baseUrl())
        val result = FlowResult()
        val flow = startFlow(incompleteContext(), result)

        val choice = waitForStep<ActivationFragment>(flow).view<ActivationScreen>(R.id.activationScreen)
        tap(choice.chooseDiscoveryButton)
        val discovery = waitForStep<DiscoveryFragment>(flow).view<ActivationScreen>(R.id.discoveryScreen)
        discovery.findViewById<SimplePropertyFormCell>(com.sap.cloud.mobile.fiori.R.id.activation_screen_email)
            .valueView.setText("alice@example.com")
        tap(discovery.discoveryButton)

        signInAndAssertOnboarded(flow, result)
    }

    @Test
    fun f2_qrCodeScanAndConfirm_configurationFromTheCode() {
        startServer()
        // The camera permission is granted first, so the reader step can open the preview without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The device is up for more than the minute the confirm button waits after its last tap
        // (counted from the boot, the clock's start).
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        // The clock is advanced before the flow starts, so the confirm button's one-minute wait
        // has already passed when the tap comes.
        val result = FlowResult()
        val flow = startFlow(incompleteContext(), result)

        tap(waitForStep<ActivationFragment>(flow).view<ActivationScreen>(R.id.activationScreen)
            .findViewById(com.sap.cloud.mobile.fiori.R.id.activationscreen_button_choose_qrcode_scan))
        val reader = waitForStep<QRReaderFragment>(flow)
        // The camera's detector finds the code the administrator's cockpit shows for the app.
        val preview = waitFor("the camera preview") {
            reader.requireView().findViewById<QRCodePreview>(com.sap.cloud.mobile.fiori.R.id.qr_preview).takeIf { it.width > 0 }
        }
        // The code's content is the server's app configuration JSON itself.
        detect(preview, server.appConfigJson())
        val confirm = waitForStep<QRConfirmFragment>(flow).view<QRCodeConfirmScreen>(R.id.qrReaderConfirm)
        // The confirm screen shows the server URL taken from the code before the user agrees.
        assertEquals(server.baseUrl(), confirm.destinationPath.text.toString().trimEnd('/'))
        tap(confirm.okButton)

        signInAndAssertOnboarded(flow, result)
    }

    @Test
    fun f2_managedConfiguration_configurationFromTheDevicePolicy() {
        startServer()
        // The restriction bundle holds the configuration JSON under the "appConfig" key.
        val restrictions = Bundle().apply { putString("appConfig", server.appConfigJson()) }
        shadowOf(app.getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager).setApplicationRestrictions(restrictions)
        val result = FlowResult()
        // MDM_ONLY shows no choice screen, so the next step awaited is straight away the sign-in.
        val flow = startFlow(incompleteContext(ActivationOption.MDM_ONLY), result)

        signInAndAssertOnboarded(flow, result)
    }
}
