/*
 * Sends a batch of push delivery events as one JSON body holding an events array and, when known,
 * a user_id. Each event is stamped with the request's userId before it is serialized. On a
 * rate-limit or server error, the failure handler asks retryPolicy for the next delay and
 * publishes a PushDeliveryRetryEvent on the internal publisher, leaving the actual scheduling to
 * whoever listens for that event.
 */
package app.core

import com.braze.support.BrazeLogger
import com.braze.support.BrazeLogger.brazelog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * PushDeliveryRequest sends push delivery events to the `push/delivery_events` endpoint.
 */
class PushDeliveryRequest(
    baseUrl: String,
    apiKey: String?,
    val pushDeliveryEvents: List<PushDeliveryEvent>
) : BaseRequest(RequestTarget("$baseUrl" + "push/delivery_events"), apiKey) {

    private val sendAllowed = false

    override val isSendAllowed: Boolean
        get() = sendAllowed

    override val isRetryEnabled = false

    /**
     * Both durations are passed in milliseconds as Int: 600000 and 60000.
     */
    override val retryPolicy: RetryPolicy = DefaultRetryPolicy(
        TimeUnit.MINUTES.toMillis(10L).toInt(),
        TimeUnit.MINUTES.toMillis(1L).toInt()
    )

    override fun buildRequestBody(): JSONObject? {
        // Returns null when the base body cannot be built, so no events are serialized.
        val json = super.buildRequestBody() ?: return null

        return try {
            val events = JSONArray()

            for (deliveryEvent in pushDeliveryEvents) {
                // Each event receives the same userId, possibly null, before forJsonPut is called
                // on it.
                deliveryEvent.setUserId(userId)
                events.put(deliveryEvent.forJsonPut())
            }

            // A null or blank userId leaves user_id out of the body entirely.
            if (!userId.isNullOrBlank()) {
                json.put("user_id", userId)
            }
            json.put("events", events)
            json
        } catch (e: JSONException) {
            // Any JSONException while adding events discards the whole body and returns null.
            brazelog(BrazeLogger.Priority.W, e) { "Experienced JSONException while creating PushDeliverySendRequest. Returning null." }
            null
        }
    }

    override fun onRequestSuccess(
        internalPublisher: EventMessenger,
        externalPublisher: EventMessenger,
        response: ApiResponse?
    ) {
        brazelog { "PushDeliverySendRequest executed successfully." }
    }

    override fun onRequestFailure(
        internalPublisher: EventMessenger,
        externalPublisher: EventMessenger,
        responseError: ResponseError
    ) {
        // The base failure handling runs first, and the retry logic below only adds to it.
        super.onRequestFailure(internalPublisher, externalPublisher, responseError)
        brazelog(BrazeLogger.Priority.W) { "PushDeliverySendRequest failed." }

        // Other error types get no retry event; only rate-limit and server errors do.
        if (
            responseError is RateLimitError ||
            responseError is ServerError
        ) {
            // nextDelay is read once per qualifying failure, and that value travels inside the
            // published event.
            val delay: Long = retryPolicy.nextDelay()
            brazelog(BrazeLogger.Priority.I) { "Scheduling a retry of PushDeliverySendRequest after a delay of $delay ms. $this" }
            internalPublisher.publish(PushDeliveryRetryEvent(delay), PushDeliveryRetryEvent::class.java)
        }
    }

    companion object
}
