/*
 * Checks device integrity with the Play Integrity API and caches the token that the backend
 * issues. When the client policy arrives, onStateChange reads the enabled flag and project number
 * and, unless a debug token is set, launches integrity(). integrity() returns a cached token that
 * has more than a minute left, or starts or joins one shared doIntegrity job under a lock. That
 * job fetches a nonce from the backend, asks Google for a verdict, posts the verdict to the
 * backend verify path and stores the returned token in encrypted preferences. init must run before
 * reset or setToken, which both use sharedPreferences; getToken tolerates an uninitialized store.
 */
package com.sap.cloud.mobile.foundation.app.security

import android.app.Application
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.model.IntegrityNonce
import com.sap.cloud.mobile.foundation.model.IntegrityToken
import com.sap.cloud.mobile.foundation.networking.InterceptorProvider

import java.time.Duration
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.slf4j.LoggerFactory

/**
 * IntegrityService is provide function to check device integrity using Android Play-Integrity Service.
 *
 *<br></br><br></br> Depending on the following libraries:
 *
 *<br></br><br></br>**implementation** 'androidx.security:security-crypto'
 * <br></br>**implementation** 'com.google.android.play:integrity'
 *
 * @param debugToken debug token for passing play integrity if it sets to Non-null.
 */
class IntegrityService(private val debugToken: String? = null) : MobileService(), InterceptorProvider {
    companion object {
        private const val SHARED_PREFERENCES_SUFFIX = "_integrity"
        private const val KEY_INTEGRITY_TOKEN = "integrity_token"
        private const val KEY_INTEGRITY_TOKEN_EXPIRE_TIME = "integrity_token_expire_time"

        private val logger = LoggerFactory.getLogger(IntegrityService::class.java)

        /**
         * A cached token is reused only when more than this much time remains before it expires; a
         * token expiring in 90 seconds is reused, but one expiring in 60 seconds is checked again.
         */
        internal val minTokenTime: Duration = Duration.ofMinutes(1)
    }

    /**
     * Do play integrity check if {@see enable} is True.
     */
    internal var enabled = false

    /**
     * Get project number from android client policy.
     */
    private var googleProjectNumber: Long = 0

    /**
     * the token was stored in the shared preferences.
     */
    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Guards the expiry check and the creation of runningIntegrity, so callers that arrive at the
     * same time share one check.
     */
    private val lock = Any()

    /**
     * Holds the in-flight or last integrity job; callers that arrive while it is active await it
     * instead of starting another.
     */
    private var runningIntegrity: Deferred<ServiceResult<IntegrityToken>>? = null

    override fun getNetworkInterceptor(): Interceptor? {
        return super.getNetworkInterceptor()
    }

    override fun getInterceptor(): Interceptor {
        return IntegrityInterceptor(this)
    }

    override fun init(application: Application, apiKey: String?) {
        super.init(application, apiKey)

        // The master key alias also names the preferences file, with SHARED_PREFERENCES_SUFFIX
        // appended.
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        sharedPreferences = EncryptedSharedPreferences.create(
            masterKeyAlias + SHARED_PREFERENCES_SUFFIX,
            masterKeyAlias,
            application,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    override fun reset() {
        super.reset()
        // Removes only the two token keys, so without a debug token the next integrity() call
        // finds no cached token and runs a full check.
        sharedPreferences.edit().apply {
            remove(KEY_INTEGRITY_TOKEN)
            remove(KEY_INTEGRITY_TOKEN_EXPIRE_TIME)
            apply()
        }
    }

    override fun onStateChange(state: ApplicationState) {
        if (state is ApplicationState.ClientPolicyRetrieved) {
            // A missing attestation policy or play integrity section counts as disabled.
            enabled = state.policy.attestationPolicy?.playIntegrity?.enabled ?: false

            // With a debug token no check is launched, because getToken already returns that
            // token.
            if (debugToken == null) {
                if (enabled) {
                    // A missing or non-numeric project number becomes 0, and that value is passed
                    // to setCloudProjectNumber in getVerdict.
                    googleProjectNumber =
                        state.policy.attestationPolicy?.playIntegrity?.googleProjectNumber?.toLongOrNull() ?: 0

                    // Runs on a new main scope without waiting for the result, which is only
                    // logged.
                    MainScope().launch {
                        when (val result = integrity()) {
                            is ServiceResult.SUCCESS -> {
                                logger.debug("play integrity check passed.")
                            }

                            is ServiceResult.FAILURE -> {
                                logger.debug("play integrity check failed: ${result.message}.")
                            }
                        }
                    }
                }
            }

            // ClientPolicyRetrieved is handled here and not passed to super; every other state
            // goes to super.
            return
        }

        super.onStateChange(state)
    }

    /**
     *  Check device integrity.
     */
    suspend fun integrity(): ServiceResult<IntegrityToken> {
        return withContext(Dispatchers.IO) {
            synchronized(lock) {
                getToken().let { token ->
                    if (null != token && Duration.ofMillis(token.expireTime - Date().time) > minTokenTime) {
                        logger.debug("skip integrity check.")
                        return@withContext ServiceResult.SUCCESS(token)
                    }
                }

                // A new job is created only if none exists or the last one has completed, so a
                // finished failure is not handed to later callers.
                if (null == runningIntegrity || !runningIntegrity!!.isActive) {
                    runningIntegrity = async {
                        doIntegrity()
                    }
                    // async starts by default, so this start call changes nothing when the job is
                    // already running.
                    runningIntegrity!!.start()
                }
            }

            // Awaits outside the lock, so the lock is not held during network calls; every caller
            // that joined the job gets the same result.
            runningIntegrity!!.await()
        }
    }

    private suspend fun doIntegrity(): ServiceResult<IntegrityToken> {
        return withContext(Dispatchers.IO) {
            try {
                val verdict = getVerdict()
                logger.debug("get integrity verdict from google.")

                // Posts the Google verdict form-encoded to the verify path under backendUrl.
                val res = ClientProvider.get().newCall(
                    Request.Builder()
                        .url(
                            SettingsProvider.get().backendUrl.toHttpUrl().newBuilder()
                                .addPathSegments(
                                    "mobileservices/attestation/android/play/integrity/verify"
                                )
                                .build()
                        )
                        .post(
                            verdict.toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull())
                        )
                        .build()
                ).execute()

                // use closes the response on every return path.
                res.use {
                    if (it.isSuccessful) {
                        it.body?.run {
                            val token = IntegrityToken.createFromJsonString(string())
                            logger.debug("get integrity token from server.")

                            // Stored before returning, so later integrity() calls skip the check
                            // until the token nears expiry.
                            setToken(token)

                            return@withContext ServiceResult.SUCCESS(token)
                        }
                    }

                    // Reached on a non-success status or a missing body, and reports the HTTP
                    // status message.
                    return@withContext ServiceResult.FAILURE(it.message)
                }
            } catch (e: Exception) {
                // Any exception, including those from getVerdict and getNonce, becomes FAILURE, so
                // callers of integrity() get a result instead of an exception.
                ServiceResult.FAILURE(e.message ?: e.toString())
            }
        }
    }

    /**
     * Send request to Google Play Integrity service and get device verdict.
     *
     * @return verdict string
     */
    internal fun getVerdict(): String {
        // Fails at once when Play services are unavailable; this throw is outside the try, so it
        // is not rewrapped.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application) != ConnectionResult.SUCCESS) {
            throw IllegalStateException("google play services is not available.")
        }

        try {
            val nonce = getNonce() ?: throw IllegalStateException("cannot get nonce from server.")

            IntegrityManagerFactory.create(application).requestIntegrityToken(
                IntegrityTokenRequest.builder()
                    .setCloudProjectNumber(googleProjectNumber)
                    .setNonce(nonce.nonce)
                    .build()
            ).also {
                // Blocks for up to 30 seconds; a timeout or failed task throws, and the catch
                // below rewraps that exception.
                Tasks.await(it, 30, TimeUnit.SECONDS).let { res ->
                    return if (it.isSuccessful && !res.token().isNullOrEmpty()) {
                        res.token()!!
                    } else {
                        throw IllegalStateException("cannot get integrity verdict from google.")
                    }
                }
            }
        } catch (ex: Exception) {
            // Every failure inside the try, including the nonce and verdict errors thrown above,
            // is rethrown with this prefix.
            throw IllegalStateException("failed to check device integrity: ${ex.message}")
        }
    }

    /**
     * Fetches a nonce with a GET request; returns null when the status is not a success or the
     * body is missing.
     */
    private fun getNonce(): IntegrityNonce? {
        val res = ClientProvider.get().newCall(
            Request.Builder()
                .url(
                    SettingsProvider.get().backendUrl.toHttpUrl().newBuilder()
                        .addPathSegments("mobileservices/attestation/android/play/integrity/getNonce")
                        .build()
                )
                .build()
        ).execute()

        res.use {
            if (it.isSuccessful) {
                it.body?.run {
                    IntegrityNonce.createFromJsonString(string()).also { nonce ->
                        return nonce
                    }
                }
            }

            return null
        }
    }

    /**
     * Save integrity token to the encrypted shared preferences.
     */
    internal fun setToken(integrityToken: IntegrityToken) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // getToken sees the new token immediately.
        sharedPreferences.edit().apply {
            putString(KEY_INTEGRITY_TOKEN, integrityToken.token)
            putLong(KEY_INTEGRITY_TOKEN_EXPIRE_TIME, integrityToken.expireTime)
            apply()
        }

        logger.debug("save integrity token.")
    }

    /**
     * Get integrity token from the encrypted shared preferences.
     */
    fun getToken(): IntegrityToken? {
        // The debug token is returned with the largest possible expiry, so it never counts as
        // expired.
        if (null != debugToken) {
            return IntegrityToken(debugToken, Long.MAX_VALUE)
        }

        // Before init there is no store, so there is no cached token.
        if (!this::sharedPreferences.isInitialized) {
            return null
        }
        val token = sharedPreferences.getString(KEY_INTEGRITY_TOKEN, null)
        val expireTime = sharedPreferences.getLong(KEY_INTEGRITY_TOKEN_EXPIRE_TIME, -1)
        // If either key is missing, there is no usable cached token.
        if (token == null || expireTime == -1L) {
            return null
        }

        return IntegrityToken(token, expireTime)
    }
}
