package com.sap.cloud.mobile.foundation.authentication

import android.security.KeyChain
import android.security.KeyChainException
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.concurrent.Semaphore
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Provides system certificates using the
 * [KeyChain API](https://developer.android.com/reference/android/security/KeyChain).
 *
 * Requires that the current [app has focus](https://developer.android.com/reference/android/security/KeyChain.html#choosePrivateKeyAlias(android.app.Activity, android.security.KeyChainAliasCallback, java.lang.String[], java.security.Principal[], java.lang.String, int, java.lang.String)).
 *
 * Concurrent certificate requests are handled one at a time; `onCertificateRequest` blocks until the previous
 * request has completed.
 *
 * @property aliasStore An instance of an [AliasStore] used for retaining the alias data of a selected certificate
 * across app launches.
 */
public class SystemCertificateProvider(
    private val aliasStore: AliasStore? = null
) : CertificateProvider {
    /**
     * A persistent key value store for key chain aliases.
     */
    public interface AliasStore {
        /**
         * Clears all aliases.
         */
        public fun clear()

        /**
         * Retrieves the key chain alias for the provided [host] and [port].
         * @param host A host.
         * @param port A port.
         * @return The key chain alias for the provided [host] and [port]. Returns null if none exists.
         */
        public fun getAlias(host: String, port: Int): String?

        /**
         * Saves the [alias] for the given [host] and [port]. Passing null as the alias effectively clears the entry
         * for the provided host and port parameters.
         * @param host A host.
         * @param port A port.
         * @param alias A key chain alias, or null to clear the entry.
         */
        public fun saveAlias(host: String, port: Int, alias: String?)
    }

    /**
     * One permit: every path below must end in proceed or ignore, which release it, or later
     * requests block forever.
     */
    private val semaphore = Semaphore(1)

    override fun clear(host: String, port: Int) {
        aliasStore?.saveAlias(host, port, null)
    }

    override fun clear() {
        aliasStore?.clear()
    }

    public override fun onCertificateRequest(request: CertificateRequest) {
        try {
            semaphore.acquire()
        } catch (e: InterruptedException) {
            logger.error("Unable to handle certificate request", e)
            // Restores the interrupt flag; the permit was never taken here, so release is skipped.
            Thread.currentThread().interrupt()
            request.ignore()
            return
        }
        // A stored alias is tried first; with no store or no alias the user is asked to pick a
        // certificate.
        aliasStore?.getAlias(request.host, request.port)?.let { alias ->
            lookupKeyChainAlias(request, alias)
        } ?: chooseKeyChainAlias(request)
    }

    private fun ignore(request: CertificateRequest) {
        logger.debug("Ignoring certificate request")
        request.ignore()
        semaphore.release()
    }

    private fun proceed(
        request: CertificateRequest,
        privateKey: PrivateKey?,
        certificateChain: Array<X509Certificate>?
    ) {
        logger.debug("Proceeding with certificate")
        request.proceed(privateKey, certificateChain)
        semaphore.release()
    }

    private fun chooseKeyChainAlias(request: CertificateRequest) {
        // Each refusal ends in ignore so the permit is released and the request does not wait.
        if (!AuthenticationUiCallbackManager.allowShowingUiToAuthenticate()) {
            logger.debug("AuthenticationUiCallback did not allow showing UI to authenticate the user.")
            ignore(request)
            return
        }
        if (!AppLifecycleCallbackHandler.getInstance().isInForeground) {
            logger.debug("Application is not in foreground; cannot show certificate picker UI.")
            ignore(request)
            return
        }
        AppLifecycleCallbackHandler.getInstance().activity?.let { activity ->
            KeyChain.choosePrivateKeyAlias(
                activity,
                { alias ->
                    alias?.let {
                        try {
                            val privateKey = KeyChain.getPrivateKey(activity, alias)
                            val certificateChain = KeyChain.getCertificateChain(activity, alias)
                            // The alias is saved only after key and chain load, so a failing alias
                            // is never stored.
                            aliasStore?.saveAlias(request.host, request.port, alias)
                            proceed(request, privateKey, certificateChain)
                        } catch (e: InterruptedException) {
                            Thread.currentThread().interrupt()
                            logger.error("Error while getting keychain alias", e)
                            ignore(request)
                        } catch (e: KeyChainException) {
                            logger.error("Error while getting keychain alias", e)
                            ignore(request)
                        }
                    } ?: ignore(request)
                },
                request.keyTypes,
                request.principals,
                request.host,
                request.port,
                null
            )
        } ?: run {
            logger.error("No activity available for performing keychain lookup")
            ignore(request)
        }
    }

    private fun lookupKeyChainAlias(request: CertificateRequest, alias: String) {
        AppLifecycleCallbackHandler.getInstance().activity?.let { activity ->
            try {
                proceed(
                    request,
                    KeyChain.getPrivateKey(activity, alias),
                    KeyChain.getCertificateChain(activity, alias)
                )
            } catch (e: InterruptedException) {
                logger.error("Interrupted while waiting for certificate chain", e)
                Thread.currentThread().interrupt()
                ignore(request)
            } catch (e: KeyChainException) {
                logger.error("Error while looking up key chain alias", e)
                // A stored alias that no longer resolves is removed and the user is asked again;
                // the permit is still held and passes to that path.
                clear(request.host, request.port)
                chooseKeyChainAlias(request)
            }
        } ?: ignore(request)
    }

    internal companion object {
        private val logger: Logger = LoggerFactory.getLogger(SystemCertificateProvider::class.java)
    }
}
