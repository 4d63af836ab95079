/*
 * Runs the push-notification part of the mobile service: it sets up the server client, posts
 * notifications to the system bar, and holds back messages until the app is ready to show them.
 * init stores the application, preferences and parameters, and startService runs once the user is
 * authenticated or the client policy arrives. startService builds the RemoteNotificationClient and
 * calls the subclass hooks that start push and register the token. Incoming messages pass through
 * PushNotificationEvent.displayNotificationWhen, which sends them to processPushMessage and then
 * showNotificationOnSystemBar. Messages that cannot be shown yet are stashed in memory or in an
 * encrypted cache, and they are replayed to callbackListener when an activity resumes and the
 * foreground conditions pass.
 */
package com.sap.cloud.mobile.foundation.remotenotification

import android.Manifest
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.gson.Gson
import com.sap.cloud.mobile.foundation.R
import com.sap.cloud.mobile.foundation.authentication.AppLifecycleCallbackHandler
import com.sap.cloud.mobile.foundation.authentication.BasicAuthActivity
import com.sap.cloud.mobile.foundation.authentication.ChooseCertificateActivity
import com.sap.cloud.mobile.foundation.authentication.OAuth2AuthorizationActivity
import com.sap.cloud.mobile.foundation.authentication.OAuth2RedirectActivity
import com.sap.cloud.mobile.foundation.authentication.OtpResponseActivity
import com.sap.cloud.mobile.foundation.authentication.WebViewActivity
import com.sap.cloud.mobile.foundation.cache.SecureStoreCache
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.EncryptionUtil
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import java.io.Serializable
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

/**
 * BasePushService provide the interfaces for Notification SDK.
 * It initialize parameters, handle notification events, customize notification display on System Bar.
 */
abstract class BasePushService : MobileService() {
    /**
     * In-memory stash used when persistence is off. A copy-on-write list gives each loop a
     * snapshot, so handleNotification can remove jobs through showNotification while it iterates
     * without a ConcurrentModificationException.
     */
    internal val notificationJobs = CopyOnWriteArrayList<NotificationJob>()
    /**
     * Encrypted stash keyed by server notification ID, used only when isPersistedNotification is
     * true. It stays null until initPersistedNotification succeeds, and every use goes through ?.
     * so a failed open makes stash calls do nothing.
     */
    internal var persistedNotificationJob: SecureStoreCache<NotificationJob>? = null
    /**
     * When true, badge messages go to badgeServiceChannel, carry a count, and all share
     * notification ID -1 so each one replaces the last.
     */
    var isEnableBadgeMessage = false
    var isEnableAutoMessageHandling = false

    // Set the default push provider to google,
    // child class init push provider type to overwrite default provider
    var pushProvider: PushProvider = PushProvider.GOOGLE
    /**
     * Created lazily the first time initNotificationChannel runs with badge messages enabled, then
     * reused for every later badge message.
     */
    var badgeServiceChannel: NotificationChannel? = null

    /**
     * Held here for callers of this service; nothing in this class invokes it.
     */
    var backgroundNotificationInterceptor: BackgroundNotificationInterceptor? = null

    /**
     * When null, processPushMessage marks every event as handled at once and skips the foreground
     * path.
     */
    var foregroundNotificationInterceptor: ForegroundNotificationInterceptor? = null

    /**
     * Receives stashed or replayed messages. showNotification does nothing while it is null, so
     * stashed jobs stay in place until a listener is set.
     */
    var callbackListener: PushCallbackListener? = null
    /**
     * Reset to false before each fresh registration so that registerToServer sends a new request
     * instead of reporting success straight away.
     */
    protected var tokenRegistered = false
    protected var remoteNotificationClient: RemoteNotificationClient? = null

    /**
     * Set by initPush even when building the client fails, so initPush does not retry until reset
     * clears it.
     */
    private var initialized = false
    private var notificationChannel: NotificationChannel? = null

    /**
     * Rebuilt by initNotificationBuilder before every system-bar notification, so settings from
     * one message do not carry over to the next.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null
    private var notificationManager: NotificationManagerCompat? = null
    /**
     * Not read or written anywhere in this class.
     */
    private var currentNotificationIDFromSystemBar: String? = null

    /**
     * Conditions that must all return true before a stashed message is shown. It starts with the
     * predefined condition from the init block and only grows.
     */
    private val pushNotificationConditions = mutableListOf<ForegroundPushNotificationReady>()
    private var pushServiceConfig: PushServiceConfig? = null
    private var sharedPreferences: SharedPreferences? = null

    internal var isPersistedNotification = false

    /**
     * Runs at construction, so the predefined condition is always the first entry in
     * pushNotificationConditions.
     */
    init {
        addPredefinedConditions()
    }

    /**
     * Switching modes starts clean: posted notifications are cancelled if the service is running,
     * and any persisted jobs are deleted. The in-memory list is not cleared here.
     */
    fun setPersistedNotification(persistedNotification: Boolean) {
        isPersistedNotification = persistedNotification
        if (initialized) {
            notificationManager?.cancelAll()
        }
        persistedNotificationJob?.removeAll()
    }

    /**
     * Builds the condition that keeps stashed messages back while no activity is current or while
     * one of the library's own flow, sign-in or trampoline screens is on top.
     */
    private fun addPredefinedConditions() {
        val callback = object : ForegroundPushNotificationReady {
            override fun onConditionReady(): Boolean {
                val ownActivity = listOf("com.sap.cloud.mobile.flowv2.core.FlowActivity",
                    "com.sap.cloud.mobile.flowv2.core.FlowActivity\$Companion",
                    "com.sap.cloud.mobile.flows.compose.ui.FlowActivity",
                    "com.sap.cloud.mobile.flows.compose.ui.FlowActivity\$Companion",
                    WebViewActivity::class.java.name,
                    BasicAuthActivity::class.java.name,
                    OAuth2RedirectActivity::class.java.name,
                    OtpResponseActivity::class.java.name,
                    OAuth2AuthorizationActivity::class.java.name,
                    ChooseCertificateActivity::class.java.name,
                    NotificationTrampolineActivity::class.java.name
                )
                // Reads the current activity each time the condition is checked, so the answer
                // follows whatever screen is on top at that moment.
                val currentActivity = AppLifecycleCallbackHandler.getInstance().activity
                // Compares by class name, so a string entry matches a flow class even though that
                // class is never referenced directly.
                return currentActivity != null && !ownActivity.contains(currentActivity.javaClass.name)
            }
        }
        pushNotificationConditions.add(callback)
    }

    /**
     * Runs before authentication completes, so it only prepares state. The client and token
     * registration come later, in startService.
     */
    override fun init(application: Application, apiKey: String?) {
        this.application = application
        this.notificationManager = NotificationManagerCompat.from(application)
        this.sharedPreferences = application.getSharedPreferences(KEY_PUSH_PARAMETERS_PREFERENCE, Context.MODE_PRIVATE)
        // Passes the current shared parameters so that any value saved in preferences can take
        // their place.
        initRemoteNotificationParameters(remoteNotificationParameters)
        // If the user is already signed in, the service starts now. Otherwise it starts on the
        // ClientPolicyRetrieved state in onStateChange.
        if (ApplicationStates.authenticated) {
            startService()
        }
    }

    /**
     * Order matters: initPush must create remoteNotificationClient before the subclass hooks
     * register a token through registerToServer.
     */
    private fun startService() {
        initPush()
        startPush()
        // Clearing the flag makes the next registerToServer call send the token even if an earlier
        // run registered one.
        tokenRegistered = false
        registerTokenToServer()
    }

    /**
     * A null config makes showNotificationOnSystemBar fall back to initDefaultPushConfig the next
     * time it posts.
     */
    fun setPushServiceConfig(pushServiceConfig: PushServiceConfig?) {
        this.pushServiceConfig = pushServiceConfig
    }

    /**
     * Creates the PendingIntent associated with the Notification Cancel Event
     */

    @Suppress("SameParameterValue")

    internal fun createOnDismissedIntent(context:Context, notificationId:Int, pushRemoteMessage: PushRemoteMessage?): PendingIntent {
        // The dismiss broadcast carries both the local Android ID and the server notification ID,
        // so the receiver can match the notification on either side.
        val intent = Intent(context, NotificationDismissedReceiver::class.java)
        intent.putExtra(NOTIFICATION_ID, notificationId)
        intent.putExtra(NOTIFICATION_ID_FROM_SERVER, pushRemoteMessage?.notificationID)
        // Using the notification ID as the request code gives each notification its own
        // PendingIntent instead of reusing one across notifications.
        return PendingIntent.getBroadcast(context.applicationContext, notificationId, intent, PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Opens the encrypted stash lazily and is safe to call repeatedly. If the stash is already
     * open it returns early. If an instance exists but is closed, it reopens it. Otherwise it
     * creates, opens and stores a new cache.
     */
    internal fun initPersistedNotification() {
        try {
            if (this.persistedNotificationJob != null) {
                if (this.persistedNotificationJob!!.isOpen) {
                    return
                } else {
                    this.persistedNotificationJob!!.open(EncryptionUtil.getEncryptionKey("persisted_notification"))
                }
            } else {
                val secureStoreCache = SecureStoreCache<NotificationJob>(application, 50, PERSISTED_STORE_FILE_NAME)
                secureStoreCache.open(EncryptionUtil.getEncryptionKey("persisted_notification", "PWD".toCharArray()))
                // The field is assigned only after open succeeds. If open throws, the field stays
                // null and the error is logged.
                this.persistedNotificationJob = secureStoreCache
                return
            }
        } catch (e: Exception) {
            // Failures are logged and swallowed, so callers keep going and simply find no
            // persisted jobs.
            LOGGER.error("SecureStoreCache failed: ${e.message}")
        }
    }

    /**
     * Idempotent setup guarded by initialized. It builds the server client from the shared HTTP
     * client, the settings and the subclass's provider choice.
     */
    private fun initPush() {
        if (initialized) {
            return
        }
        try {
            if (isPersistedNotification) {
                initPersistedNotification()
            }
            val client: OkHttpClient = ClientProvider.get()
            val parameters = SettingsProvider.get()
            // Uses the abstract pushProvider() function, not the pushProvider property, to choose
            // the provider sent to the client.
            val provider: PushProvider = pushProvider()
            remoteNotificationClient = RemoteNotificationClient(client, parameters, provider)
        } catch (e: Exception) {
            LOGGER.error("Failed to initialize push feature: ${e.message}")
        }
        // Placed outside the try block so a failed setup still counts as initialized.
        // remoteNotificationClient then stays null, and server calls report errors or do nothing.
        initialized = true
    }

    /**
     * Replays persisted jobs after a resume. A job with its own condition needs both that
     * condition and the predefined ones. A job without one needs only the predefined ones.
     * showNotification removes each job it delivers.
     */
    @Synchronized
    private fun handlePersistedNotification() {
        val keys = this.persistedNotificationJob?.keys()
        keys?.let { stringKeys ->
            for (key in stringKeys) {
                // Reads the job again by key, so a job removed since keys() was taken yields null
                // and is skipped.
                val readyFromMessage = this.persistedNotificationJob?.get(key)?.foregroundPushNotificationReady
                if (readyFromMessage == null && checkPredefinedCondition()) {
                    this.persistedNotificationJob?.get(key)?.let {
                        showNotification(it)
                    }
                }
                if (readyFromMessage != null && readyFromMessage.onConditionReady() && checkPredefinedCondition()) {
                    this.persistedNotificationJob?.get(key)?.let {
                        showNotification(it)
                    }
                }
            }
        }
    }

    // Display all the notifications after entering foreground,
    // only do this when app does not chose to persist stash.
    @Synchronized
    private fun handleNotification() {
        // Loops over a snapshot, so jobs that showNotification removes during the loop do not
        // disturb it. Each job uses the same rule as handlePersistedNotification.
        for (job in notificationJobs) {
            if (job.foregroundPushNotificationReady == null && checkPredefinedCondition()) {
                showNotification(job)
            } else if (job.foregroundPushNotificationReady?.onConditionReady() == true
                && checkPredefinedCondition()) {
                showNotification(job)
            }
        }
    }

    /**
     * Stashes a message to be shown later and marks it STASHED. Messages are de-duplicated by
     * notificationID, so a second message with the same ID keeps the first job.
     */
    fun storeNotificationMessage(
        isForeground: Boolean, message: PushRemoteMessage,
        foregroundPushNotificationReady: ForegroundPushNotificationReady?) {
        message.notificationStatus = PushRemoteMessage.NotificationStatus.STASHED

        val job = NotificationJob(isForeground, message, foregroundPushNotificationReady)
        if (isPersistedNotification) {
            initPersistedNotification()
            // In persisted mode the cache is keyed by notificationID, and put runs only when that
            // key is empty.
            if (this.persistedNotificationJob?.get(message.notificationID!!) == null) {
                this.persistedNotificationJob?.put(message.notificationID!!, job)
            }
        } else {
            var existing = false
            // Linear scan for an existing job with the same server ID. The loop does not stop
            // early, but the result is the same.
            for (notificationJob in notificationJobs) {
                if (notificationJob.pushRemoteMessage.notificationID == message.notificationID) {
                    existing = true
                }
            }

            if (!existing) {
                job.pushRemoteMessage.notificationStatus = PushRemoteMessage.NotificationStatus.STASHED
                this.notificationJobs.add(job)
            }
        }
    }

    /**
     * Shows one stashed message while the app is in the foreground. In persisted mode, a job's own
     * condition replaces the predefined check. In memory mode, no condition is checked at all.
     */
    internal fun showExistingNotificationWhenAppForeground(message: PushRemoteMessage) {
        if (isPersistedNotification) {
            initPersistedNotification()
            val jobReady = this.persistedNotificationJob?.get(message.notificationID!!)?.foregroundPushNotificationReady
            if (jobReady != null) {
                if (jobReady.onConditionReady()) {
                    this.persistedNotificationJob?.get(message.notificationID!!)?.let { notificationJob ->
                        showNotification(notificationJob)
                    }
                }
            } else  if (checkPredefinedCondition()) {
                this.persistedNotificationJob?.get(message.notificationID!!)?.let { notificationJob ->
                    showNotification(notificationJob)
                }
            }
        } else  {
            // The match compares IDs case-sensitively, since ignoreCase is false. Zero matches
            // means the message was never stashed, so it goes straight to the listener.
            val jobFound = notificationJobs.filter { it.pushRemoteMessage.notificationID.equals(message.notificationID, false) }
            when {
                jobFound.isEmpty() -> {
                    callbackListener?.onReceive(application, message)
                }
                jobFound.size == 1 -> {
                    showNotification(jobFound[0])
                }
                else -> {
                    LOGGER.error("Duplicate Message Existing")
                }
            }
        }
    }

    /**
     * Delivers a stashed job to the listener and then drops it from whichever stash is active. If
     * there is no listener, the job is neither delivered nor removed.
     */
    private fun showNotification(notificationJob: NotificationJob) {
        callbackListener?.let { 
            it.onReceive(application, notificationJob.pushRemoteMessage)
            if (isPersistedNotification) {
                val key = notificationJob.pushRemoteMessage.notificationID
                // A job with a null ID cannot be looked up in the persisted cache, so there is
                // nothing to remove.
                if (key != null) {
                    this.persistedNotificationJob?.remove(key)
                }
            } else {
                notificationJobs.remove(notificationJob)
            }
        }
    }

    /**
     * Starts the service when the client policy arrives and flushes stashed messages on each
     * activity resume. All other states go to the parent class.
     */
    override fun onStateChange(state: ApplicationState) {
        if (state is ApplicationState.ClientPolicyRetrieved) {
            // Client policy is now retrieved -- start the push service.
            startService()
        } else if (state is ApplicationState.OnActivityResumed) {
            if (isPersistedNotification) {
                initPersistedNotification()
                // The replay runs 1000 ms later on the main thread, so the conditions read
                // whichever activity is current at that time, not during the resume call.
                Handler(Looper.getMainLooper()).postDelayed({
                    handlePersistedNotification()
                }, 1000L)
            } else {
                // In memory mode nothing is scheduled when the stash is empty. Persisted mode
                // always schedules, because its contents are only known by reading the cache.
                if (!notificationJobs.isEmpty()) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        handleNotification()
                    }, 1000L)
                }
            }
        } else {
            super.onStateChange(state)
        }
    }

    /**
     * Checks whether all registered foreground conditions are ready.
     */
    fun checkPredefinedCondition(): Boolean {
        // Returns true only if every condition reports ready, and stops at the first one that does
        // not. For example, a list holding the predefined check and one app condition needs both
        // to be true.
        if (pushNotificationConditions.isEmpty())
            return true
        else {
            pushNotificationConditions.forEach {
                if (!it.onConditionReady())
                    return false
            }
            return true
        }
    }

    /**
     * Set the callback Listener.
     *
     * @param callbackListener for handling the push message in specific use case.
     */
    fun setPushCallbackListener(callbackListener: PushCallbackListener?) {
        this.callbackListener = callbackListener
    }


    /**
     * Posts one push message to the system bar. It builds the channel and builder, points the tap
     * at NotificationTrampolineActivity with the message fields, and points the dismiss at
     * NotificationDismissedReceiver.
     */
    private fun showNotificationOnSystemBar(notificationEvent: PushNotificationEvent) {
        if (pushServiceConfig == null) {
            // The first post without an app-supplied config installs the default one, so the !! on
            // the next line is then non-null.
            initDefaultPushConfig()
        }
        initNotificationChannel(pushServiceConfig?.notificationChannel!!)
        initNotificationBuilder(application, pushServiceConfig)
        val pushRemoteMessage = notificationEvent.pushRemoteMessage
        // Marking the event first means a later displayNotification on the same event will not
        // post it a second time.
        notificationEvent.setShowOnSystemBar()
        val intent = Intent(application, NotificationTrampolineActivity::class.java)
        intent.putExtra(NOTIFICATION_ID_FROM_SERVER, notificationEvent.pushRemoteMessage!!.notificationID)
        intent.putExtra(NOTIFICATION_TITLE_FROM_SERVER, notificationEvent.pushRemoteMessage!!.title)
        intent.putExtra(NOTIFICATION_ALERT_FROM_SERVER, notificationEvent.pushRemoteMessage!!.alert)
        // The message data must be Serializable to be placed in the intent extras.
        intent.putExtra(NOTIFICATION_DATA_FROM_SERVER, notificationEvent.pushRemoteMessage!!.data as Serializable)
        intent.putExtra(NOTIFICATION_CONDITION, notificationEvent.foregroundPushNotificationReady as Serializable?)
        // SINGLE_TOP together with CLEAR_TOP reuses an existing trampoline instance at the top of
        // the stack instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or
            Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The request code is the message's Android ID. With FLAG_UPDATE_CURRENT, a second message
        // with the same ID replaces the extras of the first one's pending intent.
        val contentIntent =
            PendingIntent.getActivity(application, notificationEvent.pushRemoteMessage!!.androidNotificationID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT.or(PendingIntent.FLAG_IMMUTABLE))
        notificationBuilder?.let {
            if (isEnableBadgeMessage && pushRemoteMessage?.isBadgeMessage == true) {
                // A negative badge count shows as 1. For example, a badge of -3 sets number 1, and
                // a badge of 5 sets 5.
                it.setNumber(if (pushRemoteMessage.badge < 0) 1 else pushRemoteMessage.badge)
                badgeServiceChannel?.id?.let { id ->
                    it.setChannelId(id)
                }
            }
            it.setTicker(pushRemoteMessage?.title)
            it.setContentText(pushRemoteMessage?.alert)
            it.setContentIntent(
                contentIntent
            )
            it.setDeleteIntent(
                createOnDismissedIntent(application, notificationEvent.pushRemoteMessage!!.androidNotificationID, notificationEvent.pushRemoteMessage)
            )
        }
        // An extender supplied by the message can apply its own styling to the builder before the
        // notification is built.
        if (pushRemoteMessage?.extender != null) {
            notificationBuilder?.extend(pushRemoteMessage.extender as NotificationCompat.Extender)
        }

        // Badge messages all post under ID -1, so a new badge message replaces the previous one.
        // Other messages use their own Android ID and appear side by side.
        val notificationId = if (isEnableBadgeMessage && notificationEvent.pushRemoteMessage?.isBadgeMessage == true) -1 else notificationEvent.pushRemoteMessage!!.androidNotificationID

        notificationBuilder?.let {
            val notification = it.build()
            // If the POST_NOTIFICATIONS permission is missing, the notification is built but not
            // posted, and no error is raised.
            if (ActivityCompat.checkSelfPermission(application, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                notificationManager?.notify(notificationId, notification)
            }
        }
    }

    /**
     * Called before every post. Creating a channel with an ID that already exists does not create
     * a second channel, so repeated calls are harmless.
     */
    private fun initNotificationChannel(channelConfig: NotificationChannelConfig) {
        notificationChannel = NotificationChannel(channelConfig.channelID, channelConfig.channelName, channelConfig.importance)
        notificationChannel?.description = channelConfig.description
        notificationChannel?.enableLights(channelConfig.enableLights)
        notificationChannel?.vibrationPattern = channelConfig.vibrationPattern
        notificationChannel?.enableLights(channelConfig.enableLights)
        notificationChannel?.enableVibration(channelConfig.enableVibration)
        notificationChannel?.setShowBadge(channelConfig.enableBadge)
        notificationChannel?.let {
            notificationManager?.createNotificationChannel(it)
        }
        // The badge channel is registered only while badge messages are enabled, and its fixed ID
        // keeps it separate from the normal push channel.
        if (isEnableBadgeMessage) {
            if (badgeServiceChannel == null) {
                val name: CharSequence = application.getString(R.string.push_badge_channel_name)
                val description = application.getString(R.string.push_badge_channel_description)
                badgeServiceChannel = NotificationChannel("Badge Message Channel", name, NotificationManager.IMPORTANCE_HIGH)
                badgeServiceChannel?.let { channel ->
                    channel.setShowBadge(true)
                    channel.description = description
                }
            }
            badgeServiceChannel?.let {
                notificationManager?.createNotificationChannel(it)
            }
        }
    }

    /**
     * Builds the fallback config: the app's own launcher icon, and a high-importance channel with
     * the library's channel ID, name, description and vibrationPattern.
     */
    private fun initDefaultPushConfig() {
        val icon: Int = application.applicationInfo.icon
        val notificationConfig = NotificationConfig(icon, 0, 0, true, NotificationCompat.BADGE_ICON_SMALL, 0, "Cancel")
        val notificationChannelConfig: NotificationChannelConfig = NotificationChannelConfig(PUSH_CHANNEL_ID,
                application.getString(R.string.push_channel_name), PUSH_CHANNEL_DESCRIPTION, NotificationManager.IMPORTANCE_HIGH,
                true, Color.RED, true, vibrationPattern, false)
        pushServiceConfig = PushServiceConfig(notificationChannelConfig, notificationConfig)
    }

    /**
     * Configures a fresh builder on the configured channel, then converts the channel importance
     * into the pre-channel priority. For example, IMPORTANCE_HIGH becomes PRIORITY_HIGH, and an
     * importance value that is not listed stays at PRIORITY_DEFAULT.
     */
    private fun initNotificationBuilder(context: Context, pushServiceConfig: PushServiceConfig?) {
        val notificationConfig = pushServiceConfig!!.notificationConfig
        // Destructuring takes the first component of the channel config, which is the channel ID
        // passed to the builder.
        val (channelID) = pushServiceConfig.notificationChannel
        notificationBuilder = NotificationCompat.Builder(context, channelID)
        notificationBuilder?.setAutoCancel(notificationConfig.isAutoCancel)?.setSmallIcon(notificationConfig.smallIcon)?.setLargeIcon(
            BitmapFactory.decodeResource(context.resources, notificationConfig.largeIcon))?.setWhen(notificationConfig.notificationTime)
            ?.setBadgeIconType(notificationConfig.badgeIconType)
            ?.setVibrate(notificationChannel?.vibrationPattern)
            ?.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            ?.setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)

        var priorityValue = NotificationCompat.PRIORITY_DEFAULT
        when (pushServiceConfig.notificationChannel.importance) {
            NotificationManager.IMPORTANCE_MIN -> priorityValue = NotificationCompat.PRIORITY_MIN
            NotificationManager.IMPORTANCE_LOW -> priorityValue = NotificationCompat.PRIORITY_LOW
            NotificationManager.IMPORTANCE_DEFAULT -> priorityValue = NotificationCompat.PRIORITY_DEFAULT
            NotificationManager.IMPORTANCE_HIGH -> priorityValue = NotificationCompat.PRIORITY_HIGH
            NotificationManager.IMPORTANCE_MAX -> priorityValue = NotificationCompat.PRIORITY_MAX
        }

        notificationBuilder?.setPriority(priorityValue)
    }

    /**
     * Decides whether the push event goes to the foreground interceptor
     * or is marked as handled.
     */

    internal fun processPushMessage(notificationEvent: PushNotificationEvent) {
        if (callbackListener == null) {
            LOGGER.warn("PushCallbackListener not set, no need handle message")
            return
        }
        val isInForeground = AppLifecycleCallbackHandler.getInstance().isInForeground

        if (foregroundNotificationInterceptor == null) {
            notificationEvent.setHandled()
            return
        }
        // Only events without their own condition can reach the foreground interceptor, and only
        // once. A second call finds isHandledByForeground set and marks the event handled.
        if (notificationEvent.foregroundPushNotificationReady == null) {
            if (notificationEvent.isHandledByForeground) {
                notificationEvent.setHandled()
                return
            } else {
                notificationEvent.setHandledByForeground()
                // In the foreground, the interceptor receives the event and the system-bar post is
                // suppressed. In the background, the event is marked handled, so
                // displayNotificationWhen still posts it to the bar.
                if (isInForeground) {
                    foregroundNotificationInterceptor?.onForegroundNotificationMessageReceived(notificationEvent)
                    notificationEvent.setShowOnSystemBar()
                } else {
                    notificationEvent.setHandled()
                }
            }
        } else {
            notificationEvent.setHandled()
        }
    }


    /**
     * Add customized foreground push message condition
     * The condition will combine the predefined conditions to decide
     * if a foreground push message is handled by sap or needs to store to handle later by apps
     *
     * @param foregroundPushNotificationReady the condition to add
     */
    fun addForegroundPushNotificationConditions(foregroundPushNotificationReady: ForegroundPushNotificationReady?) {
        // Null is ignored. Each added condition must also pass before stashed messages are shown,
        // because checkPredefinedCondition requires every entry to be ready.
        if (foregroundPushNotificationReady != null) {
            pushNotificationConditions.add(foregroundPushNotificationReady)
        }
    }

    /**
     * Removes a displayed event's message from the active stash. In memory mode, every job with
     * that ID is removed, using the same case-sensitive match as elsewhere.
     */
    private fun removeNotificationAfterDisplay(event: PushNotificationEvent) {
        if (isPersistedNotification) {
            this.persistedNotificationJob?.remove(event.pushRemoteMessage?.notificationID!!)
        } else {
            notificationJobs.filter {
                (it.pushRemoteMessage.notificationID.equals(event.pushRemoteMessage?.notificationID, false))
            }.forEach {
                notificationJobs.remove(it)
            }
        }
    }

    /**
     * Callback for messages that opened the app from the closed state. This class only stores the
     * implementation.
     */
    interface BackgroundNotificationInterceptor {
        /**
         * This method is only called when the app container receives the push notifications in closed state
         * and the user open the app by clicking on the push notification.
         */
        fun onBackgroundNotificationMessageReceived(pushNotificationEvent: PushNotificationEvent)
    }

    /**
     * Callback that processPushMessage calls for a new message while the app is in the foreground.
     */
    interface ForegroundNotificationInterceptor {
        /**
         * This callback is called only when the notification message is received and the app is in foreground.
         */
        fun onForegroundNotificationMessageReceived(pushNotificationEvent: PushNotificationEvent)
    }

    /**
     * Per-message state that the push pipeline passes around. Its flags decide whether
     * processPushMessage runs and whether displayNotificationWhen posts to the system bar.
     */
    class PushNotificationEvent (private val pushService: BasePushService) {
        var pushRemoteMessage: PushRemoteMessage? = null

        private var isFromBackground: Boolean? = null

        // For predefined or condition defined by app, to decide whether to show now or store
        var foregroundPushNotificationReady: ForegroundPushNotificationReady? = null
        /**
         * Set the first time the event reaches the foreground interceptor, so a repeat call does
         * not invoke the interceptor again.
         */
        var isHandledByForeground: Boolean = false

        /**
         * Once set, displayNotificationWhen skips processPushMessage and only posts to the system
         * bar.
         */
        private var isRestore: Boolean = false

        private var isHandled: Boolean = false

        private var isShowOnSystemBar: Boolean = false

        // Display the notification without an extra condition.
        fun displayNotification(pushRemoteMessage: PushRemoteMessage?) {
            displayNotificationWhen(pushRemoteMessage, null)
        }

        /**
         * Stores the message and condition, runs processPushMessage if the event is neither
         * restored nor handled, then posts to the system bar unless some step already set
         * isShowOnSystemBar.
         */
        fun displayNotificationWhen(pushRemoteMessage: PushRemoteMessage?, pushNotificationReady: ForegroundPushNotificationReady?) {
            this.pushRemoteMessage = pushRemoteMessage
            this.foregroundPushNotificationReady = pushNotificationReady
            if (!isRestore && !isHandled) {
                pushService.processPushMessage(this)
            }

            // Show on the system bar unless it is already shown
            if (pushRemoteMessage != null && !isShowOnSystemBar) {
                pushService.showNotificationOnSystemBar(this)
            }
        }

        fun setHandled() {
            this.isHandled = true
        }

        fun setRestore() {
            this.isRestore = true
        }

        fun setShowOnSystemBar() {
            this.isShowOnSystemBar = true
        }

        fun setHandledByForeground() {
            this.isHandledByForeground = true
        }

        fun setFromBackground(fromBackground: Boolean) {
            this.isFromBackground = fromBackground
        }

    }

    /**
     * Each provider carries an integer type code next to its name.
     */
    enum class PushProvider(var type: Int){
        GOOGLE(1), BAIDU(2)
    }

    /**
     * The subclass chooses the provider that initPush uses when it builds the server client.
     */
    abstract fun pushProvider(): PushProvider

    /**
     * Hook for the subclass to start its platform push setup. startService calls it after initPush
     * and before registerTokenToServer.
     */
    open fun startPush() {
    }

    open fun registerTokenToServer() {

    }

	open fun stopPush() {

    }

    /**
     * Blocks the calling thread until unregistering reports back. Both success and error count
     * down the latch, so the state is cleared either way and a later init can start again.
     */
    @Throws(InterruptedException::class)
    override fun reset() {
        if (initialized) {
            val latch = CountDownLatch(1)
            unregisterPushSync(object : RemoteNotificationClient.CallbackListener {
                override fun onSuccess() {
                    LOGGER.debug("Push token unregistered from the server")
                    latch.countDown()
                }

                override fun onError(e: Throwable) {
                    LOGGER.error("Failed to unregister push token: ${e.message}")
                    latch.countDown()
                }
            })
            latch.await()
            remoteNotificationClient = null
            tokenRegistered = false
            initialized = false
        }
    }

    /**
     * Unregisters from the server first, then lets the subclass stop push delivery.
     */
    open fun unregisterPushSync(listener: RemoteNotificationClient.CallbackListener) {
        unregisterFromServer(listener)
        stopPush()
    }

    /**
     * Preferences win over the given parameters: a saved JSON string is parsed back into the
     * shared field. If nothing is saved yet, the given parameters are written as JSON for the next
     * start.
     */
    fun initRemoteNotificationParameters(parameters: RemoteNotificationParameters?) {
        if (sharedPreferences != null) {
            if (sharedPreferences?.getString(REMOTE_CLIENT_PARAMETERS, null) != null) {
                remoteNotificationParameters = Gson().fromJson(sharedPreferences?.getString(REMOTE_CLIENT_PARAMETERS, ""), RemoteNotificationParameters::class.java)
            } else {
                val gson = Gson()
                val prefsEditor = sharedPreferences?.edit()
                val json = gson.toJson(parameters)
                if (prefsEditor != null) {
                    prefsEditor.putString(REMOTE_CLIENT_PARAMETERS, json)
                    prefsEditor.apply()
                } else {
                    remoteNotificationParameters = parameters
                }
            }
        } else {
            // With no preferences loaded yet, the given parameters become the shared value
            // directly.
            remoteNotificationParameters = parameters
        }
    }
    open fun updateRegistration(parameters: RemoteNotificationParameters?,
                                listener: RemoteNotificationClient.CallbackListener) {
    }

    /**
     * Overwrites both the saved JSON and the shared field, unlike
     * initRemoteNotificationParameters, which keeps any saved value.
     */
    fun updateRemoteNotificationParameters(parameters: RemoteNotificationParameters?) {
        val gson = Gson()
        val prefsEditor = sharedPreferences?.edit()
        val json = gson.toJson(parameters)
        prefsEditor?.let {
            it.putString(REMOTE_CLIENT_PARAMETERS, json)
            it.apply()
        }
        remoteNotificationParameters = parameters
    }

    /**
     * Three outcomes: no client clears the flag without calling back; an already registered token
     * reports true at once; otherwise the token is sent and the flag and callback follow the
     * server's reply.
     */
    fun registerToServer(token: String, callback: ((Boolean) -> Unit)? = null) {
        val client = remoteNotificationClient
        if (client != null && !tokenRegistered) {
            client.registerDeviceToken(token, remoteNotificationParameters, object : RemoteNotificationClient.CallbackListener {
                override fun onSuccess() {
                    LOGGER.debug("Push token registered to the server")
                    tokenRegistered = true
                    callback?.invoke(true)
                }

                override fun onError(e: Throwable) {
                    LOGGER.error("Failed to register push token: ${e.message}")
                    tokenRegistered = false
                    callback?.invoke(false)
                }
            })
        } else if (client != null) {
            // The token is already registered, so the callback reports success at once.
            callback?.invoke(true)
        } else {
            tokenRegistered = false
        }
    }
    /**
     * With no client the listener still gets an error, so callers waiting on it, such as reset's
     * latch, are released.
     */
    fun unregisterFromServer(listener: RemoteNotificationClient.CallbackListener) {
        val client = remoteNotificationClient
        if (client != null) {
            client.unregisterDeviceToken(listener)
        } else {
            listener.onError(Exception("Failed to remove registration from the server."))
        }
    }
    /**
     * With no client this returns without calling the listener.
     */
    fun updateServerRegistration(token: String, listener: RemoteNotificationClient.CallbackListener) {
        val client = remoteNotificationClient
        if (client != null) {
            client.registerDeviceToken(token, remoteNotificationParameters, listener)
        }
    }

    /**
     * Reports a status to the server by its lowercased enum name, such as STASHED becoming
     * "stashed". The fixed ENGLISH locale keeps the lowercasing the same on every device locale.
     * Without a client nothing is sent.
     */
    fun updatePushMessageStatus(notificationId: String, status: PushRemoteMessage.NotificationStatus) {
        val client = remoteNotificationClient
        if (client != null) {
            val stringStatus = status.name.lowercase(Locale.ENGLISH)

            client.updateNotificationStatus(notificationId, stringStatus, object : RemoteNotificationClient.CallbackListener {
                override fun onSuccess() {
                    LOGGER.debug("Notification status updated done: ${status.name}")
                }

                override fun onError(e: Throwable) {
                    LOGGER.error("Failed to update notification status: ${e.message}")
                }
            })
        }
    }
    /**
     * Topic calls pass through to the client. With no client, the listener gets an error instead
     * of waiting forever.
     */
    fun subscribeTopic(topic: String, listener: RemoteNotificationClient.CallbackListener) {
        val client = remoteNotificationClient
        if (client != null) {
            client.subscribeTopics(topic, listener)
        } else {
            listener.onError(Exception("Failed to subscribe topics from the server."))
        }
    }
    fun getAllSubscribedTopics(listener: RemoteNotificationClient.CallbackListenerWithResult) {
        val client = remoteNotificationClient
        if (client != null) {
            client.getAllSubscribedTopics(listener)
        } else {
            listener.onError(Exception("Failed to get all subscribed topics from the server."))
        }
    }
    fun unsubscribeTopic(topic: String, listener: RemoteNotificationClient.CallbackListener) {
        val client = remoteNotificationClient
        if (client != null) {
            client.unsubscribeTopic(topic, listener)
        } else {
            listener.onError(Exception("Failed to unsubscribe Topic from the server."))
        }
    }


    /**
     * Keys, channel constants and the logger, plus the parameters field shared by every instance
     * of this service.
     */
    companion object {
        protected const val REMOTE_CLIENT_PARAMETERS = "remoteClientParameters"
        /**
         * Shared across instances and set only through the init and update methods above, so the
         * last value written is the one used for registration.
         */
        private var remoteNotificationParameters: RemoteNotificationParameters? = null
        protected const val KEY_PUSH_PARAMETERS_PREFERENCE = "key.push.parameters.preference"
        const val PERSISTED_STORE_FILE_NAME = "sap_android_sdk_notification_store"
        const val NOTIFICATION_ID = "push_notification_id"
        const val NOTIFICATION_ID_FROM_SERVER = "mobileservices.notificationId"
        const val NOTIFICATION_TITLE_FROM_SERVER = "Title"
        const val NOTIFICATION_ALERT_FROM_SERVER = "Alert"
        const val NOTIFICATION_DATA_FROM_SERVER = "push_notification_data"
        const val NOTIFICATION_CONDITION = "push_notification_condition"
        protected const val PUSH_CHANNEL_ID = "sap_btp_android_sdk_foundation_push_channel"
        protected const val PUSH_CHANNEL_DESCRIPTION = "notification channel for push messages"
        protected val vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
        protected var notificationIdStart = 100
        internal val LOGGER = LoggerFactory.getLogger(BasePushService::class.java)


        /**
         * Looks up the registered push service instance. The deprecated static helpers below do
         * nothing when it returns null.
         */
        @JvmStatic
        internal fun getBasePushService():BasePushService? {
            return SDKInitializer.getService(BasePushService::class) as BasePushService?
        }

        /**
         * Removes the registration for the given token from the server.
         *
         * @param listener for receiving callback when operation is completed.
         */
        @Deprecated("Deprecated since 5.1", ReplaceWith("unregisterFromServer"))
        @Suppress("deprecation", "unused")
        @JvmStatic
        fun removeRegistrationFromServer(listener: RemoteNotificationClient.CallbackListener) {
            getBasePushService()?.unregisterFromServer(listener)
        }

        /**
         * Sends the registration token for your app to the server.
         */

        @Deprecated("Deprecated since 5.1", ReplaceWith("registerToServer"))
        @Suppress("deprecation", "unused")
        @JvmStatic
        fun sendRegistrationToServer(token: String) {
            getBasePushService()?.registerToServer(token)
        }


        /**
         * Set custom push message status to the server.
         *
         * @param notificationId to be updated.
         * @param status of notification need to be updated to the server.
         */
        @Deprecated("Deprecated since 5.1", ReplaceWith("updatePushMessageStatus"))
        @Suppress("deprecation", "unused")
        @JvmStatic
        fun setPushMessageStatus(notificationId: String,
                                 status: PushRemoteMessage.NotificationStatus) {

            getBasePushService()?.updatePushMessageStatus(notificationId, status)
        }

        /**
         * Updates the registration for the given deviceToken.
         *
         * @param token the new registration token for your device.
         * @param listener the listeners to call when the operation is finished.
         */

        @Deprecated("Deprecated since 5.1", ReplaceWith("updateServerRegistration"))
        @Suppress("deprecation", "unused")
        @JvmStatic
        fun updateRegistrationToServer(token: String, listener: RemoteNotificationClient.CallbackListener) {
            getBasePushService()?.updateServerRegistration(token, listener)
        }
    }
}
