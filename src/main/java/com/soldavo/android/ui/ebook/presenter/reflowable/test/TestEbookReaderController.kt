/*
 * The host calls initialize with a content URI and relays permission results, while Callback
 * reports progress, the loaded title or an error.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable.test

import android.net.Uri
import com.soldavo.android.controller.Controller

interface TestEbookReaderController : Controller<TestEbookReaderController.Callback> {

    fun initialize(uri: Uri?)

    fun onStoragePermissionGranted()

    fun deleteDownload()

    interface Callback {

        fun onRequestStoragePermission()

        fun onDownloadProgress(progress: Int)

        fun onProcessingProgress(progress: Int)

        fun onBookLoaded(data: TestTitleData)

        fun onError(error: String)

    }

}
