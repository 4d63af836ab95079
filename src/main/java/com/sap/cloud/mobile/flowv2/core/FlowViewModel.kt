/*
 * Holds the shared state of a running flow. Step changes and interrupt events are published
 * through LiveData. A listener on the business data map writes passcode, policy and app config
 * changes to FlowContextRegistry's app store manager on the main dispatcher. Theme logos are
 * decoded lazily on first access, and the business data is emptied when the view model is cleared.
 */
package com.sap.cloud.mobile.flowv2.core

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy
import com.sap.cloud.mobile.foundation.theme.ThemeDownloadService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.slf4j.LoggerFactory

/**
 * FlowViewModel serves as flow context receiving and providing business flow related changes.
 */
class FlowViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private val logger = LoggerFactory.getLogger(FlowViewModel::class.java)
    }

    // Data updated of current step
    data class FlowDataStatus(val currentStep: Int, val popCurrent: Boolean = false) {
        /**
         * Declared in the class body, so it is left out of the generated equals, hashCode and
         * copy; a copied status does not carry the arguments.
         */
        var arguments :MutableList<Pair<String, String>>? = null
    }
    internal val flowDataStatus = MutableLiveData<FlowDataStatus>()

    // Data updated of flow interrupt event
    internal val interruptEvent = MutableLiveData<FlowInterruptEvent>()

    /**
     * Business data accessible by flow; changes are persisted or forwarded on the main thread.
     */
    val businessData: BusinessDataMap = BusinessDataMap().also {
        // Registered once at construction; keys are matched by exact string, and any other key is
        // ignored.
        it.addBusinessDataChangeListener(object : BusinessDataMap.BusinessDataChangeListener {
            override suspend fun onBusinessDataChanged(data: BusinessDataMap, key: String) {
                // Runs on Main because setting interruptEvent.value off the main thread makes
                // LiveData throw.
                withContext(Dispatchers.Main) {
                    when (key) {
                        "key.pass.code.timestamp" -> {
                            // With no current user, or a null stored value, the timestamp is
                            // silently dropped.
                            val user = FlowContextRegistry.flowContext.currentUser ?: return@withContext
                            data.getBusinessData<Long>(key)?.let {
                                FlowContextRegistry.appStoreManager.savePasscodeSetTime(user, it)
                            }
                        }
                        "key.pass.code.retry.left" -> {
                            val user = FlowContextRegistry.flowContext.currentUser ?: return@withContext
                            data.getBusinessData<Int>(key)?.let {
                                FlowContextRegistry.appStoreManager.saveRetryLeft(user, it)
                            }
                        }
                        "key.pass.code.policy" -> {
                            // In multiple user mode only the first constructor parameter of the
                            // policy is overridden with true; all other fields keep the server
                            // values.
                            data.getBusinessData<PasscodePolicy>(key)?.let {
                                // Policy received based on multiple users support on server.
                                // Need to check local setting - multipleUserMode flag
                                val policy = if (FlowContextRegistry.flowContext.multipleUserMode) {
                                    // Instead of server policy, current user keeps single user mode
                                    it.copy(true)
                                } else {
                                    it
                                }
                                // The user check comes after the policy is built, so without a
                                // current user neither the policy nor the retry count is stored.
                                val user =
                                    FlowContextRegistry.flowContext.currentUser ?: return@withContext
                                FlowContextRegistry.appStoreManager.saveUserPasscodePolicy(
                                    user, policy
                                )
                                // Every newly received policy resets the remaining retries to its
                                // retryLimit. For example, a limit of 5 restarts the count at 5.
                                FlowContextRegistry.appStoreManager.saveRetryLeft(
                                    user, policy.retryLimit
                                )
                            }
                        }
                        "key.application.config" -> {
                            data.getBusinessData<AppConfig>(key)?.let {
                                FlowContextRegistry.appStoreManager.saveAppConfig(it)
                            }
                        }
                        "key.flow.interrupt.event" -> {
                            data.getBusinessData<FlowInterruptEvent>(key)?.let {
                                // LiveData keeps only the latest event, so an event posted twice
                                // before observers run is delivered once.
                                interruptEvent.value = it
                            }
                        }
                        else -> Unit
                    }
                }
            }
        })
    }

    /**
     * Logo bitmaps loaded from the theme.
     */
    val logos: Pair<Bitmap?, Bitmap?> by lazy {
        // False is the default, so full bitmaps are decoded rather than only their bounds.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = false }

        val themeService = ThemeDownloadService(application.applicationContext)
        // Null if the theme has no light logo file or the file cannot be decoded.
        val lightLogoBitmap = themeService.getLightLogo()?.let { logoFile ->
            BitmapFactory.decodeFile(logoFile.path, options)
        }
        val darkLogoBitmap = themeService.getDarkLogo()?.let { logoFile ->
            BitmapFactory.decodeFile(logoFile.path, options)
        }

        // The first element is the light logo and the second the dark one; both are computed once
        // per view model.
        Pair(lightLogoBitmap, darkLogoBitmap)
    }

    override fun onCleared() {
        super.onCleared()
        logger.debug("flow view model onClear.")
        // Empties the business data once the view model is no longer in use, so later reads find
        // no values.
        businessData.clear()
    }
}
