/*
 * Reports playback errors for content stored as a BoundsRule's left value.
 */
package com.soldavo.android.ui.comic

import com.soldavo.android.ui.leanback.graphics.BoundsRule
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.util.PlaybackUtil
import com.soldavo.android.service.Framework

internal suspend fun BoundsRule.logError(error: ErrorType) {
    // The error's enum name is sent along with current network availability.
    PlaybackUtil.reportPlaybackError((left as PlayableContent).contentId, null, Framework.instance.isNetworkAvailable(), error.name)
}
