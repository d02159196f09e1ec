/*
 * Forwards each shown view name to the framework service's trackShowView, and subclasses cannot
 * override this.
 */
package com.soldavo.android.controller

import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

open class AnalyticsControllerImpl : AnalyticsController {
    final override fun onShowViewRequested(name: String) {
        FrameworkServiceFactory.getInstance().trackShowView(name)
    }
}
