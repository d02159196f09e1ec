/*
 * Extension that forwards the cached item, cast to BundledTitleListItem, and its operation count
 * to the controller's callback, if one is set.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.v4.BundledTitleListItem
import com.soldavo.android.image.coil.memory.RealWeakMemoryCache

internal fun BrowseMoreBingePassBundleControllerImpl.updateLastPlayedBundledTitle(lastPlayed: RealWeakMemoryCache) {
    callback?.onUpdateBundledTitle(lastPlayed.cache as BundledTitleListItem,
        lastPlayed.operationsSinceCleanUp)
}
