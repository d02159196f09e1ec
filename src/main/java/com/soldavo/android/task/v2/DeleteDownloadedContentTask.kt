/*
 * Deletes a content item's downloaded data on a background thread; it holds the given view only
 * through a soft reference, so the task does not keep the view from being collected.
 */
package com.soldavo.android.task.v2

import android.os.AsyncTask
import com.soldavo.android.bean.Content
import com.soldavo.android.ui.AbstractTitleView
import com.soldavo.android.util.DataCleanerUtil
import java.lang.ref.SoftReference

class DeleteDownloadedContentTask(
        private val content: Content,
        abstractTitleView: AbstractTitleView?
) : AsyncTask<Unit, Unit, Unit>() {

    private val softReference: SoftReference<AbstractTitleView>

    init {
        softReference = SoftReference(abstractTitleView)
    }

    override fun doInBackground(vararg params: Unit) {
        DataCleanerUtil.deleteDownload(content)
    }

    override fun onPostExecute(unit: Unit) {
        softReference.get()
    }

}
