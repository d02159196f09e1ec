/*
 * Records in shared preferences that the comic reader tip was acknowledged, ignoring any error
 * from the cast or the write.
 */
package com.soldavo.android.ui.comic

import android.content.SharedPreferences

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.ExperimentalMaterialApi

@ExperimentalMaterialApi
@ExperimentalFoundationApi
internal suspend fun ComicBookControllerImpl.setComicTipAcknowledged() {
    try {
        (prefs.level as SharedPreferences).edit().putBoolean("comic_reader_tip", true).commit()
    } catch (ignore: Throwable) {
    }
}
