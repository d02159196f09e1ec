/*
 * Sets controller.isPPUOnly to true only when ppu_enabled is true and est_enabled is false; if
 * either read throws, the flag keeps its prior value.
 */
package com.soldavo.android.controller

internal suspend fun setPPUOnlyStatusCoroutine(controller: ChatAssistantController) {
  try {
    val userPreferencesDataStore = controller.framework.userPreferencesDataStore
    userPreferencesDataStore
      .internalGetBooleanValueForColumn("ppu_enabled")
      .let {
        controller.isPPUOnly = it && !userPreferencesDataStore
          .internalGetBooleanValueForColumn("est_enabled")
      }
  } catch (ignored: Throwable) {
  }
}
