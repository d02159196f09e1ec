/*
 * Declares analytics events for the start and completion of registration.
 */
package com.soldavo.android.service

interface DeepLinkingAnalyticsService {
    fun logStartRegistration()
    fun logCompleteRegistration()
}
