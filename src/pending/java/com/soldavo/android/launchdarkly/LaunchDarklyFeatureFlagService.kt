package com.soldavo.android.launchdarkly

import com.launchdarkly.sdk.android.LDClient

class LaunchDarklyFeatureFlagService {
    lateinit var client: LDClient

    /**
     * Any failure, including an uninitialised client, yields false.
     */
    fun isTermsPromptEnabled() =
        runCatching { client.boolVariation("release-terms-and-privacy-prompt") }.getOrDefault(false)

    fun isTermsRegistrationEnabled() =
        runCatching { client.boolVariation("release-terms-and-privacy-registration") }.getOrDefault(false)

}
