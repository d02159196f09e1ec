/*
 * Reads two boolean release flags from the LaunchDarkly client and returns false when a flag is
 * missing or its evaluation throws.
 */
package com.soldavo.android.launchdarkly

import com.launchdarkly.sdk.android.LDClient
import com.soldavo.android.service.FeatureFlagService

class LaunchDarklyFeatureFlagService(val client: LDClient) : FeatureFlagService {

    /**
     * Any failure yields false.
     */
    fun isTermsPromptEnabled() =
        runCatching { client.boolVariation("release-terms-and-privacy-prompt", false) }.getOrDefault(false)

    fun isTermsRegistrationEnabled() =
        runCatching { client.boolVariation("release-terms-and-privacy-registration", false) }.getOrDefault(false)

}
