/*
 * Decrypts test ebook content with AES, using a key spec built from raw key bytes plus a media key
 * string passed to AESCryptoUtil. decrypt never throws, because any failure, including a null
 * result, becomes an empty byte array.
 */
package com.soldavo.android.ui.ebook.test;

import com.soldavo.android.ebook.BookDrmManager;

import com.soldavo.android.util.AESCryptoUtil;

import java.util.Objects;

import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings(value = {"NullableProblems"})
public final class TestBookDrmManager implements BookDrmManager {
    public final String                 mediaKey;
    public final AESCryptoUtil          cryptoUtil;
    public final SecretKeySpec          keySpec;

    @Override
    public byte[] decrypt(byte[] contents) {
        try {
            byte[] decrypt = cryptoUtil.decrypt(contents, keySpec, mediaKey);
            // A null result throws here and is caught below, so callers get an empty array rather
            // than null.
            Objects.requireNonNull(decrypt, "{\n\t\t\tcryptoUtil.decrypt(\u2026t, keySpec, mediaKey)\n\t\t}");
            return decrypt;
        } catch (Throwable ignored) {
        }
        return new byte[0];
    }

    public TestBookDrmManager(String mediaKey, byte[] decryptionKey) {
        // Both arguments are required, so a null fails at construction instead of at the first
        // decrypt.
        Objects.requireNonNull(mediaKey, "mediaKey");
        Objects.requireNonNull(decryptionKey, "decryptionKey");
        this.mediaKey = mediaKey;
        this.cryptoUtil = new AESCryptoUtil();
        this.keySpec = new SecretKeySpec(decryptionKey, "AES");
    }
}
