/*
 * Loads an Ebook for one Content on a background thread, trying ebookDataService first and parsing
 * with EpubParser only when that returns null. Any Throwable from either source yields null, which
 * reaches callback.onResult unchanged, so the handler must accept null.
 */
package com.soldavo.android.task

import android.os.AsyncTask

import com.soldavo.android.bean.Content
import com.soldavo.android.bean.ebook.Ebook
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.ui.CallbackHandler
import com.soldavo.android.util.EpubParser

class LoadEbookTask(private val content: Content, private val portrait: Boolean, private val callback: CallbackHandler) : AsyncTask<Void, Void, Ebook>() {

    override fun doInBackground(vararg params: Void?): Ebook? {
        var result: Ebook? = null
        try {
            val frameworkService = FrameworkServiceFactory.getInstance()

            // The content id is passed as a string along with the orientation flag given to the
            // constructor.
            result = frameworkService.ebookDataService.getBook(content.id.toString(), portrait)
            if (result == null) {
                result = EpubParser(content).parse()
            }
        } catch (ignored: Throwable) {
        }

        return result
    }

    override fun onPostExecute(result: Ebook?) {
        callback.onResult(result)
    }
}
