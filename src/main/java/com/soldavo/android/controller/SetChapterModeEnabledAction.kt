/*
 * Stores the chapter-mode flag as a preference column; userPreferences must be a
 * PostPlayInfoTableHelper or the cast throws.
 */
package com.soldavo.android.controller

import com.soldavo.android.sqlite.PostPlayInfoTableHelper

class SetChapterModeEnabledAction(
    private val impl: AudiobookPlayerControllerImpl,
    private val enabled: Boolean
) {
    fun run() {
        (impl.userPreferences as PostPlayInfoTableHelper).internalSetBooleanValueForColumn("ab_player_chapter_mode", enabled)
    }
}
