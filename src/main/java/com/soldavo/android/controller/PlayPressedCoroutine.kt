/*
 * Starts playback for a response title according to its kind name, then, for every kind except
 * music, asks the controller to refresh all response title attributes.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.playback.PlaybackManager

internal suspend fun playPressedCoroutine(
  promptTitle: ChatMessage.ResponseTitle,
  playbackManager: PlaybackManager,
  controller: ChatAssistantController
) {
  // Any kind name other than MUSIC or TELEVISION falls to the else branch and plays the title's
  // own id.
  when (promptTitle.kindName) {
    "MUSIC" -> playbackManager.playContentWithIdAndTrackIndex(
      promptTitle.id.toLong(),
      -1
    )
    "TELEVISION" -> {
      // Television titles start playback with their first episode
      val firstEpisodeId =
        (promptTitle.refreshableAttributes.episodes[0] as com.soldavo.android.bean.PromptEpisode).id.toLong()
      playbackManager.playContentWithId(firstEpisodeId)
      controller.refreshAllResponseTitleAttributes()
    }
    else -> {
      playbackManager.playContentWithId(promptTitle.id.toLong())
      controller.refreshAllResponseTitleAttributes()
    }
  }
}
