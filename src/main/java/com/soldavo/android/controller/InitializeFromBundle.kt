/*
 * Reads the screen's arguments into controller fields, posts the title name, then requests page 1
 * with the default filters and an empty query.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.ui.fragment.BundleUtil
import com.soldavo.android.R
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.service.Framework

internal fun BrowseMoreBingePassBundleControllerImpl.initializeFromBundle(bundle: Bundle?) {
    try {
        launchUICoroutine {
            callback?.onSetTitle(bundle?.getString("EXTRA_TITLE_NAME", "") ?: "")
        }
        isKidsMode = Framework.instance.userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")
        bingePassId = BundleUtil.extractTitleIdFromBundle(bundle)
        // A null bundle makes bundle!! throw, which is caught here so isBorrowed falls back to
        // false.
        isBorrowed = try { bundle!!.getBoolean("EXTRA_IS_TITLE_BORROWED", false) } catch (t: Throwable) { false }
        fetchTitles(1, defaultFilters, "")
    } catch (t: Throwable) {
        launchUICoroutine {
            callback?.onFailure(
                Framework.getString(R.string.generic_error),
                false
            )
        }
    }
}
