/*
 * Loads a PKCS12 client certificate store and keeps two shared, mutable results: the alias of the
 * first entry whose chain starts with an X.509 certificate, and the first X509KeyManager built
 * from the store. init must run before either field is read. Both fields stay null until then, and
 * a later init overwrites them. The same password unlocks both the store and its keys.
 */
package com.sap.cloud.mobile.foundation.common

import java.io.InputStream
import java.security.KeyStore
import java.security.cert.X509Certificate

import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.X509KeyManager

import org.slf4j.LoggerFactory

internal object KeyStoreHelper {

    @Suppress("PrivatePropertyName")
    private val logger = LoggerFactory.getLogger(KeyStoreHelper::class.java)

    var alias: String? = null
    var x509KeyManager: X509KeyManager? = null

    @Throws(Exception::class)
    fun init(inputStream: InputStream?, password: String) {
        if (inputStream == null) {
            throw Exception("Read certificate error")
        }
        val keyStore = KeyStore.getInstance("PKCS12")
        keyStore.load(inputStream, password.toCharArray())

        for (certAlias in keyStore.aliases()) {
            try {
                val certificateChain = keyStore.getCertificateChain(certAlias)
                // An entry with no certificate chain makes this line throw; the error is logged
                // and the loop moves on to the next alias.
                if (certificateChain.isNotEmpty() && certificateChain[0] is X509Certificate) {
                    logger.debug("certificate alias: $certAlias")
                    alias = certAlias
                    break
                }
            } catch (e: Exception) {
                logger.warn("the certificate is null ")
            }
        }

        val kmf = KeyManagerFactory.getInstance(
            KeyManagerFactory.getDefaultAlgorithm()
        )
        kmf.init(keyStore, password.toCharArray())
        for (km in kmf.keyManagers) {
            if (km is X509KeyManager) {
                x509KeyManager = km
                break
            }
        }
    }
}
