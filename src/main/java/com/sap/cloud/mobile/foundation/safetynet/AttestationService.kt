/*
 * Attests the app through SafetyNet and the backend, then keeps the returned token and the time it
 * was stored in encrypted preferences, so attestation repeats only after [duration] has passed.
 * attest checks that cached pair under a lock and then starts, or joins, one shared Deferred
 * running doAttest. doAttest runs in order: check Play services, fetch and decrypt the API key,
 * fetch a nonce, call SafetyNet, post the JWS to the verify endpoint, and store the token. init
 * must run before anything touches sharedPreferences. onStateChange starts attestation once the
 * client policy is retrieved and clears the cache on logout.
 */
package com.sap.cloud.mobile.foundation.safetynet

import android.app.Application
import android.content.SharedPreferences
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.tasks.Tasks
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.networking.InterceptorProvider
import java.security.SecureRandom
import java.time.Duration
import java.util.Date
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.apache.commons.codec.digest.DigestUtils
import org.slf4j.LoggerFactory

/**
 * Use [IntegrityService] for Android SDK v7 and above instead.
 *
 * A SAP Business Technology Platform (BTP) mobile service
 * that provides Android SafetyNet Attestation,
 * which is used to attest the authentic of your app.
 *
 *  Example:
 * ```
 * val service = OnboardingService().addService(AttestationService())
 * ```
 *
 * The attestation is only run against after user onboarding you have an initialized this service in an OnboardingService.
 * By default, attestation is run before the next operation interact with your backend server every [duration].
 * Or you can force run the attestation by calling [attest].
 *
 * @property duration Limit how often you want test around. Default is run against once in every seven days.
 * Set to 0 if you want to attest as often as possible.
 */
@Deprecated(message = "Deprecated in SDK 7.0", replaceWith = ReplaceWith("IntegrityService"))
class AttestationService(var duration: Duration = Duration.ofDays(7)) : MobileService(),
    InterceptorProvider {

    /**
     * Marker type attached as a request tag to every backend call this class builds, so those
     * calls can be told apart by tag class from other traffic.
     */
    @Suppress("unused")
    class Tag

    /**
     * Assigned only in init, so reset, onStateChange, attest and the token getters throw
     * UninitializedPropertyAccessException if called before it.
     */
    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Guards the freshness check together with the read-and-replace of runningAttest, so
     * concurrent callers cannot both decide to start a new attestation.
     */
    private val lock = Any()

    /**
     * The attestation in flight, if any; callers that arrive while it is active await this same
     * result instead of contacting the servers again.
     */
    private var runningAttest: Deferred<ServiceResult<AttestationResult>>? = null

    companion object {
        private val logger = LoggerFactory.getLogger(AttestationService::class.java)
        /**
         * The token and its epoch-millis store time are written together in setAttestationToken
         * and removed together on reset and logout.
         */
        private const val KEY_ATTESTATION_TOKEN = "attestation_token"
        private const val KEY_ATTESTATION_TIME = "attestation_time"

        /**
         * The preferences file name is the master key alias followed by this suffix, so it stays
         * the same across launches.
         */
        private const val SHARED_PREFERENCES_SUFFIX = "_sharedPreference##"
        /**
         * CTR mode without padding gives plaintext of the same length as the ciphertext; used only
         * by decryptKey.
         */
        private const val ENCRYPTION_ALGORITHM = "AES/CTR/NoPadding"
    }

    /**
     * Each call builds a new interceptor that holds a reference to this service.
     */
    override fun getInterceptor(): Interceptor {
        return AttestationInterceptor(this)
    }

    override fun getNetworkInterceptor(): Interceptor? {
        return null
    }

    override fun init(application: Application, apiKey: String?) {
        super.init(application, apiKey)

        // Returns the alias of an AES256-GCM key in the Android Keystore and creates the key on
        // first use, so preferences written earlier stay readable.
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

        // Preference names are encrypted with deterministic AES256-SIV so lookups by key still
        // match; values use AES256-GCM.
        sharedPreferences = EncryptedSharedPreferences.create(
            "$masterKeyAlias$SHARED_PREFERENCES_SUFFIX",
            masterKeyAlias,
            application,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * Clearing both entries makes the next attest call run even when not forced, because its skip
     * check needs a non-empty token.
     */
    override fun reset() {
        super.reset()
        val editor = sharedPreferences.edit()
        editor.remove(KEY_ATTESTATION_TIME)
        editor.remove(KEY_ATTESTATION_TOKEN)
        editor.apply()
    }

    override fun onStateChange(state: ApplicationState) {
        when (state) {
            is ApplicationState.ClientPolicyRetrieved -> {
                // The attest call moves to Dispatchers.IO itself, so launching on the main
                // dispatcher does not block it; the result is only logged.
                MainScope().launch {
                    when (val result = attest()) {
                        is ServiceResult.SUCCESS -> {
                            logger.debug("Passed attestation.")
                        }
                        is ServiceResult.FAILURE -> {
                            logger.debug("Failed to run attestation: ${result.message}.")
                        }
                    }
                }
            }
            is ApplicationState.UserLogoutEnded -> {
                // Same removal as reset but without super.reset, so only the cached attestation is
                // dropped on logout.
                val editor = sharedPreferences.edit()
                editor.remove(KEY_ATTESTATION_TIME)
                editor.remove(KEY_ATTESTATION_TOKEN)
                editor.apply()
            }
            else -> super.onStateChange(state)
        }
    }

    /**
     * Run attestation.
     *
     * @param force Run attestation anyway. Default to false for skipping attestation if not exceed [duration] from last attestation.
     * @return [ServiceResult.SUCCESS] indicate success, [ServiceResult.FAILURE] indicate unsuccess.
     */
    suspend fun attest(force: Boolean = false): ServiceResult<AttestationResult?> {
        return withContext(Dispatchers.IO) {
            synchronized(lock = lock) {
                // If nothing is stored, getAttestationTime returns -1 and the interval is the
                // current time plus 1 ms, far beyond any normal duration.
                val timeInterval = Date().time - getAttestationTime()
                // Skips only when not forced, a token exists, and the interval is below duration;
                // e.g. duration 7 days and the last store 3 days ago returns SUCCESS(null). With
                // duration 0 the check never passes unless the clock has moved back.
                if (!force &&
                    !getAttestationToken().isNullOrEmpty() &&
                    Duration.ofMillis(timeInterval) < duration
                ) {
                    logger.debug("skip attestation before duration ${duration}.")
                    return@withContext ServiceResult.SUCCESS(null)
                } else {
                    // An active Deferred is reused; a missing or finished one is replaced, so a
                    // completed earlier run never answers a new request.
                    if (runningAttest == null || runningAttest?.isActive == false) {
                        // The lock is held only while this child coroutine is created, not while
                        // it runs. Ordinary exceptions become FAILURE so await does not throw
                        // them; cancellation is rethrown so it still propagates.
                        runningAttest = async {
                            try {
                                doAttest()
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                ServiceResult.FAILURE("cannot run attestation: ${e.message}.")
                            }
                        }
                        runningAttest?.start()
                    }
                }
            }
            // The await sits outside the synchronized block because a suspension point cannot sit
            // inside a critical section; every caller past the skip check waits on the same
            // Deferred.
            return@withContext runningAttest!!.await()
        }
    }

    private suspend fun doAttest(): ServiceResult<AttestationResult> {
        return withContext(Dispatchers.IO) {
            // Checked first so a device without Play services fails before any network call.
            if (GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(application) != ConnectionResult.SUCCESS
            ) {
                return@withContext ServiceResult.FAILURE("google play services is not available.")
            }

            // getGcpKey can also throw, from its checks or from the network; attest's catch turns
            // that into FAILURE.
            val apiKey = getGcpKey()
            if (apiKey == null) {
                return@withContext ServiceResult.FAILURE("cannot get google cloud api key from server.")
            } else {
                logger.debug("get google cloud api key from server.")
            }

            val nonce = getAttestationNonce()
            if (nonce == null) {
                return@withContext ServiceResult.FAILURE("cannot get attestation nonce from server.")
            } else {
                logger.debug("get attestation nonce from server.")
            }

            val client = SafetyNet.getClient(application)
            // SafetyNet receives 24 random bytes followed by the server nonce, built by
            // randomNonce.
            val task = client.attest(randomNonce(nonce.nonce), apiKey)

            try {
                // Blocks this IO thread for up to 30 seconds; a failed task surfaces as
                // ExecutionException and a slow one as TimeoutException, both handled below.
                val result = Tasks.await(task, 30, TimeUnit.SECONDS)
                if (task.isSuccessful) {
                    val jwsStr = result.jwsResult
                    if (jwsStr.isNullOrEmpty()) {
                        return@withContext ServiceResult.FAILURE("cannot get attestation data from google: empty result.")
                    } else {
                        logger.debug("get attestation data from google.")
                    }

                    // The token is stored only after the verify endpoint accepts the JWS, and
                    // storing it also records the time that starts the next duration window.
                    val attestation = getAttestationResult(jwsStr)
                    if (attestation == null) {
                        return@withContext ServiceResult.FAILURE("cannot get attestation token from server.")
                    } else {
                        logger.debug("get attestation token from server.")
                    }
                    setAttestationToken(attestation.token)

                    return@withContext ServiceResult.SUCCESS(attestation)
                } else {
                    return@withContext ServiceResult.FAILURE("cannot get attestation data from google: $result.")
                }
            } catch (e: ExecutionException) {
                // Status code 7 is reported to the server as an exceeded attestation quota
                if ((e.cause is ApiException) && (e.cause as ApiException).statusCode == 7) {
                    // This is a blocking call; if it throws, the exception leaves doAttest and
                    // attest reports it as FAILURE instead of the message below.
                    sendQuotaExceed()
                }
                return@withContext ServiceResult.FAILURE("cannot get attestation data from google: ${e.message}.")
            } catch (e: InterruptedException) {
                return@withContext ServiceResult.FAILURE("cannot get attestation data from google: ${e.message}.")
            } catch (e: TimeoutException) {
                return@withContext ServiceResult.FAILURE("cannot get attestation data from google: ${e.message}.")
            }
        }
    }

    /**
     * GETs the nonce under the backend URL; a non-2xx status or missing body yields null, and use
     * closes the response on every path, including the return inside let.
     */
    private fun getAttestationNonce(): AttestationNonce? {
        val httpUrl = SettingsProvider.get().getBackendUrl().toHttpUrl().newBuilder()
            .addPathSegments("mobileservices/attestation/android/getNonce")
            .build()

        val request = Request.Builder()
            .url(httpUrl)
            .tag(Tag::class.java, Tag())
            .build()

        ClientProvider.get().newCall(request).execute().use { response ->
            if (response.isSuccessful) {
                response.body?.let { body ->
                    return AttestationNonce.createFromJsonString(body.string())
                }
            }
            return null
        }
    }

    /**
     * The body is base64 ciphertext decrypted with the device id and the X-SMP-SALT-FACTOR header;
     * a missing one makes check throw IllegalStateException, which attest turns into FAILURE.
     */
    private fun getGcpKey(): String? {
        val httpUrl = SettingsProvider.get().getBackendUrl().toHttpUrl().newBuilder()
            .addPathSegments("mobileservices/attestation/android/apiKey")
            .build()

        val request = Request.Builder()
            .url(httpUrl)
            .tag(Tag::class.java, Tag())
            .build()

        ClientProvider.get().newCall(request).execute().use { response ->
            if (response.isSuccessful) {
                response.body?.let { body ->
                    val encryptedKey = Base64.decode(body.string(), Base64.DEFAULT)
                    val deviceId = SettingsProvider.get().getDeviceId()
                    check(deviceId != null) { "device id is not set in settings parameters." }

                    val xSmpSaltFactor = response.header("X-SMP-SALT-FACTOR")
                    check(xSmpSaltFactor != null) { "X-SMP-SALT-FACTOR is not returned from server." }

                    val decryptedKey = decryptKey(encryptedKey, deviceId, xSmpSaltFactor)
                    return String(decryptedKey, Charsets.UTF_8)
                }
            }
            return null
        }
    }

    /**
     * For a server nonce "abc" the result is 27 bytes: 24 random ones then 3 UTF-8 bytes, so each
     * request differs even if the server repeats a nonce.
     */
    private fun randomNonce(nonce: String): ByteArray {
        val bytes = ByteArray(24)
        val random = SecureRandom()
        random.nextBytes(bytes)
        return bytes + nonce.toByteArray(Charsets.UTF_8)
    }

    /**
     * The key is the whole SHA-256 of salt then device id (32 bytes, AES-256); the IV is the first
     * 16 bytes of SHA-256 of device id then salt, so the reversed order gives a different IV from
     * the key.
     */
    private fun decryptKey(encryptKey: ByteArray, deviceId: String, xSmpSaltFactor: String): ByteArray {
        //AES
        val passPhrase = "$xSmpSaltFactor$deviceId".toByteArray(Charsets.UTF_8)
        val digest = DigestUtils.getSha256Digest()
        val key = digest.digest(passPhrase).sliceArray(0 until 32)

        //IV
        val iv = "$deviceId$xSmpSaltFactor".toByteArray(Charsets.UTF_8)
        val digest1 = DigestUtils.getSha256Digest()
        val ivBytes = digest1.digest(iv).sliceArray(0 until 16)

        val keySpec = SecretKeySpec(key, "AES")
        val ivSpec = IvParameterSpec(ivBytes)
        val cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM)
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
        // CTR carries no integrity check, so a mismatched key or IV yields different bytes rather
        // than an exception.
        return cipher.doFinal(encryptKey)
    }

    /**
     * Get attestation token from attestation server.
     */
    internal fun getAttestationResult(jwsResult: String): AttestationResult? {
        // Posts the raw JWS string as the body with a form content type; the response is parsed by
        // AttestationResult.createFromJsonString, and a non-2xx status or missing body yields
        // null.
        val httpUrl = SettingsProvider.get().getBackendUrl().toHttpUrl().newBuilder()
            .addPathSegments("mobileservices/attestation/android/verify")
            .build()

        val body = jwsResult.toRequestBody(
            "application/x-www-form-urlencoded".toMediaType()
        )

        val request = Request.Builder()
            .url(httpUrl)
            .post(body = body)
            .tag(Tag::class.java, Tag())
            .build()

        ClientProvider.get().newCall(request).execute().use { response ->
            if (response.isSuccessful) {
                response.body?.let { responseBody ->
                    return AttestationResult.createFromJsonString(
                        responseBody.string()
                    )
                }
            }
            return null
        }
    }

    /**
     * Send attestation quota exceeded message to backend server.
     */
    internal fun sendQuotaExceed() {
        // Sends an empty POST; the outcome is only logged, while network exceptions go up to the
        // caller.
        val httpUrl = SettingsProvider.get().getBackendUrl().toHttpUrl().newBuilder()
            .addPathSegments("mobileservices/attestation/android/quota/exceeded")
            .build()

        val request = Request.Builder()
            .url(httpUrl)
            .post("".toRequestBody())
            .tag(Tag::class.java, Tag())
            .build()

        ClientProvider.get().newCall(request).execute().use { response ->
            if (response.isSuccessful) {
                logger.debug("send attestation quota exceed to server: successful.")
            } else {
                logger.debug("send attestation quota exceed to server: failed.")
            }
        }
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so the next
     * attest check already sees the new time.
     */
    internal fun setAttestationToken(token: String?) {
        val editor = sharedPreferences.edit()
        editor.putLong(KEY_ATTESTATION_TIME, Date().time)
        editor.putString(KEY_ATTESTATION_TOKEN, token)
        editor.apply()
    }

    /**
     * Get current attestation token.
     */
    fun getAttestationToken(): String? {
        // Null when no attestation has been stored, or after reset or logout.
        return sharedPreferences.getString(KEY_ATTESTATION_TOKEN, null)
    }

    /**
     * Get last attestation token call in timestamp.
     */
    fun getAttestationTime(): Long {
        // -1 means no time is stored; attest relies on this to compute a large interval.
        return sharedPreferences.getLong(KEY_ATTESTATION_TIME, -1)
    }
}
