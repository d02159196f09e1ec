/*
 * Looks up a borrowed title and its content by content id in the background and marks playback as
 * started for the title. On the main thread it hands the pair, or null, to a softly held callback.
 */
package com.soldavo.android.task.v2

import android.os.AsyncTask
import com.soldavo.android.bean.TitleAndContent
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.util.findContent
import com.soldavo.android.util.findTitleByContentId
import com.soldavo.android.util.updatePlaybackStartedForTitle
import java.lang.ref.SoftReference

class FetchBorrowedTitleAndContentTask(
        private val contentId: Long,
        callback: OnTitleAndContentCallback
) : AsyncTask<Void, Unit, TitleAndContent?>() {

    private val softReference = SoftReference<OnTitleAndContentCallback>(callback)

    override fun doInBackground(vararg voids: Void): TitleAndContent? {
        val frameworkService = FrameworkServiceFactory.getInstance()
        val titles = frameworkService.borrowedTitlesDataStore.fetch()

        val title = findTitleByContentId(titles, contentId)
        val content = findContent(title, contentId)

        // Runs whenever the title is found, even if the content is not.
        if (title != null) {
            updatePlaybackStartedForTitle(title)
        }

        // Null unless both title and content were found.
        return if (title != null && content != null) {
            TitleAndContent(title, content)
        } else {
            null
        }
    }

    override fun onPostExecute(result: TitleAndContent?) {
        (softReference.get())?.onTitleAndContent(result)
    }
}
