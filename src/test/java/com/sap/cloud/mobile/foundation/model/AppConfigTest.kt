/*
 * Checks how AppConfig is built from each form a configuration can take. These are the full JSON
 * the stub server hands out, a simplified QR form completed by fetching the host's well-known
 * configuration, a JWS-signed form checked against a PEM public key, and AppConfig's own stored
 * text form. The server is signed in with one OAuth client before it starts, so every
 * configuration it serves carries that client. refused() is the shared check that a parse throws
 * one particular AppConfigException subtype.
 */
package com.sap.cloud.mobile.foundation.model

import com.sap.cloud.mobile.foundation.testing.FoundationTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import stubs.server.MobileServicesServer
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64

class AppConfigTest : FoundationTest() {

    private val server = MobileServicesServer("com.example.app")

    @Before
    fun startServer() {
        // The OAuth client is registered before start so that the served configuration already
        // contains it.
        server.signIn().addOAuthClient("client-1", "com.example.app://oauth2redirect")
        server.start()
    }

    @After
    fun stopServer() = server.stop()

    /** S3: the configuration JSON of an OAuth2 application, as the server hands it out. */
    @Test
    fun s3_appConfigJson_withOAuth2Client() {
        val config = AppConfig.createAppConfigFromJsonString(server.appConfigJson())

        assertEquals("com.example.app", config.appID)
        // The service URL is the base URL with a trailing slash.
        assertEquals(server.baseUrl() + "/", config.serviceUrl)
        val oauth = config.primaryAuthenticationConfig as OAuth
        assertEquals(AuthMethod.OAUTH, oauth.authMethod)
        assertEquals(server.baseUrl() + "/oauth2/api/v1/token", oauth.config.tokenEndpoint)
        assertEquals(server.baseUrl() + "/oauth2/api/v1/authorize", oauth.config.authorizationEndpoint)
        val client = oauth.config.allOAuthClients.single()
        assertEquals("client-1", client.clientID)
        assertEquals("com.example.app://oauth2redirect", client.redirectURL)
        assertEquals("authorization_code", client.grantType)
    }

    /** A QR code's simplified form names only the host; the rest comes from the host's well-known configuration. */
    @Test
    fun simplifiedQr_looksUpTheWellKnownConfiguration() {
        val host = "${server.host}:${server.port}"
        // The trailing "http" sets the scheme for reaching the host, since the stub server serves
        // plain HTTP. The unknown "extra" field is kept as a custom property.
        val config = AppConfig.createAppConfigFromSimplifiedJsonString("{\"schema\":\"2.0\",\"mobileServicesHost\":\"$host\",\"extra\":1}", "http")

        assertEquals("com.example.app", config.appID)
        assertEquals(server.baseUrl() + "/", config.serviceUrl)
        assertEquals("client-1", (config.primaryAuthenticationConfig as OAuth).config.allOAuthClients.single().clientID)
        assertTrue(config.findCustomPropertyByName("extra") != null)
        // Proves the rest of the configuration was fetched from the well-known path and answered
        // with 200.
        assertTrue(server.requests().any { it.startsWith("GET /mobileservices/v1/.well-known/instance/configuration 200") })
    }

    @Test
    fun signedConfiguration_validAndTampered() {
        // A fresh 2048-bit RSA key pair; the public half becomes PEM text, with the base64 of its
        // encoding between the markers.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        val pem = "-----BEGIN PUBLIC KEY-----\n" + Base64.getEncoder().encodeToString(keys.public.encoded) + "\n-----END PUBLIC KEY-----"
        val url = Base64.getUrlEncoder().withoutPadding()
        // JWS signing input: the base64url header, a dot, then the base64url payload, both without
        // padding.
        val signingInput = url.encodeToString("{\"alg\":\"RS256\"}".toByteArray()) + "." + url.encodeToString(server.appConfigJson().toByteArray())
        // RS256 in the header matches SHA256withRSA over the bytes of the signing input.
        val signature = Signature.getInstance("SHA256withRSA").apply { initSign(keys.private); update(signingInput.toByteArray()) }.sign()
        val jws = signingInput + "." + url.encodeToString(signature)

        assertEquals("com.example.app", AppConfig.createAppConfigFromSignedJsonString(jws, pem).appID)

        // Keeps the original header and signature but swaps in a changed payload, so the signature
        // no longer matches what it covers.
        val tampered = signingInput.substringBefore('.') + "." +
            url.encodeToString(server.appConfigJson().replace("com.example.app", "com.evil.app").toByteArray()) + "." + url.encodeToString(signature)
        refused<AppConfigException.SignatureVerificationFail> { AppConfig.createAppConfigFromSignedJsonString(tampered, pem) }
        // Text that is not a key is reported as an invalid key, not as a failed signature.
        refused<AppConfigException.InvalidPublicKey> { AppConfig.createAppConfigFromSignedJsonString(jws, "not a key") }
    }

    /** The stored text form keeps the spaces inside values, so reading it back gives the same values. */
    @Test
    fun storedForm_keepsSpacesInValues() {
        // Inserts a custom property whose value has spaces, as the first member of the object.
        val json = server.appConfigJson().replaceFirst("{", "{\"welcome\":\"Hello and welcome\",")
        // toString gives the stored form, which is then parsed a second time.
        val stored = AppConfig.createAppConfigFromJsonString(json).toString()
        assertEquals("Hello and welcome", AppConfig.createAppConfigFromJsonString(stored).findCustomPropertyByName("welcome")?.value)
    }

    /** Each refused form gives its own error. */
    @Test
    fun refusedForms() {
        refused<AppConfigException.PropertyMissing> { AppConfig.createAppConfigFromJsonString("{\"host\":\"h\"}") }
        // A simplified form without a schema lacks a required property; schema 1.0 is refused
        // below as an invalid value.
        refused<AppConfigException.PropertyMissing> { AppConfig.createAppConfigFromSimplifiedJsonString("{\"mobileServicesHost\":\"h\"}") }
        refused<AppConfigException.InvalidPropertyValue> { AppConfig.createAppConfigFromSimplifiedJsonString("{\"schema\":\"1.0\",\"mobileServicesHost\":\"h\"}") }
        refused<AppConfigException.SimplifiedQRException> {
            // The well-known lookup against this host does not succeed, and that failure surfaces
            // as SimplifiedQRException.
            AppConfig.createAppConfigFromSimplifiedJsonString("{\"schema\":\"2.0\",\"mobileServicesHost\":\"127.0.0.1:1\"}", "http")
        }
        // Text in none of the accepted forms.
        refused<AppConfigException.FormatNotSupported> { AppConfig.createAppConfigFromStringAllFormat("plain words", null, null) }
    }

    /**
     * Reified so the expected subtype can be checked with is at run time. A different
     * AppConfigException fails with its own text. fail throws an AssertionError, which this catch
     * does not take, so an accepted parse fails the test.
     */
    private inline fun <reified E : AppConfigException> refused(parse: () -> Unit) {
        try {
            parse()
            fail("accepted; expected " + E::class.simpleName)
        } catch (e: AppConfigException) {
            assertTrue("got $e", e is E)
        }
    }
}
