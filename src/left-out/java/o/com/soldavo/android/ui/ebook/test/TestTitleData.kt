/*
 * Holds one test title's ids, download path, key and layout flags; the generated equals compares
 * decryptionKey by reference.
 */
package o.com.soldavo.android.ui.ebook.test

data class TestTitleData(
    val contentId: Long,
    val mediaKey: String,
    val downloadLocation: String,
    val decryptionKey: ByteArray,
    val isFixedLayoutEbook: Boolean,
    val isReadAlongEbook: Boolean
)
