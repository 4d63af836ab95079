/*
 * Keeps, for each user id, the time of the last successful server contact and the block/wipe
 * policy, stores the whole map as one JSON string in shared preferences, and decides whether the
 * current user must be locked or wiped. init loads the stored map, setCurrentUser picks the
 * current entry, and onStateChange attaches a retrieved policy to it. The interceptor from
 * getInterceptor refreshes that entry's time on successful responses. On a 403 with a block header
 * it moves the time back so checkWipeAndLockStatus reports the action, then throws an IOException
 * wrapping a matching exception. Every read and write acts on the first entry marked current.
 */
package com.sap.cloud.mobile.foundation.app.security

import android.app.Application
import android.content.SharedPreferences
import com.sap.cloud.mobile.foundation.common.BlockedByAdminException
import com.sap.cloud.mobile.foundation.common.BlockedByNetworkPolicy
import com.sap.cloud.mobile.foundation.common.WipedByAdminException
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.networking.InterceptorProvider
import com.sap.cloud.mobile.foundation.networking.SilenceableInterceptor
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Lock and Wipe Service provides a network interceptor that allows for enforcing action set by the admin based on the network activities.
 * @property onBlockedByServer the callback method to handle client side offline check, this callback method is invoked when the server returns a response with block log message.
 */
class LockAndWipeService(
    private val onBlockedByServer: suspend (ServerBlockType) -> Unit = { _: ServerBlockType -> }
) : MobileService(), InterceptorProvider {

    companion object {
        @Suppress("unused")
        private val logger: Logger = LoggerFactory.getLogger(LockAndWipeService::class.java)
        /**
         * Preference key holding the whole user map as a single JSON string.
         */
        private const val PREF_KEY = "last_connection_datetime"

        /**
         * Uppercases the header value and matches it against ServerBlockType constant names, so
         * "traffic_reg_locked" maps to TRAFFIC_REG_LOCKED; any value with no matching constant
         * logs a warning and yields null.
         */
        private fun String.toServerBlockType(): ServerBlockType? =
            try {
                ServerBlockType.valueOf(this.uppercase())
            } catch (_: Exception) {
                logger.warn("Header value has no server block type mapped: $this")
                null
            }
    }

    // Gates only the onBlockedByServer callback; the interceptor still updates times, saves
    // entries and throws while stopped.
    private var started: Boolean = true
    fun startService(): LockAndWipeService = this.also { started = true }
    fun stopService(): LockAndWipeService = this.also { started = false }


    // Concurrent map because it is written from IO and main coroutines started by the interceptor
    // callbacks as well as from callers' threads.
    private val userEntries: MutableMap<String, UserTimeEntry> = ConcurrentHashMap()

    /**
     * Initializes the Lock and Wipe service with given [application] and [apiKey]
     *
     * @param application the Android application
     * @param apiKey the device API Key
     */
    override fun init(application: Application, apiKey: String?) {
        super.init(application, apiKey)
        super.initSharedPreference()
        // Stored entries are merged with putAll, replacing any in-memory entry with the same id; a
        // stored string that is not valid JSON makes decodeFromString throw out of init.
        sdkSharedPreferences?.getString(PREF_KEY, null)?.let {
            val persisted = Json.decodeFromString<MutableMap<String, UserTimeEntry>>(it)
            userEntries.putAll(persisted)
        }
    }

    // Only a ClientPolicyRetrieved state with a non-null blockWipingPolicy is handled here: the
    // policy is copied onto every current entry and the map is saved. Other states go to the
    // superclass.
    override fun onStateChange(state: ApplicationState) {
        when (state) {
            is ApplicationState.ClientPolicyRetrieved -> state.policy.blockWipingPolicy?.let { bwp ->
                userEntries.filter { it.value.current }.forEach { (k, v) ->
                    userEntries[k] = v.copy(policy = bwp)
                }
                saveUserEntries()
            }
            else -> super.onStateChange(state)
        }
    }

    /**
     * Set current logged on user by [currentUserId].
     */
    fun setCurrentUser(currentUserId: String?) {
        // A non-null id becomes the only current entry, created if new, otherwise keeping its time
        // and policy. A null id clears the current flag on all entries. Nothing is persisted here.
        currentUserId?.let {
            userEntries[it] = userEntries[it]?.copy(current = true) ?: UserTimeEntry(it, current = true)
            userEntries
                .filter { it.key != currentUserId }
                .forEach { e -> userEntries[e.key] = e.value.copy(current = false) }
        } ?: userEntries.forEach { e -> userEntries[e.key] = e.value.copy(current = false) }
    }

    /**
     * Reset the Lock and Wipe Service to its uninitialized state
     */
    override fun reset() {
        // Clears both the stored JSON and the in-memory map; the started flag is left as it is.
        sdkSharedPreferences?.edit()?.remove(PREF_KEY)?.apply()
        userEntries.clear()
    }

    /**
     * Retrieves the registered network interceptor provided by this service.
     *
     * @return the implemented [Interceptor]
     */
    override fun getInterceptor(): Interceptor =
        BlockAndWipeInterceptor(
            syncLastConnectionTimeWithServer = { responseHeader ->
                userEntries.filter { entry -> entry.value.current }
                    .onEachIndexed { index, entry ->
                        if (index == 0) {
                            // Only the first current entry is considered, and nothing happens when
                            // it has no policy.
                            entry.value.policy?.let { pd ->
                                val serverBlockType = responseHeader.toServerBlockType()
                                serverBlockType?.let {
                                    // Each block header starts a new main-thread coroutine whose
                                    // errors are only logged, so the interceptor does not wait for
                                    // it.
                                    MainScope().launch(
                                        CoroutineExceptionHandler { _, throwable ->
                                            logger.error("Error encountered when trying to block the registration: {}", throwable.message)
                                        }
                                    ) {
                                        // The callback fires only if the status check still
                                        // returns no action before the time is moved back, and
                                        // only while the service is started.
                                        if (checkWipeAndLockStatus() == null) {
                                            if (started) {
                                                onBlockedByServer.invoke(it)
                                            }
                                        }
                                        withContext(Dispatchers.IO) {
                                            when (serverBlockType) {
                                                // Moves the time back by the policy's period in days
                                                // so daysElapsed reports it as reached; a 7-day
                                                // period gives now minus 604,800,000 ms. A period of
                                                // 0 never triggers the action.
                                                ServerBlockType.TRAFFIC_REG_WIPED -> userEntries[entry.key] = entry.value.copy(time = System.currentTimeMillis() - pd.wipeDisconnectedPeriod.toLong() * 24 * 60 * 60 * 1000L)
                                                ServerBlockType.TRAFFIC_REG_LOCKED -> userEntries[entry.key] = entry.value.copy(time = System.currentTimeMillis() - pd.blockDisconnectedPeriod.toLong() * 24 * 60 * 60 * 1000L)
                                                else -> null
                                            }
                                            // Saves after any recognised block type, even when no
                                            // time was changed.
                                            saveUserEntries()
                                        }
                                    }
                                }
                            }
                        }
                    }
            },
            updateLastConnectionTime = { connectionTime ->
                sdkSharedPreferences?.let {
                    // Runs only when preferences exist. The first current entry's time is updated
                    // on an IO coroutine and then the map is saved, so both happen after the
                    // response has already been returned.
                    CoroutineScope(Dispatchers.IO).launch {
                        userEntries.filter { entry -> entry.value.current }
                            .onEachIndexed { index, entry ->
                                if (index == 0) {
                                    userEntries[entry.key] = entry.value.copy(time = connectionTime)
                                }
                            }
                        saveUserEntries()
                    }
                }
            }
        )

    /**
     *  Check if the device based on its variables needs wiping or lock, if action is required, returns lock or wipe action policy override.
     */
    fun checkWipeAndLockStatus(): LockWipeActionType? =
        userEntries.filter { entry -> entry.value.current }
            .entries.firstOrNull()
            ?.value
            ?.let { entry ->
                entry.policy?.let { p ->
                    if (p.blockWipeEnabled) {
                        // Wipe is checked before lock, so WIPE wins when both periods have passed;
                        // with wipe 30, block 7 and 10 days since the last contact the result is
                        // LOCK.
                        if (daysElapsed(entry.time, p.wipeDisconnectedPeriod))
                            LockWipeActionType.WIPE
                        else if (daysElapsed(entry.time, p.blockDisconnectedPeriod))
                            LockWipeActionType.LOCK
                        else
                            null
                    } else
                        null
                }
            }

    // A null or zero period never elapses; otherwise days times 86,400,000 ms is compared with the
    // time since lastTime, inclusive.
    private fun daysElapsed(lastTime: Long, days: Int?) =
        days?.let {
            it != 0 && System.currentTimeMillis() - lastTime >= it.toLong() * 24 * 60*60*1000L
        } ?: false

    // Rewrites the whole map on each call and returns null without saving when preferences are not
    // initialized.
    private fun saveUserEntries(): SharedPreferences? =
        sdkSharedPreferences?.also {
            it.edit()
                .putString(PREF_KEY, Json.encodeToString(MapSerializer(String.serializer(), UserTimeEntry.serializer()), userEntries))
                .apply()
        }

    @Suppress("unused")
    internal fun getCurrentUserSettings() = userEntries.filter { entry -> entry.value.current }.entries.firstOrNull()?.value

    /**
     * Interceptor to monitor the server responses to check the response code and block message.
     * @property syncLastConnectionTimeWithServer the callback method to handle client side offline check based on server response code and block message.
     * @property updateLastConnectionTime the callback method to update the last connection time
     */
    class BlockAndWipeInterceptor(
        private val syncLastConnectionTimeWithServer: (responseHeader: String) -> Unit = {},
        private val updateLastConnectionTime: (serverCurrentTimeInMillis: Long) -> Unit
    ) : Interceptor, SilenceableInterceptor {
        /**
         * Intercept the response and perform the wipe action
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            // The request always goes out first; this interceptor only reacts to the response.
            val response = chain.proceed(chain.request())

            when {
                // The time passed is the device clock at response time. Logout and
                // registration-deletion calls do not refresh it.
                response.isSuccessful -> if (!skipRequest(chain.request())) updateLastConnectionTime(System.currentTimeMillis())
                // A 403 without the block header, or with an unrecognised value, is returned
                // unchanged.
                response.code == 403 -> {
                    val blockType = response.header(BLOCKED_HEADER_NAME)
                    blockType?.let {
                        // The sync callback runs first. The finally block still throws for a
                        // recognised type even if the callback fails, and that exception then
                        // replaces the callback's.
                        try {
                            syncLastConnectionTimeWithServer(it)
                        } finally {
                            when(blockType.toServerBlockType()) {
                                // Exceptions are wrapped in IOException so they surface through
                                // OkHttp's normal call-failure path instead of as unchecked
                                // errors.
                                ServerBlockType.TRAFFIC_REG_WIPED -> throw IOException(WipedByAdminException(DEF_WIPE_ERROR_MSG))
                                ServerBlockType.TRAFFIC_REG_LOCKED -> throw IOException(BlockedByNetworkPolicy(DEF_LOCK_BY_NETWORK_POLICY_MSG))
                                null -> {}
                                else -> throw IOException(BlockedByAdminException(DEF_LOCK_ERROR_MSG))
                            }
                        }
                    }
                }
            }

            return response
        }

        // Lowercased method and substring URL match, so query strings or prefixes containing these
        // paths also count as skipped.
        private fun skipRequest(request: Request): Boolean {
            val method = request.method.lowercase()
            val url = request.url.toString().lowercase()
            return method == "post" && url.contains("mobileservices/sessions/v2/logout") ||  // Logout POST
                    method == "delete" && url.contains("/mobileservices/registrations")         // Delete Registration
        }

        // Returns this same instance rather than a copy, so a silenced use shares its callbacks.
        override fun cloneSilent(): Interceptor = this

        companion object {
            /**
             * Response header whose value selects the ServerBlockType on a 403.
             */
            private const val BLOCKED_HEADER_NAME = "X-MESSAGE-CODE"
            private const val DEF_LOCK_BY_NETWORK_POLICY_MSG = "Your registration is locked, please sign in again."
            private const val DEF_LOCK_ERROR_MSG = "Your registration is locked, please contact your system administrator."
            private const val DEF_WIPE_ERROR_MSG = "Your registration is wiped by the system administrator"
        }
    }
}
