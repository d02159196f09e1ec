/*
 * Holds a title's ids, download path and decryption key bytes.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable.test

data class TestTitleData(
    val contentId: Long,
    val mediaKey: String,
    val downloadLocation: String,
    val decryptionKey: ByteArray
)
