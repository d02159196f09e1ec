package com.soldavo.android.crashreporting

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.Bugsnag
import com.bugsnag.android.Configuration

/**
 * Crash reporting through Bugsnag. Bugsnag starts only when the manifest carries its API key;
 * without one, every call here does nothing.
 */
class BugsnagCrashReportingService : CrashReportingService {

    override fun onApplicationCreated(application: Application) {
        val configuration = try {
            Configuration.load(application)
        } catch (noApiKey: IllegalStateException) {
            return
        }
        Bugsnag.start(application, configuration)
    }

    override fun setUserIdForCrashReport(identifier: String) {
        if (Bugsnag.isStarted()) {
            Bugsnag.setUser(identifier, null, null)
        }
    }

    /**
     * Leaves a breadcrumb each time a fragment of this manager resumes.
     */
    override fun registerFragmentLifecycleCallback(fragmentManager: FragmentManager) {
        fragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                if (Bugsnag.isStarted()) {
                    Bugsnag.leaveBreadcrumb("${f.javaClass.simpleName} resumed", emptyMap(), BreadcrumbType.NAVIGATION)
                }
            }
        }, true)
    }

    /**
     * Sends a handled report named after the event, with the messages attached.
     */
    override fun logCustomEventForHandledCrashReport(event: String, logMessages: Map<String, String>?) {
        if (Bugsnag.isStarted()) {
            Bugsnag.notify(Exception(event)) { report ->
                logMessages?.forEach { (key, value) -> report.addMetadata("event", key, value) }
                true
            }
        }
    }

    override fun logBreadcrumbForNextCrashReport(name: String, data: Map<String, String>) {
        if (Bugsnag.isStarted()) {
            Bugsnag.leaveBreadcrumb(name, data, BreadcrumbType.LOG)
        }
    }
}
