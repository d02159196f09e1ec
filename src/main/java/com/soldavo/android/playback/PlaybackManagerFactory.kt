/*
 * Builds the PlaybackManager in use: a GooglePlaybackManager given the WebService resolved from
 * Koin.
 */
package com.soldavo.android.playback

import com.soldavo.android.webservices.manager.WebService
import org.koin.java.KoinJavaComponent.get

class PlaybackManagerFactory {

    companion object {

        /**
         * JvmStatic lets Java call createPlaybackManager on the class without going through
         * Companion.
         */
        @JvmStatic
        fun createPlaybackManager(): PlaybackManager {
            // Koin must already hold a WebService definition, or this lookup fails.
            val webService: WebService = get(WebService::class.java)
            return GooglePlaybackManager(webService)
        }
    }
}
