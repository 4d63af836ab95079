package com.sap.cloud.mobile.flowv2.steps

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.viewModelScope
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentCertsBinding
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.foundation.common.ClientProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.net.HttpURLConnection

/**
 * Flow step that performs client certificate authentication.
 */
class CertsAuthFragment : FlowStepFragment() {

    private val binding get() = _binding as FragmentCertsBinding
    private lateinit var request: Request

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated through the cloned inflater, so the step's own theme is used.
        _binding = FragmentCertsBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The call runs in the view model's scope rather than the fragment's, so the request is
        // not cancelled when this view is destroyed, for example on rotation.
        flowViewModel.viewModelScope.launch {
            authenticate()
        }
    }

    // Trigger cert auth by sending a request
    private suspend fun authenticate() {
        withContext(Dispatchers.IO) {
            try {
                // Build a request to trigger cert auth
                val builder = Request.Builder()
                builder.get()
                // With a null appConfig both parts print as "null", so the URL becomes "nullnull"
                // and the failure is caught below as cert_init_failed.
                builder.url("${appConfig?.serviceUrl}${appConfig?.appID}")
                request = builder.build()
                // Any response code other than 200, redirects included, counts as a certificate
                // failure.
                ClientProvider.get().newCall(request).execute().use { response ->
                    if (response.code == HttpURLConnection.HTTP_OK) {
                        logger.debug("Certs authentication successfully")
                        // Cert auth is successful
                        withContext(Dispatchers.Main) {
                            stepDone(R.id.stepCerts, true)
                        }
                    } else {
                        // Cert auth failed
                        logger.error(response.message)
                        // Clean up cert authenticator data and connection pool
                        response.request.url.let { url ->
                            (FlowContextRegistry.flowContext.flowActionHandler.onCertificateSslClientAuthPrepared())?.clear(
                                url.host,
                                url.port
                            )
                        }
                        // Pooled connections keep the TLS session that was set up with the
                        // rejected client certificate, so they are evicted to make the next
                        // attempt do a fresh handshake.
                        ClientProvider.get().connectionPool.evictAll()
                        doTerminate(R.string.cert_authentication_failed)
                    }
                }
            } catch (e: Exception) {
                logger.error(e.message)
                // Exceptions from building the call or from the clear step also end up here and
                // terminate the flow.
                doTerminate(R.string.cert_init_failed)
            }
        }
    }

    // Terminate flow with an error message
    private suspend fun doTerminate(errorResId: Int) {
        // The interrupt event is posted on the main thread, because the caller runs on the IO
        // dispatcher. The message comes from the application, as the call can end after this
        // fragment is detached, for example on rotation.
        withContext(Dispatchers.Main) {
            FlowInterruptEvent.notifyInterruptEvent(
                flowViewModel.businessData,
                FlowInterruptEvent.Error(flowViewModel.getApplication<Application>().getString(errorResId))
            )
        }
    }

    companion object {
        var logger: Logger = LoggerFactory.getLogger(CertsAuthFragment::class.java)
    }
}
