/*
 * Pairs file bytes with their MIME type; the no-argument constructor gives zero bytes typed as
 * octet-stream.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

data class FileMetaData(val data: ByteArray, val mimeType: String) {
    constructor() : this ( data = ByteArray(0), mimeType = "application/octet-stream" )
}
