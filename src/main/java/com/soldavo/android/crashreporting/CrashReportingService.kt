package com.soldavo.android.crashreporting

import android.app.Application

import androidx.fragment.app.FragmentManager

interface CrashReportingService {
    fun onApplicationCreated(application: Application)
    fun setUserIdForCrashReport(identifier: String)
    fun registerFragmentLifecycleCallback(fragmentManager: FragmentManager)
    /**
     * logMessages is nullable, so an event can be logged without key-value details.
     */
    fun logCustomEventForHandledCrashReport(event: String, logMessages: Map<String, String>?)

    /**
     * Kept with the next crash report, to show what led up to it.
     */
    fun logBreadcrumbForNextCrashReport(name: String, data: Map<String, String>)
}
