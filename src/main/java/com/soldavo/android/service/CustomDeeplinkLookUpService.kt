/*
 * Declares a lookup that recognises custom links and resolves them to deep links.
 */
package com.soldavo.android.service

import androidx.annotation.WorkerThread

interface CustomDeeplinkLookUpService {
    /**
     * Must run off the main thread; a null result means no deep link was found.
     */
    @WorkerThread
    fun fetchDeepLinkFromCustomLink(link: String): String?
    fun isCustomLink(link: String?): Boolean
}
