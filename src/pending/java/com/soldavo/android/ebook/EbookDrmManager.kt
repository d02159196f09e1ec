package com.soldavo.android.ebook

/**
 * Decrypts book bytes; EbookDrmManagerImpl returns an empty array on any failure.
 */
interface EbookDrmManager {

    fun decrypt(content: ByteArray): ByteArray

}
