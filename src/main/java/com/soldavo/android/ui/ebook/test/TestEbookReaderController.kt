/*
 * Defines what a test ebook reader controller offers: initialize with an optional Uri, and
 * deleteDownload. Results, errors, permission requests and progress come back through Callback.
 */
package com.soldavo.android.ui.ebook.test

import android.net.Uri
import com.soldavo.android.controller.Controller

interface TestEbookReaderController : Controller<TestEbookReaderController.Callback> {

    fun initialize(uri: Uri?)

    fun deleteDownload()

    interface Callback {

        fun onRequestStoragePermission()

        fun onError(message: String)

        fun onBookLoaded(titleData: TestTitleData)

        fun onDownloadProgress(progress: Int)

        fun onProcessingProgress(progress: Int)

    }

}
