/*
 * Loads a per-title AES key once at construction and then uses it to decrypt the title's content
 * byte arrays. The key comes from an encrypted, Base64-encoded key file stored in the content's
 * download location. Any failure in either step is swallowed and yields an empty array instead of
 * an exception.
 */
package com.soldavo.android.ebook

import android.util.Base64

import com.soldavo.android.bean.Content
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.util.AESCryptoUtil
import com.soldavo.android.util.getDrmDecrypterForContent

import java.io.File
import java.io.FileInputStream

import javax.crypto.spec.SecretKeySpec

import org.apache.commons.io.IOUtils

class EbookDrmManagerImpl(content: Content) : EbookDrmManager {

    private val cryptoUtil = AESCryptoUtil()
    private val mediaKey: String = content.mediaKey
    /**
     * Holds the decrypted AES key, or an empty array if loading it failed for any reason.
     */
    private val decryptionKey: ByteArray

    init {
        decryptionKey = try {
            val frameworkService = FrameworkServiceFactory.getInstance()
            val downloadSqLiteOpenHelper = frameworkService.downloadSqlManager
            val downloadLocation = downloadSqLiteOpenHelper.getDownloadLocation(content.id)
            // The key file is named after the media key, so each title in a download location has
            // its own key file.
            val keyFile = File(downloadLocation, content.mediaKey + ".key")
            val keyDecryptionKey = getDrmDecrypterForContent(content)
            cryptoUtil
                    .decrypt(Base64.decode(FileInputStream(keyFile).use { IOUtils.toByteArray(it) }, Base64.DEFAULT),
                            keyDecryptionKey)
        } catch (t: Throwable) {
            // With an empty key, SecretKeySpec rejects the key in decrypt, so every later decrypt
            // call returns an empty array.
            ByteArray(0)
        }
    }

    override fun decrypt(content: ByteArray): ByteArray {
        return try {
            // mediaKey is passed alongside the key on every call, so both must come from the same
            // Content.
            cryptoUtil.decrypt(content, SecretKeySpec(decryptionKey, "AES"), mediaKey)
        } catch (t: Throwable) {
            // Callers must treat an empty result as a failure, since nothing else signals it.
            ByteArray(0)
        }
    }
}
