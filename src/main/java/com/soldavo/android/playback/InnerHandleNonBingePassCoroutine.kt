/*
 * Tells the manager's callback whether the content is downloaded, reading the shared holder's
 * value when execute runs rather than at construction.
 */
package com.soldavo.android.playback

import com.soldavo.android.bean.PlayableContent
import kotlin.jvm.internal.Ref

internal class InnerHandleNonBingePassCoroutine(
  private val manager: DefaultPlaybackManager,
  private val content: PlayableContent,
  private val downloaded: Ref.BooleanRef
) {
  fun execute() {
    manager.callback?.onDownloadStatusChanged(content.contentId, downloaded.element)
  }
}
