package com.sap.cloud.mobile.foundation.authentication

import com.sap.cloud.mobile.foundation.common.KeyStoreHelper
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.concurrent.Semaphore
import org.slf4j.LoggerFactory

/**
 * Provides a user interface for certificate selection. User chosen alias gets stored in the alias store object.
 * When certificate store is cleared certificate alias and other entries in the alias store associated with the certificate get removed.
 *
 * @param aliasStore The optional parameter for referencing an instance of the AliasStore implementation to persist certificate alias in it.
 */
@ConsumerProp
class ChooseCertificateProvider @JvmOverloads constructor(private val aliasStore: AliasStore? = null) : CertificateProvider {
    interface AliasStore {
        /**
         * Saves the alias for the given host and port.
         *
         * @param host Host name for which the alias should be saved.
         * @param port Port number for which the alias should be saved.
         * @param alias The [String] value of an alias to persist in the store.
         */
        @ConsumerProp
        fun saveAlias(host: String, port: Int, alias: String?)

        /**
         * Returns the alias of a saved certificate in the store.
         *
         * @param host Host name for which matching alias should be returned.
         * @param port Port number for which the matching alias should be returned.
         * @return the alias of a saved certificate in the store
         */
        @ConsumerProp
        fun getAlias(host: String, port: Int): String?

        /**
         * Erases all alias records from the store.
         */
        fun clear()
    }

    /**
     * One permit serialises certificate requests; it is taken here and given back only in proceed
     * or ignore, which may run later from the picker callback.
     */
    private var semaphore = Semaphore(1)
    override fun onCertificateRequest(certificateRequest: CertificateRequest) {
        try {
            semaphore.acquire()
            // A saved alias for this host and port skips the picker and is used directly.
            val alias = aliasStore?.getAlias(certificateRequest.host, certificateRequest.port)
            if (alias == null) {
                chooseCertificate(certificateRequest)
            } else {
                lookupCertificate(certificateRequest, alias)
            }
        } catch (e: InterruptedException) {
            logger.error(e.message)
            // Re-sets the interrupt flag so an interrupted acquire is still visible to the caller;
            // no permit was taken, so none is released.
            Thread.currentThread().interrupt()
            certificateRequest.ignore()
        } catch (e: Exception) {
            logger.error(e.message)
            // Any other exception also re-sets the interrupt flag.
            Thread.currentThread().interrupt()
            // Releases the permit as well, so a failed request does not block later ones.
            ignore(certificateRequest)
        }
    }

    override fun clear(host: String, port: Int) {
        // Saving a null alias removes the choice for that host and port, so the next request shows
        // the picker again.
        aliasStore?.saveAlias(host, port, null)
    }

    override fun clear() {
        aliasStore?.clear()
    }

    private fun chooseCertificate(request: CertificateRequest) {
        // Each early return must go through ignore so the semaphore permit is released.
        if (!AuthenticationUiCallbackManager.allowShowingUiToAuthenticate()) {
            logger.debug("AuthenticationUiCallback did not allow showing UI to authenticate")
            ignore(request)
            return
        }
        // The picker needs a visible activity; in background the request is ignored rather than
        // queued.
        if (!AppLifecycleCallbackHandler.getInstance().isInForeground) {
            logger.debug("Application is not in foreground; cannot show certificate picker UI.")
            ignore(request)
            return
        }
        val currentActivity = AppLifecycleCallbackHandler.getInstance().activity
        if (currentActivity == null) {
            logger.error("No activity available for performing keychain lookup")
            ignore(request)
            return
        }
        val callback: ChooseCertificateActivity.CertificateChooseCallBack = object : ChooseCertificateActivity.CertificateChooseCallBack {
            override fun onCertificateSelected(alias: String?) {
                try {
                    // Stores the alias only when the key manager can supply the key, so later
                    // requests reuse a working choice.
                    if (alias != null && KeyStoreHelper.x509KeyManager != null) {
                        aliasStore?.saveAlias(request.host, request.port, alias)
                        proceed(request, KeyStoreHelper.x509KeyManager!!.getPrivateKey(alias), KeyStoreHelper.x509KeyManager!!.getCertificateChain(alias))
                    } else {
                        ignore(request)
                    }
                } catch (e: Exception) {
                    logger.error(e.message)
                    ignore(request)
                }
            }

            override fun onCertificateSelectedFailed(errResId: Int) {
                logger.warn(currentActivity.getString(errResId))
                // A failed selection clears every saved alias, not just the one for this host.
                clear()
                ignore(request)
            }
        }
        // Start the ChooseCertificateActivity.
        val intent = ChooseCertificateActivity.createIntent(currentActivity, callback)
        // Returns at once; the permit stays held until the callback calls proceed or ignore.
        currentActivity.startActivity(intent)
    }

    private fun lookupCertificate(request: CertificateRequest, alias: String) {
        val x509KeyManager = KeyStoreHelper.x509KeyManager
        if (x509KeyManager != null) {
            val privateKey: PrivateKey? = x509KeyManager.getPrivateKey(alias)
            val certificateChain: Array<X509Certificate>? = x509KeyManager.getCertificateChain(alias)
            if (privateKey == null || certificateChain == null) {
                // The saved certificate is gone; forget the alias and show the picker again.
                clear(request.host, request.port)
                chooseCertificate(request)
            } else {
                proceed(request, privateKey, certificateChain)
            }
        } else {
            ignore(request)
        }
    }

    /**
     * Every handled request ends here or in ignore; each releases the permit exactly once.
     */
    private fun proceed(
        request: CertificateRequest,
        privateKey: PrivateKey, // NOSONAR
        certificateChain: Array<X509Certificate> // NOSONAR
    ) {
        logger.debug("Proceeding with the request")
        request.proceed(privateKey, certificateChain)
        semaphore.release()
    }

    private fun ignore(request: CertificateRequest) {
        logger.debug("Ignoring the request")
        request.ignore()
        semaphore.release()
    }

    companion object {
        private val logger = LoggerFactory.getLogger(ChooseCertificateProvider::class.java)
    }
}
