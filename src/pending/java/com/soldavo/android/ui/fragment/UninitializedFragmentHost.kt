package com.soldavo.android.ui.fragment

import androidx.appcompat.app.ActionBar
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * Placeholder host with no toolbar, so FragmentUtils calls do nothing. Navigation calls are only
 * logged as handled crash events and nothing is popped or added.
 */
object UninitializedFragmentHost : FragmentHost {

    override val hostToolbar: ActionBar?
        get() = null

    override fun popBackStack() {
        FrameworkServiceFactory.getInstance().crashReportingService.logCustomEventForHandledCrashReport("UninitializedFragmentHost", mutableMapOf("method" to "popBackStack"))
    }

    override fun addFragment(fragment: BaseFragment) {
        FrameworkServiceFactory.getInstance().crashReportingService.logCustomEventForHandledCrashReport("UninitializedFragmentHost", mapOf("method" to "addFragment", "fragment" to fragment.javaClass.name))
    }

}
