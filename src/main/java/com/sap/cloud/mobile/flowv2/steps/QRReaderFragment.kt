/*
 * Gets an app configuration from a QR code, read either by the camera and photo library of
 * QRCodeReaderScreen or by a hardware scanner broadcast through ScannerUtil. Both sources launch
 * an IO coroutine into handleBarcode, which serializes work with a mutex and the
 * isStartingDetectBarcode flag, validates the text through the flow action handler, builds an
 * AppConfig and maps failures to localized messages. handleBarcodeParsingResult then either shows
 * an error dialog whose dismissal restarts scanning, or runs optional OAuth2 sign-on, publishes
 * the config to SettingsProvider and business data, and completes the step on the main thread.
 * progressBar and dialogHelper are assigned in onViewCreated, so barcodes should only arrive after
 * the view exists.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.sap.cloud.mobile.fiori.onboarding.ext.QRCodeReaderSettings
import com.sap.cloud.mobile.fiori.qrcode.QRCodeConfig
import com.sap.cloud.mobile.fiori.qrcode.QRCodeReaderScreen
import com.sap.cloud.mobile.fiori.qrcode.ScannerReceiver
import com.sap.cloud.mobile.fiori.qrcode.ScannerUtil
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.DialogHelper
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentQrreaderBinding
import com.sap.cloud.mobile.flowv2.ext.FlowActionHandler
import com.sap.cloud.mobile.flowv2.ext.InfoMessageOption
import com.sap.cloud.mobile.flowv2.ext.OnboardingOrientation
import com.sap.cloud.mobile.flowv2.ext.SignedQRCodeOption
import com.sap.cloud.mobile.flowv2.ext.getOAuth2Processor
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.foundation.common.SettingsParameters
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.model.AppConfigException
import com.sap.cloud.mobile.foundation.model.propertyMissing
import com.sap.cloud.mobile.privacy.PrivacyNoticeSettings
import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Fragment to select the service by scanning QR code
 */
class QRReaderFragment : FlowStepFragment() {
    private var dialogHelper: DialogHelper? = null
    /**
     * Valid only after onCreateView assigns _binding; reading it earlier fails the cast.
     */
    private val binding get() = _binding as FragmentQrreaderBinding
    /**
     * Set true when an error dialog is posted and reset by that dialog's callback, so a second
     * error cannot stack another dialog.
     */
    internal var isDialogShow = false
    internal val qrReader: QRCodeReaderScreen get() = binding.qrReaderScreen
    private lateinit var progressBar: ProgressBar
    private val qrProgressbar get() = binding.qrReaderScreenProgressbar
    private lateinit var scannerUtil: ScannerUtil
    private val actionHandler: FlowActionHandler = FlowContextRegistry.flowContext.flowActionHandler
    /**
     * Gate for new detections: true lets handleBarcode proceed, false makes it log and return; it
     * is cleared on a successful result and reopened by the error dialog callback or a new view.
     */
    internal var isStartingDetectBarcode = true
    /**
     * Serializes handleBarcode across camera and scanner coroutines so the gate is read and
     * cleared in order.
     */
    private val barcodeMutex = Mutex()

    /**
     * Stays null when the flow has no QRCodeReaderSettings; every use then falls back to a default
     * or passes null.
     */
    private var qrCodeReaderSettings: QRCodeReaderSettings? = null
    /**
     * Assigned only inside handleBarcode's try block, so a SUCCESS result reaching
     * handleBarcodeParsingResult implies it is initialized.
     */
    private lateinit var applicationConfiguration: AppConfig
    companion object {
        val logger: Logger = LoggerFactory.getLogger(QRReaderFragment::class.java)
    }


    @SuppressLint("CheckResult")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentQrreaderBinding.inflate(
            cloneLayoutInflater(inflater),
            container,
            false
        )

        // The reader follows device rotation only when the flow does not fix the onboarding
        // orientation.
        if (FlowContextRegistry.flowContext.flowOptions.onboardingOrientation == OnboardingOrientation.UNSPECIFIED) {
            qrReader.enableOrientationListener()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialogHelper = DialogHelper(requireActivity())
        progressBar = qrProgressbar
        (FlowContextRegistry.flowContext.screenSettings.firstOrNull { it is QRCodeReaderSettings } as QRCodeReaderSettings?)?.let {
            qrCodeReaderSettings = it
        }
        // Reopened on every view creation, so a recreated view accepts scans even after an earlier
        // success closed the gate.
        isStartingDetectBarcode = true
        // Reader configuration is queued on the view's UI message queue rather than run inline.
        qrReader.post {
            qrReader.setCameraNoticeSettings(qrCodeReaderSettings?.let { getCameraSettings(it) })
            qrReader.setStorageSettings(qrCodeReaderSettings?.let { getStorageSettings(it) })
            qrReader.closeReader.setOnClickListener {
                // The close button is removed from accessibility before back navigation so it is
                // not announced while the fragment leaves.
                qrReader.closeReader.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
            qrReader.setQRConfig(
                // 256 is the QR code barcode format
                QRCodeConfig.Builder().setBarCodeFormat(qrCodeReaderSettings?.barcodeFormat ?: 256).also {
                    // Autofocus and scan interval are set only when configured;
                    // waitForBarcodeDetectorInSec is passed as a Long unchanged.
                    qrCodeReaderSettings?.isAutoFocus?.let { flag ->
                        it.setAutoFocus(flag)
                    }
                    qrCodeReaderSettings?.waitForBarcodeDetectorInSec?.let { interval ->
                        it.setScanInterval(interval.toLong())
                    }
                }.build()
            )
            qrReader.setBarCodeListener(this,object : QRCodeReaderScreen.OnMultiBarCodeDetectorListener {
                override fun onBarcodeDetected(barcodeString: String) {
                    // Each detection starts its own IO coroutine; thrown exceptions are logged by
                    // the handler instead of crashing the app.
                    CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
                        logger.error("handle qrcode exception: ${throwable.message}")
                    }).launch {
                        if (!barcodeString.isNullOrEmpty()){
                            // The camera scan stops before handling so it emits no more results
                            // while this barcode is processed.
                            qrReader.stopScan()
                            handleBarcode(barcodeString)
                        }
                    }
                }

                // Multi-barcode results are ignored; only single detections are handled.
                override fun onMultiBarcodeDetected(barcodeStrings: MutableList<String>) {
                    // do nothing
                }
            })
        }
    }

    /**
     * Runs one barcode through validation, parsing and result handling under barcodeMutex; returns
     * immediately when the gate is closed, which happens after a success until the view is
     * recreated.
     */
    internal suspend fun handleBarcode(barcodeString: String) {
        // Detections are handled one at a time so the gate below is checked and cleared in order.
        barcodeMutex.withLock {
        if (!isStartingDetectBarcode) {
            logger.debug("the detector is processing")
            return
        }
        // Progress bar and photo library are touched on Main because this runs on an IO
        // dispatcher.
        withContext(Dispatchers.Main) {
            progressBar.visibility = View.VISIBLE
            qrReader.photoLibrary.isEnabled = false
        }
        // A non-SUCCESS validation result skips parsing and goes straight to
        // handleBarcodeParsingResult unchanged.
        var result = actionHandler.validateBarcode(barcodeString)
        if (result is ServiceResult.SUCCESS) {
            result = try {
                // A non-null result from parsingBarcode wins; on null the text is parsed by
                // getAppConfig with the flow's app ID, which may itself be null.
                applicationConfiguration = actionHandler.parsingBarcode(barcodeString)
                    ?: kotlin.run {
                    val appId = FlowContextRegistry.flowContext.appConfig?.appID
                    getAppConfig(barcodeString, appId)
                }
                // A config without primary authentication is reported through
                // propertyMissing("auth"); any AppConfigException it raises is mapped by the catch
                // below.
                if (applicationConfiguration.primaryAuthenticationConfig == null) {
                    propertyMissing("auth")
                }
                ServiceResult.SUCCESS(true)
            } catch (e: Exception) {
                // Known AppConfigExceptions become localized strings, e.g. PropertyMissing with
                // message "x" fills app_config_missing_property with "x"; other exceptions use
                // their message, or "" when it is null, which is replaced by the invalid-QR text
                // later.
                ServiceResult.FAILURE(
                    when (e) {
                        is AppConfigException.FormatNotSupported -> getString(R.string.app_config_format_not_support)
                        is AppConfigException.PropertyMissing -> getString(
                            R.string.app_config_missing_property,
                            e.message
                        )
                        is AppConfigException.InvalidPropertyValue -> getString(R.string.app_config_invalid_property, e.message)
                        is AppConfigException.InvalidPublicKey -> getString(R.string.app_config_invalid_public_key)
                        is AppConfigException.SignatureVerificationFail -> getString(R.string.app_config_signature_verify_fail)
                        is AppConfigException.SimplifiedQRException -> getString(R.string.app_config_invalid_simplified_qrcode, e.message)
                        else -> e.message?: ""
                    }
                )
            }
        }

        // Still inside the lock, so sign-on, saving and the dialog finish before the next barcode
        // checks the gate.
        handleBarcodeParsingResult(result)
        }
    }

    private suspend fun handleBarcodeParsingResult(result: ServiceResult<Boolean>) {
        when (result) {
            is ServiceResult.FAILURE -> {
                // An empty failure message is replaced by the configured invalidQRMessage, or by
                // qrcode_validation_fail when none is set.
                val msg = if (result.message.isEmpty()) {
                    qrCodeReaderSettings?.invalidQRMessage ?: (getString(R.string.qrcode_validation_fail))
                } else {
                    result.message
                }
                showBarcodeErrorDialog(msg)
            }
            is ServiceResult.SUCCESS -> {
                // Closed before sign-on so detections arriving during authentication are dropped;
                // an SSO failure reopens it through the error dialog callback.
                isStartingDetectBarcode = false
                // process SSO
                val loginService = applicationConfiguration.getOAuth2Processor()
                if (loginService != null) {
                    try {
                        // Authentication runs on the calling IO coroutine, and the token is saved
                        // under a fixed key with the third argument false.
                        val token = loginService.authenticate()
                        flowViewModel.businessData.saveBusinessData(
                            "key.cross.login.oauth2.token",
                            token,
                            false
                        )
                    } catch (e: IOException) {
                        // Only IOException becomes an SSO error dialog; other exceptions leave
                        // this method and are logged by the launching coroutine's handler.
                        val msg = getString(R.string.qrcode_cross_context_sso_fail)
                        showBarcodeErrorDialog(msg)
                        return
                    }
                }
                // The configuration is published to SettingsProvider and business data before the
                // step is completed.
                SettingsProvider.set(SettingsParameters(requireActivity(), applicationConfiguration))
                flowViewModel.businessData.saveBusinessData(
                    "key.application.config",
                    applicationConfiguration
                )
                handleBarcodeDone()
            }
            else -> {}
        }
    }

    /**
     * UI is restored and stepDone called on Main, after the config has been stored.
     */
    private suspend fun handleBarcodeDone() {
        withContext(Dispatchers.Main){
            progressBar.visibility = View.INVISIBLE
            qrReader.photoLibrary.isEnabled = true
            stepDone(R.id.stepQRReader, true)
        }
    }

    private suspend fun showBarcodeErrorDialog(errorMessage: String) {
        var dlgTitle = getString(R.string.dialog_error_title)
        var msg = errorMessage
        // "Title|Body" splits into two parts, giving the title "Title" and message "Body"; "a|b|c"
        // splits into three, so the whole text is shown under the default error title.
        val list = errorMessage.split("|")
        if (list.size == 2) {
            dlgTitle = list[0]
            msg = list[1]
        }
        withContext(Dispatchers.Main){
            progressBar.visibility = View.INVISIBLE

            if (!isDialogShow) { // to stop dialog show twice
                // Also stops scanning for errors from the hardware scanner path, which does not
                // stop the camera itself.
                qrReader.stopScan()
                val alertInfo = FlowInterruptEvent.Info(msg,
                    InfoMessageOption.DIALOG,
                    dlgTitle,
                    qrCodeReaderSettings?.invalidQROk,
                    {
                        // Dismissal undoes the error state: it allows a new dialog, reopens the
                        // gate, restarts the camera and re-enables the photo library.
                        isDialogShow = false
                        isStartingDetectBarcode = true
                        qrReader.reStartScan()
                        qrReader.photoLibrary.isEnabled = true
                    })
                isDialogShow = true
                FlowInterruptEvent.notifyInterruptEvent(
                    flowViewModel.businessData,
                    alertInfo
                )
            }
        }
    }

    /**
     * Copies the camera notice texts from the reader settings into a CAMERA privacy notice.
     */
    private fun getCameraSettings(qrSettings: QRCodeReaderSettings): PrivacyNoticeSettings {
        val cameraSettings = PrivacyNoticeSettings()
        cameraSettings.type = PrivacyNoticeSettings.Type.CAMERA
        cameraSettings.dialogTitle = qrSettings.cameraNoticeTitle
        cameraSettings.dialogMessage = qrSettings.cameraNoticeMessage
        cameraSettings.dialogPositiveButtonText = qrSettings.cameraNoticePositiveBtn
        cameraSettings.dialogNegativeButtonText = qrSettings.cameraNoticeNegativeBtn
        return cameraSettings
    }

    /**
     * Copies the storage notice texts into a STORAGE privacy notice.
     */
    private fun getStorageSettings(qrSettings: QRCodeReaderSettings): PrivacyNoticeSettings {
        val storageSettings = PrivacyNoticeSettings()
        storageSettings.type = PrivacyNoticeSettings.Type.STORAGE
        storageSettings.dialogTitle = qrSettings.storageNoticeTitle
        storageSettings.dialogMessage = qrSettings.storageNoticeRMessage
        storageSettings.dialogPositiveButtonText = qrSettings.storageNoticePositiveBtn
        storageSettings.dialogNegativeButtonText = qrSettings.storageNoticeNegativeBtn
        return storageSettings
    }

    @Throws(
        AppConfigException.InvalidPropertyValue::class,
        AppConfigException.InvalidPublicKey::class,
        AppConfigException.PropertyMissing::class,
        AppConfigException.SignatureVerificationFail::class,
        IOException::class,
        InterruptedException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class
    )
    private fun getAppConfig(barcode: String, appId: String?): AppConfig {
        val pubKey = SDKInitializer.pubKey
        // UNSIGNED_ONLY parses plain text; SIGNED_ONLY needs a non-null public key and a non-null
        // parse result, otherwise InvalidPublicKey; UNSPECIFIED hands over the key, possibly null,
        // to the all-format parser.
        return when (FlowContextRegistry.flowContext.flowOptions.signedQRCodeOption) {
            SignedQRCodeOption.UNSIGNED_ONLY -> AppConfig.createAppConfigFromString(barcode, appId)
            SignedQRCodeOption.SIGNED_ONLY -> {
                if (pubKey != null) {
                    AppConfig.createAppConfigFromSignedString(barcode, pubKey, appId)
                        ?: throw AppConfigException.InvalidPublicKey
                } else {
                    throw AppConfigException.InvalidPublicKey
                }
            }
            SignedQRCodeOption.UNSPECIFIED -> AppConfig.createAppConfigFromStringAllFormat(barcode, pubKey, appId)
        }
    }

    override fun onResume() {
        super.onResume()
        // A new ScannerUtil is created and registered on each resume; onPause unregisters that
        // same instance.
        scannerUtil = ScannerUtil()
        registerReceivers()
    }

    override fun onPause() {
        super.onPause()
        // scannerUtil is initialized in onResume, which always runs before onPause.
        scannerUtil.unRegisterReceivers(requireContext())
    }

    private fun registerReceivers() {
        // Hardware scanner results arrive as broadcasts whose intent action comes from the flow
        // options.
        scannerUtil.registerReceivers(requireContext(),object : ScannerReceiver.OnResultReceivedListener {
            override fun onBarcodeDetected(barcode: String) {
                // Unlike the camera path, this does not call stopScan before handling; stopping
                // happens only if an error dialog appears.
                if (!barcode.isNullOrEmpty()) {
                    CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
                        logger.error("handle qrcode exception: ${throwable.message}")
                    }).launch {
                        if (!barcode.isNullOrEmpty()){
                            handleBarcode(barcode)
                        }
                    }
                }
            }

            // Changes in scanner availability are ignored.
            override fun onScannerDetected(enabled: Boolean) {
            }

        }, FlowContextRegistry.flowContext.flowOptions.scannerIntentAction)
    }


}
