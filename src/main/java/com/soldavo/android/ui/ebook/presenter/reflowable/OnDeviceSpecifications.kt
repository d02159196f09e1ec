package com.soldavo.android.ui.ebook.presenter.reflowable

import com.soldavo.android.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun ReflowableEbookControllerImpl.onDeviceSpecifications(
        deviceWidth: Float,
        deviceHeight: Float,
        chromeVersion: Int
) {
    val viewportWidth = ebookResourceManager.viewportWidth

    val viewportHeight = ebookResourceManager.viewportHeight

    // A zero device size is not stored. Setup goes on with the saved viewport unless that is zero
    // too.
    if (deviceWidth == 0f || deviceHeight == 0f) {
        if (viewportWidth == 0f || viewportHeight == 0f) {
            // if we make it here, something is very wrong and we should probably bail
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onError(context.getString(R.string.generic_error))
            }
            return
        }
    } else {
        // when height OR width is different from current viewport->
        if (viewportWidth != deviceWidth || viewportHeight != deviceHeight) {
            val preferences = ebookResourceManager.prefs
            // In portrait, sizes go under the portrait keys; otherwise under the landscape keys.
            if (ebookResourceManager.portraitOrientation) {
                preferences.edit().putFloat("key-portrait-viewport-width", deviceWidth)
                        .putFloat("key-portrait-viewport-height", deviceHeight).commit()
            } else {
                preferences.edit().putFloat("key-landscape-viewport-width", deviceWidth)
                        .putFloat("key-landscape-viewport-height", deviceHeight).commit()
            }

            // now that we've updated the viewport width/height, invalidate pagination so
            // it can be recalculated using the new specifications
            pageCalculationSpineIndex = -1
            // Cached page counts, both in memory and in the data source, are dropped before
            // recalculating with the new size.
            totalPages = 0
            pagination.clear()
            ebookDataSource.clearPaginationInfo()

            innerCalculatePagesForNextChapter()
        }
    }

    (ebookResourceManager.prefs).edit().putInt("key-chrome-version", chromeVersion)
            .commit()

    // Every path reaches this point except the case where both sizes are zero. The chrome version
    // is committed before setup.
    internalSetup()
}
