/*
 * Declares a book DRM manager whose decrypt turns stored ebook bytes into plain bytes.
 */
package com.soldavo.android.ebook

interface EbookDrmManager : BookDrmManager {

    override fun decrypt(content: ByteArray): ByteArray

}
