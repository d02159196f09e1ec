/*
 * Refreshes the feature flag configuration in a background coroutine, then asks the home screen to
 * update its chat assistant on the main dispatcher. When the "hootie-on" flag is off or
 * unreadable, the refresh waits 3000 ms first and then waits a further 1000 ms before the callback
 * runs.
 */
package com.soldavo.android.controller

import com.launchdarkly.sdk.android.LDClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.soldavo.android.launchdarkly.LaunchDarklyFeatureFlagService

internal fun MainControllerImpl.sync() {
    CoroutineScope(dispatcher).launch {
        try {
            // If the service is not this type, the cast throws and the outer catch ends the job,
            // so no refresh or callback happens.
            val flagService = featureFlagService as LaunchDarklyFeatureFlagService
            var isHooptyOn = false
            try {
                // A null client or any evaluation failure leaves the flag false, which takes the
                // delayed path.
                val client = flagService.client as LDClient?
                if (client != null) {
                    isHooptyOn = client.boolVariation("hootie-on", false)
                }
            } catch (t: Throwable) {
                //Do nothing
            }

            if (isHooptyOn) {
                featureFlagClientService.onConfigurationUpdated()
            } else {
                delay(3000)
                featureFlagClientService.onConfigurationUpdated()
                delay(1000)
            }

            CoroutineScope(Dispatchers.Main).launch {
                callback?.onChatAssistantUpdateRequired()
            }
        } catch (t: Throwable) {
            //Do nothing
        }
    }
}
