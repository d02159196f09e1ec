package com.soldavo.android.launchdarkly;

import com.launchdarkly.sdk.LDContext;
import com.launchdarkly.sdk.android.ComponentsImpl$EventProcessorBuilderImpl$DefaultEventProcessorWrapper;
import com.launchdarkly.sdk.android.LDClient;
import com.launchdarkly.sdk.internal.events.DefaultEventProcessor;
import com.launchdarkly.sdk.internal.events.DefaultEventProcessor$EventProcessorMessage;
import com.launchdarkly.sdk.internal.events.DefaultEventProcessor$MessageType;
import com.launchdarkly.sdk.internal.events.Event$Custom;

public final class LaunchDarklyAnalytics {
    public LDClient client;

    /**
     * Fire-and-forget: a null client makes this a no-op, and any Throwable is swallowed, so a
     * failure drops the event silently.
     */
    public final void logGenericCustomWithEventName(String eventName) {
        try {
            LDClient ldClient = this.client;
            if (ldClient != null) {
                ComponentsImpl$EventProcessorBuilderImpl$DefaultEventProcessorWrapper eventProcessorWrapper = ldClient.eventProcessor;
                LDContext context = ldClient.contextDataManager.currentContext;
                // Throws if the wrapper is null; the catch below then drops the event.
                eventProcessorWrapper.getClass();
                Event$Custom custom = new Event$Custom(System.currentTimeMillis(), eventName, context);
                DefaultEventProcessor defaultEventProcessor = eventProcessorWrapper.eventProcessor;
                // A closed processor takes no more events, so the event is dropped here.
                if (!defaultEventProcessor.closed.get()) {
                    DefaultEventProcessor$EventProcessorMessage message = new DefaultEventProcessor$EventProcessorMessage(DefaultEventProcessor$MessageType.EVENT, custom, false);
                    // offer does not block; when the inbox is full the event is dropped.
                    if (!defaultEventProcessor.inbox.offer(message)) {
                        // The warning is logged only on the first overflow because the flag is set
                        // here and not cleared.
                        boolean wasExceeded = defaultEventProcessor.inputCapacityExceeded;
                        defaultEventProcessor.inputCapacityExceeded = true;
                        if (!wasExceeded) {
                            defaultEventProcessor.logger.warn("Events are being produced faster than they can be processed; some events will be dropped");
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
