/*
 * Routes internal SDK events to the caches and managers that own the matching work.
 * registerSubscribers subscribes each event class on the given messenger to a lambda that calls a
 * private handler directly, so each handler runs inside its subscriber call. Atomic flags carry
 * one-shot state between handlers. A trigger refresh or push click message is recorded when it is
 * requested, and released when triggered actions arrive or a push request asks for triggers.
 * Session start sets sessionStarted, and from then on server config events may also start the
 * Content Card, Feature Flag and Push Max requests. Each of these goes out at most once per
 * instance, because its flag is never reset here.
 */
package app.core

import android.content.Context
import com.braze.Braze
import com.braze.BrazeInternal
import com.braze.configuration.BrazeConfigurationProvider
import com.braze.coroutine.BrazeCoroutineScope
import com.braze.events.FeatureFlagsUpdatedEvent
import com.braze.events.IEventSubscriber
import com.braze.events.InAppMessageEvent
import com.braze.managers.BrazeGeofenceManager
import com.braze.support.BrazeLogger.Priority
import com.braze.support.BrazeLogger.brazelog
import com.braze.support.DateTimeUtils
import kotlinx.coroutines.Job
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Receives every collaborator through the constructor and keeps no reference to the messenger it
 * subscribes to. Only brazeManager is exposed as a property, and userCache is exposed through
 * getUserCache.
 */
class BrazeEventCoordinator(
    private val applicationContext: Context,
    private val locationManager: LocationManager2,
    private val dispatchManager: DispatchManager,
    val brazeManager: BrazeManager,
    private val userCache: UserCache,
    private val deviceCache: DeviceCache,
    private val triggerManager: TriggerManager,
    private val triggerReEligibilityManager: TriggerReEligibilityManager,
    private val eventStorageManager: EventStorageManager,
    private val geofenceManager: BrazeGeofenceManager,
    private val externalEventPublisher: EventMessenger,
    private val configurationProvider: BrazeConfigurationProvider,
    private val contentCardsStorageProvider: ContentCardsStorageProvider,
    private val sdkMetadataCache: SdkMetadataCache,
    private val serverConfigStorageProvider: ServerConfigStorageProvider,
    private val featureFlagsManager: FeatureFlagsManager,
    private val pushDeliveryManager: PushDeliveryManager
) {

    // Pending trigger refresh and push click message state.
    val triggerRefreshRequested = AtomicBoolean(false)
    /**
     * Set together with pendingMessage while holding this same object's lock in
     * handlePendingMessage. sendPendingMessage clears the flag and then, under that lock, takes
     * the message and nulls it, so a stored message is sent at most once.
     */
    private val pendingMessageFlag = AtomicBoolean(false)
    /**
     * Holds only the latest push click message. A second message that arrives before the send
     * replaces the first.
     */
    private var pendingMessage: TriggerMessage? = null

    // Internal state to gate actions that should first be initiated on session start
    private val sessionStarted = AtomicBoolean(false)
    /**
     * Each of these three flags goes from false to true once through compareAndSet. The matching
     * request is therefore sent at most once, even when both session start and a server config ask
     * for it.
     */
    private val contentCardsRequested = AtomicBoolean(false)
    private val featureFlagsRequested = AtomicBoolean(false)
    private val pushMaxRequested = AtomicBoolean(false)

    /**
     * Delayed job for the next Content Card retry. Each retry event replaces it and a cancel event
     * cancels it, so at most one retry is pending at a time.
     */
    private var retryJob: Job? = null

    private fun requestContentCardsRefresh() {
        // compareAndSet lets exactly one caller through when session start and a server config
        // event both arrive after the session began. The first caller sees false and sends the
        // request; the second sees true and only logs.
        if (contentCardsRequested.compareAndSet(false, true)) {
            brazelog {
                "Requesting Content Card refresh on session created event due to configuration."
            }
            brazeManager.requestContentCards(
                contentCardsStorageProvider.lastUpdateTime(),
                contentCardsStorageProvider.lastFullSyncTime()
            )
        } else {
            brazelog { "Content Cards already initialized. Not retrieving." }
        }
    }

    private fun requestFeatureFlagsRefresh() {
        if (featureFlagsRequested.compareAndSet(false, true)) {
            brazelog {
                "Requesting Feature Flags refresh on session created event due to configuration."
            }
            featureFlagsManager.requestRefresh()
        } else {
            brazelog { "Feature Flags already initialized. Not retrieving." }
        }
    }

    private fun requestPushMaxRefresh() {
        if (pushMaxRequested.compareAndSet(false, true)) {
            brazelog {
                "Requesting Push Max request on session created event due to configuration."
            }
            // Unlike Content Cards and Feature Flags, this request carries no stored state, only
            // the call itself.
            brazeManager.requestPushMax()
        } else {
            brazelog { "Push Max already requested for this session. Not requesting again." }
        }
    }

    // Flushes pending push delivery events
    private fun flushPushDeliveryEvents() {
        brazelog { "Performing push delivery event flush" }
        // Called on every session start and immediate flush, with no flag, so repeated calls each
        // ask for a flush.
        brazeManager.requestPushDeliveryFlush()
    }

    fun getUserCache(): UserCache = userCache

    /**
     * The private subscribers are used only by registerSubscribers. The public ones can also be
     * fetched and subscribed by other callers.
     */
    private fun connectivityRestoredSubscriber(): IEventSubscriber<ConnectivityRestoredEvent> = IEventSubscriber { handleConnectivityRestored(it) }

    private fun contentCardRetrySubscriber(): IEventSubscriber<ContentCardRetryEvent> = IEventSubscriber { handleContentCardRetry(it) }

    private fun storageExceptionSubscriber(): IEventSubscriber<StorageExceptionEvent> = IEventSubscriber { handleStorageException(it) }

    private fun triggerEventSubscriber(): IEventSubscriber<TriggerEventPublished> = IEventSubscriber {
        handleTriggerEvent(it)
    }
    private fun failedTriggerSubscriber(): IEventSubscriber<FailedTriggeredActionEvent> =
        IEventSubscriber {
            handleFailedTriggeredAction(it)
        }

    fun pushRequestSubscriber(): IEventSubscriber<PushRequestEvent> = IEventSubscriber { applyPushRequestSettings(it) }

    fun requestSubscriber(): IEventSubscriber<BrazeRequestEvent> = IEventSubscriber { applyRequestSettings(it) }

    fun featureFlagsSubscriber(): IEventSubscriber<FeatureFlagsEvent> = IEventSubscriber { handleFeatureFlags(it) }

    fun geofenceSubscriber(): IEventSubscriber<GeofencesEvent> = IEventSubscriber { handleGeofences(it) }

    fun inAppMessageSubscriber(): IEventSubscriber<InAppMessageTriggerEvent> =
        IEventSubscriber { handleInAppMessage(it) }

    /**
     * Consumes the pending request: compareAndSet(true, false) sends one TriggerRefreshRequest per
     * requestTriggerRefresh, and does nothing when no refresh is pending.
     */
    fun dispatchTriggerRefresh() {
        if (triggerRefreshRequested.compareAndSet(true, false)) {
            triggerManager.onTriggerEvent(TriggerRefreshRequest())
        }
    }

    /**
     * The flag is cleared before the message is taken. If a new message is stored in between, this
     * call takes it, but the flag is left set with a null message. The null check turns that later
     * call into a no-op.
     */
    fun sendPendingMessage() {
        if (pendingMessageFlag.compareAndSet(true, false)) {
            val message = synchronized(pendingMessageFlag) { pendingMessage.also { pendingMessage = null } }
            if (message != null) {
                triggerManager.onTriggerEvent(
                    TriggerMessageEvent(
                        message.messageId,
                        message.messageData
                    )
                )
            }
        }
    }

    /**
     * Does nothing unless the SDK is enabled. Otherwise it marks a refresh as pending, sends a
     * refresh request with default options, and marks the session uninitialized. The
     * TriggerRefreshRequest itself reaches triggerManager later, through dispatchTriggerRefresh.
     */
    fun requestTriggerRefresh() {
        if (brazeManager.isSdkEnabled()) {
            triggerRefreshRequested.set(true)
            brazelog { "Requesting trigger refresh." }
            val requestOptions = RequestOptions.Builder()
            brazeManager.requestRefresh(requestOptions.build())
            // applyPushRequestSettings sets this back to true when a request that asks for
            // triggers goes out.
            brazeManager.setSessionInitialized(false)
        }
    }

    fun serverConfigSubscriber(): IEventSubscriber<ServerConfigEvent> = IEventSubscriber { handleServerConfig(it) }

    fun sessionCreatedEventSubscriber(): IEventSubscriber<SessionCreatedEvent> =
        IEventSubscriber { handleSessionCreated(it) }

    fun immediateFlushSubscriber(): IEventSubscriber<ImmediateFlushEvent> =
        IEventSubscriber { handleImmediateFlush(it) }

    fun sessionStartSubscriber(): IEventSubscriber<SessionStartEvent> = IEventSubscriber { handleSessionStart(it) }

    fun pendingMessageSubscriber(): IEventSubscriber<TriggerMessage> = IEventSubscriber { handlePendingMessage(it) }

    fun triggeredActionsSubscriber(): IEventSubscriber<TriggeredActionsEvent> =
        IEventSubscriber { handleTriggeredActions(it) }

    private fun retryCancelSubscriber(): IEventSubscriber<ContentCardRetryCancelEvent> =
        IEventSubscriber { cancelContentCardRetry(it) }

    /**
     * Each helper builds a new lambda, so calling this twice registers a second set of subscriber
     * instances.
     */
    fun registerSubscribers(eventMessenger: EventMessenger) {
        eventMessenger.subscribe(PushRequestEvent::class.java, pushRequestSubscriber())
        eventMessenger.subscribe(BrazeRequestEvent::class.java, requestSubscriber())
        eventMessenger.subscribe(SessionCreatedEvent::class.java, sessionCreatedEventSubscriber())
        eventMessenger.subscribe(SessionStartEvent::class.java, sessionStartSubscriber())
        eventMessenger.subscribe(ImmediateFlushEvent::class.java, immediateFlushSubscriber())
        eventMessenger.subscribe(TriggerMessage::class.java, pendingMessageSubscriber())
        eventMessenger.subscribe(ServerConfigEvent::class.java, serverConfigSubscriber())
        // Registered without a semaphore, so nothing is released after a throwable is logged.
        eventMessenger.subscribe(Throwable::class.java, createThrowableSubscriber(null))
        eventMessenger.subscribe(StorageExceptionEvent::class.java, storageExceptionSubscriber())
        eventMessenger.subscribe(TriggeredActionsEvent::class.java, triggeredActionsSubscriber())
        eventMessenger.subscribe(ConnectivityRestoredEvent::class.java, connectivityRestoredSubscriber())
        eventMessenger.subscribe(GeofencesEvent::class.java, geofenceSubscriber())
        eventMessenger.subscribe(FeatureFlagsEvent::class.java, featureFlagsSubscriber())
        eventMessenger.subscribe(TriggerEventPublished::class.java, triggerEventSubscriber())
        eventMessenger.subscribe(InAppMessageTriggerEvent::class.java, inAppMessageSubscriber())
        eventMessenger.subscribe(FailedTriggeredActionEvent::class.java, failedTriggerSubscriber())
        eventMessenger.subscribe(ContentCardRetryEvent::class.java, contentCardRetrySubscriber())
        eventMessenger.subscribe(ContentCardRetryCancelEvent::class.java, retryCancelSubscriber())
    }

    /**
     * The semaphore is released in finally, so anyone waiting on it is woken whether
     * handleThrowable returns or throws. Failures while logging are caught and logged here instead
     * of reaching the publisher.
     */
    fun createThrowableSubscriber(semaphore: Semaphore?): IEventSubscriber<Throwable> =
        IEventSubscriber { throwable ->
            try {
                throwable?.let {
                    brazeManager.handleThrowable(it)
                }
            } catch (e: Exception) {
                brazelog(Priority.E, e) { "Failed to log error." }
            } finally {
                semaphore?.release()
            }
        }

    private fun handleStorageException(storageException: StorageExceptionEvent) {
        // Failures while reporting a storage exception are logged and swallowed, so the event
        // publisher never sees them.
        try {
            brazeManager.handleStorageException(storageException)
        } catch (e: Exception) {
            brazelog(Priority.E, e) { "Failed to log the storage exception." }
        }
    }

    private fun cancelContentCardRetry(it: ContentCardRetryCancelEvent) {
        retryJob?.cancel()
        // Clearing the reference means the next retry event has no finished job left to cancel.
        retryJob = null
    }

    private fun handleContentCardRetry(event: ContentCardRetryEvent) {
        // Destructuring follows component order: first the delay in milliseconds, then the retry
        // count that is passed on to the request.
        val (timeInMs, retryCount) = event
        brazelog(Priority.V) { "ContentCardRetryEvent received. timeInMS: $timeInMs, retryCount: $retryCount" }
        // Cancelling first makes a new retry replace any pending one. For example, retry events
        // with 5000 ms and then 2000 ms leave only the second job, which fires 2000 ms after its
        // event arrived.
        retryJob?.cancel()
        retryJob = BrazeCoroutineScope.launchDelayed(timeInMs) {
            brazeManager.requestContentCards(
                contentCardsStorageProvider.lastUpdateTime(),
                contentCardsStorageProvider.lastFullSyncTime(),
                retryCount
            )
        }
    }

    private fun handleInAppMessage(event: InAppMessageTriggerEvent) {
        val (triggerEvent, triggerAction, inAppMessage, userId) = event
        // Holding the lock on triggerReEligibilityManager makes the eligibility check and
        // recordDisplay one step within this class. Two messages for the same action cannot both
        // pass here before the first display is recorded.
        synchronized(triggerReEligibilityManager) {
            if (triggerReEligibilityManager.isEligible(triggerAction)) {
                externalEventPublisher.publish(
                    InAppMessageEvent(triggerEvent, triggerAction, inAppMessage, userId),
                    InAppMessageEvent::class.java
                )
                // Both records use the current time in seconds and are written only after publish
                // returns.
                triggerReEligibilityManager.recordDisplay(triggerAction, DateTimeUtils.nowInSeconds())
                triggerManager.updateLastDisplayTime(DateTimeUtils.nowInSeconds())
            } else {
                brazelog { "Could not publish in-app message with trigger action id: ${triggerAction.id}" }
            }
        }
    }

    /**
     * Passes the event and action straight to triggerManager with no extra state kept here.
     */
    private fun handleFailedTriggeredAction(event: FailedTriggeredActionEvent) {
        val (triggerEvent, triggerAction) = event
        triggerManager.onFailedTriggeredAction(triggerEvent, triggerAction)
    }

    private fun handleTriggerEvent(event: TriggerEventPublished) {
        val (triggerEvent) = event
        triggerManager.onTriggerEvent(triggerEvent)
    }

    private fun handleTriggeredActions(event: TriggeredActionsEvent) {
        val (actions) = event
        triggerManager.registerTriggeredActions(actions)
        // Actions are registered first, so the TriggerRefreshRequest and any pending message reach
        // triggerManager only after it holds the new action set.
        dispatchTriggerRefresh()
        sendPendingMessage()
    }

    /**
     * The message is stored before a refresh is requested. It is delivered later by
     * sendPendingMessage, once triggered actions come back or a push request asks for triggers.
     */
    private fun handlePendingMessage(message: TriggerMessage) {
        synchronized(pendingMessageFlag) {
            pendingMessage = message
            pendingMessageFlag.set(true)
        }
        brazelog(Priority.I) { "Requesting trigger update due to trigger-eligible push click event" }
        val requestOptions = RequestOptions.Builder()
        brazeManager.requestRefresh(requestOptions.build())
    }

    private fun handleImmediateFlush(message: ImmediateFlushEvent) {
        // The session event is published first, then the immediate data flush is requested, and
        // then the push delivery flush.
        updateTriggerFromMessage(message)
        Braze.getInstance(applicationContext).requestImmediateDataFlush()
        flushPushDeliveryEvents()
    }

    private fun handleServerConfig(event: ServerConfigEvent) {
        val (serverConfig) = event
        // Apply the server config to geofences
        geofenceManager.configureFromServerConfig(serverConfig)

        // Refresh the features enabled by the config once a session has started
        if (sessionStarted.get()) {
            // A config that arrives before session start only configures geofences. The feature
            // requests are then left to the server config checks inside handleSessionStart.
            if (serverConfig.isContentCardsEnabled) {
                requestContentCardsRefresh()
            }
            if (serverConfig.isFeatureFlagsEnabled) {
                requestFeatureFlagsRefresh()
            }
            if (serverConfig.isPushMaxEnabled) {
                requestPushMaxRefresh()
            }
        }
    }

    private fun handleGeofences(event: GeofencesEvent) {
        val (geofences) = event
        geofenceManager.registerGeofences(geofences)
    }

    private fun handleFeatureFlags(event: FeatureFlagsEvent) {
        val (featureFlagsJson) = event
        // Whatever event updateFeatureFlags returns is published externally under the
        // FeatureFlagsUpdatedEvent class.
        val featureFlagsEvent = featureFlagsManager.updateFeatureFlags(featureFlagsJson)
        externalEventPublisher.publish(featureFlagsEvent, FeatureFlagsUpdatedEvent::class.java)
    }

    /**
     * Each part present in the request goes to its owner with true as the second argument.
     * applyPushRequestSettings passes false for the same cache calls, and routes events to
     * dispatchManager instead of eventStorageManager.
     */
    private fun applyRequestSettings(event: BrazeRequestEvent) {
        val (eventBrazeRequest) = event
        eventBrazeRequest.device?.let {
            deviceCache.handleOutboundDevice(it, true)
        }
        eventBrazeRequest.user?.let {
            userCache.handleOutboundUser(it, true)
        }
        eventBrazeRequest.eventBatch?.let {
            eventStorageManager.handleOutboundEvents(it.events)
        }
        eventBrazeRequest.requestOptions?.let {
            if (it.requestsTriggers) {
                // A request that asks for triggers marks the session uninitialized here.
                // applyPushRequestSettings marks it initialized again for the same kind of
                // request.
                brazeManager.setSessionInitialized(false)
            }
        }
        eventBrazeRequest.sdkMetadata?.let {
            sdkMetadataCache.handleOutboundMetadata(it)
        }
        // Requests that carried a server config request notify the storage provider
        eventBrazeRequest.requestOptions?.let {
            if (it.requestsConfig) {
                serverConfigStorageProvider.onServerConfigRequested()
            }
        }
        // Only PushDeliveryRequest instances carry delivery events, so other request types skip
        // this step.
        if (eventBrazeRequest is PushDeliveryRequest) {
            pushDeliveryManager.onBrazeRequestEvent(eventBrazeRequest.pushDeliveryEvents)
        }
    }

    private fun applyPushRequestSettings(event: PushRequestEvent) {
        val (eventBrazeRequest) = event
        // Requests for triggers dispatch the pending trigger refresh and push click message.
        eventBrazeRequest.requestOptions?.let {
            // For a request that asks for triggers, the pending refresh and push click message are
            // dispatched first, and then the session is marked initialized.
            if (it.requestsTriggers) {
                dispatchTriggerRefresh()
                sendPendingMessage()
                brazeManager.setSessionInitialized(true)
            }
        }
        eventBrazeRequest.device?.let {
            deviceCache.handleOutboundDevice(it, false)
        }
        eventBrazeRequest.user?.let {
            userCache.handleOutboundUser(it, false)
            // If the user carried a push token, refresh the user and device caches.
            if (it.toJson().has("push_token")) {
                userCache.refresh()
                deviceCache.refresh()
            }
        }
        // Dispatch pending events
        eventBrazeRequest.eventBatch?.let {
            // Each event in the batch is added to dispatchManager individually, in batch order. An
            // empty batch adds nothing.
            it.events.forEach { brazeEvent ->
                dispatchManager.addEvent(brazeEvent)
            }
        }
        // Requests that carried a server config request notify the storage provider
        eventBrazeRequest.requestOptions?.let {
            if (it.requestsConfig) {
                serverConfigStorageProvider.onServerConfigRequested()
            }
        }
        if (eventBrazeRequest is PushDeliveryRequest) {
            pushDeliveryManager.onPushRequestEvent(eventBrazeRequest.pushDeliveryEvents)
        }
    }

    private fun handleConnectivityRestored(event: ConnectivityRestoredEvent) {
        // When the SDK is enabled, requestTriggerRefresh then sets the session back to
        // uninitialized, so the resulting state depends on isSdkEnabled.
        brazeManager.setSessionInitialized(true)
        requestTriggerRefresh()
    }

    private fun handleSessionCreated(event: SessionCreatedEvent) {
        brazelog { "Session created event for new session received." }
        // The session event is published only when create returns non-null. A null result is
        // dropped without logging.
        val sessionCreatedEvent = BrazeEvent.create(event.session.sessionId)
        if (sessionCreatedEvent != null) {
            sessionCreatedEvent.setSessionId(event.session.sessionId)
        }
        sessionCreatedEvent?.let { brazeManager.publishBrazeEvent(it) }
    }

    private fun handleSessionStart(event: SessionStartEvent) {
        brazelog { "Session start event for new session received." }

        locationManager.onSessionStart()

        // requestTriggerRefresh runs after this and sets the flag back to false when the SDK is
        // enabled.
        brazeManager.setSessionInitialized(true)
        userCache.refresh()
        deviceCache.refresh()
        requestTriggerRefresh()
        flushPushDeliveryEvents()

        // If automatic requesting is enabled, request Braze Geofences.
        if (configurationProvider.isAutomaticGeofenceRequestsEnabled()) {
            brazelog {
                "Requesting Braze Geofence refresh on session created event due to configuration."
            }
            // The false argument is passed unchanged to requestGeofenceRefresh.
            BrazeInternal.requestGeofenceRefresh(applicationContext, false)
        } else {
            brazelog { "Not automatically requesting Braze Geofence refresh on session created event due to configuration." }
        }

        // Remember that a session has started
        sessionStarted.set(true)

        // sessionStarted is set before these checks, so a server config event arriving from now on
        // may request the same features. The requested flags keep each feature to a single
        // request.
        if (serverConfigStorageProvider.shouldRefreshContentCardsOnSessionStart()) {
            requestContentCardsRefresh()
        } else {
            brazelog { "Not automatically requesting Content Card refresh on session created event due to server configuration." }
        }

        if (serverConfigStorageProvider.shouldRefreshFeatureFlagsOnSessionStart()) {
            requestFeatureFlagsRefresh()
        } else {
            brazelog { "Not automatically requesting Feature Flags refresh on session created event due to server configuration." }
        }

        if (serverConfigStorageProvider.shouldRequestPushMaxOnSessionStart()) {
            requestPushMaxRefresh()
        } else {
            brazelog { "Not automatically requesting Push Max on session created event due to server configuration." }
        }
    }

    private fun updateTriggerFromMessage(message: ImmediateFlushEvent) {
        val event = message.session
        // The event is built from sessionDetails but stamped with sessionId. Nothing is published
        // when create returns null.
        val brazeEvent = BrazeEvent.create(event.sessionDetails)
        if (brazeEvent != null) {
            brazeEvent.setSessionId(event.sessionId)
            brazeManager.publishBrazeEvent(brazeEvent)
        }
    }
}
