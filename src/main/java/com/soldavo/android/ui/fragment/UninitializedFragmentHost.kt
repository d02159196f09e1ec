package com.soldavo.android.ui.fragment

import android.app.Activity
import androidx.appcompat.app.ActionBar
import com.soldavo.android.ui.widget.HeaderToolbar
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * Placeholder host with no activity or toolbar, so FragmentUtils calls do nothing. Navigation calls are only
 * logged as handled crash events and nothing is popped or added.
 */
object UninitializedFragmentHost : FragmentHost {

    override fun getHostToolbar(): ActionBar? = null

    override fun getHostActivity(): Activity? = null

    override fun getHeaderToolbar(): HeaderToolbar? = null

    override fun popBackStack() {
        FrameworkServiceFactory.getInstance().crashReportingService.logCustomEventForHandledCrashReport("UninitializedFragmentHost", mutableMapOf("method" to "popBackStack"))
    }

    override fun addFragment(fragment: BaseFragment): Boolean {
        FrameworkServiceFactory.getInstance().crashReportingService.logCustomEventForHandledCrashReport("UninitializedFragmentHost", mapOf("method" to "addFragment", "fragment" to fragment.javaClass.name))
        return false
    }

}
