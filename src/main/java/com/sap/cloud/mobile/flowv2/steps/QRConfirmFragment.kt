/*
 * Shows the QR code confirmation step: it configures the confirm screen from flow settings,
 * displays a destination path, and finishes the step when OK is pressed. onCreateView must run
 * first, because the binding getter casts the field that onCreateView assigns.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sap.cloud.mobile.fiori.onboarding.ext.QRCodeConfirmSettings
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentQrcodeConfirmScreenBinding
import com.sap.cloud.mobile.flowv2.ext.ButtonSingleClickListener
import com.sap.cloud.mobile.foundation.model.AppConfig

class QRConfirmFragment : FlowStepFragment() {
    /**
     * Valid only after onCreateView has set _binding; any earlier access fails the cast.
     */
    private val binding get() = _binding as FragmentQrcodeConfirmScreenBinding
    private val qrCodeConfirmScreen get() = binding.qrReaderConfirm

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentQrcodeConfirmScreenBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the first QRCodeConfirmSettings registered in the flow context, or a default-built
        // one if none is registered.
        val qrSettings = FlowContextRegistry.getFlowContext().screenSettings.filterIsInstance<QRCodeConfirmSettings>().firstOrNull()
                ?: QRCodeConfirmSettings.Builder().build()
        qrCodeConfirmScreen.initialize(qrSettings)
        val appConfig = flowViewModel.businessData.getBusinessData("key.application.config") as AppConfig?

        qrSettings.qrCodeConfirmDestinationPath?.also {
            // An explicit destination path in the settings wins; otherwise the screen shows the
            // service URL from app config, which then must be present or the !! throws.
            qrCodeConfirmScreen.setDestinationPath(it)
        } ?: run { qrCodeConfirmScreen.setDestinationPath(appConfig!!.serviceUrl) }

        // A click marks stepQRConfirm as done with true.
        qrCodeConfirmScreen.setOkButtonOnClickLinstener(
            ButtonSingleClickListener(60000L) { stepDone(R.id.stepQRConfirm, true) }
        )
    }
}
