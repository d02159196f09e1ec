package com.soldavo.android.ui.ebook.presenter.reflowable.test

import com.soldavo.android.ebook.EbookDrmManager
import com.soldavo.android.util.AESCryptoUtil

import javax.crypto.spec.SecretKeySpec

/**
 * AES decryption using a key and a mediaKey supplied by the caller.
 */
internal class TestEbookDrmManager(
        private val mediaKey: String,
        private val decryptionKey: ByteArray
) : EbookDrmManager {

    private val cryptoUtil = AESCryptoUtil()

    override fun decrypt(content: ByteArray): ByteArray {
        // Any failure, such as a wrong key or corrupt input, is reported to the caller as an
        // exception.
        return try {
            cryptoUtil.decrypt(content, SecretKeySpec(decryptionKey, "AES"), mediaKey)
        } catch (t: Throwable) {
            throw IllegalStateException("Decryption failed", t)
        }
    }

}
