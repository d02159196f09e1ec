/*
 * Holds the identifiers, storage location, key bytes and layout flags of one ebook title.
 */
package com.soldavo.android.ui.ebook.test

data class TestTitleData(
    val contentId: Long,
    val mediaKey: String,
    val downloadLocation: String,
    val decryptionKey: ByteArray,
    val isFixedLayoutEbook: Boolean,
    val isReadAlongEbook: Boolean
)
