/*
 * Sends a named custom event straight into the LaunchDarkly client's internal event processor,
 * tagged with the client's current context and the current wall-clock time. The event is offered
 * to the processor's inbox queue without blocking. A null client makes the call do nothing, and
 * any thrown error is swallowed, so logging never throws to the caller.
 */
package o.com.soldavo.android.launchdarkly;

import com.launchdarkly.sdk.LDContext;
import com.launchdarkly.sdk.android.ComponentsImpl$EventProcessorBuilderImpl$DefaultEventProcessorWrapper;
import com.launchdarkly.sdk.android.LDClient;

import com.launchdarkly.sdk.internal.events.DefaultEventProcessor;
import com.launchdarkly.sdk.internal.events.DefaultEventProcessor;
import com.launchdarkly.sdk.internal.events.Event;

public final class LaunchDarklyAnalytics {
    public final LDClient client;

    public LaunchDarklyAnalytics(LDClient client) {
        this.client = client;
    }

    /**
     * Returns no result and reports no outcome: the event is either queued or silently dropped.
     */
    public final void logGenericCustomWithEventName(String eventName) {
        try {
            LDClient client = this.client;
            if (client != null) {
                ComponentsImpl$EventProcessorBuilderImpl$DefaultEventProcessorWrapper processorWrapper = client.eventProcessor;
                LDContext currentContext = client.contextDataManager.currentContext;
                Event.Custom customEvent = new Event.Custom(System.currentTimeMillis(), eventName, currentContext);
                DefaultEventProcessor eventProcessor = processorWrapper.eventProcessor;
                // Queue the event unless the processor is closed; warn only the first time the inbox is full.
                if (!eventProcessor.closed.get()) {
                    DefaultEventProcessor.EventProcessorMessage message = new DefaultEventProcessor.EventProcessorMessage(
                            DefaultEventProcessor.MessageType.EVENT, customEvent, false);
                    // offer returns false rather than waiting when the inbox is full, so the event
                    // is lost.
                    if (!eventProcessor.inbox.offer(message)) {
                        // Reading the flag before setting it means the warning is logged only on
                        // the first overflow while the flag stays set.
                        boolean alreadyExceeded = eventProcessor.inputCapacityExceeded;
                        eventProcessor.inputCapacityExceeded = true;
                        if (!alreadyExceeded) {
                            eventProcessor.logger.warn("Events are being produced faster than they can be processed; some events will be dropped");
                        }
                    }
                }
            }
        } catch (Throwable unused) {
        }
    }
}
