/*
 * Passes event and request calls straight through to a DispatchManager2 and takes charge of
 * sending its queued requests. At construction it subscribes to PublishCommand messages and turns
 * each one into one of those calls. After startDispatchJob, a coroutine waits for each queued
 * request and sends it with a blocking call. flushAndStop cancels that coroutine, makes sure a
 * request target exists, sends at most one more request and completes the messenger. The lock
 * guards the job field on both paths.
 */
package app.core

import app.core.PublishCommand.CommandType
import com.braze.configuration.BrazeConfigurationProvider
import com.braze.coroutine.BrazeCoroutineScope
import com.braze.support.BrazeLogger
import com.braze.support.BrazeLogger.brazelog

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AutomaticDispatchDecorator(
    appConfigurationProvider: BrazeConfigurationProvider,
    internalIEventMessenger: EventMessenger,
    requestExecutor: RequestExecutor,
    private val dispatchManager: DispatchManager2,
    private val immediateDispatch: Boolean
) : DispatchManager {
    private val configurationProvider: BrazeConfigurationProvider = appConfigurationProvider
    private val requestExecutor: RequestExecutor = requestExecutor
    private val lock: ReentrantLock = ReentrantLock()
    /**
     * Takes offline requests, and every request when immediateDispatch is set. It shares the
     * messenger and flag given to this class.
     */
    private val eventDispatcher: RequestDispatchHandler = RequestDispatchHandler(
        internalIEventMessenger,
        immediateDispatch
    )

    /**
     * Set on the first launch and never cleared in this class, so after flushAndStop a later
     * startDispatchJob only logs.
     */
    @Volatile private var dispatchRequested = false

    @Volatile private var dispatchJob: Job? = null

    init {
        internalIEventMessenger.subscribe(PublishCommand::class.java, { command: PublishCommand ->
            handleCommand(internalIEventMessenger, command)
        })
    }

    override fun addBrazeEvent(event: BrazeEvent) {
        dispatchManager.addBrazeEvent(event)
    }

    override fun addPendingEvent(event: BrazeEvent) {
        dispatchManager.addPendingEvent(event)
    }

    override fun addRequest(internalEventPublisher: EventMessenger, request: BrazeRequest) {
        dispatchManager.addRequest(internalEventPublisher, request)
    }

    override fun flushPendingEvents(sessionId: SessionId) {
        dispatchManager.flushPendingEvents(sessionId)
    }

    fun flushAndStop(eventMessenger: EventMessenger) {
        // Cancel the running dispatch job under the lock.
        lock.withLock {
            // The loop stops at its next isActive check. The field is cleared under the same lock
            // that startDispatchJob holds.
            this.dispatchJob?.cancel()
            this.dispatchJob = null
        }

        // A target built from the configured base URL is installed only when none is set, so an
        // existing target is kept.
        if (!dispatchManager.hasRequestTarget()) {
            dispatchManager.setRequestTarget(eventMessenger, createRequestTarget())
        }

        // Dispatch the next request from the queue, if any.
        val nextRequest = dispatchManager.nextRequestOrNull()
        // Only one request is taken here, and it is sent without blocking.
        if (nextRequest != null) {
            this.routeRequest(nextRequest)
        }

        eventMessenger.complete()
    }

    private fun createRequestTarget() = RequestTarget(configurationProvider.baseUrlForRequests)

    /**
     * Kicks off an automatic dispatch job on the internal coroutine scope.
     */
    private fun kickoffDispatchJob() = BrazeCoroutineScope.launch {
        // Dispatch requests until the scope is cancelled.
        while (this.isActive) {
            // Any Exception raised while waiting or sending is logged at verbose level, and then
            // the loop checks isActive again. A cancelled job therefore ends, while other failures
            // only move on to the next wait.
            try {
                val request = dispatchManager.awaitNextRequest()
                routeRequestBlocking(request)
            } catch (e: Exception) {
                brazelog(logTag, priority = BrazeLogger.Priority.V, e) {
                    "Automatic thread interrupted! This is usually the result of calling changeUser(). [$e]"
                }
            }
        }
    }

    /**
     * Starts the dispatch job once; later calls only log.
     */
    fun startDispatchJob() {
        lock.withLock {
            if (dispatchRequested) {
                brazelog(logTag) {
                    "Automatic request execution start was previously requested, continuing without action."
                }
            } else {
                dispatchJob = kickoffDispatchJob()
                dispatchRequested = true
            }
        }
    }

    /**
     * Routes a request to the dispatch handler or the request executor.
     */
    private fun routeRequest(request: BrazeRequest) {
        // Offline requests always go to the dispatch handler. The executor gets only online
        // requests, and only when immediateDispatch is false.
        if (request.isOfflineRequest() || immediateDispatch) {
            eventDispatcher.dispatch(request)
        } else {
            requestExecutor.execute(request)
        }
    }

    /**
     * Routes the same way as routeRequest but makes the blocking call, so the loop sends one
     * request at a time.
     */
    private fun routeRequestBlocking(request: BrazeRequest) {
        if (request.isOfflineRequest() || immediateDispatch) {
            eventDispatcher.dispatchBlocking(request)
        } else {
            requestExecutor.executeBlocking(request)
        }
    }

    /**
     * Routes a command for work in the system.
     */
    private fun handleCommand(internalIEventMessenger: EventMessenger, command: PublishCommand) {
        val type = command.commandType
        val brazeEvent = command.brazeEvent
        val sessionId = command.sessionId
        val brazeRequest = command.brazeRequest
        // Each command type acts only when its matching field is non-null. A missing field or any
        // other type is ignored.
        when (type) {
            CommandType.ADD_PENDING_BRAZE_EVENT ->
                if (brazeEvent != null) {
                    addPendingEvent(brazeEvent)
                }
            CommandType.ADD_BRAZE_EVENT ->
                if (brazeEvent != null) {
                    addBrazeEvent(brazeEvent)
                }
            CommandType.FLUSH_PENDING_BRAZE_EVENTS ->
                if (sessionId != null) {
                    flushPendingEvents(sessionId)
                }
            CommandType.ADD_REQUEST ->
                if (brazeRequest != null) {
                    addRequest(internalIEventMessenger, brazeRequest)
                }
            else -> {
            }
        }
    }

    companion object {
        private val logTag = BrazeLogger.getBrazeLogTag(AutomaticDispatchDecorator::class.java)
    }
}
