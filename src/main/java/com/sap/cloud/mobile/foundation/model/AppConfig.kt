package com.sap.cloud.mobile.foundation.model

import android.net.Uri
import android.webkit.URLUtil
import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.model.sqr.WellKnownAppConfig
import io.jsonwebtoken.Jwts
import java.io.StringReader
import java.net.URL
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.openssl.PEMParser
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter
import org.json.JSONObject

/**
 * Holds the basic information of the BTP backend for the app.
 */
@Serializable
public class AppConfig
private constructor(
    val host: String,
    val port: Int = 443,
    val protocol: String = "https",
    val appID: String,
    val applicationVersion: String = "1.0",
    val multiUser: Boolean? = null,
) {
    @Transient
    var auth: List<Auth> = mutableListOf()
        private set
    // the list of customized properties
    @Transient
    val customizedProperties: MutableList<AppConfigCustomizedProperty> = mutableListOf()

    /**
     * use host, protocol and port to get the serviceURL
     *
     * @return the service url
     */
    val serviceUrl: String
        get() = if (port != -1) "$protocol://$host:$port/" else "$protocol://$host/"

    /**
     * Serialize object to String.
     */
    override fun toString(): String {
        // The encoded object ends in "}". Dropping that brace lets the auth array and custom
        // properties, which are not serialized with the class, be appended inside the same object.
        val originStr = SDKUtils.json.encodeToString(AppConfig.serializer(), this)
        val jsonBuilder = StringBuilder()
        // remove the last "}" and keep linking authentication. top section and auth section are different
        jsonBuilder.append(originStr.substringBeforeLast("}"))
        jsonBuilder.append(",\"$ATTR_AUTH\":[")
        var isFirst = true
        auth.forEach {
            if (!isFirst) {
                jsonBuilder.append(",")
            }
            jsonBuilder.append(it.toString())
            isFirst = false
        }
        jsonBuilder.append("]")
        // add the customized properties
        customizedProperties.forEach {
            jsonBuilder.append(",")
            jsonBuilder.append(it.toString())
        }
        jsonBuilder.append("}")
        // Whitespace outside string values is removed; string values are kept as they are.
        return stripWhitespaceOutsideStrings(jsonBuilder.toString())
    }

    private fun stripWhitespaceOutsideStrings(s: String): String {
        val sb = StringBuilder()
        var inString = false
        var escaped = false
        for (c in s) {
            if (inString) {
                if (escaped) escaped = false
                else if (c == '\\') escaped = true
                else if (c == '"') inString = false
            } else if (c == '"') {
                inString = true
            } else if (c.isWhitespace()) {
                continue
            }
            sb.append(c)
        }
        return sb.toString()
    }

    /**
     * Finds a customized property by name.
     *
     * @param name customized property name.
     * @return The customized property. null if not found.
     */
    public fun findCustomPropertyByName(name: String): AppConfigCustomizedProperty? {
        return customizedProperties.firstOrNull { t -> t.name == name }
    }

    /**
     * Add header as mandatory for validation with backend.
     *
     * @param key: header name, stored with the btp_sdk_ prefix
     * @param value: header value, only String type supported
     */
    public fun addMandatoryValidationHeader(key: String, value: String) {
        customizedProperties.add(
            AppConfigCustomizedProperty.StringProperty(
                MANDATORY_HEADER_PREFIX + key,
                value,
            ),
        )
    }

    /**
     * Get the mandatory header.
     *
     * @return all headers has been set as mandatory for validation
     */
    public fun mandatoryValidationHeaders(): List<Pair<String, String>> {
        return customizedProperties.filterIsInstance<AppConfigCustomizedProperty.StringProperty>()
            .filter { it.name.startsWith(MANDATORY_HEADER_PREFIX) }
            .map { Pair(it.name.substring(MANDATORY_HEADER_PREFIX.length), it.value.toString()) }
    }

    /**
     * Get the primary auth config type.
     */
    public val primaryAuthenticationConfig: Auth? get() {
        // The first auth added is treated as the primary one.
        return auth.firstOrNull()
    }

    public fun newBuilder(): Builder = Builder(this)

    /**
     * The AppConfig Builder
     */
    class Builder constructor() {
        private var host = ""
        private var port = 443
        private var protocol = "https"
        private var appID: String? = null
        private val authentications = mutableListOf<Auth>()
        private val customizedProperties = mutableListOf<AppConfigCustomizedProperty>()
        private var applicationVersion = "1.0"
        private var multiUser: Boolean? = null

        // This copies all fields so that newBuilder() can modify a config without changing the
        // original.
        constructor(appConfig: AppConfig) : this() {
            host = appConfig.host
            port = appConfig.port
            protocol = appConfig.protocol
            appID = appConfig.appID
            multiUser = appConfig.multiUser
            applicationVersion = appConfig.applicationVersion
            authentications.addAll(appConfig.auth)
            customizedProperties.addAll(appConfig.customizedProperties)
        }

        fun host(host: String) = apply { this.host = host }
        fun port(port: Int) = apply { this.port = port }

        fun protocol(protocol: String) = apply { this.protocol = protocol }

        fun applicationId(appID: String) = apply { this.appID = appID }

        fun addAuth(auth: Auth) = apply { this.authentications.add(auth) }
        fun multipleUser(multiple: Boolean?) = apply { this.multiUser = multiple }
        fun addCustomizedProperty(property: AppConfigCustomizedProperty) =
            apply { this.customizedProperties.add(property) }
        fun removeAuth(auth: Auth) = apply { this.authentications.remove(auth) }
        fun applicationVersion(applicationVersion: String) = apply { this.applicationVersion = applicationVersion }

        fun build(): AppConfig {
            // appID is the only required property. Host may be empty but must then fail the
            // serviceUrl check below.
            if (this.appID == null) {
                throw AppConfigException.PropertyMissing("appID")
            }
            val appConfig = AppConfig(
                host = this.host,
                port = this.port,
                appID = this.appID!!,
                protocol = this.protocol,
                applicationVersion = this.applicationVersion,
                multiUser = this.multiUser,
            )
            // The builder's list is assigned without copying, so later builder changes to
            // authentications are visible through this config.
            appConfig.auth = authentications
            customizedProperties.forEach {
                appConfig.customizedProperties.add(it)
            }
            appConfig.serviceUrl.toHttpUrlOrNull()
                ?: throw AppConfigException.InvalidPropertyValue("serviceUrl", appConfig.serviceUrl)
            return appConfig
        }
    }

    // Supported Format
    internal enum class ContentFormat {
        /**
         * App Config in Json format
         */
        JSON,

        /**
         * Mobile Service App Endpoint in simplifiedJson format
         */
        SIMPLIFIED_JSON,

        /**
         * Signed App Config in JSON format
         */
        SIGNED_JSON,
        /**
         * App Config as URL format
         */
        URL,
        /**
         * Signed App URL for getting App Config in Json format
         */
        URL_SIGNED,
        /**
         * App Config as Deep link URI format
         */
        MDK_URL,
        /**
         * Signed Deep Link URI for getting App Config in Json format
         */
        MDK_URL_SIGNED,

        /**
         * Unknown Format
         */
        NONE,
    }

    companion object {
        /*
         * SimplifiedJSON Config Format Properties Name
         */
        private const val ATTR_SIMPLE_QR_SCHEMA = "schema"

        // JSON Config Format Properties Name
        private const val ATTR_APP_ID = "appID"
        private const val ATTR_SERVICE_URL = "serviceUrl"

        private const val ATTR_AUTH_TYPE = "type"
        private const val ATTR_APP_VERSION = "applicationVersion"
        private const val ATTR_HOST = "host"
        private const val ATTR_PORT = "port"
        private const val ATTR_PROTOCOL = "protocol"
        private const val ATTR_MULTI_USER = "multiUser"

        const val ATTR_MOBILE_HOST = "mobileServicesHost"
        const val ATTR_AUTH = "auth"

        /*
         * Sign Format Config Properties Name, Could be shared by URL and JWT format
         */
        private const val ATTR_JWS = "jws"

        /**
         * The auth type property name in URL format
         */
        private const val AUTH_TYPE = "authType"

        /**
         * Deep link Format Properties Name
         */
        private const val APP_ID = "AppId"

        private const val SEPARATOR = "?"
        private const val IDENTIFIER = "://?"
        private const val IDENTIFIER_GENERIC = "config"
        private const val MANDATORY_HEADER_PREFIX = "btp_sdk_"

        private const val URL_SUFFIX_SIMPLIFIED_QR = "mobileservices/v1/.well-known/instance/configuration"
        private const val SAP_CLOUD_PLATFORM_ENDPOINT = "SapCloudPlatformEndpoint"

        private const val SIGNATURE_SEPARATOR = "."
        private const val ALGORITHM_EC = "EC"

        // property names that are not treated as customized properties
        private val knownKeys = setOf(
            ATTR_HOST,
            ATTR_PORT,
            ATTR_PROTOCOL,
            ATTR_APP_ID,
            ATTR_AUTH,
            ATTR_APP_VERSION,
            ATTR_SERVICE_URL,
            ATTR_MULTI_USER,
            ATTR_MOBILE_HOST,
        )

        /**
         * Handle the basic mobile app properties
         */
        private fun handleBasicAttributes(builder: Builder, attr: String, json: JsonElement) {
            // Keys match case-insensitively, but the value is read with the original key. A later
            // key overrides an earlier one, so "host" after "serviceUrl" replaces the host taken
            // from the URL.
            when (attr.lowercase()) {
                ATTR_APP_ID.lowercase() -> json.jsonObject[attr]?.let { builder.applicationId(it.jsonPrimitive.content) }
                ATTR_APP_VERSION.lowercase() ->
                    json.jsonObject[attr]?.let { builder.applicationVersion(it.jsonPrimitive.content) }
                ATTR_HOST.lowercase() -> json.jsonObject[attr]?.let { builder.host(it.jsonPrimitive.content) }
                // This throws if port is not an integer literal.
                ATTR_PORT.lowercase() -> json.jsonObject[attr]?.let { builder.port(it.jsonPrimitive.int) }
                ATTR_PROTOCOL.lowercase() -> json.jsonObject[attr]?.let { builder.protocol(it.jsonPrimitive.content) }
                ATTR_MULTI_USER.lowercase() ->
                    json.jsonObject[attr]?.let { builder.multipleUser(it.jsonPrimitive.content.toBoolean()) }
                ATTR_SERVICE_URL.lowercase() -> json.jsonObject[attr]?.let {
                    it.jsonPrimitive.content.toHttpUrlOrNull() ?: propertyValueNotValid(ATTR_SERVICE_URL, it)
                    val serviceUrl = URL(it.jsonPrimitive.content)
                    if (serviceUrl.host.isEmpty()) propertyValueNotValid(ATTR_SERVICE_URL, it)
                    builder.host(serviceUrl.host)
                    builder.protocol(serviceUrl.protocol)
                    builder.port(serviceUrl.port)
                }
            }
        }

        /**
         * Handle the authentication properties
         */
        private fun handleAuth(builder: Builder, json: JsonElement) {
            json.jsonObject[ATTR_AUTH]?.let {
                it.jsonArray.forEach { jsonElement ->
                    val authStringConfig = jsonElement.toString()
                    // A missing or unrecognised type falls back to NoneAuth rather than failing.
                    when (jsonElement.jsonObject[ATTR_AUTH_TYPE]?.jsonPrimitive?.content) {
                        in listOf("basic", "basic.default") ->
                            builder.addAuth(BasicAuth.createBasicAuthFromJsonString(authStringConfig))
                        "saml2.web.post" ->
                            builder.addAuth(SamlAuth.createSamlAuthFromJsonString(authStringConfig))
                        "oauth2" ->
                            builder.addAuth(OAuth.createAuthFromJsonString(authStringConfig))
                        "certs" ->
                            builder.addAuth(CertsAuth.createCertFromJsonString(authStringConfig))
                        "apikeyonly" ->
                            builder.addAuth(APIKeyOnlyAuth.createAuthAPIKeyOnlyFromJsonString(authStringConfig))
                        else ->
                            builder.addAuth(NoneAuth.createAuthNoneFromJsonString(authStringConfig))
                    }
                }
            }
        }

        private fun handleCustomerProperties(builder: Builder, json: JsonElement) {
            // Every key not in knownKeys becomes a customized property, matched
            // case-insensitively. In simplified QR input this includes "schema".
            json.jsonObject.keys.forEach { attr ->
                if (!knownKeys.any { it.equals(attr, ignoreCase = true) }) {
                    val custProp = generateCustomizedProperty(json, attr) ?: throw IllegalStateException("Cannot parse customized property $attr")
                    builder.addCustomizedProperty(custProp)
                }
            }
        }
        /**
         * Creates the AppConfig object with the given simplified QR JSON string.
         *
         * @param str: the simplified QR JSON string
         * @param protocol: the protocol used to reach the mobile services host
         *
         * @return AppConfig
         */
        @JvmStatic
        public fun createAppConfigFromSimplifiedJsonString(
            str: String,
            protocol: String = "https",
        ): AppConfig {
            val qrJSONObject = SDKUtils.json.parseToJsonElement(str)

            // The schema must be present and exactly "2.0".
            qrJSONObject.jsonObject[ATTR_SIMPLE_QR_SCHEMA]?.jsonPrimitive?.contentOrNull?.let { schemaValue ->
                if (schemaValue != "2.0") {
                    throw AppConfigException.InvalidPropertyValue(
                        ATTR_SIMPLE_QR_SCHEMA,
                        schemaValue,
                    )
                }
            } ?: run {
                throw AppConfigException.PropertyMissing(ATTR_SIMPLE_QR_SCHEMA)
            }

            qrJSONObject.jsonObject[ATTR_MOBILE_HOST]?.jsonPrimitive?.contentOrNull?.let { mobileHost ->
                return createAppConfigFromWellKnownService(mobileHost, protocol) {
                    // The QR's extra properties are appended after the well-known config is
                    // fetched, so they follow the fetched config's own custom properties.
                    handleCustomerProperties(it, qrJSONObject)
                }
            } ?: throw AppConfigException.PropertyMissing(ATTR_MOBILE_HOST)
        }

        private fun createAppConfigFromWellKnownService(
            host: String,
            protocol: String = "https",
            block: (Builder) -> Unit = {},
        ): AppConfig {
            // All failures inside the block, including HTTP and parse errors, are rethrown as
            // SimplifiedQRException. The call blocks the calling thread until the well-known
            // response has been read and built.
            return runBlocking(
                Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
                    throw AppConfigException.SimplifiedQRException(throwable.message)
                },
            ) {
                val urlStr = "$protocol://$host/$URL_SUFFIX_SIMPLIFIED_QR"
                val httpRequest = okhttp3.Request.Builder().url(urlStr).build()

                try {
                    okhttp3.OkHttpClient.Builder().build().newCall(httpRequest).execute().use { resp ->
                        return@runBlocking WellKnownAppConfig.createAppConfigFromJsonString(resp.body?.string() ?: throw AppConfigException.SimplifiedQRException(""))
                            .newBuilder()
                            .also { builder -> block.invoke(builder) }
                            .build()
                    }
                } catch (e: Exception) {
                    throw AppConfigException.SimplifiedQRException(e.message ?: "")
                }
            }
        }

        /**
         * Creates the AppConfig object with the given AppConfig JSON string.
         *
         * @return AppConfig
         */
        @JvmStatic
        public fun createAppConfigFromJsonString(str: String): AppConfig {
            val json = SDKUtils.json.parseToJsonElement(str)
            val builder = Builder()
            json.jsonObject.keys.forEach { attribute ->
                handleBasicAttributes(builder, attribute, json)
            }
            // Basic attributes are handled first, then auth, then customized properties. build()
            // throws if no appID key was present.
            handleAuth(builder, json)
            handleCustomerProperties(builder, json)
            return builder.build()
        }

        /**
         * Creates the AppConfig object with the given signed AppConfig string.
         * A signed AppConfig is a JWS whose payload is the AppConfig JSON string.
         *
         * @param str: Signed String
         * @param pubKey: PEM public key which is used to verify the signature
         *
         * @return AppConfig
         */
        @JvmStatic
        public fun createAppConfigFromSignedJsonString(str: String, pubKey: String): AppConfig {
            // The signature is verified before the payload is decoded or trusted. The payload is
            // the second dot-separated segment, in base64url form.
            verifySignedString(str, pubKey)
            val payload = getBase64DecodeBytes(str.split(SIGNATURE_SEPARATOR)[1], true)
            val result = payload.toString(Charsets.UTF_8)
            // if payload is simplified format, invoke simplified format handler
            return if (getContentFormat(result) == ContentFormat.SIMPLIFIED_JSON) {
                createAppConfigFromSimplifiedJsonString(result)
            } else {
                createAppConfigFromJsonString(payload.toString(Charsets.UTF_8))
            }
        }

        /**
         * Creates the AppConfig object with the given signed AppConfig string.
         *
         * @param str: the signed String, either a JWS or in URL format
         *          - URL for getting App Config in Json format
         *          - Deep Link URI  for getting App Config in Json format
         * @param pubKey: PEM public key which is used to verify the signature
         * @param appId: Application Id, if null it is taken from the payload or the deep link
         *
         * @return AppConfig
         */
        @JvmStatic
        public fun createAppConfigFromSignedString(str: String, pubKey: String, appId: String?): AppConfig {
            val format = getContentFormat(str)
            if (format == ContentFormat.SIGNED_JSON) {
                return createAppConfigFromSignedJsonString(str, pubKey)
            } else if (format == ContentFormat.URL_SIGNED || format == ContentFormat.MDK_URL_SIGNED) {
                // get the jws from the URL
                val jws = str.split(SEPARATOR).filter { it.startsWith("$ATTR_JWS=") }.get(0).substring("$ATTR_JWS=".length)
                verifySignedString(jws, pubKey)
                val jwsPayload = getBase64DecodeBytes(jws.split(SIGNATURE_SEPARATOR)[1], true)
                // The payload must be a flat JSON object of string values. A number, boolean or
                // nested object fails to decode here.
                val jwsMap = SDKUtils.json.decodeFromString<Map<String, String>>(jwsPayload.toString(Charsets.UTF_8))
                val builder = AppConfig.Builder()
                if (appId != null) {
                    builder.applicationId(appId)
                } else {
                    // The app id is resolved in this order: the argument, then the payload's
                    // appID, then the deep link path.
                    jwsMap[ATTR_APP_ID]?.let {
                        builder.applicationId(it)
                    } ?: setAppIdFromURI(str, builder)
                }
                return handleURLFormat(builder, jwsMap, format)
            } else {
                return formatNotSupport()
            }
        }

        /**
         * Creates the AppConfig object with the given AppConfig string in any format, the string could be the
         * following:
         * 1) URL for getting App Config in Json format
         * 2) App Config in Json format
         * 3) Simplified App Config in Json format
         * 4) Deep link URI for getting App Config in Json format
         * 5) Signed URL for getting App Config in Json format
         * 6) Signed Deep Link URI for getting App Config in Json format
         * 7) Signed App Config
         *
         * @param str: the String in any format
         * @param pubKey  : PEM public key which is used to verify the signature, required for signed formats
         * @param appId: Application Id for getting from Deep link
         *
         * @return AppConfig
         */
        @JvmStatic
        public fun createAppConfigFromStringAllFormat(str: String, pubKey: String?, appId: String?): AppConfig {
            val format = getContentFormat(str)
            when (format) {
                ContentFormat.SIMPLIFIED_JSON, ContentFormat.JSON ->
                    return createAppConfigFromString(str, appId)
                ContentFormat.SIGNED_JSON, ContentFormat.URL_SIGNED, ContentFormat.MDK_URL_SIGNED -> {
                    // Signed formats require a public key. Without one, the call fails before any
                    // parsing.
                    pubKey ?: invalidPublicKey()
                    return createAppConfigFromSignedString(str, pubKey, appId)
                }
                ContentFormat.URL, ContentFormat.MDK_URL ->
                    return createAppConfigFromString(str, appId)
                else ->
                    return formatNotSupport()
            }
        }

        /**
         * Creates the AppConfig object with the given AppConfig string in JSON, simplified JSON, URL or
         * Deep Link format.
         *
         * @param str: AppConfig string
         * @param appId: Application Id, if null it is taken from the query string or the deep link
         *
         * *Note: For the URL formats, App Id must be provided either by str or appId
         */
        @JvmStatic
        public fun createAppConfigFromString(str: String, appId: String?): AppConfig {
            // The query map and app id are only used by the URL and deep link branches. The JSON
            // branches parse str on their own.
            val mapFromAppConfig = queryStringToMap(str)
            val builder = AppConfig.Builder()
            if (appId != null) {
                builder.applicationId(appId)
            } else {
                mapFromAppConfig[ATTR_APP_ID]?.let {
                    builder.applicationId(it)
                } ?: setAppIdFromURI(str, builder)
            }

            val format = getContentFormat(str)
            return when (format) {
                ContentFormat.SIMPLIFIED_JSON -> createAppConfigFromSimplifiedJsonString(str)
                ContentFormat.JSON -> createAppConfigFromJsonString(str)
                ContentFormat.URL,
                ContentFormat.MDK_URL,
                -> handleURLFormat(builder, mapFromAppConfig, format)
                else -> formatNotSupport()
            }
        }

        /**
         * If the query map contains the mobile services host, creates the AppConfig from the well-known service,
         * otherwise builds it from the query map.
         */
        private fun handleURLFormat(builder: AppConfig.Builder, queryMap: Map<String, String>, format: ContentFormat): AppConfig {
            // use mobile host from query string if the url included "WellKnownService" info
            queryMap[ATTR_MOBILE_HOST]?.let {
                // When a mobile services host is present, the config comes entirely from the
                // well-known endpoint. The builder, including any app id already set on it, is not
                // used.
                return createAppConfigFromWellKnownService(it)
            }
            when (format) {
                ContentFormat.URL_SIGNED, ContentFormat.URL -> {
                    buildPublicAppConfig(builder, queryMap, ContentFormat.URL)
                    handleAuth(builder, queryMap, queryMap[AUTH_TYPE])
                    return builder.build()
                }
                ContentFormat.MDK_URL_SIGNED, ContentFormat.MDK_URL -> {
                    buildPublicAppConfig(builder, queryMap, ContentFormat.MDK_URL)
                    // AppId from the deep link query overrides any app id already set on the
                    // builder. If it is absent, the build fails.
                    builder.applicationId(queryMap[APP_ID] ?: propertyMissing(APP_ID))
                    // Deep link formats always get an OAuth config. authType is not consulted.
                    val oauth = OAuth.createAuthFromMap(queryMap, ContentFormat.MDK_URL)
                    builder.addAuth(oauth)
                    return builder.build()
                }
                else -> return formatNotSupport()
            }
        }

        private fun setAppIdFromURI(mdkString: String, appConfigBuilder: AppConfig.Builder) {
            // This matches the segment between "deeplinks/" and "/config", made of word characters
            // and dots. With no match, appID stays unset and build() throws PropertyMissing.
            val patternAppId = Pattern.compile("/mobileservices/deeplinks/([\\w.]+)/config")
            val matcher = patternAppId.matcher(mdkString)
            if (matcher.find()) {
                matcher.group(1)?.let {
                    appConfigBuilder.applicationId(it)
                }
            }
        }

        private fun handleAuth(builder: AppConfig.Builder, queryMap: Map<String, String>, authType: String?) {
            // authType must be present and be one of the listed values. Otherwise an exception is
            // thrown.
            if (authType != null) {
                when (authType) {
                    "basic", "basic.default" ->
                        builder.addAuth(BasicAuth.createBasicAuthFromMap(queryMap))
                    "oauth2" ->
                        builder.addAuth(OAuth.createAuthFromMap(queryMap, ContentFormat.URL))
                    "saml2.web.post" ->
                        builder.addAuth(SamlAuth.createSamlAuthFromMap(queryMap))
                    "apikeyonly" ->
                        builder.addAuth(APIKeyOnlyAuth())
                    "none" ->
                        builder.addAuth(NoneAuth())
                    else ->
                        propertyValueNotValid(AUTH_TYPE, authType)
                }
            } else {
                propertyMissing(AUTH_TYPE)
            }
        }

        /**
         * Build public app config with the query map for basic & oauth & none & apikey
         */
        private fun buildPublicAppConfig(builder: AppConfig.Builder, queryMap: Map<String, String>, format: ContentFormat) {
            when (format) {
                ContentFormat.MDK_URL -> {
                    queryMap[ATTR_MULTI_USER]?.let { builder.multipleUser(it.toBoolean()) }
                    // The endpoint's host and scheme must both be present, otherwise the !! below
                    // throws.
                    val endpoint = Uri.parse(queryMap[SAP_CLOUD_PLATFORM_ENDPOINT])
                    endpoint?.let {
                        val host = it.host
                        builder.host(host!!) // this line will throw NullPointerException if the host is null
                        // use the port from the endpoint, or fall back to a port derived from the scheme
                        var port = it.port
                        // With no explicit port, a port is derived from the scheme: https gives
                        // 443 and http gives 8080. Any other scheme keeps -1, and serviceUrl then
                        // omits the port.
                        if (port == -1) it.scheme?.let {
                            when (it) {
                                "https" -> port = 443
                                "http" -> port = 8080
                            }
                        }
                        builder.port(port)
                        val protocol = it.scheme
                        builder.protocol(protocol!!)
                    }
                }
                ContentFormat.URL -> {
                    val host = queryMap[ATTR_HOST] ?: propertyMissing(ATTR_HOST)
                    builder.host(host)
                    val protocol = queryMap[ATTR_PROTOCOL] ?: propertyMissing(ATTR_PROTOCOL)
                    builder.protocol(protocol)
                    val port = queryMap[ATTR_PORT] ?: propertyMissing(ATTR_PORT)
                    // A non-numeric port throws NumberFormatException.
                    builder.port(port.toInt())
                    queryMap[ATTR_MULTI_USER]?.let { builder.multipleUser(it.toBoolean()) }
                }
                else -> formatNotSupport()
            }
        }

        private fun queryStringToMap(rawContent: String): MutableMap<String, String> =
            rawContent.split(SEPARATOR)
                .filter { it.contains("=") }.flatMap { s -> s.split("&").filter { it.contains("=") } }
                .map { it.split("=", limit = 2) }
                .fold(mutableMapOf()) { acc, (k, v) -> acc[k] = v; acc }

        private fun verifySignedString(signedStr: String, pubKey: String) {
            val pemParser = PEMParser(StringReader(pubKey))
            val publicKeyInfo = pemParser.readObject()
            if (publicKeyInfo is SubjectPublicKeyInfo) {
                val converter = JcaPEMKeyConverter().setProvider(BouncyCastleProvider())
                val publicKey = converter.getPublicKey(publicKeyInfo)
                // A Bouncy Castle EC key reports "ECDSA", but KeyFactory expects "EC", so the name
                // is mapped before the KeyFactory lookup.
                val algorithm: String =
                    if (publicKey.algorithm == "ECDSA") ALGORITHM_EC else publicKey.algorithm
                // This strips the PEM armour textually so the key can be rebuilt for the JWS
                // parser. The header is only removed when a "\n" follows it directly.
                val stringKey = pubKey.replace("-----BEGIN PUBLIC KEY-----\n", "")
                    .replace("-----END PUBLIC KEY-----", "")
                    .replace("\n", "")
                val x509KeySpec = X509EncodedKeySpec(getBase64DecodeBytes(stringKey, false))
                val b64URLJWSKey = KeyFactory.getInstance(algorithm).generatePublic(x509KeySpec)
                // Any parse or signature failure, including a malformed token, becomes a signature
                // verification failure.
                try {
                    Jwts.parser().setSigningKey(b64URLJWSKey).build().parseClaimsJws(signedStr)
                } catch (e: Exception) {
                    signatureVerificationFail()
                }
            } else {
                invalidPublicKey()
            }
        }

        /**
         * Detects the format of the given AppConfig string
         */
        private fun getContentFormat(mdkString: String): ContentFormat =
            try {
                // JSON parsing is tried first, so any string that parses as a JSON object is JSON
                // or SIMPLIFIED_JSON. The pattern checks below run only for non-JSON input.
                if (SDKUtils.json.parseToJsonElement(mdkString).jsonObject.keys.contains(ATTR_MOBILE_HOST)) {
                    ContentFormat.SIMPLIFIED_JSON
                } else {
                    ContentFormat.JSON
                }
            } catch (e: Exception) {
                // The order of these checks matters. The signed deep link check must precede the
                // plain deep link check, because both contain "://?". The "config?jws=" check must
                // likewise precede the bare "config" check.
                when {
                    isJWT(mdkString) -> ContentFormat.SIGNED_JSON
                    mdkString.contains("$IDENTIFIER$ATTR_JWS=") -> ContentFormat.MDK_URL_SIGNED
                    mdkString.contains("$IDENTIFIER") -> ContentFormat.MDK_URL
                    URLUtil.isValidUrl(mdkString) && mdkString.contains("$IDENTIFIER_GENERIC?$ATTR_JWS=") -> ContentFormat.URL_SIGNED
                    URLUtil.isValidUrl(mdkString) && mdkString.contains(IDENTIFIER_GENERIC) -> ContentFormat.URL
                    else -> ContentFormat.NONE
                }
            }

        /**
         * Check the given string is the Json Web Token or not
         */
        private fun isJWT(jwt: String): Boolean {
            val parts = jwt.split(SIGNATURE_SEPARATOR)
            // jwt has three parts
            if (parts.size != 3) {
                return false
            }

            try {
                // check first part is head
                val head = getBase64DecodeBytes(parts[0], false).toString(Charsets.UTF_8)
                if (!JSONObject(head).has("alg")) {
                    return false
                }

                val payloadS = getBase64DecodeBytes(parts[1], true).toString(Charsets.UTF_8)
                // check second part is payload
                JSONObject(payloadS)
            } catch (e: Exception) {
                return false
            }

            return true
        }

        private fun getBase64DecodeBytes(base64Str: String, isURL64Safe: Boolean): ByteArray {
            return if (isURL64Safe) {
                java.util.Base64.getUrlDecoder().decode(base64Str)
            } else {
                java.util.Base64.getDecoder().decode(base64Str)
            }
        }

        /**
         * Generate a customized property from a JSON object, array or primitive
         */
        private fun generateCustomizedProperty(json: JsonElement, name: String): AppConfigCustomizedProperty? {
            // The element always exists here because name comes from the object's own keys.
            return when (val element: JsonElement? = json.jsonObject[name]) {
                is JsonObject -> AppConfigCustomizedProperty.JsonObjectProperty(name, element)
                is JsonArray -> AppConfigCustomizedProperty.JsonArrayProperty(name, element)
                is JsonPrimitive -> generatedPrimitiveCustomizeProperty(element, name)
                else -> null // will never come here
            }
        }

        private fun generatedPrimitiveCustomizeProperty(primitive: JsonPrimitive, name: String): AppConfigCustomizedProperty? {
            // The types are tried in this order: boolean, int, long, double, then string. These
            // checks read the content, so "3000000000" becomes a LongProperty because it exceeds
            // Int. A quoted "true" becomes a BooleanProperty.
            return (
                primitive.booleanOrNull?.run { AppConfigCustomizedProperty.BooleanProperty(name, this) }
                    ?: primitive.intOrNull?.run { AppConfigCustomizedProperty.IntProperty(name, this) }
                    ?: primitive.longOrNull?.run { AppConfigCustomizedProperty.LongProperty(name, this) }
                    ?: primitive.doubleOrNull?.run { AppConfigCustomizedProperty.DoubleProperty(name, this) }
                    ?: AppConfigCustomizedProperty.StringProperty(name, primitive.content)
                )
        }
    }
}
