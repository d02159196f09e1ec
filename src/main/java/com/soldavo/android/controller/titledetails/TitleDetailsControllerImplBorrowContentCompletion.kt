/*
 * Finishes a borrow once borrowContentCoroutine has moved to the main thread. It refreshes
 * widgets, tells the UI the borrow succeeded, downloads only comics and ebooks, then marks
 * playback started.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.bean.Content
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.TutorialType
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl

internal suspend fun TitleDetailsControllerImpl.borrowContentCompletion(content: Content, tutorialType: TutorialType) {

    notifyWidgets()

    callback?.onBorrowSuccessful(title, content, tutorialType)

    if (title.kindName == KindName.COMIC || title.kindName == KindName.EBOOK) {
        downloadContent(content, false, false)
    }
    updatePlaybackStarted()
}
